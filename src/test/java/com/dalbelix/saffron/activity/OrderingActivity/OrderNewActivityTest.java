/*
 * Drives the order screen through new orders, edits, line comments, discounts and the guest
 * prompt, and checks the totals it shows and what the server stored. Each test opens
 * OrderNewActivity with the same extras the table screen would give it, taps foods in the menu
 * grid, and polls the main looper with waitUntil until asynchronous server answers reach the
 * screen. Results are read back from the server with DataCenter.getOrder, where errorCode 1 means
 * an order exists. The helpers are public and static because the invoice, print and person tests
 * reuse them. The static GlobalValues flag is set before opening a screen and reset after each
 * test, so one test's setting never leaks into the next.
 */
package com.dalbelix.saffron.activity.OrderingActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.dialog.FoodCommentDialog;
import com.dalbelix.saffron.model.AttendantInformation;
import com.dalbelix.saffron.model.CategorizedMenuModelForFoods;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.WaitMethodClassResult;
import com.dalbelix.saffron.utils.GlobalValues;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.BooleanSupplier;

import leo.utils.SafeBox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New and edited orders, line comments and discounts, and the guest at the table, through the order
 * screen, against the web-service stand-in, behind the login.
 * The screen is opened with the extras MainActivity gives it (new order: position, category, IS_EDIT
 * false; edit: the order read back from the server).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderNewActivityTest {

    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        // Switched off before any screen opens, so open() waits for the menu and total instead of
        // the guest prompt; guest tests turn it on themselves before opening.
        GlobalValues.SHOULD_ASK_DESK_ATTENDANT = false;
        session = StandInSession.start().login("مدیر", "1234");
        // Item types and positions are loaded after login, because the order screen and
        // attendantAt read them; SRE_ID is reset to -1 so no value set by an earlier test carries
        // over.
        DataCenter.updateAddItemType();
        PositionModel.update();
        DataCenter.SRE_ID = -1;
    }

    @After
    public void tearDown() throws Exception {
        // Background requests from the last screen are allowed to finish before the flag is reset
        // and the session stops.
        StandInSession.waitForBackgroundWork();
        GlobalValues.SHOULD_ASK_DESK_ATTENDANT = false;
        session.stop();
    }

    // ---- new order ----

    @Test
    public void newOrderIsPricedByTheServerCountedAndSavedWithoutKitchenPrint() {
        OrderNewActivity screen = openNewOrder("1", "1");
        clickFood(screen, "دوغ");
        waitForTotal(screen, "132000");                       // 120,000 + 10 % tax
        screen.findViewById(R.id.btnInc).performClick();
        // Each increment adds one more line at 132,000: two make 264,000, three make 396,000, and
        // the decrement brings it back to 264,000.
        waitForTotal(screen, "264000");
        screen.findViewById(R.id.btnInc).performClick();
        waitForTotal(screen, "396000");
        screen.findViewById(R.id.btnDec).performClick();
        waitForTotal(screen, "264000");
        screen.findViewById(R.id.btnIncCustomer).performClick();
        screen.findViewById(R.id.btnIncCustomer).performClick();
        screen.findViewById(R.id.btnDecCustomer).performClick();
        // The customer counter must read 1 after two increments and one decrement.
        assertEquals("1", text(screen, R.id.txtCustomerCount));

        // The long click is the no-kitchen-print save; the screen finishes once the server has
        // accepted the order.
        screen.findViewById(R.id.btn_confirm_without_print).performLongClick();
        waitUntil(screen::isFinishing);
        // The saved order is read back from the server, so the food id, line count and customer
        // count checked here are the stored values, not the screen's.
        JSONObject order = serverOrder("1");
        JSONObject line = order.optJSONArray("Order").optJSONObject(0);
        assertEquals(301, line.optInt("FoodId"));
        assertEquals(2, line.optInt("Count"));
        assertEquals(1, order.optInt("CustomerCount"));
    }

    @Test
    public void aNewOrderMovedToAnotherTableIsSavedThereWithKitchenPrint() {
        OrderNewActivity screen = openNewOrder("1", "1");
        clickFood(screen, "سالاد شیرازی");
        waitForTotal(screen, "220000");                       // 250,000 - 50,000 + 10 % tax
        screen.findViewById(R.id.btnChoosePosition).performClick();
        // Choosing a position starts the selector with the relocate action; its result is then
        // delivered by hand, naming table 2 in category 1.
        Intent selector = shadowOf(screen).getNextStartedActivity();
        assertEquals("RELOCATE_POSITION", selector.getStringExtra("REQUESTED_POSITION_SELECTION_ACTION"));
        Intent chosen = new Intent();
        chosen.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, "2");
        chosen.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, "1");
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, chosen);
        assertEquals("میز 2", text(screen, R.id.btnChoosePositionTitleTextView));
        // Moving the order to another table must leave the total unchanged.
        waitForTotal(screen, "220000");

        screen.findViewById(R.id.btnConfirm).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(201, serverOrder("2").optJSONArray("Order").optJSONObject(0).optInt("FoodId"));
        // After the move, table 1 must have no order, so getOrder there must not report success.
        assertTrue(DataCenter.getOrder("1").errorCode != 1);
    }

    @Test
    public void searchRefusesAFinishedFoodAndTheStockCheckStopsTheCountAtTheStock() {
        OrderNewActivity screen = openNewOrder("1", "1");
        EditText search = screen.findViewById(R.id.txtSearch);
        // The search narrows the menu to one group, so the finished food can be found and tapped.
        search.setText("چای");                                // stock 0, DisableFinishedFoods 1
        assertEquals(1, menuGroupCount(screen));
        clickFood(screen, "چای");
        // With stock 0, tapping the food is refused with a toast and no line is added.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(screen.getString(R.string.COMMODITY_STOCK_IS_NEGATIVE_AND_CANNOT_BE_SELLED)));
        assertEquals(0, orderLines(screen).size());

        search.setText("قورمه");                              // stock 3
        clickFood(screen, "قورمه سبزی");
        // Clearing the search restores all three menu groups.
        search.setText("");
        assertEquals(3, menuGroupCount(screen));
        // The tap left the count at 1, and two increments reach the stock of 3; a third increment
        // is refused with the negative-stock toast, and the count stays at 3.
        screen.findViewById(R.id.btnInc).performClick();
        screen.findViewById(R.id.btnInc).performClick();
        assertEquals(3, (int) orderLines(screen).get(0).getCount());
        screen.findViewById(R.id.btnInc).performClick();
        assertEquals(3, (int) orderLines(screen).get(0).getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("منفی شدن موجودی"));
    }

    @Test
    public void backClosesAnUnchangedOrderAndAsksBeforeDiscardingAChangedOne() {
        OrderNewActivity unchanged = openNewOrder("1", "1");
        unchanged.getOnBackPressedDispatcher().onBackPressed();
        // With no changes made, back closes the screen at once and asks nothing.
        assertTrue(unchanged.isFinishing());

        OrderNewActivity changed = openNewOrder("1", "1");
        clickFood(changed, "دوغ");
        changed.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(changed.isFinishing());
        Dialog question = ShadowDialog.getLatestDialog();
        // Answering no keeps the changed order open; a second back then answered yes discards it,
        // and nothing is saved for table 1.
        question.findViewById(R.id.btnAns2).performClick();   // no
        assertFalse(changed.isFinishing());
        changed.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAns1).performClick();   // yes
        assertTrue(changed.isFinishing());
        assertTrue(DataCenter.getOrder("1").errorCode != 1);
    }

    // ---- editing an order ----

    @Test
    public void anExistingOrderIsReadBackChangedAndSaved() {
        // An order is first saved on table 3 through a new-order screen, so that openForEdit has a
        // stored order to read back.
        OrderNewActivity first = openNewOrder("3", "1");
        clickFood(first, "جوجه کباب");
        waitForTotal(first, "1815000");
        first.findViewById(R.id.btnConfirm).performClick();
        waitUntil(first::isFinishing);

        OrderNewActivity edit = openForEdit("3", "1");
        assertEquals(1, orderLines(edit).size());
        // The edit screen is filled from the server's copy of the order: one line whose food id is
        // 102.
        assertEquals("102", orderLines(edit).get(0).getFood().getId());
        waitForTotal(edit, "1815000");
        ((ListView) edit.findViewById(R.id.lstOrder)).performItemClick(null, 0, 0);
        edit.findViewById(R.id.btnInc).performClick();
        waitForTotal(edit, "3630000");
        edit.findViewById(R.id.btnConfirm).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(2, serverOrder("3").optJSONArray("Order").optJSONObject(0).optInt("Count"));
    }

    // ---- comments and discounts ----

    @Test
    public void inTheEditionWithoutUpgradeACommentGoesThroughTheDialogAndItsPriceJoinsTheTotal() throws Exception {
        OrderNewActivity screen = openNewOrder("1", "1");
        clickFood(screen, "دوغ");
        waitForTotal(screen, "132000");
        ListView lines = screen.findViewById(R.id.lstOrder);
        // In this edition a line click opens FoodCommentDialog in place, not a separate activity.
        lines.performItemClick(null, 0, 0);                     // the selected line opens its comment
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FoodCommentDialog);
        ((EditText) dialog.findViewById(R.id.txtContent)).setText("بدون یخ");
        Spinner comments = dialog.findViewById(R.id.spnComment);
        comments.setSelection(1);                               // نان اضافه, 50,000
        dialog.findViewById(R.id.btnConfirm).performClick();
        OrderHolderModel line = orderLines(screen).get(0);
        assertEquals("بدون یخ", line.getDescription());
        // The chosen spinner entry is stored as a priced comment, while the typed text becomes the
        // description.
        assertEquals(1, line.getPricedComment().size());
        waitForTotal(screen, "187000");                       // (120,000 + 50,000) + 10 % tax

        lines.performItemClick(null, 0, 0);                     // the same priced comment again replaces it
        dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spnComment)).setSelection(1);
        dialog.findViewById(R.id.btnConfirm).performClick();
        // waitForTotal would pass at once on the unchanged value, so background work is drained
        // first and the total asserted directly; had the comment been added twice, the total would
        // be (120,000 + 50,000 + 50,000) × 1.1 = 242,000.
        StandInSession.waitForBackgroundWork();
        assertEquals("187000", digitsOf(text(screen, R.id.txtTotalAmount)));
    }

    @Test
    public void inTheFullEditionTheTabbedScreenSetsTheDiscountAndComment() {
        // The server is switched to the full edition and users are fetched again, so that a line
        // click starts FoodCommentActivity instead of the dialog.
        session.server.setSaffron(false);
        DataCenter.getAllUser();
        OrderNewActivity screen = openNewOrder("1", "1");
        clickFood(screen, "جوجه کباب");
        waitForTotal(screen, "1815000");
        ((ListView) screen.findViewById(R.id.lstOrder)).performItemClick(null, 0, 0);
        Intent tabs = shadowOf(screen).getNextStartedActivity();
        assertEquals(FoodCommentActivity.class.getName(), tabs.getComponent().getClassName());

        // Robolectric's TabHost stand-in makes no tab indicators, so the tab listener fails at the
        // end of onCreate, after the screen and its confirm button are set up. The two tabs are
        // started the way the tab host starts them.
        ActivityController<FoodCommentActivity> tabScreen = Robolectric.buildActivity(FoodCommentActivity.class, tabs);
        try {
            tabScreen.create();
        } catch (NullPointerException expected) {
        }
        FoodCommentActivity commentScreen = tabScreen.get();
        // The discount and description tabs are built after the comment screen is created, in the
        // order the tab host would start them; their edits reach the line once the comment
        // screen's confirm is clicked.
        DiscountTypeActivity discount = Robolectric.buildActivity(DiscountTypeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Spinner kind = discount.findViewById(R.id.spnComment);
        kind.setSelection(1);                                   // an amount
        shadowOf(getMainLooper()).idle();
        ((EditText) discount.findViewById(R.id.txtContent)).setText("150000");
        // The amount field reformats the typed digits with thousands separators.
        assertEquals("150,000", text(discount, R.id.txtContent));
        DescriptionActivity description = Robolectric.buildActivity(DescriptionActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ((EditText) description.findViewById(R.id.txtContent)).setText("کم نمک");
        ((Spinner) description.findViewById(R.id.spnComment)).setSelection(2);   // برنج اضافه
        shadowOf(getMainLooper()).idle();
        commentScreen.findViewById(R.id.btnConfirm).performClick();

        OrderHolderModel line = orderLines(screen).get(0);
        // The typed text and the chosen comment are joined with the Persian comma into one
        // description.
        assertEquals("کم نمک،برنج اضافه", line.getDescription());
        assertEquals(1, line.getFood().DiscountKind);
        assertEquals(150000, line.getFood().DiscountValue, 0);
        waitForTotal(screen, "1650000");                      // (1,650,000 - 150,000) + 10 % tax
    }

    @Test
    public void aPercentDiscountIsHeldAtOneHundred() {
        session.server.setSaffron(false);
        DataCenter.getAllUser();
        OrderNewActivity screen = openNewOrder("1", "1");
        clickFood(screen, "چلو کباب کوبیده");                 // 10 % off from the server
        // The server's 10 % discount on a 1,850,000 line gives 1,665,000, and the 10 % tax brings
        // that to 1,831,500.
        waitForTotal(screen, "1831500");
        ((ListView) screen.findViewById(R.id.lstOrder)).performItemClick(null, 0, 0);
        DiscountTypeActivity discount = Robolectric.buildActivity(DiscountTypeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The discount field opens on the server's percent for the selected line.
        assertEquals("10", text(discount, R.id.txtContent));
        ((EditText) discount.findViewById(R.id.txtContent)).setText("150");
        // Any percent above 100 is rewritten to 100 in the field and on the line, and the line is
        // marked as changed by hand.
        assertEquals("100", text(discount, R.id.txtContent));
        assertEquals(100, orderLines(screen).get(0).getFood().DiscountValue, 0);
        assertTrue(orderLines(screen).get(0).getFood().DiscountAlteredManually);
        ((EditText) discount.findViewById(R.id.txtContent)).setText("۱۲۰");      // the Persian keyboard's digits
        // Persian-digit input is parsed and clamped the same way, so ۱۲۰ becomes 100 and ۵۰ is
        // stored as 50.
        assertEquals("100", text(discount, R.id.txtContent));
        ((EditText) discount.findViewById(R.id.txtContent)).setText("۵۰");
        assertEquals(50, orderLines(screen).get(0).getFood().DiscountValue, 0);
    }

    // ---- guest at the table ----

    @Test
    public void theGuestIsAskedForByMobileRecordedAndLeaves() {
        // Turned on before opening, so open() does not wait for the menu and the test waits for
        // the mobile prompt instead.
        GlobalValues.SHOULD_ASK_DESK_ATTENDANT = true;
        OrderNewActivity screen = openNewOrder("4", "1");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etInputValue) != null);
        Dialog mobile = ShadowDialog.getLatestDialog();
        ((EditText) mobile.findViewById(R.id.etInputValue)).setText("0912123456");   // ten digits
        mobile.findViewById(R.id.btnAns1).performClick();
        // A ten-digit number is refused: the prompt stays open and a toast explains why.
        assertTrue(mobile.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("شماره موبایل وارد شده صحیح نیست"));
        ((EditText) mobile.findViewById(R.id.etInputValue)).setText("09121234567");
        mobile.findViewById(R.id.btnAns1).performClick();
        // A known mobile number leads to a new question dialog that names the person found.
        waitUntil(() -> ShadowDialog.getLatestDialog() != mobile && ShadowDialog.getLatestDialog().findViewById(R.id.btnAns1) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtQuestion)).getText().toString().contains("علی احمدی"));
        Dialog found = ShadowDialog.getLatestDialog();
        found.findViewById(R.id.btnAns1).performClick();        // record presence
        waitUntil(() -> attendantAt("4") != null);
        // The server now reports person 1 at table 4, and confirming the guest's presence does not
        // close the order screen.
        assertEquals(1, attendantAt("4").getCompanyPersonID().intValue());
        shadowOf(getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        for (Dialog shown : ShadowDialog.getShownDialogs())      // the mobile is not asked for again
            assertFalse(shown.isShowing() && shown.findViewById(R.id.etInputValue) != null);

        // The remove icon asks for confirmation, and answering yes records that the guest has
        // left, so the table reports no attendant.
        screen.findViewById(R.id.imageViewPersonRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAns1).performClick();   // record leave
        waitUntil(() -> attendantAt("4") == null);
    }

    @Test
    public void anUnknownMobileIsRecordedUnderTheFamilyNameGiven() {
        GlobalValues.SHOULD_ASK_DESK_ATTENDANT = true;
        openNewOrder("4", "1");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etInputValue) != null);
        Dialog mobile = ShadowDialog.getLatestDialog();
        ((EditText) mobile.findViewById(R.id.etInputValue)).setText("09390000000");
        mobile.findViewById(R.id.btnAns1).performClick();
        // An unknown mobile number leads to a second input dialog, which asks for a family name.
        waitUntil(() -> ShadowDialog.getLatestDialog() != mobile && ShadowDialog.getLatestDialog().findViewById(R.id.etInputValue) != null);
        Dialog familyName = ShadowDialog.getLatestDialog();
        // The family-name prompt does not accept an empty entry.
        familyName.findViewById(R.id.btnAns1).performClick();   // empty is refused
        assertTrue(familyName.isShowing());
        ((EditText) familyName.findViewById(R.id.etInputValue)).setText("رضوانی");
        familyName.findViewById(R.id.btnAns1).performClick();
        waitUntil(() -> attendantAt("4") != null);
        // The guest is recorded under the mobile number entered in the first dialog.
        assertEquals("09390000000", attendantAt("4").getMobile());
    }

    // ---- helpers ----

    public static OrderNewActivity openNewOrder(String positionId, String categoryId) {
        // A new order carries only position, category, IS_EDIT false and IS_EDITABLE true.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderNewActivity.class);
        i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
        i.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
        i.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, false);
        i.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, true);
        return open(i);
    }

    /** The extras MainActivity.callShowOrderDetailsIntent gives the order screen for an edit. */
    public static OrderNewActivity openForEdit(String positionId, String categoryId) {
        // Fails at once unless the server holds an order for the position.
        WaitMethodClassResult answer = DataCenter.getOrder(positionId);
        assertEquals(1, answer.errorCode);
        try {
            JSONObject order = new JSONObject(answer.result);
            Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderNewActivity.class);
            // The parsed order lines are passed through SafeBox.put, and its return value is sent
            // as the ORDER_KEY extra.
            i.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, SafeBox.put(DataCenter.parseOrder(order.getJSONArray("Order")).getResult()));
            i.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, order.getInt("CustomerCount"));
            i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
            i.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, categoryId);
            i.putExtra(SaffaronConstants.ActivityKeys.ORDER_NO, order.getLong("FctNO"));
            i.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, order.getLong("FctID"));
            i.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
            i.putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, order.getString("LastEditedTime"));
            i.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, true);
            i.putExtra("CustomerId", order.getInt("CustomerId"));
            // The position's sub-factor is wrapped with Parceler for the factorModel extra.
            i.putExtra("factorModel", Parcels.wrap(DataCenter.getSubFactor(positionId)));
            return open(i);
        } catch (Exception e) {
            // A missing JSON field or a parse failure becomes a test failure that keeps its cause.
            throw new AssertionError(e);
        }
    }

    public static OrderNewActivity open(Intent i) {
        // Dialogs left over from an earlier screen are cleared, so getLatestDialog refers only to
        // this screen's dialogs.
        ShadowDialog.reset();
        ActivityController<OrderNewActivity> controller = Robolectric.buildActivity(OrderNewActivity.class, i).setup();
        OrderNewActivity screen = controller.get();
        // When the guest prompt is on, the screen opens behind the mobile dialog and the caller
        // does its own waiting; otherwise it waits until the menu has groups and the total text is
        // filled.
        if (!GlobalValues.SHOULD_ASK_DESK_ATTENDANT)
            waitUntil(() -> menuGroupCount(screen) > 0 && !text(screen, R.id.txtTotalAmount).isEmpty());
        return screen;
    }

    public static void waitUntil(BooleanSupplier done) {
        // Up to 100 rounds, each running the main looper's pending work and then sleeping 100 ms
        // so background threads can progress, for about ten seconds in all; one last idle and
        // check fails with "timed out" if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void waitForTotal(OrderNewActivity screen, String digits) {
        waitUntil(() -> digitsOf(text(screen, R.id.txtTotalAmount)).equals(digits));
    }

    /**
     * Keeps ASCII digits, maps U+06F0 to U+06F9 onto 0 to 9, and drops everything else; for
     * example "۱۳۲,۰۰۰" becomes "132000".
     */
    public static String digitsOf(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9')
                digits.append(c);
            else if (c >= '\u06F0' && c <= '\u06F9')
                digits.append((char) ('0' + c - '\u06F0'));
        }
        return digits.toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int menuGroupCount(OrderNewActivity screen) {
        ExpandableListView menu = screen.findViewById(R.id.lstMenu);
        // Before the menu has loaded there is no adapter, and that counts as zero groups.
        return menu.getExpandableListAdapter() == null ? 0 : menu.getExpandableListAdapter().getGroupCount();
    }

    public static List<OrderHolderModel> orderLines(OrderNewActivity screen) {
        // Reads the order adapter's list directly, so changes the screen makes to its lines show
        // up here without a refresh.
        return screen.orderFoodListAdapter.getDataList();
    }

    /** Taps the food in the menu grid of its category, as the waiter does. */
    public static void clickFood(OrderNewActivity screen, String title) {
        ExpandableListView menu = screen.findViewById(R.id.lstMenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Passing a null convertView makes the adapter build a fresh child view.
            View child = adapter.getChildView(group, 0, true, null, menu);
            GridView grid = child.findViewById(R.id.grdItems);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((CategorizedMenuModelForFoods.Item) grid.getAdapter().getItem(i)).getTitle().equals(title)) {
                    grid.performItemClick(null, i, i);
                    shadowOf(getMainLooper()).idle();
                    return;
                }
            }
        }
        // Fails if no group holds a food with exactly that title.
        throw new AssertionError("no food " + title);
    }

    public static JSONObject serverOrder(String positionId) {
        WaitMethodClassResult answer = DataCenter.getOrder(positionId);
        // The server's description is the failure message when no order is stored.
        assertEquals(answer.description, 1, answer.errorCode);
        try {
            return new JSONObject(answer.result);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scans the category "1" positions for the id, keeping the last match; if none matches, null
     * is passed on to DataCenter.
     */
    private static AttendantInformation attendantAt(String positionId) {
        PositionModel.Position position = null;
        for (PositionModel.Position p : PositionModel.getPositionList("1"))
            if (String.valueOf(p.getId()).equals(positionId))
                position = p;
        // The tests rely on this result being null when no guest is recorded at the table.
        return DataCenter.getInfomrationOfPersonRelatedToThisDesk(position).getResult();
    }
}
