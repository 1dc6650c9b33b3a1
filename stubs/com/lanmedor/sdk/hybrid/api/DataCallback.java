/*
 * Stand-in for DataCallback of the hybrid terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.hybrid.api;

public interface DataCallback {
    void onDataInserted(Object... data);
}
