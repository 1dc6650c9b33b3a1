/*
 * Holds an RF card check result, the card type and its ID bytes; toString prints the ID as a byte
 * list, or null when none is set.
 */
package com.sytadex.sdk.entity;

import com.sytadex.sdk.constant.RFCardType;

import java.util.Arrays;

/**
 * Describe：RF检测结果封装类<br>
 */
public class RFCardInfo {

    public byte[] getID() {
        return ID;
    }

    public RFCardType getRfCardType() {
        return rfCardType;
    }

    /**
     * Keeps the caller's array itself, so later edits to that array show through getID.
     */
    public void setID(byte[] ID) {
        this.ID = ID;
    }

    public void setRfCardType(RFCardType rfCardType) {
        this.rfCardType = rfCardType;
    }

    RFCardType rfCardType;
    byte[] ID;

    @Override
    public String toString() {
        return "RFCardInfo{" +
                "rfCardType=" + rfCardType +
                ", uid=" + (ID == null ? "null" : Arrays.toString(ID)) +
                '}';
    }
}
