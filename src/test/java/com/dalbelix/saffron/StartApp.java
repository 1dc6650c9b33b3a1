/*
 * Runs as a single JUnit test with native graphics so views really draw; it starts the
 * StandInServer, resolves and builds the launcher activity, waits for background work, then prints
 * the visible texts of the screen and any showing dialog and renders both into one PNG. The server
 * is stopped in finally even when a step fails.
 */
package com.dalbelix.saffron;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;

/**
 * The start (not a test: run by name, see the README): starts the web-service stand-in on 127.0.0.1
 * (port -Dstart.port, else a free one), saves its host and port as the Settings screen does, and
 * launches the manifest's MAIN/LAUNCHER activity as the launcher does. It prints the visible texts
 * of the screen that shows and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the system property, so without -Dstart.port the port is 0 and
        // the system picks a free one.
        StandInServer standIn = new StandInServer(Integer.getInteger("start.port", 0));
        standIn.start();
        try {
            System.out.println("Web-service stand-in at http://127.0.0.1:" + standIn.getPort() + StandInServer.PATH);
            PreferencesUtils.saveHostPort("127.0.0.1", String.valueOf(standIn.getPort()));
            DataCenter.loadConfig();

            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Resolves the activity from the manifest instead of naming a class, so the run
            // follows whichever activity is marked MAIN/LAUNCHER.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
            launch.setClassName(app.getPackageName(), launcher.activityInfo.name);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("Application: " + app.getClass().getName() + ", launcher activity: " + launcher.activityInfo.name);
            // setup drives the activity through create, start and resume; the wait then lets tasks
            // the screen started finish before anything is read.
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            StandInSession.waitForBackgroundWork();

            // Only the latest dialog is taken, and it is printed and drawn only while it is still
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("---- screen: " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            if (dialog != null && dialog.isShowing()) {
                System.out.println("---- dialog on it:");
                printTexts(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getLatestToast() != null)
                System.out.println("---- last toast: " + ShadowToast.getTextOfLatestToast());
            File png = new File("target/start.png");
            writePng(activity.getWindow().getDecorView(), dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null, png);
            System.out.println("---- picture: " + png.getAbsolutePath());
        } finally {
            standIn.stop();
        }
    }

    private static void printTexts(View view) {
        // Hidden views and their whole subtree are skipped, since isShown is false when the view
        // or any parent is not visible.
        if (!view.isShown())
            return;
        // Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup; its selected
        // item is printed with a down-arrow mark instead of walking its children.
        if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            System.out.println("[" + (item == null ? "" : item) + " \u25BE]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets; a view with neither prints nothing.
            if (text.getText().length() > 0)
                System.out.println(text.getText());
            else if (text.getHint() != null)
                System.out.println("(" + text.getHint() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void writePng(View screen, View dialog, File file) throws Exception {
        // The bitmap takes the screen's laid-out size, so any part of a larger dialog beyond it is
        // cut off.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // A half-transparent black wash (alpha 128 of 255) dims the screen, then the dialog is
            // centred: on a 1080 by 1920 screen a 900 by 600 dialog is drawn from (90, 660).
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
