/*
 * Drives LoginActivity in Robolectric tests as a launcher start would. open builds the activity
 * from a MAIN/LAUNCHER intent, runs it to resume, and then waits for StandInSession's background
 * work so later reads see what resume loaded. question and answer act on the dialog ShadowDialog
 * recorded last, and lastToast reads the latest toast, so all three are meant for use after open.
 */
package com.dalbelix.saffron.activity.LoginActivity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



/** Test helper: the login screen started as the launcher starts it, and what it shows. */
public final class LoginScreen {

    private LoginScreen() {
    }

    /** Starts the login screen from the launcher's intent and lets its resume work finish. */
    public static ActivityController<LoginActivity> open() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        // setup() runs create, start and resume in one call, and the wait after it lets the work
        // started by resume finish before the caller inspects the screen.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        StandInSession.waitForBackgroundWork();
        return controller;
    }

    /** The question of the two-answer dialog showing last, or null when none shows. */
    public static String question() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog, or one without R.id.txtQuestion, counts as no question, so null
        // means no two-answer dialog is up.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.txtQuestion) == null)
            return null;
        return ((TextView) dialog.findViewById(R.id.txtQuestion)).getText().toString();
    }

    /** Clicks the answer button of the dialog showing last (R.id.btnAns1, btnAns2 or btnAns3). */
    public static void answer(int buttonId) throws InterruptedException {
        // A dialog must have been shown first, since getLatestDialog gives null otherwise; the
        // wait lets the background call behind the answer finish.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        StandInSession.waitForBackgroundWork();
    }

    public static String lastToast() {
        // Null when no toast has been shown in this test yet.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
