/*
 * Holds one TLV element as a tag, a length and the raw value bytes, exposed read-only through
 * getters.
 */
package com.sytadex.sdk.utils.tlv;

/**
 * A single TLV unit holding tag, length and value
 */

public class TlvUnit {

    //#region Private

    /**
     * Unit tag
     */
    private int tag;
    /**
     * Unit length size
     */
    private int len;
    /**
     * Unit raw value
     */
    private byte[] value;

    //#endregion

    //#region Public

    /**
     * Getter for the length of the TLV unit
     */
    public int getLen() {
        return this.len;
    }

    /**
     * Getter for the tag of the TLV unit
     */
    public int getTag() {
        return this.tag;
    }

    /**
     * Getter for the value of the TLV unit
     */
    public byte[] getValue() {
        // Returns the stored array itself, so writing to it changes this unit.
        return this.value;
    }

    //#endregion

    //#region Constructors

    /**
     * <p>
     * Creates a new instance of the class
     * </p>
     */
    public TlvUnit(int tag, int len, byte[] value) {
        this.tag = tag;
        // The length is stored as given and is not checked against value.length.
        this.len = len;
        this.value = value;
    }

    /**
     * <p>
     * Creates a new instance of the class
     * </p>
     */
    public TlvUnit(int tag, byte[] updateValue) {
        this.tag = tag;
        if (updateValue != null) {
            // Here the length comes from the value, and a null value gives a length of 0.
            this.len = updateValue.length;
        } else {
            this.len = 0;
        }
        this.value = updateValue;
    }

    //#endregion

}
