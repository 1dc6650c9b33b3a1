/*
 * Shows user messages either as plain Android toasts or as styled MagicToast popups. Each is
 * offered in short or long form and takes literal text or a string resource ID. Every method
 * returns silently when the context is null and prints any caught exception instead of rethrowing.
 * The MagicToast variants pick the style from MagicToastType and pass an explicit duration in
 * seconds. The plain variants use Toast's own LENGTH_SHORT and LENGTH_LONG.
 */
package com.dalbelix.saffron.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.mikelau.magictoast.MagicToast;

public class ToastUtils {
    /**
     * Passed only to the MagicToast calls; the plain toasts use the platform length constants
     * instead.
     */
    final static int SHORT_TOAST_DURATION_IN_SECONDS = 2;
    final static int LONG_TOAST_DURATION_IN_SECONDS = 7;


    public static void showShortToast(Context context, String toastMessage) {
        if (context == null) return;
        try {
            String prefix = "";
            String suffix = "";
            // Prefix and suffix are empty, so the message text reaches the toast unchanged.
            toastMessage = prefix + toastMessage + suffix;
            Toast.makeText(context, prefix + toastMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showShortToast(Context context, int toastMessageResourceId) {
        if (context == null) return;
        try {
            Toast.makeText(context, toastMessageResourceId, Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showLongToast(Context context, String toastMessage) {
        if (context == null) return;
        try {
            String prefix = "";
            String suffix = "";
            toastMessage = prefix + toastMessage + suffix;
            Toast.makeText(context, prefix + toastMessage, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showLongToast(Context context, int toastMessageResourceId) {
        if (context == null) return;
        try {
            Toast.makeText(context, toastMessageResourceId, Toast.LENGTH_LONG).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showMagicShortToast(Context context, String toastMessage, MagicToastType magicToastType) {
        if (context == null) return;
        try {
            String prefix = "";
            String suffix = "";
            toastMessage = prefix + toastMessage + suffix;
            // A null type makes the enum switch throw NullPointerException, which the catch below
            // prints, and no toast appears.
            switch (magicToastType) {
                case Error:
                    MagicToast.showError(context, prefix + toastMessage, SHORT_TOAST_DURATION_IN_SECONDS);
                    break;
                case Info:
                    MagicToast.showInfo(context, prefix + toastMessage, SHORT_TOAST_DURATION_IN_SECONDS);
                    break;
                case Success:
                    MagicToast.showSuccess(context, prefix + toastMessage, SHORT_TOAST_DURATION_IN_SECONDS);
                    break;
                case Warning:
                    MagicToast.showWarning(context, prefix + toastMessage, SHORT_TOAST_DURATION_IN_SECONDS);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showMagicShortToast(Context context, int toastMessageResourceId, MagicToastType magicToastType) {
        if (context == null) return;
        try {
            switch (magicToastType) {
                case Error:
                    // The string is resolved inside the try, so an unknown resource ID is caught
                    // by the generic handler rather than thrown.
                    MagicToast.showError(context, context.getString(toastMessageResourceId), SHORT_TOAST_DURATION_IN_SECONDS);
                    break;
                case Info:
                    MagicToast.showInfo(context, context.getString(toastMessageResourceId), SHORT_TOAST_DURATION_IN_SECONDS);
                    break;
                case Success:
                    MagicToast.showSuccess(context, context.getString(toastMessageResourceId), SHORT_TOAST_DURATION_IN_SECONDS);
                    break;
                case Warning:
                    MagicToast.showWarning(context, context.getString(toastMessageResourceId), SHORT_TOAST_DURATION_IN_SECONDS);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showMagicLongToast(Context context, String toastMessage, MagicToastType magicToastType) {
        if (context == null) return;
        try {
            String prefix = "";
            String suffix = "";
            toastMessage = prefix + toastMessage + suffix;
            switch (magicToastType) {
                case Error:
                    // Same as the short variant except the duration, 7 seconds instead of 2.
                    MagicToast.showError(context, prefix + toastMessage, LONG_TOAST_DURATION_IN_SECONDS);
                    break;
                case Info:
                    MagicToast.showInfo(context, prefix + toastMessage, LONG_TOAST_DURATION_IN_SECONDS);
                    break;
                case Success:
                    MagicToast.showSuccess(context, prefix + toastMessage, LONG_TOAST_DURATION_IN_SECONDS);
                    break;
                case Warning:
                    MagicToast.showWarning(context, prefix + toastMessage, LONG_TOAST_DURATION_IN_SECONDS);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showMagicLongToast(Context context, int toastMessageResourceId, MagicToastType magicToastType) {
        if (context == null) return;
        try {
            switch (magicToastType) {
                case Error:
                    MagicToast.showError(context, context.getString(toastMessageResourceId), LONG_TOAST_DURATION_IN_SECONDS);
                    break;
                case Info:
                    MagicToast.showInfo(context, context.getString(toastMessageResourceId), LONG_TOAST_DURATION_IN_SECONDS);
                    break;
                case Success:
                    MagicToast.showSuccess(context, context.getString(toastMessageResourceId), LONG_TOAST_DURATION_IN_SECONDS);
                    break;
                case Warning:
                    MagicToast.showWarning(context, context.getString(toastMessageResourceId), LONG_TOAST_DURATION_IN_SECONDS);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selects which MagicToast style (success, error, info or warning) the magic toast methods
     * use.
     */
    public enum MagicToastType {
        Success, Error, Info, Warning;
    }
}
