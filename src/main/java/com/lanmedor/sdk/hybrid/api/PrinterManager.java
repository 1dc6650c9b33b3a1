/*
 * Prints a PrintableData by rendering it to a view, wrapping it in PrintView, capturing the result
 * as a bitmap and sending it to the device printer. print records the optional timeout and builds
 * a PrintTask, then calls doPrint. The PrintTask is handed to PrintResultListener as the retry
 * callback. When a positive timeout is set, a delayed task sets state to 2 and fires printCallback
 * unless state is already 2 by then.
 */
package com.lanmedor.sdk.hybrid.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Date;

import app.util.AppUtils;
import app.device.cpos.hal.printer.PrinterDevice;

class PrinterManager {

    private DataCallback callback;
    long startTime = 0;
    /**
     * -1 (also the value when no timeout is passed) means no timeout timer is scheduled.
     */
    long timeoutMillis = -1;
    int copies;
    Handler handler;
    PrinterDevice printer;
    /**
     * 0 before any print, set to 1 when a job starts; the timeout task moves it to 2 and fires
     * printCallback only if it is not already 2.
     */
    int state = 0;

    PrinterManager() {
        handler = new Handler(Looper.getMainLooper());
        printer = SDKManager.getPrinter();
    }

    /**
     * Uses the callback field, not its parameter, as the retry callback, so print must have set
     * that field first; RetryPrintListener calls this method again to reprint the same data.
     */
    void doPrint(final Context context, PrintableData data, DataCallback printCallback) {

        printer.open();
        View rawView = data.toView(context);
        PrintView printView = new PrintView(rawView);
        View printableView = printView.toView(context);
        Bitmap image = AppUtils.captureView(printableView);
        printBitmap(image, callback, printCallback);
    }

    private void printBitmap(Bitmap image, final DataCallback retryCallback, final DataCallback printCallback) {
        state = 1;
        printer.addImage(image);
        printer.feedPaper(3, 0);
        // startTime records the job's start in epoch milliseconds.
        startTime = new Date().getTime();
        printer.startPrint(new PrintResultListener(this, printCallback, retryCallback));

        if (timeoutMillis > 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (state != 2) {
                        state = 2;
                        if (printCallback != null)
                            printCallback.onDataInserted();
                    }
                }
            }, timeoutMillis);
        }
    }

    void close() {
        if (printer != null) {
            int status = printer.getStatus();
            if (status != 242)
                printer.close();
        }
    }

    /**
     * Only the first timeout value is used; any extra values are ignored. The PrintTask is built
     * before printing so that a retry can replay the same context, data and callback.
     */
    void print(Context context, PrintableData data, DataCallback printCallback, long... timeout) {
        timeoutMillis = (timeout.length > 0) ? timeout[0] : -1;
        callback = new PrintTask(this, context, data, printCallback);
        doPrint(context, data, printCallback);
    }

    /**
     * Opens the printer before querying it and returns STATUS_UNKNOWN when there is no printer or
     * open returns a negative value.
     */
    int getStatus() {
        if (printer != null) {
            int status = printer.open();
            if (status >= 0) {
                status = printer.getStatus();
                return status;
            }
        }

        return SDKManager.STATUS_UNKNOWN;
    }

}
