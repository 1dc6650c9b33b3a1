package com.sytadex.sdk.api;

import com.sytadex.sdk.constant.DialogAction;
import com.sytadex.sdk.constant.SdkResultCode;
import com.sytadex.sdk.entity.SdkResult;
import com.sytadex.sdk.entity.TransactionParameter;

/**
 * emv交易控制接口
 */
public interface IEmvTransactionController {

    /**
     * 开启交易
     * @param param 交易参数{@link TransactionParameter}
     * @return {@link SdkResult}
     */
    SdkResult start(TransactionParameter param);

    /**
     * 获取EMV交易相关数据
     * @param tags tag列表
     * @return {@link SdkResult<byte[]>} byte[] 为TLV格式
     */
    SdkResult<byte[]> getEmvData(int[] tags);

    /**
     * 确认消息提示回调
     * @param action {@link DialogAction}
     * @return {@link SdkResult}
     */
    SdkResult confirmMessage(DialogAction action);
    /**
     * 设置用户选择的功能
     * @param index 选择的功能序号
     * @return {@link SdkResult}
     */
    SdkResult setApplicationSelection(int index);
    /**
     * 设置联机响应数据
     * <p>应在收到 {@link EmvTransactionListener#onOnlineProcess(IEmvTransactionController, byte[])} 回调后进行调用</p>
     * @param resultCode 联机结果{@link SdkResultCode}
     * @param data tlv格式联机数据
     * @return {@link SdkResult}
     */
    SdkResult setOnlineResponseData(SdkResultCode resultCode, byte[] data);
    /**
     * 是否再次轮询二次非接卡
     * <p>收到 {@link EmvTransactionListener#onWaveCardSecondTime(IEmvTransactionController)} 回调后，可调用waveCardSecondTime(true)继续轮询</p>
     * <p>若不想在此轮交易中继续使用可调用waveCardSecondTime(false)退出轮询</p>
     * @param doit true 是 false 否
     * @return {@link SdkResult}
     */
    SdkResult waveCardSecondTime(boolean doit);

    /**
     * 收到pan后调用
     * @return {@link SdkResult}
     */
    SdkResult receivedPan();

    /**
     * 取消交易
     * @return {@link SdkResult}
     */
    SdkResult cancelTransaction();
}
