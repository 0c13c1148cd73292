package com.appnext.appnextsdk;

import android.app.Activity;

/**
 * Stand-in for the Appnext ad SDK, which no registry here serves: its bubble shows no ad.
 */
public class Appnext {

	public Appnext(Activity activity) {
	}

	public void setAppID(String appId) {
	}

	public void showBubble() {
	}

	public void hideBubble() {
	}
}
