/*
 * Runs one path from end to end. It first makes a card posting fail, using ResultActivityTest's
 * helpers with DataCenter pointed at an unreachable port. It then checks that
 * RetrySubmitTransactionsActivity shows the single queued entry, and finally opens MainActivity,
 * whose retry task posts the entry against the restored server. The activity field holds the
 * tables screen, so tearDown can close it before the session stops.
 */
package com.dalbelix.saffron.activity.RetryTransactionActivity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.MainActivity.Tables;
import com.dalbelix.saffron.activity.ResultActivity;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalbelix.saffron.activity.ResultActivityTest.cardAnswer;
import static com.dalbelix.saffron.activity.ResultActivityTest.pointAt;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.waitUntil;
import static com.dalbelix.saffron.activity.ResultActivityTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card posting lost to the network waits in the retry list, the list screen shows it, and the
 * tables screen's retry task posts it once the server answers again.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrySubmitTransactionsActivityTest {

    private StandInSession session;
    /**
     * Null until the test opens the tables screen.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
        com.dalbelix.saffron.activity.MainActivity.MainActivity.retrySecheduledTask = null;   // a stopped one of an earlier test
        Tables.placeOrder("1");
    }

    @After
    public void tearDown() {
        Tables.close(activity);
        session.stop();
    }

    /**
     * Reads a row's text view by id, as a String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lostPostingIsListedAndPostedAgainByTheTablesScreen() throws Exception {
        // The exact open total, paid in full and later compared with the amount shown in the row.
        long total = DataCenter.getOrderSum("1", false).getResult().factorValue.longValue();
        Intent answer = cardAnswer("1", "میز 1", total, true);
        // Only show() runs against the unreachable port. The live port is back before the list and
        // the tables screen open.
        pointAt(1);
        show(answer);
        pointAt(session.server.getPort());
        assertEquals(1, PreferencesUtils.getRetryListItemsCount());

        RetrySubmitTransactionsActivity list = Robolectric.buildActivity(RetrySubmitTransactionsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listViewRetryQueue);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The factor number comes from the stored entry under "FactorNoTag". The row must show it
        // right after its label, with no space.
        String factorNo = PreferencesUtils.getRetryListItemsByIndex(0).get("FactorNoTag");
        assertEquals("فاکتور شماره" + factorNo, text(row, R.id.textViewFactorNo));
        assertEquals("مکان:میز 1", text(row, R.id.textViewTableName));
        // Separators are removed from the shown amount before looking for the total's digits.
        assertTrue(text(row, R.id.textViewAmount), text(row, R.id.textViewAmount).replace(",", "").contains("" + total));
        // A fresh entry shows a retry count of zero.
        assertEquals("دفعات تلاش مجدد:0", text(row, R.id.textViewRetryCount));

        activity = Tables.open();
        // Opening the tables screen starts the retry task. Polling waits until it empties the
        // list.
        waitUntil(() -> PreferencesUtils.getRetryListItemsCount() == 0);
        // This extra wait lets the rest of the background work finish before the status and the
        // button are checked.
        StandInSession.waitForBackgroundWork();
        assertEquals(0, PreferencesUtils.getRetryListItemsCount());
        assertTrue(Tables.status("1"), Tables.status("1").toLowerCase().contains("paid"));
        // Once the list is empty, the tables screen hides its retry button.
        assertEquals(View.GONE, activity.findViewById(R.id.retryButtonView).getVisibility());
    }
}
