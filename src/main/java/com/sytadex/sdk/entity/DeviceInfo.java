/*
 * Holds descriptive strings about the device and its software stack, filled in one setter at a
 * time and read back through matching getters; every field stays null until set, and nothing here
 * checks or derives any value.
 */
package com.sytadex.sdk.entity;

public class DeviceInfo {
    private String serialNumber;   //硬件序列号
    private String aarVersion;
    private String sdkVersion;
    private String manufacture;
    private String model;
    private String androidVersion;
    private String romVersion;
    /**
     * Named with a capital prefix, so its accessors are getSPVersion and setSPVersion and toString
     * prints it under the key SPVersion.
     */
    private String SPVersion;

    public String getAarVersion() {
        return aarVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getModel() {
        return model;
    }

    public String getRomVersion() {
        return romVersion;
    }

    /**
     * 获取安全模块版本
     */
    public String getSPVersion() {
        return SPVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Setters store the reference as passed; null is accepted and later shows up as 'null' in
     * toString.
     */
    public void setAarVersion(String aarVersion) {
        this.aarVersion = aarVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setSPVersion(String SPVersion) {
        this.SPVersion = SPVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so an unset field prints as 'null' and an empty one
        // as '', which keeps the two cases apart in logs.
        return "DeviceInfo{" +
                "serialNumber='" + serialNumber + '\'' +
                ", aarVersion='" + aarVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", manufacture='" + manufacture + '\'' +
                ", model='" + model + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", romVersion='" + romVersion + '\'' +
                ", SPVersion='" + SPVersion + '\'' +
                '}';
    }

}
