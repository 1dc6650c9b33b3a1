/*
 * Robolectric tests that seed the saved retry list with card postings for two tables, open the
 * tables screen so its retry task runs against the StandInServer, and read back each item's
 * retry_count by factor id. Every test logs in first and closes the screen before stopping the
 * server.
 */
package com.dalbelix.saffron.Helper;

import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.MainActivity.Tables;
import com.dalbelix.saffron.activity.ResultActivity;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.utils.AccountingUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the retry task that the tables screen starts: the retry limit, a failed try
 * counted, and removal by factor id once the stand-in answers that the invoice is settled.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrySecheduledTaskTest {

    private StandInSession session;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
    }

    @After
    public void tearDown() {
        Tables.close(activity);
        session.stop();
    }

    /** A queued card posting of the table's invoice, as ResultActivity stores it. */
    private static HashMap<String, String> queued(String deskId, String stage, String logId, int retryCount) {
        HashMap<String, String> item = new HashMap<>();
        item.put("deskId", deskId);
        // The item is keyed by the factor id of the desk's current invoice, which is also how
        // retryCount finds it again.
        item.put("FactorIdTag", "" + AccountingUtils.readFactorIdForPosition(deskId));
        item.put("PSP_ID", "" + PreferencesUtils.AndroidPosType.SADAD_PAX_A910.ordinal());
        item.put("PayementStatus", "" + ResultActivity.PaymentSucceed);
        item.put(ResultActivity.STAGE_INDICATOR_TAG, stage);
        item.put(ResultActivity.LOGGED_CARD_TRANSACTION_ID_TAG, logId);
        item.put("retry_count", "" + retryCount);
        assertTrue(PreferencesUtils.addOrUpdateItemIntoRertryList(item));
        return item;
    }

    /**
     * Returns the retry_count text of the first item whose factor id matches the desk's, or null
     * once no item for that invoice is left in the list.
     */
    private static String retryCount(String deskId) {
        String factorId = "" + AccountingUtils.readFactorIdForPosition(deskId);
        for (HashMap<String, String> item : PreferencesUtils.getRetryListItems())
            if (factorId.equals(item.get("FactorIdTag")))
                return item.get("retry_count");
        return null;
    }

    @Test
    public void aFailedTryIsCountedAndAnItemAtTheLimitIsNotPosted() throws Exception {
        Tables.placeOrder("1");
        Tables.placeOrder("2");
        // Desk 1 sits one try below the limit with log id 999, so the task tries it and its count
        // must reach the limit.
        queued("1", ResultActivity.ERROR_STAGE_STTLEMENT_TAG, "999", RetryUtils.MAX_RETRY_COUNT - 1);
        // Desk 2 gets a real transaction log row whose id goes into its item; it is already at the
        // limit, so its count must stay unchanged and its table must not show as paid.
        long logId = DataCenter.InsertPosTransactionLog(AccountingUtils.readFactorIdForPosition("2"), true, "{}", 5);
        queued("2", ResultActivity.ERROR_STAGE_STTLEMENT_TAG, "" + logId, RetryUtils.MAX_RETRY_COUNT);

        activity = Tables.open();
        // waitUntil polls until desk 1's count has risen, which shows the task ran before desk 2
        // is checked.
        waitUntil(() -> ("" + RetryUtils.MAX_RETRY_COUNT).equals(retryCount("1")));
        assertEquals("" + RetryUtils.MAX_RETRY_COUNT, retryCount("2"));
        assertFalse(Tables.status("2"), Tables.status("2").toLowerCase().contains("paid"));
    }

    @Test
    public void anInvoiceSettledMeanwhileLeavesTheListByItsFactorId() throws Exception {
        Tables.placeOrder("1");
        Tables.placeOrder("2");
        // Desk 2 starts at 0 tries; desk 1 is queued at the logging stage with 3 tries and then
        // settled directly, so the task must drop desk 1 by factor id and count one try for desk
        // 2.
        queued("2", ResultActivity.ERROR_STAGE_STTLEMENT_TAG, "999", 0);
        queued("1", ResultActivity.ERROR_STAGE_LOGGING_TAG, "-1", 3);
        assertTrue(DataCenter.settlement("1", 1).getResult());

        activity = Tables.open();
        waitUntil(() -> retryCount("1") == null);
        assertEquals(1, PreferencesUtils.getRetryListItemsCount());
        // One failed try raises desk 2 from 0 to 1.
        assertEquals("1", retryCount("2"));
    }
}
