/*
 * Static facade over the device hardware: printer, contactless and magnetic card readers, barcode
 * scanner and a channel. init creates the SdkCore, starts this class once as a background thread
 * and returns which known host app is installed with the expected signature. The thread waits for
 * the core to become ready and then creates the managers. Until that happens, every facade method
 * sees null managers and falls back to -3000 via failureCallback, -999, STATUS_UNKNOWN, null or a
 * silent no-op.
 */
package com.lanmedor.sdk.hybrid.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import app.util.AppUtils;
import app.common.sdk.core.util.SdkCore;
import app.device.cpos.hal.card.ContactlessReader;
import app.device.cpos.hal.card.MagneticReader;
import app.device.cpos.hal.data.BaseDataService;
import app.device.cpos.hal.printer.PrinterDevice;
import app.device.system.setup.DeviceSetup;

public class SDKManager extends Thread {

    /**
     * Null until init runs, so the package-level reader and printer getters fail with
     * NullPointerException if called first.
     */
    private static SdkCore core;
    private static PrinterManager printer;
    private static ContactlessCardManager contactlessReader;
    /**
     * These managers are written by the background thread and read by callers on other threads,
     * which is why some are volatile.
     */
    private static volatile Channel channel;
    private static volatile BarcodeScanner barcodeScanner;
    @SuppressLint("StaticFieldLeak")
    private static volatile SDKManager instance = null;
    /**
     * Printer and device status codes; STATUS_UNKNOWN is also returned when a manager does not
     * exist yet.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_NO_PAPER = 0;
    public static final int STATUS_HARDERR = 2;
    public static final int STATUS_OVERHEAT = 3;
    public static final int STATUS_LOWVOL = 4;
    public static final int STATUS_PAPERJAM = 5;
    public static final int STATUS_BUSY = 6;
    public static final int STATUS_LIFTHEAD = 7;
    public static final int STATUS_CUTPOSITIONERR = 8;
    public static final int STATUS_LOWTEMP = 9;
    public static final int STATUS_UNKNOWN = -1;
    public static final int TIMEOUT = -106;
    public static final int DEVICE_FORCE_CLOSED = -109;
    public static final int DEVICE_USED = -113;
    public static final int DEVICE_NOT_OPEN = -112;
    protected Context context;

    private SDKManager(Context context) {
        this.context = context;
    }

    /**
     * Each getter asks core for a fresh device handle; the managers call these during their own
     * set-up.
     */
    static BaseDataService getCardReader() {
        return core.getCardReader();
    }

    static ContactlessReader getContactlessReader() {
        return core.getContactlessReader();
    }

    static MagneticReader getMagneticReader() {
        return core.getMagneticReader();
    }

    static PrinterDevice getPrinter() {
        return core.getPrinter();
    }

    /**
     * Uses the same skip-on-242 rule as ContactlessCardManager.close.
     */
    public static void closeContactlessCardReader() {
        if (contactlessReader != null) {
            int status = contactlessReader.getStatus();
            if (status != 242)
                contactlessReader.close();
        }
    }

    public static void closePrinter() {
        if (printer != null)
            printer.close();
    }

    public static int getContactlessCardReaderStatus() {
        if (contactlessReader != null)
            return contactlessReader.getStatus();
        return STATUS_UNKNOWN;
    }

    public static String getContactlessCardUID() {
        if (contactlessReader != null)
            return contactlessReader.getCardUid();
        return null;
    }

    /**
     * Goes through PrinterManager.getStatus, which opens the printer before reading its status.
     */
    public static int getPrinterStatus() {
        if (printer != null)
            return printer.getStatus();
        return STATUS_UNKNOWN;
    }

    /**
     * Each call replaces core, but the thread starts at most once, so managers created earlier
     * stay bound to the first core. The caller gets the host result right away, while the managers
     * appear only later on the thread.
     */
    public static HostApp init(final Context context) {
        core = SdkCore.create(context);
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager(context);
                    instance.start();
                }
            }
        }

        DeviceSetup.init(context);

        PackageManager pm = context.getPackageManager();
        // Hosts are checked in a fixed order and the first match wins. Because of the
        // short-circuit, the signature hash is computed only for packages that are installed.
        if (isInstalled("com.lanmedor.payonepos", pm)
                && hasValidSignature("com.lanmedor.payonepos", pm))
            return HostApp.FANAVA;
        if (isInstalled("com.lanmedor.rahpos.irankish", pm)
                && hasValidSignature("com.lanmedor.rahpos.irankish", pm))
            return HostApp.IKC;
        if (isInstalled("com.lanmedor.parsian", pm)
                && hasValidSignature("com.lanmedor.parsian", pm))
            return HostApp.PEC;
        if (isInstalled("com.lanmedor.rahpos.navaco", pm)
                && hasValidSignature("com.lanmedor.rahpos.navaco", pm))
            return HostApp.NAVACO;
        if (isInstalled("com.lanmedor.sep", pm)
                && hasValidSignature("com.lanmedor.sep", pm))
            return HostApp.SEP;
        if (isInstalled("com.lanmedor.rahyab.sepehr", pm)
                && hasValidSignature("com.lanmedor.rahyab.sepehr", pm))
            return HostApp.SEPEHR;
        return HostApp.UNKNOWN;
    }

    // Compares the host app's signing hash with the expected one
    private static boolean hasValidSignature(String pkg, PackageManager pm) {
        return AppUtils.getSignatureHash(pkg, pm)
                .equals("DGzFlMf0HkrELUu/+malx6oVODcl0hOEOXdxN6+FSRY=\n");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only signal used here.
     */
    private static boolean isInstalled(String pkg, PackageManager pm) {
        boolean installed;
        try {
            pm.getPackageInfo(pkg, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * -3000 means the thread has not yet created the manager, for example right after init.
     */
    public static void initContactlessCardReader(DataCallback detectCallback,
                                                 DataCallback successCallback,
                                                 DataCallback failureCallback) {

        if (contactlessReader != null) {
            contactlessReader.init(detectCallback, successCallback, failureCallback);
        } else {
            failureCallback.onDataInserted(-3000);
        }
    }

    public static void openBarcodeScanner(boolean _2d, boolean autoFocus,
                                          DataCallback successCallback,
                                          DataCallback failureCallback) {
        if (barcodeScanner != null) {
            barcodeScanner.open(_2d, autoFocus, successCallback, failureCallback);
        } else {
            failureCallback.onDataInserted(-3000);
        }
    }

    public static void openChannel(DataCallback channelCallback,
                                   DataCallback successCallback, DataCallback failureCallback) {
        if (channel != null) {
            channel.open(channelCallback, successCallback, failureCallback);
        } else {
            failureCallback.onDataInserted(-3000);
        }
    }

    /**
     * Starts an activity built by MagneticCardReaderActivity.createIntent with both callbacks;
     * this method itself does not check whether a reader exists.
     */
    public static void openMagneticStripeCardReader(final Activity context,
                                                    DataCallback successCallback,
                                                    DataCallback failureCallback) {
        context.startActivity(MagneticCardReaderActivity.createIntent(context, successCallback, failureCallback));

    }

    /**
     * When the printer manager does not exist yet, nothing prints and printCallback is never
     * called.
     */
    public static void print(final Context context, final PrintableData data,
                             final DataCallback printCallback) {
        if (printer != null)
            printer.print(context, data, printCallback);
    }

    /**
     * -999 here and in the two methods below matches ContactlessCardManager's own result when its
     * reader is missing.
     */
    public static int readMifare(final int addr, final int blockNo, final byte[] data) {
        if (contactlessReader != null)
            return contactlessReader.readBlock(addr, blockNo, data);
        return -999;
    }

    public static int verifyPinMifare(final int sectorNo, final int keyType,
                                      final byte[] key) {
        if (contactlessReader != null)
            return contactlessReader.verifyPin(sectorNo, keyType, key);
        return -999;
    }

    public static int writeMifare(final int addr, final int blockNo, final byte[] data) {
        if (contactlessReader != null)
            return contactlessReader.writeBlock(addr, blockNo, data);
        return -999;
    }

    @Override
    public void run() {
        super.run();
        // Polls every 200 ms until core is ready. An interrupt is only logged and the loop keeps
        // waiting.
        while (!core.isReady()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Each manager is created only if still null, so a second thread run would keep the
        // existing ones.
        if (printer == null)
            printer = new PrinterManager();
        if (contactlessReader == null)
            contactlessReader = ContactlessCardManager.getInstance();
        if (channel == null)
            channel = new Channel(context);
        if (barcodeScanner == null)
            barcodeScanner = new BarcodeScanner();
    }
}
