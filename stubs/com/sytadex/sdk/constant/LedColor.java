/*
 * Stand-in for LedColor of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * Colours of the contactless reader's LEDs.
 */
public enum LedColor {

    BLUE(0),
    YELLOW(1),
    GREEN(2),
    RED(3);

    private int type;
    LedColor(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

}
