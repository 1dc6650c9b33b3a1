/*
 * Stand-in for PaymentCallback of the acquirer's terminal SDK (sepehr), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.sepehr.rahyab.api;

public interface PaymentCallback {
    void onPaymentInitializationFailed(String errorMessage, String phoneNumber, String title);

    void onPaymentSucceed(String stan, String paymentMethod, String rrn, String invoiceNumber, String transactionID, String refNum, String message, String amount, String charge, String cardSN, String transactionTime);

    void onPaymentFailed(int errorCode, String errorMessage, String stan, String paymentMethod, String rrn, String invoiceNumber, String serverErrorCode, String serverErrorMessage, String serverErrorLatinMessage, String amount, String charge, String cardSN, String transactionTime);

    void onPaymentCancelled(String reserveNumber, String amount);
}
