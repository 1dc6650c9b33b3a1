/*
 * Serves two device types through one class: type 1 talks to the Msr binder, and any other type,
 * which createDevice limits to 14, talks to the ExternalCard binder. The binder is chosen once in
 * the constructor from the type DeviceManager passes, and each public method branches on
 * deviceType the same way. listen relays remote events to the caller on the main thread, open
 * registers MagStripeListener so a detection sets magStripeDetected, and read copies track data
 * out of a fixed buffer.
 */
package app.cpos.service;

import app.cpos.aidl.ExternalCard;
import app.cpos.aidl.ExternalCardEvents;
import app.cpos.aidl.MagStripeEvents;
import app.cpos.aidl.Msr;
import app.cpos.aidl.MsrEvents;
import app.cpos.card.MagStripeBase;
import app.cpos.card.ReaderCallback;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

public class MagStripeReader extends MagStripeBase {
    private String logTag = "CPos"+ MagStripeReader.class.getSimpleName()+"-SDK:";
    private Msr msrImpl;
    private MagStripeListener notifier;

    /**
     * volatile because it is written from the detection callback, which may run on a different
     * thread than its readers.
     */
    private volatile boolean magStripeDetected;

    private Handler mainHandler;
    private ExternalCard externalCardImpl;

    public MagStripeReader(DeviceManager deviceManager, int type) {
        super();

        this.deviceType = type;
        this.notifier = null;
        this.mainHandler = new Handler(Looper.getMainLooper());

        IBinder impl = deviceManager.getCposImpl(this.deviceType);
        // type 1 is the built-in stripe reader, anything else the external card reader
        if (this.deviceType == 1) {
            this.msrImpl = Msr.Stub.asInterface(impl);
        } else {
            this.externalCardImpl = ExternalCard.Stub.asInterface(impl);
        }
        this.notifier = new MagStripeListener();
    }


    @Override
    public void listen(int mode, final ReaderCallback callback) {
        // Returns without registering anything when neither binder was obtained, so the callback
        // is never invoked.
        if (this.msrImpl == null && this.externalCardImpl == null) {
            return;
        }
        try {
            if (this.deviceType == 1) {
                this.msrImpl.listen(mode, new MsrEvents.Listener() {

                    @Override
                    public void onEvent(final int i) {
                        // Events are posted to the main looper so ReaderCallback.onResult runs on
                        // the UI thread, not on the thread delivering the remote event.
                        MagStripeReader.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(i);
                            }
                        });
                    }
                });
            } else {
                this.externalCardImpl.listen(mode, new MsrEvents.Listener() {


                    @Override
                    public void onEvent(final int i) {
                        MagStripeReader.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(i);
                            }
                        });
                    }
                });
            }

        } catch (RemoteException e) {

            // A remote failure is only printed; the caller gets no result.
            e.printStackTrace();
        }
    }

    private class MagStripeListener extends MagStripeEvents.Callback {
        @Override
        public int onDetected() {
            Log.e(MagStripeReader.this.logTag, "magStripeCardNotify");
            MagStripeReader.this.magStripeDetected = true;
            return 0;
        }
    }

    @Override
    public int close() {
        int result = -1;
        try {
            // closed and closedStatus are set before the remote call, so the reader counts as
            // closed even if the service call throws.
            this.closed = true;
            this.closedStatus = 242;
            Log.e(this.logTag, "mIMStripeCardReader:" + this.msrImpl);

            if (this.deviceType == 1) {

                result = this.msrImpl.close();
            } else {
                result = this.externalCardImpl.close();
            }

        } catch (Exception e) {
            Log.e(this.logTag, "close failed " + e.getMessage());

        }

        return result;
    }


    @Override
    public byte[] read(int trackId) {
        byte[] data = null;
        try {
            // Track data is read into a 256-byte buffer and the remote call returns the byte
            // count; zero or negative gives null. For example a count of 37 yields a 37-byte copy.
            // A count above 256 makes arraycopy throw, which is swallowed and also gives null.
            byte[] buffer = new byte[256];
            int i2 = -1;
            if (this.deviceType == 1) {
                i2 = this.msrImpl.read(trackId, buffer);
            } else {
                i2 = this.externalCardImpl.read(trackId, buffer);
            }

            if (i2 <= 0) {
                return null;
            }
            data = new byte[i2];
            System.arraycopy(buffer, 0, data, 0, i2);

        } catch (Exception e) {

        }

        return data;
    }


    @Override
    public int open() {
        int result = -1;
        try {
            this.closed = false;
            if (this.deviceType == 1) {
                result = this.msrImpl.open(this.notifier);
            } else {
                // The external reader reports opening through its own callback, which forwards to
                // the shared notifier so both paths set magStripeDetected.
                result = this.externalCardImpl.open(new ExternalCardEvents.OpenCallback() {
                    @Override
                    public int onOpen() {

                        MagStripeReader.this.notifier.onDetected();
                        return 0;
                    }
                });
            }

        } catch (Exception e) {
            Log.e(this.logTag, "open failed " + e.getMessage());
        }

        return result;
    }

}
