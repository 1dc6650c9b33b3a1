/*
 * Stand-in for LedState of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * LED on/off state.
 */
public enum LedState {

    OFF(0),
    ON(1);

    private int type;
    LedState(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

}
