/*
 * Names the FULL and SIMPLE processing kinds, coded 0 and 1 by getValue.
 */
package com.sytadex.sdk.constant;

public enum EmvProcessType {

    FULL(0),

    SIMPLE(1);

    private int value;
    EmvProcessType(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
