/*
 * Gives each cipher choice an int code through getValue, from 0 to 2, but TEXT uses 0xFF (255)
 * instead of 3.
 */
package com.sytadex.sdk.constant;

public enum ArithmeticType {
    DES(0x00),

    SM4(0x01),

    AES(0x02),

    TEXT(0xFF);

    private int value;
    ArithmeticType(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
