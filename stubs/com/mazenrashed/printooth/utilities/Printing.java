/*
 * Stand-in for Printooth's Printing (library not served). No Bluetooth printer is reachable here:
 * print reports the attempt and then a failed connection to the callback.
 */
package com.mazenrashed.printooth.utilities;

import com.mazenrashed.printooth.data.printable.Printable;

import java.util.ArrayList;

public class Printing {

    private final String address;
    private PrintingCallback printingCallback;

    public Printing(String address) {
        this.address = address;
    }

    public void setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
    }

    public void print(ArrayList<Printable> printables) {
        if (printingCallback == null) {
            return;
        }
        // Unlike Printooth, this sends nothing; any callback hears only a failed connection.
        printingCallback.connectingWithPrinter();
        printingCallback.connectionFailed("Printer " + address + " is not connected");
    }
}
