package com.sytadex.sdk.api;

import com.sytadex.sdk.constant.NavigationKey;
import com.sytadex.sdk.entity.DeviceInfo;
import com.sytadex.sdk.entity.SdkResult;

/**
 * 设备接口
 */
public interface IDeviceApi {
    /**
     * 获取设备信息
     * @return {@link SdkResult<DeviceInfo>} 设备信息
     */
    SdkResult<DeviceInfo> getDeviceInfo();

    /**
     * 获取SP时间
     * @return {@link SdkResult<String>}
     */
    SdkResult<String> getSpTime();

    /**
     * 获取SP随机数
     * @param len 随机数长度
     * @return {@link SdkResult<byte[]> } byte[] 为返回的随机数
     */
    SdkResult<byte[]> getSpRandom(int len);

    /**
     * 更新时间
     * @param date 时间
     * @return {@link SdkResult}
     */
    SdkResult updateTime(String date);

    /**
     * 开启和关闭GPRS数据流量
     * @param enable true 打开 false 关闭
     * @return {@link SdkResult}
     */
    SdkResult toggleGprs(boolean enable);

    /**
     * 开启和关闭WIFI
     * @param enable true 打开 false 关闭
     * @return {@link SdkResult}
     */
    SdkResult toggleWifi(boolean enable);

    /**
     * 安装应用
     * @param appPath 安装包路径
     * @param packageName 包名
     * @param reboot 是否自动重启
     * @param callback {@link InstallListener}
     * @return {@link SdkResult}
     */
    SdkResult installApp(String appPath, String packageName, boolean reboot, InstallListener callback);

    /**
     * 添加开机启动应用
     * @param packageName 包名
     * @return {@link SdkResult}
     */
    SdkResult addStartupApp(String packageName);

    /**
     * 移除开机启动应用
     * @param packageName 包名
     * @return {@link SdkResult}
     */
    SdkResult removeStartupApp(String packageName);

    /**
     * 开启和关闭导航栏按键
     * @param navigationKey {@link NavigationKey}
     * @param enable true 打开 false 关闭
     * @return {@link SdkResult}
     */
    SdkResult enableNavigationKey(NavigationKey navigationKey, boolean enable);
}
