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
