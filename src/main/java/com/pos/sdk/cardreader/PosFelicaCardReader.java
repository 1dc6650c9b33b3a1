/*
 * Wraps a binder-based remote FeliCa card reader service behind a local object that tracks whether
 * the device is open. open() and close() pass a local Binder token to the service and set the open
 * flag from the service's return code, and the other operations refuse to run (returning -1 or
 * null) until open() has succeeded. Each call converts its Java arguments into the remote types
 * (byte[] lists become PosByteArray lists, Parameters becomes a flattened string) and forwards
 * them. A RemoteException is printed and swallowed, so callers see the same -1 or null as for a
 * failed call. The nested Parameters class holds reader settings as keyed values for setParameters
 * and getParameters.
 */
package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.PosLog;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取寻卡相关api接口
 */
public class PosFelicaCardReader {
    private static final String TAG = "PosFelicaCardReader";

    /**
     * Remote proxy obtained once in the constructor; if the binder yields no interface it stays
     * null, and every public call then throws NullPointerException instead of returning an error
     * code.
     */
    private IPosFelicaCardReaderImpl mCardReader;
    /**
     * Local open state, set only from the service's result in open() and close(); every other
     * operation checks it first, so it must be true before any detect, read, write or transmit.
     */
    private boolean mDeviceOpened;
    /**
     * Token created once per reader object and passed to both open() and close(), so the service
     * sees the same binder on the opening and closing calls.
     */
    private IBinder mCb;

    protected PosFelicaCardReader(IBinder cr) {
        mCardReader = IPosFelicaCardReaderImpl.Stub.asInterface(cr);
        mDeviceOpened = false;
        mCb = new Binder();
    }

    /**
     * Node ID size in bytes.
     */
    public static final int FELICA_NODE_SIZE = 2;

    /**
     * Block Number Size for short service.
     */
    public static final int FELICA_BLKN_SIZE_S = 2;

    /**
     * Service Code Size.
     */
    public static final int FELICA_CODE_SIZE = 1;

    /**
     * System Code Size.
     */
    public static final int FELICA_SYS_CODE_SIZE = 2;

    /**
     * Service Flag Size.
     */
    public static final int FELICA_SFLAG_SIZE = 1;

    /**
     * Block Number Size for long service.
     */
    public static final int FELICA_BLKN_SIZE_L = 3;

    /**
     * Polling Response Request Data Size.
     */
    public static final int FELICA_REQ_DATA_SIZE = 2;

    /**
     * ID Size.
     */
    public static final int FELICA_ID_SIZE = 8;

    /**
     * PM Size.
     */
    public static final int FELICA_PM_SIZE = 8;

    /**
     * Block size.
     */
    public static final int FELICA_BLOCK_SIZE = 16;

    /**
     * Counter size.
     */
    public static final int FELICA_CNT_SIZE = 1;

    /**
     * 打开FeliCa读卡器
     *
     * @return 0 打开成功 <li> -1 已打开或失败
     */
    public int open() {
        // Stays -1 when the remote call throws, so a RemoteException is reported as a plain
        // failure and the open flag is left false.
        int ret = -1;

        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        // A second open() without close() is rejected locally with -1 and never reaches the
        // service.
        if (mDeviceOpened) {
            PosLog.e(TAG, "open:: device is already opened!");
            return -1;
        }

        try {
            ret = mCardReader.open(mCb);
            // Only a return of exactly 0 counts as opened; any other code, including positive
            // values, leaves the reader closed.
            mDeviceOpened = (ret == 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 设置读取寻卡读取器相关参数
     *
     * @param p setting.
     * @return 设置结果 <li> -1 设置失败
     */
    public int setParameters(Parameters p) {
        int ret = -1;
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "setParameters:: device is not opened!");
            return -1;
        }

        try {
            // flatten() runs inside the try, but a null p throws NullPointerException, which is
            // not caught here and propagates to the caller.
            ret = mCardReader.setParameters(p.flatten());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取当前读取寻卡读取器相关参数.
     *
     * @return 当前参数，失败时为 null
     */
    public Parameters getParameters() {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "getParameters:: device is not opened!");
            return null;
        }

        try {
            Parameters p = new Parameters();
            // The service returns the settings as a string, which unflatten parses back into keyed
            // values, the reverse of what setParameters sends.
            String s = mCardReader.getParameters();
            p.unflatten(s);
            return p;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测FeliCa卡
     * <li> 默认 SYS CODE 0xFFFF, 请求代码 1, Time Slot 0.
     * @see #detect(byte[], int, int)
     */
    public int detect() {
        // Traced: detect() calls detect(0), which calls detect({0xFF, 0xFF}, 1, 0), so the
        // defaults are resolved in one place.
        return detect(0);
    }

    /**
     * 检测FeliCa卡
     * <li> 默认 SYS CODE 0xFFFF, 请求代码 1.
     * @see #detect(byte[], int, int)
     */
    public int detect(int timeslot) {
        // A new two-byte system code array is built on each call, so callers never share or change
        // it.
        return detect(new byte[]{(byte) 0xFF, (byte) 0xFF}, 1, timeslot);
    }

    /**
     * 遍历FeliCa卡.
     *
     * @param sysCode  System code.
     * @param reqCode  请求代码
     * @param timeslot 时隙(Time slot).
     * @return 检测结果 <li> -1 失败
     */
    public int detect(byte[] sysCode, int reqCode, int timeslot) {
        int ret = -1;
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "detect:: device is not opened!");
            return -1;
        }

        try {
            // No local check on sysCode length, reqCode or timeslot; the values go to the service
            // as given and its return code is passed back unchanged.
            ret = mCardReader.detect(sysCode, reqCode, timeslot);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Get Reader Information
     *
     * @return NULL失败<li>成功时的读卡器信息
     */
    public PosCardReaderInfo getCardReaderInfo() {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "getCardReaderInfo:: device is not opened!");
            return null;
        }

        try {
            return mCardReader.getCardReaderInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Request Service: 查询指定节点(Area Code/Service Code)
     */
    public int requestService(byte[] idm, List<byte[]> nodes, PosByteArray output) {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "requestService:: device is not opened!");
            return -1;
        }

        try {
            // Each node is wrapped with its own length, so nodes of different sizes are allowed; a
            // null list or null element throws NullPointerException, while an empty list is
            // forwarded as an empty list.
            List<PosByteArray> nodesArray = new ArrayList<>();
            for (byte[] node : nodes) {
                nodesArray.add(new PosByteArray(node, node.length));
            }

            return mCardReader.requestService(idm, nodesArray, output);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException, giving the same -1 as the not-opened case.
        return -1;
    }

    /**
     * Read Without Encryption: 读取指定服务的块数据
     */
    public int readNoSecure(byte[] idm, List<byte[]> srvs, List<byte[]> blks, PosByteArray output) {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "readNoSecure:: device is not opened!");
            return -1;
        }

        try {
            // Services and blocks are converted into two separate lists, keeping the caller's
            // order in each; neither list is checked against the other's size here.
            List<PosByteArray> srvsArray = new ArrayList<>();
            for (byte[] srv : srvs)
                srvsArray.add(new PosByteArray(srv, srv.length));

            List<PosByteArray> blksArray = new ArrayList<>();
            for (byte[] blk : blks)
                blksArray.add(new PosByteArray(blk, blk.length));

            return mCardReader.readNoSecure(idm, srvsArray, blksArray, output);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Write Without Encryption: 向指定服务的块写入数据
     */
    public int writeNoSecure(byte[] idm, List<byte[]> srvs, List<byte[]> blks, List<byte[]> data, PosByteArray output) {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "writeNoSecure:: device is not opened!");
            return -1;
        }

        try {
            List<PosByteArray> srvsArray = new ArrayList<>();
            for (byte[] srv : srvs)
                srvsArray.add(new PosByteArray(srv, srv.length));

            List<PosByteArray> blksArray = new ArrayList<>();
            for (byte[] blk : blks)
                blksArray.add(new PosByteArray(blk, blk.length));

            // The data blocks get a third list, built the same way, so pairing each block with its
            // data is left to the service.
            List<PosByteArray> dataArray = new ArrayList<>();
            for (byte[] dat : data)
                dataArray.add(new PosByteArray(dat, dat.length));

            return mCardReader.writeNoSecure(idm, srvsArray, blksArray, dataArray, output);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards the input bytes and output holder unchanged; a RemoteException leaves ret at -1.
     */
    public int transmitCmd(byte[] input, PosByteArray output) {
        int ret = -1;

        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "transmitCmd:: device is not opened!");
            return -1;
        }

        try {
            ret = mCardReader.transmitCmd(input, output);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same guard and error handling as transmitCmd, but it reaches the service's transmitRawCmd
     * entry point instead.
     */
    public int transmitRawCmd(byte[] input, PosByteArray output) {
        int ret = -1;

        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "transmitRawCmd:: device is not opened!");
            return -1;
        }

        try {
            ret = mCardReader.transmitRawCmd(input, output);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 移除FeliCa卡。
     *
     * @return 移除结果 <li> -1 失败
     */
    public int removeCard() {
        // -1 covers both a reader that is not open and a RemoteException; any other value is the
        // service's own result.
        int ret = -1;
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "removeCard:: device is not opened!");
            return -1;
        }

        try {
            ret = mCardReader.removeCard();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Rejected with -1 unless open, so a second close() after a successful one does not reach the
     * service.
     */
    public int close() {
        int ret = -1;

        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "close:: device is not opened!");
            return -1;
        }

        try {
            // The open flag is changed only when the call returns; after a RemoteException it
            // keeps its old value of true, so close() can be retried.
            ret = mCardReader.close(mCb);
            // stays opened if closing failed
            mDeviceOpened = (ret != 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each setter stores a value under one fixed key through the PosParameters base class, and the
     * matching getter reads it back by the same key; only what flatten() serializes from these
     * keys reaches the service.
     */
    public static class Parameters extends PosParameters {

        /**
         * These key strings are the names in the flattened form sent to and parsed from the
         * service, so renaming one breaks the exchange with it.
         */
        public static final String KEY_TYPE = "felica-type";
        public static final String KEY_READER_RATE = "felica-reader-rate";
        public static final String KEY_CARD_RATE = "felica-card-rate";
        public static final String KEY_FRAME_MODE = "felica-frame-mode";
        public static final String KEY_FRAME_WAIT_TIME = "felica-frame-wait-time";
        public static final String KEY_FRAME_GUARD_TIME = "felica-frame-guard-time";
        public static final String KEY_FRAME_SIZE = "felica-frame-size";
        public static final String KEY_CRC_ENABLE = "felica-crc-enable";

        public void setType(int type) {
            set(KEY_TYPE, type);
        }

        public int getType() {
            return getInt(KEY_TYPE);
        }

        public void setReaderRate(int rate) {
            set(KEY_READER_RATE, rate);
        }

        public int getReaderRate() {
            return getInt(KEY_READER_RATE);
        }

        public void setCardRate(int rate) {
            set(KEY_CARD_RATE, rate);
        }

        public int getCardRate() {
            return getInt(KEY_CARD_RATE);
        }

        public void setFrameMode(int mode) {
            set(KEY_FRAME_MODE, mode);
        }

        public int getFrameMode() {
            return getInt(KEY_FRAME_MODE);
        }

        public void setFrameWaitTime(int fwt) {
            set(KEY_FRAME_WAIT_TIME, fwt);
        }

        public int getFrameWaitTime() {
            return getInt(KEY_FRAME_WAIT_TIME);
        }

        public void setFrameGuardTime(int fgt) {
            set(KEY_FRAME_GUARD_TIME, fgt);
        }

        public int getFrameGuardTime() {
            return getInt(KEY_FRAME_GUARD_TIME);
        }

        public void setFrameSize(int size) {
            set(KEY_FRAME_SIZE, size);
        }

        public int getFrameSize() {
            return getInt(KEY_FRAME_SIZE);
        }

        /**
         * The only boolean setting; it is stored with the boolean set overload and read back with
         * getBoolean rather than getInt.
         */
        public void setCrcEnable(boolean enable) {
            set(KEY_CRC_ENABLE, enable);
        }

        public boolean getCrcEnable() {
            return getBoolean(KEY_CRC_ENABLE);
        }
    }
}
