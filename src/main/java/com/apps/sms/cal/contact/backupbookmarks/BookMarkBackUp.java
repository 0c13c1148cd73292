/*
 * Backs up the browser's saved bookmarks to an XML file on external storage, restores them from
 * that file, and can share the file through a chooser. onClick starts one of two AsyncTasks. Each
 * task shows the shared progress dialog, does its provider and file work on a background thread,
 * then dismisses the dialog and reports the result through a failed flag set in its catch blocks.
 * Backup writes each bookmark's attributes in a fixed order and restore reads them back by
 * position, so the two must change together. Banner and interstitial ads are requested in
 * onCreate.
 */
package com.apps.sms.cal.contact.backupbookmarks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.sms.cal.contact.backup.appmain.UtilAds;
import com.apps.sms.cal.contact.backup.everything.MessageToast;
import com.ixvoro.free.android.apps.sms.cal.contact.backup.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class BookMarkBackUp extends Activity implements View.OnClickListener {

	/**
	 * Holds the activity itself; dialog() uses it to build its Dialog.
	 */
	Context context = this;

	ImageButton btnRestore, btnBackUp;
	/**
	 * One progress dialog shared by both tasks: shown in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	ProgressDialog pd;
	/**
	 * Written by the backup task on its background thread and closed there after the rows are
	 * serialized.
	 */
	Cursor cur;
	/**
	 * Set during restore from the root element's count attribute.
	 */
	int total;
	String filePath;
	ImageView titleIcon;

	PublisherInterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bookmark_backup);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_inner);

		BannerAdmob();
		InitAdmobInterstitial();
		
		btnRestore = (ImageButton) findViewById(R.id.btnRestoreBookmark);
		btnBackUp = (ImageButton) findViewById(R.id.btnBackUpBookMark);
		
		titleIcon = (ImageView) findViewById(R.id.imButtonIcon);

		pd = new ProgressDialog(BookMarkBackUp.this);
		pd.setMessage("Loading....");
		pd.setCanceledOnTouchOutside(false);

		// setting click listener
		btnRestore.setOnClickListener(this);
		btnBackUp.setOnClickListener(this);
		titleIcon.setOnClickListener(this);
	}

	public void BannerAdmob() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Shown after a successful backup to tell the user which folder holds the file.
	 */
	public void dialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);

		TextView dialogtextview = (TextView) dialog
				.findViewById(R.id.dialogtextView);
		dialogtextview.setText("sdcard/" + "BackUp/");

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButton);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBackUpBookMark:
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getApplicationContext(), "SD card is not mounted",
						Toast.LENGTH_SHORT).show();
			}
			new BackupAsynkBook().execute();
			break;

		case R.id.btnRestoreBookmark:
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getApplicationContext(), "SD card is not mounted",
						Toast.LENGTH_SHORT).show();
			}
			new RestoreAsynkBook().execute();
			break;

		case R.id.imButtonIcon:
			// Backup writes BackUp/BookMark.xml under getExternalStorageDirectory(); this path
			// names that file from a fixed /mnt/sdcard root.
			String filelocation = "/mnt/sdcard/" + "BackUp/BookMark.xml";
			Intent share = new Intent(Intent.ACTION_SEND);
			MimeTypeMap type = MimeTypeMap.getSingleton();
			// getFileExtensionFromUrl takes "xml" from the path, and the map returns the MIME type
			// registered for that extension.
			share.setType(type
					.getMimeTypeFromExtension(MimeTypeMap
							.getFileExtensionFromUrl(filelocation)));
			share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT); 

			Uri uri = Uri.parse("file://" + filelocation);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.putExtra(Intent.EXTRA_SUBJECT, "BackUp file");
			startActivity(Intent.createChooser(share, "Share link!"));
			break;

		default:
			break;
		}

	}
    
	/** Backup Asynk Book Class **/
	public class BackupAsynkBook extends AsyncTask<Void, Void, Void> {
		/**
		 * Set by any catch block; onPostExecute reads it on the UI thread to pick the message.
		 */
		boolean failed;

		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ContentResolver cr = getContentResolver();
			// The bookmark = 1 selection limits the query to saved bookmarks, ordered by URL
			// ascending.
			cur = cr.query(Browser.BOOKMARKS_URI, null, "bookmark = 1 ", null,
					"url ASC");

			try {
				// With zero rows no file is written and failed stays false, so onPostExecute still
				// shows the location dialog.
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					File dir = new File(Environment
							.getExternalStorageDirectory() + "/" + "BackUp" + "/");
					// mkdir creates only the last path segment, so the storage root must already
					// exist.
					if (!dir.exists())
						dir.mkdir();
					File bkpFile = new File(dir, "BookMark.xml");

					FileOutputStream fout = new FileOutputStream(bkpFile);
					XmlSerializer s = Xml.newSerializer();
					s.setOutput(fout, "UTF-8");
					s.startDocument("UTF-8", true);
					s.startTag("", "allbooks");
					// Records the row count, for example count="12" for twelve bookmarks; restore
					// reads it as attribute 0 of the root element.
					s.attribute("", "count", String.valueOf(cur.getCount()));

					do {
						String btitle = cur.getString(cur
								.getColumnIndex(Browser.BookmarkColumns.TITLE));

						String bvisits = cur
								.getString(cur
										.getColumnIndex(Browser.BookmarkColumns.VISITS));

						String bdate = cur
								.getString(cur
										.getColumnIndex(Browser.BookmarkColumns.DATE));

						String burl = cur
								.getString(cur
										.getColumnIndex(Browser.BookmarkColumns.URL));

						s.startTag("", "books");

						s.attribute("", "title", btitle);
						s.attribute("", "visits", bvisits);

						// A null date is written as an empty string so every books element keeps
						// four attributes, and url stays at the index 3 that restore reads.
						if (bdate != null) {
							s.attribute("", "date", bdate);
						} else
							s.attribute("", "date", "");

						s.attribute("", "url", burl);
						s.endTag("", "books");

					} while (cur.moveToNext());

					s.endTag("", "allbooks");
					s.endDocument();
					// Flushes buffered output before the stream is closed so the closing tags
					// reach the file.
					s.flush();
					fout.close();
				}
				cur.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				failed = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				failed = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				failed = true;
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			if (failed)
				MessageToast.message(getApplicationContext(), "BackUp failed");
			else
				dialog();
		}
	}

	/** RestoreAsynk Class **/
	public class RestoreAsynkBook extends AsyncTask<Void, Void, Void> {

		/**
		 * Incremented once per books element, just before its insert.
		 */
		int counter = 0;
		boolean failed;

		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ContentResolver cr = getContentResolver();

			XmlPullParserFactory pullParserFactory;
			try {

				pullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = pullParserFactory.newPullParser();

				File dir = new File(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ "BackUp"
						+ "/");
				File file = new File(dir, "BookMark.xml");

				InputStream in_s = new BufferedInputStream(new FileInputStream(
						file));
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

				// A null encoding makes the parser take the encoding from the XML declaration,
				// which the backup writes as UTF-8.
				parser.setInput(in_s, null);

				int eventType = parser.getEventType();
				// Only START_TAG events are handled; text and end tags pass through until the end
				// of the document.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("allbooks")) {
							// Attribute 0 of allbooks is the count written by the backup.
							total = Integer.parseInt(parser.getAttributeValue(0));
						}

						else if (name.equals("books")) {
							ContentValues values = new ContentValues();
							// Attributes are read by position, not by name: 0 title, 1 visits, 2
							// date, 3 url, the order the backup writes them.
							values.put(Browser.BookmarkColumns.TITLE,
									parser.getAttributeValue(0));

							values.put(Browser.BookmarkColumns.VISITS,
									parser.getAttributeValue(1));

							values.put(Browser.BookmarkColumns.DATE,
									parser.getAttributeValue(2));

							values.put(Browser.BookmarkColumns.URL,
									parser.getAttributeValue(3));

							// Marks the inserted row as a bookmark, so a later backup's bookmark =
							// 1 query selects it again.
							values.put(Browser.BookmarkColumns.BOOKMARK, 1);
							counter++;
							cr.insert(Browser.BOOKMARKS_URI, values);
						}
						break;

					default:
						break;
					}

					// Advances to the next parse event; without this the loop would never reach
					// END_DOCUMENT.
					eventType = parser.next();
				}
				in_s.close();

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				failed = true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				failed = true;
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			if (failed)
				MessageToast.message(getApplicationContext(), "Restore failed");
			else
				MessageToast.message(getApplicationContext(), "You're restoring is completed successfully");
		}
	}

	public void InitAdmobInterstitial() {
		// Requests an interstitial with the app's ad unit ID.
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId(UtilAds.ADMOBINID);

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		// Shows the interstitial as soon as it finishes loading, so it appears without any user
		// action.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
	}
}
