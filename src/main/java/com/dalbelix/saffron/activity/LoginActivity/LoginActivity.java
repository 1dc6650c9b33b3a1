/*
 * Runs the app's login screen: it checks that the installed build is still accepted by the server,
 * then lets a user pick a name and enter a password. Each time the screen resumes, it reloads the
 * networking settings. If a host and port are set, a background compatibility check runs, and its
 * result decides between a retry dialog, an incompatible-version dialog, a forced or optional
 * update dialog, or loading the user list. Background tasks and dialogs all report back through
 * jobDone, which branches on the reporter id each one was given. mCompatiblitiyResult is the state
 * shared between the compatibility handling and the download step. Static MD5 and stream helpers
 * sit alongside and are independent of the screen flow.
 */
package com.dalbelix.saffron.activity.LoginActivity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.dalbelix.saffron.Helper.FormatHelper;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.DownloadActivity;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.SettingsActivity.SettingsActivity;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.CompatiblitiyResult;
import com.dalbelix.saffron.model.LatestVersionInformation;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.GlobalUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.ToastUtils;
import com.dalbelix.saffron.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

/**
 * Overrides getContext, getHandler and jobDone from CEO. jobDone is the single entry point for
 * every task result and dialog answer that this screen starts.
 */
public class LoginActivity extends AppCompatActivity implements CEO{


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        //Force left-to-right layout
        configuration.setLayoutDirection(new Locale("en"));
        // Applies the changed layout direction to the resources before setContentView, so the
        // chosen layout inflates left-to-right.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        //Load Activity UI based on application name
        if (DataCenter.getApplicationName().contains(getString(R.string.app_name_dalbelix)))
            setContentView(R.layout.activity_login_ui);
        else if (DataCenter.getApplicationName().contains(getString(R.string.app_name_ariasun)))
            setContentView(R.layout.activity_login_ui_ariasan);
        //Get displayable version name
        dispalyVersionName = VersionUtils.getDisplayVersionName(VersionUtils.getCurrentVersion());
        DataCenter.init();
        txtPass = (EditText) findViewById(R.id.txtPass);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        spnUser = (Spinner) findViewById(R.id.spnUser);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSetting = (Button) findViewById(R.id.btnSetting);
        // The null check lets the screen work with a layout that has no back-button view.
        imageViewBackButton = findViewById(R.id.imageViewBackButton);
        if(imageViewBackButton !=null)
        {
            // finishAffinity closes this activity and the activities below it in the same task.
            imageViewBackButton.setOnClickListener(v -> {finishAffinity();});
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
        btnSetting.setTypeface(SaffaronConstants.Font.MaterialDesignFont);
        // This single character is drawn in the typeface set on the line above, not in the
        // button's default font.
        btnSetting.setText("\uF461");
        // Focusable-in-touch-mode lets a tap give the spinner focus, and focus fires the listener
        // below.
        spnUser.setFocusableInTouchMode(true);

        spnUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //Hide keyboard and open the user list when the spinner gets focus
                if (hasFocus == true) {
                    hideVirtualKeyboard(v, LoginActivity.this);
                    // The click is posted to the main looper with a 100 ms delay instead of being
                    // called directly, so it runs after this focus callback has returned.
                    Handler handler2= new Handler(Looper.getMainLooper());
                    handler2.postDelayed( () ->{   v.performClick();},100);
                }
                // Keeps focus on one input at a time: when the spinner takes focus, the password
                // field gives it up.
                if (hasFocus && LoginActivity.this.txtPass != null && LoginActivity.this.txtPass.hasFocus()) {
                    LoginActivity.this.txtPass.clearFocus();
                }
            }
        });

        showCrossButtonForEditTextAndSetAlignment(txtPass);

        // Reassigns the value computed earlier in onCreate. The label it feeds is replaced again
        // in jobDone once the user list loads.
        dispalyVersionName = VersionUtils.getCurrentVersionDisplayName();
        txtVersion.setText("(Build:" + dispalyVersionName +")");
    }


    /**
     * Returns silently on a null view or context. Any exception from the input method service is
     * only printed, so hiding the keyboard never interrupts the caller.
     */
    private void hideVirtualKeyboard(View view, Context ctx) {
        if (view == null || ctx == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pairs a text watcher with a touch listener. The watcher shows a clear icon at the right end
     * whenever the field has text, and the touch listener empties the field when that icon area is
     * tapped.
     */
    private void showCrossButtonForEditTextAndSetAlignment(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "a" gives isClear true: the icon appears and the cursor sits
                // left. Deleting back to empty gives a drawable id of 0, which removes the icon
                // and moves the cursor right.
                boolean isClear = (s != null && s.length() > 0);
                int clearIcon = isClear ? R.drawable.ic_clear : 0;
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIcon, 0);
                if (isClear)
                    editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);//Put Cursor on Left and Middle line for long texts
                else
                    editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);//Put Cursor on Right and Middle Line to help user insert password in its eye direction
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //Touch on the clear icon clears the text
                    if (event.getRawX() >= (editText.getRight() - editText.getCompoundPaddingRight())) {
                        editText.setText("");
                        // Returning true consumes the release, so it is not also handled as normal
                        // text editing. Every other event falls through with false.
                        return true;
                    }
                }
                return false;
            }
        });

    }


    /**
     * Returns a 32-character lowercase hex digest of the file. It returns null if MD5 is
     * unavailable or the file cannot be opened, and throws a RuntimeException if reading fails
     * partway.
     */
    public static String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ErrorLoggingUtils.reportNonFatalCrash(e);
            Log.e("calculateMD5", "Exception while getting Digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            ErrorLoggingUtils.reportNonFatalCrash(e);
            Log.e("calculateMD5", "Exception while getting FileInputStream", e);
            return null;
        }

        // Reads the file in 8 KB chunks, so it is never held in memory all at once.
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 makes the digest read as a positive number. toString(16) drops leading zero
            // digits, so a digest starting with byte 0x00 yields only 30 characters before
            // padding.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // Fill to 32 chars
            output = String.format("%32s", output).replace(' ', '0');
            Log.d("LoginActivity", "calculateMD5: " + output);
            return output;
        } catch (IOException e) {
            ErrorLoggingUtils.reportNonFatalCrash(e);
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            // The finally block closes the stream on both the success and the IOException path. A
            // failure while closing is only logged, so it does not replace the returned digest.
            try {
                is.close();
            } catch (IOException e) {
                ErrorLoggingUtils.reportNonFatalCrash(e);
                Log.e("calculateMD5", "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * Reads line by line and appends "\n" after every line, including the last. An input of
     * "a\r\nb" becomes "a\nb\n", and an empty stream gives "". The platform default charset is
     * used, and closing the reader also closes the stream.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    // Variables
    Handler handler = new Handler(Looper.getMainLooper());
    Button btnLogin;
    Button btnSetting;
    EditText txtPass;
    Spinner spnUser;
    TextView txtVersion;
    View imageViewBackButton;
    TextView textViewPositions;
    TextInputEditText textInputEditTextPassword;
    /**
     * Reporter ids shared between the background tasks and the dialogs. jobDone compares
     * GET_ALL_USER and CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE case-sensitively and the other
     * ids ignoring case.
     */
    public static final String AUTHENTICATE = "AUTHENTICATE";
    public static final String GET_ALL_USER = "getAllUser";
    public static final String CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE = "checkForVersionCompatiblityAndUpdate";
    public static final String RETRY_LOADING_COMPATIBILITY_INFORMATION_DIALOG = "RETRY_LOADING_COMPATIBILITY_INFORMATION_DIALOG";
    public static final String TRY_LOADING_COMPATIBLE_VERSION = "TRY_LOADING_COMPATIBLE_VERSION";

    //Dialog & Messageboxes Id
    private static final String TRY_LOADING_LATEST_VERION_FORCEFULLY = "loadLatestForceVersion";
    private static final String TRY_LOADING_LATEST_VERION_OPTIONALLY = "loadLatestVersionOptionally";

    //PreLoaded Information
    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Null until a compatibility check succeeds with error code 0. It is set in
     * handleCompatibilityCheckingResult and read by downloadLatestVersion.
     */
    private CompatiblitiyResult mCompatiblitiyResult = null;
    private String dispalyVersionName = "";

    /**
     * Authenticates off the main thread. The password passes through
     * FormatHelper.toEnglishNumberV2 first. jobDone treats a null result as success and any string
     * as an error message to show.
     */
    public void loginButton_OnClick(View view) {


        Task task =new Task() {
            @Override
            public Object runTask() {
                try {
                    String pass = FormatHelper.toEnglishNumberV2(txtPass.getText().toString());
                    // If the spinner has no items, getSelectedItem returns null and the toString
                    // call throws. The catch below then returns the same connection-error message
                    // as a network failure.
                    String res = DataCenter.authenticateUser(spnUser.getSelectedItem().toString(), pass);

                    return res;
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        // The Agent receives the task, its reporter id, this activity as the CEO and a progress
        // message. jobDone later branches on the same reporter id.
        Agent agent = new Agent(task,AUTHENTICATE,this,"در حال اعتبار سنجی...");
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void btnSetting_OnClick(View v) {
        launchSettings();
    }

    private void launchSettings() {
        Intent settingIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingIntent);
    }

    /**
     * Runs on every return to the foreground, including coming back from settings. A host or port
     * changed there is picked up and the compatibility check runs again.
     */
    @Override
    public void onResume() {
        super.onResume();
        proceedIfIpPortIsSet();
        checkToShowBackButtonForSP580AndroidPOS();


    }

    /**
     * Hides the back button first, so a change in settings can hide it again. It is shown only for
     * the two listed POS types and only while Android POS is enabled. If the view is absent,
     * setVisibility throws, and the catch leaves the screen unchanged.
     */
    private void checkToShowBackButtonForSP580AndroidPOS() {
        try {
            imageViewBackButton.setVisibility(View.INVISIBLE);
            //If it is SP580 or a PMD interface POS and Android POS is enabled, then show finishAffinity button
            PreferencesUtils.AndroidPosType selectedAndroidPOSType = PreferencesUtils.getAndroidPosType();
            if ((selectedAndroidPOSType == PreferencesUtils.AndroidPosType.MAIA_SP580 || selectedAndroidPOSType == PreferencesUtils.AndroidPosType.RAHYAB_SZZT_KS8223_OR_A75_WITH_PMD_INTERFACE)
                    && PreferencesUtils.isAndroidPosEnabled()) {
                if (imageViewBackButton != null)
                    imageViewBackButton.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex)
        {
            //Ignore it
        }
    }

    /**
     * Reads the host and port after loadNetworkingConfig has run. If either is null or blank, only
     * a toast is shown. The user list is reached only through the compatibility check, so no users
     * load until both are set.
     */
    private void proceedIfIpPortIsSet()
    {
        PreferencesUtils.loadNetworkingConfig();
        if(StringUtils.isNullOrWhiteSpace(SaffaronConstants.Webservice.host)|| StringUtils.isNullOrWhiteSpace(SaffaronConstants.Webservice.port))//Network path and port are not provided so notify user
        {
            ToastUtils.showMagicLongToast(this,R.string.IP_PORT_NOT_SET_YET, ToastUtils.MagicToastType.Info);
        }
        else{
            //Ip And Port are set
            checkForNewVersionUpdates();
        }

    }

    /**
     * The task returns either a WebServiceResult or, if the request throws, a plain message
     * string. jobDone handles both.
     */
    private void checkForNewVersionUpdates() {
        Task task =new Task() {
            @Override
            public Object runTask() {
                try {
                    return DataCenter.getVersionCompatibilityInformation();
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        Agent agent = new Agent(task,CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE,this,"در حال بررسی تطابق ورژن");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For this reporter id, jobDone ignores the task's return value and reads
     * DataCenter.loginModel instead.
     */
    private void reloadUser() {
        Task task =new Task() {
            @Override
            public Object runTask() {
                try {

                    return DataCenter.getAllUser();
                } catch (Exception e) {
                    ErrorLoggingUtils.reportNonFatalCrash(e);
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        Agent agent = new Agent(task,GET_ALL_USER,this,"در حال بارگذاری کاربران...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in its task.
     */
    @Override
    public void onBackPressed() {
        minimizeApp();

    }

    public void minimizeApp()
    {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is set because the home launcher runs in its own task.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void jobDone(String reporterId, String resultId, Object resultObject, Object referer) {
        if (reporterId != null && reporterId.equals(GET_ALL_USER)) {
            //Finished loading users
            String dispalyVersionName = VersionUtils.getDisplayVersionName(VersionUtils.getCurrentVersion());
            txtVersion.setText("Version " + DataCenter.loginModel.version+" Build:"+dispalyVersionName);
            List<String> users = DataCenter.loginModel.allUser;
            if(users==null) users = new ArrayList<>();
            // The adapter is replaced only when the list has entries. An empty or missing list
            // leaves the spinner with whatever adapter it already had.
            if (users != null && users.size() > 0) {

                // Each user row inflates spinner_layout_item, and the name is placed in its
                // categoryLabel text view.
                ArrayAdapter<String> sa = new ArrayAdapter(this, R.layout.spinner_layout_item, R.id.categoryLabel, users);
                spnUser.setAdapter(sa);
            }
        } else if (reporterId != null && reporterId.equals(CHECK_FOR_VERSION_COMPATIBLITY_AND_UPDATE)) {
            // The cast depends on the compatibility task returning a WebServiceResult; if the
            // request throws, the task returns a message string instead, which is shown as an error.
            if (!(resultObject instanceof WebServiceResult)) {
                ToastUtils.showMagicLongToast(this, String.valueOf(resultObject), ToastUtils.MagicToastType.Error);
                return;
            }
            // The generic type argument is unchecked at runtime. Only the outer WebServiceResult
            // type was tested above.
            WebServiceResult<CompatiblitiyResult> compatiblitiyResult = (WebServiceResult<CompatiblitiyResult>) resultObject;
            handleCompatibilityCheckingResult(compatiblitiyResult);
        } else if (reporterId != null && reporterId.equalsIgnoreCase(RETRY_LOADING_COMPATIBILITY_INFORMATION_DIALOG)) {
            // In the retry dialog, "1" runs the compatibility check again and "2" opens settings.
            if (resultId != null && resultId.equals("1")) {
                //Try loading again
                checkForNewVersionUpdates();
            } else if (resultId != null && resultId.equals("2")) {
                launchSettings();
            }
        } else if (reporterId != null && reporterId.equalsIgnoreCase(TRY_LOADING_COMPATIBLE_VERSION)) {
            // Downloading from the incompatible-version dialog passes true, so this activity
            // finishes when the download starts, or the app exits if building the link fails.
            if (resultId != null && resultId.equals("1")) {
                //Download latest compatible version
                downloadLatestVersion(true);
            } else if (resultId != null && resultId.equals("2")) {
                launchSettings();
            }
        } else if (reporterId != null && reporterId.equalsIgnoreCase(TRY_LOADING_LATEST_VERION_FORCEFULLY)) {
            if (resultId != null && resultId.equals("1")) {
                //Download latest force version
                downloadLatestVersion(true);//Forced update : exit app after starting download
            } else if (resultId != null && resultId.equals("2")) {
                //User pressed Exit
                //Exit App
                finish();
            }
        } else if (reporterId != null && reporterId.equalsIgnoreCase(TRY_LOADING_LATEST_VERION_OPTIONALLY)) {
            // Choosing "2" on the optional prompt skips the update and continues exactly as if no
            // update were available, by loading the users.
            if (resultId != null && resultId.equals("1")) {
                //Download latest version optionally
                downloadLatestVersion(false);//Optional update : do not exit app
            } else if (resultId != null && resultId.equals("2")) {
                //User pressed Cancel(Enseraf)
                //Now Load User Information from server
                reloadUser();
            }
        } else if (reporterId != null && reporterId.equalsIgnoreCase(AUTHENTICATE)) {
            String res1 = null;
            if (resultObject != null) {
                res1 = resultObject.toString();
            }
            // A null result is the success case. With a non-null result, even an empty string, the
            // login counts as failed.
            if (res1 == null) {//Validated
                DataCenter.resetValidationFailedCounter();
                Intent mainIntent = new Intent(LoginActivity.this,MainActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.fade_in,R.anim.fade_out).toBundle();
                // MainActivity starts with a fade-in/fade-out animation. finish then removes the
                // login screen, so going back from MainActivity does not return here.
                startActivity(mainIntent,bndlanimation);
                DataCenter.isLoggedIn = true;
                finish();
            } else {//Failed Validation
                // Counts the failure in DataCenter before the returned text is shown as an error
                // toast.
                DataCenter.increaseValidationFailedCounter();
                ToastUtils.showMagicLongToast(this, res1, ToastUtils.MagicToastType.Error);
            }

        }else
        {
            ToastUtils.showMagicShortToast(this,"حالت بررسی نشده",ToastUtils.MagicToastType.Info);
        }
    }

    /**
     * Requires mCompatiblitiyResult to carry a latest version number, which is turned into a
     * download URL. The URL and version are passed to DownloadActivity as the DownloadURL and
     * VersionNumber extras. When the flag is true, this activity finishes as the download starts,
     * and either failure makes the app exit after 3000 ms.
     */
    private void downloadLatestVersion(boolean exitAfterFailure) {
        // Each link of the chain is checked in order, so a missing level at any depth ends in the
        // same error toast instead of a NullPointerException.
        if (mCompatiblitiyResult == null || mCompatiblitiyResult.getCompatiblitiyResultInformation() == null || mCompatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation() == null || mCompatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion() == null) {
            ToastUtils.showMagicLongToast(this, "خطا در محتوای اطلاعات لیست ورژنهای دارای تطابق", ToastUtils.MagicToastType.Error);
            if(exitAfterFailure)
                GlobalUtils.exitAfterDelay(this,3000);
            return;
        }
        String versionNumber = mCompatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion();
        String downloadUrl = VersionUtils.generateDownloadUrlForPDA(versionNumber);
        if (downloadUrl == null) {
            ToastUtils.showMagicLongToast(this, "خطا در ایجاد لینک دانلود", ToastUtils.MagicToastType.Error);
            if(exitAfterFailure)//If asked to exit after failure then exit
                GlobalUtils.exitAfterDelay(this,3000);
            return;
        }
        Intent downloadActivityIntent = new Intent(this, DownloadActivity.class);
        downloadActivityIntent.putExtra("DownloadURL", downloadUrl);
        downloadActivityIntent.putExtra("VersionNumber", versionNumber);
        // startActivity still works after finish has been called. The activity only finishes once
        // the current callback returns.
        if(exitAfterFailure)
            finish();
        startActivity(downloadActivityIntent);
    }

    /**
     * Returns this activity as the Context for anything that holds it as a CEO.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }


    /**
     * Hashes the stream to the end and returns 32 lowercase hex characters, or "" if any exception
     * occurs. The stream is not closed here, so the caller keeps ownership of it.
     */
    public static String md5(InputStream is) throws IOException {
        String md5 = "";
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        try {
            final byte[] buf = new byte[4096]; // read buffer
            final MessageDigest md = MessageDigest.getInstance("MD5");
            int count;
            while ((count = is.read(buf)) != -1)
                md.update(buf, 0, count);
            final byte[] digest = md.digest();
            final StringBuilder hex = new StringBuilder(32);
            for (final byte b : digest) {
                // A byte is sign-extended to an int, and masking with 0xf0 keeps the index within
                // 0 to 15. Byte 0xA3 gives (0xA3 & 0xf0) >> 4 = 10, which is 'a', and 0xA3 & 0x0f
                // = 3, which is '3', producing "a3".
                hex.append(hexDigits[(b & 0xf0) >> 4]);
                hex.append(hexDigits[b & 0x0f]);
            }
            md5 = hex.toString();
        } catch (Exception ex) {
            ErrorLoggingUtils.reportNonFatalCrash(ex);
            ex.printStackTrace();
        }
        return md5;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns a lowercase hex digest
     * padded to 32 characters.
     */
    public static String getMD5EncryptedString(String encTarget){
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ErrorLoggingUtils.reportNonFatalCrash(e);
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        // The whole encoded byte array is hashed, so non-ASCII text is fully covered.
        mdEnc.update(encTarget.getBytes());
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        //Pad with leading zeros to 32 chars
        while(md5.length() < 32){
            md5 = "0"+md5;
        }
        return md5;
    }

    /**
     * Decodes Base64 text given as bytes, then decodes the result as an image. BitmapFactory
     * returns null when the bytes are not a decodable image.
     */
    private Bitmap getBitampFromBase64(byte[] encodedImage)
    {
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    /**
     * The branch order sets the priority. A server error leads to the retry dialog; otherwise the
     * result is stored, and then incompatibility, a forced update, an optional update and finally
     * the user list are checked in that order. The forced check comes before the optional one;
     * since they require opposite force flags, at most one of them can be true.
     */
    private void handleCompatibilityCheckingResult(WebServiceResult<CompatiblitiyResult> compatiblitiyWebServiceResult) {
        String currentVersion = VersionUtils.getCurrentVersion();

        //Check for error
        if (compatiblitiyWebServiceResult.getErrorCode() != 0) {
            //Received error
            showRetryLoadingUpdateInformation(compatiblitiyWebServiceResult);
        } else {
            //Software is received from server compatiblity
            CompatiblitiyResult compatiblitiyResult = compatiblitiyWebServiceResult.getResult();
            // Stored before any dialog is shown, so downloadLatestVersion can read it when the
            // user answers.
            this.mCompatiblitiyResult = compatiblitiyResult;

            if (compatiblitiyResult.getIsCompatible() == false) {
                //Incompatible software
                //Suggest user for a newer version information
                showVersionIsNotCompatibleDialog(compatiblitiyResult);
            } else if (isForceUpdate(compatiblitiyResult, currentVersion)) {
                //Force update popup always
                showForceUpdateDialog(compatiblitiyResult);
            } else if (isNewerVersionAvailableForDownload(compatiblitiyResult, currentVersion)) {
                //Optional Update
                showDownloadSuggestionDialog(compatiblitiyResult);
            } else {
                //No Need for update
                //Proceed to load users
                reloadUser();
            }

        }
    }

    /**
     * Returns true only when the latest version is not forced, its information is marked coherent,
     * and VersionUtils reports it as newer than the installed version. Missing information at any
     * level gives false.
     */
    private boolean isNewerVersionAvailableForDownload(CompatiblitiyResult compatiblitiyResult, String currentVersion) {
        if (compatiblitiyResult != null && compatiblitiyResult.getCompatiblitiyResultInformation() != null && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation() != null) {
            if (compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getIsForce() == false && compatiblitiyResult.getCompatiblitiyResultInformation().getIsLatestVersionInformationCoherent() == true) {
                String latestAvailableVersionToDownload = compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion();
                if (VersionUtils.downloadVersionIsNewerThanCurrentVersion(currentVersion, latestAvailableVersionToDownload) == true) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Like the optional check, but it also requires the force flag and the force-flag coherence
     * marker. If the forced version is not newer than the installed one, the result is false, and
     * the flow then falls through to the optional check.
     */
    private boolean isForceUpdate(CompatiblitiyResult compatiblitiyResult, String currentVersion) {
        if (compatiblitiyResult != null && compatiblitiyResult.getCompatiblitiyResultInformation() != null && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation() != null) {
            if (compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getIsForce() == true && compatiblitiyResult.getCompatiblitiyResultInformation().getIsLatestVersionInformationCoherent() == true && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionForceUpdateFlagCoherent() == true) {
                String latestAvailableVersionToDownload = compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion();
                if (VersionUtils.downloadVersionIsNewerThanCurrentVersion(currentVersion, latestAvailableVersionToDownload) == true) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * A null result shows a toast and closes the screen without a dialog. Any other result builds
     * a message and offers retry or settings.
     */
    private void showRetryLoadingUpdateInformation(WebServiceResult<CompatiblitiyResult> webServiceCompatibilityResults) {
        String errorDescriptionWithDetails = "";
        if (webServiceCompatibilityResults == null) {
            ToastUtils.showMagicLongToast(getApplicationContext(), "خطا در دریافت اطلاعات تطابق ورژن", ToastUtils.MagicToastType.Error);
            finish();
        } else  {
            // Error code -2 is the only code with its own fixed text. Every other non-zero code
            // gets a generic line.
            if (webServiceCompatibilityResults != null && webServiceCompatibilityResults.getErrorCode() == -2) {
                //Detect network troubles
                errorDescriptionWithDetails = "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0648\u0628 \u0633\u0631\u0648\u06cc\u0633";
                errorDescriptionWithDetails += "\r\n\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u060c \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0648 \u0641\u0639\u0627\u0644 \u0628\u0648\u062f\u0646 \u0648\u0628 \u0633\u0631\u0648\u06cc\u0633 \u0631\u0627 \u06a9\u0646\u062a\u0631\u0644 \u06a9\u0646\u06cc\u062f";
            } else {
                //Some otehr error happened
                errorDescriptionWithDetails = "\u0628\u0631\u0631\u0633\u06cc \u062a\u0637\u0627\u0628\u0642 \u0648\u0631\u0698\u0646 \u0628\u0627 \u0634\u06a9\u0633\u062a \u0645\u0648\u0627\u062c\u0647 \u0634\u062f";
                if (webServiceCompatibilityResults != null && webServiceCompatibilityResults.getErrorCode() != 0 && webServiceCompatibilityResults.getErrorDescription() != null) {
                    // The server's description and numeric code are appended on separate lines,
                    // but only when a description is present.
                    errorDescriptionWithDetails += "\r\n" + webServiceCompatibilityResults.getErrorDescription() + "\r\n" + " کدخطا: " + webServiceCompatibilityResults.getErrorCode();
                }
            }


            TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(this, errorDescriptionWithDetails, "تلاش مجدد", "تنظیمات", true, RETRY_LOADING_COMPATIBILITY_INFORMATION_DIALOG, true);
            // Cancelling the dialog closes the screen. The dismiss listener is empty, so choosing
            // a button leaves the screen open for the action that jobDone takes.
            dialog.setOnCancelListener(dialogInterface -> finish());
            dialog.setOnDismissListener(dialogInterface -> {

            });
            dialog.show();
        }
    }

    /**
     * Both the cancel and the dismiss listener finish this activity, so the screen closes however
     * the dialog goes away, including after either button.
     */
    private void showVersionIsNotCompatibleDialog(CompatiblitiyResult compatiblitiyResult) {
        String errorDescriptionWithDetails = "عدم تطابق نسخه!";
        if (compatiblitiyResult != null && compatiblitiyResult.getCompatiblitiyResultInformation() != null && compatiblitiyResult.getCompatiblitiyResultInformation().getMessageForUser() != null) {
            // The server's message is appended straight after the fixed prefix, with no separator.
            errorDescriptionWithDetails += compatiblitiyResult.getCompatiblitiyResultInformation().getMessageForUser();
        }
        // The question offering the latest version is added only when its version is present and
        // marked coherent.
        if (compatiblitiyResult.getCompatiblitiyResultInformation() != null && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation() != null && compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion() != null && compatiblitiyResult.getCompatiblitiyResultInformation().getIsLatestVersionInformationCoherent()) {
            String versionnameLabel = compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation().getVersion();
            errorDescriptionWithDetails += "\r\n" + "آیا تمایل دارید نسخه " + VersionUtils.getDisplayVersionName(versionnameLabel) + "را دریافت کنید؟";
        }
        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(this, errorDescriptionWithDetails, "دریافت", "تنظیمات", true, TRY_LOADING_COMPATIBLE_VERSION);
        dialog.setOnCancelListener(dialogInterface -> finish());
        dialog.setOnDismissListener(dialogInterface -> finish());
        dialog.show();
    }

    /**
     * Builds the forced-update prompt with download and exit choices. No cancel or dismiss
     * listener is set here.
     */
    private void showForceUpdateDialog(CompatiblitiyResult compatiblitiyResult) {
        LatestVersionInformation latesVersionInfo = compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation();
        if (latesVersionInfo == null) {
            ToastUtils.showMagicLongToast(LoginActivity.this, "خطا در دریافت اطلاعات آخرین ورژن", ToastUtils.MagicToastType.Error);
            GlobalUtils.exitAfterDelay(this, 2000);
        }
        // The prompt names the required version and the installed version, both in their display
        // form.
        String errorDescriptionWithDetails = " نرم افزار حتماً باید به نسخه " + VersionUtils.getDisplayVersionName(latesVersionInfo.getVersion()) + " ارتقاء یابد \r\n" + "نسخه فعلی: " + VersionUtils.getCurrentVersionDisplayName();
        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(this, errorDescriptionWithDetails, "دریافت", "خروج", false, TRY_LOADING_LATEST_VERION_FORCEFULLY);
        dialog.show();
    }

    /**
     * Builds the optional-update prompt. Choosing the second option continues to load users, as
     * handled in jobDone.
     */
    private void showDownloadSuggestionDialog(CompatiblitiyResult compatiblitiyResult) {
        LatestVersionInformation latesVersionInfo = compatiblitiyResult.getCompatiblitiyResultInformation().getLatestVersionInformation();
        if (latesVersionInfo == null) {
            ToastUtils.showMagicLongToast(LoginActivity.this, "خطا در دریافت اطلاعات آخرین ورژن دارای تطابق", ToastUtils.MagicToastType.Error);
            GlobalUtils.exitAfterDelay(this, 2000);
        }
        String errorDescriptionWithDetails = "نسخه جدید " + VersionUtils.getDisplayVersionName(latesVersionInfo.getVersion()) + " آماده دریافت است\r\n" + "نسخه فعلی: " + VersionUtils.getCurrentVersionDisplayName();
        TwoWayQuestionDialog dialog = new TwoWayQuestionDialog(this, errorDescriptionWithDetails, "دریافت", "انصراف", false, TRY_LOADING_LATEST_VERION_OPTIONALLY);
        dialog.show();
    }
    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
