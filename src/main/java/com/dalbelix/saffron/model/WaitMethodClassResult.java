/*
 * Plain public-field holder for an order lookup's outcome, filled either field by field through
 * the empty constructor or all at once through the three-argument one.
 */
package com.dalbelix.saffron.model;

/**
 * Answer of DataCenter.getOrder: errorCode 1 means success and result holds the order JSON.
 */
public class WaitMethodClassResult {

    public int errorCode;
    public String description;
    public String result;

    public WaitMethodClassResult() {
    }

    public WaitMethodClassResult(int errorCode, String description, String result) {
        this.errorCode = errorCode;
        this.description = description;
        this.result = result;
    }
}
