/*
 * Generic holder for a web-service call's outcome: a numeric code, the error text and a typed
 * payload; callers test gotErrors before trusting getResult.
 */
package com.dalbelix.saffron.model;

/**
 * Answer of a web-service call: errorCode 0 means success, any other value is an error whose
 * text is in errorDescription.
 */
public class WebServiceResult<T> {

    private int errorCode;
    private String errorDescription;
    private T result;

    public WebServiceResult() {
    }

    public WebServiceResult(int errorCode, String errorDescription, T result) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.result = result;
    }

    /**
     * Builds a failed result with code -1 and no text or payload, so gotErrors is already true
     * until a caller sets a success code of 0.
     */
    public static <T> WebServiceResult<T> newInstanceWithError() {
        return new WebServiceResult<T>(-1, null, null);
    }

    /**
     * Any non-zero code counts as an error, including the -1 that newInstanceWithError starts
     * with.
     */
    public boolean gotErrors() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
