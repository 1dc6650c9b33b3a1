/*
 * Stand-in for PaymentCallback of the acquirer's terminal SDK (mehrana), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.mehrana.rahyab.api;

/**
 * Receives the outcome of a purchase made in the acquirer's payment app.
 */
public interface PaymentCallback {
    void onPaymentInitializationFailed(String reserveNumber, String maskedPan, String errorDescription);

    void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan);

    void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan);

    void onPaymentCancelled(String reserveNumber, String maskedPan);
}
