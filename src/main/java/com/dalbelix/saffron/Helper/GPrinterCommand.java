package com.dalbelix.saffron.Helper;

/**
 * ESC/POS command bytes sent around a raster image.
 */
public class GPrinterCommand {

    // ESC @: initialise the printer
    public static final byte[] reset = new byte[]{0x1B, 0x40};
    // LF: print the buffer and feed one line
    public static final byte[] print = new byte[]{0x0A};
}
