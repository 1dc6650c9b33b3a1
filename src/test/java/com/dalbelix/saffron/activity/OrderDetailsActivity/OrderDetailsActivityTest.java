/*
 * Opens table 1's invoice through the table screen's settlement menu and checks what the invoice
 * screen shows. The table screen is driven to start the invoice activity, and the intent it
 * started is captured. The invoice activity is then built from that intent, and its lines, sum,
 * tax, discount row and total are checked. It also checks that the screen offers no add button and
 * that confirm only closes it. setUp logs in and places the order before each test, and tearDown
 * closes the table screen before it stops the session.
 */
package com.dalbelix.saffron.activity.OrderDetailsActivity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalbelix.saffron.activity.MainActivity.Tables.choose;
import static com.dalbelix.saffron.activity.MainActivity.Tables.close;
import static com.dalbelix.saffron.activity.MainActivity.Tables.open;
import static com.dalbelix.saffron.activity.MainActivity.Tables.placeOrder;
import static com.dalbelix.saffron.activity.MainActivity.Tables.tapTable;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.digitsOf;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The read-only invoice view, from the first row of the settlement menu. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    private StandInSession session;
    /**
     * Kept as a field, not a local, so tearDown can close the table screen the test opened.
     */
    private MainActivity tables;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
        placeOrder("1");                                        // one جوجه کباب, 1,650,000
    }

    @After
    public void tearDown() {
        close(tables);
        session.stop();
    }

    @Test
    public void theInvoiceShowsItsLinesAndFinancialFooterReadOnly() throws Exception {
        tables = open();
        tapTable(tables, 0, "میز 1");
        choose(MainActivity.UID_MENU_SETTLEMNT);
        // The no-bank entry of the settlement menu is what makes the table screen start the
        // invoice activity, which the next assertion reads back.
        choose(MainActivity.NO_BANK_SELECTED_KEY);
        Intent intent = shadowOf(tables).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records started activities, so the invoice screen is built by hand from
        // the captured intent.
        OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        ListView lines = screen.findViewById(R.id.lstOrder);
        assertEquals(2, lines.getCount());                      // the line and the footer
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("جوجه کباب", ((TextView) line.findViewById(R.id.txtTitle)).getText().toString());
        // digitsOf drops separators and converts Persian digits, so the assertion does not depend
        // on number formatting; the tax below is 10 % of 1,650,000.
        assertEquals("1650000", digitsOf(((TextView) screen.findViewById(R.id.txt_sum_item)).getText().toString()));
        assertEquals("165000", digitsOf(((TextView) screen.findViewById(R.id.txt_tax)).getText().toString()));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_discount).getVisibility());
        // The total is polled rather than asserted at once, because it is only filled in after
        // setup; 1,650,000 + 165,000 = 1,815,000, and there is no discount, which is why its row
        // is hidden.
        waitUntil(() -> digitsOf(((TextView) screen.findViewById(R.id.txtTotalAmount)).getText().toString()).equals("1815000"));
        assertEquals(View.GONE, screen.findViewById(R.id.btnAdd).getVisibility());
        screen.findViewById(R.id.btnConfirm).performClick();
        assertTrue(screen.isFinishing());
    }
}
