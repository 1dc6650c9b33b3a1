/*
 * Mutable holder of an invoice's heading figures: totals, item count, discount, tax, toll, service
 * fee, transfer cost and rounding. Each amount is a BigDecimal that starts at zero, and each field
 * is public and also reachable through a plain getter and setter. Nothing here computes one figure
 * from another, so a caller that changes an input such as a percentage or a type must update the
 * matching result field itself.
 */
package com.dalbelix.saffron.model;

import java.math.BigDecimal;

public class InvoiceHeadings {

    /**
     * The zeros are built with scale 0, so compare amounts with compareTo rather than equals: new
     * BigDecimal("0").equals(new BigDecimal("0.00")) is false, while compareTo returns 0.
     */
    public BigDecimal Total=new BigDecimal("0");
    public BigDecimal ItemsTotal = new BigDecimal("0");
    public BigDecimal ItemsTotalAppliedInTaxCalculation=new BigDecimal("0");
    public BigDecimal ItemsTotalWithoutRowDiscount=new BigDecimal("0");
    /**
     * ItemsCount is a BigDecimal rather than an int, so it can hold fractional quantities.
     */
    public BigDecimal ItemsCount = new BigDecimal("0");
    public BigDecimal DiscountOnItems = new BigDecimal("0");
    /**
     * TaxPercentage and Tax are stored separately, and setting the percentage leaves Tax
     * unchanged; the same holds for TollPercentage and Toll.
     */
    public BigDecimal TaxPercentage = new BigDecimal("0");
    public BigDecimal Tax = new BigDecimal("0");
    public BigDecimal TollPercentage = new BigDecimal("0");
    public BigDecimal Toll = new BigDecimal("0");

    /**
     * DiscountValueParamter, DiscountType and Discount are set independently, so changing the
     * parameter or the type does not update Discount.
     */
    public BigDecimal DiscountValueParamter = new BigDecimal("0");
    public int DiscountType = 1;  // DISCOUNT TYPE . cash or percent
    public BigDecimal Discount = new BigDecimal("0");

    /**
     * The service fee follows the same pattern: the parameter, ServicesFeeType and ServicesFee are
     * independent fields, and ServicesFeeType also starts at 1.
     */
    public BigDecimal ServiceFeeValueParamter = new BigDecimal("0");
    public int ServicesFeeType = 1;  // ServicesFeeType cash or percent
    // meaning of NOT ServiceFeeIsPendingToSettlementTime is that : app support using service value and  Service Percent registered in POS
    public boolean ServiceFeeIsPendingToSettlementTime = false;
    public BigDecimal ServicesFee = new BigDecimal("0");

    public BigDecimal TransferCost = new BigDecimal("0");
    public boolean IsTransferCostNeedManualProcessingByOperator;
    /**
     * By Java field rules these transfer settings default to false and 0, unlike DiscountType and
     * ServicesFeeType, which start at 1.
     */
    public int TransferCostCalculationmode;
    public int TransferFeeType;

    //We store rouning of customer invoice here.
    public BigDecimal Rounding = new BigDecimal("0");

    /**
     * Getters return the stored object itself, and since BigDecimal is immutable, callers cannot
     * change the field through it.
     */
    public BigDecimal getTotal() {
        return Total;
    }

    /**
     * Setters store the given reference without checks, so passing null leaves a field that throws
     * NullPointerException in later BigDecimal arithmetic.
     */
    public void setTotal(BigDecimal total) {
        Total = total;
    }

    public BigDecimal getItemsTotal() {
        return ItemsTotal;
    }

    public void setItemsTotal(BigDecimal itemsTotal) {
        ItemsTotal = itemsTotal;
    }

    public BigDecimal getItemsTotalAppliedInTaxCalculation() {
        return ItemsTotalAppliedInTaxCalculation;
    }

    public void setItemsTotalAppliedInTaxCalculation(BigDecimal itemsTotalAppliedInTaxCalculation) {
        ItemsTotalAppliedInTaxCalculation = itemsTotalAppliedInTaxCalculation;
    }

    public BigDecimal getItemsTotalWithoutRowDiscount() {
        return ItemsTotalWithoutRowDiscount;
    }

    public void setItemsTotalWithoutRowDiscount(BigDecimal itemsTotalWithoutRowDiscount) {
        ItemsTotalWithoutRowDiscount = itemsTotalWithoutRowDiscount;
    }

    public BigDecimal getItemsCount() {
        return ItemsCount;
    }

    public void setItemsCount(BigDecimal itemsCount) {
        ItemsCount = itemsCount;
    }

    public BigDecimal getDiscountOnItems() {
        return DiscountOnItems;
    }

    public void setDiscountOnItems(BigDecimal discountOnItems) {
        DiscountOnItems = discountOnItems;
    }

    public BigDecimal getTaxPercentage() {
        return TaxPercentage;
    }

    public void setTaxPercentage(BigDecimal taxPercentage) {
        TaxPercentage = taxPercentage;
    }

    public BigDecimal getTax() {
        return Tax;
    }

    public void setTax(BigDecimal tax) {
        Tax = tax;
    }

    public BigDecimal getTollPercentage() {
        return TollPercentage;
    }

    public void setTollPercentage(BigDecimal tollPercentage) {
        TollPercentage = tollPercentage;
    }

    public BigDecimal getToll() {
        return Toll;
    }

    public void setToll(BigDecimal toll) {
        Toll = toll;
    }

    public BigDecimal getDiscountValueParamter() {
        return DiscountValueParamter;
    }

    public void setDiscountValueParamter(BigDecimal discountValueParamter) {
        DiscountValueParamter = discountValueParamter;
    }

    public int getDiscountType() {
        return DiscountType;
    }

    public void setDiscountType(int discountType) {
        DiscountType = discountType;
    }

    public BigDecimal getDiscount() {
        return Discount;
    }

    public void setDiscount(BigDecimal discount) {
        Discount = discount;
    }

    public BigDecimal getServiceFeeValueParamter() {
        return ServiceFeeValueParamter;
    }

    public void setServiceFeeValueParamter(BigDecimal serviceFeeValueParamter) {
        ServiceFeeValueParamter = serviceFeeValueParamter;
    }

    public int getServicesFeeType() {
        return ServicesFeeType;
    }

    public void setServicesFeeType(int servicesFeeType) {
        ServicesFeeType = servicesFeeType;
    }

    public boolean isServiceFeeIsPendingToSettlementTime() {
        return ServiceFeeIsPendingToSettlementTime;
    }

    public void setServiceFeeIsPendingToSettlementTime(boolean serviceFeeIsPendingToSettlementTime) {
        ServiceFeeIsPendingToSettlementTime = serviceFeeIsPendingToSettlementTime;
    }

    public BigDecimal getServicesFee() {
        return ServicesFee;
    }

    public void setServicesFee(BigDecimal servicesFee) {
        ServicesFee = servicesFee;
    }

    public BigDecimal getTransferCost() {
        return TransferCost;
    }

    public void setTransferCost(BigDecimal transferCost) {
        TransferCost = transferCost;
    }

    public boolean isTransferCostNeedManualProcessingByOperator() {
        return IsTransferCostNeedManualProcessingByOperator;
    }

    /**
     * The setter name drops the Is prefix of the field it writes, matching the
     * isTransferCostNeedManualProcessingByOperator getter.
     */
    public void setTransferCostNeedManualProcessingByOperator(boolean transferCostNeedManualProcessingByOperator) {
        IsTransferCostNeedManualProcessingByOperator = transferCostNeedManualProcessingByOperator;
    }

    public int getTransferCostCalculationmode() {
        return TransferCostCalculationmode;
    }

    public void setTransferCostCalculationmode(int transferCostCalculationmode) {
        TransferCostCalculationmode = transferCostCalculationmode;
    }

    public int getTransferFeeType() {
        return TransferFeeType;
    }

    public void setTransferFeeType(int transferFeeType) {
        TransferFeeType = transferFeeType;
    }

    public BigDecimal getRounding() {
        return Rounding;
    }

    public void setRounding(BigDecimal rounding) {
        Rounding = rounding;
    }
}
