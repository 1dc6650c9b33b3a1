/* Stand-in for Printooth's print result callback (library not served). */
package com.mazenrashed.printooth.utilities;

public interface PrintingCallback {

    void connectingWithPrinter();

    void printingOrderSentSuccessfully();

    void connectionFailed(String error);

    void onError(String error);

    void onMessage(String message);
}
