// Stand-in for the POS terminal's built-in printer (device service), which is not served: no
// printer is attached, so connect() fails (-1) and print jobs end with an error result.
package com.pos.device.sdk.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.pos.device.sdk.callback.PrinterCallback;

public class Printer {

    public static final int STATUS_NOT_CONNECTED = -1;

    private PrinterCallback callback;

    public Printer(Context context) {
    }

    public int connect() {
        return STATUS_NOT_CONNECTED;
    }

    public int getStatus() {
        return STATUS_NOT_CONNECTED;
    }

    public void setCallback(PrinterCallback callback) {
        this.callback = callback;
    }

    public void addBitmap(Bitmap bitmap) {
    }

    public void feedPaper(int lines, int mode) {
    }

    public void startPrint(PrinterCallback callback) {
        try {
            callback.onPrintResult(STATUS_NOT_CONNECTED);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void close() {
    }
}
