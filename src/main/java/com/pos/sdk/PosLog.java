package com.pos.sdk;

import android.util.Log;

/**
 * Log output of the POS SDK.
 */
public class PosLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
