/*
 * Holds one line's name, count and undiscounted total as package-private fields, so
 * FactorDetailModel$$Parcelable can set them directly.
 */
package com.dalbelix.saffron.model;

import org.parceler.Parcel;

@Parcel
public class FactorDetailModel {

    String cmdName;
    int sfiCount;
    int sfiTotalWithoutDiscount;

    /**
     * FactorDetailModel$$Parcelable.read uses this constructor, then assigns the fields one by
     * one.
     */
    public FactorDetailModel() {
    }

    /**
     * Arguments go straight into the fields with no checks.
     */
    public FactorDetailModel(String cmdName, int sfiCount, int sfiTotalWithoutDiscount) {
        this.cmdName = cmdName;
        this.sfiCount = sfiCount;
        this.sfiTotalWithoutDiscount = sfiTotalWithoutDiscount;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public int getSfiCount() {
        return sfiCount;
    }

    public void setSfiCount(int sfiCount) {
        this.sfiCount = sfiCount;
    }

    public int getSfiTotalWithoutDiscount() {
        return sfiTotalWithoutDiscount;
    }

    public void setSfiTotalWithoutDiscount(int sfiTotalWithoutDiscount) {
        this.sfiTotalWithoutDiscount = sfiTotalWithoutDiscount;
    }
}
