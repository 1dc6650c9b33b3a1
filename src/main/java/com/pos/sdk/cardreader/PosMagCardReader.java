package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.PosLog;

/**
 * 磁条卡的读取
 */
public class PosMagCardReader {
    private static final String TAG = "PosMagCardReader";

    /**
     * Proxy from Stub.asInterface; if it is null, every public method throws NullPointerException.
     */
    private IPosMagCardReaderImpl mCardReader;
    private boolean mDeviceOpened;
    private IBinder mCb;

    protected PosMagCardReader(IBinder cr) {
        mCardReader = IPosMagCardReaderImpl.Stub.asInterface(cr);
        mDeviceOpened = false;
        // The same Binder is passed to open and close so the remote side can pair the two calls.
        mCb = new Binder();
    }

    /**
     * 用于识别第一个轨迹数据.
     */
    public static final int CARDREADER_TRACE_INDEX_0 = 0x00;
    /**
     * 用于识别第二个轨迹数据.
     */
    public static final int CARDREADER_TRACE_INDEX_1 = 0x01;
    /**
     * 用于识别第三个轨道数据.
     */
    public static final int CARDREADER_TRACE_INDEX_2 = 0x02;
    /**
     * 用于识别第四个轨迹数据.
     */
    public static final int CARDREADER_TRACE_INDEX_3 = 0x03;

    /**
     * 用于KEY类型TDK密钥.
     */
    public static final int CARDREADER_KEY_TYPE_TDK = 0x01;
    /**
     * 用于KEY类型DUKPT MAC密钥.
     */
    public static final int CARDREADER_KEY_TYPE_DUKPT_MAC = 0x02;
    /**
     * 用于KEY类型DUKPT数据请求密钥.
     */
    public static final int CARDREADER_KEY_TYPE_DUKPT_DATA_REQUEST = 0x03;
    /**
     * 用于KEY类型DUKPT数据响应密钥.
     */
    public static final int CARDREADER_KEY_TYPE_DUKPT_DATA_RESPONSE = 0x04;
    /**
     * 用于密钥类型DUKPT PIN.
     */
    public static final int CARDREADER_KEY_TYPE_DUKPT_PIN = 0x05;

    /**
     * ECB模式.
     */
    public static final int CARDREADER_MODE_ECB = 0x01;
    /**
     * CBC模式.
     */
    public static final int CARDREADER_MODE_CBC = 0x02;

    /**
     * 所有轨迹数据均为明文输出
     */
    public static final int CARDREADER_DATA_TYPE_PLAIN = 0x01;
    /**
     * 轨道数据使用指定密钥索引的 TDK 加密输出
     */
    public static final int CARDREADER_DATA_TYPE_ENCRYPT = 0x02;
    /**
     * 使用新密钥体系对轨迹数据进行加密
     */
    public static final int CARDREADER_DATA_TYPE_ENCRYPT_ZIOSK = 0x03;
    /**
     * 使用TransArmor密钥体系对轨迹数据进行加密
     */
    public static final int CARDREADER_DATA_TYPE_ENCRYPT_TRANSARMOR = 0x04;


    /**
     * 打开磁卡阅读器(明文输出)
     *
     * @return 0 or other result
     */
    public int open() {
        // Plain output ignores key type, key index and mode, so each is passed as -1 with a null
        // initVector; the padding byte 48 is passed as is.
        return open(CARDREADER_DATA_TYPE_PLAIN, -1, -1, -1, (byte) 48, null);
    }

    /**
     * 打开磁卡阅读器(加密输出)
     *
     * @param keyType    见 {@link #CARDREADER_KEY_TYPE_TDK} {@link #CARDREADER_KEY_TYPE_DUKPT_MAC}
     *                   {@link #CARDREADER_KEY_TYPE_DUKPT_DATA_REQUEST} {@link #CARDREADER_KEY_TYPE_DUKPT_DATA_RESPONSE}
     *                   {@link #CARDREADER_KEY_TYPE_DUKPT_PIN} 之一
     * @param keyIndex   密钥索引
     * @param mode       见 {@link #CARDREADER_MODE_ECB} {@link #CARDREADER_MODE_CBC}
     * @param padding    填充字节
     * @param initVector 初始向量
     * @return 0 or other result
     */
    public int open(int keyType, int keyIndex, int mode, byte padding, byte[] initVector) {
        // Shortcut that fixes dataType to CARDREADER_DATA_TYPE_ENCRYPT; the other encrypted data
        // types need the six-argument overload.
        return open(CARDREADER_DATA_TYPE_ENCRYPT, keyType, keyIndex, mode, padding, initVector);
    }


    /**
     * 打开磁卡阅读器
     *
     * @param dataType   见 {@link #CARDREADER_DATA_TYPE_PLAIN} {@link #CARDREADER_DATA_TYPE_ENCRYPT}
     *                   {@link #CARDREADER_DATA_TYPE_ENCRYPT_ZIOSK}, {@link #CARDREADER_DATA_TYPE_ENCRYPT_TRANSARMOR}之一
     * @param keyType    见 {@link #CARDREADER_KEY_TYPE_TDK} {@link #CARDREADER_KEY_TYPE_DUKPT_MAC}
     *                   {@link #CARDREADER_KEY_TYPE_DUKPT_DATA_REQUEST} {@link #CARDREADER_KEY_TYPE_DUKPT_DATA_RESPONSE}
     *                   {@link #CARDREADER_KEY_TYPE_DUKPT_PIN} 之一
     * @param keyIndex   密钥索引
     * @param mode       见 {@link #CARDREADER_MODE_ECB} {@link #CARDREADER_MODE_CBC}
     * @param padding    填充字节
     * @param initVector 初始向量
     * @return 0 or other result
     */
    public int open(int dataType, int keyType, int keyIndex, int mode, byte padding, byte[] initVector) {
        int ret = -1;

        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        // A second open is rejected locally with -1, the same value a remote failure gives.
        if (mDeviceOpened) {
            PosLog.e(TAG, "open:: device is already opened!");
            return -1;
        }

        try {
            ret = mCardReader.open(dataType, keyType, keyIndex, mode, padding, initVector, mCb);
            // The reader counts as open only on a 0 result; a RemoteException leaves ret at -1 and
            // the reader closed.
            mDeviceOpened = (ret == 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 检测磁卡
     *
     * @return 检测结果 <li> -1 失败
     */
    public int detect() {
        int ret = -1;

        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "detect:: device is not opened!");
            return -1;
        }

        try {
            ret = mCardReader.detect();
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
     * 根据指定索引获取轨迹数据
     *
     * @param index 索引{@link #CARDREADER_TRACE_INDEX_0}, {@link #CARDREADER_TRACE_INDEX_1},
     *              {@link #CARDREADER_TRACE_INDEX_2}, {@link #CARDREADER_TRACE_INDEX_3}
     * @return 轨迹数据，失败时为 null
     */
    public byte[] getTraceData(int index) {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "getTraceData:: device is not opened!");
            return null;
        }

        try {
            // index should be one of the CARDREADER_TRACE_INDEX_ values; it is forwarded without a
            // range check.
            return mCardReader.getTraceData(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据指定索引获取轨迹数据的KSN
     *
     * @param index 索引{@link #CARDREADER_TRACE_INDEX_0}, {@link #CARDREADER_TRACE_INDEX_1},
     *              {@link #CARDREADER_TRACE_INDEX_2}, {@link #CARDREADER_TRACE_INDEX_3}
     * @return KSN，失败时为 null
     */
    public byte[] getTraceDataKsn(int index) {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "getTraceDataKsn:: device is not opened!");
            return null;
        }

        try {
            // A null return means either not open or a remote exception; the two cases cannot be
            // told apart here.
            return mCardReader.getTraceDataKsn(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据指定索引获取屏蔽后的轨迹数据
     *
     * @param index 索引{@link #CARDREADER_TRACE_INDEX_0}, {@link #CARDREADER_TRACE_INDEX_1},
     *              {@link #CARDREADER_TRACE_INDEX_2}, {@link #CARDREADER_TRACE_INDEX_3}
     * @return 屏蔽后的轨迹数据，失败时为 null
     */
    public byte[] getTraceMaskData(int index) {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if (!mDeviceOpened) {
            PosLog.e(TAG, "getTraceMaskData:: device is not opened!");
            return null;
        }

        try {
            return mCardReader.getTraceMaskData(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 关闭当前刷卡器并断开连接。
     *
     * @return 0 or other result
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
            // A RemoteException skips the flag update, so the reader stays marked open and close
            // can be called again.
            ret = mCardReader.close(mCb);
            // stays opened if closing failed
            mDeviceOpened = (ret != 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
