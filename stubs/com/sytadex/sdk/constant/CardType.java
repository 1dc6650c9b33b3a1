/*
 * Stand-in for CardType of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * Card kinds the card reader searches for.
 */
public enum CardType {

    MAG(0),
    IC(1),
    RF(2);

    private int type;
    CardType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

}
