/*
 * Stand-in for BillCallback of the acquirer's terminal SDK (irankish), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

public interface BillCallback {
    void onPaymentInitializationFailed(int status, String statusDesc, String billId, String reservationNumber, String maskedPan, String panHash);

    void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String billId, String reservationNumber, String secondaryCode, String secondaryDesc, String transactionNumber, String responseCode, String txnDate, String txnTime, String maskedPan, String panHash);

    void onPaymentFailed(int statusCode, String responseDesc, String terminalNo, String merchantId, String posSerial, String billId, String reservationNumber, String secondaryCode, String secondaryDesc, String transactionNumber, String responseCode, String txnDate, String txnTime, String maskedPan, String panHash);

    void onPaymentCancelled(String billId, String reservationNumber, String maskedPan, String panHash);
}
