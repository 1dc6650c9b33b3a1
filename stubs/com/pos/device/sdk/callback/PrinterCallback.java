// Stand-in for the terminal's printer-result callback (an AIDL interface of the POS device
// service), which is not served: only the shape callers subclass.
package com.pos.device.sdk.callback;

import android.os.RemoteException;

public interface PrinterCallback {

    void onPrintResult(int result) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one extends no Binder and has no asInterface.
     */
    abstract class Stub implements PrinterCallback {
    }
}
