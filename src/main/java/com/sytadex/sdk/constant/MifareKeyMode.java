/*
 * Picks KEY_A or KEY_B for ICardApi.m1Authorization; the accessor is getVal, not getValue, and it
 * returns 0 or 1.
 */
package com.sytadex.sdk.constant;

/**
 * M1 卡KEY 模式
 */
public enum  MifareKeyMode {
    KEY_A(0),
    KEY_B(1);

    private int val;
    MifareKeyMode(int i){val = i;}
    public int getVal()
    {
        return this.val;
    }
}
