package com.lanmedor.sdk.rahpos.rahyab.api;

import android.content.Context;
import android.view.View;

/**
 * Something that can be printed: it is drawn as a view and printed as a bitmap.
 */
public interface PrintableData {
    View toView(Context context);
}
