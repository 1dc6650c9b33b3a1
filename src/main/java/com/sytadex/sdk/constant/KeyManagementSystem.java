/*
 * Codes the two key management schemes: MKSK is 0 and DUKPT is 1, from getValue.
 */
package com.sytadex.sdk.constant;

public enum KeyManagementSystem {
    MKSK(0),
    DUKPT(1);

    private int value;
    KeyManagementSystem(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
