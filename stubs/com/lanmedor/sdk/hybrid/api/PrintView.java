/*
 * Stand-in for PrintView of the hybrid terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.hybrid.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts the raw view on a white page of the printer's width, so the captured bitmap prints black
 * on white.
 */
class PrintView {

    static final int PAPER_WIDTH = 384;
    private final View rawView;

    PrintView(View rawView) {
        this.rawView = rawView;
    }

    View toView(Context context) {
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.WHITE);
        if (rawView.getParent() instanceof ViewGroup)
            ((ViewGroup) rawView.getParent()).removeView(rawView);
        page.addView(rawView, new FrameLayout.LayoutParams(PAPER_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.measure(View.MeasureSpec.makeMeasureSpec(PAPER_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
        return page;
    }
}
