/*
 * Downloads an APK for a version named in the launching intent into DOWNLOAD_DIRECTORY, shows
 * progress, and then offers to install it. onCreate reads the URL and version, builds the target
 * path and rejects paths outside the directory, then checks storage permissions. If permissions
 * are missing, a TwoWayQuestionDialog answers through jobDone, then the system request answers
 * through onRequestPermissionsResult. Both lead to proceedToStartDownloadProcess, which starts a
 * DownloaderTask. The task streams the file on a worker thread and feeds the shared
 * downloadProgressPercentrage back to the UI. The abort button raises the shared stopFlag, and
 * onPostExecute picks the finished, failed or stopped screen, whose retry buttons re-enter
 * proceedToStartDownloadProcess.
 */
package com.dalbelix.saffron.activity;

import static com.dalbelix.saffron.Helper.FormatHelper.toPersianNumber;
import static com.dalbelix.saffron.utils.FileUtils.createDirectoryIfNotExist;
import static com.dalbelix.saffron.utils.GlobalUtils.exitAfterDelay;
import static com.dalbelix.saffron.utils.ToastUtils.showMagicLongToast;
import static com.dalbelix.saffron.utils.ToastUtils.showMagicShortToast;
import static com.dalbelix.saffron.utils.VersionUtils.DOWNLOAD_DIRECTORY;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.utils.PermissionUtils;
import com.dalbelix.saffron.utils.ToastUtils.MagicToastType;
import com.dalbelix.saffron.utils.VersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Implements CEO so the question dialog can report its answer through jobDone and obtain this
 * activity's context and main-thread handler.
 */
public class DownloadActivity extends AppCompatActivity implements CEO {

    ////////////////////////////////////////////////////// Definition Section - Start /////////////////////////////////////////////////

    public static final String GRANT_PERMISSION = "GrantPermission";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are ignored there.
     */
    public static final int REQUEST_CODE = 1361;

    /**
     * btnInstall switches between this label and TXT_TRY_AGAIN depending on whether the last
     * download succeeded.
     */
    public static final String TXT_INSTALL = "نصب";
    public static final String TXT_TRY_AGAIN = "تلاش مجدد";


    /**
     * Intent extra keys read in onCreate; both the URL and the version number are required for a
     * download to start.
     */
    public static final String DOWNLOAD_URL_TAG = "DownloadURL";
    public static final String DOWNLOAD_VERSION_NUMBER = "VersionNumber";

    ////////////////////////////////////////////////////// Internal Definition Section - Start /////////////////////////////////////////////////
    class DownloaderTask extends AsyncTask<Void, Integer, Void> {

        private final Context mContext;
        private final String downloadURL;
        private final String downloadSavePath;
        /**
         * Set to 0 at the start of each run and to 1 when the transfer throws; onPostExecute hands
         * it to displayDownloadFinishedDialog on the UI thread.
         */
        int errorFlag = 0;
        /**
         * Keeps the caught exception so its message can be shown on the failure screen.
         */
        Exception internalExcetpion = null;

        /**
         * Only stores the target; nothing is opened until execute runs doInBackground on a worker
         * thread.
         */
        public DownloaderTask(Context ctx, String downloadURL, String downloadSavePath) throws Exception {

            this.mContext = ctx;
            this.downloadURL = downloadURL;
            this.downloadSavePath = downloadSavePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the shared percentage can be reset and the
            // label refreshed before any bytes arrive.
            downloadProgressPercentrage = 0;  // setting progress bar to zero
            // Qualified with DownloadActivity.this to call the activity's no-argument UI refresh
            // rather than AsyncTask's publishProgress(Integer...).
            DownloadActivity.this.publishProgress();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.v("VHB_TAG", "Task Started- Downloading: " + downloadURL);
            // All network and file I/O happens here, off the UI thread. Failures are stored in
            // fields instead of being thrown, so onPostExecute still runs and can report them.
            downladItem2();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Ignores empty or null progress calls; the value is the whole-number percentage sent
            // by the download loop.
            if (values != null && values[0] != null) {
                downloadProgressPercentrage = values[0];
                DownloadActivity.this.publishProgress();
            }


        }

        /**
         * Connects, then copies the response body to downloadSavePath in 8 KB chunks. It reports
         * the percentage only when its integer value changes, so the UI gets about one update per
         * percent rather than one per chunk.
         */
        private void downladItem2() {
            try {

                errorFlag = 0;

                java.net.URL url = new java.net.URL(downloadURL);
                URLConnection urlConnection = url.openConnection();
                HttpURLConnection conection = (HttpURLConnection) urlConnection;


                // Asks the server for an uncompressed body, so the reported content length matches
                // the bytes actually read and the percentage can reach 100.
                conection.setRequestProperty("Accept-Encoding", "identity");

                // A connect or read that stalls for 15 seconds throws a timeout, which the catch
                // below turns into errorFlag = 1.
                conection.setReadTimeout(15000);
                conection.setConnectTimeout(15000);

                conection.connect();

                // getting file length
                int lenghtOfFile = conection.getContentLength();


                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(downloadSavePath);

                byte data[] = new byte[8192];  // 8k bucket to receive data

                // total is a long so total * 100 cannot overflow: a 30,000,000-byte file would
                // give 3,000,000,000, which exceeds the int range.
                long total = 0;
                int count;
                int oldDownloadPerecentage = 0;

                // read returns -1 at end of stream. stopFlag is set by the abort button on the UI
                // thread and is checked once per chunk, so an abort stops the copy within one 8 KB
                // read.
                while ((count = input.read(data)) > 0 && stopFlag == 0) {
                    total += count;
                    // Integer percentage of bytes received. For example, 1,000,000 bytes read of a
                    // 2,000,000-byte file gives 100,000,000 / 2,000,000 = 50.
                    final int newDownloadPerecentage = (int) ((total * 100) / lenghtOfFile);
                    if (newDownloadPerecentage != oldDownloadPerecentage) {
                        // AsyncTask's publishProgress delivers the value to onProgressUpdate on
                        // the UI thread; this is the only way the worker touches the UI.
                        publishProgress(newDownloadPerecentage);
                        oldDownloadPerecentage = newDownloadPerecentage;
                    }


                    output.write(data, 0, count);  // writing data bytes to file storage
                }
                Log.v("DNL_TAG", "WHILE LOOP FINISHED");
                // freeing up resources
                output.flush();
                // An abort also leaves the loop normally, so a partly written file is flushed and
                // closed here as well.
                output.close();
                input.close();

            } catch (Exception e) {
                android.util.Log.e("DNL_TAG", "WHILE LOOP ERROR");
                // Any failure in the transfer, such as a bad URL, a non-HTTP connection failing
                // the cast, an I/O error or a timeout, marks the run as failed.
                errorFlag = 1;
                internalExcetpion = e;
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                super.onPostExecute(result);
                // An abort request wins over the transfer outcome: if stopFlag is set, the stopped
                // screen is shown even when the loop ran to the end.
                if (stopFlag == 0) {
                    displayDownloadFinishedDialog(errorFlag, internalExcetpion);
                } else {
                    showDownloadStoppedPrompt();
                }


            } catch (Exception e) {
                // A failure while building the result screen is only logged; the UI stays as it
                // was.
                android.util.Log.e("DNL_TAG", "Error002");
            }

        }

    }
    ////////////////////////////////////////////////////// Internal Definition Section - End /////////////////////////////////////////////////

    ////////////////////////////////////////////////////// Definition Section - End /////////////////////////////////////////////////


    ////////////////////////////////////////////////////// Global Variable Section - Start /////////////////////////////////////////////////

    String versionNumber = null;
    /**
     * The URL is also shown as a tappable link and is used for every retry.
     */
    String versionDownloadUrl = null;

    TextView textViewDownloadProgressLabel;
    ProgressBar downloadProgressBar;
    TextView textViewVersionLabel;
    TextView textViewVersionUrl;
    TextView textViewDownloadPath;
    Button btnInstall;
    Button btnAbort;

    /**
     * Bound to the main looper and exposed through getHandler so CEO callers can post work back to
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared progress value, 0 to 100. In the code shown it is written only on the UI thread, and
     * publishProgress() renders it.
     */
    int downloadProgressPercentrage = 0;

    /**
     * 0 means running and 1 means abort requested. The abort buttons set it, and only the retry on
     * the stopped screen clears it.
     */
    private int stopFlag;
    /**
     * Filled in onCreate as DOWNLOAD_DIRECTORY + "PDA_" + version + ".apk" and reused by the task
     * and the installer.
     */
    String downloadSavePath = "";
    ////////////////////////////////////////////////////// Global Variable Section - End /////////////////////////////////////////////////

    ////////////////////////////////////////////////////// Activity Life-Cycle - Start /////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        textViewDownloadProgressLabel = (TextView) findViewById(R.id.textViewDownloadProgressLabel);
        downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        textViewVersionLabel = (TextView) findViewById(R.id.textViewVersionLabel);
        btnInstall = (Button) findViewById(R.id.btnInstall);
        btnAbort = (Button) findViewById(R.id.btnAbort);
        textViewVersionUrl = (TextView) findViewById(R.id.textViewVersionUrl);
        textViewDownloadPath = (TextView) findViewById(R.id.textViewDownloadPath);

        /////////////////////////// Extract Incomming Params From Intent ////////
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            versionNumber = extras.getString(DOWNLOAD_VERSION_NUMBER);
            versionDownloadUrl = extras.getString(DOWNLOAD_URL_TAG);
        }
        ////////////////////////////////////////////////////////////////////////

        ///////////////////////////// Checking incomming Params
        if (extras == null || versionNumber == null || versionDownloadUrl == null) {
            showMagicLongToast(this, "اطلاعات دانلود نامعتبر است", MagicToastType.Error);
            exitAfterDelay(this, 2000);
        }

        ////////////////////////////////////////////////////////////////////////

        downloadSavePath = DOWNLOAD_DIRECTORY + "PDA_" + versionNumber + ".apk";

        // versionNumber comes from the intent, so the built path is checked to sit directly inside
        // DOWNLOAD_DIRECTORY. A value such as "1.2" gives PDA_1.2.apk there and passes, while one
        // containing "/../" resolves elsewhere and is rejected before any UI setup or download.
        if (!isInDownloadDirectory(downloadSavePath)) {
            showMagicLongToast(this, "اطلاعات دانلود نامعتبر است", MagicToastType.Error);
            exitAfterDelay(this, 2000);
            // Stops onCreate here so no permission check or download starts for a rejected path.
            return;
        }


        ///////// set handler or do every thing to prepare downloading + check permissions////////////////
        initalizeUiElements();

        // Runs last because it may start the download immediately when permissions are already
        // held.
        checkForPermissions();

    }



    /**
     * Compares canonical paths, which resolve "." and ".." segments. The base comes from a sample
     * file name in the same directory, so it is the canonical directory itself. It returns false
     * when there is no parent or when canonicalising throws.
     */
    private static boolean isInDownloadDirectory(String path) {
        try {
            File base = new File(DOWNLOAD_DIRECTORY + "PDA_.apk").getCanonicalFile().getParentFile();
            File target = new File(path).getCanonicalFile();
            return base != null && base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    ////////////////////////////////////////////////////// Activity Life-Cycle - End /////////////////////////////////////////////////

    ////////////////////////////////////////////////////// Init Data -  Start /////////////////////////////////////////////////
    private void initalizeUiElements() {

        if (btnInstall != null) {
            // The install or retry button stays hidden until a download finishes or fails.
            btnInstall.setVisibility(View.INVISIBLE);
            btnInstall.setText(TXT_TRY_AGAIN);
        }

        if (downloadProgressBar != null) {
            // The bar's maximum of 100 matches the percentage scale used by the download loop.
            downloadProgressBar.setMax(100);//Use 100 as Max
        }


        downloadProgressPercentrage = 0;
        downloadProgressBar.setProgress(0);
        publishProgress();

        if (textViewVersionLabel != null) {
            textViewVersionLabel.setText("نسخه  " + VersionUtils.getDisplayVersionName(toPersianNumber(versionNumber)));
        }

        if (btnAbort != null) {

            btnAbort.setText("لغو");
            btnAbort.setVisibility(View.VISIBLE);
            // Only raises the flag; a running task notices it at its next chunk and onPostExecute
            // then shows the stopped screen.
            btnAbort.setOnClickListener((e) -> {
                stopFlag = 1;
            });
        }

        if (textViewDownloadProgressLabel != null) {
            textViewDownloadProgressLabel.setText("بررسی مجوزهای لازم جهت دانلود و نصب");
        }


        if (textViewVersionUrl != null) {
            // Concatenating with "" shows the text "null" instead of throwing if the URL extra was
            // missing.
            String mystring = new String("" + versionDownloadUrl);
            SpannableString content = new SpannableString(mystring);
            content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);

            textViewVersionUrl.setText(content);


            // Lets the user open the download URL in another app through ACTION_VIEW.
            textViewVersionUrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    String url = "" + versionDownloadUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

        }


        if (textViewDownloadPath != null) {
            String mystring = new String("" + DOWNLOAD_DIRECTORY);
            SpannableString content = new SpannableString(mystring);
            content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);

            textViewDownloadPath.setText(content);

            textViewDownloadPath.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // On API 26 and above the directory path is copied to the clipboard. Below
                        // that, a chooser is offered to open the folder. Any exception, such as no
                        // matching activity, is only printed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clip = android.content.ClipData.newPlainText("Download Directory", "" + DOWNLOAD_DIRECTORY);
                            clipboard.setPrimaryClip(clip);
                            showMagicShortToast(DownloadActivity.this, "Copied to clipboard", MagicToastType.Info);

                        } else {

                            Uri myuri = Uri.parse("content://" + DOWNLOAD_DIRECTORY);
                            Intent promptToView = new Intent(Intent.ACTION_GET_CONTENT)
                                    .setDataAndType(myuri, "resource/folder");
                            promptToView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(promptToView, "Open folder"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }



    }


    ////////////////////////////////////////////////////// Init Data -  End /////////////////////////////////////////////////

    ////////////////////////////////////////////////////// Manage Permission -  Start //////////////////////////////////////////////////////////////
    private void checkForPermissions() {

        /////////////////////////////////////////// CHECK PERMISSION - START //******************************************
        if (PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // When both storage permissions are already held, the download starts without asking.
            proceedToStartDownloadProcess();

        } else {
            // Otherwise an explanation dialog is shown first, and its answer arrives in jobDone
            // tagged GRANT_PERMISSION.
            showDescriptionUi();
        }
        /////////////////////////////////////////// CHECK PERMISSION - END   //******************************************

    }

    private void showDescriptionUi() {
        String title = "برای ذخیره نسخه جدید احتیاج به دسترسی به حافظه داریم!";
        // The last argument is the reporter id that jobDone checks to recognise this dialog's
        // answer.
        new TwoWayQuestionDialog(this, title, "باشه", "نه!", false, GRANT_PERMISSION).show();
    }

    /**
     * Shared entry point for the first start and for both retry buttons. It makes sure the
     * directory exists, resets the UI and launches a new task each time.
     */
    private void proceedToStartDownloadProcess() {

        // Returns false when the directory cannot be made ready; the activity then reports the
        // error and closes after 2 seconds.
        boolean downloadDirReady = createDirectoryIfNotExist(DOWNLOAD_DIRECTORY);

        if (downloadDirReady == false) {
            showMagicLongToast(DownloadActivity.this, ":خطا در ایجاد شاخه دانلود" + DOWNLOAD_DIRECTORY, MagicToastType.Error);
            exitAfterDelay(DownloadActivity.this, 2000);
            return;
        }
        // The UI is reset before the task starts so a previous result's text and button handlers
        // are replaced.
        initalizeDownloadUiElements();
        startDownloadApkFile(versionDownloadUrl, downloadSavePath);

    }


    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        if (reporterId != null && reporterId.equals(GRANT_PERMISSION)) {
            if (result != null && result.equals("1")) {
                requestForgrantingRequiredPermissionsToDownloadFile();

            } else if (result != null && result.equals("2")) {
                showExitPromptDueToPermissionDenial();
            }
        }
    }

    private void requestForgrantingRequiredPermissionsToDownloadFile() {
        String[] permissionsArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request is asynchronous; its outcome comes back through onRequestPermissionsResult
        // with REQUEST_CODE.
        ActivityCompat.requestPermissions(this, permissionsArray, REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Every requested permission must be granted. A single denial, or an empty
                    // result array from a cancelled request, leads to the exit prompt.
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            showExitPromptDueToPermissionDenial();
                            return;
                        }


                    }

                    // Reached only when every result is granted.
                    proceedToStartDownloadProcess();
                } else {

                    // permission denied
                    showExitPromptDueToPermissionDenial();
                }
                return;
            }
        }
    }

    private void showExitPromptDueToPermissionDenial() {
        showMagicLongToast(this, "دسترسی برای نوشتن در کارت حافظه وجود ندارد! دانلود میسر نیست!", MagicToastType.Warning);
        // Closes the activity 2000 ms after the warning toast.
        exitAfterDelay(this, 2000);
    }
    ////////////////////////////////////////////////////// Manage Permission -  End //////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////// Downloader Functions -  Start //////////////////////////////////////////////////////////////
    private void startDownloadApkFile(String downloadURL, String downloadSavePath) {


        // If creating or starting the task throws, the failure screen is shown instead of leaving
        // the progress view stuck.
        try {
            DownloaderTask task = new DownloaderTask(this, downloadURL, downloadSavePath);

            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            showDownloadFailedPrompt(e);
        }


    }

    /**
     * Repeats the progress part of initalizeUiElements for each new attempt. Rebinding the abort
     * button matters because the finished and failed screens change it to call finish().
     */
    private void initalizeDownloadUiElements() {

        if (btnInstall != null) {
            btnInstall.setVisibility(View.INVISIBLE);
            btnInstall.setText(TXT_TRY_AGAIN);
        }

        if (downloadProgressBar != null) {
            downloadProgressBar.setMax(100);//Use 100 as Max
        }


        downloadProgressPercentrage = 0;
        publishProgress();

        if (textViewVersionLabel != null) {
            textViewVersionLabel.setText("نسخه " + VersionUtils.getDisplayVersionName(toPersianNumber(versionNumber)));
        }

        if (btnAbort != null) {

            btnAbort.setText("لغو");
            btnAbort.setVisibility(View.VISIBLE);
            btnAbort.setOnClickListener((e) -> {

                stopFlag = 1;
            });
        }



    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }


    /**
     * An errorFlag of 0 shows the success screen and enables install; anything else shows the
     * failure screen with the stored exception.
     */
    private void displayDownloadFinishedDialog(int errorFlag, Exception internalExcetpion) {
        if (errorFlag == 0) {
            downloadProgressPercentrage = 100;
            // Forces the bar to 100 even if the last reported percentage was lower. It runs before
            // the title is set because publishProgress rewrites the label in white, so the success
            // text must come afterwards.
            publishProgress();
            String title = "دانلود با موفقیت به پایان رسید";
            if (textViewDownloadProgressLabel != null) {
                textViewDownloadProgressLabel.setTextColor(Color.GREEN);
                textViewDownloadProgressLabel.setText(title);
            }

            if (btnInstall != null) {
                btnInstall.setText(TXT_INSTALL);
                btnInstall.setVisibility(View.VISIBLE);
                btnInstall.setOnClickListener((e) -> {
                    // Installs from the same path the task wrote to.
                    proceedToInsallApk(downloadSavePath);


                });
            }


            if (btnAbort != null) {

                // After success the abort button becomes an exit button that closes the activity.
                btnAbort.setText("خروج");
                btnAbort.setOnClickListener((e) -> {
                    finish();
                });
            }

        } else {
            showDownloadFailedPrompt(internalExcetpion);
        }
    }

    private void proceedToInsallApk(String downloadSavePath) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 24) {

            Uri myuri = Uri.parse("file://" + downloadSavePath);
            intent = new Intent(Intent.ACTION_VIEW) //ACTION : promptToView
                    .setDataAndType(myuri, "application/vnd.android.package-archive");
        } else {
            File o = new File(downloadSavePath);

            Uri myuri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", o);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)//ACTION : promptInstall
                    .setDataAndType(myuri,
                            "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(intent);
    }

    private void showDownloadFailedPrompt(Exception exception) {


        String title = "دانلود با شکست مواجه شد";
        if (exception != null && exception.getMessage() != null) {
            // The exception message, when present, is appended on its own line under the failure
            // title.
            title = title + "\r\n" + exception.getMessage();
        }

        textViewDownloadProgressLabel.setTextColor(Color.RED);
        textViewDownloadProgressLabel.setText(title);


        btnAbort.setVisibility(View.VISIBLE);
        btnAbort.setText("بازگشت");
        btnAbort.setOnClickListener((e) -> {
            finish();
        });

        btnInstall.setText(TXT_TRY_AGAIN);
        btnInstall.setVisibility(View.VISIBLE);
        btnInstall.setOnClickListener((e) -> {
            // Starts a fresh attempt, then removes this listener so repeated taps cannot launch
            // several tasks; the next result screen sets a new one.
            proceedToStartDownloadProcess();
            btnInstall.setOnClickListener(null);
        });
    }

    private void showDownloadStoppedPrompt() {
        String title = "دانلود متوقف شد";
        textViewDownloadProgressLabel.setTextColor(Color.YELLOW);
        textViewDownloadProgressLabel.setText(title);

        // The abort button is hidden while stopped, since nothing is running.
        btnAbort.setVisibility(View.INVISIBLE);

        btnInstall.setText(TXT_TRY_AGAIN);
        btnInstall.setVisibility(View.VISIBLE);
        btnInstall.setOnClickListener((e) -> {
            // stopFlag must be cleared before restarting, or the new task's loop would exit after
            // its first chunk.
            stopFlag = 0;
            proceedToStartDownloadProcess();
            btnInstall.setOnClickListener(null);
        });
    }


    /**
     * Must run on the UI thread. It shows downloadProgressPercentrage on the bar and replaces the
     * label with white progress text, so callers that want a status message set it after calling
     * this.
     */
    private void publishProgress() {

        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(downloadProgressPercentrage);
        }

        if (textViewDownloadProgressLabel != null) {
            textViewDownloadProgressLabel.setTextColor(Color.WHITE);
            textViewDownloadProgressLabel.setText("در حال دانلود:" + toPersianNumber("" + downloadProgressPercentrage) + "%");
        }

    }

    ////////////////////////////////////////////////////// Downloader Functions -  End //////////////////////////////////////////////////////////////

}
