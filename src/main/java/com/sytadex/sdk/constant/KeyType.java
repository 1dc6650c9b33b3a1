/*
 * Gives each key kind a one-byte code from getValue, as passed to ICardApi.magStripeCardOpen. The
 * codes are sparse, so look them up through getValue, not the ordinal.
 */
package com.sytadex.sdk.constant;

public enum KeyType {
    MK_TMK((byte) 0x01),
    MK_PIK((byte) 0x0B),
    MK_MAK((byte) 0x0C),
    MK_TDK((byte) 0x0D),
    IPEK_DES((byte) 0x15),
    KSN_DES((byte) 0x16),
    IPEK_AES((byte) 0x17),
    KSN_AES((byte) 0x18),
    DUKPT_PIK((byte) 0x31),
    DUKPT_MAK((byte) 0x32),
    DUKPT_TDK((byte) 0x33);

    private byte value;
    KeyType(byte value){
        this.value = value;
    }
    public byte getValue(){
        return this.value;
    }
}
