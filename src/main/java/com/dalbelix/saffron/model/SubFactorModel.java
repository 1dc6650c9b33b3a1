/*
 * Plain parcelable value holding fourteen numbers, eleven int and three double, with a getter and
 * a setter for each. The Parceler annotation pairs it with SubFactorModel$$Parcelable, which
 * builds an empty instance and assigns the package-private fields directly, in its own order.
 */
package com.dalbelix.saffron.model;

import org.parceler.Parcel;

@Parcel
public class SubFactorModel {
    /**
     * Package-private so the parcel class in this package can assign them; renaming a field or
     * changing its type needs matching changes in that class's write and read.
     */
    int sfcId;
    int fsaService;
    int fsaTransfer;
    int fsaDiscount;
    int fsaTax;
    int fsaToll;
    int fsaSubAddMoney;
    /**
     * factorSum, sfcItemsSum and sumItem are the only doubles; they travel through writeDouble and
     * readDouble.
     */
    double factorSum;
    double sfcItemsSum;
    int fsaDiscountPercent;
    int sfcRowDiscountCost;
    double sumItem;
    int taxPercent;
    int tolPercent;

    /**
     * read() in the parcel class calls this and then fills every field itself, so it must stay
     * free of arguments.
     */
    public SubFactorModel() {
        // Required default constructor for Parceler
    }


    /**
     * Arguments follow the field declaration order, which differs from the parcel order, so
     * positional calls must match this list; e.g. the eighth argument is factorSum.
     */
    public SubFactorModel(int sfcId, int fsaService, int fsaTransfer, int fsaDiscount, int fsaTax, int fsaToll,
                          int fsaSubAddMoney, double factorSum, double sfcItemsSum, int fsaDiscountPercent,
                          int sfcRowDiscountCost, double sumItem, int taxPercent, int tolPercent) {
        this.sfcId = sfcId;
        this.fsaService = fsaService;
        this.fsaTransfer = fsaTransfer;
        this.fsaDiscount = fsaDiscount;
        this.fsaTax = fsaTax;
        this.fsaToll = fsaToll;
        this.fsaSubAddMoney = fsaSubAddMoney;
        this.factorSum = factorSum;
        this.sfcItemsSum = sfcItemsSum;
        this.fsaDiscountPercent = fsaDiscountPercent;
        this.sfcRowDiscountCost = sfcRowDiscountCost;
        this.sumItem = sumItem;
        this.taxPercent = taxPercent;
        this.tolPercent = tolPercent;
    }

    public int getSfcId() {
        return sfcId;
    }

    public void setSfcId(int sfcId) {
        this.sfcId = sfcId;
    }

    public int getFsaService() {
        return fsaService;
    }

    public void setFsaService(int fsaService) {
        this.fsaService = fsaService;
    }

    public int getFsaTransfer() {
        return fsaTransfer;
    }

    public void setFsaTransfer(int fsaTransfer) {
        this.fsaTransfer = fsaTransfer;
    }

    public int getFsaDiscount() {
        return fsaDiscount;
    }

    public void setFsaDiscount(int fsaDiscount) {
        this.fsaDiscount = fsaDiscount;
    }

    public int getFsaTax() {
        return fsaTax;
    }

    public void setFsaTax(int fsaTax) {
        this.fsaTax = fsaTax;
    }

    public int getFsaToll() {
        return fsaToll;
    }

    public void setFsaToll(int fsaToll) {
        this.fsaToll = fsaToll;
    }

    public int getFsaSubAddMoney() {
        return fsaSubAddMoney;
    }

    public void setFsaSubAddMoney(int fsaSubAddMoney) {
        this.fsaSubAddMoney = fsaSubAddMoney;
    }

    /**
     * Returns the double exactly as written, since writeDouble and readDouble carry it through a
     * parcel without rounding.
     */
    public double getFactorSum() {
        return factorSum;
    }

    public void setFactorSum(double factorSum) {
        this.factorSum = factorSum;
    }

    public double getSfcItemsSum() {
        return sfcItemsSum;
    }

    public void setSfcItemsSum(double sfcItemsSum) {
        this.sfcItemsSum = sfcItemsSum;
    }

    public int getFsaDiscountPercent() {
        return fsaDiscountPercent;
    }

    public void setFsaDiscountPercent(int fsaDiscountPercent) {
        this.fsaDiscountPercent = fsaDiscountPercent;
    }

    public int getSfcRowDiscountCost() {
        return sfcRowDiscountCost;
    }

    public void setSfcRowDiscountCost(int sfcRowDiscountCost) {
        this.sfcRowDiscountCost = sfcRowDiscountCost;
    }

    public double getSumItem() {
        return sumItem;
    }

    public void setSumItem(double sumItem) {
        this.sumItem = sumItem;
    }

    /**
     * taxPercent and tolPercent are ints, so no fraction can be stored in them.
     */
    public int getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(int taxPercent) {
        this.taxPercent = taxPercent;
    }

    public int getTolPercent() {
        return tolPercent;
    }

    public void setTolPercent(int tolPercent) {
        this.tolPercent = tolPercent;
    }
}
