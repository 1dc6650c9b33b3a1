/*
 * Bundles the settings for one PIN entry request: key index, card number, online flag, length
 * bounds, timeout, block format, prompt text, key scheme, cipher and keyboard type. Every field
 * starts with a usable default, so a caller sets only what differs; setters store values as given
 * with no range or null checks.
 */
package com.sytadex.sdk.entity;

import com.sytadex.sdk.constant.ArithmeticType;
import com.sytadex.sdk.constant.KeyManagementSystem;
import com.sytadex.sdk.constant.PinFormat;
import com.sytadex.sdk.constant.PinKeyboardType;

public class PinInputParam {

    private int keyIndex = 0;
    /**
     * Starts as an empty string rather than null, so string use of the PAN works before setPan is
     * called; passing null to setPan undoes that.
     */
    private String pan = "";
    private boolean isOnline = true;
    private int maxPinLimit = 6;
    /**
     * The defaults ask for exactly six digits because minPinLimit and maxPinLimit are both 6;
     * widening the range means changing both, and nothing here keeps the minimum at or below the
     * maximum.
     */
    private int minPinLimit = 6;
    /**
     * Stored as a bare int; its unit is whatever the consumer of this object applies.
     */
    private int timeout = 60;
    private PinFormat pinBlockFormat = PinFormat.PINPAD_PIN_FORMAT_0;
    private String promptString = "Please input the password";
    private KeyManagementSystem keyManagementSystem = KeyManagementSystem.MKSK;
    private ArithmeticType arithmeticType = ArithmeticType.DES;
    private PinKeyboardType pinKeyboardType = PinKeyboardType.RANDOM;

    public ArithmeticType getArithmeticType() {
        return arithmeticType;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public KeyManagementSystem getKeyManagementSystem() {
        return keyManagementSystem;
    }

    public int getMaxPinLimit() {
        return maxPinLimit;
    }

    public int getMinPinLimit() {
        return minPinLimit;
    }

    public String getPan() {
        return pan;
    }

    public PinFormat getPinBlockFormat() {
        return pinBlockFormat;
    }

    public PinKeyboardType getPinKeyboardType() {
        return pinKeyboardType;
    }

    public String getPromptString() {
        return promptString;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setArithmeticType(ArithmeticType arithmeticType) {
        this.arithmeticType = arithmeticType;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKeyManagementSystem(KeyManagementSystem keyManagementSystem) {
        this.keyManagementSystem = keyManagementSystem;
    }

    public void setMaxPinLimit(int maxPinLimit) {
        this.maxPinLimit = maxPinLimit;
    }

    public void setMinPinLimit(int minPinLimit) {
        this.minPinLimit = minPinLimit;
    }

    /**
     * The field is isOnline but the accessors are isOnline() and setOnline(), following the
     * boolean bean convention.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPinBlockFormat(PinFormat pinBlockFormat) {
        this.pinBlockFormat = pinBlockFormat;
    }

    public void setPinKeyboardType(PinKeyboardType pinKeyboardType) {
        this.pinKeyboardType = pinKeyboardType;
    }

    public void setPromptString(String promptString) {
        this.promptString = promptString;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Prints arithmeticType under the label encryptionType, so logs use a different name from the
     * field and its accessors.
     */
    @Override
    public String toString() {
        return "PinInputParam{" +
                "keyIndex=" + keyIndex +
                ", isOnline=" + isOnline +
                ", pan='" + pan + '\'' +
                ", maxPinLimit=" + maxPinLimit +
                ", minPinLimit=" + minPinLimit +
                ", timeout=" + timeout +
                ", promptString='" + promptString + '\'' +
                ", keyManagementSystem=" + keyManagementSystem +
                ", pinBlockFormat=" + pinBlockFormat +
                ", encryptionType=" + arithmeticType +
                ", pinKeyboardType=" + pinKeyboardType +
                '}';
    }

}
