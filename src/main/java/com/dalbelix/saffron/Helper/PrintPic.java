/*
 * init packs the bitmap into bitmapBytes and stores its size, and printDraw reads those fields, so
 * init must come first; a null bitmap gives a zero-sized image.
 */
package com.dalbelix.saffron.Helper;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into an ESC/POS raster image (GS v 0). init copies the pixels as black/white
 * dots, so the source bitmap may be recycled afterwards.
 */
public class PrintPic {

    private static final int THRESHOLD = 128;
    private int width;
    private int height;
    private byte[] bitmapBytes;

    public PrintPic() {
    }

    public void init(Bitmap bitmap) {
        if (bitmap == null) {
            width = 0;
            height = 0;
            bitmapBytes = new byte[0];
            return;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Each row rounds up to whole bytes: a width of 10 gives 2 bytes per row, and the 6 unused
        // bits stay 0, so they print white.
        int bytesPerRow = (width + 7) / 8;
        bitmapBytes = new byte[bytesPerRow * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                // Weighted gray from 0 to 255: opaque pure red gives 255*30/100 = 76, which is
                // below 128, so it prints black.
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                // Transparent pixels count as white paper.
                if (Color.alpha(pixel) > 127 && gray < THRESHOLD) {
                    // The leftmost dot goes in the high bit: x = 10 sets mask 0x80 >> 2 = 0x20 in
                    // byte 1 of the row.
                    bitmapBytes[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
    }

    public byte[] printDraw() {
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[8 + bitmapBytes.length];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        // Width is given in bytes and height in dots, each low byte first: a height of 300 =
        // 0x012C is written as 0x2C then 0x01.
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        System.arraycopy(bitmapBytes, 0, data, 8, bitmapBytes.length);
        return data;
    }
}
