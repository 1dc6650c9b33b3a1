package com.sytadex.sdk.api;

import com.sytadex.sdk.entity.SdkResult;

/**
 * sdk 接口回调
 */
public interface SdkListener {
    /**
     * 回调
     * @param result 错误码和错误信息{@link SdkResult}
     */
    void onResult(SdkResult result);
}
