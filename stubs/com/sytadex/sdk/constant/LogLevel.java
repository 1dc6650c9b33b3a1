/*
 * Stand-in for LogLevel of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * Log levels, numbered as android.util.Log's.
 */
public enum LogLevel {

    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6);

    private int value;
    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
