/*
 * Robolectric tests of the print and settle actions on MainActivity's table menu, run after a
 * StandInSession login, with table 1 already ordered by setUp. The printer choice and the Android
 * POS settings are saved in PreferencesUtils before the screen opens. Card tests catch the request
 * the screen starts for the terminal and feed back a result, a cancel or a broadcast. They then
 * follow the ResultActivity intent through ResultActivityTest.show and shown. Outcomes are checked
 * against the toast, the result screen and the table status DataCenter reports.
 */
package com.dalbelix.saffron.activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dalbelix.saffron.Helper.SaffaronPrintableData;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.PosPrintActivity;
import com.dalbelix.saffron.activity.ResultActivity;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.utils.GlobalUtils;
import com.dalbelix.saffron.utils.P1000Response;
import com.dalbelix.saffron.utils.PosUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.PreferencesUtils.AndroidPosType;
import com.lanmedor.sdk.hybrid.api.SDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import app.common.sdk.core.util.SdkCore;

import static com.dalbelix.saffron.activity.MainActivity.Tables.*;
import static com.dalbelix.saffron.activity.ResultActivityTest.show;
import static com.dalbelix.saffron.activity.ResultActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printing and settling from the table menu, against the web-service stand-in behind the login: the
 * invoice printed at the cash box or on the terminal, cash settlement, and card settlement on the
 * Android POS up to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintAndSettleTest {

    private StandInSession session;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
        // Every test here works on table 1 with this single order; total() reads its sum back.
        placeOrder("1");
    }

    @After
    public void tearDown() {
        close(activity);
        session.stop();
    }

    /**
     * Replaces the sticky battery broadcast. Tables.open sends level 80 itself, so a low level
     * only holds when the screen is built without it, as the low-battery test does.
     */
    static void battery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    private void openWithAndroidPos(AndroidPosType type) throws Exception {
        // Both preferences are written before open, so the screen starts with that terminal type
        // already set.
        PreferencesUtils.saveAndroidPosEnabledIntoPreferences(true);
        PreferencesUtils.saveAndroidPosType(type);
        activity = open();
    }

    /** The table's settlement menu, as choosing "settle" on table 1 shows it. */
    private void openSettlementMenu() throws Exception {
        tapTable(activity, 0, "میز 1");
        // This shows a further menu, which becomes the latest dialog, so the next menuCodes and
        // choose calls read the settlement choices.
        choose(MainActivity.UID_MENU_SETTLEMNT);
    }

    private long total() {
        // The sum DataCenter gives for table 1, cut to a whole long; the tests compare amounts
        // against it as decimal strings.
        return DataCenter.getOrderSum("1", false).getResult().factorValue.longValue();
    }

    /** Printer 2 prints at the cash box; printer 3 previews the invoice and prints it on the terminal's printer through its SDK. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invoicePrintsAtTheCashBoxOrOnTheTerminal() throws Exception {
        // With printer 2 the invoice goes to the cash box: a toast confirms it and the table
        // status turns issued.
        PreferencesUtils.setSelectedPrinterInPreferences(2);
        activity = open();
        tapTable(activity, 0, "میز 1");
        choose(MainActivity.UID_MENU_PRINT_INVOICE);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("به صندوق ارسال شد"));
        assertTrue(status("1"), status("1").toLowerCase().contains("issued"));
        // The screen is closed before reopening so its timers stop, and a fresh MainActivity opens
        // with printer 3.
        close(activity);

        PreferencesUtils.setSelectedPrinterInPreferences(3);
        activity = open();
        tapTable(activity, 0, "میز 1");
        choose(MainActivity.UID_MENU_PRINT_INVOICE);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosPrintActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the invoice as a Parcels-wrapped extra; its total and first line
        // must match the order placed in setUp, dish 102.
        FactorModelExtended factor = Parcels.unwrap(preview.getParcelableExtra("factorModel"));
        assertEquals(total(), factor.getSfcTotal());
        assertEquals(FoodModel.getFood("102").getTitle(), factor.getList().get(0).getCmdName());
        PosPrintActivity screen = Robolectric.buildActivity(PosPrintActivity.class, preview).setup().get();
        assertEquals("میز 1", ((TextView) screen.findViewById(R.id.txt_position)).getText().toString());
        // Counting the printed list before the click shows that the print button added exactly one
        // entry to it.
        List<List<Bitmap>> printed = SdkCore.create(screen).getPrinter().printed;
        int printedBefore = printed.size();
        screen.findViewById(R.id.btn_print).performClick();
        assertEquals(printedBefore + 1, printed.size());
        // The terminal printed this order's receipt: the same picture as the receipt of the previewed invoice.
        SDKManager.print(screen, new SaffaronPrintableData("میز 1", factor), null);
        // NATIVE graphics mode draws real bitmaps, so sameAs compares the pixels of the two first
        // pages.
        assertTrue(printed.get(printedBefore).get(0).sameAs(printed.get(printedBefore + 1).get(0)));
    }

    /** getOrderSum's "print at the cash box" (-80159) and its warning (-80166, no open order) show as toasts. */
    @Test
    public void orderSumAnswersCashBoxPrintingAndNoOrderAsWarnings() throws Exception {
        PreferencesUtils.setSelectedPrinterInPreferences(2);
        // Table 6 is in the second category, so the second category button is clicked before the
        // table is tapped on page 1.
        placeOrder("6");
        activity = open();
        ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.positionButtonsRecyclerView)).getChildAt(1).performClick();
        StandInSession.waitForBackgroundWork();
        tapTable(activity, 1, "میز 6");
        choose(MainActivity.UID_MENU_PRINT_INVOICE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.FOR_PRINTING_PLEASE_REFER_TO_CASHBOX)));

        // The print procedure is called directly for table 5, which has no order, and its warning
        // shows as a toast.
        activity.startInvoicePrintingProcedure(PositionModel.getPosition("5", "2"));
        StandInSession.waitForBackgroundWork();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("برای میز میز 5 سفارشی ثبت نشده است"));
    }

    /** The settlement menu shows the total and the types from the stand-in; cash settles the table. */
    @Test
    public void cashSettlementSettlesTheTable() throws Exception {
        activity = open();
        openSettlementMenu();
        // The first entry carries NO_BANK_SELECTED_KEY and shows the total; codes 1 to 3 are the
        // settlement types the service returns.
        assertEquals("[" + MainActivity.NO_BANK_SELECTED_KEY + ", 1, 2, 3]", menuCodes().toString());
        String totalRow = ((com.dalbelix.saffron.model.MenuModel) ((android.widget.GridView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.grdMenu)).getAdapter().getItem(0)).getTitle();
        // Thousands separators are stripped, so a title showing 150,000 matches a total of 150000.
        assertTrue(totalRow, totalRow.replace(",", "").contains("" + total()));

        // Code 1 settles in cash at once, without a terminal.
        choose("1");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("تسویه حساب با موفقیت انجام شد"));
        assertTrue(status("1"), status("1").toLowerCase().contains("paid"));
    }

    /** Card chosen in table 1's settlement menu on the Sadad terminal: the request the terminal gets. */
    private ShadowActivity.IntentForResult cardPaymentOnTheSadadTerminal() throws Exception {
        // On this terminal type, code 3 starts the terminal for a result instead of settling, so
        // the request is taken from the started-for-result record.
        openWithAndroidPos(AndroidPosType.SADAD_PAX_A910);
        openSettlementMenu();
        choose("3");
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A card payment on the Sadad terminal answers by activity result; the result screen logs and settles it. */
    @Test
    public void cardPaymentIsLoggedAndSettledByTheResultScreen() throws Exception {
        ShadowActivity.IntentForResult request = cardPaymentOnTheSadadTerminal();
        assertEquals(PosUtils.SADAD_PAX_A910_REQUEST_CODE, request.requestCode);
        // The amount is the plain total string here, unlike the toman case further down.
        assertEquals("" + total(), request.intent.getStringExtra("amount"));

        // This bundle plays the terminal's answer: result 0, a reference number and an amount
        // equal to the total, which is expected to count as a success.
        Bundle answer = new Bundle();
        answer.putInt("result", 0);
        answer.putString("rrn", "730012345678");
        answer.putString("totalAmount", "" + total());
        // receiveResult delivers the answer to onActivityResult, which starts ResultActivity; that
        // screen, not MainActivity, shows and settles the payment.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(answer));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());

        String shown = shown(show(result));
        assertTrue(shown, shown.contains("پرداخت با موفقیت انجام شد"));
        assertTrue(status("1"), status("1").toLowerCase().contains("paid"));
        // The retry list must be empty after a settled payment.
        assertEquals(0, PreferencesUtils.getRetryListItemsCount());
    }

    /** A card payment cancelled on the terminal reaches the result screen as cancelled; the table stays unsettled. */
    @Test
    public void cancelledCardPaymentIsShownAsCancelled() throws Exception {
        ShadowActivity.IntentForResult request = cardPaymentOnTheSadadTerminal();
        // A cancel arrives with no data, yet the amount still reaches ResultActivity in the
        // paymentMsg map.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.PaymentCancelled, result.getIntExtra("paymentStatus", -1));
        assertEquals("" + total(), ((HashMap<String, String>) result.getSerializableExtra("paymentMsg")).get("amount"));

        String shown = shown(show(result));
        assertTrue(shown, shown.contains("لغو شد"));
        assertFalse(status("1"), status("1").toLowerCase().contains("paid"));
    }

    /** With toman as the currency the terminal is asked for ten times the total; the P1000 answers by broadcast. */
    @Test
    public void tomanTotalIsChargedInRialsAndTheP1000AnswersByBroadcast() throws Exception {
        // currencySymbol is static, so the finally block restores rial for later tests even when
        // an assert fails.
        DataCenter.currencySymbol = GlobalUtils.CurrnecySymbol.TOMAN.getLabel();
        try {
            openWithAndroidPos(AndroidPosType.PEC_P1000);
            openSettlementMenu();
            choose("3");
            Intent request = shadowOf(activity).getNextStartedActivity();
            // A total of 150000 in toman is requested as 1500000.
            assertEquals("" + total() * 10, request.getStringExtra(P1000Response.TAG_Amount));

            // On this terminal type the answer comes as a broadcast to the screen rather than as
            // an activity result; the wait lets its handling finish before the ResultActivity
            // start is read.
            activity.sendBroadcast(new Intent(PosUtils.PECP1000PosUtils.BROADCAST_ACTION)
                    .putExtra(P1000Response.TAG_ResponseCode, "00").putExtra(P1000Response.TAG_RRN, "55")
                    .putExtra(P1000Response.TAG_Amount, "" + total() * 10));
            StandInSession.waitForBackgroundWork();
            Intent result = shadowOf(activity).getNextStartedActivity();
            assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals(ResultActivity.PaymentSucceed, result.getIntExtra("paymentStatus", -1));
        } finally {
            DataCenter.currencySymbol = GlobalUtils.CurrnecySymbol.RIAL.getLabel();
        }
    }

    /** Below 10 % charge the card payment is refused before the terminal is asked. */
    @Test
    public void lowBatteryRefusesTheCardPayment() throws Exception {
        PreferencesUtils.saveAndroidPosEnabledIntoPreferences(true);
        PreferencesUtils.saveAndroidPosType(AndroidPosType.SADAD_PAX_A910);
        // Level 5 is sent before the screen is built, and the screen is built here instead of with
        // Tables.open, which would send level 80 first.
        battery(5);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        StandInSession.waitForBackgroundWork();
        openSettlementMenu();
        choose("3");
        assertEquals("شارژ دستگاه کمتر از حد مجاز است،امکان تسویه حساب وجود ندارد", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any terminal request, so nothing was started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
