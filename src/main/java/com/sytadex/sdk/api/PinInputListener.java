package com.sytadex.sdk.api;

import com.sytadex.sdk.constant.SdkResultCode;

/**
 * pin 输入回调
 */
public interface PinInputListener {
    /**
     * 取消回调
     */
    void onCancel();

    /**
     * 错误回调
     * @param errorCode 错误码 非pin 相关错误
     */
    void onError(SdkResultCode errorCode);

    /**
     * 用户直接按确认
     */
    void onNoPinInput();

    /**
     * pin 块
     * @param pinBlock pin 块数据
     */
    void onPinBlock(byte[] pinBlock);
}
