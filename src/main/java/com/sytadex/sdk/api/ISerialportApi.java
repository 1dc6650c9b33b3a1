package com.sytadex.sdk.api;

import com.sytadex.sdk.entity.SdkResult;

/**
 * 串口设备接口
 */
public interface ISerialportApi {
        /**
         * 打开串口
         * @return {@link SdkResult}
         */
        SdkResult open();
        /**
         * 关闭串口
         * @return {@link SdkResult}
         */
        SdkResult close();
         /**
         * 串口写
         * @param data 写入数据
         */
        SdkResult<Integer> write(byte[] data);
          /**
         * 串口读
         * @return {@link SdkResult<byte[]>} SdkResult.data 收到的数据{@link byte[]}
         */
        SdkResult<byte[]> read();
        /**
         * 清除串口缓存
         * @return {@link SdkResult}
         */
        SdkResult clearBuffer();
}
