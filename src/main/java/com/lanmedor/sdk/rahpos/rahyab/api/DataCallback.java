package com.lanmedor.sdk.rahpos.rahyab.api;

/**
 * Hands data back to the caller; what the values are depends on the call.
 */
public interface DataCallback {
    void onDataInserted(Object... data);
}
