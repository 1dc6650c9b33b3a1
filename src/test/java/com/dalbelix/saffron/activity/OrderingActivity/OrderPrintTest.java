/*
 * Checks the two confirm-and-print paths of the order screen. setUp logs in, loads positions,
 * places an order on table 1 and enables the MAIA_SP580 Android POS. The test then saves that same
 * order through the edit screen twice. The first save uses printer 2, and the table's status must
 * show the invoice as issued. The second uses printer 3, and the screen must start
 * PosPrintActivity for that invoice.
 */
package com.dalbelix.saffron.activity.OrderingActivity;

import android.content.Intent;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.MainActivity.Tables;
import com.dalbelix.saffron.activity.PosPrintActivity;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.utils.AccountingUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.openForEdit;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.waitForTotal;
import static com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printing from the order screen: confirm-and-print saves the order, then prints it at the cash box
 * (printer 2) or opens the terminal's print preview with the invoice (printer 3).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPrintTest {

    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
        PositionModel.update();
        Tables.placeOrder("1");
        PreferencesUtils.saveAndroidPosEnabledIntoPreferences(true);
        PreferencesUtils.saveAndroidPosType(PreferencesUtils.AndroidPosType.MAIA_SP580);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Opens table 1's stored order for edit, waits for the server's total, presses
     * confirm-and-print, and returns the finished screen so the caller can inspect what it
     * started.
     */
    private OrderNewActivity confirmAndPrint() {
        OrderNewActivity screen = openForEdit("1", "1");
        waitForTotal(screen, "1815000");                      // the server's total, not the layout's 0
        screen.findViewById(R.id.btn_confirm_print).performClick();
        waitUntil(screen::isFinishing);
        return screen;
    }

    @Test
    public void confirmAndPrintPrintsAtTheCashBoxOrOpensThePreview() {
        PreferencesUtils.setSelectedPrinterInPreferences(2);
        confirmAndPrint();
        // Printing at the cash box marks table 1's invoice as issued; the status text is also the
        // failure message.
        assertTrue(Tables.status("1"), Tables.status("1").toLowerCase().contains("issued"));

        PreferencesUtils.setSelectedPrinterInPreferences(3);
        OrderNewActivity screen = confirmAndPrint();
        // With printer 3 the preview is started with the factor id stored for position 1, and with
        // the table's title.
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(PosPrintActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(AccountingUtils.readFactorIdForPosition("1"), preview.getLongExtra("factorID", -1));
        assertEquals("میز 1", preview.getStringExtra(com.dalbelix.saffron.constants.SaffaronConstants.ActivityKeys.POSITION_TITLE));
    }
}
