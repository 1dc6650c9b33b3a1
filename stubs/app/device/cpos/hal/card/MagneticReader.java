/*
 * Stand-in for the hybrid terminal's magnetic stripe reader (not served: no terminal here). It
 * opens, no card is swiped (search ends with error -1) and no track is read.
 */
package app.device.cpos.hal.card;

public class MagneticReader {

    public int open() {
        return 0;
    }

    public void search(int timeoutMs, MagCardListener listener) {
        listener.onResult(-1);
    }

    public byte[] getTrackData(int track) {
        return null;
    }

    public void close() {
    }
}
