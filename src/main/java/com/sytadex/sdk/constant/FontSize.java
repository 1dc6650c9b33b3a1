/*
 * Bounds for the font size: MIN_SIZE 0x14 is 20 and MAX_SIZE 0x30 is 48.
 */
package com.sytadex.sdk.constant;

public class FontSize {
    public static final int MIN_SIZE = 0x14;
    public static final int MAX_SIZE = 0x30;
}
