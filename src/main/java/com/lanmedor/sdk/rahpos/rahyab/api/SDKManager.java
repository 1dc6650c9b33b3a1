/*
 * Wraps a device printer and an external card-payment app behind one singleton. getInstance
 * creates the instance once and starts it as a thread. That thread's run method polls
 * PrinterManager until it is ready, then stores the shared static printer. print connects, stores
 * the status in the shared mPrintStatus, and either renders the data through printData and
 * printBitmap or shows a retry dialog that calls print again. purchase launches the payment
 * activity, and the nested CallbackReceiver forwards result broadcasts to the PaymentCallback
 * stored statically just before launch.
 */
package com.lanmedor.sdk.rahpos.rahyab.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import android.view.View;
import android.widget.Toast;

import com.pos.device.sdk.callback.PrinterCallback;
import com.pos.device.sdk.printer.Printer;
import com.lanmedor.sdk.hybrid.api.AnnounceDialog;
import com.lanmedor.sdk.hybrid.rahyab.R;
import com.lanmedor.sdk.rahpos.rahyab.internal.PrinterManager;

import java.util.Objects;

import app.util.AppUtils;

/**
 * Extends Thread so the printer lookup in run happens off the caller's thread; the static printer
 * stays null until that lookup finishes.
 */
public class SDKManager extends Thread {
    private static PrinterManager printerManager;
    private static volatile Printer printer;
    /**
     * Number of print jobs in flight. printData starts a job only when this is zero or less and
     * then sets it to 1. A successful result decrements it, while a failure or a retry resets it
     * to 0.
     */
    private int pendingCount = 0;
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_NO_PAPER = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_HARDERR = 2;
    public static final int STATUS_OVERHEAT = 3;
    public static final int STATUS_LOWVOL = 4;
    public static final int STATUS_PAPERJAM = 5;
    public static final int STATUS_BUSY = 6;
    public static final int STATUS_LIFTHEAD = 7;
    public static final int STATUS_CUTPOSITIONERR = 8;
    public static final int STATUS_LOWTEMP = 9;
    /**
     * Starts at -9999, which matches no status constant, so printBitmap refuses to print until
     * print has stored a real status here.
     */
    public static int mPrintStatus = -9999;
    /**
     * Sent to the payment app as externalAppPackageName, and used as the prefix of every broadcast
     * action CallbackReceiver matches.
     */
    private static String packageName = "com.lanmedor.sdk.rahpos.rahyab";
    /**
     * Printer results arrive through a callback stub; this handler reposts them to the main
     * looper, so the callbacks and counter updates run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last data passed to print, so that a failed job can hand it back to the error
     * callback for a retry.
     */
    private PrintableData printableData;

    protected Context context;

    /**
     * Keeps the Context from the first getInstance call for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SDKManager instance = null;

    private SDKManager(Context context) {
        this.context = context;
    }

    /**
     * Queues the bitmap and a feedPaper(3, 0) call, then starts the job. A non-negative result
     * decrements pendingCount and notifies successCallback if present. A negative result zeroes
     * pendingCount and passes printableData with a fixed message to errorCallback, which must not
     * be null.
     */
    private void printBitmap(Bitmap bitmapToPrint, final DataCallback errorCallback, final DataCallback successCallback) {
        if (mPrintStatus == STATUS_OK) {
            // Clears any earlier callback, so the result is reported only through the stub passed
            // to startPrint.
            printer.setCallback((PrinterCallback) null);
            printer.addBitmap(bitmapToPrint);
            printer.feedPaper(3, 0);
            printer.startPrint(new PrinterCallback.Stub() {
                @Override
                public void onPrintResult(final int result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result >= 0) {
                                pendingCount--;
                                if (successCallback != null)
                                    successCallback.onDataInserted();

                            } else {
                                pendingCount = 0;
                                errorCallback.onDataInserted(printableData, "کاغذ پرینتر تمام شده است. لطفا آن را چک نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                            }
                        }
                    });
                }
            });
        } else {
            // Any status other than STATUS_OK ends here with a toast, and neither callback fires.
            Toast.makeText(context, context.getString(R.string.msg_printer_print_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the status again, and a value of 0 (STATUS_NO_PAPER) ends with a toast. Otherwise the
     * data is drawn into a View, captured as a bitmap and printed. A call made while a job is
     * still pending does nothing.
     */
    private void printData(PrintableData data, DataCallback errorCallback, DataCallback successCallback) {
        if (printer.getStatus() == 0) {
            Toast.makeText(context, context.getString(R.string.msg_printer_lake_paper), Toast.LENGTH_SHORT).show();
            return;
        }
        if (pendingCount <= 0) {
            View v = data.toView(context);
            printBitmap(AppUtils.captureView(v), errorCallback, successCallback);
            pendingCount = 1;
        }
    }

    /**
     * Double-checked locking on the volatile field. The first caller's Context is kept and the
     * thread is started exactly once; Contexts from later calls are ignored.
     */
    public static SDKManager getInstance(Context context) {
        if (instance == null)
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager(context);
                    instance.start();
                }
            }

        return instance;
    }

    public void closePrinter() {
        // Closes only when a printer has been obtained and its status is not 242.
        if (printer != null && printer.getStatus() != 242) {
            printer.close();
        }
    }

    public int getPrinterStatus() {
        // Connects before reading the status. It returns -1 (STATUS_UNKNOWN) while run is still
        // polling or when connect reports failure.
        if (printer != null && printer.connect() >= 0) return printer.getStatus();
        else return -1;
    }

    /**
     * Returns mPrintStatus. This is STATUS_OK when the job was passed to printData, the printer's
     * status when that status is something else, and STATUS_UNKNOWN when the printer is missing or
     * will not connect. Every failure branch shows the retry dialog.
     */
    public int print(final PrintableData printableData, final DataCallback callback) {
        this.printableData = printableData;
        // Expects data[0] to be a PrintableData and data[1] to be the message. Confirming the
        // dialog resets pendingCount and calls print again with the same callback, so the retry
        // goes through the full status check. The cast requires the stored context to be an
        // Activity.
        DataCallback errorDialog = new DataCallback() {
            @Override
            public void onDataInserted(Object... data) {
                PrintableData pr = (PrintableData) data[0];
                String message = (String) data[1];
                AnnounceDialog retryPrompt = new AnnounceDialog(context, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pendingCount = 0;
                        print(pr, callback);
                    }
                }, 0, null);
                AppUtils.showDialogWithTimeout((Activity) context, retryPrompt, null);
            }
        };
        // The printer is null until run has finished polling, so an early call takes the
        // detection-failure branch.
        if (printer != null && printer.connect() >= 0) {
            mPrintStatus = printer.getStatus();
            if (mPrintStatus == STATUS_NO_PAPER) {
                String message = "کاغذ پرینتر تمام شده است. لطفا آن را چک نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.";
                errorDialog.onDataInserted(printableData, message);
            } else if (mPrintStatus == STATUS_OK)
                printData(printableData, errorDialog, callback);
            else {
                String message = "خطا در پرینت به دلیل نامشخص. لطفا آن را چک نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.";
                errorDialog.onDataInserted(printableData, message);
            }
        } else {
            String message = "خطا در شناسایی پرینتر. لطفا اتصال پرینتر را چک نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.";
            errorDialog.onDataInserted(printableData, message);
            mPrintStatus = STATUS_UNKNOWN;
        }
        return mPrintStatus;
    }

    /**
     * Stores the callback statically before launching, so the receiver can reach it; a later
     * purchase replaces it. If startActivity throws, for example because the target activity is
     * not installed, initialization failure is reported with an empty masked PAN.
     */
    public void purchase(@NonNull Context context, String externalInvoiceReserveNumber, String externalPurchaseAmount, @NonNull PaymentCallback callback) {
        CallbackReceiver.callback = callback;

        Intent i = new Intent();
        String packageName = "com.lanmedor.payonepos";
        String className = packageName + ".activities.CardPaymentActivity";
        i.setComponent(new ComponentName(packageName, className));
        i.putExtra("externalPurchaseAmount", externalPurchaseAmount);
        i.putExtra("externalInvoiceReserveNumber", externalInvoiceReserveNumber);
        i.putExtra("externalAppPackageName", SDKManager.packageName);
        try {
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onPaymentInitializationFailed(externalInvoiceReserveNumber, "");
        }
    }

    /**
     * Dispatches on the broadcast action, which is packageName followed by one of four suffixes.
     * Other actions, and any broadcast that arrives while no callback is stored, are ignored.
     */
    public static class CallbackReceiver extends BroadcastReceiver {
        protected static PaymentCallback callback;

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {

            if (callback != null) {
                // Each missing extra defaults to an empty string, or to 0 for errorCode, so the
                // callbacks never receive nulls from an absent key.
                String purchaseAmount = intent.hasExtra("amount") ? intent.getExtras().getString("amount", "") : "";
                String errorDescription = intent.hasExtra("errorDescription") ? intent.getExtras().getString("errorDescription", "") : "";
                int errorCode = intent.hasExtra("errorCode") ? intent.getExtras().getInt("errorCode", 0) : 0;
                String date = intent.hasExtra("txnDate") ? intent.getExtras().getString("txnDate", "") : "";
                String time = intent.hasExtra("txnTime") ? intent.getExtras().getString("txnTime", "") : "";
                String reserveNumber = intent.hasExtra("reserveNumber") ? intent.getExtras().getString("reserveNumber", "") : "";
                String traceNumber = intent.hasExtra("traceNumber") ? intent.getExtras().getString("traceNumber", "") : "";
                String rrn = intent.hasExtra("rrn") ? intent.getExtras().getString("rrn", "") : "";
                String ref = intent.hasExtra("ref") ? intent.getExtras().getString("ref", "") : "";
                String maskedPan = intent.hasExtra("maskedPan") ? intent.getExtras().getString("maskedPan", "") : "";
                String merchantId = intent.hasExtra("merchantId") ? intent.getExtras().getString("merchantId", "") : "";
                String posSerial = intent.hasExtra("posSerial") ? intent.getExtras().getString("posSerial", "") : "";
                String terminalNo = intent.hasExtra("terminalNo") ? intent.getExtras().getString("terminalNo", "") : "";

                if (Objects.equals(intent.getAction(), packageName + ".onPaymentSucceed"))
                    callback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, purchaseAmount, date, time, maskedPan);

                else if (Objects.equals(intent.getAction(), packageName + ".onPaymentInitializationFailed"))
                    callback.onPaymentInitializationFailed(reserveNumber, maskedPan);

                else if (Objects.equals(intent.getAction(), packageName + ".onPaymentFailed"))
                    callback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, purchaseAmount, date, time, maskedPan);

                else if (Objects.equals(intent.getAction(), packageName + ".onPaymentCancelled"))
                    callback.onPaymentCancelled(reserveNumber, maskedPan);
            }
        }
    }

    /**
     * Runs on the thread started by getInstance. It checks readiness every 200 ms, and an
     * interrupt is only logged, so the loop exits solely when the manager is ready. The printer is
     * then published through the volatile field.
     */
    @Override
    public void run() {
        super.run();
        printerManager = PrinterManager.getInstance(context);
        // Poll until the printer manager reports it is ready
        while (!printerManager.isReady()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        printer = printerManager.getPrinter();
    }
}
