package com.sytadex.sdk.api;

import com.sytadex.sdk.entity.SdkResult;

/**
 * 应用安装回调
 */
public interface InstallListener {
    /**
     * 安装结果回调
     * @param result 安装结果
     */
    void onResult(SdkResult result);
}
