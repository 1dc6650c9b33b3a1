/*
 * Central hook that receives exceptions callers catch and do not rethrow, as AccountingUtils does.
 */
package com.dalbelix.saffron.utils;

public class ErrorLoggingUtils {

    public static void reportNonFatalCrash(Throwable e) {
    }

}
