package com.ixvoro.free.android.apps.sms.cal.contact.backup;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
