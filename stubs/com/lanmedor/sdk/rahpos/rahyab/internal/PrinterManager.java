/*
 * Stand-in for PrinterManager of the acquirer's terminal SDK (rahpos), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.rahpos.rahyab.internal;

import android.content.Context;

import com.pos.device.sdk.printer.Printer;

/**
 * Holds the terminal's printer for the SDK.
 */
public class PrinterManager {

    private static PrinterManager instance;

    private Printer printer;

    private PrinterManager(Context context) {
        printer = new Printer(context);
    }

    public static synchronized PrinterManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public boolean isReady() {
        return printer != null;
    }

    public Printer getPrinter() {
        return printer;
    }
}
