/*
 * Static ad identifiers; AppMainActivity passes APPNEXTID to Appnext as its app ID.
 */
package com.apps.sms.cal.contact.backup.appmain;

public class UtilAds {
	public static String APPNEXTID = "YOUR_APPNEXT_PLACEMENT_ID";
	public static String ADMOBINID = "YOUR_ADMOB_AD_UNIT_ID";
}
