/*
 * Stand-in for RFCardType of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * Contactless card kinds; 0 is reported when the kind is not known.
 */
public enum RFCardType {

    UNKNOWN(0),
    TYPE_A(1),
    TYPE_B(2),
    MIFARE(3);

    private int type;
    RFCardType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

}
