/*
 * Converts SDK entities and single values into Android Bundles for AIDL calls, and turns response
 * Bundles back into entities and SdkResult objects. The outgoing helpers either wrap one key/value
 * pair or flatten an entity field by field under fixed string keys. The matching readers use the
 * same keys, so TerminalParams and RFCardInfo survive a round trip only while both sides stay in
 * step. Every response reader takes the status from AidlDataKey.Result.CODE and decodes it with
 * EnumUtil.castIntToSdkResultCode. It copies a non-empty message from AidlDataKey.Result.MESSAGE
 * and reads a payload only when the result reports success.
 */
package com.sytadex.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.sytadex.sdk.constant.AidlDataKey;
import com.sytadex.sdk.constant.SdkResultCode;
import com.sytadex.sdk.entity.DeviceInfo;
import com.sytadex.sdk.entity.PinInputParam;
import com.sytadex.sdk.entity.RFCardInfo;
import com.sytadex.sdk.entity.SdkResult;
import com.sytadex.sdk.entity.TerminalParams;
import com.sytadex.sdk.entity.TransactionParameter;

public class AidlDataUtils {

    private AidlDataUtils() {

    }

    /**
     * A null or empty key gives back an empty Bundle rather than null, so callers always get a
     * Bundle to pass on. Every createBundle<Type> helper in this class follows the same rule.
     */
    public static Bundle createBundleBoolean(String key, boolean value) {
        Bundle dataBundle = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            dataBundle.putBoolean(key, value);
        }
        return dataBundle;
    }


    public static Bundle createBundleByte(String key, byte value) {
        Bundle dataBundle = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            dataBundle.putByte(key, value);
        }
        return dataBundle;
    }


    /**
     * A null value is still put under a non-empty key, so the receiver sees the key with a null
     * entry.
     */
    public static Bundle createBundleByteArray(String key, byte[] value) {

        Bundle dataBundle = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            dataBundle.putByteArray(key, value);
        }
        return dataBundle;
    }


    /**
     * Returns null for a null parameter. Enum-valued settings travel as their getValue() ints, so
     * the receiver must decode them with the same numbering. String fields such as pan and
     * promptString are stored even when they are null.
     */
    public static Bundle createBundleFromPinInputParam(PinInputParam pinInputParam) {
        Bundle dataBundle = null;
        if (pinInputParam != null) {
            dataBundle = new Bundle();
            dataBundle.putInt("keyIndex", pinInputParam.getKeyIndex());
            dataBundle.putBoolean("isOnline", pinInputParam.isOnline());
            dataBundle.putString("pan", pinInputParam.getPan());
            dataBundle.putInt("maxPinLimit", pinInputParam.getMaxPinLimit());
            dataBundle.putInt("minPinLimit", pinInputParam.getMinPinLimit());
            dataBundle.putInt("timeout", pinInputParam.getTimeout());
            dataBundle.putString("promptString", pinInputParam.getPromptString());
            dataBundle.putInt("keyManagementSystem", pinInputParam.getKeyManagementSystem().getValue());
            dataBundle.putInt("pinBlockFormat", pinInputParam.getPinBlockFormat().getValue());
            dataBundle.putInt("arithmeticType", pinInputParam.getArithmeticType().getValue());
            dataBundle.putInt("pinKeyboardType", pinInputParam.getPinKeyboardType().getValue());
        }
        return dataBundle;
    }

    /**
     * Starts from the Bundle built for the nested PIN input parameter and adds the transaction
     * fields to it. PIN and transaction keys therefore share one flat Bundle, and none of the key
     * names may collide. Amounts are stored as longs exactly as the getters return them, with no
     * scaling.
     */
    public static Bundle createBundleFromTransactionParameter(TransactionParameter emvParams) {
        Bundle dataBundle = null;
        if (emvParams != null) {
            dataBundle = createBundleFromPinInputParam(emvParams.getPinInputParam());
            dataBundle.putInt("transactionType", emvParams.getTransactionType().getValue());
            dataBundle.putInt("cardChannelType", emvParams.getCardChannelType().getValue());
            dataBundle.putInt("emvProcessType", emvParams.getEmvProcessType().getValue());
            dataBundle.putBoolean("forceInputPin", emvParams.isForceInputPin());
            dataBundle.putLong("amount", emvParams.getAmount());
            dataBundle.putLong("otherAmount", emvParams.getOtherAmount());
            dataBundle.putInt("seq", emvParams.getSeq());
        }
        return dataBundle;
    }

    /**
     * Stores the card id bytes and the numeric card type from RFCardType.getType().
     * getRFCardInfoFromBundle reads the same two keys back.
     */
    public static Bundle createBundleFromRFCardInfo(RFCardInfo info) {
        Bundle dataBundle = null;
        if (info != null) {
            dataBundle = new Bundle();
            dataBundle.putByteArray("id", info.getID());
            dataBundle.putInt("card_type", info.getRfCardType().getType());
        }
        return dataBundle;
    }

    /**
     * Flattens every TerminalParams field under a key named after it. Byte-array fields are stored
     * as given, posEntry as a single byte and the support flags as ints.
     * getTerminalParamFromBundle must use identical keys and types, because a Bundle getter called
     * with the wrong type returns its default instead of the stored value.
     */
    public static Bundle createBundleFromTerminalParams(TerminalParams terminalParams) {
        Bundle bundle = null;
        if (terminalParams != null) {
            bundle = new Bundle();
            bundle.putByteArray("transCurrCode", terminalParams.getTransCurrCode());
            bundle.putInt("transCurrExp", terminalParams.getTransCurrExp());
            bundle.putByteArray("merCategoryCode", terminalParams.getMerCategoryCode());

            bundle.putByteArray("merchantId", terminalParams.getMerchantId());
            bundle.putByteArray("termCountryCode", terminalParams.getTermCountryCode());
            bundle.putByteArray("terminalId", terminalParams.getTerminalId());
            bundle.putByteArray("ifdSerialNum", terminalParams.getIfdSerialNum());

            bundle.putByteArray("capability", terminalParams.getCapability());
            bundle.putInt("terminalType", terminalParams.getTerminalType());
            bundle.putByte("posEntry", terminalParams.getPosEntry());
            bundle.putByteArray("referCurrCode", terminalParams.getReferCurrCode());

            bundle.putInt("referCurrExp", terminalParams.getReferCurrExp());
            bundle.putByteArray("extCapability", terminalParams.getExtCapability());
            bundle.putByteArray("merchantName", terminalParams.getMerchantName());
            bundle.putByteArray("ics", terminalParams.getIcs());

            bundle.putInt("is_DA_Support_CAPK_Checksum", terminalParams.getIs_DA_Support_CAPK_Checksum());
            bundle.putInt("is_TRM_Support_FloorLimit", terminalParams.getIs_TRM_Support_FloorLimit());
            bundle.putInt("is_TRM_Support_RandomSelect", terminalParams.getIs_TRM_Support_RandomSelect());
            bundle.putInt("is_TRM_Support_VelocityCheck", terminalParams.getIs_TRM_Support_VelocityCheck());
        }
        return bundle;
    }

    /**
     * Builds a DeviceInfo from string keys in a response Bundle and returns null for a null
     * Bundle. The aar version is a fixed constant of this library rather than a value read from
     * the Bundle. Any missing key leaves that field null.
     */
    public static DeviceInfo getDeviceInfoFromBundle(Bundle bundle) {
        DeviceInfo deviceInfo = null;
        if (bundle != null) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setAarVersion("1.2.12.2");
            deviceInfo.setSdkVersion(bundle.getString("sdkVersion"));
            deviceInfo.setAndroidVersion(bundle.getString("androidVersion"));
            deviceInfo.setManufacture(bundle.getString("manufacture"));
            deviceInfo.setModel(bundle.getString("model"));
            deviceInfo.setRomVersion(bundle.getString("romVersion"));
            deviceInfo.setSerialNumber(bundle.getString("serialNumber"));
            deviceInfo.setSPVersion(bundle.getString("SPVersion"));
        }
        return deviceInfo;
    }

    public static Bundle createBundleInt(String key, int value) {
        Bundle dataBundle = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            dataBundle.putInt(key, value);
        }
        return dataBundle;
    }

    public static Bundle createBundleIntArray(String key, int[] value) {
        Bundle dataBundle = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            dataBundle.putIntArray(key, value);
        }
        return dataBundle;
    }

    public static Bundle createBundleLong(String key, long value) {
        Bundle dataBundle = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            dataBundle.putLong(key, value);
        }
        return dataBundle;
    }


    public static Bundle createBundleString(String key, String value) {
        Bundle dataBundle = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            dataBundle.putString(key, value);
        }
        return dataBundle;
    }


    public static Bundle createBundleStringArray(String key, String[] value) {
        Bundle dataBundle = new Bundle();
        if (!TextUtils.isEmpty(key)) {
            dataBundle.putStringArray(key, value);
        }
        return dataBundle;
    }


    /**
     * Reverse of createBundleFromRFCardInfo. A missing card_type reads as 0. Any number with no
     * matching RFCardType falls back to the first declared constant inside EnumUtil rather than
     * failing.
     */
    public static RFCardInfo getRFCardInfoFromBundle(Bundle bundle) {
        RFCardInfo info = null;
        if (bundle != null) {
            info = new RFCardInfo();
            info.setID(bundle.getByteArray("id"));
            info.setRfCardType(EnumUtil.castIntToRFCardType(bundle.getInt("card_type")));
        }
        return info;
    }

    /**
     * Unlike the entity readers, this method and the result readers below have no null check, so
     * the response Bundle must not be null. An absent code reads as 0 and is then decoded like any
     * other number.
     */
    public static SdkResultCode getResponseCode(Bundle bundle) {
        return EnumUtil.castIntToSdkResultCode(bundle.getInt(AidlDataKey.Result.CODE));
    }

    /**
     * Reverse of createBundleFromTerminalParams; returns null for a null Bundle. Absent byte-array
     * keys give null fields, and absent int keys and an absent posEntry give 0.
     */
    public static TerminalParams getTerminalParamFromBundle(Bundle bundle) {
        TerminalParams terminalParams = null;
        if (bundle != null) {
            terminalParams = new TerminalParams();
            terminalParams.setTransCurrCode(bundle.getByteArray("transCurrCode"));
            terminalParams.setTransCurrExp(bundle.getInt("transCurrExp"));
            terminalParams.setMerCategoryCode(bundle.getByteArray("merCategoryCode"));

            terminalParams.setMerchantId(bundle.getByteArray("merchantId"));
            terminalParams.setTermCountryCode(bundle.getByteArray("termCountryCode"));
            terminalParams.setTerminalId(bundle.getByteArray("terminalId"));
            terminalParams.setIfdSerialNum(bundle.getByteArray("ifdSerialNum"));

            terminalParams.setCapability(bundle.getByteArray("capability"));
            terminalParams.setTerminalType(bundle.getInt("terminalType"));
            terminalParams.setPosEntry(bundle.getByte("posEntry"));
            terminalParams.setReferCurrCode(bundle.getByteArray("referCurrCode"));

            terminalParams.setReferCurrExp(bundle.getInt("referCurrExp"));
            terminalParams.setExtCapability(bundle.getByteArray("extCapability"));
            terminalParams.setMerchantName(bundle.getByteArray("merchantName"));
            terminalParams.setIcs(bundle.getByteArray("ics"));

            terminalParams.setIs_DA_Support_CAPK_Checksum(bundle.getInt("is_DA_Support_CAPK_Checksum"));
            terminalParams.setIs_TRM_Support_FloorLimit(bundle.getInt("is_TRM_Support_FloorLimit"));
            terminalParams.setIs_TRM_Support_RandomSelect(bundle.getInt("is_TRM_Support_RandomSelect"));
            terminalParams.setIs_TRM_Support_VelocityCheck(bundle.getInt("is_TRM_Support_VelocityCheck"));
        }
        return terminalParams;
    }

    /**
     * Compares the raw int with SdkResultCode.SUCCESS without decoding it, so an unknown code
     * simply counts as not successful and nothing is logged.
     */
    public static boolean isResponseSuccess(Bundle respBundle) {
        return SdkResultCode.SUCCESS.getCode() == (respBundle.getInt(AidlDataKey.Result.CODE));
    }

    /**
     * Builds a result with no payload. An empty or missing message selects the one-argument
     * SdkResult.error; otherwise the message is passed along with the decoded code.
     */
    public static SdkResult response2SdkResult(Bundle resonpse) {
        SdkResult result = null;
        int resultCode = resonpse.getInt(AidlDataKey.Result.CODE);
        String resultMsg = resonpse.getString(AidlDataKey.Result.MESSAGE);
        if (TextUtils.isEmpty(resultMsg)) {
            result = SdkResult.error(EnumUtil.castIntToSdkResultCode(resultCode));
        } else {
            result = SdkResult.error(EnumUtil.castIntToSdkResultCode(resultCode), resultMsg);
        }
        return result;
    }

    /**
     * The result is created through SdkResult.error with whatever code came back. The payload
     * under "data" is read only when isSuccess reports true for that code. On success with no
     * "data" key the payload is 0, not null. The Boolean, String, DeviceInfo, bytes and
     * TerminalParams readers below follow the same steps.
     */
    public static SdkResult<Integer> response2SdkResultOfIntegerData(Bundle resonpse){
        SdkResult<Integer> result = SdkResult.error(EnumUtil.castIntToSdkResultCode(resonpse.getInt(AidlDataKey.Result.CODE)));
        String resultMsg = resonpse.getString(AidlDataKey.Result.MESSAGE);
        if (!TextUtils.isEmpty(resultMsg)) {
            result.setMessage(resultMsg);
        }
        if(result.isSuccess()){
            result.setData(resonpse.getInt("data"));
        }
        return result;
    }


    /**
     * On success with a missing "data" key the payload is false.
     */
    public static SdkResult<Boolean> response2SdkResultOfBooleanData(Bundle resonpse){
        SdkResult<Boolean> result = SdkResult.error(EnumUtil.castIntToSdkResultCode(resonpse.getInt(AidlDataKey.Result.CODE)));
        String resultMsg = resonpse.getString(AidlDataKey.Result.MESSAGE);
        if (!TextUtils.isEmpty(resultMsg)) {
            result.setMessage(resultMsg);
        }
        if(result.isSuccess()){
            result.setData(resonpse.getBoolean("data"));
        }
        return result;
    }


    /**
     * On success with a missing "data" key the payload is null.
     */
    public static SdkResult<String> response2SdkResultOfStringData(Bundle resonpse){
        SdkResult<String> result = SdkResult.error(EnumUtil.castIntToSdkResultCode(resonpse.getInt(AidlDataKey.Result.CODE)));
        String resultMsg = resonpse.getString(AidlDataKey.Result.MESSAGE);
        if (!TextUtils.isEmpty(resultMsg)) {
            result.setMessage(resultMsg);
        }
        if(result.isSuccess()){
            result.setData(resonpse.getString("data"));
        }
        return result;
    }

    /**
     * DeviceInfo is read from the top level of the response Bundle, not from a nested "data"
     * entry, so its keys sit beside the code and message.
     */
    public static SdkResult<DeviceInfo> response2SdkResultOfDeviceInfo(Bundle resonpse){
        SdkResult<DeviceInfo> result = SdkResult.error(EnumUtil.castIntToSdkResultCode(resonpse.getInt(AidlDataKey.Result.CODE)));
        String resultMsg = resonpse.getString(AidlDataKey.Result.MESSAGE);
        if (!TextUtils.isEmpty(resultMsg)) {
            result.setMessage(resultMsg);
        }
        if(result.isSuccess()){
            result.setData(AidlDataUtils.getDeviceInfoFromBundle(resonpse));
        }
        return result;
    }

    public static SdkResult<byte[]> response2SdkResultOfBytesData(Bundle resonpse){
        SdkResult<byte[]> result = SdkResult.error(EnumUtil.castIntToSdkResultCode(resonpse.getInt(AidlDataKey.Result.CODE)));
        String resultMsg = resonpse.getString(AidlDataKey.Result.MESSAGE);
        if (!TextUtils.isEmpty(resultMsg)) {
            result.setMessage(resultMsg);
        }
        if(result.isSuccess()){
            result.setData(resonpse.getByteArray("data"));
        }
        return result;
    }

    /**
     * As with DeviceInfo, the terminal parameter keys are read from the top level of the response
     * Bundle.
     */
    public static SdkResult<TerminalParams> response2SdkResultOfTerminalParams(Bundle resonpse){
        SdkResult<TerminalParams> result = SdkResult.error(EnumUtil.castIntToSdkResultCode(resonpse.getInt(AidlDataKey.Result.CODE)));
        String resultMsg = resonpse.getString(AidlDataKey.Result.MESSAGE);
        if (!TextUtils.isEmpty(resultMsg)) {
            result.setMessage(resultMsg);
        }
        if(result.isSuccess()){
            result.setData(AidlDataUtils.getTerminalParamFromBundle(resonpse));
        }
        return result;
    }

    /**
     * General form of the typed readers. The payload is chosen by comparing dataType with fixed
     * Class objects by identity, so Integer.class matches but int.class does not. A null dataType,
     * or any type not listed, leaves the data unset even on success. Float payloads are handled
     * only here. Entity types are read from the top-level Bundle; an RFCardInfo response, for
     * example, carries "id" and "card_type" next to the code.
     */
    public static SdkResult response2SdkResult(Bundle respBundle, Class<?> dataType) {
        SdkResult result = SdkResult.error(EnumUtil.castIntToSdkResultCode(respBundle.getInt(AidlDataKey.Result.CODE)));
        String resultMsg = respBundle.getString(AidlDataKey.Result.MESSAGE);
        if (!TextUtils.isEmpty(resultMsg)) {
            result.setMessage(resultMsg);
        }
        if (result.isSuccess() && (dataType != null)) {
            if (dataType == Integer.class) {
                result.setData(respBundle.getInt("data"));
            } else if (dataType == Boolean.class) {
                result.setData(respBundle.getBoolean("data"));
            } else if (dataType == Float.class) {
                result.setData(respBundle.getFloat("data"));
            } else if (dataType == byte[].class) {
                result.setData(respBundle.getByteArray("data"));
            } else if (dataType == String.class) {
                result.setData(respBundle.getString("data"));
            } else if (dataType == DeviceInfo.class) {
                result.setData(AidlDataUtils.getDeviceInfoFromBundle(respBundle));
            } else if (dataType == TerminalParams.class) {
                result.setData(AidlDataUtils.getTerminalParamFromBundle(respBundle));
            } else if(dataType == RFCardInfo.class){
                result.setData(AidlDataUtils.getRFCardInfoFromBundle(respBundle));
            }
        }
        return result;
    }
}
