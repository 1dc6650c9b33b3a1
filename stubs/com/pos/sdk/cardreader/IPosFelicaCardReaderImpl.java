// Stand-in for the POS terminal's FeliCa card reader service (AIDL), which is not served: no
// reader is attached, so every call fails (-1) and no card is found.
package com.pos.sdk.cardreader;

import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

import java.util.List;

public interface IPosFelicaCardReaderImpl {

    int open(IBinder cb) throws RemoteException;

    int setParameters(String params) throws RemoteException;

    String getParameters() throws RemoteException;

    int detect(byte[] sysCode, int reqCode, int timeslot) throws RemoteException;

    PosCardReaderInfo getCardReaderInfo() throws RemoteException;

    int requestService(byte[] idm, List<PosByteArray> nodes, PosByteArray output) throws RemoteException;

    int readNoSecure(byte[] idm, List<PosByteArray> srvs, List<PosByteArray> blks, PosByteArray output) throws RemoteException;

    int writeNoSecure(byte[] idm, List<PosByteArray> srvs, List<PosByteArray> blks, List<PosByteArray> data, PosByteArray output) throws RemoteException;

    int transmitCmd(byte[] input, PosByteArray output) throws RemoteException;

    int transmitRawCmd(byte[] input, PosByteArray output) throws RemoteException;

    int removeCard() throws RemoteException;

    int close(IBinder cb) throws RemoteException;

    abstract class Stub implements IPosFelicaCardReaderImpl {

        public static IPosFelicaCardReaderImpl asInterface(IBinder binder) {
            // Every binder, null included, gives a NotConnected here, while an AIDL-generated
            // asInterface returns null for a null binder and otherwise a Proxy that calls the
            // service.
            return new NotConnected();
        }
    }

    class NotConnected implements IPosFelicaCardReaderImpl {
        @Override
        public int open(IBinder cb) {
            return -1;
        }

        @Override
        public int setParameters(String params) {
            return -1;
        }

        @Override
        public String getParameters() {
            return "";
        }

        @Override
        public int detect(byte[] sysCode, int reqCode, int timeslot) {
            return -1;
        }

        @Override
        public PosCardReaderInfo getCardReaderInfo() {
            return null;
        }

        @Override
        public int requestService(byte[] idm, List<PosByteArray> nodes, PosByteArray output) {
            return -1;
        }

        @Override
        public int readNoSecure(byte[] idm, List<PosByteArray> srvs, List<PosByteArray> blks, PosByteArray output) {
            return -1;
        }

        @Override
        public int writeNoSecure(byte[] idm, List<PosByteArray> srvs, List<PosByteArray> blks, List<PosByteArray> data, PosByteArray output) {
            return -1;
        }

        @Override
        public int transmitCmd(byte[] input, PosByteArray output) {
            return -1;
        }

        @Override
        public int transmitRawCmd(byte[] input, PosByteArray output) {
            return -1;
        }

        @Override
        public int removeCard() {
            return -1;
        }

        @Override
        public int close(IBinder cb) {
            return -1;
        }
    }
}
