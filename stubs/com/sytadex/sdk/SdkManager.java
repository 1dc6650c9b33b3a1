/*
 * Stand-in for the MAIA SP580 terminal's SDK core (com.sytadex.sdk.SdkManager), which binds the
 * terminal's AIDL dispatcher service; no terminal is here. init reports success, and the printer
 * it hands out accepts every job and keeps it in printed, so that a caller can see what was sent.
 */
package com.sytadex.sdk;

import android.content.Context;

import com.sytadex.sdk.api.IPrinterApi;
import com.sytadex.sdk.api.PrinterListener;
import com.sytadex.sdk.api.SdkListener;
import com.sytadex.sdk.constant.SdkResultCode;
import com.sytadex.sdk.entity.PrintData;
import com.sytadex.sdk.entity.SdkResult;

import java.util.ArrayList;
import java.util.List;

public class SdkManager {

    private static SdkManager instance;
    private final StandInPrinter printer = new StandInPrinter();

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void init(Context context, SdkListener listener) {
        if (listener != null) {
            listener.onResult(SdkResult.success());
        }
    }

    public IPrinterApi getPrinterManager() {
        return printer;
    }

    /** The printer stand-in: every job sent to startPrint is kept, in order. */
    public static class StandInPrinter implements IPrinterApi {

        public final List<PrintData> printed = new ArrayList<>();
        public boolean open = false;

        @Override
        public SdkResult initPrinter() {
            open = true;
            return SdkResult.success();
        }

        @Override
        public SdkResult closePrinter() {
            open = false;
            return SdkResult.success();
        }

        @Override
        public SdkResult getPrinterStatus() {
            return open ? SdkResult.success() : SdkResult.error(SdkResultCode.ERROR, "printer not open");
        }

        @Override
        public SdkResult setGrayLevel(int level) {
            return SdkResult.success();
        }

        @Override
        public SdkResult paperFeed(int lines, PrinterListener callback) {
            if (callback != null) {
                callback.onComplete();
            }
            return SdkResult.success();
        }

        @Override
        public SdkResult startPrint(PrintData printObject, PrinterListener callback) {
            if (!open || printObject == null) {
                if (callback != null) {
                    callback.onError(SdkResultCode.ERROR);
                }
                return SdkResult.error(SdkResultCode.ERROR);
            }
            printed.add(printObject);
            if (callback != null) {
                callback.onComplete();
            }
            return SdkResult.success();
        }
    }
}
