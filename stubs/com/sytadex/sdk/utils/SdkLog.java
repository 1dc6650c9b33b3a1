/*
 * Stand-in for SdkLog of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.utils;

import android.util.Log;

/**
 * Log of the SDK, written under one tag prefix.
 */
public class SdkLog {

    private static final String PREFIX = "SDK-";

    private SdkLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
