package com.sytadex.sdk.api;

import com.sytadex.sdk.constant.SdkResultCode;

/**
 * Every callback receives the controller of the running transaction, so the listener can answer a
 * prompt, such as setApplicationSelection or setOnlineResponseData, on the same transaction that
 * raised it.
 */
public interface EmvTransactionListener {
    /**
     * 错误回调
     * @param controller IEMV交易绑定回调
     * @param error 错误码{@link SdkResultCode}
     */
    void onError(IEmvTransactionController controller, SdkResultCode error);

    /**
     * 显示消息回调
     * @param controller IEMV交易绑定回调
     * @param title 标题
     * @param content 内容
     * @param isErrMsg 是否为错误消息
     */
    void onShowMessage(IEmvTransactionController controller, String title, String content, boolean isErrMsg);

    /**
     * 功能选择回调
     * <b style="color: red">注意 如果不需要功能选择 应直接调用 {@link IEmvTransactionController#setApplicationSelection(int)}</b>
     * <p>通知用户需要选择对应的功能，然后选择后调用 </p>
     * @param controller IEMV交易绑定回调
     * @param appNames 功能名列表
     */
    void onSelectApplication(IEmvTransactionController controller, String[] appNames);

    /**
     * 快速流程完成回调
     * @param controller IEMV交易绑定回调
     */
    void onCompleteSimpleProcess(IEmvTransactionController controller);

    /**
     * 接收到PAN回调
     * @param controller IEMV交易绑定回调
     * @param pan 卡号
     */
    void onGetPan(IEmvTransactionController controller, String pan);

    /**
     * 联机处理回调
     * @param controller IEMV交易绑定回调
     * @param tlv tlv 格式数据
     */
    void onOnlineProcess(IEmvTransactionController controller, byte[] tlv);

    /**
     * 交易接受回调
     * @param controller IEMV交易绑定回调
     */
    void onAccept(IEmvTransactionController controller);

    /**
     * 收到非接触卡二次回调
     * @param controller IEMV交易绑定回调
     */
    void onWaveCardSecondTime(IEmvTransactionController controller);

    /**
     * 完成回调
     * @param controller IEMV交易绑定回调
     */
    void onFinish(IEmvTransactionController controller);

    /**
     * 非接触卡联机处理回调
     * @param controller IEMV交易绑定回调
     * @param data 联机数据
     */
    void onRFOnlineProcess(IEmvTransactionController controller, byte[] data);
}
