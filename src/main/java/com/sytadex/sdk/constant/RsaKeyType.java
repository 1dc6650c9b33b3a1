/*
 * Marks an RSA key as public or private with a single byte, 0x00 or 0x01, from getValue.
 */
package com.sytadex.sdk.constant;

public enum RsaKeyType {
    PUBLIC_KEY((byte) 0x00),

    PRIVATE_KEY((byte) 0x01);

    private byte value;
    RsaKeyType(byte value){
        this.value = value;
    }
    public byte getValue(){
        return this.value;
    }
}
