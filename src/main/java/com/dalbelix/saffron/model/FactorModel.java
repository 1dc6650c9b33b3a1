package com.dalbelix.saffron.model;

import java.util.List;

import org.parceler.Parcel;

/**
 * Public no-arg constructor and package-private fields let the Parceler wrapper access the fields.
 * The list holds the factor's detail rows.
 */
@Parcel
public class FactorModel {

    String sfcDate;
    String sfcTime;
    int service;
    double discount;
    double tax;
    double subAddMoney;
    long sumItem;
    double taxPercent;
    long sfcTotal;
    String userName;
    String companyName;
    List<FactorDetailModel> list;
    int sfcNo;

    public FactorModel() {

    }

    /**
     * The list is stored by reference.
     */
    public FactorModel(String sfcDate, String sfcTime, int service, double discount, double tax, double subAddMoney, long sumItem, double taxPercent, long sfcTotal, String userName, String companyName, List<FactorDetailModel> list, int sfcNo) {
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

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getSubAddMoney() {
        return subAddMoney;
    }

    public void setSubAddMoney(double subAddMoney) {
        this.subAddMoney = subAddMoney;
    }

    public long getSumItem() {
        return sumItem;
    }

    public void setSumItem(long sumItem) {
        this.sumItem = sumItem;
    }

    public double getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(double taxPercent) {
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

    public List<FactorDetailModel> getList() {
        return list;
    }

    public void setList(List<FactorDetailModel> list) {
        this.list = list;
    }
}
