/*
 * Stand-in for PrintableData of the acquirer's terminal SDK (rahpos), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.rahpos.rahyab.api;

import android.content.Context;
import android.view.View;

/**
 * Something that can be printed: it is drawn as a view and printed as a bitmap.
 */
public interface PrintableData {
    View toView(Context context);
}
