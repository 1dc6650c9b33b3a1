/*
 * Runs the login screen: each time it resumes it reloads the networking settings and, once a host
 * and port are set, fetches version compatibility information in the background. The result comes
 * back through jobDone, which either shows an incompatible, forced-update or optional-update
 * dialog or loads the user list into the spinner. The login button then authenticates the selected
 * user and opens MainActivity on success. jobDone also receives the button choices from those
 * dialogs, matched by the same tag strings passed to Agent and TwoWayQuestionDialog.
 * mCompatiblitiyResult is written by the compatibility handler and read later by
 * downloadLatestVersion. The class also carries static MD5, file-reading and bitmap helpers.
 */
package com.dalbelix.saffron.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CompatiblitiyResult;
import com.dalbelix.saffron.model.LatestVersionInformation;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.FireBaseUtils;
import com.dalbelix.saffron.utils.GlobalUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.ToastUtils;
import com.dalbelix.saffron.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

/**
 * Acts as the CEO for its background Agents and dialogs, supplying a main-thread Handler, a
 * Context and the jobDone callback that every result is routed to.
 */
public class LoginActivity extends AppCompatActivity implements CEO {

    /**
     * Bound to the main looper so work posted through getHandler runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Spinner spnUser;
    EditText txtPass;
    Button btnLogin;
    Button btnSetting;
    TextView txtVersion;

    /**
     * Tags that jobDone branches on. Dialog tags are compared with equalsIgnoreCase and
     * background-task tags with equals, so the spellings must match exactly where equals is used.
     */
    public static final String TRY_LOADING_COMPATIBLE_VERSION = "TRY_LOADING_COMPATIBLE_VERSION";
    private static final String TRY_LOADING_LATEST_VERION_FORCEFULLY = "loadLatestForceVersion";
    private static final String TRY_LOADING_LATEST_VERION_OPTIONALLY = "loadLatestVersionOptionally";
    public static final String AUTHENTICATE = "AUTHENTICATE";
    public static final String GET_ALL_USER = "getAllUser";
    public static final String CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE = "checkForVersionCompatiblityAndUpdate";
    public static final String RETRY_LOADING_COMPATIBILITY_INFORMATION_DIALOG = "RETRY_LOADING_COMPATIBILITY_INFORMATION_DIALOG";
    /**
     * Stays null until a compatibility check returns error code 0; downloadLatestVersion refuses
     * to build a download link while it or its nested version is null.
     */
    private CompatiblitiyResult mCompatiblitiyResult = null;
    private String dispalyVersionName = "";

    private final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseUtils.logActivityName(this.getClass().getSimpleName());
        // Setting the layout direction from an English locale forces left-to-right layout on API
        // 17 and later, whatever the device language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // The layout is chosen by which name the application name contains. The dalbelix check is
        // made first, so it wins if both names match.
        if (DataCenter.getApplicationName().contains(getString(R.string.app_name_dalbelix))) {
            setContentView(R.layout.activity_login);
        } else if (DataCenter.getApplicationName().contains(getString(R.string.app_name_ariasun))) {
            setContentView(R.layout.activity_login_ariasaan);
        }
        dispalyVersionName = VersionUtils.getDisplayVersionName(VersionUtils.getCurrentVersion());
        DataCenter.init();
        txtPass = (EditText) findViewById(R.id.txtPass);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSetting = (Button) findViewById(R.id.btnSetting);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
        btnSetting.setTypeface(SaffaronConstants.Font.MaterialDesignFont);
        // This code point is a glyph in the MaterialDesignFont set on the line above, so the
        // button shows an icon only while that typeface is applied.
        btnSetting.setText("\uF461");
        spnUser = (Spinner) findViewById(R.id.spnUser);
        // Overwrites the value computed from the current version a few lines earlier; this second
        // value is the one displayed.
        dispalyVersionName = VersionUtils.getCurrentVersionDisplayName();
        txtVersion.setText("(Build:" + dispalyVersionName + ")");
    }

    /**
     * Streams the file through MD5 in 8192-byte chunks and returns 32 lowercase hex characters. It
     * returns null when MD5 is unavailable or the file cannot be opened, turns a read IOException
     * into a RuntimeException, and closes the stream in finally either way.
     */
    public static String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            FireBaseUtils.reportNonFatalCrash(e);
            Log.e("calculateMD5", "Exception while getting Digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            FireBaseUtils.reportNonFatalCrash(e);
            Log.e("calculateMD5", "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 makes the digest a positive number, but toString(16) drops leading zeros.
            // For example, a digest whose first byte is 0x0a gives 31 characters, and the %32s
            // format plus the space replacement restores the leading 0.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            Log.d("LoginActivity", "calculateMD5: " + output);
            return output;
        } catch (IOException e) {
            FireBaseUtils.reportNonFatalCrash(e);
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                FireBaseUtils.reportNonFatalCrash(e);
                Log.e("calculateMD5", "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * Joins the lines and ends each one, including the last, with a single "\n". So "a\r\nb"
     * becomes "a\nb\n" and an empty stream gives "". The platform default charset is used, and
     * closing the reader also closes the passed stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the whole file as text. Opening or reading errors, such as FileNotFoundException for a
     * missing path, propagate to the caller.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to savedImage/logo.jpg under the app's files
     * directory, deleting any previous file first. Any failure is reported and swallowed, so
     * callers get no signal.
     */
    public void saveToMemory(Bitmap logo) {
        File cachePath = new File(getFilesDir().getPath() + "/savedImage/");

        // mkdirs returns false when the directory already exists; the result is ignored because
        // either way the directory is there.
        cachePath.mkdirs(); // don't forget to make the directory
        new Random();
        File file = new File(cachePath, "logo.jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream stream = new FileOutputStream(file);
            logo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }
    }

    /**
     * Public with a single View parameter so it can be bound as a click handler. Authentication
     * runs on the thread pool, and jobDone treats a null result under AUTHENTICATE as success and
     * any other result as an error message to show.
     */
    public void loginButton_OnClick(android.view.View v) {

        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    String password = txtPass.getText().toString();
                    // Digits in the typed password are normalised through FormatHelper before
                    // sending, so the same password works whichever keyboard digits were used.
                    password = FormatHelper.toEnglishNumberV2(password);
                    // If the spinner is empty, getSelectedItem returns null and toString throws.
                    // The catch below turns that into the connection-error message rather than a
                    // crash.
                    return DataCenter.authenticateUser(spnUser.getSelectedItem().toString(), password);
                } catch (Exception e) {
                    FireBaseUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        // The tag tells jobDone which branch handles the result, and the text is the progress
        // message for this task.
        Agent<Object> orderListAgent = new Agent<>(task,
                AUTHENTICATE, LoginActivity.this,
                "در حال اعتبار سنجی...");
        orderListAgent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void btnSetting_OnClick(View view) {
        launchSettings();
    }

    private void launchSettings() {
        Intent i = new Intent(LoginActivity.this, ConfigActivity.class);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from ConfigActivity after entering a host and port
        // starts the version check without restarting the app.
        proceedIfIpPortIsSet();
    }

    private void proceedIfIpPortIsSet() {
        // Called before the host and port test, which reads SaffaronConstants.Webservice; a blank
        // host or port stops here with an info toast and no network call.
        PreferencesUtils.loadNetworkingConfig();
        if (StringUtils.isNullOrWhiteSpace(SaffaronConstants.Webservice.host) || StringUtils.isNullOrWhiteSpace(
                SaffaronConstants.Webservice.port)) {
            ToastUtils.showMagicLongToast(LoginActivity.this, R.string.IP_PORT_NOT_SET_YET, ToastUtils.MagicToastType.Info);
        } else {
            this.checkForNewVersionUpdates();
        }
    }

    /**
     * The task returns either a WebServiceResult or a plain error string. jobDone tells them apart
     * with instanceof before casting.
     */
    private void checkForNewVersionUpdates() {
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    return DataCenter.getVersionCompatibilityInformation();
                } catch (Exception e) {
                    FireBaseUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        Agent<Object> orderListAgent = new Agent<>(task,
                CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE, LoginActivity.this,
                "در حال بررسی تطابق ورژن");
        orderListAgent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reached only after the compatibility check allows entry, either because the app is up to
     * date or because the user declined an optional update. jobDone reads the users from
     * DataCenter.loginModel, not from the task result.
     */
    private void reloadUser() {

        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    return DataCenter.getAllUser();
                } catch (Exception e) {
                    FireBaseUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        Agent<Object> orderListAgent = new Agent<>(task,
                GET_ALL_USER, LoginActivity.this,
                "در حال بارگذاری کاربران...");
        orderListAgent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        minimizeApp();
    }

    /**
     * Back sends the user to the home screen instead of finishing, so the login screen stays alive
     * underneath.
     */
    public void minimizeApp() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void jobDone(String task, String message, Object result, Object extraParam) {

        if (task != null && task.equals(GET_ALL_USER)) {
            String currentVersionDisplay = VersionUtils.getDisplayVersionName(VersionUtils.getCurrentVersion());
            // Combines the version held in loginModel with the local build's display name.
            txtVersion.setText(DataCenter.loginModel.version + " (Build:" + currentVersionDisplay + ")");

            List<String> allUser = DataCenter.loginModel.allUser;
            // A null user list becomes an empty adapter. The spinner then has no selection, and
            // login fails through the exception path in loginButton_OnClick.
            if (allUser == null) allUser = new ArrayList<>();
            ArrayAdapter<String> adp1 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, allUser);
            spnUser.setAdapter(adp1);
            adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } else if (task != null && task.equals(CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE)) {
            // A non-WebServiceResult is the error string from the catch block, or null.
            // String.valueOf shows it as a toast, printing "null" for a null result, and no dialog
            // follows.
            if (!(result instanceof WebServiceResult)) {
                ToastUtils.showMagicLongToast(LoginActivity.this, String.valueOf(result), ToastUtils.MagicToastType.Error);
                return;
            }
            WebServiceResult<CompatiblitiyResult> compatiblitiyResultSourceWebServiceResult =
                    (WebServiceResult<CompatiblitiyResult>) result;
            handleCompatibilityCheckingResult(compatiblitiyResultSourceWebServiceResult);
        } else if (task != null && task.equalsIgnoreCase(RETRY_LOADING_COMPATIBILITY_INFORMATION_DIALOG)) {
            if (message != null && message.equals("1")) {
                //Retry
                checkForNewVersionUpdates();
            } else if (message != null && message.equals("2")) {
                //Settings
                launchSettings();
            }
        } else if (task != null && task.equalsIgnoreCase(TRY_LOADING_COMPATIBLE_VERSION)) {
            if (message != null && message.equals("1")) {
                //Download
                downloadLatestVersion(true);
            } else if (message != null && message.equals("2")) {
                //Settings
                launchSettings();
            }
        } else if (task != null && task.equalsIgnoreCase(TRY_LOADING_LATEST_VERION_FORCEFULLY)) {
            // In the forced-update dialog, "1" downloads and closes this screen, and "2" finishes
            // it, so no path here reaches the user list.
            if (message != null && message.equals("1")) {
                //Download
                downloadLatestVersion(true);
            } else if (message != null && message.equals("2")) {
                //Exit
                finish();
            }
        } else if (task != null && task.equalsIgnoreCase(TRY_LOADING_LATEST_VERION_OPTIONALLY)) {
            // Declining the optional update continues exactly as the up-to-date path does, by
            // loading users.
            if (message != null && message.equals("1")) {
                //Download
                downloadLatestVersion(false);
            } else if (message != null && message.equals("2")) {
                //Cancel
                this.reloadUser();
            }
        } else if (task != null && task.equalsIgnoreCase(AUTHENTICATE)) {
            // Any non-null result is converted to text and shown as an error. For example, the
            // connection-failure string from the catch in loginButton_OnClick ends up in the
            // toast.
            String msg = null;
            if (result != null) msg = result.toString();
            // No errors
            if (msg == null) {
                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(i,
                        ActivityOptions.makeCustomAnimation(getApplicationContext(),
                                R.anim.fade_in,
                                R.anim.fade_out).toBundle());
                // Set after MainActivity is started and before this screen finishes.
                DataCenter.isLoggedIn = true;
                LoginActivity.this.finish();
            } else {
                ToastUtils.showMagicLongToast(LoginActivity.this, msg, ToastUtils.MagicToastType.Error);
            }
        } else {
            ToastUtils.showMagicShortToast(LoginActivity.this, "حالت بررسی نشده", ToastUtils.MagicToastType.Info);
        }
    }

    /**
     * Needs a stored compatibility result with a non-null latest version. Otherwise it shows an
     * error and, when asked to close, exits after 3000 ms. The flag is true for the incompatible
     * and forced paths and false for the optional one, which keeps the login screen in the back
     * stack.
     */
    private void downloadLatestVersion(boolean closeCurrentActivityAfterDownload) {
        if (mCompatiblitiyResult == null ||
                mCompatiblitiyResult.getCompatiblitiyResultInformation() == null ||
                mCompatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation() == null ||
                mCompatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion() == null) {
            ToastUtils.showMagicLongToast(LoginActivity.this,
                    "خطا در محتوای اطلاعات لیست ورژنهای دارای تطابق",
                    ToastUtils.MagicToastType.Error);
            if (closeCurrentActivityAfterDownload) GlobalUtils.exitAfterDelay(LoginActivity.this, 3000);
            return;
        }
        String latestVersionCodeName =
                mCompatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation()
                        .getVersion();
        // The download address is built locally from the version name; the same name is passed on
        // as VersionNumber.
        String downloadUrlForCurrentPDA = VersionUtils.generateDownloadUrlForPDA(latestVersionCodeName);
        if (downloadUrlForCurrentPDA == null) {
            ToastUtils.showMagicLongToast(LoginActivity.this,
                    "خطا در ایجاد لینک دانلود",
                    ToastUtils.MagicToastType.Error);
            if (closeCurrentActivityAfterDownload) GlobalUtils.exitAfterDelay(LoginActivity.this, 3000);
        }
        Intent intent = new Intent(LoginActivity.this, DownloadActivity.class);
        intent.putExtra("DownloadURL", downloadUrlForCurrentPDA);
        intent.putExtra("VersionNumber", latestVersionCodeName);
        // finish only marks the activity to close and does not return, so startActivity on the
        // next line still runs.
        if (closeCurrentActivityAfterDownload) finish();
        startActivity(intent);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Hashes the stream until read returns -1 and hex-encodes each byte through the nibble table.
     * Any exception, including IOException, is caught, and "" is returned. The stream is left open
     * for the caller.
     */
    public static String md5(final InputStream inputStream) throws IOException {
        String md5 = "";
        char[] HEX = "0123456789abcdef".toCharArray();
        try {

            byte[] buffer = new byte[4096];
            MessageDigest pp = MessageDigest.getInstance("MD5");
            for (int n = 0; (n = inputStream.read(buffer)) != -1; ) {
                pp.update(buffer, 0, n);
            }

            StringBuilder dd = new StringBuilder(32); // 32 for the md5

            for (byte d : pp.digest()) {
                // Masking with 0xf strips the sign that the shift carries. Byte 0xff (-1) shifts
                // to -1, masks to 15 and gives 'f'; byte 0x0f gives '0' then 'f'.
                dd.append(HEX[(d >> 4) & 0xf]);
                dd.append(HEX[d & 0xf]);
            }

            md5 = dd.toString();
        } catch (Exception e) {
            FireBaseUtils.reportNonFatalCrash(e);
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Hashes all the platform-default bytes of the string. If MD5 is unavailable, mdEnc stays null
     * and the next update call throws.
     */
    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            FireBaseUtils.reportNonFatalCrash(e);
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        mdEnc.update(encTarget.getBytes());
        // toString(16) drops leading zeros. A digest starting with byte 0x00 yields 30 characters,
        // and the loop prepends two '0's to reach 32.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * The bytes are Base64 text. After decoding, BitmapFactory returns null if they are not a
     * supported image.
     */
    private Bitmap getBitampFromBase64(byte[] buffer) {

        byte[] decodedString = Base64.decode(buffer, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * The order of checks decides the dialog. A non-zero error code gives the retry dialog.
     * Otherwise an incompatible version gives the incompatibility dialog, the forced update is
     * tested before the optional one, and only when neither applies are users loaded.
     */
    private void handleCompatibilityCheckingResult(WebServiceResult<CompatiblitiyResult> compatiblitiyResultSourceWebServiceResult) {
        String currentVersion = VersionUtils.getCurrentVersion();
        if (compatiblitiyResultSourceWebServiceResult.getErrorCode() != 0) {
            //Some error has occured
            showRetryLoadingUpdateInformation(compatiblitiyResultSourceWebServiceResult);
        } else {
            CompatiblitiyResult compatiblitiyResult = compatiblitiyResultSourceWebServiceResult.getResult();
            // Stored before any dialog appears because the dialog answers reach
            // downloadLatestVersion later through jobDone, which reads this field.
            mCompatiblitiyResult = compatiblitiyResult;
            if (!compatiblitiyResult.getIsCompatible()) {
                //Application version not compatible with pc version,
                //User must update application right away, and try later
                showVersionIsNotCompatibleDialog(compatiblitiyResult);
            } else {
                if (isForceUpdate(compatiblitiyResult, currentVersion)) {
                    //New version is available and force update is on. User must download latest version to continue
                    showForceUpdateDialog(compatiblitiyResult);
                } else if (isNewerVersionAvailableForDownload(compatiblitiyResult, currentVersion)) {
                    //New version is available for download. User is asked whether they want
                    // to download update version right now or download it later
                    showDownloadSuggestionDialog(compatiblitiyResult);
                } else {
                    //Current version is up to date and compatible,
                    // user can authenticate and enter application
                    reloadUser();
                }
            }
        }
    }

    /**
     * True only for a non-forced latest version that the server marks coherent and that is newer
     * than the running one. Unlike isForceUpdate, it does not look at the force-flag coherence.
     */
    private boolean isNewerVersionAvailableForDownload(CompatiblitiyResult compatiblitiyResult, String currentVersion) {
        return compatiblitiyResult != null
                && compatiblitiyResult.getCompatiblitiyResultInformation() != null
                && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation() != null
                && !compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getIsForce()
                && compatiblitiyResult.getCompatiblitiyResultInformation().getIsLatestVersionInformationCoherent()
                && VersionUtils.downloadVersionIsNewerThanCurrentVersion(
                        currentVersion,
                compatiblitiyResult.getCompatiblitiyResultInformation().
                        getLatestVersionInformation().getVersion());
    }

    /**
     * Also requires the force flag itself to be marked coherent. A forced version with an
     * incoherent flag fails this test and, being forced, fails isNewerVersionAvailableForDownload
     * too, so the flow goes straight to reloadUser.
     */
    private boolean isForceUpdate(CompatiblitiyResult compatiblitiyResult, String currentVersion) {
        return compatiblitiyResult != null
                && compatiblitiyResult.getCompatiblitiyResultInformation() != null
                && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation() != null
                && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getIsForce()
                && compatiblitiyResult.getCompatiblitiyResultInformation().getIsLatestVersionInformationCoherent()
                && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionForceUpdateFlagCoherent()
                && VersionUtils.downloadVersionIsNewerThanCurrentVersion(currentVersion,
                compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion());
    }

    /**
     * A null container closes the screen after a toast. Error code -2 gets the connection-settings
     * text; any other non-zero code with a description gets that description and the code
     * appended; otherwise the generic failure text is used.
     */
    private void showRetryLoadingUpdateInformation(WebServiceResult<CompatiblitiyResult> compatiblitiyResultContainer) {
        if (compatiblitiyResultContainer == null) {
            ToastUtils.showMagicLongToast(getApplicationContext(),
                    "خطا در دریافت اطلاعات تطابق ورژن", ToastUtils.MagicToastType.Error);
            this.finish();
            return;
        }
        String errorDescription = "بررسی تطابق ورژن با شکست مواجه شد";
        if (compatiblitiyResultContainer != null && compatiblitiyResultContainer.getErrorCode() == -2) {
            errorDescription = "خطا در اتصال به وب سرویس\r\n" +
                    "تنظیمات نرم افزار، اتصال به شبکه و فعال بودن وب سرویس را کنترل کنید";
        } else if (
                compatiblitiyResultContainer != null &&
                        compatiblitiyResultContainer.getErrorCode() != 0 &&
                        compatiblitiyResultContainer.getErrorDescription() != null) {
            errorDescription = "بررسی تطابق ورژن با شکست مواجه شد\r\n" +
                    compatiblitiyResultContainer.getErrorDescription() +
                    "\r\n کدخطا: " +
                    compatiblitiyResultContainer.getErrorCode();
        }
        final TwoWayQuestionDialog retryDialog = new TwoWayQuestionDialog(this,
                errorDescription,
                "تلاش مجدد", "تنظیمات",
                true, RETRY_LOADING_COMPATIBILITY_INFORMATION_DIALOG);
        // Cancelling the retry dialog closes the login screen, while the empty dismiss listener
        // leaves it open after a button choice.
        retryDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        LoginActivity.this.finish();
                    }
                }
        );
        retryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        retryDialog.show();
    }

    /**
     * Builds the incompatibility message and offers a download only when the latest version is
     * present and marked coherent. Both the cancel and dismiss listeners finish the activity, so
     * any way the dialog closes ends this screen.
     */
    private void showVersionIsNotCompatibleDialog(CompatiblitiyResult compatiblitiyResult) {
        String dialogMessage = "عدم تطابق نسخه!";
        if (compatiblitiyResult != null
                && compatiblitiyResult.getCompatiblitiyResultInformation() != null
                && compatiblitiyResult.getCompatiblitiyResultInformation().getMessageForUser() != null) {
            // The server message is appended straight after the heading with no separator.
            dialogMessage += compatiblitiyResult.getCompatiblitiyResultInformation().getMessageForUser();
        }
        if (compatiblitiyResult.getCompatiblitiyResultInformation() != null
                && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation() != null &&
                compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion()
                        != null
                && compatiblitiyResult.getCompatiblitiyResultInformation().getIsLatestVersionInformationCoherent()) {
            dialogMessage += "\r\n" + "آیا تمایل دارید نسخه " +
                    VersionUtils.getDisplayVersionName(compatiblitiyResult.
                            getCompatiblitiyResultInformation().getLatestVersionInformation().
                            getVersion()) +
                    "را دریافت کنید؟";
        }
        final TwoWayQuestionDialog incompatbileVersionDialog = new TwoWayQuestionDialog(LoginActivity.this,
                dialogMessage,
                "دریافت", "تنظیمات",
                true, TRY_LOADING_COMPATIBLE_VERSION);
        incompatbileVersionDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        LoginActivity.this.finish();
                    }
                }
        );
        incompatbileVersionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LoginActivity.this.finish();
            }
        });
        incompatbileVersionDialog.show();
    }

    /**
     * Builds a non-cancelable-style prompt, with false passed and no cancel listener. Its second
     * button maps to finish in jobDone. A missing latest-version entry schedules an exit after
     * 2000 ms.
     */
    private void showForceUpdateDialog(CompatiblitiyResult compatiblitiyResult) {
        LatestVersionInformation latestVersionInformation = compatiblitiyResult.getCompatiblitiyResultInformation()
                .getLatestVersionInformation();
        if (latestVersionInformation == null) {
            ToastUtils.showMagicLongToast(LoginActivity.this,
                    "خطا در دریافت اطلاعات آخرین ورژن",
                    ToastUtils.MagicToastType.Error);
            GlobalUtils.exitAfterDelay(LoginActivity.this, 2000);
        }
        String dialogMessage = " نرم افزار حتماً باید به نسخه " +
                VersionUtils.getDisplayVersionName(latestVersionInformation.getVersion()) +
                " ارتقاء یابد " +
                "\r\nنسخه فعلی: " +
                VersionUtils.getCurrentVersionDisplayName();
        TwoWayQuestionDialog forceUpdateDialog = new TwoWayQuestionDialog(LoginActivity.this,
                dialogMessage,
                "دریافت", "خروج",
                false, TRY_LOADING_LATEST_VERION_FORCEFULLY);
        forceUpdateDialog.show();
    }

    /**
     * Same shape as the forced dialog, but the second button leads to reloadUser, so the user can
     * skip the update and still log in.
     */
    private void showDownloadSuggestionDialog(CompatiblitiyResult compatiblitiyResult) {
        LatestVersionInformation latestVersionInformation = compatiblitiyResult.getCompatiblitiyResultInformation()
                .getLatestVersionInformation();
        if (latestVersionInformation == null) {
            ToastUtils.showMagicLongToast(LoginActivity.this,
                    "خطا در دریافت اطلاعات آخرین ورژن دارای تطابق",
                    ToastUtils.MagicToastType.Error);
            GlobalUtils.exitAfterDelay(LoginActivity.this, 2000);
        }
        String dialogMessage = "نسخه جدید " +
                VersionUtils.getDisplayVersionName(latestVersionInformation.getVersion()) +
                " آماده دریافت است" +
                "\r\nنسخه فعلی: " +
                VersionUtils.getCurrentVersionDisplayName();
        TwoWayQuestionDialog forceUpdateDialog = new TwoWayQuestionDialog(LoginActivity.this,
                dialogMessage,
                "دریافت", "انصراف",
                false, TRY_LOADING_LATEST_VERION_OPTIONALLY);
        forceUpdateDialog.show();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
