/*
 * Wraps the fingerprint service binder that DeviceManager returns for the deviceType set by the
 * base class; close forwards to the remote close and turns any exception into -1.
 */
package app.cpos.service;

import android.os.IBinder;

import app.cpos.aidl.FingerprintService;
import app.cpos.fingerprint.FingerprintBase;

public class FingerprintDevice extends FingerprintBase {
    private String logTag = "CPos"+ FingerprintDevice.class.getSimpleName();
    private FingerprintService fingerprintImpl;
    public FingerprintDevice(DeviceManager deviceManager) {
        super();
        this.fingerprintImpl = null;

        IBinder impl = deviceManager.getCposImpl(this.deviceType);
        this.fingerprintImpl = FingerprintService.Stub.asInterface(impl);
    }

    @Override
    public int close() {
        try {
            return this.fingerprintImpl.close();
        } catch (Exception e) {

        }
        return -1;
    }
}
