/*
 * Stand-in for PrintResultListener of the hybrid terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.hybrid.api;

import app.device.cpos.hal.printer.PrinterDevice;

/**
 * Ends a print job: marks it done and hands the printer's result code to the print callback. The
 * retry callback is kept for a caller that offers to print again.
 */
class PrintResultListener implements PrinterDevice.PrintListener {

    private final PrinterManager manager;
    private final DataCallback printCallback;
    final DataCallback retryCallback;

    PrintResultListener(PrinterManager manager, DataCallback printCallback, DataCallback retryCallback) {
        this.manager = manager;
        this.printCallback = printCallback;
        this.retryCallback = retryCallback;
    }

    @Override
    public void onPrintResult(int resultCode) {
        if (manager.state == 2)
            return;
        manager.state = 2;
        if (printCallback != null)
            printCallback.onDataInserted(resultCode);
    }
}
