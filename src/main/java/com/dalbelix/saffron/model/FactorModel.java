/*
 * Holds one factor's header values, its money amounts and a list of FactorDetailModel lines. It is
 * marked with Parceler's @Parcel so it can be placed in an Android Parcel. The fields are
 * package-private, so FactorModel$$Parcelable in the same package reads and assigns them directly.
 * The getters and setters expose them one to one.
 */
package com.dalbelix.saffron.model;

import java.math.BigDecimal;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class FactorModel {

    String sfcDate;
    String sfcTime;
    int service;
    /**
     * discount, tax, subAddMoney and taxPercent are BigDecimal while sumItem and sfcTotal are
     * long; the parcel code carries each with its matching writer.
     */
    BigDecimal discount;
    BigDecimal tax;
    BigDecimal subAddMoney;
    long sumItem;
    BigDecimal taxPercent;
    long sfcTotal;
    String userName;
    String companyName;
    List<FactorDetailModel> list;
    int sfcNo;

    /**
     * FactorModel$$Parcelable.read uses this constructor to create an empty instance, then fills
     * each field.
     */
    public FactorModel() {

    }

    /**
     * Stores every argument as given; the list is kept by reference, so later changes to the
     * caller's list show here.
     */
    public FactorModel(String sfcDate, String sfcTime, int service, BigDecimal discount, BigDecimal tax, BigDecimal subAddMoney, long sumItem, BigDecimal taxPercent, long sfcTotal, String userName, String companyName, List<FactorDetailModel> list, int sfcNo) {
        this.sfcDate = sfcDate;
        this.sfcTime = sfcTime;
        this.service = service;
        this.discount = discount;
        this.tax = tax;
        this.subAddMoney = subAddMoney;
        this.sumItem = sumItem;
        this.taxPercent = taxPercent;
        this.sfcTotal = sfcTotal;
        this.userName = userName;
        this.companyName = companyName;
        this.list = list;
        this.sfcNo = sfcNo;
    }

    public int getSfcNo() {
        return sfcNo;
    }

    public void setSfcNo(int sfcNo) {
        this.sfcNo = sfcNo;
    }

    public String getSfcDate() {
        return sfcDate;
    }

    public void setSfcDate(String sfcDate) {
        this.sfcDate = sfcDate;
    }

    public String getSfcTime() {
        return sfcTime;
    }

    public void setSfcTime(String sfcTime) {
        this.sfcTime = sfcTime;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getSubAddMoney() {
        return subAddMoney;
    }

    public void setSubAddMoney(BigDecimal subAddMoney) {
        this.subAddMoney = subAddMoney;
    }

    public long getSumItem() {
        return sumItem;
    }

    public void setSumItem(long sumItem) {
        this.sumItem = sumItem;
    }

    public BigDecimal getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(BigDecimal taxPercent) {
        this.taxPercent = taxPercent;
    }

    public long getSfcTotal() {
        return sfcTotal;
    }

    public void setSfcTotal(long sfcTotal) {
        this.sfcTotal = sfcTotal;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Returns the held list itself, which may be null; callers that change it change this model.
     */
    public List<FactorDetailModel> getList() {
        return list;
    }

    /**
     * Accepts null; FactorModel$$Parcelable then writes the list size as -1.
     */
    public void setList(List<FactorDetailModel> list) {
        this.list = list;
    }
}
