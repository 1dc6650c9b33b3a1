/*
 * Three static wrappers, each handing its text unchanged to one StringUtils method and returning
 * that method's result as is; Utils.convertToLatinDigits reaches persianNumbersToEnglish through
 * toEnglishNumberV2.
 */
package com.dalbelix.saffron.Helper;

import leo.utils.StringUtils;

/**
 * Digit and letter conversions for shown and typed text; the work is done in StringUtils.
 */
public class FormatHelper {

    /**
     * Works in the opposite direction to toEnglishNumberV2.
     */
    public static String toPersianNumber(String text) {
        return StringUtils.englishNumbersToPersian(text);
    }

    /**
     * Persian or Arabic digits typed on the keyboard become Latin ones (host, port, password).
     */
    public static String toEnglishNumberV2(String text) {
        return StringUtils.persianNumbersToEnglish(text);
    }

    public static String replaceWithPersianCharacters(String text) {
        return StringUtils.correctPersianAlphabets(text);
    }
}
