/*
 * Stand-in for the SEP terminal service interface (AIDL ir.sep.android.Service.IProxy) on the
 * NewLand N910, which is not served: no terminal is here. Only the print call the app makes is
 * declared. A binder that is a local StandInPrinter is used as is; any other binder answers -1
 * (not connected).
 */
package ir.sep.android.Service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IProxy {

    /** Prints a bitmap; 0 when printed, a negative code otherwise. */
    int PrintByBitmap(Bitmap bitmap) throws RemoteException;

    abstract class Stub extends Binder implements IProxy {

        public static IProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            if (binder instanceof IProxy) {
                return (IProxy) binder;
            }
            // Any other binder gets an object that answers -1 without a call, while an
            // AIDL-generated Stub would return a Proxy that sends PrintByBitmap through the
            // binder.
            return new IProxy() {
                @Override
                public int PrintByBitmap(Bitmap bitmap) throws RemoteException {
                    return -1;
                }
            };
        }
    }

    /** The printer stand-in: keeps every bitmap it is sent. */
    class StandInPrinter extends Stub {

        public final List<Bitmap> printed = new ArrayList<>();

        @Override
        public int PrintByBitmap(Bitmap bitmap) throws RemoteException {
            if (bitmap == null) {
                return -2;
            }
            printed.add(bitmap);
            return 0;
        }
    }
}
