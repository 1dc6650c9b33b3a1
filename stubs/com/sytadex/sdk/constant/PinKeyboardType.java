/*
 * Stand-in for PinKeyboardType of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * Layout of the PIN pad digits.
 */
public enum PinKeyboardType {

    NORMAL(0),
    RANDOM(1);

    private int value;
    PinKeyboardType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
