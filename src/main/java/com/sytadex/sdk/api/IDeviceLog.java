package com.sytadex.sdk.api;

/**
 * SDK 日志输出接口
 */
public interface IDeviceLog {
    /**
     * debug级别日志
     * @param tag 日志TAG
     * @param msg 日志信息
     */
    void d(String tag, String msg);

    /**
     * info级别日志
     * @param tag 日志TAG
     * @param msg 日志信息
     */
    void i(String tag, String msg);

    /**
     * warning级别日志
     * @param tag 日志TAG
     * @param msg 日志信息
     */
    void w(String tag, String msg);

    /**
     * error级别日志
     * @param tag 日志TAG
     * @param msg 日志信息
     */
    void e(String tag, String msg);
}
