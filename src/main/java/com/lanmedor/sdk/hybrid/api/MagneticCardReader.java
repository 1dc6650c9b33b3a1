/*
 * Reads a magnetic stripe card through a singleton wrapper. read takes the reader from SDKManager,
 * opens it and starts an asynchronous swipe search. On success the three tracks are trimmed of
 * trailing zero bytes and passed to successCallback as strings. Failures go to failureCallback as
 * a code: -2000 when no reader is available or open fails, -1000 when track 2 is absent, or the
 * reader's own error id.
 */
package com.lanmedor.sdk.hybrid.api;

import app.device.cpos.hal.card.MagCardListener;
import app.device.cpos.hal.card.MagneticReader;

public class MagneticCardReader {
    private static volatile MagneticCardReader instance = null;

    /**
     * A null track becomes the text "no track info" rather than null. Otherwise the bytes are
     * decoded with the platform default charset after trailing zeros are removed.
     */
    private String toTrackText(byte[] track) {
        if (track == null) {
            return "no track info";
        }
        return (new String(trimTrailingZeros(track)));
    }

    private MagneticReader reader;

    public static MagneticCardReader getInstance() {
        if (instance == null) {
            synchronized (MagneticCardReader.class) {
                if (instance == null) {
                    instance = new MagneticCardReader();
                }
            }
        }

        return instance;
    }

    /**
     * Keeps bytes up to the last non-zero one. For example, {0x41, 0x42, 0, 0} scans back to index
     * 1, so length is 2 and two bytes are copied. An all-zero array gives length 0 and an empty
     * result.
     */
    private byte[] trimTrailingZeros(byte[] data) {
        if (data == null) {
            return null;
        }
        int length = 0;
        for (int i = data.length - 1; i >= 0; --i) {
            if (data[i] != 0) {
                length = i + 1;
                break;
            }
        }
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }

    public void close() {
        if (reader != null)
            reader.close();
    }


    /**
     * The reader is fetched again on each call, so a new read replaces the reference that close
     * acts on.
     */
    void read(final DataCallback successCallback, final DataCallback failureCallback) {

        reader = SDKManager.getMagneticReader();

        if (reader != null) {
            int status = reader.open();
            if (status >= 0) {

                reader.search(60000, new MagCardListener() {
                    @Override
                    public void onResult(int errorId) {
                        if (errorId == 0) {
                            byte[] track1Data = reader.getTrackData(0);
                            byte[] track2Data = reader.getTrackData(1);
                            byte[] track3Data = reader.getTrackData(2);
                            // Track 2 is required; when it is null, the call fails with -1000 even
                            // if tracks 1 or 3 were read.
                            if (track2Data == null) {
                                failureCallback.onDataInserted(-1000);
                            } else {
                                String track1Text = toTrackText(track1Data);
                                String track2Text = toTrackText(track2Data);
                                String track3Text = toTrackText(track3Data);
                                successCallback.onDataInserted(track1Text, track2Text, track3Text);
                                // The reader is closed only on this success path, after the
                                // callback has run.
                                close();
                            }
                        } else {
                            failureCallback.onDataInserted(errorId);

                        }
                    }
                });
            } else {
                failureCallback.onDataInserted(-2000);
            }
        } else {
            failureCallback.onDataInserted(-2000);
        }
    }
}
