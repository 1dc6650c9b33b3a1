package com.dalbelix.saffron.activity.LoginActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the login screen started as the launcher starts it, and what it shows. */
public final class LoginScreen {

    private LoginScreen() {
    }

    /** Starts the login screen from the launcher's intent and lets its resume work finish. */
    public static ActivityController<LoginActivity> open() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        waitForBackgroundWork();
        return controller;
    }

    /** Idles the main looper until the Agent / AsyncTask work is done, at most 10 s. */
    public static void waitForBackgroundWork() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 10000; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** The question of the two-answer dialog showing last, or null when none shows. */
    public static String question() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.txtQuestion) == null)
            return null;
        return ((TextView) dialog.findViewById(R.id.txtQuestion)).getText().toString();
    }

    /** Clicks the answer button of the dialog showing last (R.id.btnAns1, btnAns2 or btnAns3). */
    public static void answer(int buttonId) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        waitForBackgroundWork();
    }

    public static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
