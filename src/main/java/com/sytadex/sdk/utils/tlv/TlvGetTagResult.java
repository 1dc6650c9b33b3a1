/*
 * Holds a decoded tag, with its bytes packed big-endian into an int, and the offset just past the
 * tag bytes, as TlvParser.getTag returns them.
 */
package com.sytadex.sdk.utils.tlv;

/**
 * A data container to store result of a tag packet parser
 */

public class TlvGetTagResult {

    //#region Public

    /**
     * Tag result
     */
    public int tag;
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
    public TlvGetTagResult(int tag, int offset) {
        this.tag = tag;
        this.nextOffset = offset;
    }

    //#endregion

}
