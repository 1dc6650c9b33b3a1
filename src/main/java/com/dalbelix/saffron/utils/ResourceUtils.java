/*
 * Resolves a color resource ID to its color value using the application-wide context held by
 * MainApplication.
 */
package com.dalbelix.saffron.utils;

import androidx.core.content.ContextCompat;

import leo.utils.MainApplication;

public class ResourceUtils {

    public static int getColorFromResource(int resId) {
        return ContextCompat.getColor(MainApplication.gContext, resId);
    }
}
