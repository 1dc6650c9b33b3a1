/*
 * Wraps the ID card service binder that DeviceManager returns for the base class's deviceType and
 * forwards close to it, giving -1 on any exception.
 */
package app.cpos.service;

import app.cpos.aidl.IdCardService;
import app.cpos.card.IdCardBase;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class IdCardDevice extends IdCardBase {
    private String logTag = "CPos"+ IdCardDevice.class.getSimpleName();
    private IdCardService idCardImpl;


    private Executor asyncExecutor ;
    private Handler mainHandler;
    public IdCardDevice(DeviceManager deviceManager) {
        super();
        this.idCardImpl = null;
        // Each instance gets its own single-thread executor, and a handler on the main looper
        // whose posted work runs on the UI thread.
        this.asyncExecutor = Executors.newFixedThreadPool(1);
        this.mainHandler = new Handler(Looper.getMainLooper());

        IBinder impl = deviceManager.getCposImpl(this.deviceType);
        this.idCardImpl = IdCardService.Stub.asInterface(impl);
    }



    @Override
    public int close() {
        try {
            return this.idCardImpl.close();
        } catch (Exception e) {

        }
        return -1;
    }


}
