// Stand-in for the POS terminal's magnetic card reader service (AIDL), which is not served: no
// reader is attached, so open/detect/close fail (-1) and no track data is read.
package com.pos.sdk.cardreader;

import android.os.IBinder;
import android.os.RemoteException;

public interface IPosMagCardReaderImpl {

    int open(int dataType, int keyType, int keyIndex, int mode, byte padding, byte[] initVector, IBinder cb) throws RemoteException;

    int detect() throws RemoteException;

    PosCardReaderInfo getCardReaderInfo() throws RemoteException;

    byte[] getTraceData(int index) throws RemoteException;

    byte[] getTraceDataKsn(int index) throws RemoteException;

    byte[] getTraceMaskData(int index) throws RemoteException;

    int close(IBinder cb) throws RemoteException;

    abstract class Stub implements IPosMagCardReaderImpl {

        public static IPosMagCardReaderImpl asInterface(IBinder binder) {
            // Every binder, null included, gives a NotConnected here, while an AIDL-generated
            // asInterface returns null for a null binder and otherwise a Proxy that calls the
            // service.
            return new NotConnected();
        }
    }

    class NotConnected implements IPosMagCardReaderImpl {
        @Override
        public int open(int dataType, int keyType, int keyIndex, int mode, byte padding, byte[] initVector, IBinder cb) {
            return -1;
        }

        @Override
        public int detect() {
            return -1;
        }

        @Override
        public PosCardReaderInfo getCardReaderInfo() {
            return null;
        }

        @Override
        public byte[] getTraceData(int index) {
            return null;
        }

        @Override
        public byte[] getTraceDataKsn(int index) {
            return null;
        }

        @Override
        public byte[] getTraceMaskData(int index) {
            return null;
        }

        @Override
        public int close(IBinder cb) {
            return -1;
        }
    }
}
