/*
 * Pairs one decoded TlvUnit with the offset right after it, so a caller walking a buffer of
 * back-to-back TLV units can resume reading at nextOffset.
 */
package com.sytadex.sdk.utils.tlv;

/**
 * A data container to store result of a one TLV parser
 */

public class TlvParseOneTlvResult {

    //#region Public

    /**
     * TLV instance result
     */
    public TlvUnit tlvUnit;
    /**
     * Offset of the next TLV unit in the TLV buffer
     */
    public int nextOffset;

    //#endregion

    //#region Constructor

    /**
     * <p>
     * Creates new instance of the class
     * </p>
     */
    public TlvParseOneTlvResult(TlvUnit unit, int offset) {
        this.tlvUnit = unit;
        this.nextOffset = offset;
    }

    //#endregion

}
