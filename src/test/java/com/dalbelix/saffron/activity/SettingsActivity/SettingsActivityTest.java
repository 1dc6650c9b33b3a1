/*
 * Opens SettingsActivity from LoginActivity's settings button, changes values, saves, and checks
 * both PreferencesUtils and what the login screen does on resume. The login screen is held as an
 * ActivityController, so the test can pause it while settings is open and resume it afterwards.
 * That resume runs the login screen's own checks against the saved values. No login is done, since
 * StandInSession is only started.
 */
package com.dalbelix.saffron.activity.SettingsActivity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.LoginActivity.LoginActivity;
import com.dalbelix.saffron.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.dalbelix.saffron.activity.LoginActivity.LoginScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the login screen's settings button, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StandInSession session;
    /**
     * Kept as a controller, not an activity, so that pause() and resume() can be driven.
     */
    private ActivityController<LoginActivity> login;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        login = open();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The settings button of the login screen, then the screen it starts. */
    private SettingsActivity openSettings() throws InterruptedException {
        login.get().findViewById(R.id.btnSetting).performClick();
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        // Pausing the login screen, then resuming it later, mirrors another screen covering it and
        // then closing.
        login.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        StandInSession.waitForBackgroundWork();
        return settings;
    }

    private static void select(SettingsActivity settings, int spinnerId, int position) throws InterruptedException {
        ((Spinner) settings.findViewById(spinnerId)).setSelection(position);
        StandInSession.waitForBackgroundWork();
    }

    private static Object selected(SettingsActivity settings, int spinnerId) {
        return ((Spinner) settings.findViewById(spinnerId)).getSelectedItem();
    }

    /** Android POS on, bank from the server's list, type and printer; saved and shown again. */
    @Test
    public void settingsAreSavedAndReadBackWhenTheScreenOpensAgain() throws Exception {
        SettingsActivity settings = openSettings();
        // Host and port are prefilled from the values saved for the server.
        assertEquals("127.0.0.1", ((EditText) settings.findViewById(R.id.txtHost)).getText().toString());
        assertEquals(String.valueOf(session.server.getPort()), ((EditText) settings.findViewById(R.id.txtPort)).getText().toString());
        // The bank section stays hidden until Android POS is switched on.
        assertEquals(View.GONE, settings.findViewById(R.id.linearLayoutBanksParentView).getVisibility());

        // The switch reveals the bank spinner and fills it from the server, so the count is read
        // after the wait.
        settings.findViewById(R.id.switchMaterialAndroidPosEnabled).performClick();
        StandInSession.waitForBackgroundWork();
        assertEquals(3, ((Spinner) settings.findViewById(R.id.spinner_bank)).getCount());
        select(settings, R.id.spinner_bank, 2);
        // Selecting by the enum's ordinal relies on the spinner listing the types in enum order.
        select(settings, R.id.spinner_android_pos_types, PreferencesUtils.AndroidPosType.MAIA_SP580.ordinal());
        // Spinner position 2 is saved as printer 3, the value getSelectedPrinter reads back below.
        select(settings, R.id.spinnerPrinterSelection, 2);
        settings.findViewById(R.id.btnSave).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("\u2139 تنظیمات ثبت شد", lastToast());

        // back on the login screen: the SP580 with Android POS shows the back button
        login.resume();
        StandInSession.waitForBackgroundWork();
        // After the save, the chosen terminal type with Android POS on makes the login screen show
        // its back button.
        assertEquals(View.VISIBLE, login.get().findViewById(R.id.imageViewBackButton).getVisibility());

        settings = openSettings();
        assertEquals("بانک ملی", selected(settings, R.id.spinner_bank));
        assertEquals("Maia SP580", selected(settings, R.id.spinner_android_pos_types));
        assertEquals("Android POS printer", selected(settings, R.id.spinnerPrinterSelection));
        // The bank at spinner position 2 is stored under its server id, 12, not under its
        // position.
        assertEquals(12, PreferencesUtils.readBankIDFromPreferences());
        assertEquals(3, PreferencesUtils.getSelectedPrinter());
    }

    /** With the port left empty the login screen says host and port are not set, and asks nothing of a server. */
    @Test
    public void emptyPortMakesTheLoginScreenSaySettingsAreMissing() throws Exception {
        SettingsActivity settings = openSettings();
        ((EditText) settings.findViewById(R.id.txtPort)).setText("");
        settings.findViewById(R.id.btnSave).performClick();
        ShadowDialog.reset();

        login.resume();
        StandInSession.waitForBackgroundWork();
        assertEquals("\u2139 " + login.get().getString(R.string.IP_PORT_NOT_SET_YET), lastToast());
        // No dialog means the login screen asked nothing of a server while settings are
        // incomplete.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The host field takes only what can grow into an IPv4 address. */
    @Test
    public void hostFieldRefusesWhatIsNoAddress() throws Exception {
        EditText host = openSettings().findViewById(R.id.txtHost);
        host.setText("");
        for (String typed : new String[]{"192", ".", "168", ".", "300", "a", "1", ".", "1", ".", "5"})
            host.append(typed);
        assertEquals("192.168.1.15", host.getText().toString());
    }
}
