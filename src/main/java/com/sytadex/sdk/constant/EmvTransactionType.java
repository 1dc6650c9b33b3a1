/*
 * Tags each transaction kind with a one-byte code from getValue. The codes do not follow
 * declaration order: CASHDEPOSIT, 0x21, comes after ADMIN, 0x66.
 */
package com.sytadex.sdk.constant;

public enum EmvTransactionType {
    GOODS_SERVICES((byte) 0x00),
    CASH((byte) 0x01),
    CASHBACK((byte) 0x09),
    INOUIRY((byte) 0x31),
    TRANFER((byte) 0x40),
    ADMIN((byte) 0x66),
    CASHDEPOSIT((byte) 0x21),
    PAYMENT((byte) 0x50);

    private byte value;
    EmvTransactionType(byte value){
        this.value = value;
    }
    public byte getValue(){
        return this.value;
    }
}
