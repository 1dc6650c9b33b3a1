/*
 * Contract for a host that supplies a Handler and Context and receives jobDone results.
 */
package com.dalbelix.saffron.interfaces;

import android.content.Context;
import android.os.Handler;

public interface CEO {

    Handler getHandler();
    Context getContext();
    void jobDone(String jobName, String message, Object resultExtra, Object resultExtra2);
}
