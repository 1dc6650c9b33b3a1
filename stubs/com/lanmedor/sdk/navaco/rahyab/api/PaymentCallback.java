/*
 * Stand-in for PaymentCallback of the acquirer's terminal SDK (navaco), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.navaco.rahyab.api;

public interface PaymentCallback {
    void onPaymentInitializationFailed(String status, String cardHolderInfo, String cardHashCode);

    void onPaymentSucceed(String merchantPayload, String traceNumber, String orderID, String amount, String extraDescription, String transactionTime);

    void onPaymentFailed(String merchantPayload, String traceNumber, int errorCode, String errorDescription, String amount, String extraDescription, String transactionTime);

    void onPaymentCancelled(String cancelCode, String cancelDescription, String transactionTime);
}
