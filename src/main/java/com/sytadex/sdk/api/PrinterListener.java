/*
 * Callback passed to IPrinterApi.paperFeed and startPrint; it reports completion through
 * onComplete or failure through onError with an SdkResultCode.
 */
package com.sytadex.sdk.api;

import com.sytadex.sdk.constant.SdkResultCode;

/**
 * 打印回调
 */
public interface PrinterListener {
    void onComplete();
    void onError(SdkResultCode error);
}
