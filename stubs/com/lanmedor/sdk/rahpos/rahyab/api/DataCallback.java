/*
 * Stand-in for DataCallback of the acquirer's terminal SDK (rahpos), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.rahpos.rahyab.api;

/**
 * Hands data back to the caller; what the values are depends on the call.
 */
public interface DataCallback {
    void onDataInserted(Object... data);
}
