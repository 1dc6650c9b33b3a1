/*
 * Stand-in for DataCallback of the acquirer's terminal SDK (irankish), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

public interface DataCallback {
    void onDataInserted(Object... data);
}
