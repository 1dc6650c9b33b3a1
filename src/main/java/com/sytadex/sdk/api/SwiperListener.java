package com.sytadex.sdk.api;

import com.sytadex.sdk.entity.MagCardData;
import com.sytadex.sdk.entity.SdkResult;

/**
 * 刷卡监听
 */
public interface SwiperListener {
    /**
     * 回调
     * @param result 错误码 或者刷卡结果{@link SdkResult<MagCardData>}
     */
    void onResult(SdkResult<MagCardData> result);
}
