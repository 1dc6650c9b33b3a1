/*
 * Shared steps for the MainActivity tests. open resets the app's static state, starts the screen
 * and waits for StandInSession's background work; close must run after each test to stop the two
 * timers. Rows, menus and question dialogs are reached through the fragment pages and the latest
 * ShadowDialog, and each step that can start background work waits for it before returning.
 * placeOrder, settle and status go through DataCenter itself, so tests prepare and check the
 * tables through the same calls the app uses.
 */
package com.dalbelix.saffron.activity.MainActivity;

import com.dalbelix.saffron.StandInSession;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalbelix.saffron.Helper.RetrySecheduledTask;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.adapter.PositionListRecyclerViewAdapter;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the tables screen: opens MainActivity as LoginActivity does behind the login, waits
 * for the app's background tasks, reads and taps the table rows, and sets the stand-in's tables up
 * through the app's own DataCenter calls.
 */
public final class Tables {

    private Tables() {
    }

    /** MainActivity started as LoginActivity starts it once the user is logged in. */
    public static MainActivity open() throws Exception {
        // the battery state a device always holds as a sticky broadcast
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // The failed-validation count and the selected category index are static and would
        // otherwise carry over from the previous test.
        DataCenter.resetValidationFailedCounter();
        PositionListRecyclerViewAdapter.setSelectedCategoryIndex(-1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // setup() runs the lifecycle through resume; the wait lets the table loads it started
        // finish.
        StandInSession.waitForBackgroundWork();
        return activity;
    }

    /** Stops the screen's timers so that none runs into the next test. */
    public static void close(MainActivity activity) {
        if (activity != null && activity.getInboxUpdater() != null)
            activity.getInboxUpdater().stop();
        // retrySecheduledTask is static, so it is stopped even when no activity was opened.
        if (MainActivity.retrySecheduledTask != null)
            MainActivity.retrySecheduledTask.stop();
    }

    /** The rows of the category page at index, as the page's list shows them. */
    public static ListView page(MainActivity activity, int index) {
        // ViewPager2's fragment adapter tags its pages "f" plus the item id, which equals the page
        // index here; a page not created yet fails the assert.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + index);
        assertTrue("page " + index + " is not shown", fragment != null && fragment.getView() != null);
        return fragment.getView().findViewById(R.id.listViewPositions);
    }

    /** Taps the row of the table titled title on the page at index. */
    public static void tapTable(MainActivity activity, int index, String title) {
        ListView list = page(activity, index);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so tables outside the laid-out area can still
            // be found. The click goes to the new view's title, so it relies on the listener
            // getView sets on that view.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((android.widget.TextView) row.findViewById(R.id.txtItemTitle)).getText().toString())) {
                row.findViewById(R.id.txtItemTitle).performClick();
                // Idling the main looper runs what the click posted, such as showing the table
                // menu.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no table " + title + " on page " + index);
    }

    /** The action codes of the table menu that is showing. */
    public static List<String> menuCodes() {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            codes.add(((MenuModel) grid.getAdapter().getItem(i)).getUniqueId());
        return codes;
    }

    /** Chooses the action code in the table menu that is showing. */
    public static void choose(String code) throws InterruptedException {
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView grid = menu.findViewById(R.id.grdMenu);
        // Codes are matched exactly; if the action is absent, choose fails and lists the codes
        // that were offered.
        int index = menuCodes().indexOf(code);
        assertTrue("no action " + code + " in " + menuCodes(), index >= 0);
        // A freshly built item view is passed, and both the position and the id are set to the
        // index.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
        StandInSession.waitForBackgroundWork();
    }

    /** Answers the question dialog that is showing: its first (yes) or second (no) button. */
    public static void answer(boolean yes) throws InterruptedException {
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(yes ? R.id.btnAns1 : R.id.btnAns2).performClick();
        StandInSession.waitForBackgroundWork();
    }

    /** Clicks the view showing text in the screen's top bar. */
    public static void clickText(android.app.Activity activity, String text) throws InterruptedException {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on the screen", view != null);
        view.performClick();
        StandInSession.waitForBackgroundWork();
    }

    private static View findText(View view, String text) {
        // Depth-first search of the view tree, returning the first TextView whose text equals text
        // exactly.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Settles the table's order in cash through the app's own call. */
    public static void settle(String deskId) {
        // Type 1 is the same cash code the settlement menu offers as 1.
        assertTrue(DataCenter.settlement(deskId, 1).getResult());
    }

    /** Places an order of one dish on the table through the app's own calls, as the order screen does. */
    public static void placeOrder(String deskId) {
        // SRE_ID, the add-item type and the priced comments are set up the way the order screen
        // does it, and then the food list is loaded for this desk.
        DataCenter.SRE_ID = 0;
        DataCenter.updateAddItemType();
        DataCenter.getPricedComments();
        FoodModel.update(RuntimeEnvironment.getApplication(), 0, Integer.parseInt(deskId), true);
        List<OrderHolderModel> order = new ArrayList<>();
        order.add(new OrderHolderModel(FoodModel.getFood("102"), 1));
        // The total the service prices for one dish 102 is passed to submitOrder, and a null
        // result is what the assert takes as acceptance.
        BigDecimal total = DataCenter.fetchFactorAmount(order, true, deskId, 1, -1, 0, 0).getResult().Total;
        // Only the desk id is filled in on this position.
        PositionModel.Position table = new PositionModel.Position(deskId, "", "", null, -1, "", 0, 0, "", 0);
        assertNull(DataCenter.submitOrder(table, -1, order, 1, false, total, null, 0, 0, false));
    }

    /** The English status words the stand-in now gives for the table. */
    public static String status(String deskId) {
        return DataCenter.getPositionStatus(deskId, false);
    }

    /** True when the timer was cancelled: a cancelled Timer takes no new task. */
    public static boolean isCancelled(Timer timer) {
        try {
            // Scheduling on a cancelled Timer throws IllegalStateException. On a live timer the
            // task is scheduled a minute ahead and the timer is then cancelled, so this check
            // stops any timer it finds running.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            timer.cancel();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    public static Timer timerOf(RetrySecheduledTask task) throws Exception {
        // The Timer is held in RetrySecheduledTask's private field timer, which is read by
        // reflection.
        Field timer = RetrySecheduledTask.class.getDeclaredField("timer");
        timer.setAccessible(true);
        return (Timer) timer.get(task);
    }

    public static void assertStatus(String expected, String deskId) {
        // The status must match exactly, e.g. Busy or Free as the tests pass it.
        assertEquals("status of table " + deskId, expected, status(deskId));
    }
}
