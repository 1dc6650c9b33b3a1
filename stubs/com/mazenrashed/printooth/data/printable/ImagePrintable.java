/* Stand-in for Printooth's ImagePrintable (library not served): a bitmap, sent as ARGB bytes. */
package com.mazenrashed.printooth.data.printable;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class ImagePrintable implements Printable {

    private final Bitmap image;

    private ImagePrintable(Bitmap image) {
        this.image = image;
    }

    @Override
    public byte[] getPrintableByteArray() {
        // Unlike Printooth, this sends raw pixel bytes, not printer image commands.
        ByteBuffer buffer = ByteBuffer.allocate(image.getByteCount());
        image.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static class Builder {

        private final Bitmap image;

        public Builder(Bitmap image) {
            this.image = image;
        }

        public ImagePrintable build() {
            return new ImagePrintable(image);
        }
    }
}
