/*
 * Gives the contact and contactless card channels the int codes 0 and 1 through getValue.
 */
package com.sytadex.sdk.constant;

public enum CardChannelType {
    CONTACT(0),
    CONTACTLESS(1);

    private int value;
    CardChannelType(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
