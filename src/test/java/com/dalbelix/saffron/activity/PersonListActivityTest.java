/*
 * Assigns a customer to table 1's invoice through the person menu. setUp turns on person
 * assignment, sets a device id and places an order on table 1. The test opens the table screen,
 * chooses the person entry, and builds PersonListActivity from the intent it started. It then
 * searches by name and taps the result. The assignment is checked in the toast, in MainActivity's
 * static field and in the CustomerId the server stores for the order.
 */
package com.dalbelix.saffron.activity;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.utils.GlobalValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dalbelix.saffron.activity.MainActivity.Tables.choose;
import static com.dalbelix.saffron.activity.MainActivity.Tables.close;
import static com.dalbelix.saffron.activity.MainActivity.Tables.open;
import static com.dalbelix.saffron.activity.MainActivity.Tables.placeOrder;
import static com.dalbelix.saffron.activity.MainActivity.Tables.tapTable;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.serverOrder;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer assigned to a table's invoice from the person menu. */
@RunWith(RobolectricTestRunner.class)
public class PersonListActivityTest {

    private StandInSession session;
    private MainActivity tables;

    @Before
    public void setUp() throws Exception {
        // A static flag, so it is set back to false in tearDown, before the session stops.
        GlobalValues.ALLOW_ASSIGN_PERSON_TO_FACTOR = true;
        // the device id a device always has, which the screen sends with the assignment
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        session = StandInSession.start().login("مدیر", "1234");
        placeOrder("1");
    }

    @After
    public void tearDown() {
        GlobalValues.ALLOW_ASSIGN_PERSON_TO_FACTOR = false;
        close(tables);
        session.stop();
    }

    @Test
    public void aSearchOfThreeLettersFindsThePersonWhoIsAssignedToTheInvoice() throws Exception {
        tables = open();
        tapTable(tables, 0, "میز 1");
        choose(MainActivity.UID_MENU_SELECT_PERSON);
        Intent intent = shadowOf(tables).getNextStartedActivity();
        assertEquals(PersonListActivity.class.getName(), intent.getComponent().getClassName());
        PersonListActivity screen = Robolectric.buildActivity(PersonListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        android.widget.EditText search = screen.findViewById(R.id.editTextSearchName);

        // With fewer than three letters no search runs, so the list still has no adapter.
        search.setText("عل");                                    // two letters: no search
        assertNull(list.getAdapter());
        search.setText("علی");
        // Three letters start a search, and the test waits for its single result to reach the
        // list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The names are read from PersonListActivity's static list, which the search fills.
        assertEquals("علی احمدی", PersonListActivity.list.get(0).name);

        // Tapping the person sends the assignment and closes the screen once it succeeds.
        list.performItemClick(null, 0, 0);
        waitUntil(screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("انتساب شخص با موفقیت انجام شد"));
        assertEquals(1, MainActivity.showSelectedPerson);
        // The server's order for table 1 now carries customer 1.
        assertEquals(1, serverOrder("1").optInt("CustomerId"));
    }
}
