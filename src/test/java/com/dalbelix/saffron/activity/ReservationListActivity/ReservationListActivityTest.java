/*
 * Robolectric tests that follow a "new order" tap on table 1 in MainActivity into
 * ReservationListActivity and then on to OrderNewActivity. Each test logs in through a fresh
 * session in setUp and reaches the picker through newOrderOnTable1. tearDown closes the tables
 * screen and stops the session. Robolectric does not launch started activities, so each test reads
 * the recorded intent and builds the next screen itself. Background loading is polled with
 * waitUntil, and the static ReservationListActivity.list and DataCenter.SRE_ID are shared across
 * calls.
 */
package com.dalbelix.saffron.activity.ReservationListActivity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivity;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.Deposit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalbelix.saffron.activity.MainActivity.Tables.choose;
import static com.dalbelix.saffron.activity.MainActivity.Tables.close;
import static com.dalbelix.saffron.activity.MainActivity.Tables.open;
import static com.dalbelix.saffron.activity.MainActivity.Tables.tapTable;
import static com.dalbelix.saffron.StandInSession.waitForBackgroundWork;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.clickFood;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.serverOrder;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new order on a free table, through the deposit (reservation) picker when deposits exist. */
@RunWith(RobolectricTestRunner.class)
public class ReservationListActivityTest {

    /**
     * Created in setUp and stopped in tearDown, so no test sees another test's server data.
     */
    private StandInSession session;
    /**
     * Set by newOrderOnTable1; tearDown closes it, so every test must call that helper before it
     * ends.
     */
    private MainActivity tables;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
    }

    @After
    public void tearDown() {
        close(tables);
        session.stop();
    }

    /** Taps "new order" on table 1 and answers the screen MainActivity starts. */
    private Intent newOrderOnTable1() throws Exception {
        tables = open();
        tapTable(tables, 0, "میز 1");
        choose(MainActivity.UID_MENU_NEW_ORDER);
        // Removes the intent from the started list as it returns it, so a later read of the same
        // shadow does not see it again.
        return shadowOf(tables).getNextStartedActivity();
    }

    private static int rows(ReservationListActivity picker) {
        ListView list = picker.findViewById(R.id.listview);
        // The adapter is null until the deposits arrive, so that state counts as 0 rows and
        // waitUntil can poll from the start.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The full edition's picker for table 1, once it lists the two deposits. */
    private ReservationListActivity fullEditionPicker() throws Exception {
        // Switching setSaffron to false gives the full-edition behaviour; the first test skips
        // this and sees the upgrade banner.
        session.server.setSaffron(false);
        DataCenter.getAllUser();
        ReservationListActivity picker = Robolectric.buildActivity(ReservationListActivity.class, newOrderOnTable1()).setup().get();
        // Blocks until both deposits are listed, so callers can click rows and confirm without
        // racing the load.
        waitUntil(() -> rows(picker) == 2);
        return picker;
    }

    @Test
    public void theEditionWithoutUpgradeListsAndSearchesDepositsThenGoesOnWithoutOne() throws Exception {
        Intent intent = newOrderOnTable1();
        assertEquals(ReservationListActivity.class.getName(), intent.getComponent().getClassName());
        ReservationListActivity picker = Robolectric.buildActivity(ReservationListActivity.class, intent).setup().get();
        TextView banner = picker.findViewById(R.id.textViewUpgradeToAccouting);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getText().toString().contains("accounting edition"));
        // Before the search, the unfiltered list shows both deposits.
        waitUntil(() -> rows(picker) == 2);
        ((EditText) picker.findViewById(R.id.name_edt)).setText("تولد");
        waitUntil(() -> rows(picker) == 1);
        assertEquals("رزرو تولد", ReservationListActivity.list.get(0).name);

        picker.findViewById(R.id.btnConfirm).performClick();     // the upgrade dialog
        // The first answer in the upgrade dialog goes on without a deposit, so the intent carries
        // no SRE_Object and POSITION_ID is "1" for table 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAns1).performClick();
        Intent order = shadowOf(picker).getNextStartedActivity();
        assertEquals(OrderNewActivity.class.getName(), order.getComponent().getClassName());
        assertFalse(order.hasExtra(SaffaronConstants.ActivityKeys.SRE_Object));
        assertEquals("1", order.getStringExtra(SaffaronConstants.ActivityKeys.POSITION_ID));
        // The picker finishes once it hands over, so going back does not return to it.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theFullEditionAssignsTheChosenDepositToTheNewOrder() throws Exception {
        ReservationListActivity picker = fullEditionPicker();
        ListView list = picker.findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);                         // رزرو علی احمدی, 6 guests
        picker.findViewById(R.id.btnConfirm).performClick();
        // Confirming assigns the deposit in the background; peek waits without consuming the
        // intent that the next line takes.
        waitUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(1, ((Deposit) intent.getSerializableExtra(SaffaronConstants.ActivityKeys.SRE_Object)).id);

        OrderNewActivity screen = Robolectric.buildActivity(OrderNewActivity.class, intent).setup().get();
        waitUntil(() -> ((ListView) screen.findViewById(R.id.lstOrder)) != null && screen.findViewById(R.id.lstMenu) != null
                && ((android.widget.ExpandableListView) screen.findViewById(R.id.lstMenu)).getExpandableListAdapter() != null);
        // The customer count comes from the chosen deposit's 6 guests.
        assertEquals("6", ((android.widget.TextView) screen.findViewById(R.id.txtCustomerCount)).getText().toString());
        clickFood(screen, "دوغ");
        waitUntil(() -> ((android.widget.TextView) screen.findViewById(R.id.txtTotalAmount)).getText().length() > 1);
        screen.findViewById(R.id.btnConfirm).performClick();
        waitUntil(screen::isFinishing);
        // The saved order for desk "1" records the deposit id 1 as its CustomerId.
        assertEquals(1, serverOrder("1").optInt("CustomerId"));
        // Deposit 1 is now used by an order, so only one of the two deposits is still listed.
        assertEquals(1, new JSONArray(DataCenter.getGetDepositList("", "1")).length());
    }

    @Test
    public void aFailedAssignmentIsShownAndThePickerStays() throws Exception {
        ReservationListActivity picker = fullEditionPicker();
        // With the server stopped, the assignment on confirm cannot complete.
        session.server.stop();                                      // the network is gone
        picker.findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> "خطا در دریافت اطلاعات".equals(ShadowToast.getTextOfLatestToast()));
        // No next screen is started and the picker stays open, so the user can retry.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void withNoDepositsTheOrderScreenOpensAtOnce() throws Exception {
        // both deposits used by orders on tables 5 and 6, as the order screen saves them
        useDeposit(1, "5");
        // Once both deposits are tied to orders, none are left to pick, and MainActivity opens
        // OrderNewActivity directly.
        useDeposit(2, "6");
        Intent intent = newOrderOnTable1();
        assertEquals(OrderNewActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra(SaffaronConstants.ActivityKeys.SRE_Object));
    }

    /**
     * Saves a one-item order for deskId that uses deposit sreId, the same way the order screen
     * does.
     */
    private static void useDeposit(int sreId, String deskId) {
        java.util.List<com.dalbelix.saffron.model.OrderHolderModel> order = new java.util.ArrayList<>();
        com.dalbelix.saffron.model.FoodModel.update(null, 0, Integer.parseInt(deskId), true);
        order.add(new com.dalbelix.saffron.model.OrderHolderModel(com.dalbelix.saffron.model.FoodModel.getFood("301"), 1));
        // submitOrder reads the deposit from this static field, so it is set just before the total
        // and the submission.
        DataCenter.SRE_ID = sreId;
        // The order total is computed first and then passed to submitOrder.
        java.math.BigDecimal total = DataCenter.fetchFactorAmount(order, true, deskId, 1, -1, 0, 0).getResult().Total;
        com.dalbelix.saffron.model.PositionModel.Position table = new com.dalbelix.saffron.model.PositionModel.Position(deskId, "", "", null, -1, "", 0, 0, "", 0);
        // A null result means the submission succeeded; anything else fails the test.
        assertNull(DataCenter.submitOrder(table, -1, order, 1, false, total, null, 0, 0, false));
        // Resets the field to -1 so later orders, including those in other tests, are not tied to
        // this deposit.
        DataCenter.SRE_ID = -1;
    }
}
