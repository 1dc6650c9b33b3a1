/*
 * Builds ResultActivity intents the way PosUtils does after a card terminal answers. It then opens
 * the screen and checks the message shown, the print button, table 1's status and the retry list
 * kept in PreferencesUtils. cardAnswer, show and shown are public static because
 * RetrySubmitTransactionsActivityTest reuses them. pointAt moves DataCenter between an unreachable
 * port and the live server to simulate a lost network. setUp places an order on table 1, so
 * total() always has an invoice to pay.
 */
package com.dalbelix.saffron.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.utils.AccountingUtils;
import com.dalbelix.saffron.utils.PosUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.dalbelix.saffron.activity.MainActivity.Tables.placeOrder;
import static com.dalbelix.saffron.activity.MainActivity.Tables.status;
import static com.dalbelix.saffron.StandInSession.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result screen of a card payment against the web-service stand-in: the transaction log, the
 * settlement, and what goes into the retry list when a posting fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Stopped in tearDown. Its server is also reachable through session.server for edition
     * switches and the live port.
     */
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start().login("مدیر", "1234");
        com.dalbelix.saffron.activity.MainActivity.MainActivity.retrySecheduledTask = null;   // a stopped one of an earlier test
        // Table 1 gets an open invoice, which every test pays.
        placeOrder("1");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Host and port as the Settings screen saves them; a closed port stands for the network down. */
    public static void pointAt(int port) {
        DataCenter.setHostPort("127.0.0.1", String.valueOf(port));
        DataCenter.loadConfig();
    }

    /**
     * The result screen's intent as a Sadad PAX A910 answer makes it through PosUtils: paid (result 0)
     * or refused with its message.
     */
    public static Intent cardAnswer(String deskId, String deskTitle, long amount, boolean paid) {
        // Android POS is enabled and a terminal type chosen before startPayment, so PosUtils takes
        // the Android terminal path.
        PreferencesUtils.saveAndroidPosEnabledIntoPreferences(true);
        PreferencesUtils.saveAndroidPosType(PreferencesUtils.AndroidPosType.SADAD_PAX_A910);
        // A bare activity that only records the intents startPayment and the answer start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PosUtils.SadadPaxA910PosUtils sadad = new PosUtils.SadadPaxA910PosUtils();
        FactorModelExtended factorModel = DataCenter.getSubFactor(deskId);
        // The factor id for the desk is read through AccountingUtils, and the current sub-factor
        // is passed along with it.
        PosUtils.startPayment(activity, amount, AccountingUtils.readFactorIdForPosition(deskId), factorModel, deskTitle, deskId, false,
                null, null, null, null, null, sadad, null, null, null);
        Bundle answer = new Bundle();
        // A paid answer has result 0 and an empty message. A refused one has a nonzero result and
        // a message, which the screen later shows.
        answer.putInt("result", paid ? 0 : 51);
        answer.putString("message", paid ? "" : "موجودی کافی نیست");
        answer.putString("rrn", "730012345678");
        answer.putString("totalAmount", "" + amount);
        // The bundle goes to the terminal helper as the terminal would deliver it. That helper
        // starts the result screen.
        sadad.onPaymentResult(answer);
        // Every started intent is drained and the first one aimed at ResultActivity is returned,
        // so intents for other screens are skipped.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(ResultActivity.class.getName()))
                return started;
        }
        throw new AssertionError("no result screen started");
    }

    public static ResultActivity show(Intent answer) throws InterruptedException {
        // The screen logs and settles in the background, so its text is read only after the wait.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, answer).setup().get();
        StandInSession.waitForBackgroundWork();
        return screen;
    }

    public static String shown(ResultActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_result)).getText().toString();
    }

    private long total() {
        // The exact open amount of table 1, so the payment covers the whole invoice.
        return DataCenter.getOrderSum("1", false).getResult().factorValue.longValue();
    }

    /** A payment on an invoice settled meanwhile: the stand-in answers -11, the screen says so and queues nothing. */
    @Test
    public void paymentOnAnAlreadySettledInvoiceIsReportedAndNotQueued() throws Exception {
        // The answer is captured first and the invoice settled directly afterwards. The screen's
        // own settlement then finds it already settled.
        Intent answer = cardAnswer("1", "میز 1", total(), true);
        assertTrue(DataCenter.settlement("1", 1).getResult());

        ResultActivity screen = show(answer);
        assertEquals(screen.getString(R.string.FACTOR_SETTLED_ALREADY), shown(screen));
        // With the invoice already settled, the print button is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_print).getVisibility());
        assertEquals(0, PreferencesUtils.getRetryListItemsCount());
    }

    /** The settlement refused after a stored log: queued once at the settling stage with the log id. */
    @Test
    public void refusedSettlementIsQueuedWithItsLogId() throws Exception {
        Intent answer = cardAnswer("1", "میز 1", total(), true);
        // The paymentMsg extra is a HashMap of strings. Changing deskId makes the log succeed and
        // the settlement fail.
        HashMap<String, String> paymentMsg = (HashMap<String, String>) answer.getSerializableExtra("paymentMsg");
        paymentMsg.put("deskId", "2");                       // the stand-in refuses an invoice settled at another table
        // putExtra returns the same intent, with the edited map stored back in it.
        ResultActivity screen = show(answer.putExtra("paymentMsg", paymentMsg));
        assertTrue(shown(screen), shown(screen).startsWith(screen.getString(R.string.SAVE_SUCCESSFUL_TRANSACTION_SETTLEMENT_FAILED)));
        HashMap<String, String> queued = PreferencesUtils.getRetryListItemsByIndex(0);
        assertEquals(ResultActivity.ERROR_STAGE_STTLEMENT_TAG, queued.get(ResultActivity.STAGE_INDICATOR_TAG));
        // A positive log id shows the log was stored before the settlement was refused.
        assertTrue(Long.parseLong(queued.get(ResultActivity.LOGGED_CARD_TRANSACTION_ID_TAG)) > 0);

        // The retry is refused again because deskId is still 2. The entry stays single instead of
        // being queued a second time.
        screen.findViewById(R.id.btn_print).performClick();
        StandInSession.waitForBackgroundWork();
        assertEquals(1, PreferencesUtils.getRetryListItemsCount());
    }

    /** The log lost to the network: queued at the logging stage; its retry button posts log and settlement again. */
    @Test
    public void lostLogIsQueuedAndTheRetryButtonSettles() throws Exception {
        Intent answer = cardAnswer("1", "میز 1", total(), true);
        // The port is broken after the answer is built but before the screen opens, so only the
        // screen's posting fails.
        pointAt(1);
        ResultActivity screen = show(answer);
        assertTrue(shown(screen), shown(screen).startsWith(screen.getString(R.string.SAVE_SUCCESSFUL_TRANSACTION_LOG_FAILED)));
        assertEquals(ResultActivity.ERROR_STAGE_LOGGING_TAG, PreferencesUtils.getRetryListItemsByIndex(0).get(ResultActivity.STAGE_INDICATOR_TAG));

        // The live port is restored before the retry, so the retry reaches the server.
        pointAt(session.server.getPort());
        screen.findViewById(R.id.btn_print).performClick();
        StandInSession.waitForBackgroundWork();
        assertTrue(shown(screen), shown(screen).contains("پرداخت با موفقیت انجام شد"));
        assertTrue(status("1"), status("1").toLowerCase().contains("paid"));
    }

    /** A settlement refused for a bank the server lacks: once the bank is right, the retry button settles, and then prints rather than settling again. */
    @Test
    public void retriedSettlementLeavesThePrintButtonPrinting() throws Exception {
        // The full edition is switched on and reloaded, and a bank id the server does not know is
        // saved before the screen opens.
        session.server.setSaffron(false);
        DataCenter.getAllUser();
        PreferencesUtils.saveBankIDIntoPreferences(99);
        ResultActivity screen = show(cardAnswer("1", "میز 1", total(), true));
        assertTrue(shown(screen), shown(screen).startsWith(screen.getString(R.string.SAVE_SUCCESSFUL_TRANSACTION_SETTLEMENT_FAILED)));

        // With a known bank id, the next click on the same button settles.
        PreferencesUtils.saveBankIDIntoPreferences(11);
        screen.findViewById(R.id.btn_print).performClick();
        StandInSession.waitForBackgroundWork();
        assertTrue(status("1"), status("1").toLowerCase().contains("paid"));
        // The second click after a successful settlement shows the success text instead of
        // settling again.
        screen.findViewById(R.id.btn_print).performClick();
        StandInSession.waitForBackgroundWork();
        assertTrue(shown(screen), shown(screen).contains("پرداخت با موفقیت انجام شد"));
    }

    /** A refused card payment is logged as unsuccessful and shows the terminal's message; nothing is settled. */
    @Test
    public void refusedPaymentShowsTheTerminalsMessage() throws Exception {
        // The refused answer is posted as an unsuccessful transaction. The table stays unpaid and
        // nothing is queued for retry.
        ResultActivity screen = show(cardAnswer("1", "میز 1", total(), false));
        assertTrue(shown(screen), shown(screen).contains("موجودی کافی نیست"));
        assertFalse(status("1"), status("1").toLowerCase().contains("paid"));
        assertEquals(0, PreferencesUtils.getRetryListItemsCount());
    }
}
