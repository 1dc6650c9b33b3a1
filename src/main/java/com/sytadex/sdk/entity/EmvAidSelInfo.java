/*
 * Describes one EMV application entry (AID, label, preferred name, priority and two flag bytes)
 * and can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel is read back
 * positionally; CREATOR is the hook the platform uses to rebuild instances.
 */
package com.sytadex.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EMV AID结构体
 */
public class EmvAidSelInfo implements Parcelable {

    private byte[] aid;
    private byte[] label;
    private byte[] preferredName;
    private int priority;
    /**
     * 是否启用
     */
    private byte enable;
    /**
     * 是否可发卡
     */
    private byte iss;

    public EmvAidSelInfo() {
    }

    public byte[] getAid() {
        return aid;
    }

    public byte getEnable() {
        return enable;
    }

    public byte getIss() {
        return iss;
    }

    public byte[] getLabel() {
        return label;
    }

    public byte[] getPreferredName() {
        return preferredName;
    }

    public int getPriority() {
        return priority;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public void setEnable(byte enable) {
        this.enable = enable;
    }

    public void setIss(byte Iss) {
        this.iss = Iss;
    }

    public void setLabel(byte[] label) {
        this.label = label;
    }

    public void setPreferredName(byte[] preferredName) {
        this.preferredName = preferredName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; newArray returns an array of null slots of the requested size.
     */
    public static final Creator<EmvAidSelInfo> CREATOR = new Creator<EmvAidSelInfo>() {
        @Override
        public EmvAidSelInfo createFromParcel(Parcel source) {
            return new EmvAidSelInfo(source);
        }

        @Override
        public EmvAidSelInfo[] newArray(int size) {
            return new EmvAidSelInfo[size];
        }
    };

    /**
     * Reads aid, label, preferredName, priority, enable and iss in exactly the order writeToParcel
     * writes them, so a new field must go at the same position in both methods. A null array
     * written by writeByteArray comes back as null from createByteArray.
     */
    protected EmvAidSelInfo(Parcel in) {
        this.aid = in.createByteArray();
        this.label = in.createByteArray();
        this.preferredName = in.createByteArray();
        this.priority = in.readInt();
        this.enable = in.readByte();
        this.iss = in.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.aid);
        dest.writeByteArray(this.label);
        dest.writeByteArray(this.preferredName);
        dest.writeInt(this.priority);
        dest.writeByte(this.enable);
        dest.writeByte(this.iss);
    }
}
