/*
 * Stand-in for PosByteArray of the POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.pos.sdk.utils;

/**
 * A byte buffer with the count of bytes in use, passed in and out of the terminal service calls.
 */
public class PosByteArray {
    public byte[] buffer;
    public int len;

    public PosByteArray() {
    }

    public PosByteArray(byte[] buffer, int len) {
        this.buffer = buffer;
        this.len = len;
    }
}
