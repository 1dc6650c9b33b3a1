/*
 * Stand-in for the hybrid SDK's channel to the terminal's host service (not served: no terminal
 * here). Opening it fails with -1.
 */
package com.lanmedor.sdk.hybrid.api;

import android.content.Context;

class Channel {

    Channel(Context context) {
    }

    void open(DataCallback channelCallback, DataCallback successCallback, DataCallback failureCallback) {
        if (failureCallback != null)
            failureCallback.onDataInserted(-1);
    }
}
