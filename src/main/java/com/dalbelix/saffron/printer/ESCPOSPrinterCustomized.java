/*
 * Adds one call to the inherited ESC/POS printer that prints a whole bitmap in one step, passing
 * the centre alignment, the threshold of 50 and fixed remaining arguments to printBitmap.
 */
package com.dalbelix.saffron.printer;

import android.graphics.Bitmap;

import com.mimevo.jpos.printer.ESCPOSPrinter;

import java.io.IOException;

/**
 * ESC/POS printer that sends a receipt bitmap centred and compressed.
 */
public class ESCPOSPrinterCustomized extends ESCPOSPrinter {

    private static final int ALIGN_CENTER = 1;
    private static final int THRESHOLD = 50;

    public ESCPOSPrinterCustomized() {
        super();
    }

    public void printBitmapCompressed(Bitmap bitmap) throws IOException {
        printBitmap(bitmap, ALIGN_CENTER, 0, THRESHOLD, 0, 1);
    }
}
