/*
 * Stand-in for the hybrid SDK's card swipe screen (not served: no terminal here). It reads through
 * MagneticCardReader, reports the result to the callbacks given to createIntent and closes.
 */
package com.lanmedor.sdk.hybrid.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MagneticCardReaderActivity extends Activity {

    private static DataCallback successCallback;
    private static DataCallback failureCallback;

    static Intent createIntent(Activity activity, DataCallback success, DataCallback failure) {
        successCallback = success;
        failureCallback = failure;
        return new Intent(activity, MagneticCardReaderActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MagneticCardReader.getInstance().read(successCallback, failureCallback);
        finish();
    }
}
