/*
 * Shared setup for the Robolectric tests: start wires the app's global context, a fresh offline
 * database and the networking config to a new StandInServer; login runs the login calls; stop
 * clears the logged-in flag and shuts the server. Tests call start in @Before and stop in @After.
 */
package com.dalbelix.saffron;

import android.os.AsyncTask;
import android.os.Looper;

import com.dalbelix.saffron.data.DBUtils;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.utils.PreferencesUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import leo.utils.MainApplication;
import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the web-service stand-in on a free port of 127.0.0.1 and points the app at it
 * the way the Settings screen saves host and port; {@link #login} leaves the state a login leaves
 * behind the software licence check, which the stand-in refuses.
 */
public final class StandInSession {

    public final StandInServer server;

    private StandInSession(StandInServer server) {
        this.server = server;
    }

    public static StandInSession start() throws Exception {
        MainApplication.gContext = RuntimeEnvironment.getApplication();
        // DataCenter opens the offline database once a process: open it anew, or it reads an earlier test's
        Field db = DataCenter.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, new DBUtils());
        // Port 0 lets the system choose a free port, read back through getPort.
        StandInServer server = new StandInServer(0);
        server.start();
        // The saved port is this run's free port, so every session gets its own address.
        PreferencesUtils.saveHostPort("127.0.0.1", String.valueOf(server.getPort()));
        PreferencesUtils.loadNetworkingConfig();
        DataCenter.loadConfig();
        return new StandInSession(server);
    }

    /** Users, then the password check, then the licence check (refused): what the login screen runs. */
    public StandInSession login(String user, String password) {
        // Fails the test early when the user list cannot be fetched from the server.
        assertNotNull(DataCenter.getAllUser());
        DataCenter.authenticateUser(user, password);
        // Set by hand because the refused licence check leaves the flag false.
        DataCenter.isLoggedIn = true;
        return this;
    }

    public void stop() {
        DataCenter.isLoggedIn = false;
        server.stop();
    }

    /** Idles the main looper until the Agent / AsyncTask work is done, at most 10 s. */
    public static void waitForBackgroundWork() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop ends after five passes in a row with no active pool thread and an idle main
        // looper, or after 10 s; any busy pass resets the count to 0, so work posted back by a
        // finished task is still waited for, and the quickest return is about 100 ms.
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 10000; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }
}
