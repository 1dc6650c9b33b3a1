/*
 * Stand-in for EmvCvm of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * Cardholder verification method chosen by the EMV kernel.
 */
public enum EmvCvm {

    NO_CVM(0),
    OFFLINE_PIN(1),
    ONLINE_PIN(2),
    SIGNATURE(3);

    private int value;
    EmvCvm(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
