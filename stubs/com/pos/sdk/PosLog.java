/*
 * Stand-in for PosLog of the POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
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
