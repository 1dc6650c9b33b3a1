/*
 * Stand-in for the hybrid terminal's barcode scanner (not served: no terminal here). Opening it
 * fails with -1.
 */
package com.lanmedor.sdk.hybrid.api;

class BarcodeScanner {

    void open(boolean is2d, boolean autoFocus, DataCallback successCallback, DataCallback failureCallback) {
        if (failureCallback != null)
            failureCallback.onDataInserted(-1);
    }
}
