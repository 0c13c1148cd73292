/*
 * Shows the given text as a short toast in the given context, then returns without waiting for it.
 */
package com.apps.sms.cal.contact.backup.everything;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the tasks' closing messages.
 */
public class MessageToast {

	public static void message(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
