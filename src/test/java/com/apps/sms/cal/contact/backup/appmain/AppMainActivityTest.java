/*
 * Checks the app back-up screen against packages installed through Robolectric's package manager
 * shadow. Each package's APK is a temporary file holding "apk of " plus the package name. Tests
 * tick boxes in the list, click the back-up image, then compare the files under
 * mnt/sdcard/BackUp/Applications with those bytes. AsyncTasks run inline and the main looper is
 * idled after each click, so copying and the closing dialog or toast are done before the
 * assertions. tearDown removes the mnt tree, so each test starts with no back-up folder.
 */
package com.apps.sms.cal.contact.backup.appmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.free.android.apps.sms.cal.contact.backup.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppMainActivityTest {
	/**
	 * The path is relative to the working directory, which is where the assertions find the
	 * copies.
	 */
	private final File backUpDir = new File("mnt/sdcard/BackUp/Applications");

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Three ordinary apps are installed, plus one flagged FLAG_SYSTEM that the list must leave
		// out.
		install("com.example.notes", "Notes", "1.2", 0);
		install("com.example.maps", "Maps", "3.0", 0);
		install("com.example.weather", "Weather", "2.1", 0);
		install("com.android.settings", "Settings", "15", ApplicationInfo.FLAG_SYSTEM);
	}

	@After
	public void tearDown() throws Exception {
		deleteTree(new File("mnt"));
	}

	@Test
	public void backsUpOnlyTheCheckedNonSystemApps() throws Exception {
		AppMainActivity activity = start();
		ListView list = activity.findViewById(R.id.listView1);
		List<String> packages = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each list item is the package's ApplicationInfo.
			packages.add(((ApplicationInfo) list.getItemAtPosition(i)).packageName);
		}
		assertTrue(packages.containsAll(List.of("com.example.notes", "com.example.maps", "com.example.weather")));
		assertFalse(packages.contains("com.android.settings"));

		check(list, "com.example.notes");
		check(list, "com.example.weather");
		activity.findViewById(R.id.imageBackupApp).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Copies are named label_version.apk, so Notes at 1.2 becomes Notes_1.2.apk, and each copy
		// holds the source APK's bytes exactly.
		assertArrayEquals(bytes("com.example.notes"), Files.readAllBytes(new File(backUpDir, "Notes_1.2.apk").toPath()));
		assertArrayEquals(bytes("com.example.weather"), Files.readAllBytes(new File(backUpDir, "Weather_2.1.apk").toPath()));
		assertFalse(new File(backUpDir, "Maps_3.0.apk").exists());
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialogtextView);
		// The closing dialog names the folder the copies went to.
		assertEquals("sdcard/BackUp/Applications", text.getText().toString());
	}

	@Test
	public void aClickWithNothingCheckedCopiesNothing() {
		// The screen opened anew forgets what an earlier one had checked.
		check(start().findViewById(R.id.listView1), "com.example.maps");
		AppMainActivity activity = start();
		activity.findViewById(R.id.imageBackupApp).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Please check at least one.", ShadowToast.getTextOfLatestToast());
		// With nothing checked, the back-up folder is not even created.
		assertFalse(backUpDir.exists());
	}

	@Test
	public void aCheckedRowScrolledOutOfSightIsStillBackedUp() throws Exception {
		// Thirty more apps make the list longer than the screen, so row views get recycled as it
		// scrolls.
		for (int i = 10; i < 40; i++) {
			install("com.example.app" + i, "App" + i, "1", 0);
		}
		AppMainActivity activity = start();
		ListView list = activity.findViewById(R.id.listView1);
		// The box is checked while the list is still at its top, because check() only finds
		// visible rows.
		check(list, "com.example.notes");
		// Its row is reused for the rows scrolled into sight.
		for (int i = 0; i < 30; i++) {
			// Thirty scrolls of 40 pixels each move the notes row out of sight.
			list.scrollListBy(40);
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.findViewById(R.id.imageBackupApp).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A single file shows that the checked state outlived the recycled row and did not spread
		// to other rows.
		assertArrayEquals(new String[] {"Notes_1.2.apk"}, backUpDir.list());
	}

	@Test
	public void aCopyThatFailsIsNotReportedAsSaved() throws Exception {
		AppMainActivity activity = start();
		// Deleting the package's APK file leaves nothing to copy, so the back-up has to fail.
		new File(activity.getPackageManager().getApplicationInfo("com.example.maps", 0).sourceDir).delete();
		check(activity.findViewById(R.id.listView1), "com.example.maps");
		activity.findViewById(R.id.imageBackupApp).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("BackUp failed", ShadowToast.getTextOfLatestToast());
		// The latest dialog is the dismissed progress dialog: no "BackUp saved in" dialog followed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private AppMainActivity start() {
		AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		// This runs main-looper work posted up to one second ahead, so the list is filled before
		// the test reads it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return activity;
	}

	/**
	 * Child view i is matched with adapter position i, so this only works while the first visible
	 * row is position 0.
	 */
	private void check(ListView list, String packageName) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((ApplicationInfo) list.getItemAtPosition(i)).packageName.equals(packageName)) {
				((CheckBox) list.getChildAt(i).findViewById(R.id.checkBoxApp)).performClick();
			}
		}
	}

	private static byte[] bytes(String packageName) {
		// The default charset is used for both writing the APK files and checking the copies, so
		// the two always match.
		return ("apk of " + packageName).getBytes();
	}

	private static void install(String packageName, String label, String version, int flags) throws Exception {
		// sourceDir points at this temporary file, and nonLocalizedLabel with versionName gives
		// the copy its name.
		File apk = File.createTempFile(packageName, ".apk");
		apk.deleteOnExit();
		Files.write(apk.toPath(), bytes(packageName));
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static void deleteTree(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		// Children are deleted first because File.delete fails on a directory that is not empty.
		file.delete();
	}
}
