/* Stand-in for the hybrid terminal's system setup (not served: no terminal here); nothing to set up. */
package app.device.system.setup;

import android.content.Context;

public class DeviceSetup {

    public static void init(Context context) {
    }
}
