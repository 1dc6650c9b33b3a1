/*
 * Holds string keys that name services and their calls. Module names each service, and one nested
 * holder per service lists that service's method names. Those values match the method names in the
 * API interfaces; for example, CardApi.ICCCOMMAND is "iccCommand", like ICardApi.iccCommand. That
 * pairing fits the module and methodName arguments taken by IDispatchApi. Result lists keys for a
 * status code, a message and one value slot per data type.
 */
package com.sytadex.sdk.constant;

public class AidlDataKey {

    /**
     * Private, so the class is never instantiated; it only groups the static nested holders.
     */
    private AidlDataKey() {

    }

    /**
     * One name per service. The method holder mostly shares the module's name, but EMVCTRLAPI
     * ("EmvCtrlApi") pairs in name with the EmvController holder.
     */
    public static class Module {
        /**
         * These fields, like every field in this class, are public static but not final. They are
         * therefore not compile-time constants and cannot be case labels in a switch on a String,
         * so compare them with equals.
         */
        public static String CARDREADERAPI = "CardReaderApi";
        public static String CARDAPI = "CardApi";
        public static String SERIALPORTAPI = "SerialportApi";
        public static String SCANNERAPI = "ScannerApi";
        public static String PRINTERAPI = "PrinterApi";
        public static String PEDAPI = "PEDApi";
        public static String LEDAPI = "LedApi";
        public static String EMVAPI = "EmvApi";
        public static String EMVCTRLAPI = "EmvCtrlApi";
        public static String DEVICEAPI = "DeviceApi";
        public static String SDKMANAGER = "SdkManager";
    }

    /**
     * Result keys: CODE and MESSAGE carry the status, then one key per value type from STRING to
     * BYTES. A reader picks the key that matches the type it expects, such as BYTES for calls
     * returning SdkResult<byte[]>.
     */
    public static class Result {
        public static String CODE = "code";
        public static String MESSAGE = "message";
        public static String STRING = "string";
        public static String INT = "int";
        public static String LONG = "long";
        public static String FLOAT = "float";
        public static String DOUBLE = "double";
        public static String BYTE = "byte";
        public static String BYTES = "bytes";
    }

    /**
     * SETLEVEL's value is upper case, unlike the camel-case method names elsewhere; String.equals
     * is case sensitive, so the exact spelling matters.
     */
    public static class LOG {
        public static String SETLEVEL = "SETLEVEL";
    }

    /**
     * Method names for ICardReaderApi's searchCard and cancel.
     */
    public static class CardReaderApi {
        public static String SEARCHCARD = "searchCard";
        public static String CANCEL = "cancel";
    }

    /**
     * Twenty method-name keys for ICardApi, listed in the interface's order. The values keep their
     * exact case; for example, M1WRITEBLOCK is "m1writeBlock" with a lower-case w, as in the
     * interface.
     */
    public static class CardApi {
        public static String MAGSTRIPECARDOPEN = "magStripeCardOpen";
        public static String MAGSTRIPECARDCLOSE = "magStripeCardClose";
        public static String ICCPOWERON = "iccPowerOn";
        public static String ICCPOWEROFF = "iccPowerOff";
        public static String ICCRESET = "iccReset";
        public static String ICCGETSTATUS = "iccGetStatus";
        public static String ICCCOMMAND = "iccCommand";
        public static String ENABLESLOTSAM1 = "enableSotSAM1";
        public static String PICCFINDCARD = "piccFindCard";
        public static String PICCPOWEROFF = "piccPowerOff";
        public static String PICCPOWERON = "piccPowerOn";
        public static String PICCCHECKSTATE = "piccCheckState";
        public static String PICCCOMMAND = "piccCommand";
        public static String PICCOPENFIELDSTRENGTH = "piccOpenFieldStrength";
        public static String PICCCLOSEFIELDSTRENGTH = "piccCloseFieldStrength";
        public static String M1READBLOCK = "m1ReadBlock";
        public static String M1WRITEBLOCK = "m1writeBlock";
        public static String M1AUTHORIZATION = "m1Authorization";
        public static String M1ADDVALUE = "m1AddValue";
        public static String M1DEDUCTVALUE = "m1DeductValue";
    }

    /**
     * Method names for ISerialportApi's five calls, open through clearBuffer.
     */
    public static class SerialportApi {
        public static String OPEN = "open";
        public static String CLOSE = "close";
        public static String WRITE = "write";
        public static String READ = "read";
        public static String CLEARBUFFER = "clearBuffer";
    }

    /**
     * Method names for IScannerApi: startScan, stopScan and light.
     */
    public static class ScannerApi {
        public static String STARTSCAN = "startScan";
        public static String STOPSCAN = "stopScan";
        public static String LIGHT = "light";
    }

    /**
     * Method names for IPrinterApi's six calls, in the interface's order.
     */
    public static class PrinterApi {
        public static String INITPRINTER = "initPrinter";
        public static String CLOSEPRINTER = "closePrinter";
        public static String GETPRINTERSTATUS = "getPrinterStatus";
        public static String SETGRAYLEVEL = "setGrayLevel";
        public static String PAPERFEED = "paperFeed";
        public static String STARTPRINT = "startPrint";
    }

    /**
     * Method names for PIN entry, encryption, MAC and key loading. A constant's name need not
     * equal its value: DECRYPTION holds "decrypt" and WRITEMACKEY holds "writeMAKKey".
     */
    public static class PEDApi {
        public static String STARTPININPUT = "startPinInput";
        public static String CANCELPININPUT = "cancelPinInput";
        public static String ENCRYPT = "encrypt";
        public static String DECRYPTION = "decrypt";
        public static String GETMAC = "getMac";
        public static String CLEARALLKEY = "clearAllKey";
        public static String WRITEKEYTR31 = "writeKeyTR31";
        public static String INITDUKPTAES = "initDukptAes";
        public static String INCREASEKSN = "increaseKsn";
        public static String GETDUKPTKSN = "getDukptKsn";
        public static String WRITETMKKEY = "writeTMKKey";
        public static String WRITETMKTEXTKEY = "writeTMKTextKey";
        public static String WRITERSACERTIFICATE = "writeRSACertificate";
        public static String READRSACERTIFICATE = "readRSACertificate";
        public static String WRITEPIKKEY = "writePIKKey";
        public static String WRITEMACKEY = "writeMAKKey";
        public static String WRITETDKKEY = "writeTDKKey";
        public static String GETECCKEYPAIR = "getECCKeyPair";
        public static String WRITEDUKPTKEY = "writeDukptKey";
        public static String ENCRYPTECC = "encryptECC";
        public static String DECRYPTECC = "decryptECC";
        public static String RSAENCRYPT = "rsaEncrypt";
        public static String RSADECRYPT = "rsaDecrypt";
    }

    /**
     * Method names for LED control, operateLed and blinkLight.
     */
    public static class LedApi {
        public static String OPERATELED = "operateLed";
        public static String BLINKLIGHT = "blinkLight";
    }

    /**
     * Values match methods of IEmvTransactionController, such as start, getEmvData and
     * cancelTransaction, rather than the setup calls in EmvApi below.
     */
    public static class EmvController {
        public static String START = "start";
        public static String GETEMVDATA = "getEmvData";
        public static String SETINPUTAMOUNT = "setInputAmount";
        public static String CONFIRMMESSAGE = "confirmMessage";
        public static String SETAPPLICATIONSELECTION = "setApplicationSelection";
        public static String SETONLINERESPONSEDATA = "setonlineResponseData";
        public static String WAVECARDSECONDTIME = "waveCardSecondTime";
        public static String RECEIVEDPAN = "receivedPan";
        public static String CANCELTRANSACTION = "cancelTransaction";
    }

    /**
     * Method names for EMV setup: creating a transaction controller, CAPK and AID tables, terminal
     * parameters, the kernel version and a running-transaction query.
     */
    public static class EmvApi {
        public static String CREATETRANSACTIONCONTROLLER = "createTransactionController";
        public static String CLEARCAPK = "clearCapk";
        public static String ADDCAPKPARAM = "addCapkParam";
        public static String REMOVECAPK = "removeCapk";
        public static String CLEARAID = "clearAids";
        public static String ADDAIDPARAM = "addAidParam";
        public static String REMOVEAID = "removeAid";
        public static String GETTERMPARAM = "getTermParam";
        public static String SETTERMPARAM = "setTermParam";
        public static String GETKERNELVERSION = "getKernelVersion";
        public static String GETTERMPARAMTLV = "getTermParamTlv";
        public static String SETTERMPARAMTLV = "setTermParamTlv";
        public static String ISTRANSACTIONRUNNING = "isTransactionRunning";
    }

    /**
     * The first ten follow IDeviceApi's methods in order, from getDeviceInfo to
     * enableNavigationKey; REBOOT and SHUTDOWN come after them.
     */
    public static class DeviceApi {
        public static String GETDEVICEINFO = "getDeviceInfo";
        public static String GETSPTIME = "getSpTime";
        public static String GETSPRANDOM = "getSpRandom";
        public static String UPDATETIME = "updateTime";
        public static String TOGGLEGPRS = "toggleGprs";
        public static String TOGGLEWIFI = "toggleWifi";
        public static String INSTALLAPP = "installApp";
        public static String ADDSTARTUPAPP = "addStartupApp";
        public static String REMOVESTARTUPAPP = "removeStartupApp";
        public static String ENABLENAVIGATIONKEY = "enableNavigationKey";
        public static String REBOOT = "reboot";
        public static String SHUTDOWN = "shutdown";
    }
}
