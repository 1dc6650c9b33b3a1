package com.sytadex.sdk.api;

import com.sytadex.sdk.constant.SdkResultCode;
import com.sytadex.sdk.entity.MagCardData;
import com.sytadex.sdk.entity.RFCardInfo;

/**
 * Callbacks for one card search started by ICardReaderApi.searchCard. An IC card is only reported
 * as detected, with no data, and is then read through IEmvTransactionController.
 */
public interface CardReaderListener {
    /**
     * 取消回调
     */
    void onCancel();

    /**
     * 错误回调
     * @param errorCode 错误码{@link SdkResultCode}
     */
    void onError(SdkResultCode errorCode);

    /**
     * 检测到磁条卡回调
     * @param cardData 磁条卡数据{@link MagCardData}
     */
    void onDetectMagCard(MagCardData cardData);

    /**
     * 检测到IC卡回调
     * <p>检测到IC 通过绑定 IEmvTransactionController 调用</p>
     */
    void onDetectIcCard();

    /**
     * 检测到射频卡回调
     * @param cardInfo 射频卡信息{@link RFCardInfo}
     */
    void onDetectRfCard(RFCardInfo cardInfo);
}
