/*
 * Adds only a debug-log line naming the activity, under the tag FireBaseUtils, to the inherited
 * error-logging helpers.
 */
package com.dalbelix.saffron.utils;

import android.util.Log;

/**
 * The older screens' name for ErrorLoggingUtils: reportNonFatalCrash is inherited from it.
 */
public class FireBaseUtils extends ErrorLoggingUtils {

    public static void logActivityName(String activityName) {
        Log.d("FireBaseUtils", "activity: " + activityName);
    }
}
