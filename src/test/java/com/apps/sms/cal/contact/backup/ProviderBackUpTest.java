/*
 * Drives the calendar and bookmark back-up screens through their buttons against in-memory
 * providers registered under the calendar and browser authorities. It then checks what was saved
 * by reading the XML written under the external storage BackUp folder, and what was restored by
 * reading the providers' rows. setUp runs every AsyncTask inline and marks storage as mounted, so
 * a click followed by idling the main looper finishes the whole task, dialog and toast included.
 * Helpers seed rows through the resolver and flatten cursor rows and XML start tags into strings,
 * so each check is a single list comparison.
 */
package com.apps.sms.cal.contact.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.util.Xml;
import android.widget.TextView;

import com.android.providers.CalendarBrowserProvider;
import com.apps.sms.cal.contact.backup.calendar.CalendarBackUp;
import com.apps.sms.cal.contact.backupbookmarks.BookMarkBackUp;
import com.ixvoro.free.android.apps.sms.cal.contact.backup.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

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
import org.xmlpull.v1.XmlPullParser;

/** The calendar and bookmark screens against stand-ins of the device's providers. */
@RunWith(RobolectricTestRunner.class)
public class ProviderBackUpTest {
	/**
	 * Reaches the providers registered in setUp, so the tests seed and inspect the same tables the
	 * screens read and write.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void setUp() {
		// With Runnable::run as the executor, an AsyncTask's background work runs on the thread
		// that starts it, so it is done before the test goes on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Without a mounted state the screens only toast "SD card is not mounted", as the bookmark
		// test below shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One provider class serves both authorities, and each registration gets its own instance
		// and database. The URI's last segment, events or bookmarks, picks the table.
		Robolectric.setupContentProvider(CalendarBrowserProvider.class, "com.android.calendar");
		Robolectric.setupContentProvider(CalendarBrowserProvider.class, "browser");
	}

	@Test
	public void calendarEventsAreBackedUpAndRestored() throws Exception {
		// The &, <, > and quotes come back unchanged only if the writer escaped them, because
		// elements() reads values the parser has already unescaped.
		insertEvent("1", "Tom & Jerry <live> \"show\"", "1000", "2000");
		insertEvent("2", "Dentist", "3000", "4000");
		// A recurring event has no end time; an event may have no title.
		insertEvent("3", null, "5000", null);
		Activity activity = start(CalendarBackUp.class);

		// The root element carries the count, followed by one element per event in insert order. A
		// missing title or end is written as an empty attribute.
		click(activity, R.id.btnCalendarBack);
		assertEquals(List.of("allEventsCalendar count=3",
				"EventsCalendar id=1 title=Tom & Jerry <live> \"show\" startDate=1000 endDate=2000",
				"EventsCalendar id=2 title=Dentist startDate=3000 endDate=4000",
				"EventsCalendar id=3 title= startDate=5000 endDate="),
				elements("CalendarBackUp.xml"));
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialogtextView);
		assertEquals("sdcard/BackUp/", text.getText().toString());

		// Emptying the table leaves the restored rows as the only rows.
		resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
		click(activity, R.id.btnCalendarRest);
		// Columns after _id are calendar_id, title, dtstart, dtend and eventTimezone. Restore sets
		// the zone on every event. In "3  5000  America/Los_Angeles" the title and end read back
		// as empty strings, since a null would print as "null".
		assertEquals(List.of("1 Tom & Jerry <live> \"show\" 1000 2000 America/Los_Angeles",
				"2 Dentist 3000 4000 America/Los_Angeles", "3  5000  America/Los_Angeles"),
				rows(CalendarContract.Events.CONTENT_URI, null));
		assertEquals("You're restoring is completed successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyBookmarksAreBackedUpInUrlOrderAndRestored() throws Exception {
		// History has bookmark 0, so the back-up leaves it out (count=2). Ant is written before
		// Bee because its url sorts first, although it was inserted later.
		insertBookmark("Bee", "http://b.example", "3", "20", 1);
		insertBookmark("History", "http://0.example", "9", "30", 0);
		insertBookmark("Ant", "http://a.example", "5", null, 1);
		Activity activity = start(BookMarkBackUp.class);

		click(activity, R.id.btnBackUpBookMark);
		assertEquals(List.of("allbooks count=2",
				"books title=Ant visits=5 date= url=http://a.example",
				"books title=Bee visits=3 date=20 url=http://b.example"),
				elements("BookMark.xml"));

		resolver.delete(Browser.BOOKMARKS_URI, null, null);
		click(activity, R.id.btnRestoreBookmark);
		// Sorting by url keeps the check independent of the order in which restore inserts rows.
		// Ant's missing date comes back as an empty string.
		assertEquals(List.of("Ant http://a.example 5  1", "Bee http://b.example 3 20 1"),
				rows(Browser.BOOKMARKS_URI, "url ASC"));
		assertEquals("You're restoring is completed successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachScreenSharesItsBackUpFile() {
		assertEquals("file:///mnt/sdcard/BackUp/CalendarBackUp.xml", sharedStream(CalendarBackUp.class));
		assertEquals("file:///mnt/sdcard/BackUp/BookMark.xml", sharedStream(BookMarkBackUp.class));
	}

	@Test
	public void bookmarkButtonsSayWhenStorageIsNotMounted() {
		// This overrides the mounted state set in setUp for this test only. No looper idle follows
		// the click, so the toast must come straight from the click handler.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity activity = start(BookMarkBackUp.class);
		for (int button : new int[] {R.id.btnBackUpBookMark, R.id.btnRestoreBookmark}) {
			// Clearing the toast stops the first button's message from satisfying the second
			// button's check.
			ShadowToast.reset();
			activity.findViewById(button).performClick();
			assertEquals("SD card is not mounted", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aBackUpOrRestoreThatFailsIsNotReportedAsDone() throws Exception {
		insertEvent("1", "Dentist", "3000", "4000");
		insertBookmark("Ant", "http://a.example", "5", "20", 1);
		// A file where the BackUp folder should be: nothing under it can be written or read.
		new File(Environment.getExternalStorageDirectory(), "BackUp").createNewFile();
		assertFailuresAreReported(CalendarBackUp.class, R.id.btnCalendarBack, R.id.btnCalendarRest);
		assertFailuresAreReported(BookMarkBackUp.class, R.id.btnBackUpBookMark, R.id.btnRestoreBookmark);
	}

	/**
	 * Back-up runs before restore on the same screen. Restore reads from the same unusable folder,
	 * so it fails as well.
	 */
	private static void assertFailuresAreReported(Class<? extends Activity> screen, int backUp, int restore) {
		Activity activity = start(screen);
		click(activity, backUp);
		assertEquals("BackUp failed", ShadowToast.getTextOfLatestToast());
		// The latest dialog is the dismissed progress dialog: no "BackUp saved in" dialog followed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(activity, restore);
		assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The share icon must start a chooser that wraps an ACTION_SEND intent. The returned value is
	 * that intent's stream URI as a string.
	 */
	private String sharedStream(Class<? extends Activity> screen) {
		Activity activity = start(screen);
		activity.findViewById(R.id.imButtonIcon).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		return share.getParcelableExtra(Intent.EXTRA_STREAM).toString();
	}

	private static Activity start(Class<? extends Activity> screen) {
		// setup() takes the screen through create, start and resume, so its views and click
		// listeners exist.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper, such as the task's completion.
		// This makes the dialog and toast exist before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null title or end is stored as SQL NULL, which is how the no-title and no-end cases reach
	 * the back-up.
	 */
	private void insertEvent(String calendarId, String title, String start, String end) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", calendarId);
		values.put("title", title);
		values.put("dtstart", start);
		values.put("dtend", end);
		resolver.insert(CalendarContract.Events.CONTENT_URI, values);
	}

	/**
	 * A bookmark value of 1 marks a bookmark, and 0 marks a history row that the back-up skips.
	 */
	private void insertBookmark(String title, String url, String visits, String date, int bookmark) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("visits", visits);
		values.put("date", date);
		values.put("bookmark", bookmark);
		resolver.insert(Browser.BOOKMARKS_URI, values);
	}

	/** Each row's columns after _id, joined by spaces. */
	private List<String> rows(Uri uri, String sortOrder) {
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = resolver.query(uri, null, null, null, sortOrder)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				// Starting at column 1 skips _id, whose values after a reinsert are up to the
				// provider.
				for (int i = 1; i < cursor.getColumnCount(); i++) {
					row.append(i > 1 ? " " : "").append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Each element of the back-up file with its attributes, in the file's order. */
	private static List<String> elements(String fileName) throws Exception {
		// The file is read at the path the screens write to, BackUp/ under external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "BackUp/" + fileName);
		List<String> elements = new ArrayList<>();
		try (FileInputStream in = new FileInputStream(file)) {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect the encoding from the document itself.
			parser.setInput(in, null);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// Only start tags are kept, each with its attributes in document order. Text and
				// end tags are skipped.
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					StringBuilder element = new StringBuilder(parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						element.append(' ').append(parser.getAttributeName(i)).append('=').append(parser.getAttributeValue(i));
					}
					elements.add(element.toString());
				}
			}
		}
		return elements;
	}
}
