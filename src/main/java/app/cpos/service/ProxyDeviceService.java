/*
 * Wraps a remote IService, fetched from the DeviceManager with service code 18, and reports its
 * status.
 */
package app.cpos.service;

import android.os.RemoteException;

import app.cpos.base.BaseDeviceService;
import app.cpos.ipc.IService;

public
class ProxyDeviceService extends BaseDeviceService {
    private IService service;
    private int serviceCode=18;

    public ProxyDeviceService(DeviceManager manager) {
        service = IService.Stub.asInterface(manager.getCposImpl(serviceCode));
    }

    @Override
    public int getStatus() {
        try {
            // Only a RemoteException maps to -1; other exceptions propagate to the caller.
            return service.getStatus();
        } catch (RemoteException e1) {
            e1.printStackTrace();
            return -1;
        }
    }
}
