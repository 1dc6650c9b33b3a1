/*
 * Stand-in for NavigationKey of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * Navigation bar keys that can be switched on and off.
 */
public enum NavigationKey {

    HOME(0),
    BACK(1),
    RECENT(2);

    private int value;
    NavigationKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
