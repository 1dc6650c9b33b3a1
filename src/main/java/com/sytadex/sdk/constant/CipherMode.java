/*
 * Maps the ECB and CBC cipher modes to the int codes 0 and 1.
 */
package com.sytadex.sdk.constant;

public enum CipherMode {
    ECB(0),
    CBC(1);

    private int value;
    CipherMode(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
