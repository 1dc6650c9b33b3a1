/*
 * Replays failed card payments from a retry list stored through PreferencesUtils while the user is
 * logged in, on a daemon Timer at a fixed rate. Each run skips entries whose retry_count has
 * reached MAX_RETRY_COUNT. Entries stuck at logging are logged again through
 * ResultActivity.submitPaymentLog and then settled. Entries stuck at settling are settled
 * directly. A settlement result other than -1 removes the entry by factor ID, and a failure writes
 * it back with retry_count raised by one. MainActivity hears through retryAndroidPosHandler
 * whether retries are pending, and restart2 reschedules through a fresh wrapper task after stop().
 */
package com.dalbelix.saffron.Helper;

import android.util.Log;

import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.ResultActivity;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import leo.utils.StringUtils;

import org.json.JSONObject;

public class RetrySecheduledTask extends TimerTask {
    Timer timer;
    MainActivity activity;
    /**
     * Set by the constructor and restart2 and cleared only by stop(), so restart2 builds a new
     * timer only after stop(); cancel() leaves it unchanged.
     */
    boolean timerIsOn = false;
    // A TimerTask can be scheduled only once, so a restart runs this task through a new one.
    private TimerTask restartedTask;

    /**
     * Cancels the restart2 wrapper as well, so a schedule started by restart2 also ends, but
     * returns only this instance's own cancel result.
     */
    @Override
    public boolean cancel() {
        if (restartedTask != null)
            restartedTask.cancel();
        return super.cancel();
    }

    /**
     * Starts at once (delay 0) and repeats every RETRY_PERIOD_IN_MINUTES minutes; with the value 2
     * the period is 2 * 60 * 1000 = 120000 ms. Timer(true) runs on a daemon thread.
     */
    public RetrySecheduledTask(MainActivity activity) {
        this.activity = activity;
        timer = new Timer(true);
        timer.scheduleAtFixedRate(this, 0, RetryUtils.RETRY_PERIOD_IN_MINUTES * 60 * 1000);
        timerIsOn = true;
    }

    /**
     * Timer.cancel drops every task on this timer and the timer cannot take new tasks afterwards,
     * which is why restart2 creates a new Timer.
     */
    public void stop() {
        timer.cancel();
        timerIsOn = false;
    }

    /**
     * Runs on the timer thread; catching every exception keeps one bad entry from ending the
     * java.util.Timer thread and with it all later runs.
     */
    @Override
    public void run() {
        try {
            Log.v("VHB_TAG", "run timer");
            if (!DataCenter.isLoggedIn) {
                stop();
            } else
                runScheduledRetryTasks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the list in index order and stops after the first entry whose processing returns true,
     * so at most one entry completes per run. It posts true to MainActivity before the loop, and
     * false when the list is empty or an entry completes.
     */
    public void runScheduledRetryTasks() {
        Log.v("VHB_TAG", "runScheduledRetryTasks");

        boolean transactionForRetryInMaxRetryThresholdIsFound = false;

        int errorItemsCount = PreferencesUtils.getRetryListItemsCount();
        // An empty list means nothing is pending, so the static task is cancelled and MainActivity
        // is told there are no retries.
        if (errorItemsCount == 0) {
            // stop retry timer
            if (MainActivity.retrySecheduledTask != null)
                MainActivity.retrySecheduledTask.cancel();

            activity.retryAndroidPosHandler.post(() -> activity.runScheduledRetryTasks(false));
            return;
        } else {
            activity.retryAndroidPosHandler.post(() -> activity.runScheduledRetryTasks(true));
        }

        for (int i = 0; i < errorItemsCount; i++) {
            HashMap<String, String> firstItem = PreferencesUtils.getRetryListItemsByIndex(i);

            if (firstItem == null)
                continue;

            String retryCountString = firstItem.get("retry_count");
            int retryCount;
            // A missing or blank count counts as 0, and parseInt also falls back to 0, so "3"
            // gives 3 while "" or "x" gives 0.
            if (StringUtils.isNullOrWhiteSpace(retryCountString)) {
                retryCount = 0;
            } else {
                retryCount = StringUtils.parseInt(retryCountString, 0);
            }
            // With MAX_RETRY_COUNT at 10, an entry whose count is 10 is skipped on every run but
            // stays stored.
            if (retryCount >= RetryUtils.MAX_RETRY_COUNT)
                continue;
            else {
                transactionForRetryInMaxRetryThresholdIsFound = true;
            }

            if (processAndSubmitTransactionResults(firstItem, retryCount)) {
                activity.retryAndroidPosHandler.post(() -> activity.runScheduledRetryTasks(false));
                break;
            }
        }


        // Reached only when every entry was null or at the threshold; the timer is then cancelled
        // even though such entries remain stored.
        if (transactionForRetryInMaxRetryThresholdIsFound == false) {
            //stop timer
            MainActivity.retrySecheduledTask.cancel();
        }

    }

    /**
     * Returns true only when logging and then settlement both succeed within this call. The
     * settle-only branch returns false whatever the settlement outcome, because
     * proceedToSettlement already updates or removes the entry itself.
     */
    private boolean processAndSubmitTransactionResults(HashMap<String, String> detailItem, int retryCount) {
        if (detailItem == null)
            return false;

        String pspIDString = detailItem.get("PSP_ID");
        String paymentStatusString = detailItem.get("PayementStatus");
        String stageIndicator = detailItem.get("ERROR_STAGE");
        // Appending an empty string turns a missing stage into the text "null", which the stage
        // check below rejects instead of calling equals on null.
        stageIndicator += "";
        String loggedTransactionIDString = detailItem.get("cardTransactioID");

        // -1 and -2 mark a missing or unparseable PSP ID and transaction ID; a status that is
        // missing or unparseable becomes 2, which takes the not-paid branch below.
        long pspID = StringUtils.parseLong(pspIDString, -1);
        int paymentStatus = StringUtils.parseInt(paymentStatusString, 2);
        int loggedTransactionID = StringUtils.parseInt(loggedTransactionIDString, -2);

        if (pspID == -1 || loggedTransactionID == -2 || StringUtils.isNullOrWhiteSpace(stageIndicator)) { //data is insufficient
            return false;
        }

        if (!(stageIndicator.equals("ERROR_WHILE_LOGGING") || stageIndicator.equals("ERROR_WHILE_SETTLING_INVOICE"))) {
            return false;
        }

        /* Tracing process */

        if (stageIndicator.equals("ERROR_WHILE_LOGGING")) {
            /* loggin stage error occured so we track our flow from logging: since we know the factorID, we can start from logging
             * and then proceed to settlement*/
            String factorIDString = detailItem.get("FactorIdTag");
            // A missing or unparseable factor ID becomes -1 and is widened to long.
            long factorID = StringUtils.parseInt(factorIDString, -1);

            // The whole stored entry is serialized as the details of the new payment log.
            JSONObject json = new JSONObject(detailItem);
            String detailsJSONString = json.toString();
            long transactionLogIDInDB;

            // Both branches move the stage to settling; they differ only in the success flag
            // passed to submitPaymentLog.
            if (paymentStatus == 1) {
                transactionLogIDInDB = ResultActivity.submitPaymentLog(factorID, true, detailsJSONString, pspID);
                stageIndicator = "ERROR_WHILE_SETTLING_INVOICE";
            } else {
                transactionLogIDInDB = ResultActivity.submitPaymentLog(factorID, false, detailsJSONString, pspID);
                stageIndicator = "ERROR_WHILE_SETTLING_INVOICE";
            }

            // -1 from submitPaymentLog means logging failed again.
            if (transactionLogIDInDB == -1) { // update retry_count for this log and return

                // update retrycount
                detailItem.put("retry_count", "" + (retryCount + 1));
                PreferencesUtils.addOrUpdateItemIntoRertryListConsideringFactorIdIs(detailItem, "" + factorID);

                return false;
            } else { // log succeeded. proceed to settlement
                // Rewriting the entry at the settling stage with the new log ID and a count of 0
                // means a failed settlement is retried from settlement on the next run, not logged
                // twice.
                detailItem.put("ERROR_STAGE", stageIndicator);
                detailItem.put("cardTransactioID", "" + transactionLogIDInDB);
                detailItem.put("retry_count", "" + 0); //reset retry count
                PreferencesUtils.addOrUpdateItemIntoRertryListConsideringFactorIdIs(detailItem, "" + factorID);
                return proceedToSettlement(detailItem, transactionLogIDInDB, 0, factorID);
            }
        } else {
            //proceed to settlement
            String factorIDString = detailItem.get("FactorIdTag");
            int factorID = StringUtils.parseInt(factorIDString, -1);
            proceedToSettlement(detailItem, loggedTransactionID, retryCount, factorID);
            return false;
        }
    }

    /**
     * Payment type is 3 for a Saffron login and otherwise the bank ID from preferences. A result
     * of -1 raises retry_count and saves the entry, and any other code, -11 included, removes the
     * entry and returns true.
     */
    private boolean proceedToSettlement(HashMap<String, String> detailItem, long transactionLogIDInDB, int retryCounter, long factorId) {
        String deskId = detailItem.get("deskId");
        int paymentType;
        if (DataCenter.loginModel.isSaffron) {
            paymentType = 3;
        } else {
            paymentType = PreferencesUtils.readBankIDFromPreferences();
        }

        long resultCode = ResultActivity.settlementWithPaymentDetails(deskId, paymentType,
                transactionLogIDInDB,
                factorId);
        if (resultCode == -1) {// failed again
            detailItem.put("retry_count", "" + (retryCounter + 1));
            PreferencesUtils.addOrUpdateItemIntoRertryListConsideringFactorIdIs(detailItem, "" + factorId);

            return false;
        } else if (resultCode == -11) {
            /* remove hashmap from preference*/
            PreferencesUtils.removeItemsWithGivenFactorID(detailItem, "" + factorId);
            return true;
        } else {
            PreferencesUtils.removeItemsWithGivenFactorID(detailItem, "" + factorId);
            return true;
        }
    }

    /**
     * Acts only after stop() has cleared timerIsOn. The first run comes after 1 * 60 * 1000 =
     * 60000 ms, then repeats every period. The wrapper delegates to this task's run.
     */
    public final void restart2() {
        if (!timerIsOn) {
            timer = new Timer(true);
            restartedTask = new TimerTask() {
                @Override
                public void run() {
                    RetrySecheduledTask.this.run();
                }
            };
            timer.scheduleAtFixedRate(restartedTask, 1 * 60 * 1000, RetryUtils.RETRY_PERIOD_IN_MINUTES * 60 * 1000);
            timerIsOn = true;

        }

    }
}
