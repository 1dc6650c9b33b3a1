/*
 * Replacement for the MagicToast library (not served): shows the message as a plain Android toast,
 * marked by its kind, long when asked for more than 3 seconds.
 */
package com.mikelau.magictoast;

import android.content.Context;
import android.widget.Toast;

public class MagicToast {

    private MagicToast() {
    }

    public static void showError(Context context, String message, int seconds) {
        show(context, "\u2716 " + message, seconds);
    }

    public static void showInfo(Context context, String message, int seconds) {
        show(context, "\u2139 " + message, seconds);
    }

    public static void showSuccess(Context context, String message, int seconds) {
        show(context, "\u2714 " + message, seconds);
    }

    public static void showWarning(Context context, String message, int seconds) {
        show(context, "\u26A0 " + message, seconds);
    }

    private static void show(Context context, String message, int seconds) {
        // Unlike MagicToast's styled toasts, this shows a plain Android toast, long only above 3
        // seconds.
        Toast.makeText(context, message, seconds > 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
