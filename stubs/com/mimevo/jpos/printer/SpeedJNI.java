// Stand-in for the printer SDK's JNI bitmap compressor (native library "SpeedJNI"), which is not
// served: it compresses nothing, and hands the image bytes back as they are.
package com.mimevo.jpos.printer;

public class SpeedJNI {

    private byte[] data = new byte[0];

    public int CheckLength(byte[] image, int length) {
        data = new byte[length];
        System.arraycopy(image, 0, data, 0, length);
        return length;
    }

    public void CopyLength(byte[] out, int length) {
        System.arraycopy(data, 0, out, 0, length);
    }

    public void ClearLength() {
        data = new byte[0];
    }
}
