/*
 * Encodes and decodes the tag and length fields of TLV data in caller-supplied byte arrays, moving
 * a running offset forward. Decoders take a buffer and an offset and return the value with the
 * next offset. Encoders write at an offset and return the offset after the written bytes, or -1
 * when the buffer is too small, so calls chain field by field. getTagSize and getLenSize let a
 * caller allocate an exact buffer before packing. The class keeps no mutable state, so every
 * instance behaves the same.
 */
package com.sytadex.sdk.utils.tlv;

/**
 * Utility class responsible for packeting and parsing TLV data
 */

public class TlvParser {

    //#region Private

    /**
     * Constant used to extract second byte of tag
     */
    final byte TLV_TAG_HAS_SECOND_BYTE_MASK = 0x1F;
    /**
     * Constant used to extract next byte of tag
     */
    final byte TLV_TAG_HAS_NEXT_BYTE_MASK = (byte) 0x80;
    /**
     * Constant used to extract next byte of length
     */
    final byte TLV_LEN_MUTI_BYTE_MASK = (byte) 0x80;

    //#endregion

    //#region Singleton

    /**
     * Only instance of the class
     */
    private volatile static TlvParser instance;

    //#endregion

    //#region Public
    /**
     * <p>
     * Gets the only instance of the class (TlvParser is a singleton class)
     * </p>
     * @return Single instance of the class, if it already exists and new instance
     * if it doesn't exists
     */
    public static TlvParser getInstance() {
        // Locking on the class on every call means this method creates only one instance, though
        // the public constructor can still make others.
        synchronized (TlvParser.class) {
            if (instance == null) {
                instance = new TlvParser();
            }
            return instance;
        }
    }

    /**
     * <p>
     * Parses single length data
     * </p>
     * @param lenIn TLV length data
     * @param offset Length offset in the buffer
     * @return Length result containing current length and next offset
     */
    public TlvGetLenResult getLen(byte[] lenIn, int offset) {

        // The buffer must hold every length byte that the first byte announces, or the array
        // access throws ArrayIndexOutOfBoundsException.
        int len = 0;
        int nextOffset = offset;
        // A set high bit marks the long form, where the low seven bits count the length bytes that
        // follow. For example, 82 01 2C at offset 0 gives a count of 2, a length of 0x012C = 300
        // and nextOffset 3.
        if (0 != (lenIn[nextOffset] & TLV_LEN_MUTI_BYTE_MASK)) {
            // The byte mask promotes to int 0xFFFFFF80, so its complement is 0x7F and leaves only
            // the byte count.
            int lenByteNum = lenIn[nextOffset] & ~TLV_LEN_MUTI_BYTE_MASK;
            // At most four length bytes are read, but all announced bytes are skipped
            for (int i = 0; i < lenByteNum && i < 4; i++) {
                len <<= 8;
                len |= (lenIn[nextOffset + 1 + i] & 0xFF);
            }
            nextOffset += lenByteNum + 1;

        } else {
            // In the short form the byte itself is the length, from 0 to 127, so 0x45 gives 69 and
            // moves on one byte.
            len = (lenIn[nextOffset++] & 0xFF);
        }

        return new TlvGetLenResult(len, nextOffset);
    }

    /**
     * <p>
     * Returns single parsed tag data
     * </p>
     * @param tagIn TLV tag data
     * @param offset Tag offset in the buffer
     * @return Tag result containing parsed tag and it's offset
     */
    public TlvGetTagResult getTag(byte[] tagIn, int offset) {

        int tag = 0;
        // Low five bits all set mark a multi-byte tag. For example, 9F 02 gives tag 0x9F02 and
        // next offset offset + 2, while 5A gives 0x5A and offset + 1.
        if (0x1F == (tagIn[offset] & TLV_TAG_HAS_SECOND_BYTE_MASK)) {
            tag = (tagIn[offset++] & 0xFF);
            // Middle bytes with the high bit set continue the tag. The first byte without it is
            // the last one and is added after the loop, so the buffer must contain that final
            // byte.
            while (offset < tagIn.length && ((tagIn[offset] & TLV_TAG_HAS_NEXT_BYTE_MASK) == TLV_TAG_HAS_NEXT_BYTE_MASK)) {
                tag <<= 8;
                tag |= (tagIn[offset++] & 0xFF);
            }

            tag <<= 8;
            tag |= (tagIn[offset] & 0xFF);
        } else {
            tag = (tagIn[offset] & 0xFF);
        }

        return new TlvGetTagResult(tag, ++offset);
    }

    /**
     * <p>
     * Returns the size of input tag buffer
     * </p>
     * @param tag TLV tag
     * @return Size of single tag
     */
    public int getTagSize(final int tag) {
        // Size counts from the most significant non-zero byte. 0x9F02 first hits at index 2 and
        // gives 4 - 2 = 2, a tag of 0 never hits and gives 0, and any negative tag gives 4.
        int[] tag_mask = new int[]{0xFF000000, 0x00FF0000, 0x0000FF00, 0x000000FF};

        int i = 0;
        for (i = 0; i < 4; i++) {
            if ((tag_mask[i] & tag) != 0) {
                break;
            }
        }

        return 4 - i;
    }

    /**
     * <p>
     * Converts input TLV length buffer to the byte array
     * </p>
     * @param len TLV length
     * @return Byte array converted from the input length
     */
    public byte[] lenToBytes(int len) {
        byte[] ret = null;
        if (len < 0)
            return null;
        // Uses the same short form and 0x81–0x83 long forms as packetLen, so 300 gives {0x82,
        // 0x01, 0x2C}. Lengths of 0x1000000 or more match no branch and return null.
        if (len < 0x80) {
            ret = new byte[1];
            ret[0] = (byte) (len & 0x7F);
        } else if (len < 0x100) {
            ret = new byte[2];
            ret[0] = (byte) 0x81;
            ret[1] = (byte) (len & 0xFF);
        } else if (len < 0x10000) {
            ret = new byte[3];
            ret[0] = (byte) 0x82;
            ret[1] = (byte) ((len >>> 8) & 0xFF);
            ret[2] = (byte) (len & 0xFF);
        } else if (len < 0x1000000) {
            ret = new byte[4];
            ret[0] = (byte) 0x83;
            ret[1] = (byte) ((len >>> 16) & 0xFF);
            ret[2] = (byte) ((len >>> 8) & 0xFF);
            ret[3] = (byte) (len & 0xFF);
        }
        return ret;
    }

    /**
     * <p>
     * Expands single length to it's encoded state
     * </p>
     * @param value Length value
     * @param buffer TLV bufer to store parsed length inside
     * @param offset Length offset in the buffer
     * @return Offset of the next tag in the TLV buffer
     */
    public int packetLen(int value, byte[] buffer, int offset) {
        // Space is checked before anything is written, so when the method returns -1 the buffer is
        // unchanged.
        int len_len = getLenSize(value);
        if (len_len < 0) {
            return -1;
        }

        if (buffer.length < offset + len_len)
            return -1;

        // The first byte is either the length itself, when it is below 0x80, or 0x80 plus the
        // count of big-endian bytes that follow, which is the layout getLen decodes.
        if (value < 0x80) {
            buffer[offset++] = (byte) (value & 0x7F);
        } else if (value < 0x100) {
            buffer[offset++] = (byte) 0x81;
            buffer[offset++] = (byte) (value & 0xFF);
        } else if (value < 0x10000) {
            buffer[offset++] = (byte) 0x82;
            buffer[offset++] = (byte) ((value >>> 8) & 0xFF);
            buffer[offset++] = (byte) (value & 0xFF);
        } else if (value < 0x1000000) {
            buffer[offset++] = (byte) 0x83;
            buffer[offset++] = (byte) ((value >>> 16) & 0xFF);
            buffer[offset++] = (byte) ((value >>> 8) & 0xFF);
            buffer[offset++] = (byte) (value & 0xFF);
        } else {
            buffer[offset++] = (byte) 0x84;
            buffer[offset++] = (byte) ((value >>> 24) & 0xFF);
            buffer[offset++] = (byte) ((value >>> 16) & 0xFF);
            buffer[offset++] = (byte) ((value >>> 8) & 0xFF);
            buffer[offset++] = (byte) (value & 0xFF);
        }
        return offset;
    }

    /**
     * <p>
     * Expands single tag to it's encoded state
     * </p>
     * @param tag TLV tag
     * @param buffer TLV bufer to store parsed tag inside
     * @param offset Tag offset in the buffer
     * @return Offset after the written tag, or -1 if the buffer is too small
     */
    public int packetTag(final int tag, byte[] buffer, int offset) {
        int size = getTagSize(tag);
        if (buffer.length < offset + size)
            return -1;

        for (int i = 0; i < size; i++) {
            // Writes the most significant byte first. For 0x9F02 with size 2, i = 0 shifts by 8 to
            // give 0x9F and i = 1 gives 0x02.
            buffer[offset + i] = (byte) ((tag >>> (size - i - 1) * 8) & 0xFF);
        }

        return offset + size;
    }

    /**
     * <p>
     * Expands single value to it's encoded state
     * </p>
     * @param srcValue Input value byte array
     * @param srcSize Length size
     * @param buffer TLV bufer to store parsed value inside
     * @param offset Buffer offset
     * @return Offset after the written value, or -1 if the buffer is too small
     */
    public int packetValue(byte[] srcValue, int srcSize, byte[] buffer, int offset) {
        // srcValue must hold at least srcSize bytes. When the method returns -1, nothing has been
        // copied.
        if (buffer.length < offset + srcSize)
            return -1;

        for (int i = 0; i < srcSize; i++) {
            buffer[i+offset] = srcValue[i];
        }

        return offset + srcSize;
    }

    /**
     * <p>
     * Converts tag value to its big-endian byte representation.
     * </p>
     * @param tagIn A tag
     * @return Bytes of the input tag
     */
    public byte[] tagToBytes(int tagIn) {
        byte[] ret = null;
        int tagSize;

        // Unlike getTagSize, a tag of 0 still yields one byte, {0x00}.
        if (0 != (tagIn & 0xFF000000)) {
            tagSize = 4;
        } else if (0 != (tagIn & 0x00FF0000)) {
            tagSize = 3;
        } else if (0 != (tagIn & 0x0000FF00)) {
            tagSize = 2;
        } else {
            tagSize = 1;
        }

        ret = new byte[tagSize];
        for (int i = 0; i < tagSize; i++) {
            // Fills from the end, so for 0x9F02 index 1 gets 0x02 and index 0 gets 0x9F.
            ret[tagSize - i - 1] = (byte) ((tagIn >>> (i * 8)) & 0xFF);
        }

        return ret;
    }

    /**
     * <p>
     * Returns the size of input TLV length buffer
     * </p>
     * @param len Length size
     * @return Size of single length
     */
    public int getLenSize(int len) {
        if (len < 0) {
            return -1;
        }

        // Returns the size of the encoded length field, so 100 gives 1, 200 gives 2 (0x81 0xC8)
        // and 300 gives 3.
        if (len < 0x80) {
            return 1;
        } else if (len < 0x100) {
            return 2;
        } else if (len < 0x10000) {
            return 3;
        } else {
            return 4;
        }
    }

    //#endregion

    //#region Contructor

    /**
     * <p>
     * Creates new instance of the class
     * </p>
     */
    public TlvParser() {
    }

    //#endregion

}
