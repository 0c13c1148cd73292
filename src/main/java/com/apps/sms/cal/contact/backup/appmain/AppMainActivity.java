/*
 * Lists installed non-system apps with checkboxes and copies the APK of each checked app to a
 * folder on external storage. onCreate sets up the layout, ads and progress dialog, stores the
 * PackageManager in a static field and starts LoadApplications. That task fills the static applist
 * in the background and builds the AppAdapter, then attaches it on the UI thread. The backup
 * button runs AppAsynk only when AppAdapter.map holds a checked position; AppAsynk calls BackUpApp
 * for each position marked in mCheckStates, then shows a failure toast or a dialog naming the
 * destination folder. The static list, manager and check states are shared with AppAdapter.
 */
package com.apps.sms.cal.contact.backup.appmain;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.apps.sms.cal.contact.backup.everything.MessageToast;
import com.ixvoro.free.android.apps.sms.cal.contact.backup.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppMainActivity extends Activity implements View.OnClickListener {
	ProgressDialog pd;
	public static List<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
	/**
	 * Static so AppAdapter can load labels and icons; assigned in onCreate before the loader
	 * starts.
	 */
	public static PackageManager packageManager =null;
	ApplicationInfo  info;	
	ListView listview;
	ImageView btnBack;
	private AppAdapter listadaptor = null;
	SharedPreferences mPrefs;
	Context context =this;
	private boolean chck =false;
	Appnext appnext;


	/**
	 * Check state per row position, created by AppAdapter's constructor and read by AppAsynk.
	 */
	static SparseBooleanArray mCheckStates;
	LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.appactivity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_app_title);
		//=================== Banner Call =================================
		BannerAdmob();
		//=====================================================
		/* Appnext bubble */
		appnext = new Appnext(this);
		appnext.setAppID(UtilAds.APPNEXTID); // set app id
		appnext.showBubble();
		//======================================================
		pd = new ProgressDialog(this);
		pd.setMessage("Loading....");
		pd.setCanceledOnTouchOutside(false);
		mPrefs = getSharedPreferences("MyAppData", MODE_PRIVATE);

		listview = (ListView) findViewById(R.id.listView1);
		btnBack =(ImageView) findViewById(R.id.imageBackupApp);
		btnBack.setOnClickListener(this);
		
		// LoadApplications reads this in doInBackground, so it must be set before execute.
		packageManager = this.getPackageManager();
		new LoadApplications().execute();

	}
	// Keeps only the applications that are not system apps
	private List<ApplicationInfo> filterNonSystemApps(List<ApplicationInfo> list) {
		ArrayList<ApplicationInfo> app_list = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : list) {
			try{
				// The masked result is 0 or FLAG_SYSTEM. The test keeps only apps without that
				// flag.
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM ) {
					app_list.add(info);
				}}catch(Exception e){
					e.printStackTrace();
				}
		}

		return app_list;
	}
	@Override
	public void onClick(View arg0) {
		// An empty map means no box has been checked through the list.
		if(AppAdapter.map.size() <1)
			Toast.makeText(getApplicationContext(), "Please check at least one.", 1000).show();
		else
			new AppAsynk().execute();
	}





	/**
	 * Returns true only when the copy finished without an exception; false when storage is not
	 * mounted, the folder can't be made, or any step throws, such as an unknown package or a
	 * failed copy.
	 */
	public boolean BackUpApp(ApplicationInfo ai) {
		boolean ok = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File destDir = new File(
					"mnt/sdcard/BackUp/Applications");
			String destPath = "mnt/sdcard/BackUp/Applications";
			// isDirectory short-circuits, so mkdirs runs only when the folder is missing.
			if (destDir.isDirectory() || destDir.mkdirs()) {


				try {
					// Only versionName is read from the result.
					PackageInfo packInfo = packageManager.getPackageInfo(ai.packageName, PackageManager.GET_SIGNATURES);
					String sVersion = packInfo.versionName;

					// APK file name from the application name and version
					String apkName = ai.loadLabel(packageManager) + "_"
							+ sVersion + ".apk";

					// sourceDir is the path of the installed APK, which is copied as it is.
					File srcFile = new File(ai.sourceDir);
					File destFile = new File(destPath + "/" + apkName);
					UtilitiesTask.copyFile(srcFile, destFile);
					ok = true;
				} catch (Exception e) {
				}

			}

		}
		return ok;
	}


	// Call Dialog form activity
	public void dialog(){

		// Shown after a backup with no failures, naming the folder the files went to.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);

		TextView text = (TextView) dialog.findViewById(R.id.dialogtextView);
		text.setText("sdcard/BackUp/Applications");

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButton);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	} 
	// Dialog End 


	//=====================================================================================
	// Asynk Class Appication

	public class AppAsynk extends AsyncTask<Void,Void, Void>{
		/**
		 * Set when any checked app's BackUpApp returns false, and never cleared within one run.
		 */
		boolean failed;
		@Override
		protected void onPreExecute() {
			pd.show();
		}
		@Override
		protected Void doInBackground(Void... params) {

			for (int i= 0; i < applist.size(); i++){

				// Positions never set read as false, so only rows checked in this adapter are
				// copied.
				if(mCheckStates.get(i)){
					// The result goes into the activity field info, which this loop overwrites for
					// each checked app.
					info =applist.get(i);
					if(!BackUpApp(info))
						failed = true;
				}

			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The dialog is shown only when every checked app was copied.
			if(failed)
				MessageToast.message(getApplicationContext(), "BackUp failed");
			else
				dialog();
			pd.dismiss();
		}

	}

	// End Asynk Class Applications
	//==============================================================

	private class LoadApplications extends AsyncTask<Void, Void, Void> {


		@Override
		protected Void doInBackground(Void... params) {
			// Replaces applist with a new filtered list, and builds the adapter here so its
			// constructor sizes mCheckStates from that list.
			applist=filterNonSystemApps(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
			listadaptor = new AppAdapter(AppMainActivity.this);


			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is attached on the UI thread, after the background work has finished.
			listview.setAdapter(listadaptor);
			super.onPostExecute(result);
		}
	}
	//=====================================================================
	//Google Admob Banner calling.
	public void BannerAdmob(){
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the Appnext bubble shown in onCreate.
		appnext.hideBubble();
		super.onDestroy();

	}

}
