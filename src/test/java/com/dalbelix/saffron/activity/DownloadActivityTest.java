/*
 * Opens DownloadActivity with the intent extras built from VersionUtils, then waits for background
 * work before checking the screen. The dialog and toast helpers come from LoginScreen; each test
 * gets a new StandInSession without a login.
 */
package com.dalbelix.saffron.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.utils.VersionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalbelix.saffron.activity.LoginActivity.LoginScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update download screen as the login screen starts it: storage permission, and a file the server lacks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Returns only after background work settles, so the download attempt has run and its label is
     * already set.
     */
    private static DownloadActivity openDownload(String version) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                .putExtra(DownloadActivity.DOWNLOAD_URL_TAG, VersionUtils.generateDownloadUrlForPDA(version))
                .putExtra(DownloadActivity.DOWNLOAD_VERSION_NUMBER, version);
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        StandInSession.waitForBackgroundWork();
        return screen;
    }

    /**
     * Reads the text of any TextView by id; buttons work too, as Button extends TextView.
     */
    private static String label(DownloadActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Without storage permission the screen asks for it; denied, it says the download can't be made and closes. */
    @Test
    public void storagePermissionIsAskedAndItsDenialClosesTheScreen() throws Exception {
        // No permission is granted beforehand, so the screen must ask before it downloads.
        DownloadActivity screen = openDownload("010100");
        assertEquals("برای ذخیره نسخه جدید احتیاج به دسترسی به حافظه داریم!", question());

        // Answering the question starts the permission request, checked next for both storage
        // permissions in this order.
        answer(R.id.btnAns3);
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(asked, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The result is fed in by hand with read granted and write denied; one denial is enough
        // for the refusal toast.
        screen.onRequestPermissionsResult(DownloadActivity.REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("\u26A0 دسترسی برای نوشتن در کارت حافظه وجود ندارد! دانلود میسر نیست!", lastToast());
        // The main looper's clock is moved 3 s forward so the screen's delayed close has run
        // before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
    }

    /** A version the server does not hold fails with the address named, and offers another try. */
    @Test
    public void versionTheServerLacksFailsAndOffersRetry() throws Exception {
        // Both permissions are granted up front, so the screen skips the question and downloads at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadActivity screen = openDownload("010300");
        // The failure label joins its message and the requested URL with CRLF, the URL built the
        // same way as the intent's.
        assertEquals("دانلود با شکست مواجه شد\r\n" + VersionUtils.generateDownloadUrlForPDA("010300"), label(screen, R.id.textViewDownloadProgressLabel));
        assertEquals(DownloadActivity.TXT_TRY_AGAIN, label(screen, R.id.btnInstall));
        assertEquals("بازگشت", label(screen, R.id.btnAbort));
    }
}
