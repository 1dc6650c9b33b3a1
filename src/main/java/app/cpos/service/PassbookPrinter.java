/*
 * Wraps the passbook printer service binder fetched from DeviceManager for the base class's
 * deviceType; close forwards to it, and any exception returns -1.
 */
package app.cpos.service;

import android.os.IBinder;

import app.cpos.aidl.PassbookService;
import app.cpos.printer.PassbookPrinterBase;

public class PassbookPrinter extends PassbookPrinterBase {
    private String logTag = "CPos"+ PassbookPrinter.class.getSimpleName();
    private PassbookService passbookImpl;
    public PassbookPrinter(DeviceManager deviceManager) {
        super();
        this.passbookImpl = null;
        IBinder impl = deviceManager.getCposImpl(this.deviceType);
        this.passbookImpl = PassbookService.Stub.asInterface(impl);
    }


    @Override
    public int close() {
        try {
            return this.passbookImpl.close();
        } catch (Exception e) {

        }
        return -1;
    }

}
