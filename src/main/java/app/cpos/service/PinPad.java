/*
 * Wraps the PIN pad service binder for the type DeviceManager passes, 5 or 23 in createDevice, so
 * both types share this class.
 */
package app.cpos.service;

import app.cpos.aidl.PinPadService;
import app.cpos.pinpad.PinPadBase;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class PinPad extends PinPadBase {
    private String logTag = "CPos"+ PinPad.class.getSimpleName();
    private PinPadService pinPadImpl;
    private Handler mainHandler;
    public PinPad(DeviceManager deviceManager, int type) {
        super();
        this.mainHandler = new Handler(Looper.getMainLooper());

        IBinder impl = deviceManager.getCposImpl(type);
        this.pinPadImpl = PinPadService.Stub.asInterface(impl);
    }

    @Override
    public int close() {
        // Runs under the instance lock and marks the pad closed with status 242 before calling the
        // service, so the flags are set even when the call throws and the result stays -1.
        synchronized (this) {

            int result = -1;
            try {
                this.closed = true;
                this.closedStatus = 242;
                result = this.pinPadImpl.close();

            } catch (Exception e) {

            }
            return result;
        }
    }

}
