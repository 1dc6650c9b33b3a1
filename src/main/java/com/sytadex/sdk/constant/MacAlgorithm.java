/*
 * Codes each MAC algorithm as an int from 0 to 5 in declaration order, CBC through ECB, through
 * getValue.
 */
package com.sytadex.sdk.constant;

public enum MacAlgorithm {
    CBC(0),
    X99(1),
    x919(2),
    CMAC(3),
    XOR(4),
    ECB(5);

    private int value;
    MacAlgorithm(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }
}
