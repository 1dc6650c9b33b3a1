/*
 * Converts between the SDK's enum constants and the plain int codes used in Bundles. Result codes
 * are decoded through a map built once in the static initializer from every SdkResultCode
 * constant; an unknown code becomes ERROR_CODE_NOT_DEFINED and is logged as an error. Each other
 * int-to-enum method scans its enum's values() in declaration order and returns the first constant
 * whose number matches. If nothing matches it returns the first declared constant, so an
 * unrecognised number never raises an error but silently maps to that default. The array helpers
 * convert element by element and keep length and order.
 */
package com.sytadex.sdk.utils;

import com.sytadex.sdk.constant.CardChannelType;
import com.sytadex.sdk.constant.CardType;
import com.sytadex.sdk.constant.CipherMode;
import com.sytadex.sdk.constant.EmvCvm;
import com.sytadex.sdk.constant.EmvProcessType;
import com.sytadex.sdk.constant.EmvTransactionType;
import com.sytadex.sdk.constant.KeyManagementSystem;
import com.sytadex.sdk.constant.KeyType;
import com.sytadex.sdk.constant.LedColor;
import com.sytadex.sdk.constant.LedState;
import com.sytadex.sdk.constant.LogLevel;
import com.sytadex.sdk.constant.MacAlgorithm;
import com.sytadex.sdk.constant.MifareKeyMode;
import com.sytadex.sdk.constant.NavigationKey;
import com.sytadex.sdk.constant.PinFormat;
import com.sytadex.sdk.constant.RFCardType;
import com.sytadex.sdk.constant.SdkResultCode;

import java.util.HashMap;
import java.util.Map;

public class EnumUtil {

    /**
     * Filled once when the class loads. Because put overwrites, if two SdkResultCode constants
     * shared a code, the later-declared one would be returned.
     */
    private static Map<Integer, SdkResultCode> sdkResultCodeToEnumValuesMapping = new HashMap<>();
    private static final String TAG = "EnumUtil";

    static{
        SdkResultCode[] resultCodes = SdkResultCode.values();
        for (int i = 0; i < resultCodes.length; i++){
            sdkResultCodeToEnumValuesMapping.put(resultCodes[i].getCode(), resultCodes[i]);
        }
    }

    private EnumUtil(){

    }

    /**
     * The output has the same length and order as the input, with each element set to getType() of
     * the matching card type. An empty array gives an empty array.
     */
    public static int[] castCardTypeToIntArray(CardType[] cardTypes){
        int[] cardTypeInt = new int[cardTypes.length];
        for(int i = 0, len = cardTypes.length; i < len; i++){
            cardTypeInt[i] = cardTypes[i].getType();
        }
        return cardTypeInt;
    }

    /**
     * Each int is decoded on its own by castIntToLedColor, so an unknown colour number becomes the
     * first declared LedColor in that slot. For example, input {a known number, an unknown number}
     * yields {that colour, the first constant}.
     */
    public static LedColor[] castIntArrayToLedColorArray(int[] ledColorInt){
        LedColor[] ledColors = new LedColor[ledColorInt.length];
        for(int i = 0, len = ledColorInt.length; i < len; i++){
            ledColors[i] = castIntToLedColor(ledColorInt[i]);
        }
        return ledColors;
    }

    /**
     * Matches against CipherMode.getValue() and returns the first declared constant when nothing
     * matches. If two constants share a value, the first declared one wins, which is the reverse
     * of the result-code map.
     */
    public static CipherMode castIntToAlgorithmMode(int val){
        CipherMode[] algorithmModes = CipherMode.values();
        for(int i = 0; i < algorithmModes.length; i++){
            if(val == algorithmModes[i].getValue()){
                return algorithmModes[i];
            }
        }
        return algorithmModes[0];
    }

    public static CardChannelType castIntToCardChannelType(int val){
        CardChannelType[] cardChannelTypes = CardChannelType.values();
        for(int i = 0; i < cardChannelTypes.length; i++){
            if(val == cardChannelTypes[i].getValue()){
                return cardChannelTypes[i];
            }
        }
        return cardChannelTypes[0];
    }

    /**
     * CardType is matched on getType() rather than getValue(); the fallback is again the first
     * declared constant.
     */
    public static CardType castIntToCardType(int val){
        CardType[] cardTypes = CardType.values();
        for(int i = 0; i < cardTypes.length; i++){
            if(val == cardTypes[i].getType()){
                return cardTypes[i];
            }
        }
        return cardTypes[0];
    }

    public static EmvCvm castIntToEmvCvm(int val){
        EmvCvm[] emvCvms = EmvCvm.values();
        for(int i = 0; i < emvCvms.length; i++){
            if(val == emvCvms[i].getValue()){
                return emvCvms[i];
            }
        }
        return emvCvms[0];
    }

    public static EmvProcessType castIntToEmvProcessType(int val){
        EmvProcessType[] emvProcessTypes = EmvProcessType.values();
        for(int i = 0; i < emvProcessTypes.length; i++){
            if(val == emvProcessTypes[i].getValue()){
                return emvProcessTypes[i];
            }
        }
        return emvProcessTypes[0];
    }

    public static KeyManagementSystem castIntToKeyManagementSystem(int val){
        KeyManagementSystem[] keyManagementSystems = KeyManagementSystem.values();
        for(int i = 0; i < keyManagementSystems.length; i++){
            if(val == keyManagementSystems[i].getValue()){
                return keyManagementSystems[i];
            }
        }
        return keyManagementSystems[0];
    }

    public static KeyType castIntToKeyType(int val){
        KeyType[] keyTypes = KeyType.values();
        for(int i = 0; i < keyTypes.length; i++){
            if(val == keyTypes[i].getValue()){
                return keyTypes[i];
            }
        }
        return keyTypes[0];
    }

    /**
     * LedColor is matched on getType(), the same number castLedColorArrayToIntArray writes out.
     */
    public static LedColor castIntToLedColor(int val){
        LedColor[] ledColors = LedColor.values();
        for(int i = 0; i < ledColors.length; i++){
            if(val == ledColors[i].getType()){
                return ledColors[i];
            }
        }
        return ledColors[0];
    }

    /**
     * LedState is also matched on getType().
     */
    public static LedState castIntToLedState(int val){
        LedState[] ledStates = LedState.values();
        for(int i = 0; i < ledStates.length; i++){
            if(val == ledStates[i].getType()){
                return ledStates[i];
            }
        }
        return ledStates[0];
    }

    public static LogLevel castIntToLogLevel(int val){
        LogLevel[] logLevels = LogLevel.values();
        for(int i = 0; i < logLevels.length; i++){
            if(val == logLevels[i].getValue()){
                return logLevels[i];
            }
        }
        return logLevels[0];
    }

    public static MacAlgorithm castIntToMacAlgorithm( int val ) {
        MacAlgorithm[] macAlgorithms = MacAlgorithm.values();
        for ( int i = 0; i < macAlgorithms.length; i++ ) {
            if ( val == macAlgorithms[ i ].getValue() ) {
                return macAlgorithms[ i ];
            }
        }
        return macAlgorithms[ 0 ];
    }

    /**
     * MifareKeyMode is matched on getVal(), not getValue().
     */
    public static MifareKeyMode castIntToMifareKeyMode(int val){
        MifareKeyMode[] mifareKeyModes = MifareKeyMode.values();
        for(int i = 0; i < mifareKeyModes.length; i++){
            if(val == mifareKeyModes[i].getVal()){
                return mifareKeyModes[i];
            }
        }
        return mifareKeyModes[0];
    }

    public static NavigationKey castIntToNavigationKey(int val) {
        NavigationKey[] navigationKeys = NavigationKey.values();
        for (int i = 0; i < navigationKeys.length; i++) {
            if (val == navigationKeys[i].getValue()) {
                return navigationKeys[i];
            }
        }
        return navigationKeys[0];
    }


    public static PinFormat castIntToPinFormat( int val ) {
        PinFormat[] pinFormats = PinFormat.values();
        for ( int i = 0; i < pinFormats.length; i++ ) {
            if ( val == pinFormats[ i ].getValue() ) {
                return pinFormats[ i ];
            }
        }
        return pinFormats[ 0 ];
    }

    public static RFCardType castIntToRFCardType(int val){
        RFCardType[] rfCardTypes = RFCardType.values();
        for(int i = 0; i < rfCardTypes.length; i++){
            if(val == rfCardTypes[i].getType()){
                return rfCardTypes[i];
            }
        }
        return rfCardTypes[0];
    }

    /**
     * Uses a map lookup instead of a scan. For a code such as 999 that no constant carries, it
     * logs "Unknown error code:999" and returns ERROR_CODE_NOT_DEFINED. It never returns null, so
     * callers can use the result without a null check.
     */
    public static SdkResultCode castIntToSdkResultCode(int val){
        SdkResultCode result = sdkResultCodeToEnumValuesMapping.get(val);
        if(result == null){
            result = SdkResultCode.ERROR_CODE_NOT_DEFINED;
            SdkLog.e(TAG, "Unknown error code:"+val);
        }
        return result;
    }

    /**
     * Matches getValue(); unknown numbers fall back to the first declared EmvTransactionType.
     */
    public static EmvTransactionType castIntToTransactionType(int val){
        EmvTransactionType[] emvTransType = EmvTransactionType.values();
        for(int i = 0; i < emvTransType.length; i++){
            if(val == emvTransType[i].getValue()){
                return emvTransType[i];
            }
        }
        return emvTransType[0];
    }

    /**
     * For known colours this is the inverse of castIntArrayToLedColorArray: each constant becomes
     * its getType() number, keeping order and length.
     */
    public static int[] castLedColorArrayToIntArray(LedColor[] ledColors){
        int[] ledColorInt = new int[ledColors.length];
        for(int i = 0, len = ledColors.length; i < len; i++){
            ledColorInt[i] = ledColors[i].getType();
        }
        return ledColorInt;
    }

}
