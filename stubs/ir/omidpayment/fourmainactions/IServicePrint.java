/*
 * Stand-in for the OmidPay terminal's print service interface (AIDL ir.omidpayment.fourmainactions
 * .IServicePrint, bound through the action "ir.omidpayment.print"), which is not served: no terminal
 * is here. A binder that is a local StandInPrinter is used as is; any other binder answers -1.
 */
package ir.omidpayment.fourmainactions;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IServicePrint {

    /** 0 printed, -1 exception, -2 no image, -3 no paper. */
    int print(byte[] image) throws RemoteException;

    abstract class Stub extends Binder implements IServicePrint {

        public static IServicePrint asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            if (binder instanceof IServicePrint) {
                return (IServicePrint) binder;
            }
            // Any other binder gets an object that answers -1 without a call, while an
            // AIDL-generated Stub would return a Proxy that sends print through the binder.
            return new IServicePrint() {
                @Override
                public int print(byte[] image) throws RemoteException {
                    return -1;
                }
            };
        }
    }

    /** The printer stand-in: keeps every image it is sent. */
    class StandInPrinter extends Stub {

        public final List<byte[]> printed = new ArrayList<>();

        @Override
        public int print(byte[] image) throws RemoteException {
            if (image == null || image.length == 0) {
                return -2;
            }
            printed.add(image);
            return 0;
        }
    }
}
