/*
 * Stand-in for BalanceInquiryCallback of the acquirer's terminal SDK (sepehr), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.sepehr.rahyab.api;

public interface BalanceInquiryCallback {
    void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String txnDate, String txnTime, String maskedPan);

    void onBalanceInquiryInitializationFailed(String reserveNumber, String maskedPan);

    void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String txnDate, String txnTime, String maskedPan);

    void onBalanceInquiryCancelled(String reserveNumber, String maskedPan);
}
