/*
 * Forwards data requests to a remote IService that the DeviceManager returns for request code 24,
 * and hands each result to the caller's listener on the main thread.
 */
package app.cpos.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import app.cpos.base.BaseDataService;
import app.cpos.ipc.IService;
import app.cpos.ipc.callback.IDataCallback;

public
class ProxyCallbackService extends BaseDataService {
    private IService service;
    private int requestCode=24;
    private Bundle extras;
    private Handler handler=new Handler(Looper.getMainLooper());

    public ProxyCallbackService(DeviceManager manager) {
        service = IService.Stub.asInterface(manager.getCposImpl(requestCode));
    }

    @Override
    public void fetchData(int dataType, final DataListener listener) {
        try {
            // Sends whatever Bundle setExtras last stored, so extras must be set before this call;
            // if a RemoteException is thrown, the listener is never called.
            service.fetchData(extras, dataType, new IDataCallback() {
                @Override
                public void onResult(final int resultCode, final byte[] data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty byte array reaches the listener as null.
                            listener.onData(resultCode, data!=null&&data.length==0?null:data);
                        }
                    });
                }
            });
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras=extras;
    }
}
