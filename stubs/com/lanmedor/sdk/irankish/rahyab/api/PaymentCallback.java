/*
 * Stand-in for PaymentCallback of the acquirer's terminal SDK (irankish), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

public interface PaymentCallback {
    void onPaymentInitializationFailed(int errorCode, String onlinePaymentMethod, String errorMessage, String refNum, String tDateTime);

    void onPaymentSucceed(String authority, String customerCardNumberMasked, String rrn, String invoiceNumber, String retrivalRefNumber, String systemTraceNumber, String tdateTime, String price, String maskedCardSsn, String cardId, String newBalance, String terminalId);

    void onPaymentFailed(int errorCode, String errorMessage, String stan, String paymentMethod, String rrn, String invoiceNumber, String serverErrorCode, String serverErrorMessage, String serverErrorLatinMessage, String amount, String charge, String cardSN, String transactionTime, String terminalId);

    void onPaymentCancelled(String errorCode, String onlinePaymentMethod, String magicData);
}
