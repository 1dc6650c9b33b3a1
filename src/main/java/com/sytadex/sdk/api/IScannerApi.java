package com.sytadex.sdk.api;

import android.view.SurfaceView;

import com.sytadex.sdk.entity.SdkResult;

/**
 * 扫码枪设备接口
 */
public interface IScannerApi {
    /**
     * 开启扫描
     * @param width 扫描窗口宽度
     * @param height 扫描窗口高度
     * @param preview 扫码预览View
     * @param callback 回调 {@link ScanListener}
     * @return {@link SdkResult}
     */
    SdkResult startScan(int width, int height, SurfaceView preview, ScanListener callback);

    /**
     * 停止扫描
     * @return {@link SdkResult}
     */
    SdkResult stopScan();

    /**
     * 控制补光灯是否点亮
     * @param open true 点亮 false 关闭
     * @return {@link SdkResult}
     */
    SdkResult light(boolean open);

}
