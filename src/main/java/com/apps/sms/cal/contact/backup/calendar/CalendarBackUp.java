/*
 * Backs up calendar events to an XML file on external storage, restores them from that file, and
 * lets the user share it. The backup and restore buttons start BackUpAsynkCalen or
 * RestoreAsynkCalen, each showing the shared progress dialog first and dismissing it when done;
 * the title icon sends the file through a share chooser. The backup writes a root
 * allEventsCalendar element with a count attribute and one EventsCalendar element per event,
 * carrying id, title, startDate and endDate in that order. The restore reads those attributes back
 * by index, so both must keep that order. A failed flag set in the catch blocks picks the message
 * shown afterwards.
 */
package com.apps.sms.cal.contact.backup.calendar;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.sms.cal.contact.backup.everything.MessageToast;
import com.ixvoro.free.android.apps.sms.cal.contact.backup.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class CalendarBackUp extends Activity implements View.OnClickListener {
	Context context = this;
	ImageButton btnBackUp;
	ImageButton btnRestore;
	ImageView titleIcon;
	ProgressDialog pd;

	PublisherInterstitialAd interstitialAd;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.calendar_backup);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_inner);
		// ================// call google Banner Admob
		BannerAdmob();
		// ===================================
		
		btnBackUp =(ImageButton) findViewById(R.id.btnCalendarBack);
		btnRestore =(ImageButton) findViewById(R.id.btnCalendarRest);
		titleIcon = (ImageView) findViewById(R.id.imButtonIcon);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading....");
		pd.setCanceledOnTouchOutside(false);
		btnBackUp.setOnClickListener(this);
		btnRestore.setOnClickListener(this);
		titleIcon.setOnClickListener(this);

	}
	// Call Dialog form activity
	public void dialog(){

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);

		TextView text = (TextView) dialog.findViewById(R.id.dialogtextView);
		text.setText("sdcard/BackUp/");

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
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnCalendarBack:
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				Toast.makeText(getApplicationContext(), "SD card is not mounted", Toast.LENGTH_SHORT).show();

			new BackUpAsynkCalen().execute();
			break;
		case R.id.btnCalendarRest:
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				Toast.makeText(getApplicationContext(), "SD card is not mounted", Toast.LENGTH_SHORT).show();
			new RestoreAsynkCalen().execute();
			break;
		case R.id.imButtonIcon:
			Intent share = new Intent(Intent.ACTION_SEND);
			String filelocation = "/mnt/sdcard/BackUp/CalendarBackUp.xml";
			MimeTypeMap type = MimeTypeMap.getSingleton();
			share.setType(type.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filelocation)));
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filelocation));
			share.putExtra(Intent.EXTRA_SUBJECT, "BackUp fiel");
			startActivity(Intent.createChooser(share, "Share link!"));
			break;
		}
	}


	// =========================================
	public class BackUpAsynkCalen extends AsyncTask<Void, Void, Void>{
		boolean failed;
		@Override
		protected void onPreExecute() {
			pd.show();
		}
		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... input) {
			
			Cursor cur = null;
			ContentResolver cr = getContentResolver();
			Uri calendar = null ;
			// Build.VERSION.SDK is a string, so it is parsed to compare it with the version codes
			// that pick the events URI.
			if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO ){
				calendar = Uri.parse("content://com.android.calendar/events");
			}
			else if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
				
				calendar = CalendarContract.Events.CONTENT_URI;
			}
			else{
				
				calendar = Uri.parse("content://calendar/events");
			}
			// A null projection returns every column; the ones needed are found by name below.
			cur = cr.query(calendar, null, null, null, null);

			// With no events no file is written and failed stays false, so the success dialog
			// still appears.
			if (cur.getCount() > 0) {
				try {
					cur.moveToFirst();
					File file=null;
					FileOutputStream fileos=null;
					// mkdir creates only the last level, BackUp, under the storage root.
					File fileDir = new File(Environment.getExternalStorageDirectory()+"/BackUp/");
					if(fileDir.exists()){
						file  =new File(fileDir,"CalendarBackUp.xml");
						// FileOutputStream truncates an existing file, so each backup replaces the
						// previous one.
						fileos =new FileOutputStream(file);
					}
					else{
						fileDir.mkdir();
						file  =new File(fileDir,"CalendarBackUp.xml");
						fileos =new FileOutputStream(file);

					}
					XmlSerializer xmlSerializer = Xml.newSerializer();
					xmlSerializer.setOutput(fileos, "UTF-8");
					xmlSerializer.startDocument("UTF-8", true);
					xmlSerializer.startTag("", "allEventsCalendar");
					xmlSerializer.attribute("", "count",String.valueOf(cur.getCount()));
					do{
												
						String calendar_id = cur.getString(cur.getColumnIndex("calendar_id"));
						String title = cur.getString(cur.getColumnIndex("title"));
						String dtstart = cur.getString(cur.getColumnIndex("dtstart"));
						String dtend = cur.getString(cur.getColumnIndex("dtend"));



						xmlSerializer.startTag("", "EventsCalendar");


						// The stored value is calendar_id, the calendar the event belongs to, not
						// the event's own id; restore uses it as CALENDAR_ID.
						xmlSerializer.attribute("", "id",calendar_id);

						// A missing value is written as "", like the bookmark date: the serializer
						// takes no null, and a recurring event has no end time.
						xmlSerializer.attribute("", "title", title != null ? title : "");

						// dtstart and dtend are millisecond timestamps read as text, and restore
						// writes them back unchanged.
						xmlSerializer.attribute("", "startDate", dtstart);

						xmlSerializer.attribute("", "endDate", dtend != null ? dtend : "");

						xmlSerializer.endTag("", "EventsCalendar");

					}while(cur.moveToNext());
					xmlSerializer.endTag("", "allEventsCalendar");
					xmlSerializer.endDocument();

					// Buffered output is flushed before the stream underneath is closed.
					xmlSerializer.flush();
					fileos.close();
					// ============================
				} 
				
				catch (FileNotFoundException e) {

					// onPostExecute then says the backup failed instead of showing the dialog.
					e.printStackTrace();
					failed = true;

				}  catch (IllegalArgumentException e) {

					e.printStackTrace();
					failed = true;

				} catch (IllegalStateException e) {

					e.printStackTrace();
					failed = true;

				} catch (IOException e) {

					e.printStackTrace();
					failed = true;

				}
			}
			// Reached after a successful write or after one of the caught exceptions.
			cur.close();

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
	// ==================================================

	// RestoreCalendar

	public class RestoreAsynkCalen extends AsyncTask<Void, Void, Void>{
		int counter =0;
		boolean failed;

		@Override
		protected void onPreExecute() {
			pd.show();
		}
		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				ContentResolver contentResolver =getContentResolver();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser myParser = factory.newPullParser();
				File fileDir = new File(Environment.getExternalStorageDirectory()+"/BackUp/");
				File file = new File(fileDir,"CalendarBackUp.xml");

				// A null encoding lets the parser take it from the XML declaration, which the
				// backup writes as UTF-8.
				InputStream stream = new BufferedInputStream(new FileInputStream(file));

				myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				myParser.setInput(stream, null);
				int eventType = myParser.getEventType();


				// Pulls parser events up to the end of the document; only START_TAG events do any
				// work.
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					counter++;
					switch (eventType)
					{
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						String name =myParser.getName();
						if (name.equals("allEventsCalendar")){
							Integer.parseInt(myParser.getAttributeValue(0));


						}else if (name.equals("EventsCalendar"))
						{
							ContentValues values = new ContentValues();
							// Attributes 0 to 3 are id, title, startDate and endDate in the order
							// the backup wrote them; each element inserts a new event, so
							// restoring the same file twice adds every event twice.
							values.put(CalendarContract.Events.CALENDAR_ID,myParser.getAttributeValue(0));
							values.put(CalendarContract.Events.TITLE, myParser.getAttributeValue(1));
							values.put(CalendarContract.Events.DTSTART, myParser.getAttributeValue(2));
							values.put(CalendarContract.Events.DTEND, myParser.getAttributeValue(3));
							// Every restored event gets this fixed time zone, since the calendar
							// provider requires EVENT_TIMEZONE on insert.
							values.put(CalendarContract.Events.EVENT_TIMEZONE, "America/Los_Angeles");
							contentResolver.insert(CalendarContract.Events.CONTENT_URI, values); 


						}
						break;

					}
					// Malformed XML makes next throw XmlPullParserException, which ends the loop
					// and sets failed.
					eventType = myParser.next();
				}
				stream.close();



			} catch (FileNotFoundException e) {
				e.printStackTrace();
				failed = true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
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
			// A caught exception stops the restore early, and then it is reported as failed.
			if (failed)
				MessageToast.message(getApplicationContext(), "Restore failed");
			else
				MessageToast.message(getApplicationContext(), "You're restoring is completed successfully");
		}
	}
	//========================================================
	  
	  //Banner Admob
	  public void BannerAdmob(){
			// Loads a banner ad into the layout's adView.
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			}
	  
}
