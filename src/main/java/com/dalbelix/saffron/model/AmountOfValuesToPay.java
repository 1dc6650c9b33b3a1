/*
 * Holds what a customer must pay as three public, mutable fields: a factor value, an outstanding
 * debt, and a flag that says whether the service charge still waits on a later calculation.
 */
package com.dalbelix.saffron.model;

import java.math.BigDecimal;

/**
 * To contain the sum of values which must be paid by the customer.
 */
public class AmountOfValuesToPay {

    public AmountOfValuesToPay(BigDecimal factorValue, BigDecimal customerDebt, boolean serviceValueIsPendingToFinalCalculation) {
        this.factorValue = factorValue;
        this.customerDebt = customerDebt;
        this.serviceValueIsPendingToFinalCalculation = serviceValueIsPendingToFinalCalculation;
    }

    /**
     * Sets customerDebt to zero, for callers that have no debt to add.
     */
    public AmountOfValuesToPay(BigDecimal factorValue, boolean serviceValueIsPendingToFinalCalculation) {
        this.factorValue = factorValue;
        this.customerDebt = BigDecimal.ZERO;
        this.serviceValueIsPendingToFinalCalculation = serviceValueIsPendingToFinalCalculation ;
    }

    public BigDecimal factorValue = BigDecimal.ZERO;
    public BigDecimal customerDebt = BigDecimal.ZERO;
    public boolean serviceValueIsPendingToFinalCalculation = false;

}
