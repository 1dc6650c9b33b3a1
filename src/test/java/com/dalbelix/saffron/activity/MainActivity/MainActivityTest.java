/*
 * Robolectric tests of MainActivity, the tables screen, run after a StandInSession login. Each
 * test sets up table orders with Tables.placeOrder and settle, opens the screen with Tables.open,
 * and then taps rows and menu codes. It checks both what the lists, dialogs and toasts show and
 * the status DataCenter reports back. setUp logs in before every test, and tearDown stops the
 * screen's timers before stopping the session, so no timer outlives its test.
 */
package com.dalbelix.saffron.activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.LoginActivity.LoginActivity;
import com.dalbelix.saffron.activity.MessagesActivity.InboxActivity;
import com.dalbelix.saffron.activity.ReservationListActivity.ReservationListActivity;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.MessageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.dalbelix.saffron.activity.MainActivity.Tables.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tables screen behind the login, against the web-service stand-in: the tables by category,
 * their action menu, deleting an order, freeing up a paid table, the messages and logging off.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Row background colours as row() formats them: lowercase six-digit hex, without alpha.
     */
    private static final String BUSY = "#ffdada";
    private static final String FREE = "#cfffd4";

    private StandInSession session;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as this user; the permission test logs in again as a second
        // user.
        session = StandInSession.start().login("مدیر", "1234");
    }

    @After
    public void tearDown() {
        // The timers stop before the session does, so none fires against a stopped session; close
        // accepts a null activity when a test failed before opening.
        close(activity);
        session.stop();
    }

    /** "title | status" of a row as the laid-out list shows it, with its background colour. */
    private static String row(ListView list, int i) {
        // getChildAt reads a laid-out child, so i must be a visible row; the colour is masked to
        // 24 bits, e.g. 0xffffdada becomes #ffdada.
        android.view.View row = list.getChildAt(i);
        GradientDrawable background = (GradientDrawable) row.findViewById(R.id.itemBackground).getBackground();
        return ((TextView) row.findViewById(R.id.txtItemTitle)).getText() + " | "
                + ((TextView) row.findViewById(R.id.txtItemDescription)).getText() + " | "
                + String.format("#%06x", background.getColor().getDefaultColor() & 0xffffff);
    }

    /** Tables of the first category, the second by its category button, status colours, refresh, logo. */
    @Test
    public void tablesArePagedByCategoryColouredByStatusAndRefreshed() throws Exception {
        // Table 1 is ordered before the screen opens, so it loads as busy while table 2 stays
        // free.
        placeOrder("1");
        activity = open();

        ListView hall = page(activity, 0);
        // The first category holds four tables; the second category's first row is table 5.
        assertEquals(4, hall.getAdapter().getCount());
        assertEquals("میز 1 | مشغول | " + BUSY, row(hall, 0));
        assertEquals("میز 2 | آزاد | " + FREE, row(hall, 1));

        RecyclerView categories = activity.findViewById(R.id.positionButtonsRecyclerView);
        assertEquals(2, categories.getAdapter().getItemCount());
        // Clicking the second category button should turn the pager to item 1; the wait lets that
        // page's load finish.
        categories.getChildAt(1).performClick();
        StandInSession.waitForBackgroundWork();
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.positionViewPager)).getCurrentItem());
        assertEquals("میز 5 | آزاد | " + FREE, row(page(activity, 1), 0));

        // Ordering on table 5 after the screen opened shows nothing new until onRefresh reloads
        // the tables.
        placeOrder("5");
        activity.onRefresh();
        StandInSession.waitForBackgroundWork();
        assertEquals("میز 5 | مشغول | " + BUSY, row(page(activity, 1), 0));

        // Opening also saves the logo under files and stores a 32-character MD5 hex string of it
        // in the activity's preferences.
        assertTrue(new File(activity.getFilesDir(), "savedImage/logo.jpg").exists());
        assertEquals(32, activity.getPreferences(Activity.MODE_PRIVATE).getString("logo_MD5", "").length());
    }

    /** The table menu offers what the table's status and the user's permissions allow. */
    @Test
    public void tableMenuOffersTheActionsOfItsStatusAndPermissions() throws Exception {
        // Tables in different states: 1 busy, 2 paid, and 4 and 3 linked by link2Position. Each
        // tap below expects the codes that state allows, and -1 comes first in every list.
        placeOrder("1");
        placeOrder("2");
        settle("2");
        DataCenter.link2Position("4", "3");
        activity = open();

        tapTable(activity, 0, "میز 1");
        assertEquals(Arrays.asList("-1", "1", "4", "5", "6"), menuCodes());
        tapTable(activity, 0, "میز 2");
        assertEquals(Arrays.asList("-1", "9"), menuCodes());
        tapTable(activity, 0, "میز 3");
        assertEquals(Arrays.asList("-1", "3"), menuCodes());
        tapTable(activity, 0, "میز 4");
        assertEquals(Arrays.asList("-1", "0", "2"), menuCodes());

        // The screen is closed before the second login so its timers do not run into the new
        // session; for this user the busy table then lacks code 6.
        close(activity);
        session.login("گارسون", "1111");
        activity = open();
        tapTable(activity, 0, "میز 1");
        assertEquals(Arrays.asList("-1", "1", "4", "5"), menuCodes());
    }

    /** An action on a table whose status changed meanwhile is dropped and the tables reloaded; a new order then goes on. */
    @Test
    public void actionOnAChangedTableIsDroppedAndTablesReloaded() throws Exception {
        placeOrder("1");
        activity = open();
        // The order is deleted behind the open screen, so the row still shows busy and still
        // offers code 6.
        DataCenter.deleteOrder("1");

        tapTable(activity, 0, "میز 1");
        // The app sees that the status changed, drops the action, shows the toast and reloads, so
        // the row reads free afterwards.
        choose("6");

        assertEquals("وضعیت مکانها تغییر کرده است. وضعیت بروز رسانی شد.", ShadowToast.getTextOfLatestToast());
        assertEquals("میز 1 | آزاد | " + FREE, row(page(activity, 0), 0));
        tapTable(activity, 0, "میز 1");
        choose(MainActivity.UID_MENU_NEW_ORDER);
        // A new order on the freed table starts ReservationListActivity; the null check makes a
        // missing start fail the assert instead of throwing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReservationListActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    /** The order is deleted only after the confirmation. */
    @Test
    public void orderIsDeletedAfterConfirmation() throws Exception {
        placeOrder("1");
        activity = open();

        tapTable(activity, 0, "میز 1");
        // Code 6 only asks the question; the table stays busy until yes is answered.
        choose("6");
        assertStatus("Busy", "1");
        answer(true);

        assertStatus("Free", "1");
        assertEquals("میز 1 | آزاد | " + FREE, row(page(activity, 0), 0));
    }

    /** A paid table is freed up. */
    @Test
    public void paidTableIsFreedUp() throws Exception {
        placeOrder("2");
        settle("2");
        activity = open();

        tapTable(activity, 0, "میز 2");
        // Code 9 on a paid table frees it at once, with no question asked.
        choose("9");

        assertStatus("Free", "2");
        assertEquals("میز با موفقیت آزاد شد", ShadowToast.getTextOfLatestToast());
        assertEquals("میز 2 | آزاد | " + FREE, row(page(activity, 0), 1));
    }

    /** The unread badge from the stand-in; the inbox lists the messages newest first and marks them read. */
    @Test
    public void inboxShowsTheMessagesAndMarksThemRead() throws Exception {
        activity = open();
        ImageView inbox = activity.findViewById(R.id.btnInbox);

        // The inbox updater is run by hand rather than waited for; the drawable resource it sets
        // tells unread apart from none.
        activity.getInboxUpdater().run();
        StandInSession.waitForBackgroundWork();
        assertEquals(R.drawable.ic_message_unread, shadowOf(inbox.getDrawable()).getCreatedFromResId());

        inbox.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a real InboxActivity so that its message list can be
        // read.
        InboxActivity inboxScreen = Robolectric.buildActivity(InboxActivity.class, started).setup().get();
        StandInSession.waitForBackgroundWork();
        ListView messages = inboxScreen.findViewById(R.id.lstMessages);
        assertEquals(3, messages.getAdapter().getCount());
        MessageModel newest = (MessageModel) messages.getAdapter().getItem(0);
        assertEquals("جلسه", newest.getTitle());
        assertEquals("NEW", newest.getTag());
        // The newest message is tagged NEW, while the third carries an empty tag.
        assertEquals("", ((MessageModel) messages.getAdapter().getItem(2)).getTag());

        // Opening the inbox marked every message read, so the next updater run switches the icon
        // to ic_message_no.
        assertEquals(Integer.valueOf(0), DataCenter.getUnreadMessageCount());
        activity.getInboxUpdater().run();
        StandInSession.waitForBackgroundWork();
        assertEquals(R.drawable.ic_message_no, shadowOf(inbox.getDrawable()).getCreatedFromResId());
    }

    /** Exit and Back ask first; yes goes back to the login screen with the timers stopped. */
    @Test
    public void logOffAfterConfirmationStopsTheTimers() throws Exception {
        activity = open();

        // Back asks the same question as Exit; answering no must leave the screen open and start
        // nothing.
        activity.onBackPressed();
        answer(false);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        clickText(activity, "Exit");
        answer(true);

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(DataCenter.isLoggedIn);
        // isCancelled cancels any timer it finds still running, so these checks come after
        // everything else that needs the timers.
        assertTrue(isCancelled(activity.getInboxUpdater().timer));
        assertTrue(isCancelled(timerOf(MainActivity.retrySecheduledTask)));
        // The question dialog has been dismissed after the yes answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
