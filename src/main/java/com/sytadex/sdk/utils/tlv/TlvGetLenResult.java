/*
 * Holds the decoded value of a TLV length field and the offset just past that field, as
 * TlvParser.getLen returns them, so parsing can go on from nextOffset.
 */
package com.sytadex.sdk.utils.tlv;

/**
 * A data container to store result of length parser
 */

public class TlvGetLenResult {

    //#region Public

    /**
     * Length result
     */
    public int len;
    /**
     * Offset of the next tag in the TLV buffer
     */
    public int nextOffset;

    //#endregion

    //#region Constructor

    /**
     * <p>
     * Creates new instance of the class
     * </p>
     */
    public TlvGetLenResult(int len, int offset) {
        this.len = len;
        this.nextOffset = offset;
    }

    //#endregion

}
