/*
 * Drives MainActivity's table menu into PositionSelectorActivity2, which MainActivity starts for a
 * result, and checks table states once that result comes back. Each test logs in through
 * StandInSession in setUp and opens the tables screen with the Tables helpers. The test builds the
 * picker from the captured IntentForResult with picker(), taps a row with pick(), and hands the
 * outcome back with deliver(). The same IntentForResult must go to both picker() and deliver(),
 * because receiveResult matches the result to the request it was started with. The activity field
 * is shared with tearDown, which closes it before stopping the session.
 */
package com.dalbelix.saffron.activity.PositionSelectorActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.data.DataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.dalbelix.saffron.activity.MainActivity.Tables.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Merging, unmerging and unlinking tables and moving an order, from the tables screen through the
 * table picker it starts for a result, against the web-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSelectorActivity2Test {

    /**
     * A new session is created for every test and stopped in tearDown.
     */
    private StandInSession session;
    /**
     * Each test assigns this. tearDown passes whatever it holds to close, even when a test failed
     * before opening the screen.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
    }

    @After
    public void tearDown() {
        // The screen is closed first and the session stopped second.
        close(activity);
        session.stop();
    }

    /** The picker MainActivity started for a result, shown. */
    private PositionSelectorActivity2 picker(ShadowActivity.IntentForResult started) throws Exception {
        // The picker is built from the exact intent MainActivity sent, so its extras reach it,
        // such as the source table. setup() runs it through create, start and resume.
        PositionSelectorActivity2 picker = Robolectric.buildActivity(PositionSelectorActivity2.class, started.intent).setup().get();
        // The picker fills its pages in the background, so the list is read only after this wait.
        StandInSession.waitForBackgroundWork();
        return picker;
    }

    /** Taps the table in the picker's first page. */
    private static void pick(PositionSelectorActivity2 picker, String title) {
        // Only the fragment tagged "f0", the pager's first page, is searched, so a table on a
        // later page counts as missing.
        ListView list = picker.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(com.dalbelix.saffron.R.id.listViewPositions);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each index, bound to that
            // position's data and listeners.
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView text = row.findViewById(com.dalbelix.saffron.R.id.txtItemTitle);
            // contentEquals compares against the CharSequence directly, with no toString.
            if (title.contentEquals(text.getText())) {
                // The click goes to the title view itself, not through the list's item click.
                text.performClick();
                return;
            }
        }
        // An absent title fails the test here instead of letting it go on with nothing picked.
        throw new AssertionError("no " + title + " in the picker");
    }

    /** Hands the picker's result back to the tables screen as the system does. */
    private void deliver(ShadowActivity.IntentForResult started, PositionSelectorActivity2 picker) throws Exception {
        // A pick that was accepted finishes the picker. If it did not, there would be no result
        // code or intent to hand back.
        assertTrue(picker.isFinishing());
        // The result reaches MainActivity's onActivityResult with the request code of
        // started.intent.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // MainActivity acts on the result in the background, so the statuses are checked only
        // after this wait.
        StandInSession.waitForBackgroundWork();
    }

    /** Merge a free table with another, then undo the merge from the merged table's menu. */
    @Test
    public void tablesAreMergedThroughThePickerAndUnmerged() throws Exception {
        activity = open();

        tapTable(activity, 0, "میز 1");
        choose(MainActivity.UID_MENU_MERGE);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The merge request is started with the literal code 1, while the relocation uses
        // MainActivity.RELOCATION_REQUEST_CODE.
        assertEquals(1, started.requestCode);
        PositionSelectorActivity2 picker = picker(started);
        pick(picker, "میز 2");
        deliver(started, picker);

        // After the merge, table 2 carries both the linked and the merged flags.
        assertStatus("Linked,Merged", "2");
        // Reloading the tables makes the tap on table 2 open the menu for its merged state.
        activity.onRefresh();
        StandInSession.waitForBackgroundWork();
        tapTable(activity, 0, "میز 2");
        choose(MainActivity.UID_MENU_UNDO_MERGE);
        assertStatus("Free", "2");
    }

    /** "Unlink all" undoes every merge after the confirmation. */
    @Test
    public void unlinkAllUndoesEveryMerge() throws Exception {
        // The two merges are made through DataCenter before the screen opens, so the first load
        // already shows them.
        DataCenter.link2Position("1", "2");
        DataCenter.link2Position("3", "4");
        activity = open();

        clickText(activity, "Unlink all");
        // Confirms the dialog that "Unlink all" opens. Nothing is unlinked before this answer.
        answer(true);

        assertStatus("Free", "2");
        assertStatus("Free", "4");
    }

    /** The order moves to the free table picked. */
    @Test
    public void orderIsMovedToTheTablePicked() throws Exception {
        // Table 1 gets an order so there is something to move.
        placeOrder("1");
        activity = open();

        tapTable(activity, 0, "میز 1");
        choose(MainActivity.UID_MENU_RELOCATE_TABLE);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.RELOCATION_REQUEST_CODE, started.requestCode);
        PositionSelectorActivity2 picker = picker(started);
        pick(picker, "میز 3");
        deliver(started, picker);

        // endsWith is used, so any prefix on the toast text does not matter.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("جابجایی با موفقیت انجام شد"));
        assertStatus("Free", "1");
        assertStatus("Busy", "3");
    }

    /** The picker takes free or merged tables only, and never offers the source table. */
    @Test
    public void pickerTakesFreeOrMergedTablesOnly() throws Exception {
        // Tables 1 and 2 are made busy, and table 4 is linked to table 3, before the picker opens.
        placeOrder("1");
        placeOrder("2");
        DataCenter.link2Position("4", "3");
        activity = open();

        tapTable(activity, 0, "میز 1");
        choose(MainActivity.UID_MENU_RELOCATE_TABLE);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PositionSelectorActivity2 picker = picker(started);
        ListView list = picker.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(com.dalbelix.saffron.R.id.listViewPositions);
        // Three rows are expected on the first page. The source table 1 is not among them.
        assertEquals(3, list.getAdapter().getCount());

        pick(picker, "میز 2");
        // Table 2 is busy, so the tap shows the refusal toast and the picker stays open for
        // another choice.
        assertEquals("این مکان قابل انتخاب نیست", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Table 3 is the target of the link from table 4, so it is accepted and the picker
        // finishes at once.
        pick(picker, "میز 3");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries both the destination and the source table ids, as strings.
        assertEquals("3", result.getStringExtra(com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.POSITION_ID));
        assertEquals("1", result.getStringExtra(com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID));
    }
}
