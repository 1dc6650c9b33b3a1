/*
 * Maps each text alignment to an int code through getAlign: LEFT is 0, CENTER is 1 and RIGHT is 2.
 */
package com.sytadex.sdk.constant;

/**
 * 对齐方式
 */
public enum Alignment {
    LEFT(0),
    CENTER(1),
    RIGHT(2);

    int align = 0;

    Alignment(int i) {
        align = i;
    }

    public int getAlign() {
        return  align;
    }
}
