/*
 * Codes the PIN block formats through getValue. The numbering skips 2, so PINPAD_PIN_FORMAT_3
 * returns 3 although its ordinal is 2.
 */
package com.sytadex.sdk.constant;

public enum PinFormat {
    PINPAD_PIN_FORMAT_0(0),
    PINPAD_PIN_FORMAT_1(1),
    PINPAD_PIN_FORMAT_3(3),
    PINPAD_PIN_FORMAT_4(4);

    private int value;
    PinFormat(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
