/*
 * Stand-in for PrintTask of the hybrid terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.hybrid.api;

import android.content.Context;

/**
 * One print request, kept so that it can be sent again: called back, it prints the same data once
 * more.
 */
class PrintTask implements DataCallback {

    final PrinterManager printer;
    final Context context;
    final PrintableData data;
    final DataCallback callback;

    PrintTask(PrinterManager printer, Context context, PrintableData data, DataCallback callback) {
        this.printer = printer;
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onDataInserted(Object... args) {
        printer.doPrint(context, data, callback);
    }
}
