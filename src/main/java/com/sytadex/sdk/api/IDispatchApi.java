package com.sytadex.sdk.api;

import android.os.Bundle;

import unnamed.DispatchCallback;

/**
 * 分发接口
 */
public interface IDispatchApi {

    /**
     * 异步接口
     * @param module 模块名
     * @param methodName 方法名
     * @param params 参数
     * @param callback 回调
     * @return 结果
     */
    Bundle dispatchAsyncApi(String module, String methodName, Bundle params, DispatchCallback callback);

    /**
     * 同步接口
     * @param module 模块名
     * @param methodName 方法名
     * @param params 参数
     * @return 结果
     */
    Bundle dispatchSyncApi(String module, String methodName, Bundle params);
}
