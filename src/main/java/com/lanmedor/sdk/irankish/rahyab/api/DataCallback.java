package com.lanmedor.sdk.irankish.rahyab.api;

public interface DataCallback {
    void onDataInserted(Object... data);
}
