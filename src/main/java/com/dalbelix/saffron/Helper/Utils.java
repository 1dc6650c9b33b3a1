/*
 * Another name for FormatHelper.toEnglishNumberV2, whose result it returns unchanged.
 */
package com.dalbelix.saffron.Helper;

public class Utils {

    public static String convertToLatinDigits(String text) {
        return FormatHelper.toEnglishNumberV2(text);
    }
}
