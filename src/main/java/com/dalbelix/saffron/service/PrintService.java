/*
 * Binds to an external print service found through an intent action and forwards print jobs to it
 * over the IServicePrint binder. A single process-wide instance keeps the binder in iPrintService.
 * bindService starts an asynchronous bind, the connection callback fills the field, and a
 * disconnect clears it. print calls through only while the field is set, so a job sent before the
 * callback arrives, or after a disconnect, returns UNKNOWN without reaching the service.
 */
package com.dalbelix.saffron.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import ir.omidpayment.fourmainactions.IServicePrint;

import java.util.List;

public class PrintService implements ServiceConnection {

    /**
     * Lazily created singleton; getInstance is synchronized so that two threads cannot create two
     * instances.
     */
    private static PrintService instance;
    private IServicePrint iPrintService = null;
    /**
     * Implicit intent that names only the action; it is made explicit before binding.
     */
    private final Intent intentService = new Intent("ir.omidpayment.print");


    private PrintService() {}

    public static synchronized PrintService getInstance() {
        if (instance == null) {
            instance = new PrintService();
        }
        return instance;
    }


    /**
     * Maps the service's return codes: 0 is success, -1 an exception, -2 no image and -3 no paper,
     * while any other value, such as 5, gives UNKNOWN. A RemoteException from the binder call
     * propagates to the caller.
     */
    public PrintResult print(byte[] image) throws RemoteException {
        if (iPrintService != null) {
            int returnedValue = iPrintService.print(image);
            switch (returnedValue) {
                case 0:
                    return PrintResult.SUCCESSFUL;
                case -1:
                    return PrintResult.EXCEPTION_OCCURRED;
                case -2:
                    return PrintResult.NO_IMAGE_DETECTED;
                case -3:
                    return PrintResult.NO_PAPER;
                default:
                    return PrintResult.UNKNOWN;
            }
        }

        // Reached when no connection has completed yet or the service has disconnected.
        return PrintResult.UNKNOWN;
    }

    public void bindService(Activity activity) {
        // Binding is skipped once connected, but repeated calls made before the first callback
        // each start a new bind.
        if (iPrintService == null) {
            Intent intentExplicit = convertImplicitIntentToExplicitIntent(intentService, activity);
            if (intentExplicit != null) {
                // Binds through the application context, so the binding is not tied to this
                // activity's lifetime. BIND_AUTO_CREATE starts the service if it is not already
                // running.
                activity.getApplicationContext().bindService(intentExplicit, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }


    /**
     * This instance is the one passed to bindService, so its callbacks are what set and clear
     * iPrintService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iPrintService = IServicePrint.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iPrintService = null;
        }
    };

    /**
     * Performs the same assignment as the inner connection's callback.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        iPrintService = IServicePrint.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        iPrintService = null;
    }

    /**
     * bindService on current Android requires an explicit intent, so the action is resolved to one
     * concrete service component.
     */
    private Intent convertImplicitIntentToExplicitIntent(Intent implicitIntent, Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(implicitIntent, 0);

        // With zero or several matches the method returns null, and bindService then skips the
        // bind without raising any error.
        if (resolveInfoList.size() != 1) {
            // Implicit intent resolution failed or is ambiguous
            return null;
        }

        ResolveInfo serviceInfo = resolveInfoList.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);

        // Copies the original intent, keeping its action and extras, then fixes the component on
        // the copy.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }


}
