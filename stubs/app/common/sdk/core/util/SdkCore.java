/*
 * Stand-in for the hybrid terminal SDK's core (device HAL access), which is not served: no terminal
 * is here. It is ready at once and hands out the stand-in devices of app.device.cpos.hal.
 */
package app.common.sdk.core.util;

import android.content.Context;

import app.device.cpos.hal.card.ContactlessReader;
import app.device.cpos.hal.card.MagneticReader;
import app.device.cpos.hal.data.BaseDataService;
import app.device.cpos.hal.printer.PrinterDevice;

public class SdkCore {

    private static SdkCore instance;
    private final PrinterDevice printer = new PrinterDevice();
    private final ContactlessReader contactlessReader = new ContactlessReader();
    private final MagneticReader magneticReader = new MagneticReader();
    private final BaseDataService cardReader = new BaseDataService();

    public static synchronized SdkCore create(Context context) {
        if (instance == null)
            instance = new SdkCore();
        return instance;
    }

    public boolean isReady() {
        return true;
    }

    public BaseDataService getCardReader() {
        return cardReader;
    }

    public ContactlessReader getContactlessReader() {
        return contactlessReader;
    }

    public MagneticReader getMagneticReader() {
        return magneticReader;
    }

    public PrinterDevice getPrinter() {
        return printer;
    }
}
