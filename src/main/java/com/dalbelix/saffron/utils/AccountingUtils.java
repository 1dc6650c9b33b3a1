/*
 * Looks up the factor id of a position's order through DataCenter.getOrder and reads it from the
 * JSON that comes back. Every failure path returns -1, so callers must treat -1 as "not
 * available".
 */
package com.dalbelix.saffron.utils;

import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.WaitMethodClassResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountingUtils {

    private static final String TAG = "AccountingUtils";

    public static long readFactorIdForPosition(String posId) {
        // Returns the factor id for posId, or -1 on failure

        try {
            WaitMethodClassResult result = DataCenter.getOrder(posId);
            // Any errorCode other than 1 counts as failure and returns at once, without reporting
            // anything.
            if (result.errorCode != 1)
                return -1;

            JSONObject orderObject = new JSONObject(result.result);
            try {
                // Throws JSONException if FctID is missing or not numeric; the catch just below
                // handles that case.
                long ret = orderObject.getLong("FctID");
                return ret;
            } catch (JSONException e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);
                e.printStackTrace();
                return -1;
            }

        } catch (JSONException e) {
            // Reached when result.result cannot be parsed as a JSON object.
            ErrorLoggingUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            return -1;

        } catch (Exception e) {
            // Catches everything else thrown by getOrder or the parsing, such as a
            // NullPointerException, so the method never throws.
            ErrorLoggingUtils.reportNonFatalCrash(e);
            e.printStackTrace();
            return -1;
        }

    }




}
