/*
 * Declares the three outcomes a merchant-info inquiry reports: success with merchant, terminal and
 * print details, failure, or failed initialization.
 */
package com.lanmedor.sdk.fanava.rahyab.api;

public interface MerchantInfoInquiryCallback {

    void onMerchantInfoInquirySucceed(String merchantId, String posSerial, String terminalNo, String printLogo, String printSignature);

    void onMerchantInfoInquiryFailed(int errorCode, String errorDescription);

    void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription);

}
