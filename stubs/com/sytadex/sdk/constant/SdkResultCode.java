/*
 * Stand-in for SdkResultCode of the Android POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.sytadex.sdk.constant;

/**
 * Result codes of the SDK calls, each with its message; 0 is success.
 */
public enum SdkResultCode {

    SUCCESS(0, "success"),
    ERROR(-1, "error"),
    TIMEOUT(-2, "timeout"),
    SERVER_ERR(-3, "service error"),
    ERROR_CODE_NOT_DEFINED(-99, "error code not defined");

    private int code;
    private String message;

    SdkResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

}
