package com.sytadex.sdk.api;

import com.sytadex.sdk.constant.CardType;
import com.sytadex.sdk.entity.CardReaderExtParams;
import com.sytadex.sdk.entity.SdkResult;

/**
 * 统一刷卡器设备接口
 */
public interface ICardReaderApi {

    /**
     * 搜索卡片
     * @param cardType {@link CardType[]} 卡类型
     * @param timeout 超时时间
     * @param extParams {@link CardReaderExtParams}扩展参数
     * @param callback {@link CardReaderListener}
     * @return {@link SdkResult}
     */
    SdkResult searchCard(CardType[] cardType, int timeout, CardReaderExtParams extParams, CardReaderListener callback);

    /**
     * 取消搜卡
     * @return {@link SdkResult}
     */
    SdkResult cancel();
}
