/*
 * Each test starts a StandInSession without logging in and opens the login screen with
 * LoginScreen's open, then reads the dialog, toast and spinner state it leaves. logIn types a
 * password, taps login and waits for background work; installedVersion rewrites the app's package
 * info so the version check sees an older build; answerOf builds a version-check answer from JSON
 * so jobDone can be fed each outcome directly.
 */
package com.dalbelix.saffron.activity.LoginActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.StandInSession;
import com.dalbelix.saffron.activity.DownloadActivity;
import com.dalbelix.saffron.activity.SettingsActivity.SettingsActivity;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.CompatiblitiyResult;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.VersionUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

import static com.dalbelix.saffron.activity.LoginActivity.LoginScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen against the web-service stand-in: the version check when it resumes, the
 * user list, the password check and the software licence check, which the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        // The flag is static, so it is cleared here instead of relying on what an earlier test
        // left.
        DataCenter.isLoggedIn = false;
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The app's own version (versionName, versionCode), as an older build would carry it. */
    private static void installedVersion(String name) {
        // Edits the package info that Robolectric's package manager hands out, so the name and the
        // numeric code both read as this version; the name must be all digits for parseLong.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = name;
        info.setLongVersionCode(Long.parseLong(name));
    }

    private static void logIn(LoginActivity login, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.txtPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        StandInSession.waitForBackgroundWork();
    }

    /** Users from the server, a wrong password, then the right one up to the refused licence check. */
    @Test
    public void usersAreListedWrongPasswordIsRefusedAndTheLicenceCheckRefusesTheRightOne() throws Exception {
        LoginActivity login = open().get();
        Spinner users = login.findViewById(R.id.spnUser);
        assertEquals(2, users.getCount());
        assertEquals("مدیر", users.getSelectedItem());
        assertEquals("Version 4.2.0 Build:01.01.00", ((TextView) login.findViewById(R.id.txtVersion)).getText().toString());

        // A wrong password stops at the password check with an error toast.
        logIn(login, "9999");
        assertEquals("\u2716 نام کاربری یا کلمه عبور اشتباه است", lastToast());

        // The right password passes the password check, but the licence check is refused, so no
        // activity starts, the screen stays open and isLoggedIn stays false.
        logIn(login, "1234");
        assertTrue(lastToast(), lastToast().startsWith("\u2716 اعتبار سنجی نرم افزار انجام نشد"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(DataCenter.isLoggedIn);
    }

    /** An older build is offered the newer version; the download screen fetches it from the server. */
    @Test
    public void olderBuildIsOfferedTheNewerVersionAndDownloadsIt() throws Exception {
        // Installed version 010000 is older than the 01.01.00 the server offers, so the
        // newer-version question appears when the screen resumes.
        installedVersion("010000");
        LoginActivity login = open().get();
        assertTrue(question(), question().startsWith("نسخه جدید 01.01.00 آماده دریافت است"));

        // Accepting starts DownloadActivity while the login screen stays open.
        answer(R.id.btnAns3);
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertFalse(login.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The captured intent is built into a real DownloadActivity, so its URL and version extras
        // are the ones the login screen chose.
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        StandInSession.waitForBackgroundWork();
        assertEquals("دانلود با موفقیت به پایان رسید", ((TextView) screen.findViewById(R.id.textViewDownloadProgressLabel)).getText().toString());
        assertEquals("نصب", ((TextView) screen.findViewById(R.id.btnInstall)).getText().toString());
        // The file lands in DOWNLOAD_DIRECTORY as PDA_ plus the version plus .apk; its contents
        // are read as UTF-8 and checked by prefix.
        assertTrue(new String(Files.readAllBytes(new File(VersionUtils.DOWNLOAD_DIRECTORY + "PDA_010100.apk").toPath()), "UTF-8").startsWith("Placeholder for PDA-010100.apk"));

    }

    private static WebServiceResult<CompatiblitiyResult> answerOf(boolean compatible, String latest, boolean force, boolean forceFlagCoherent) {
        // Gson reads these unquoted names and single-quoted strings; each compatibility flag is
        // placed both at the top level and in the information block, and version-info coherence is
        // always true.
        String json = "{IsCompatible:" + compatible + ",CompatiblitiyResultInformation:{IsLatestVersionInformationCoherent:true,"
                + "IsLatestVersionForceUpdateFlagCoherent:" + forceFlagCoherent + ",IsCompatible:" + compatible + ","
                + "LatestVersionInformation:{Version:'" + latest + "',IsForce:" + force + "},MessageForUser:' پیام سرور'}}";
        // Error code 0 makes gotErrors false, so the wrapper carries the parsed answer as a
        // success.
        return new WebServiceResult<>(0, "", new Gson().fromJson(json, CompatiblitiyResult.class));
    }

    /** The version check's outcomes: incompatible, forced newer, forced but not coherent, same version. */
    @Test
    public void versionCheckOutcomesDecideBetweenUpdateExitAndTheUserList() throws Exception {
        // Each later case reopens the screen, since answering a dialog can finish it.
        ActivityController<LoginActivity> controller = open();
        LoginActivity login = controller.get();

        // Incompatible version: the server's message is joined into the question with 010200 shown
        // as 01.02.00; declining opens Settings and finishes the screen.
        login.jobDone(LoginActivity.CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE, null, answerOf(false, "010200", false, true), null);
        assertEquals("عدم تطابق نسخه! پیام سرور\r\nآیا تمایل دارید نسخه 01.02.00را دریافت کنید؟", question());
        answer(R.id.btnAns2);
        assertEquals(SettingsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        login = open().get();
        // Forced newer version: declining finishes the screen and goes no further.
        login.jobDone(LoginActivity.CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE, null, answerOf(true, "010200", true, true), null);
        assertTrue(question(), question().startsWith(" نرم افزار حتماً باید به نسخه 01.02.00 ارتقاء یابد"));
        answer(R.id.btnAns2);
        assertTrue(login.isFinishing());

        // a forced flag the server does not hold coherent, and the running version itself: straight to the users
        for (WebServiceResult<CompatiblitiyResult> result : new WebServiceResult[]{answerOf(true, "010200", true, false), answerOf(true, "010100", false, true)}) {
            login = open().get();
            ((Spinner) login.findViewById(R.id.spnUser)).setAdapter(null);
            login.jobDone(LoginActivity.CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE, null, result, null);
            StandInSession.waitForBackgroundWork();
            assertEquals(2, ((Spinner) login.findViewById(R.id.spnUser)).getCount());
        }
    }

    /** The server down at the check offers a retry; once it is back the retry goes on to the users. */
    @Test
    public void serverDownAtTheVersionCheckOffersRetry() throws Exception {
        // The port is kept so the server can come back on the same address the app already holds.
        int port = session.server.getPort();
        session.server.stop();
        LoginActivity login = open().get();
        // With the server stopped, the version check on resume fails with a connection-error
        // question.
        assertTrue(question(), question().startsWith("خطا در اتصال به وب سرویس"));

        StandInServer again = new StandInServer(port);
        again.start();
        try {
            // Retrying with the server back on the same port reaches the user list.
            answer(R.id.btnAns1);
            assertEquals(2, ((Spinner) login.findViewById(R.id.spnUser)).getCount());
        } finally {
            again.stop();
        }
    }

    /** Declining the optional update goes on to the users; a password typed in Persian digits logs in the same. */
    @Test
    public void declinedUpdateGoesOnToUsersAndPersianDigitsPassTheSamePassword() throws Exception {
        installedVersion("010000");
        LoginActivity login = open().get();
        // Declining the optional update leads straight to the user list.
        answer(R.id.btnAns2);
        Spinner users = login.findViewById(R.id.spnUser);
        assertEquals(2, users.getCount());

        users.setSelection(1);
        // The second user's password is typed in Persian digits; reaching the licence check with
        // user id 2 shows it was accepted as 1111.
        logIn(login, "۱۱۱۱");
        assertTrue(lastToast(), lastToast().startsWith("\u2716 اعتبار سنجی نرم افزار انجام نشد"));
        assertEquals(Integer.valueOf(2), DataCenter.getUserId());
    }
}
