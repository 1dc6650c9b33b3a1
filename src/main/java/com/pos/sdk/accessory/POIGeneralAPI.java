/*
 * Exposes POS peripheral controls (status LEDs, beeper, RF contactless registers, factory flags,
 * version queries, cash drawer, scanner light, SP parameters and timeouts) through one
 * process-wide instance that forwards each call over Binder to the accessory system service.
 * RemoteException is swallowed, and methods that return something give null or -1 in that case. A
 * few methods do local work on top of the call: picking one TLV tag out of the system-info reply,
 * packing and unpacking RF temp-register TLVs, and sequencing the two cash-drawer writes. Events
 * flow the other way: the service calls the inner Binder stub, which posts Messages to a Handler,
 * which fans them out to the registered EventListeners on that Handler's looper. The service-side
 * callback is registered when the first listener is added and unregistered when the list becomes
 * empty, so register and unregister calls must be paired.
 */
package com.pos.sdk.accessory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.servicemanager.POIServiceManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * POS外设管理类，主要包含POS的一些附属设备如蜂鸣器、指示灯、IC卡及非接卡的相关管理
 */
public class POIGeneralAPI {
    /**
     * Tag for PosLog output; it is also passed to PosUtils.checkVersion in getSpVersion.
     */
    private static final String TAG = "POIGeneralAPI";
    /**
     * When false, the per-listener debug logging in registerListener, unregisterListener and
     * EventHandler is skipped.
     */
    private static final boolean DEBUG = PosConstants.DEBUG;

    /**
     * Created eagerly when the class loads, so the constructor's looper choice depends on the
     * thread that first touches this class.
     */
    private static POIGeneralAPI mInstance = new POIGeneralAPI();

    /**
     * 开灯命令(控制状态灯，即通知灯)
     * see setLed
     */
    public static final int LED_BLUE		= 0x10;//蓝色指示灯
    /**
     * Each LED color is a distinct single bit (0x10, 0x20, 0x40, 0x80); setLed and setLedFlash
     * pass the value to the service unchanged.
     */
    public static final int LED_GREEN		= 0x20;//绿色指示灯
    public static final int LED_YELLOW	    = 0x40;//黄色指示灯
    public static final int LED_RED	        = 0x80;//红色指示灯

    /**
     * 系统信息tag
     */
    public static final int SYSTEM_INFO_TAG_BATTERY_VOLTAGE = 0xA1;//电池电压

    /**
     * 定义非接卡的型号
     */
    public static final int RF_REGISTER_TYPE_A				= 0x3D;//typeA卡型号
    /**
     * setRFTempRegister packs type A and B tags as one 16-bit address-and-value item, and
     * getRFTempRegisterValue reads them back as alternating address and value bytes.
     */
    public static final int RF_REGISTER_TYPE_B				= 0x3E;//typeB卡型号

    public static final int RF_REGISTER_DIGITAL_TEST    	= 0x50;//数字编码
    public static final int RF_REGISTER_CARRIER_ON      	= 0x51;//载波开启
    public static final int RF_REGISTER_CARRIER_OFF			= 0x52;//载波关闭
    public static final int RF_REGISTER_CARRIER_RESET		= 0x53;//复位
    public static final int RF_REGISTER_WUPA				= 0x54;//type A唤醒命令
    public static final int RF_REGISTER_WUPB				= 0x55;//type B唤醒命令 UID包
    public static final int RF_REGISTER_POLLING				= 0x56;//寻卡
    public static final int RF_REGISTER_ACTIVE				= 0x57;//激活命令
    public static final int RF_REGISTER_TRANSAC_A			= 0x58;//typeA传输
    public static final int RF_REGISTER_TRANSAC_B			= 0x59;//typeB传输

    /**
     * Has its own case in setRFTempRegister, so it goes through the int overload of
     * PosTlv.constructTlvObject even though 0x36 lies inside the one-byte range checked there.
     */
    public static final int RF_REGISTER_CACHE_BUF_SIZE			= 0x36;//非接Cache size

    public static final int RF_REGISTER_TYPE_A_SENSITIVITY  = 0x37;//typeA敏感度
    public static final int RF_REGISTER_TYPE_B_SENSITIVITY  = 0x38;//typeB敏感度
    public static final int RF_REGISTER_TYPE_F_SENSITIVITY  = 0x39;//type F敏感度
    public static final int RF_REGISTER_TYPE_A_ANTENNA_GAIN = 0x3A;//type A天线增益
    public static final int RF_REGISTER_TYPE_B_ANTENNA_GAIN = 0x3B;//type B天线增益
    public static final int RF_REGISTER_TYPE_F_ANTENNA_GAIN = 0x3C;//type F天线增益

    public static final int RF_REGISTER_PERMIT_TYPE_FOR_DETECT = 0x3F;//定值

    /**
     * setRFTempRegister sends tags 0x31 through 0x3C (OCCV, MICV, sensitivity and antenna gain) as
     * a single byte, relying on these values being contiguous.
     */
    public static final int RF_REGISTER_TYPE_A_OCCV     = 0x31;//type A卡ocv
    public static final int RF_REGISTER_TYPE_M1_OCCV    = 0x32;//type M1卡ocv
    public static final int RF_REGISTER_TYPE_A_MICV		= 0x33;//type A卡micv
    public static final int RF_REGISTER_TYPE_B_MICV		= 0x34;//type B卡micv
    public static final int RF_REGISTER_TYPE_F_MICV		= 0x35;//type F卡micv

    public static final int RF_REGISTER_TYPE_A_MODULATION_SOURCE            = 0x4A;//Type A卡调制信号的源
    public static final int RF_REGISTER_TYPE_B_MODULATION_SOURCE            = 0x4B;//Type B卡调制信号的源
    public static final int RF_REGISTER_TYPE_F_MODULATION_SOURCE            = 0x4C;//Type F卡调制信号的源
    public static final int RF_REGISTER_TYPE_A_MODULATION_TABLE             = 0x4D;//Type A卡内部调制表
    public static final int RF_REGISTER_TYPE_B_MODULATION_TABLE             = 0x4E;//Type B卡内部调制表
    public static final int RF_REGISTER_TYPE_F_MODULATION_TABLE             = 0x4F;//Type F卡内部调制表

    public static final int RF_REGISTER_TYPE_F              = 0x40;//type F卡型号

    public static final int RF_REGISTER_TYPE_ISO15693       = 0x41;//ISO15693卡型号
    public static final int RF_REGISTER_ADDR                = 0x27;//寄存器地址

    /**
     * 应用场景：非加密非接、加密磁条卡接触、加密非接
     */
    public static final int PAYMENT_APPLICATION_SCENE_UNENCRYPTED		= 0x00;//非加密非接
    public static final int PAYMENT_APPLICATION_SCENE_MAG_ENCRYPTED	= 0x01;//加密磁条卡接触
    public static final int PAYMENT_APPLICATION_SCENE_ENCRYPTED		= 0x02;//加密非接

    /**
     * Version Type definitions (for getVersion call)
     */
    public static final int VERSION_TYPE_SP			= 0x01;//sp版本
    public static final int VERSION_TYPE_MP			= 0x02;//mp版本
    public static final int VERSION_TYPE_AP			= 0x03;//ap版本
    public static final int VERSION_TYPE_HW			= 0x04;//硬件版本
    public static final int VERSION_TYPE_SDK		= 0x05;//POSSDK版本
    public static final int VERSION_TYPE_PSN		= 0x06;//PSN
    public static final int VERSION_TYPE_DSN		= 0x07;//DSN
    public static final int VERSION_TYPE_DSN2		= 0x08;//DSN2
    public static final int VERSION_TYPE_KERNEL		= 0x09;//KERNEL
    public static final int VERSION_TYPE_FLASHID	= 0x0A;//FLASHID
    public static final int VERSION_TYPE_CUSTOMER_NAME	= 0x0B;//客户信息
    public static final int VERSION_TYPE_CUSTOMER_SUBNAME= 0x0C;//客户信息
    public static final int VERSION_TYPE_EXTERNAL_BASE	= 0xFF00;//扩展信息

    /**
     * Message.what codes that AccessoryListener posts and EventHandler switches on; they only need
     * to differ from each other.
     */
    private static final int ACCESSORY_MSG_ONINFO = 1;
    private static final int ACCESSORY_MSG_ONERROR = 2;
    private static final int ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET = 3;

    /**
     * Null only when neither the constructing thread nor the process has a looper; in that case
     * AccessoryListener drops every event.
     */
    private EventHandler mEventHandler;
    /**
     * One Binder stub is shared by all listeners, and the same instance goes to the service's
     * register and unregister calls so the two match.
     */
    private AccessoryListener mAccessoryListener;
    /**
     * Guarded by synchronizing on the list itself; EventHandler iterates over copies so a listener
     * may unregister from inside a callback.
     */
    private ArrayList<EventListener> mListeners = new ArrayList<EventListener>();

    /**
     * Prefers the calling thread's looper so callbacks arrive on that thread, and falls back to
     * the main looper.
     */
    private POIGeneralAPI() {
        //Post events to the current thread's looper or the main looper
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mAccessoryListener = new AccessoryListener();
    }

    /**
     * Looks the service up by name on every call instead of caching it. If the name is not
     * registered, asInterface returns null and the wrappers would throw NullPointerException,
     * which their RemoteException handlers do not catch.
     */
    private IPosAccessory getService() {
        return IPosAccessory.Stub.asInterface(ServiceManager.getService("com.pos.service.accessory"));
    }

    /**
     * 获取实例对象
     * @return 本类实例对象
     */
    public static POIGeneralAPI getDefault() {
        // Returns the single eagerly created instance; there is no lazy creation or locking.
        return mInstance;
    }

    /**
     * 设置系统时间
     * @param dateTime 传入要设置的时间
     */
    public void setDateTime(byte[] dateTime) {
        // dateTime is passed through unchanged. A RemoteException is only printed, so callers get
        // no failure signal.
        try {
            getService().setDateTime(dateTime);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前系统时间
     * @return 返回相关时间的byte数组，失败返回null
     */
    public byte[] getDateTime() {
        try {
            // Returns null both on RemoteException and when the service itself returns null.
            return getService().getDateTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取SP版本号
     * @return String . SP版本.
     * @see getVersion
     */
    public String getSpVersion() {
        try {
            // PosUtils.checkVersion runs before the remote call inside the same try, so only a
            // RemoteException from either call becomes a null result.
            PosUtils.checkVersion(TAG);
            return getService().getSpVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取AP版本号
     * @return String . AP版本.
     * @see getVersion
     */
    public String getApVersion() {
        try {
            return getService().getApVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取SDK版本号
     * @return String . SDK版本.
     * @see getVersion
     */
    public String getSdkVersion() {
        try {
            return getService().getSdkVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按版本类型获取版本信息
     * @param verType 版本类型，VERSION_TYPE_*
     * @return String . 对应的版本信息.
     * @see POIGeneralAPI#getSpVersion
     * @see POIGeneralAPI#getApVersion
     * @see POIGeneralAPI#getSdkVersion
     */
    public String getVersion(int verType) {
        try {
            // verType is forwarded unchecked; the VERSION_TYPE_* values are the expected inputs.
            return getService().getVersion(verType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置LED状态灯
     * @param iColor 颜色,其中iColor为LED_BLUE,LED_GREEN,LED_YELLOW,LED_RED
     * @param bOnOff 开或关
     */
    public void setLed(int iColor, boolean bOnOff) {
        try {
            // Color bits are forwarded untouched, with no check that iColor is one of the LED_*
            // constants.
            getService().setLed(iColor, bOnOff);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置LED状态灯
     * @param iColor 颜色,其中iColor为LED_BLUE,LED_GREEN,LED_YELLOW,LED_RED
     * @param iOnTime 灯亮时长ms
     * @param iOffTime 灯灭时长ms
     * @see POIGeneralAPI#setLed
     */
    public void setLedFlash(int iColor, int iOnTime, int iOffTime) {
        try {
            // The on and off times are forwarded in milliseconds without range checks.
            getService().setLedFlash(iColor, iOnTime, iOffTime);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置蜂鸣
     * @param bOnOff 蜂鸣器开
     * @param iFreq 频率
     * @param iOnTime 持续时间ms
     * @see POIGeneralAPI#setLed
     */
    public void setBeep(boolean bOnOff, int iFreq, int iOnTime) {
        try {
            getService().setBeep(bOnOff, iFreq, iOnTime);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置RF的寄存器
     * @param cardType 卡类型
     * @param regAddr 寄存器地址
     * @param val 传入要设置的值
     * @see POIGeneralAPI#getRFRegister
     */
    public void setRFRegister(int cardType, int regAddr, int val) {
        try {
            getService().setRFRegister(cardType, regAddr, val);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取RF的寄存器
     * @param inputValue 传入要获取的寄存器数据
     * @param response 返回相关tag的值
     * @return 0 :  success; -1 :  Parameter error or other error
     * @see POIGeneralAPI#setRFRegister
     */
    public int getRFRegister(byte[] inputValue, PosByteArray response) {
        try {
            // The service fills response in place. A -1 here means the Binder call failed, which
            // cannot be told apart from a -1 reported by the service.
            return getService().getRFRegister(inputValue, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取攻击日志
     * @param inputValue 传入的要获取的日志种类
     * @param response 返回的日志数据
     * @return 0 :  success; -1 :  Parameter error or other error
     */
    public int getAttackedLogs(byte[] inputValue, PosByteArray response) {
        try {
            return getService().getAttackedLogs(inputValue, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * i2c控制
     * @param bEnable 是否启用i2c独占
     * @return 0 :  success; -1 :  error
     * @see getRFRegister
     */
    public int switchI2CInteractive(byte[] bEnable, PosByteArray response) {
        try {
            // bEnable is a byte array, not a flag; its bytes and the response holder are forwarded
            // unchanged.
            return getService().switchI2CInteractive(bEnable, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 透传指令
     * @param bNeedResponse 是否需要返回数据
     * @param writeValue 传入的要透传的指令
     * @return response, 返回相关tag的值
     * @see getRFRegister
     */
    public int transmitRawCmd(boolean bNeedResponse, byte[] writeValue, PosByteArray response) {
        try {
            // bNeedResponse and response are forwarded as-is. The service interface also has
            // onTransmitRawCmdRet, which EventHandler delivers to listeners separately from this
            // return value.
            return getService().transmitRawCmd(bNeedResponse, writeValue, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取RF寄存器的值
     * @param cardType 卡类型
     * @param address 寄存器地址
     * @return 寄存器值，失败返回-1
     */
    public int getRFRegisterValue(int cardType, int address) {
        try {
            return getService().getRFRegisterValue(cardType, address);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置Factory Flag
     * @param index 设置index
     * @return 失败返回-1
     */
    public int setFactoryFlag(int index) {
        try {
            // Uses the same -1-on-Binder-failure convention; getFactoryFlag treats any negative
            // result as a failed check.
            return getService().setFactoryFlag(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 判断Factory flag
     * @param index 设置index
     * @return 判断相关index是否被置位，小于0是判断失败
     * @see setFactoryFlag
     */
    public int getFactoryFlag(int index) {
        try {
            return getService().getFactoryFlag(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 清除Factory flag
     * @param index 清除index
     * @return 失败返回-1
     */
    public int clearFactoryFlag(int index) {
        try {
            return getService().clearFactoryFlag(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置非接寄存器
     * @param tlvRawdata
     * @return 0 ：成功；其他值:失败
     * @see setRFRegister
     */
    public int setRFRegisterRaw(byte[] tlvRawdata) {
        try {
            // tlvRawdata must already be TLV encoded; setRFTempRegister builds such data for a
            // single tag.
            return getService().setRFRegisterRaw(tlvRawdata);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置非接临时寄存器
     * @param tlvRawdata
     * @return 0 ：成功；其他值:失败
     */
    public int setRFTempRegisterRaw(byte[] tlvRawdata) {
        try {
            // setRFTempRegister calls this after encoding one tag.
            return getService().setRFTempRegisterRaw(tlvRawdata);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取非接临时寄存器
     * @param inTlvRawdata
     * @param rspTlvRawdata
     * @return 0 ：成功；其他值:失败
     * @see setRFRegister
     */
    public int getRFTempRegisterValueRaw(byte[] inTlvRawdata, PosByteArray rspTlvRawdata) {
        try {
            // getRFTempRegisterValue calls the service method directly with null input instead of
            // going through this wrapper.
            return getService().getRFTempRegisterValueRaw(inTlvRawdata, rspTlvRawdata);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置终端参数
     * @param inputParamsToSp 传入TLV数据
     * @return std , 返回成功与否
     * @see setRFRegister
     */
    public int setParameters(byte[] inputParamsToSp, PosByteArray std) {
        try {
            // -1 covers Binder failure only; otherwise the service's own code is returned and std
            // is filled by the service.
            return getService().setParameters(inputParamsToSp, std);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置环境参数
     * @param propName
     * @param propValue
     * @return 0 ：成功；其他值:失败
     */
    public int setProperty(String propName, String propValue) {
        try {
            return getService().setProperty(propName, propValue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取系统信息
     * @return 0 ：成功；其他值:失败
     */
    public int getSystemInfo(int tag, PosByteArray response) {
        // A null response is rejected before any remote call, returning -1.
        if (response == null) {
            PosLog.e(TAG, "getSystemInfo:: invalid parameters!");
            return -1;
        }

        // Asks the byte[] overload for system info with an empty request array, then scans the
        // returned TLV chain for the requested tag.
        PosByteArray tmp = new PosByteArray();
        int ret = getSystemInfo(new byte[] {}, tmp);
        // A failed call or a null buffer skips the scan and returns ret, leaving response
        // unchanged.
        if ((ret == 0) && tmp.buffer != null) {
            PosTlv tlv = new PosTlv(tmp.buffer);
            while (tlv.isValidObject()) {
                // The first match wins. For example, tag 0xA1 (SYSTEM_INFO_TAG_BATTERY_VOLTAGE)
                // carrying a 2-byte value yields response.len 2 and a copy of those two bytes.
                if (tlv.getTag() == tag) {
                    byte[] data = tlv.getData();
                    response.buffer = Arrays.copyOf(data, data.length);
                    response.len = data.length;
                    return ret;
                }
                tlv.nextObject();
            }
        }
        // Reached with ret 0 when the tag is absent, so callers must check response.buffer rather
        // than rely on the return code alone.
        return ret;
    }

    /**
     * requestTag is forwarded as-is; the other overload sends an empty array. tlvInfo receives the
     * TLV-encoded reply.
     */
    public int getSystemInfo(byte[] requestTag, PosByteArray tlvInfo) {
        try {
            return getService().getSystemInfo(requestTag, tlvInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置扫码灯
     * @return 0 ：成功；其他值:失败
     */
    public int setScannerLed(boolean onOff) {
        try {
            return getService().setScannerLed(onOff);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 打开钱箱
     * @return 0 ：成功；其他值:失败
     */
    public int openCashbox() {
        try {
            return getService().openCashbox();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取SP版本号, 新增Spid作为参数
     * @param spId
     * @return String . SP版本.
     * @see com.pos.sdk.accessory.POIGeneralAPI#getSpVersion
     */
    public String getSpVersionEx(int spId) {
        try {
            return getService().getSpVersionEx(spId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置终端参数, 新增Spid作为参数
     * @param spId
     * @param inputParamsToSp which is Tlv format
     * @param response
     * @return 0:success  else失败
     * @see com.pos.sdk.accessory.POIGeneralAPI#setParameters
     */
    public int setParametersEx(int spId, byte[] inputParamsToSp, PosByteArray response) {
        try {
            // setScannerLed(int, boolean) and openCashbox(int) route their TLV writes through here
            // with a null response holder.
            return getService().setParametersEx(spId, inputParamsToSp, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置扫码灯, 新增Spid作为参数
     * @param spId
     * @return 0 ：成功；其他值:失败
     * @see com.pos.sdk.accessory.POIGeneralAPI#setScannerLed
     */
    public int setScannerLed(int spId, boolean onOff) {
        // Builds a TLV with tag 0x8F and an empty value and writes it to the given SP through
        // setParametersEx; the result is that call's return code.
        byte[] data = {};
        byte[] scanDatas = PosTlv.constructTlvObject(0x8F, data);
        return setParametersEx(spId, scanDatas, null);
    }

    /**
     * 打开钱箱, 新增Spid作为参数
     * @param spId
     * @return 0 ：成功；其他值:失败
     * @see com.pos.sdk.accessory.POIGeneralAPI#openCashbox
     */
    public int openCashbox(int spId) {
        int ret = -1;

        //set
        byte[] value = {0x00, 0x00};
        // The first of two writes of tag 0x8F to the given SP carries the value {0x00, 0x00}.
        byte[] flagDatas = PosTlv.constructTlvObject(0x8F, value);
        ret = setParametersEx(spId, flagDatas, null);
        if (ret == 0) {
            // The 500 ms pause separates the two writes. The second write is skipped when the
            // first fails, and the first write's code is then returned.
            PosUtils.delayms(500);  //delay 500ms

            //reset
            value[1] = 1;
            // The reused array now holds {0x00, 0x01}, and this second write's result becomes the
            // return value.
            flagDatas = PosTlv.constructTlvObject(0x8F, value);
            ret = setParametersEx(spId, flagDatas, null);
        }

        return ret;
    }


    /**
     * 透传指令, 新增Spid作为参数
     * @param spId
     * @param bNeedResponse 是否需要返回数据
     * @param writeValue 传入的要透传的指令
     * @return response, 返回相关tag的值
     * @see com.pos.sdk.accessory.POIGeneralAPI#transmitRawCmd
     */
    public int transmitRawCmdEx(int spId, boolean bNeedResponse, byte[] writeValue, PosByteArray response) {
        try {
            // Same as transmitRawCmd, but addressed to a specific SP index.
            return getService().transmitRawCmdEx(spId, bNeedResponse, writeValue, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置非接临时寄存器
     * @return 0 ：成功；其他值:失败
     * @see setRFTempRegisterRaw
     */
    public int setRFTempRegister(int cardType, int address, int value) {
        byte[] rawdata;
        // ret stays -1 if building the TLV throws, because the catch below handles any Exception.
        int ret = -1;
        try {
            switch (cardType) {
                case com.pos.sdk.accessory.POIGeneralAPI.RF_REGISTER_TYPE_A:// A卡和B卡,地址和值合在一起发，共16bit
                case com.pos.sdk.accessory.POIGeneralAPI.RF_REGISTER_TYPE_B:
                    // For type A or B, address fills the high byte and value the low byte: address
                    // 0x12 with value 0x34 gives 0x1234. value must be 0..255, since higher bits
                    // are OR-ed into the address byte and bits above 16 are dropped by the short
                    // cast.
                    short val = (short) ((address << 8) | value);
                    rawdata = PosTlv.constructTlvObject(cardType, val);
                    break;
                case com.pos.sdk.accessory.POIGeneralAPI.RF_REGISTER_CACHE_BUF_SIZE:
                    // Passes value as an int, so the int overload of constructTlvObject chooses
                    // the encoding.
                    rawdata = PosTlv.constructTlvObject(cardType, value);
                    break;
                default:
                    // Tags 0x31..0x3C other than 0x36 are narrowed to one byte, so value 0x1A5 is
                    // sent as 0xA5; tags outside that range use the int overload.
                    if ((cardType >= com.pos.sdk.accessory.POIGeneralAPI.RF_REGISTER_TYPE_A_OCCV) && (cardType <= com.pos.sdk.accessory.POIGeneralAPI.RF_REGISTER_TYPE_F_ANTENNA_GAIN)) { // occv、micv、敏感度、天线增益,1个字节
                        rawdata = PosTlv.constructTlvObject(cardType, (byte) value);
                    } else {
                        rawdata = PosTlv.constructTlvObject(cardType, value);
                    }
                    break;
            }
            // A non-zero result is logged and returned to the caller unchanged.
            ret = setRFTempRegisterRaw(rawdata);
            if (ret != 0) {
                PosLog.e(TAG, "setRFRegister:: failed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取非接临时寄存器
     * @return 寄存器值；未找到时返回获取结果
     * @see getRFTempRegisterValueRaw
     */
    public int getRFTempRegisterValue(int cardType, int address) {
        // Stays -1 on RemoteException; otherwise it holds the service return code.
        int ret = -1;
        PosByteArray response = new PosByteArray();
        try {
            // Fetches the whole temp-register set (null input) and searches it locally; address is
            // only consulted for type A and B tags.
            ret = getService().getRFTempRegisterValueRaw(null, response);
            if (ret == 0) {
                PosTlv tlv = new PosTlv(response.buffer);
                while (tlv.isValidObject()) {
                    if (tlv.getTag() == cardType) {
                        byte[] valueTemp = tlv.getData();
                        int another = 0;
                        switch (cardType) {
                            case com.pos.sdk.accessory.POIGeneralAPI.RF_REGISTER_TYPE_A:// A卡和B卡,数据为地址和值交替排列
                            case com.pos.sdk.accessory.POIGeneralAPI.RF_REGISTER_TYPE_B:
                                // Bytes alternate address, value. For example, data {0x12, 0x34,
                                // 0x20, 0x05} with address 0x20 returns 5, read as unsigned.
                                for (another = 0; another < valueTemp.length; another += 2) {
                                    if ((valueTemp[another] & 0xff) == address) {
                                        return valueTemp[another + 1] & 0xff;
                                    }
                                }
                                // An unmatched address leaves the switch, and the TLV scan
                                // continues with later objects.
                                break;
                            default:
                                // Other tags are decoded by data length: 1 byte as unsigned, 2 or
                                // 4 bytes big-endian via PosUtils. Any other length is logged and
                                // the scan continues.
                                switch (valueTemp.length) {
                                    case 1:
                                        return valueTemp[0] & 0xff;
                                    case 2:
                                        return PosUtils.bytesToShortBe(valueTemp);
                                    case 4:
                                        return PosUtils.bytesToIntBe(valueTemp);
                                    default:
                                        PosLog.e(TAG, "getRFTempRegisterValue:: Parse value length error, len= " + valueTemp.length);
                                        break;
                                }
                                break;
                        }
                    }
                    tlv.nextObject();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // When no value is decoded, this returns the service code, which is 0 on success, so a 0
        // result can mean either a register value of 0 or a missing tag.
        return ret;
    }

    /**
     * 检查天线开路短路
     * @param rspTlvRawdata [Rx parameters + Tx parameters]
     * @return 0 ：成功；其他值:失败
     */
    public int getAntennaPerformance(PosByteArray rspTlvRawdata) {
        try {
            return getService().getAntennaPerformance(rspTlvRawdata);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置默认的SP超时，在底层发送和接收一套命令的超时时间
     * @param timeoutMs 单位ms
     * @return 0：成功, 负值：失败
     * @see setSpCmdTimeout
     */
    public int setSpCmdTimeout(long timeoutMs) {
        // Uses the last SP index: when POIServiceManager reports 2 SPs, spId is 1.
        return setSpCmdTimeout(POIServiceManager.getDefault().getNumberOfSp() - 1, timeoutMs);
    }

    /**
     * 设置SP超时，在底层发送和接收一套命令的超时时间
     * @param spId
     * @param timeoutMs 单位ms
     * @return 0：成功, 负值：失败
     * @see setSpCmdTimeout
     */
    public int setSpCmdTimeout(int spId, long timeoutMs) {
        try {
            return getService().setSpCmdTimeout(spId, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置应用场景.
     * @param appType
     * @return 0：成功, -1: 失败
     */
    public int setApplicationScene(int appType) {
        try {
            // appType is forwarded unchecked; the PAYMENT_APPLICATION_SCENE_* constants are the
            // expected values.
            return getService().setApplicationScene(appType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取当前的应用场景.
     * @return 当前应用场景，PAYMENT_APPLICATION_SCENE_*；失败返回-1
     */
    public int getCurrentApplicationScene() {
        try {
            // The -1 returned on Binder failure lies outside the PAYMENT_APPLICATION_SCENE_*
            // values 0..2, so it can be told apart from a real scene.
            return getService().getCurrentApplicationScene();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Runs on Binder threads of this process and only converts each callback into a Message, so
     * listener code runs on the handler's looper.
     */
    private class AccessoryListener extends IPosAccessoryListener.Stub {
        @Override
        public void onInfo(int what, int extra) {
            if (mEventHandler != null) {
                // what and extra travel as arg1 and arg2 of the Message.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONINFO, what, extra));
            }
        }

        @Override
        public void onError(int what, int extra) {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONERROR, what, extra));
            }
        }

        @Override
        public void onTransmitRawCmdRet(byte[] response) {
            // The response array is carried as msg.obj and reaches every listener as the same
            // reference.
            if (mEventHandler != null)
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET, response));
        }
    }

    /**
     * Holds the outer instance to pass to listeners; as an inner class it also reads mListeners
     * directly.
     */
    private class EventHandler extends Handler {
        private POIGeneralAPI mAccessoryManager;

        public EventHandler(POIGeneralAPI accessoryManager, Looper looper) {
            super(looper);
            mAccessoryManager = accessoryManager;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case snapshots mListeners under its lock and calls the listeners in
            // registration order; an exception from one listener is logged and the rest still run.
            switch (msg.what) {
                case ACCESSORY_MSG_ONINFO: {
                    synchronized (mListeners) {
                        // Iterating over a copy keeps a register or unregister call from inside a
                        // callback from disturbing this loop; the lock is reentrant on the same
                        // thread, so such a nested call does not block.
                        for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                            try {
                                if (DEBUG)
                                    PosLog.d(TAG, "onInfo listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                                ((EventListener) listener).onInfo(mAccessoryManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onInfo failed", e);
                            }
                        }
                    }
                }
                break;
                case ACCESSORY_MSG_ONERROR: {
                    synchronized (mListeners) {
                        for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                            try {
                                if (DEBUG)
                                    PosLog.d(TAG, "onError listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                                ((EventListener) listener).onError(mAccessoryManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onError failed", e);
                            }
                        }
                    }
                }
                break;
                case ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET: {
                    synchronized (mListeners) {
                        for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                            try {
                                if (DEBUG)
                                    PosLog.d(TAG, "onTransmitRawCmdRet listener= " + listener);
                                ((EventListener) listener).onTransmitRawCmdRet(mAccessoryManager, (byte[]) msg.obj);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onTransmitRawCmdRet failed", e);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 监听接口
     */
    public interface EventListener {
        /**
         * @param manager
         * @param what
         * @param extra
         */
        void onInfo(POIGeneralAPI manager, int what, int extra);

        /**
         * @param manager
         * @param what
         * @param extra
         */
        void onError(POIGeneralAPI manager, int what, int extra);

        /**
         * 透传指令的异步返回
         *
         * @param manager
         * @param response
         */
        void onTransmitRawCmdRet(POIGeneralAPI manager, byte[] response);
    }

    /**
     * 注册状态监听接口。对于AIDL的实现，这里是挂一个listener。
     */
    public void registerListener(POIGeneralAPI.EventListener listener) {
        // Null and already registered listeners are ignored.
        synchronized (mListeners) {
            if (DEBUG)
                PosLog.d(TAG, "registerListener listener= " + listener);
            if (listener != null && !mListeners.contains(listener)) {
                // Without multi-user callback support, only the newest listener is kept and
                // earlier ones are dropped silently.
                if (!POIServiceManager.getDefault().isSupportMultiUsersCallback()) {
                    // Clear mListener first,only one listener has been registered at the same time.
                    mListeners.clear();
                }

                mListeners.add(listener);

                // The Binder stub is registered with the service when the list reaches one entry.
                // In single-listener mode that is true after every add, so the registration
                // repeats each time.
                if (mListeners.size() == 1) {
                    try {
                        getService().registerListener(mAccessoryListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 注销监听。
     * 删除一个listener
     */
    public void unregisterListener(POIGeneralAPI.EventListener listener) {
        if (DEBUG)
            PosLog.d(TAG, "unregisterListener listener= " + listener);
        synchronized (mListeners) {
            // Removing an unknown or null listener changes nothing, but if the list is then empty,
            // the service unregister call still runs.
            mListeners.remove(listener);
            if (mListeners.size() == 0) {
                try {
                    // Uses the same stub instance that registerListener passed, so the service can
                    // match it.
                    getService().unregisterListener(mAccessoryListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
