/*
 * Stateless static helpers; the digit converters map characters one by one through two ten-entry
 * tables, and the parsers fall back to a caller's default instead of throwing.
 */
package leo.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Text helpers shared by the screens: money formatting, Persian digits and letters, and lenient
 * number parsing.
 */
public class StringUtils {

    /**
     * Each table is in digit order, so index n holds the character for digit n and conversion can
     * work by offsets from entry 0.
     */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    private static final char[] ARABIC_DIGITS = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};

    public static boolean isNullOrWhiteSpace(String value) {
        // Null, empty and spaces-only text all count as blank.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Groups the integer part by thousands ("1500000" gives "1,500,000"); text that is not a
     * number is returned as it is.
     */
    public static String formatSimpleMoney(String amount) {
        if (isNullOrWhiteSpace(amount))
            return amount;
        try {
            // US symbols keep the grouping comma and decimal point fixed whatever the device
            // locale; '.##' keeps at most two decimals and drops trailing zeros, so "1234.50"
            // gives "1,234.5".
            DecimalFormat format = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
            return format.format(new BigDecimal(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * Replaces the Arabic forms of yeh and kaf with the Persian ones, so searches and names match.
     */
    public static String correctPersianAlphabets(String text) {
        if (text == null)
            return null;
        return text.replace('ي', 'ی').replace('ى', 'ی').replace('ك', 'ک');
    }

    public static String englishNumbersToPersian(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        // Only ASCII 0 to 9 are converted; "12a" gives Persian one and two followed by the
        // unchanged "a".
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9')
                builder.append(PERSIAN_DIGITS[c - '0']);
            else
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Turns Persian and Arabic-Indic digits into Latin ones; other characters stay.
     */
    public static String persianNumbersToEnglish(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Both ranges are contiguous, so subtracting the zero character gives the digit value:
            // Persian five minus Persian zero is 5, appended as '5'.
            if (c >= PERSIAN_DIGITS[0] && c <= PERSIAN_DIGITS[9])
                builder.append((char) ('0' + (c - PERSIAN_DIGITS[0])));
            else if (c >= ARABIC_DIGITS[0] && c <= ARABIC_DIGITS[9])
                builder.append((char) ('0' + (c - ARABIC_DIGITS[0])));
            else
                builder.append(c);
        }
        return builder.toString();
    }

    public static String getTimeStamp(Calendar calendar) {
        // Time of day only, with milliseconds, such as 09:05:03.007; the calendar's date is not
        // printed.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(calendar.getTime());
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // Null input throws at trim and is caught by the broad catch, so null, blank and
            // non-numeric text all return the default; " 42 " gives 42.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
