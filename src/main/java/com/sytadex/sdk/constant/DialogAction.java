/*
 * Used by IEmvTransactionController.confirmMessage; getValue returns 0 for POSITIVE and 1 for
 * NEGATIVE.
 */
package com.sytadex.sdk.constant;

public enum DialogAction {

    POSITIVE(0),

    NEGATIVE(1);

    private int value;
    DialogAction(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
