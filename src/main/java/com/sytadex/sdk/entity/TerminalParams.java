/*
 * Holds terminal parameters for a PBOC/EMV card process: currency and country codes, terminal type
 * and capability bytes, merchant and terminal identifiers, and integer on/off flags for
 * risk-management checks. Values go in and out through plain accessors with no checks and no
 * copying, so every field stays null or zero until it is set. The country code field is reachable
 * under two accessor names.
 */
package com.sytadex.sdk.entity;

public class TerminalParams {

    /**
     * PBOC 参数设置; 银行应用根据自己的需求自行设置
     */
    private byte posEntry;
    private byte[] referCurrCode;   // 参考币种代码
    private int referCurrExp;       // 参考币种指数
    private long referCurrCon;
    private byte[] termCountryCode;
    private int terminalType;
    /**
     * Capability arrays are stored as given; their length and byte layout are left to whoever
     * fills them.
     */
    private byte[] capability;
    private byte[] extCapability;
    private byte[] transCurrCode;   // 交易货币代码
    /**
     * In EMV use a currency exponent counts the digits after the decimal point, so with 2 an
     * amount of 1234 reads as 12.34.
     */
    private int transCurrExp;       // 交易货币指数
    private byte[] ics;
    /**
     * Each of these four flags is a plain int; the setters take any value, and only 0 and 1 carry
     * the meanings noted beside them.
     */
    private int is_DA_Support_CAPK_Checksum;    // - 是否需要执行对CAP公钥的校验和的认证 - 0:不执行;1:执行
    private int is_TRM_Support_VelocityCheck;   // - 是否执行终端频度检测 - 0:不执行;1:执行
    private int is_TRM_Support_FloorLimit;      // - 是否执行终端最低限额判断 - 0:不执行;1:执行
    private int is_TRM_Support_RandomSelect;    // - 是否执行终端随机选择 - 0:不执行;1:执行
    private byte[] terminalId;
    private byte[] merchantId;
    private byte[] merCategoryCode;
    private byte[] ifdSerialNum;
    /**
     * The merchant name is raw bytes, so the character encoding is chosen by the caller.
     */
    private byte[] merchantName;

    /**
     * Getters hand back the stored array itself, so writing into a returned array changes these
     * parameters too.
     */
    public byte[] getCapability() {
        return capability;
    }

    /**
     * Reads the same field as getTermCountryCode, so the two getters always agree.
     */
    public byte[] getCountryCode() {
        return termCountryCode;
    }

    public byte[] getExtCapability() {
        return extCapability;
    }

    public byte[] getIcs() {
        return ics;
    }

    public byte[] getIfdSerialNum() {
        return ifdSerialNum;
    }

    public int getIs_DA_Support_CAPK_Checksum() {
        return is_DA_Support_CAPK_Checksum;
    }

    public int getIs_TRM_Support_FloorLimit() {
        return is_TRM_Support_FloorLimit;
    }

    public int getIs_TRM_Support_RandomSelect() {
        return is_TRM_Support_RandomSelect;
    }

    public int getIs_TRM_Support_VelocityCheck() {
        return is_TRM_Support_VelocityCheck;
    }

    public byte[] getMerCategoryCode() {
        return merCategoryCode;
    }

    public byte[] getMerchantId() {
        return merchantId;
    }

    public byte[] getMerchantName() {
        return merchantName;
    }

    public byte getPosEntry() {
        return posEntry;
    }

    public byte[] getReferCurrCode() {
        return referCurrCode;
    }

    public int getReferCurrExp() {
        return referCurrExp;
    }

    public byte[] getTermCountryCode() {
        return termCountryCode;
    }

    public byte[] getTerminalId() {
        return terminalId;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public byte[] getTransCurrCode() {
        return transCurrCode;
    }

    public int getTransCurrExp() {
        return transCurrExp;
    }

    public void setCapability(byte[] capability) {
        this.capability = capability;
    }

    /**
     * Writes termCountryCode, the same field setTermCountryCode writes, so whichever setter runs
     * last decides the value.
     */
    public void setCountryCode(byte[] countryCode) {
        this.termCountryCode = countryCode;
    }

    public void setExtCapability(byte[] extCapability) {
        this.extCapability = extCapability;
    }

    public void setIcs(byte[] ics) {
        this.ics = ics;
    }

    public void setIfdSerialNum(byte[] ifdSerialNum) {
        this.ifdSerialNum = ifdSerialNum;
    }

    public void setIs_DA_Support_CAPK_Checksum(int is_DA_Support_CAPK_Checksum) {
        this.is_DA_Support_CAPK_Checksum = is_DA_Support_CAPK_Checksum;
    }

    public void setIs_TRM_Support_FloorLimit(int is_TRM_Support_FloorLimit) {
        this.is_TRM_Support_FloorLimit = is_TRM_Support_FloorLimit;
    }

    public void setIs_TRM_Support_RandomSelect(int is_TRM_Support_RandomSelect) {
        this.is_TRM_Support_RandomSelect = is_TRM_Support_RandomSelect;
    }

    public void setIs_TRM_Support_VelocityCheck(int is_TRM_Support_VelocityCheck) {
        this.is_TRM_Support_VelocityCheck = is_TRM_Support_VelocityCheck;
    }

    public void setMerCategoryCode(byte[] merCategoryCode) {
        this.merCategoryCode = merCategoryCode;
    }

    public void setMerchantId(byte[] merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(byte[] merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * posEntry is a single byte; it stays 0 unless this is called.
     */
    public void setPosEntry(byte posEntry) {
        this.posEntry = posEntry;
    }

    public void setReferCurrCode(byte[] referCurrCode) {
        this.referCurrCode = referCurrCode;
    }

    public void setReferCurrExp(int referCurrExp) {
        this.referCurrExp = referCurrExp;
    }

    public void setTermCountryCode(byte[] termCountryCode) {
        this.termCountryCode = termCountryCode;
    }

    public void setTerminalId(byte[] terminalId) {
        this.terminalId = terminalId;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public void setTransCurrCode(byte[] transCurrCode) {
        this.transCurrCode = transCurrCode;
    }

    /**
     * transCurrExp stays 0 until set, which under the exponent rule above treats amounts as whole
     * units.
     */
    public void setTransCurrExp(int transCurrExp) {
        this.transCurrExp = transCurrExp;
    }
}
