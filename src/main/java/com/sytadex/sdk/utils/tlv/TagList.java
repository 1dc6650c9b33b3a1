/*
 * Collects integer tags in insertion order and converts them to and from a byte stream of
 * back-to-back tag encodings, with no lengths or values. The byte layout comes from the shared
 * TlvParser instance. packet sizes its buffer with getTagSize before it writes each tag with
 * packetTag, and parse reads tags back with getTag until the input is used up.
 */
package com.sytadex.sdk.utils.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple class used to store TLV tag values
 */

public class TagList {

    //#region Private

    /**
     * Tag list storage
     */
    private List<Integer> tagListBuffer = new ArrayList<>();

    //#endregion

    //#region Public

    /**
     * <p>
     * Adds a tag to the list
     * </p>
     */
    public void add(int tag) {
        tagListBuffer.add(tag);
    }

    /**
     * <p>
     * Returns the stored tags as an array
     * </p>
     * @return all stored tags
     */
    public int[] getTagList() {
        // Copies into a fresh array, so changing the result leaves the stored list untouched.
        int[] ret = new int[tagListBuffer.size()];
        for (int i = 0; i < tagListBuffer.size(); i++) {
            ret[i] = tagListBuffer.get(i);
        }

        return ret;
    }

    /**
     * <p>
     * Packets all data in the TLV format
     * </p>
     * @return Byte array containing all stored tags
     */
    public byte[] packet() {
        int tagListPacketLength = 0;
        for (int i = 0; i < tagListBuffer.size(); i++) {
            // The first pass adds up the encoded sizes, so tags 0x9F02 and 0x5A need 2 + 1 = 3
            // bytes and pack as 9F 02 5A. A tag of 0 counts as 0 bytes and writes nothing.
            tagListPacketLength += TlvParser.getInstance().getTagSize(tagListBuffer.get(i));
        }

        byte[] buffer = new byte[tagListPacketLength];
        int offset = 0;
        for (int i = 0; i < tagListBuffer.size(); i++) {
            offset = TlvParser.getInstance().packetTag(tagListBuffer.get(i), buffer, offset);
            if (offset < 0) {
                return null;
            }
        }

        return buffer;
    }

    /**
     * <p>
     * Parses input data and store it's tags in the class
     * </p>
     * @return Returns 0.
     */
    public int parse(byte[] tagListBytes) {
        int offset = 0;
        // Tags are added to whatever is already stored. A null array throws, and the method
        // returns 0 on every completed run.
        while (offset < tagListBytes.length) {
            TlvGetTagResult getTagResult = TlvParser.getInstance().getTag(tagListBytes, offset);
            tagListBuffer.add(getTagResult.tag);
            offset = getTagResult.nextOffset;
        }

        return 0;
    }

    //#endregion

}
