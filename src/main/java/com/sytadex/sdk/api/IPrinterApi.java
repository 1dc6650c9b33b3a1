package com.sytadex.sdk.api;

import com.sytadex.sdk.entity.PrintData;
import com.sytadex.sdk.entity.SdkResult;

/**
 * 打印机设备接口
 */
public interface IPrinterApi {
    /**
     * 初始化打印机
     * @return {@link SdkResult}
     */
    SdkResult initPrinter();

    /**
     * 关闭打印机
     * @return {@link SdkResult}
     */
    SdkResult closePrinter();

    /**
     * 获取打印机状态
     * @return {@link SdkResult}
     */
    SdkResult getPrinterStatus();

    /**
     * 设置灰度值
     * @param level 灰度等级
     * @return {@link SdkResult}
     */
    SdkResult setGrayLevel(int level);

    /**
     * 走纸
     * @param lines 走纸行数
     * @param callback {@link PrinterListener}
     * @return {@link SdkResult}
     */
    SdkResult paperFeed(int lines, PrinterListener callback);

    /**
     * 开启打印
     * @param printObject {@link PrintData}
     * @param callback {@link PrinterListener}
     * @return {@link SdkResult}
     */
    SdkResult startPrint(PrintData printObject, PrinterListener callback);
}
