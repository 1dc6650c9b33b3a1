package com.sytadex.sdk.api;

import com.sytadex.sdk.entity.SdkResult;

/**
 * 扫码回调
 */
public interface ScanListener {
    /**
     * 回调
     * @param result 包含的错误码 或者 扫描到的条码{@link SdkResult<String>}
     */
    void onResult(SdkResult<String> result);
}
