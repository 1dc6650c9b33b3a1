/*
 * Forwards printer operations to the printer service binder fetched from DeviceManager, turning
 * remote failures into fixed codes. The closed flag shared with the base class is set by close,
 * cleared by open, and makes getStatus answer 242 without calling the service.
 */
package app.cpos.service;

import app.cpos.aidl.PrintJob;
import app.cpos.aidl.PrinterService;
import app.cpos.printer.PrinterBase;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Printer extends PrinterBase {
    private String logTag = "CPos"+ Printer.class.getSimpleName();
    private PrinterService printerImpl;


    public Printer(DeviceManager deviceManager) {
        super();
        this.printerImpl = null;
        IBinder impl = deviceManager.getCposImpl(this.deviceType);
        this.printerImpl = PrinterService.Stub.asInterface(impl);

    }


    @Override
    public int close() {
        int result = -1;
        try {
            this.closed = true;

            result = this.printerImpl.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public int setParams(int type, int value) {
        int result = -1;
        try {


            result = this.printerImpl.setParams(type, value);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public int print(PrintJob job) {
        int result = -1;
        try {


            result = this.printerImpl.print(job);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int printBitmap(Bitmap image) {
        // -102 is returned for a null image without touching the file.
        int ret = -102;
        if (image == null) {
            return ret;
        }
        try {

            // The bitmap is written as JPEG at quality 100 to a fixed path on external storage,
            // replacing the file's contents on each call. Only the path's bytes in the default
            // charset go to printFile, so the service reads the file itself. Any I/O or remote
            // failure gives -1.
            File file = new File("/sdcard/.print.bmp");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outFile = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Log.e("resizeImage", "resizeImage-->" + image.getWidth() + "--->" + image.getHeight());
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            outFile.write(baos.toByteArray());
            outFile.close();

            ret = this.printerImpl.printFile(file.getPath().getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int getStatus() {

        if (this.closed) {
            return 242;
        }
        int result = -1;
        try {


            result = this.printerImpl.getStatus();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed status query returns 240, distinct from the 242 used when closed.
            result = 240;
        }

        return result;
    }

    @Override
    public int open() {
        int result = -1;
        try {

            // closed is cleared before the remote open, so getStatus queries the service even if
            // opening fails.
            this.closed  = false;
            result = this.printerImpl.open();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
