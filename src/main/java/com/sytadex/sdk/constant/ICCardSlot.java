/*
 * Selects the slot for ICardApi calls such as iccPowerOn; getValue returns 0 for IC, 1 for SAM1
 * and 2 for SAM2.
 */
package com.sytadex.sdk.constant;

/**
 * IC卡槽
 */
public enum  ICCardSlot {

    IC(0),
    SAM1(1),
    SAM2(2);

    private int value;
    ICCardSlot(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
