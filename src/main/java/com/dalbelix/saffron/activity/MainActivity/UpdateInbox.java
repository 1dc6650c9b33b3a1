/*
 * Asks MainActivity to run its scheduled tasks through its handler, first 10 seconds after
 * construction and then every RETRY_PERIOD_FOR_CHECK_INBOX_IN_MINUTES minutes, and cancels its own
 * timer once the user is no longer logged in.
 */
package com.dalbelix.saffron.activity.MainActivity;

import com.dalbelix.saffron.Helper.RetryUtils;
import com.dalbelix.saffron.data.DataCenter;

import java.util.Timer;
import java.util.TimerTask;

class UpdateInbox extends TimerTask {
    MainActivity activity;
    Timer timer;

    public UpdateInbox(MainActivity activity) {
        this.activity = activity;
        timer = new Timer(true);
        // Converts minutes to milliseconds; for example 0.5 minutes gives 30000.
        timer.scheduleAtFixedRate(this, 10000L, (int) (RetryUtils.RETRY_PERIOD_FOR_CHECK_INBOX_IN_MINUTES * 60.0 * 1000.0));
    }

    public void stop() {
        timer.cancel();
    }

    @Override
    public void run() {
        try {
            if (!DataCenter.isLoggedIn) {
                stop();
                return;
            }
            // The work is posted to the activity's handler instead of running on the timer's
            // thread.
            activity.handler.post(() -> activity.runScheduleTasks());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
