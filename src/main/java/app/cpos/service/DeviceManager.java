/*
 * Binds an Android app to a separate device-server app and hands out device objects backed by
 * binders that the server returns. setCallback checks that the server package exists, starts a
 * private handler thread and asks to bind. ServiceConnectionImpl then stores the RemoteService,
 * compares versions and posts a status (0, 1 or 2) to MessageHandler. MessageHandler registers
 * with the service, reports the status to the caller's IntMapper and, on disconnect, closes cached
 * devices and binds again. getDevices checks the type's range, the support list and the caller's
 * permission before building or reusing devices per type, and the device constructors shown here
 * call getCposImpl to fetch their own binder. getDevices, setCallback, the connection callbacks
 * and the *Safely helpers all synchronize on this instance.
 */
package app.cpos.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.cpos.CPosDevice;
import app.cpos.Device;
import app.util.Logger;
import app.cpos.aidl.RegistrationEvents;
import app.cpos.aidl.RemoteService;
import app.cpos.listener.ServiceListener;

public class DeviceManager extends CPosDevice {

    private static final String logTag = "Acme" + DeviceManager.class.getSimpleName();

    private Context context;

    /**
     * Written by the connection callbacks and unbindService; volatile so getCposImpl, which reads
     * it without the lock, sees the latest binder. Null means not connected, and setCallback and
     * getDevices branch on that.
     */
    private volatile RemoteService remoteService;

    /**
     * Set only by checkServerPackageExists, which setCallback calls; until then getDevices returns
     * null for every type.
     */
    private boolean serverFound;
    /**
     * Devices already handed out, keyed by device type; getDevices returns the same instances on
     * later calls, and clearAllDevices closes and empties them on disconnect.
     */
    private HashMap<Integer, HashSet<Device>> accessedDevices;
    /**
     * Per-type sets that getDevices merges into the handed-out set; clearAllDevices closes and
     * empties it as well.
     */
    private HashMap<Integer, HashSet<Device>> pluggedInDevices;
    /**
     * Receives each connection status from MessageHandler on the handler thread; set by
     * setCallback.
     */
    private IntMapper statusCallback;
    /**
     * Created once by startHandlerThread; sendStatusMessage needs it non-null, which holds because
     * the connection callbacks only follow a bind requested by setCallback after it started the
     * thread.
     */
    private MessageHandler workHandler;
    private HandlerThread handlerThread;
    private ServiceConnection serviceConnection;

    private RegistrationStub registration;

    /**
     * When non-null and containing a type, hasPermission grants that type without asking
     * PackageManager.
     */
    private List<Integer> grantedTypes;
    private ServiceListener serviceListener;

    /**
     * Only allocates the device maps and the registration stub; nothing is bound until setCallback
     * runs.
     */
    public DeviceManager(Context context) {
        this.remoteService = null;
        this.accessedDevices = null;
        this.pluggedInDevices = null;
        this.statusCallback = null;
        this.handlerThread = null;
        this.serviceConnection = null;

        this.context = context;
        this.accessedDevices = new HashMap<Integer, HashSet<Device>>();
        this.pluggedInDevices = new HashMap<Integer, HashSet<Device>>();

        this.registration = new RegistrationStub();


    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(String,
     * String), which is not in the public SDK; any failure, such as the class or method being
     * absent, yields defaultValue.
     */
    private static String getSystemProperty(String name, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get",
                    new Class[]{String.class, String.class});
            value = (String) (method.invoke(null, new Object[]{name,
                    defaultValue}));

        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }


    private void showToast(String string) {
        Toast.makeText(this.context, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits both dotted versions and compares them part by part over the service's parts, giving
     * false as soon as a service part is greater than the SDK part at the same position. For
     * example service 1.2 against SDK 1.3 passes (1<=1, 2<=3) while 1.4 against 1.3 fails. A
     * non-numeric part, or a service version with more parts than the SDK version, throws inside
     * the try and also yields false.
     */
    private boolean isSdkCompatible(String thatMiniVer, String thisMiniVer) {
        boolean compatible = false;
        try {
            String[] verItems = thatMiniVer.split("\\.");
            String[] sdkVerItems = thisMiniVer.split("\\.");
            compatible = true;
            for (int i = 0; i < verItems.length; i++) {
                int verInt = Integer.parseInt(verItems[i]);
                int sdkVerInt = Integer.parseInt(sdkVerItems[i]);
                if (verInt > sdkVerInt) {
                    compatible = false;
                    break;
                }
            }
        } catch (Exception e) {
            compatible = false;
            Logger.error(logTag, "isSDKCompatable failed:" + e.getMessage());
        }

        return compatible;
    }

    /**
     * Reuses the existing ServiceConnectionImpl, or makes one after unbindService cleared it, and
     * asks the platform to bind the server's service with BIND_AUTO_CREATE. The connection arrives
     * later through the callbacks. The boolean that bindService returns is not read, so true here
     * means only that no exception was thrown.
     */
    private boolean bindDeviceService() {
        boolean result = false;
        try {
            if (this.serviceConnection == null) {
                this.serviceConnection = new ServiceConnectionImpl();
            }
            ComponentName cn = new ComponentName("com.szzt.sdk.device.server", "com.szzt.sdk.device.server.DeviceManagerService");
            Intent intent = new Intent();
            intent.setComponent(cn);
            this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            result = true;
        } catch (Exception e) {
            Logger.error(logTag, "bindServiceLocked " + e.getMessage());
            e.printStackTrace();
            result = false;
        }
        return result;

    }


    /**
     * While remoteService is set it returns 0 and keeps the earlier callback. With the server
     * package missing it shows a toast and returns -1; otherwise it stores the callback, starts
     * the handler thread and requests the bind, returning 0 or -1. A 0 means the bind was
     * requested, not that the service is connected; the outcome reaches the callback later through
     * MessageHandler.
     */
    @Override
    public int setCallback(IntMapper callback) {
        int result = 0;
        boolean canceled = false;
        synchronized (this) {
            if (this.remoteService != null) {
                return result;
            }
            if (!checkServerPackageExists()) {
                canceled = true;
                this.showToast("Service APP is not exist!");
                result = -1;
            }
            if (canceled == false) {
                this.statusCallback = callback;

                this.startHandlerThread();
                boolean ok = this.bindDeviceService();
                if (ok == false) {
                    showToast("Bind Service Error!");
                }

                result = ok ? 0 : -1;
            }
        }

        return result;
    }


    /**
     * Decides whether this app may use a device type. The do/while(false) lets the grantedTypes
     * shortcut break past the switch. Each case breaks with result still true when the platform
     * permission it names is granted and otherwise sets false; types without a case, such as 21,
     * are refused. Any exception also refuses and is logged.
     */
    private boolean hasPermission(int deviceType) {
        String pkg = this.context.getPackageName();
        boolean result = true;
        try {

            do {

                if (grantedTypes != null) {
                    if (grantedTypes.contains(Integer.valueOf(deviceType))) {
                        break;
                    }
                }

                PackageManager pm = this.context.getPackageManager();

                switch (deviceType) {


                    case 2:
                        if (pm.checkPermission("android.permission.CLOUDPOS_PRINTER", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        result = false;
                        break;

                    case 13:
                        if (pm.checkPermission("android.permission.CLOUDPOS_PASSBOOKPRINTER", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        result = false;
                        break;

                    case 10:
                        if (pm.checkPermission("android.permission.CLOUDPOS_SERIAL", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        result = false;
                        break;

                    case 1:
                        if (pm.checkPermission("android.permission.CLOUDPOS_MSR", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;

                    case 3:
                        if (pm.checkPermission("android.permission.CLOUDPOS_SMARTCARD", pkg) == PackageManager.PERMISSION_GRANTED) {

                            break;
                        }
                        result = false;
                        break;


                    // Both PIN pad types accept any one of five key and PIN permissions; the chain
                    // of breaks stops at the first one granted.
                    case 5:
                    case 23:
                        if (pm.checkPermission("android.permission.CLOUDPOS_PIN_GET_PIN_BLOCK", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        if (pm.checkPermission("android.permission.CLOUDPOS_PIN_MAC", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        if (pm.checkPermission("android.permission.CLOUDPOS_PIN_ENCRYPT_DATA", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        if (pm.checkPermission("android.permission.CLOUDPOS_PIN_UPDATE_USER_KEY", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        if (pm.checkPermission("android.permission.CLOUDPOS_PIN_UPDATE_MASTER_KEY", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;


                    case 18:
                    case 24:
                        if (pm.checkPermission("android.permission.CLOUDPOS_BARCODE", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;

                    case 16:
                        if (pm.checkPermission("android.permission.CLOUDPOS_CASH", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;

                    case 19:
                        if (pm.checkPermission("android.permission.CLOUDPOS_CASH_BASE", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;


                    case 14:
                        if (pm.checkPermission("android.permission.CLOUDPOS_EXTERNALCARD", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;

                    case 20:
                        if (pm.checkPermission("android.permission.CLOUDPOS_DISPLAY", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;


                    case 9:
                        if (pm.checkPermission("android.permission.CLOUDPOS_LED", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;


                    case 22:
                        if (pm.checkPermission("android.permission.CLOUDPOS_BEEP", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;

                    case 17:
                        if (pm.checkPermission("android.permission.CLOUDPOS_FINGERPRINT", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;


                    case 0:
                        if (pm.checkPermission("android.permission.CLOUDPOS_CONTACTLESS_CARD", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;


                    case 12:
                        if (pm.checkPermission("android.permission.CLOUDPOS_FILESYSTEM", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;


                    case 8:
                        if (pm.checkPermission("android.permission.CLOUDPOS_IDCARD", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;

                    case 11:
                        if (pm.checkPermission("android.permission.CLOUDPOS_NET", pkg) == PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        result = false;
                        break;

                    default:
                        result = false;
                        break;

                }

            } while (false);

        } catch (Exception e) {
            result = false;
            // deviceType is already within 0..24 here when called from getDevices, which checked
            // the range before indexing DEVICE_NAMES.
            Logger.error(logTag, "checkPermissions failed: " + pkg + ":" + Device.DEVICE_NAMES[deviceType] + " " + e.getMessage());

        }

        return result;
    }

    /**
     * Maps a device type to its wrapper class, whose constructor fetches its binder through
     * getCposImpl. Types 1 and 14 share MagStripeReader and 5 and 23 share PinPad, which receive
     * the type to pick their interface. Any type without a case returns null.
     */
    private Device createDevice(int type) {
        Device device = null;
        switch (type) {
            case 1:
            case 14:
                device = new MagStripeReader(this, type);
                break;

            case 3:
                device = new SmartCardDevice(this);
                break;

            case 2:
                device = new Printer(this);
                break;

            case 13:
                device = new PassbookPrinter(this);
                break;

            case 20:
                device = new DisplayDevice(this);

                break;

            case 5:
            case 23:
                device = new PinPad(this, type);
                break;

            case 10:
                device = new SerialDevice(this);
                break;

            case 18:
                device = new ProxyDeviceService(this);
                break;

            case 24:
                device = new ExternalBarcodeScannerDevice(this);
                break;

            case 9:
                device = new LedDevice(this);
                break;


            case 22:
                device = new BeepDevice(this);

                break;

            case 0:
                device = new ContactlessCardDevice(this);
                break;

            case 16:
                device = new ProxyCardService(this);
                break;

            case 19:
                device = new CashBaseDevice(this);
                break;

            case 8:
                device = new IdCardDevice(this);
                break;


            case 12:
                device = new FileSystemDevice(this);
                break;

            case 11:
                device = new NetDevice(this);
                break;

            case 17:
               device = new FingerprintDevice(this);
               break;
        }

        return device;
    }

    /**
     * Returns null when the server package was not found, the type is outside 0..24 or
     * unsupported, the service is not connected, or no device exists; a type the app lacks
     * permission for throws SecurityException instead. On the first call for a type one device is
     * created and cached; later calls return the cached instances plus any plugged-in ones not yet
     * cached. For example two calls to getDevices(2) return one-element arrays holding the same
     * Printer.
     */
    @Override
    public Device[] getDevices(int deviceType) {
        if (this.serverFound == false) {
            return null;
        }
        if (!(deviceType > -1 && deviceType < 25)) {
            Logger.error(logTag, "No device type :" + deviceType);

            return null;
        }

        Logger.info(logTag, "getDeviceByType deviceType-->" + Device.DEVICE_NAMES[deviceType]);
        if (this.isDeviceTypeSupported(deviceType) == false) {
            Logger.error(logTag, "Device type not supported:" + deviceType);
            return null;
        }
        boolean result = false;

        result = this.hasPermission(deviceType);

        if (result == false) {


            String excpString = String.format("Calling pkg:%s has no permission " +
                            "to access device:%s", this.context.getPackageName(),
                    Device.DEVICE_NAMES[deviceType]);

            Logger.error(logTag, excpString);
            throw new SecurityException(excpString);
        }

        // The connection check, map updates and device construction run under the lock, so a
        // disconnect callback cannot null the service or clear the maps midway.
        synchronized (this) {

            if (this.remoteService == null) {
                Logger.error(logTag, "Service is not connected");
                return null;
            }

            Integer key = new Integer(deviceType);
            HashSet<Device> devices = accessedDevices.get(key);
            if (devices == null) {
                devices = new HashSet<Device>();
                accessedDevices.put(key, devices);

            }

            // do/while(false) so each case can break to the shared empty check below.
            do {

                if (devices.isEmpty()) {
                    Logger.debug(logTag, "Not any " + Device.DEVICE_NAMES[deviceType] + "device is accessed before");
                    Device device = createDevice(deviceType);
                    devices.add(device);

                    break;
                }

                HashSet<Device> pluggedInDevs = this.pluggedInDevices.get(key);

                if (pluggedInDevs == null) {
                    break;
                }

                Iterator<Device> itr = pluggedInDevs.iterator();
                while (itr.hasNext()) {
                    Device dev = itr.next();
                    if (devices.contains(dev) == false) {
                        Logger.debug(logTag, "add a newly pluggedin device:" + Device.DEVICE_NAMES[deviceType]);
                        devices.add(dev);
                    }

                }

            } while (false);


            if (devices.size() == 0) {

                Logger.debug(logTag, "not any " + Device.DEVICE_NAMES[deviceType] + " exists");
                return null;
            }

            // The order of the returned array follows HashSet iteration, not creation order.
            Device[] preparedDevices = new Device[devices.size()];

            int i = 0;
            Iterator<Device> itr = devices.iterator();
            while (itr.hasNext()) {

                preparedDevices[i++] = itr.next();

            }
            return preparedDevices;
        }

    }


    /**
     * Used from the handler thread to rebind after a disconnect, under the same lock as
     * setCallback.
     */
    private boolean bindServiceSafely() {
        synchronized (this) {
            return this.bindDeviceService();
        }
    }

    /**
     * Hands the status to the handler thread as arg1, so registration, the callback and cleanup
     * run off the thread that delivered the connection event.
     */
    private void sendStatusMessage(int status) {
        Message msg = this.workHandler.obtainMessage(MessageHandler.MSG_ID_STATE_CHANGE, status, 0);
        this.workHandler.sendMessage(msg);
    }

    /**
     * Runs on handlerThread and turns a status into steps in a fixed order: unbind if
     * incompatible, register if connected, report to statusCallback, then on disconnect clear
     * devices and rebind.
     */
    private class MessageHandler extends Handler {
        private static final int MSG_ID_STATE_CHANGE = 0;
        private static final int MSG_ID_INIT_SERVICE = 1;
        private static final int MSG_ID_QUIT_THREAD = 2;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        // status: 0 connected and compatible, 1 disconnected, 2 incompatible service
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_STATE_CHANGE:
                    int status = msg.arg1;
                    // The binding is released before the caller hears status 2.
                    if (status == 2) {
                        DeviceManager.this.unbindServiceSafely();
                    }

                    do {
                        if (status == 0) {
                            // If registration is not confirmed, the service is unbound and the
                            // status is downgraded to 1, which also triggers the cleanup and
                            // rebind below.
                            boolean registered = registerSelfSafely();
                            if (registered) {
                                break;
                            }
                            DeviceManager.this.unbindServiceSafely();
                            status = 1;

                        }


                    } while (false);

                    if (statusCallback != null) {
                        statusCallback.map(status);
                    }


                    // Cached devices are closed before rebinding, so later getDevices calls build
                    // fresh devices on the new binder.
                    if (status == 1) {
                        DeviceManager.this.clearAllDevicesSafely();
                        Logger.error(logTag, "Service is disconnected, try to reconnect it...");

                        DeviceManager.this.bindServiceSafely();
                    }
                    break;

                case MSG_ID_INIT_SERVICE:
                    break;

                case MSG_ID_QUIT_THREAD:
                    if (handlerThread != null) {
                        handlerThread.getLooper().quit();
                    }
                    break;
            }

        }

    }


    /**
     * Receives bind results from the platform. Both callbacks take the DeviceManager lock before
     * changing remoteService and ready, so they don't interleave with getDevices or setCallback.
     */
    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder remoteService) {

            synchronized (DeviceManager.this) {

                // ready is set before the version check, so it is already true even when status 2
                // follows.
                DeviceManager.this.remoteService = RemoteService.Stub.asInterface(remoteService);

                DeviceManager.this.ready = true;

                try {
                    String ver = DeviceManager.this.remoteService.getVersion();
                    String sdkAppVer = DeviceManager.this.getVersion();
                    // The remote version is passed first, so the service must not be ahead of the
                    // SDK; a RemoteException while reading it is treated as incompatible.
                    boolean isCompatable = isSdkCompatible(ver, sdkAppVer);

                    Logger.debug(logTag, "service version:" + ver + " sdk version:" + sdkAppVer + " compatable?" + isCompatable);
                    DeviceManager.this.sendStatusMessage(isCompatable ? 0 : 2);


                } catch (RemoteException e) {
                    Logger.error(logTag, "onServiceConnected " + e.getMessage());
                    e.printStackTrace();
                    DeviceManager.this.sendStatusMessage(2);
                }


            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (DeviceManager.this) {

                // Clearing remoteService makes getDevices return null until the handler thread's
                // rebind connects again.
                DeviceManager.this.remoteService = null;
                DeviceManager.this.sendStatusMessage(1);
                DeviceManager.this.ready = false;
                DeviceManager.this.serviceListener = null;


            }
        }
    }

    /**
     * Looks up the server package by name; only NameNotFoundException counts as absence, and the
     * result is kept in serverFound for getDevices.
     */
    private boolean checkServerPackageExists() {
        try {
            context.getPackageManager().
                    getPackageInfo("com.szzt.sdk.device.server", PackageManager.GET_SERVICES);
            this.serverFound = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "checkServerPkgExist-->" + e.getMessage());
            this.serverFound = false;
        }

        return this.serverFound;
    }


    /**
     * Closes every handed-out device, then every plugged-in one, logging and skipping any close
     * that throws so one failing device does not stop the rest; both maps end empty. Callers hold
     * the lock through clearAllDevicesSafely.
     */
    private void clearAllDevices() {
        HashSet<Device> devSet = null;
        Iterator<HashSet<Device>> itr = null;
        itr = accessedDevices.values().iterator();
        while (itr.hasNext()) {
            devSet = itr.next();
            if (devSet == null || devSet.size() == 0) {
                continue;
            }

            Iterator<Device> devItr = devSet.iterator();
            while (devItr.hasNext()) {
                Device dev = devItr.next();
                try {
                    dev.close();
                } catch (Exception e) {
                    Logger.error(logTag, "clear Accessed Device :" + dev + " " + e.getMessage());
                    e.printStackTrace();
                }
                this.pluggedInDevices.remove(dev);
            }
        }
        this.accessedDevices.clear();

        itr = this.pluggedInDevices.values().iterator();
        while (itr.hasNext()) {
            devSet = itr.next();
            if (devSet == null || devSet.size() == 0) {
                continue;
            }

            Iterator<Device> devItr = devSet.iterator();
            while (devItr.hasNext()) {
                Device dev = devItr.next();
                try {
                    dev.close();
                } catch (Exception e) {
                    Logger.error(logTag, "clear plugged in Device :" + dev + " " + e.getMessage());
                    e.printStackTrace();
                }

            }
        }
        this.pluggedInDevices.clear();

    }

    /**
     * Starts the thread only on the first call. getLooper waits until the new thread has prepared
     * its looper, so the handler can be built right away.
     */
    private void startHandlerThread() {
        if (this.workHandler == null) {
            this.handlerThread = new HandlerThread("impl-handler");
            this.handlerThread.start();
            Looper looper = this.handlerThread.getLooper();
            this.workHandler = new MessageHandler(looper);
        }
    }


    /**
     * Registers while holding the lock, so a disconnect callback cannot null remoteService during
     * the call.
     */
    private boolean registerSelfSafely() {
        synchronized (this) {
            registerSelf();
            return true;
        }
    }


    /**
     * Binder callback object handed to the service at registration; state-change events are
     * accepted and ignored.
     */
    private class RegistrationStub extends RegistrationEvents.Base {

        public RegistrationStub() {
        }

        @Override
        public void onStateChanged() {
        }
    }


    /**
     * Registers this app's package name together with the stub; any exception, including one from
     * a null remoteService, is logged and gives false.
     */
    private boolean registerSelf() {
        boolean result = false;
        try {
            this.remoteService.register(this.registration, this.context.getPackageName());
            result = true;
        } catch (Exception e) {
            Logger.error(logTag, "registerMySelf failed:" + e.getMessage() + this.context.getPackageName());
            e.printStackTrace();

        }

        return result;
    }

    private void clearAllDevicesSafely() {
        synchronized (this) {
            this.clearAllDevices();
        }
    }


    private void unbindServiceSafely() {
        synchronized (this) {
            this.unbindService();
        }
    }

    /**
     * Unbinding failures, such as unbinding a connection the platform does not know, are logged
     * and ignored. serviceConnection is nulled so the next bind creates a fresh
     * ServiceConnectionImpl.
     */
    private void unbindService() {
        try {
            this.context.unbindService(this.serviceConnection);
        } catch (Exception e) {
            Logger.error(logTag, "unbindServiceLocked " + e.getMessage());
            e.printStackTrace();
        }

        this.serviceConnection = null;
        this.remoteService = null;

    }

    /**
     * Asks the service for the binder of one device type. Only RemoteException is caught, giving
     * null; device constructors reach this from getDevices, which holds the lock after checking
     * that remoteService is set.
     */
    public IBinder getCposImpl(int deviceType) {
        IBinder remote = null;
        try {
            Logger.info(logTag, "deviceType:" + deviceType);

            remote = this.remoteService.getImpl(deviceType);

        } catch (RemoteException e) {
            Logger.error(logTag, "getCposImpl error for device: " + Device.DEVICE_NAMES[deviceType] + " " + e.getMessage());
            e.printStackTrace();
        }

        return remote;
    }

    /**
     * Reads supported types from the property cpos.supported.devices as comma-separated integers,
     * using a built-in list when it is absent or blank. Items must be bare integers, since a space
     * or other text makes parseInt throw, and a value of only commas splits to nothing and returns
     * null.
     */
    public int[] getSupportedDeviceTypes() {
        String model = getSystemProperty("cpos.supported.devices", null);
        if (model == null || "".equals(model.trim())) {
            model = Build.MODEL;
            Logger.verbose(logTag, "model=" + model);

            model = "0,1,2,3,5,8,9,18,17,10,16,12,13,11,19,14,20,21,22,23,24";

        }
        String[] items = model.split(",");
        if (items.length == 0) {
            return null;
        }
        int[] supportedTypes = new int[items.length];
        for (int i = 0; i < supportedTypes.length; i++) {

            int val = Integer.parseInt(items[i]);
            supportedTypes[i] = val;

        }

        return supportedTypes;


    }

    /**
     * Re-reads the property on every call and scans linearly; a null list means nothing is
     * supported. For example with the built-in list type 21 is supported and 4 is not.
     */
    public boolean isDeviceTypeSupported(int type) {
        int[] supportedTypes = this.getSupportedDeviceTypes();
        int i = 0;
        boolean supported = false;
        if (supportedTypes == null) {
            return supported;
        }
        for (; i < supportedTypes.length; i++) {
            if (supportedTypes[i] == type) {
                supported = true;
                break;
            }

        }

        return supported;
    }
}
