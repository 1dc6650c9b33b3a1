/*
 * Holds raw magnetic-stripe bytes for the PAN and up to three tracks, each settable on its own and
 * left null when not set.
 */
package com.sytadex.sdk.entity;

import java.util.Arrays;

public class MagCardData {

    public byte[] getPan() {
        return pan;
    }

    public byte[] getTrack1() {
        return track1;
    }

    public byte[] getTrack2() {
        return track2;
    }

    public byte[] getTrack3() {
        return track3;
    }

    public void setPan(byte[] pan) {
        this.pan = pan;
    }

    public void setTrack1(byte[] track1) {
        this.track1 = track1;
    }

    public void setTrack2(byte[] track2) {
        this.track2 = track2;
    }

    public void setTrack3(byte[] track3) {
        this.track3 = track3;
    }

    private byte[] pan;
    private byte[] track1;
    private byte[] track2;
    private byte[] track3;

    /**
     * Prints each array as decimal byte values via Arrays.toString, tracks before the PAN; a null
     * array prints as nothing after the equals sign, while an empty array prints as [].
     */
    @Override
    public String toString() {
        return "MagCardData{" +
                "track1=" + (track1 == null ? "" : Arrays.toString(track1)) +
                ", track2=" + (track2 == null ? "" : Arrays.toString(track2)) +
                ", track3=" + (track3 == null ? "" : Arrays.toString(track3)) +
                ", pan=" + (pan == null ? "" : Arrays.toString(pan)) +
                '}';
    }
}
