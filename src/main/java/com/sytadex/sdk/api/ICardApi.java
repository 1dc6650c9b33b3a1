package com.sytadex.sdk.api;

import com.sytadex.sdk.constant.ArithmeticType;
import com.sytadex.sdk.constant.ICCardSlot;
import com.sytadex.sdk.constant.KeyType;
import com.sytadex.sdk.constant.MifareKeyMode;
import com.sytadex.sdk.entity.RFCardInfo;
import com.sytadex.sdk.entity.SdkResult;

/**
 * IC卡设备接口
 */
public interface ICardApi {

    /**
     * 打开磁条卡
     * @param timeout 超时时间
     * @param keyType {@link KeyType}
     * @param arithmeticType {@link ArithmeticType}
     * @param callback {@link SwiperListener}
     * @return {@link SdkResult}
     */
    SdkResult magStripeCardOpen(byte timeout, KeyType keyType, ArithmeticType arithmeticType, SwiperListener callback);

    /**
     * 关闭磁条卡
     * @return {@link SdkResult}
     */
    SdkResult magStripeCardClose();

    /**
     * IC 卡上电
     * @param slot {@link ICCardSlot}
     * @return {@link SdkResult}
     */
    SdkResult iccPowerOn(ICCardSlot slot);

    /**
     * IC 卡下电
     * @param slot {@link ICCardSlot}
     * @return {@link SdkResult}
     */
    SdkResult iccPowerOff(ICCardSlot slot);

    /**
     * IC 卡复位
     * @param slot {@link ICCardSlot}
     * @return {@link SdkResult}
     */
    SdkResult iccReset(ICCardSlot slot);

    /**
     * IC 卡状态获取
     * @param slot {@link ICCardSlot}
     * @return {@link SdkResult<Boolean>} true 在位 false 不在位
     */
    SdkResult<Boolean> iccGetStatus(ICCardSlot slot);

    /**
     * IC 卡 APDU指令
     * @param slot {@link ICCardSlot}
     * @param apdu 指令
     * @return {@link SdkResult<byte[]>}
     */
    SdkResult<byte[]> iccCommand(ICCardSlot slot, byte[] apdu);

    /**
     * 启用 SAM1 卡槽
     * @param enbale 是否启用
     * @return {@link SdkResult}
     */
    SdkResult enableSlotSAM1(boolean enbale);
    /**
     * 寻卡
     * @param mode 寻卡模式
     * @return {@link SdkResult<RFCardInfo>}
     */
    SdkResult<RFCardInfo> piccFindCard(byte mode);
    /**
     * PICC 下电
     * @return {@link SdkResult}
     */
    SdkResult piccPowerOff();
    /**
     * PICC 上电
     * @return {@link SdkResult}
     */
    SdkResult piccPowerOn();
    /**
     * 是否存在非接触卡
     * @return {@link SdkResult<Boolean>} true 存在非接触卡 false 不存在
     */
    SdkResult<Boolean> piccCheckState();
    /**
     * PICC APDU指令
     * @param apdu 指令
     * @return {@link SdkResult<byte[]>}
     */
    SdkResult<byte[]> piccCommand(byte[] apdu);
    /**
     * 开启非接触卡天线
     * @return {@link SdkResult}
     */
    SdkResult piccOpenFieldStrength();
    /**
     * 关闭非接触卡天线
     * @return {@link SdkResult}
     */
    SdkResult piccCloseFieldStrength();
    /**
     * M1 卡读块
     * @param idx 块号
     * @return {@link SdkResult<byte[]>}
     */
    SdkResult<byte[]> m1ReadBlock(int idx);

    /**
     * M1 卡写块
     * @param idx 块号
     * @param data 写入数据
     * @return {@link SdkResult}
     */
    SdkResult m1writeBlock(int idx, byte[] data);
    /**
     * 验证M1卡密码
     * @param keyMode {@link MifareKeyMode}
     * @param idx 块号
     * @param data 密码
     * @return {@link SdkResult}
     */
    SdkResult m1Authorization(MifareKeyMode keyMode, int idx, byte[] data);
    /**
     * M1 卡加值
     * @param idx 块号
     * @param value 加值大小
     * @return {@link SdkResult}
     */
    SdkResult m1AddValue(int idx, int value);
    /**
     * M1 卡减值
     * @param idx 块号
     * @param value 减值大小
     * @return {@link SdkResult}
     */
    SdkResult m1DeductValue(int idx, int value);
}
