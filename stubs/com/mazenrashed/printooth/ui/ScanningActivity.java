/*
 * Stand-in for Printooth's printer scanning screen (library not served). No Bluetooth device can be
 * found here, so it closes at once with RESULT_CANCELED and pairs nothing.
 */
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.os.Bundle;

public class ScanningActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Printooth's, this scans nothing and returns cancelled.
        setResult(RESULT_CANCELED);
        finish();
    }
}
