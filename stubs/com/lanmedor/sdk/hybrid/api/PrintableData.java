/*
 * Stand-in for PrintableData of the hybrid terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.hybrid.api;

import android.content.Context;
import android.view.View;

/**
 * Content to print: the view is captured to a bitmap and sent to the printer.
 */
public interface PrintableData {
    View toView(Context context);
}
