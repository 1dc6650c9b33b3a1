/*
 * Stand-in for the hybrid terminal's built-in printer (not served: no terminal here). It accepts
 * what is sent: each started job's images are kept in printed, and the job ends with result 0.
 * Status 1 is ready, 242 closed.
 */
package app.device.cpos.hal.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterDevice {

    public static final int STATUS_READY = 1;
    public static final int STATUS_CLOSED = 242;

    public interface PrintListener {
        void onPrintResult(int resultCode);
    }

    public final List<List<Bitmap>> printed = new ArrayList<>();
    private List<Bitmap> pending = new ArrayList<>();
    private boolean open = false;

    public int open() {
        open = true;
        return 0;
    }

    public void addImage(Bitmap image) {
        pending.add(image);
    }

    public void feedPaper(int lines, int mode) {
    }

    public void startPrint(PrintListener listener) {
        if (!open) {
            listener.onPrintResult(-112);
            return;
        }
        printed.add(pending);
        pending = new ArrayList<>();
        listener.onPrintResult(0);
    }

    public int getStatus() {
        return open ? STATUS_READY : STATUS_CLOSED;
    }

    public void close() {
        open = false;
        pending = new ArrayList<>();
    }
}
