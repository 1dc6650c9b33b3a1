/*
 * Drives the main table screen of a food-ordering client. It loads positions grouped by category
 * into an expandable list, and tapping a position opens a menu of actions allowed by the
 * position's status and the user's permissions. Long work runs as a Task handed to an Agent. Each
 * result, and each answer from MenuDialog or TwoWayQuestionDialog, comes back through jobDone
 * under a reporter id, which picks the next step. Settlement, editing, printing, merging,
 * relocation and freeing a table are chains of such round trips that share state in fields like
 * selectedPosition, positionId, factorModel and currentActionInProgress, so later steps rely on
 * earlier ones having set them. A timer polls the inbox and checks the session, and card payments
 * go through PosUtils when Android POS is enabled.
 */
package com.dalbelix.saffron.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.dalbelix.saffron.Helper.RetrySecheduledTask;
import com.dalbelix.saffron.Helper.RetryUtils;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.interfaces.ListCallback;
import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.AmountOfValuesToPay;
import com.dalbelix.saffron.model.CategorizedMenuModel;
import com.dalbelix.saffron.model.Deposit;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.model.FoodModel;
import com.dalbelix.saffron.model.IdName;
import com.dalbelix.saffron.model.InvoiceHeadings;
import com.dalbelix.saffron.model.IsUserAllowedToSettleModel;
import com.dalbelix.saffron.model.MenuModel;
import com.dalbelix.saffron.model.OrderHolderModel;
import com.dalbelix.saffron.model.PositionFoodModelUpdateBundle;
import com.dalbelix.saffron.model.PositionModel;
import com.dalbelix.saffron.model.WaitMethodClassResult;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.utils.AccountingUtils;
import com.dalbelix.saffron.utils.FireBaseUtils;
import com.dalbelix.saffron.utils.GlobalValues;
import com.dalbelix.saffron.utils.PosUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import leo.utils.MainApplication;
import leo.utils.SafeBox;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Receives async results and dialog answers through jobDone, pull-to-refresh through onRefresh,
 * and printer events through the PrintingCallback methods. Both callback overloads and several
 * printer callbacks are left empty.
 */
public class MainActivity extends AppCompatActivity implements CEO, SwipeRefreshLayout.OnRefreshListener, ListCallback, PrintingCallback {
    /**
     * Position carried by the last MENU-LOCATION answer. The GET_DEPOSIT_LIST branch of jobDone
     * reads it to open a new order when the position has no deposits.
     */
    Object dataContainerMenu;
    /**
     * Visible only while PreferencesUtils reports pending retry items. Clicking it opens
     * RetrySubmitTransactionsActivity.
     */
    ImageView imageViewRetryList;
    private static final String TAG = "MainActivity";
    private static final String GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE = "GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE";
    /**
     * Menu id of the invoice-total row in the settlement dialog. When jobDone receives it under
     * SETTLEMENT-TYPE, it opens the read-only order details instead of paying.
     */
    private static final String NO_BANK_SELECTED_KEY = "-2";
    /**
     * Ids of the rows in the position action dialog. MenuDialog returns the chosen id as
     * selectedSettlementType to jobDone under MENU-LOCATION, where each id is matched to its
     * action. Information rows use "-1" instead, and picking one leaves the dialog open.
     */
    private static final String UID_MENU_NEW_ORDER = "0";
    private static final String UID_MENU_EDIT_ORDER = "1";
    private static final String UID_MENU_MERGE = "2";
    private static final String UID_MENU_UNDO_MERGE = "3";
    private static final String UID_MENU_SETTLEMNT = "4";
    private static final String UID_MENU_RELOCATE_TABLE = "5";
    private static final String UID_MENU_DELETE_ORDER = "6";
    private static final String UID_MENU_SELECT_PERSON = "7";
    private static final String UID_MENU_PRINT_INVOICE = "8";
    private static final String UID_MENU_FREE_UP_TABLE = "9";
    /**
     * Also matched in the MENU-LOCATION branch, where it goes straight to continueSettlemtnProcess
     * without the permission round trip.
     */
    private static final String UID_CHECK_PERMISSION_FOR_STTLEMENT_ON_THIS_POSITION = "10";
    /**
     * Reporter ids given to Agent or to dialogs. jobDone matches UPDATE_POSITION,
     * UPDATE_FOOD_MODEL, GET_FACTOR_INFORMATION and FREE_UP_TABLE by prefix and the others by
     * equality.
     */
    public static final String UPDATE_POSITION = "UPDATE-POSITION";
    public static final String GET_DEPOSIT_LIST = "GetDepositList-ticket2";
    public static final String MENU_ID_SETTLEMENT_TYPE = "SETTLEMENT-TYPE";
    public static final String PAYMENT_RESULT = "PAYMENT-RESULT";
    public static final String FREE_UP_TABLE = "freeUpTable";
    public static final String IS_USER_ALLOWED_TO_SETTLE_OR_EDIT = "IS_USER_ALLOWED_TO_SETTLE_OR_EDIT";
    public static final String GET_FACTOR_INFORMATION = "getFactor";
    public static final String UPDATE_FOOD_MODEL = "UPDATE_FOOD_MODEL";
    /**
     * Settlement type that goes to the card reader when loginModel.isSaffron is set. It shares the
     * value 3 with RELOCATION_REQUEST_CODE, but the two are used in separate places: one as a
     * settlement id, the other as an activity request code.
     */
    public static final int SAFFRON_CARD_READ_PAYMENT_TYPE = 3;
    public static final int RELOCATION_REQUEST_CODE = 3;
    /**
     * Static handle to the most recently created instance, set in onCreate. Toasts and
     * SettlementProcessAsyncTask use it as their Context.
     */
    public static MainActivity context;
    private Button btnInbox;
    private ExpandableListView lstMenu;
    private CategorizedMenuAdapter adapter;
    private SwipeRefreshLayout srl;
    private Button btnOrder;
    private Button btnExit;
    private Button btnUnlink;
    private Integer index;
    private int color;
    private static LayoutInflater inflater;
    private String positionTitle;
    /**
     * Set by onResume when the battery level is below 10. While set, it blocks card payment and
     * printing with printer type 3.
     */
    private boolean lowBattery;
    /**
     * Static position id kept between startInvoicePrintingProcedure and the
     * GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE answer, which prints for it.
     */
    private static String currentPositionForPrintProcdeure;
    /**
     * Set when a status change is found while a new order is starting. The GET_DEPOSIT_LIST answer
     * already in flight then skips navigation and clears the flag.
     */
    private boolean isPositionUpdating = false;
    private FactorModelExtended factorModel;
    private OrderFoodListAdapter ofla;
    /**
     * Factor id and number read from the last fetched order; -1 means none has been read yet. In
     * the card payment and print paths, an id of 0 or below stops the step.
     */
    private long factorId = -1;
    private long factorNo = -1;
    /**
     * Printer type, read once in onCreate. printInvoice treats 0 as none, 1 as Bluetooth printing
     * through WebPrintActivity, 2 as cash-box printing, and 3 as a background fetch that ends in
     * PosPrintActivity.
     */
    private int printer;
    public static final int NO_CLICK_ITEM = -9999;
    public int selectedPositionID;
    /**
     * Must equal 1 for a cached person name from DataCenter.cpn_idName to label the select-person
     * row.
     */
    public int showSelectedPerson;
    /**
     * Position from the last MENU-LOCATION answer. The permission answer, printInvoice and the
     * GET_FACTOR_INFORMATION branch read it, so they depend on that answer having come first.
     */
    private PositionModel.Position selectedPosition = null;
    private Printing printing;
    /**
     * Main-thread handler. UpdateInbox posts through it because the timer runs its task on a
     * background thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private UpdateInbox inboxUpdater;
    /**
     * Records which action waits on the IS_USER_ALLOWED_TO_SETTLE_OR_EDIT answer. That shared
     * branch uses it to choose its messages and whether to continue settlement or open the editor.
     */
    private ActionInProgressBeforeCheckBussinesRule currentActionInProgress;
    int customerId = -1;
    /**
     * Position id shared by the new-order, deposit-list and print steps. The deposit-list task and
     * printInvoice write it; the GET_DEPOSIT_LIST and GET_FACTOR_INFORMATION branches read it.
     */
    private String positionId = null;
    private String categoryId = null;

    // Handle retry
    public static RetrySecheduledTask retrySecheduledTask;
    private int retryListItemsCount = 0;

    /**
     * Stored in currentActionInProgress before the user-permission request is sent.
     */
    public enum ActionInProgressBeforeCheckBussinesRule {
        Editing, Settlement
    }

    public Handler retryAndroidPosHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With Android POS enabled, the host SDK is initialised first and its handle is kept in
        // MainApplication.hostApp for later use. The handle's name is logged only when
        // initialisation returned one.
        if (PreferencesUtils.isAndroidPosEnabled()) {
            ///////////////////////////// AndroidPOS Initial //////////////////////////////////
            MainApplication.hostApp = SDKManager.init(this);
            if (MainApplication.hostApp != null)
                Log.v("VHB_TAG", "Name: " + MainApplication.hostApp.name());
            ///////////////////////////////////////////////////////////////////////////////
        }
        FireBaseUtils.logActivityName(getClass().getSimpleName());

        Log.d(TAG, "onCreate");
        // Forces left-to-right layout from an English locale on API 17 and later, whatever the
        // device language. setLayoutDirection does not exist before API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        // Both the static context and DataCenter.activity point at this instance from here on.
        context = this;

        // A printer object is taken from Printooth only when one is already paired. Otherwise
        // printing stays null and no callback is attached.
        if (Printooth.INSTANCE.hasPairedPrinter()) {
            printing = Printooth.INSTANCE.printer();
        }
        if (printing != null) {
            printing.setPrintingCallback(this);
        }

        DataCenter.activity = this;
        setContentView(R.layout.activity_main);
        // Runs after setContentView. The logo check is a direct call, so it completes within
        // onCreate.
        saveLogo();


        srl = (SwipeRefreshLayout) findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);

        btnInbox = (Button) findViewById(R.id.btnInbox);
        lstMenu = (ExpandableListView) findViewById(R.id.lstMenu);


        imageViewRetryList= (ImageView) findViewById(R.id.imageViewRetryList);

        // Keeps the inbox button's background colour, and stays 0 unless that background is a
        // plain ColorDrawable.
        color = 0;
        Drawable buttonDrawable = btnInbox.getBackground();
        if (buttonDrawable instanceof ColorDrawable) {
            color = ((ColorDrawable) buttonDrawable).getColor();
        }
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The UpdateInbox constructor schedules itself, so the inbox timer starts here.
        inboxUpdater = new UpdateInbox(this);

        // The task is static, so one left by an earlier instance is cancelled before the new one
        // replaces it. This keeps a single retry schedule running.
        if (retrySecheduledTask != null)
            retrySecheduledTask.cancel();
        retrySecheduledTask = new RetrySecheduledTask(this);

        Log.d(TAG, "onCreate: get sub");
        printer = PreferencesUtils.getSelectedPrinter();

        // The retry icon's visibility is set from the stored count at creation.
        // runScheduledRetryTasks updates it after each retry pass.
        retryListItemsCount=PreferencesUtils.getRetryListItemsCount();
        if (retryListItemsCount > 0) {
            imageViewRetryList.setVisibility(View.VISIBLE);
            imageViewRetryList.setOnClickListener((v)->{
                Intent intent = new Intent(MainActivity.this, RetrySubmitTransactionsActivity.class);
                startActivity(intent);
            });
        } else {
            imageViewRetryList.setVisibility(View.GONE);
        }

        DataCenter.updateAddItemType();
    }


    /**
     * Sends the stored logo hash to DataCenter.getLogo. A reply longer than 20 characters is
     * treated as a new Base64 logo: its hash is saved under logo_MD5 and the decoded bitmap
     * replaces logo.jpg. A shorter reply keeps the old file. When nothing is stored yet, the empty
     * default is what gets sent.
     */
    private void saveLogo() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        String logoMd5 = preferences.getString("logo_MD5", "");
        Log.d(TAG, "onCreate: logoMd5=" + logoMd5);
        String newBase64Logo = DataCenter.getLogo(logoMd5);
        if (newBase64Logo.length() > 20) {
            logoMd5 = getMD5EncryptedString(newBase64Logo);
            preferences.edit().putString("logo_MD5", logoMd5).apply();
            Bitmap bitmap = getBitampFromBase64(newBase64Logo.getBytes());
            saveToMemory(bitmap);
        } else {
            Log.d(TAG, "onCreate: logo not changed");
        }
        Log.d(TAG, "onCreate: base64-MD5=" + getMD5EncryptedString(newBase64Logo));
    }

    /**
     * Called after a retry pass. It re-reads the retry count so the icon hides at 0 and shows
     * otherwise. Before onCreate has found the view, it only shows the optional toast.
     */
    public void runScheduledRetryTasks(boolean showToastMessage) {
        if (showToastMessage)
            ToastUtils.showShortToast(MainActivity.this, "تلاش مجدد جهت ارسال تراکنشهای ناتمام انجام شد");

        if (imageViewRetryList!=null) {
            if (PreferencesUtils.getRetryListItemsCount() == 0)
                imageViewRetryList.setVisibility(View.GONE);
            else
                imageViewRetryList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to savedImage/logo.jpg under the app's files
     * directory. It creates the folder when needed and deletes any old file first. Write failures
     * are only printed.
     */
    public void saveToMemory(Bitmap bitmapImage) {
        //create a file to write bitmap data
        String path = this.getFilesDir().getPath() + "/savedImage/";
        File savedImageFolder = new File(path);
        savedImageFolder.mkdirs();
        new Random();
        File logoFile = new File(savedImageFolder, "logo" + ".jpg");
        if (logoFile.exists()) {
            logoFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(logoFile);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert base64Bytes to bitmap
     */
    private Bitmap getBitampFromBase64(byte[] base64Bytes) {
        // The Base64 text is first decoded to raw image bytes, then BitmapFactory builds the image
        // from them.
        byte[] imageBytes = Base64.decode(base64Bytes, Base64.DEFAULT);
        Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        return decodedImage;
    }

    /**
     * Used to detect whether the cached logo has changed.
     *
     * @param input input text that need to be encrypt using md5 algorithm
     * @return md5 encrypted input string
     */
    public static String getMD5EncryptedString(String input) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        } // Encryption algorithm
        mdEnc.update(input.getBytes());
        // BigInteger with signum 1 reads the 16 digest bytes as a positive number, so no minus
        // sign appears. Leading zero bytes, however, disappear from the hex text.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16); // Encrypted string
        // Left-pads to the 32 hex digits of a 128-bit digest. For example, a digest starting with
        // byte 0x0a prints as 31 characters and gets one leading zero.
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Asks for confirmation under the tag "unlink". jobDone calls unlinkPositions only when the
     * answer arrives as "1".
     */
    public void btnUnlinkAllLinked_OnClick(View view) {
        String msg = "آیا میخواهید کلیه ادغام ها حذف شوند؟";
        final boolean yFirst = true;
        String yesText = "بله";
        String noText = "خیر";
        TwoWayQuestionDialog vefq = new TwoWayQuestionDialog(this, msg, yesText, noText, yFirst, "unlink");
        vefq.show();
    }

    public void btnExit_OnClick(View view) {
        logoff();
    }


    /**
     * Performs the same shutdown as the confirmed EXIT answer in jobDone, but without asking: it
     * stops both timers, marks DataCenter as logged out, opens LoginActivity and finishes.
     */
    public void forceLogoff(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        inboxUpdater.stop();
        retrySecheduledTask.stop();
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        DataCenter.isLoggedIn = false;
        startActivity(intent);
        MainActivity.this.finish();
    }

    /**
     * Only shows the confirmation dialog. The EXIT branch of jobDone logs out when the answer is
     * "1". The back button also comes here.
     */
    public void logoff() {
        final boolean yFirst = true;
        String yesText = "بلی";
        String noText = "خیر";
        String message = "آیا مایل به خروج از حساب کاربری خود هستید؟";
        TwoWayQuestionDialog vefq = new TwoWayQuestionDialog(this, message, yesText, noText, yFirst, "EXIT");
        vefq.show();
    }

    public void btnInbox_OnClick(View view) {
        Intent intent = new Intent(MainActivity.this, InboxActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on a daemon Timer. The first run is 10 seconds after construction, then every
     * RETRY_PERIOD_FOR_CHECK_INBOX_IN_MINUTES minutes. Each run is on the timer thread, so the
     * real work is posted to the activity's main-thread handler.
     */
    private static class UpdateInbox extends TimerTask {
        MainActivity activity;
        Timer timer;

        public UpdateInbox(MainActivity activity) {
            this.activity = activity;
            timer = new Timer(true);
            timer.scheduleAtFixedRate(this, DateUtils.SECOND_IN_MILLIS * 10, (int) (RetryUtils.RETRY_PERIOD_FOR_CHECK_INBOX_IN_MINUTES * DateUtils.MINUTE_IN_MILLIS));
        }

        public void stop() {
            timer.cancel();
        }

        @Override
        public void run() {
            try {
                // Cancels its own timer once DataCenter reports logged out, so polling ends even
                // if forceLogoff was never called.
                if (DataCenter.isLoggedIn == false) {
                    stop();
                } else {
                    activity.handler.post(() -> activity.runScheduleTasks());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or 0 unread messages show the plain label in the normal colour. Any other count
     * switches to the highlight colour and appends the count, so 3 gives the label followed by "
     * (3)".
     */
    private void updateInboxTitle(Integer result) {
        if (result == null || result == 0) {
            btnInbox.setTextColor(getResources().getColor(R.color.saffron_text));
            btnInbox.setVisibility(View.VISIBLE);
            btnInbox.setText("پیام دریافتی");
        } else {
            btnInbox.setTextColor(getResources().getColor(R.color.highligh_inbox_text_color));
            btnInbox.setVisibility(View.VISIBLE);
            btnInbox.setText("پیام دریافتی" + (result != null ? " (" + result + ")" : ""));
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Clears cached person names, reloads positions and the inbox count, then reads the battery
     * level. Registering a null receiver for ACTION_BATTERY_CHANGED only returns the last sticky
     * broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();
        DataCenter.cpn_idName = new HashMap<>();

        updatePositions();
        updateInbox();

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // If the level extra is missing it reads as -1, which also counts as low battery.
        if (level < 10) {
            lowBattery = true;
        } else {
            lowBattery = false;
        }
        Log.d(TAG, "onResume: battery=" + level);

    }

    /**
     * Reloads positions in the background. On success, jobDone gets null under UPDATE-POSITION and
     * rebuilds the list. On a network failure it gets a message string instead.
     */
    public void updatePositions() {
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    PositionModel.update();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
                return null;
            }
        };
        Agent agent = new Agent(task, UPDATE_POSITION, this, "در حال بروز رسانی...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calls DataCenter.unlinkAllLinked directly, shows the text it returns, then reloads
     * positions.
     */
    private void unlinkPositions() {
        String result = DataCenter.unlinkAllLinked();
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        updatePositions();
    }

    /**
     * Request 1 returns from the merge picker, 3 from the relocation picker, 1499 from the card
     * payment flow and 115 from printer scanning. Requests 2 and 1399 are accepted and do nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (data != null) {
                    // Prefixing with "" turns a missing extra into the text "null" rather than a
                    // null reference.
                    final String positionId = "" + data.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                    final String sourcePositionId = "" + data.getExtras().getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID);
                    Task task = new Task() {
                        @Override
                        public Object runTask() {
                            try {
                                // The link result comes back to jobDone under link2Position, which
                                // toasts its text.
                                Object obj = DataCenter.link2Position(sourcePositionId, positionId);
                                return obj;
                            } catch (Exception e) {
                                return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                            }

                        }
                    };
                    Agent agent = new Agent(task, "link2Position", this, "در حال انجام عملیات");
                    agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            }
            case 2: {

                break;
            }
            case 3: {
                if (data != null) {
                    final String positionId = "" + data.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                    String sorcePositionID = "" + data.getExtras().getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID);
                    // Relocation runs inline here. A null result, true and false each get their
                    // own toast.
                    WebServiceResult<Boolean> res = DataCenter.relocation(sorcePositionID, positionId);
                    if (res == null) {
                        ToastUtils.showMagicLongToast(MainActivity.this, "خطا در دریافت اطلاعات جابجایی میز از وب سرویس", ToastUtils.MagicToastType.Error);
                    } else if (res.getResult() == true) {
                        ToastUtils.showMagicShortToast(MainActivity.this, "جابجایی با موفقیت انجام شد", ToastUtils.MagicToastType.Success);

                    } else {
                        ToastUtils.showMagicLongToast(MainActivity.this, "خطا در جابجایی میز" + res.getErrorCode() + ":" + res.getErrorDescription(), ToastUtils.MagicToastType.Error);
                    }
                }
                break;
            }
            case 1399: {

                break;
            }
            // On success, the "response" bundle goes to totanPosUtils; on cancel, that same
            // instance is told. This is the instance payWithCard handed to PosUtils.
            case 1499:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle resultDataTotan = data.getBundleExtra("response");
                    this.totanPosUtils.onPaymentResult(resultDataTotan);
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    this.totanPosUtils.onPaymentCanceled();
                }

                break;
        }
        // 115 is the ScanningActivity request from printInvoice. Success is only logged; printing
        // does not resume on its own.
        if (requestCode == 115) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult: printer successfully added");
            }
        }
    }

    /**
     * Runs on the main thread through UpdateInbox. A non-null message from validateMe forces
     * logoff, and the inbox refresh still runs afterwards.
     */
    public void runScheduleTasks() {
        String msg = DataCenter.validateMe();
        if (msg != null) {
            forceLogoff(msg);
        }
        updateInbox();
    }


    public void updateInbox() {
        updateInboxTitle(DataCenter.getUnreadMessageCount());
    }

    @Override
    public void onBackPressed() {
        logoff();
    }

    /**
     * Builds one group per position category with one item per position. Each item shows the
     * position's status with line breaks replaced by " / ", and a colour from
     * PositionModel.getColor when there is one. Each group gets a click listener that builds the
     * action dialog for the tapped position. Any exception is printed and leaves the current
     * adapter in place.
     */
    public void showMenu() {

        try {
            ArrayList<CategorizedMenuModel.CategorizedItems> dataList = new ArrayList<>();
            for (PositionModel.PositionCategory pc : PositionModel.getPositionCategoryList()) {
                ArrayList<CategorizedMenuModel.Item> items = new ArrayList<>();
                if (pc != null && PositionModel.getPositionList(pc.getId()) != null) {
                    for (PositionModel.Position position : PositionModel.getPositionList(pc.getId())) {
                        CategorizedMenuModel.Item item = new CategorizedMenuModel.Item(position.getTitle(),
                                position.getStatus().replace("\n", " / "), getResources().getDrawable(R.mipmap.seat_place_icon), position,false);
                        String color = PositionModel.getColor(position.getEnglishStatusArray());
                        if (color != null) {
                            item.setColor(color);
                        }
                        items.add(item);
                    }
                }
                CategorizedMenuModel.CategorizedItems menuCategories = new CategorizedMenuModel.CategorizedItems(pc.getName(), items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.d(TAG, "onItemClick");
                        ArrayList<MenuModel> menuItems = new ArrayList<MenuModel>();
                        CategorizedMenuModel.Item positionMenu = (CategorizedMenuModel.Item) adapterView.getItemAtPosition(i);

                        // The item's data is the position itself. Every MenuModel below carries it
                        // back to jobDone as dataContainer.
                        final PositionModel.Position position = (PositionModel.Position) positionMenu.getData();

                        // Status row with id "-1". When it is picked, jobDone leaves the dialog
                        // open.
                        menuItems.add(new MenuModel("وضعیت", position.getStatus(), null, "-1", null, position));

                        // Print appears only when a printer is set and the user has print
                        // permission, ordering is not possible or add permission is missing, and
                        // the position is not merged.
                        if (printer != 0 && DataCenter.hasPermission("print")) {
                            if (!PositionModel.isValidToOrder(position.getEnglishStatusArray()) || !DataCenter.hasPermission("add")) {
                                if (!PositionModel.isMerged(position.getEnglishStatusArray()))
                                    menuItems.add(new MenuModel("چاپ فاکتور", null, "#BDBDBD", UID_MENU_PRINT_INVOICE, null, position));
                            }
                        }

                        if (PositionModel.isValidToOrder(position.getEnglishStatusArray())) {
                            if (DataCenter.hasPermission("add")) {
                                menuItems.add(new MenuModel("سفارش", null, "#BDBDBD", UID_MENU_NEW_ORDER, null, position));
                            }
                        }

                        if (PositionModel.isValidToEdit(position.getEnglishStatusArray())) {
                            if (DataCenter.hasPermission("edit")) {
                                menuItems.add(new MenuModel("ویرایش", null, "#BDBDBD", UID_MENU_EDIT_ORDER, null, position));
                            }
                        }

                        // Merge is offered to linkable positions that are not merged yet. Merged
                        // positions get the undo-merge row instead.
                        if (PositionModel.isValidToLink(position.getEnglishStatusArray())) {
                            if (!PositionModel.isEdgham(position.getEnglishStatusArray())) {
                                menuItems.add(new MenuModel("ادغام", null, "#BDBDBD", UID_MENU_MERGE, null, position));
                            }
                        }

                        if (PositionModel.isEdgham(position.getEnglishStatusArray())) {
                            menuItems.add(new MenuModel("حذف ادغام", null, "#BDBDBD", UID_MENU_UNDO_MERGE, null, position));
                        }

                        // Information row with id "-1" that shows the deposit person whenever the
                        // position has a deposit cost.
                        if (position.getDepositCost() > 0) {
                            menuItems.add(new MenuModel("شخص", position.SFC_CPN_Name, null, "-1", null, position, position.SFC_CPN_Name));
                        }

                        boolean isEdgham = PositionModel.isEdgham(position.getEnglishStatusArray());
                        // Select-person needs the global switch, a position that cannot take a new
                        // order, and a position that is not paid-but-not-freed. Without
                        // loginModel.isSaffron, the position must also have no deposit cost.
                        boolean showBtn4SelectPerson = GlobalValues.ALLOW_ASSIGN_PERSON_TO_FACTOR && (((DataCenter.loginModel.isSaffron == false && position.getDepositCost() <= 0) || DataCenter.loginModel.isSaffron == true) &&
                                PositionModel.isValidToOrder(position.getEnglishStatusArray()) == false
                                && PositionModel.isPaidButNotFreedUp(position.getEnglishStatusArray()) == false);
                        if (showBtn4SelectPerson) {
                            // A server-assigned person labels the row and is cached in
                            // DataCenter.cpn_idName under the position id. Otherwise, for unmerged
                            // positions, the label is the cached name when showSelectedPerson is
                            // 1, else the attendant name, else no name at all.
                            if (position.SFC_CPN_ID != 0 && position.SFC_CPN_ID > 0 && position.SFC_CPN_Name != null) {
                                Log.d("MainAct", "onItemClick: assign person");
                                menuItems.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", UID_MENU_SELECT_PERSON, null, position, position.SFC_CPN_Name));
                                DataCenter.cpn_idName.put("" + position.getId(), new IdName(position.SFC_CPN_ID, position.SFC_CPN_Name));
                                Log.d("MainAct", "onItemClick: deposite cost=" + position.getDepositCost());
                                Log.d(TAG, "person: " + position.SFC_CPN_Name);
                            } else {
                                Log.d("MainAct", "onItemClick: is edgham" + PositionModel.isEdgham(position.getEnglishStatusArray()));
                                if (isEdgham == false) {
                                    if (DataCenter.cpn_idName.get("" + position.getId()) != null && showSelectedPerson == 1) {
                                        menuItems.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", UID_MENU_SELECT_PERSON, null, position, DataCenter.cpn_idName.get("" + position.getId()).name));
                                    } else {
                                        if (!StringUtils.isNullOrWhiteSpace( position.getAttendantName() )){
                                            menuItems.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", UID_MENU_SELECT_PERSON, null, position, position.getAttendantName()));
                                        }else{
                                            menuItems.add(new MenuModel("انتخاب شخص", null, "#BDBDBD", UID_MENU_SELECT_PERSON, null, position));
                                        }
                                    }
                                }
                            }
                        }
                        // The remaining rows follow their status checks in this order, and delete
                        // also needs delete permission. The dialog answers under MENU-LOCATION.
                        if (PositionModel.isValidToRelease(position.getEnglishStatusArray())) {
                            menuItems.add(new MenuModel("تسویه", null, "#BDBDBD", UID_MENU_SETTLEMNT, null, position));
                        }

                        if (PositionModel.isValidToFreeUpTable(position.getEnglishStatusArray())) {
                            menuItems.add(new MenuModel("آزاد کردن میز", null, "#BDBDBD", UID_MENU_FREE_UP_TABLE, null, position));
                        }
                        if (PositionModel.isValidToRelocation(position.getEnglishStatusArray())) {
                            menuItems.add(new MenuModel("جابجایی", null, "#BDBDBD", UID_MENU_RELOCATE_TABLE, null, position));
                        }

                        if (PositionModel.isValidToDelete(position.getEnglishStatusArray()) && DataCenter.hasPermission("delete")) {
                            menuItems.add(new MenuModel("حذف سفارش", null, "#BDBDBD", UID_MENU_DELETE_ORDER, null, position));
                        }
                        MenuDialog menuDialog = new MenuDialog(MainActivity.this, position.getTitle(), menuItems, "MENU-LOCATION");
                        menuDialog.show();
                    }

                });
                dataList.add(menuCategories);
            }
            // A new adapter is built on every call, and a single category is expanded at once.
            // jobDone calls this only when the category list is non-empty, so group 0 always
            // exists here.
            this.adapter = new CategorizedMenuAdapter(dataList, this, false);
            this.lstMenu.setAdapter(adapter);
            for (CategorizedMenuModel.CategorizedItems c : dataList) {
                Log.d("MainAct", "showMenu: " + c.getTitle());
            }
            if (dataList.size() < 2) {
                lstMenu.expandGroup(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner stops immediately; the Agent started by updatePositions shows its own progress
     * text.
     */
    @Override
    public void onRefresh() {
        DataCenter.cpn_idName = new HashMap<>();
        updatePositions();
        updateInbox();
        srl.setRefreshing(false);
    }

    /**
     * Stops only the inbox timer. The static retry task keeps running until the next onCreate
     * cancels it or a logout stops it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        inboxUpdater.stop();
        DataCenter.cpn_idName = new HashMap<>();
    }

    /**
     * Single dispatcher for async results and dialog answers, keyed by reporterId.
     * selectedSettlementType carries the chosen menu id, and the EXIT, unlink and DO- questions
     * act only when it is "1". The blocks up to PAYMENT_RESULT are separate ifs, so one id can
     * match more than one. From MENU-LOCATION on, an else-if chain picks a single branch.
     */
    @Override
    public void jobDone(final String reporterId, final String selectedSettlementType, final Object dataContainer, final Object dialogObject) {

        // Position reload finished: rebuild the list when categories exist, otherwise tell the
        // user none are defined.
        if (reporterId.startsWith(UPDATE_POSITION)) {
            if( PositionModel.getPositionCategoryList()   !=null  &&  PositionModel.getPositionCategoryList().size() != 0 ) {
                showMenu();
            }
            else
            {
                ToastUtils.showMagicLongToast(MainActivity.this, R.string.no_table_categories_is_defined, ToastUtils.MagicToastType.Info);
            }
        }

        // Deposit-list answer for a new order. A non-empty JSON array opens DepositListActivity
        // for positionId; an empty one opens OrderNewActivity as a new editable order for
        // dataContainerMenu. A null container becomes "", fails to parse and ends in the error
        // toast. SRE_ID is reset to -1 first.
        if (reporterId.equals(GET_DEPOSIT_LIST)) {
            try {
                DataCenter.SRE_ID = -1;
                Object obj = (dataContainer == null ? "" : dataContainer);
                JSONArray array = new JSONArray(obj.toString());
                Log.d(TAG, "jobDone: isPositionUpdating=" + isPositionUpdating);
                // A status change found by the MENU-LOCATION branch makes this answer stale.
                // Navigation is skipped and the flag is cleared for the next order.
                if (!isPositionUpdating) {
                    if (array.length() > 0) {//deposit list exist
                        Intent intent = new Intent(MainActivity.this, DepositListActivity.class);
                        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
                        startActivity(intent);
                    } else {//there is no reservation-for specific position
                        PositionModel.Position position = (PositionModel.Position) dataContainerMenu;
                        Intent intent = new Intent(MainActivity.this, OrderNewActivity.class);
                        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, "" + position.getId());
                        intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
                        intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, false);
                        intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, true);
                        startActivity(intent);
                    }
                } else {
                    isPositionUpdating = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, getString(R.string.error_data) + e.getMessage() + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        // Delete confirmation tagged "DO-" plus the position id. substring(3) recovers the id, so
        // "DO-42" gives "42". The deletion result returns under deleteOrder.
        if (reporterId.startsWith("DO-") && selectedSettlementType.equals("1")) {
            Task task = new Task() {
                @Override
                public Object runTask() {
                    try {
                        String posId = reporterId.substring(3);
                        return DataCenter.deleteOrder(posId);

                    } catch (Exception e) {
                        return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                    }
                }
            };
            Agent agent = new Agent(task, "deleteOrder", this, "در حال انجام عملیات");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Follow-up results: deleteOrder and link2Position toast their returned text, and
        // deleteOrder and unlinkLinked reload positions.
        if (reporterId != null) {

            if (reporterId.equals("deleteOrder")) {
                Toast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT).show();
                updatePositions();
            } else if (reporterId.equals("unlinkLinked")) {
                updatePositions();
            } else if (reporterId.equals("link2Position")) {
                Toast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT).show();
            }

        }

        // Confirmed logout: the same steps as forceLogoff, minus its toast.
        if (reporterId.equals("EXIT") && selectedSettlementType.equals("1")) {
            inboxUpdater.stop();
            retrySecheduledTask.stop();
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            DataCenter.isLoggedIn = false;
            startActivity(intent);
            MainActivity.this.finish();
        }

        if (reporterId.equals("unlink") && selectedSettlementType.equals("1")) {
            unlinkPositions();
        }

        // Answer from the settlement dialog built by SettlementProcessAsyncTask. The chosen row id
        // is the settlement type, and the row's position is stored in DataCenter.positionId.
        if (reporterId.equals(MENU_ID_SETTLEMENT_TYPE)) {
            Log.d(TAG, "jobDone: settlement type=" + selectedSettlementType);
            Log.d(TAG, "jobDone: printer=" + printer);
            PositionModel.Position position = (PositionModel.Position) dataContainer;
            DataCenter.positionId = position.getId();
            MenuDialog dlg = (MenuDialog) dialogObject;

            // if selectedSettlementType is -2 that means user wants to see the order detail.
            if (selectedSettlementType.equals(NO_BANK_SELECTED_KEY)) {
                // The read-only view needs no price refresh first, so it opens directly.
                showOrderDetails(position, false);

                try {
                    dlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selectedSettlementType.equals(NO_BANK_SELECTED_KEY) && DataCenter.loginModel.isSaffron == false) {
                Toast.makeText(this, getString(R.string.no_bank_selected_in_settings), Toast.LENGTH_LONG).show();
            } else {
                // Types that isPaymentShouldBeDoneThroughAndroidPosCardReader accepts go to the
                // POS, but only while Android POS is enabled. Every other type falls through to
                // server-side settlement below.
                if (PreferencesUtils.isAndroidPosEnabled() && isPaymentShouldBeDoneThroughAndroidPosCardReader(selectedSettlementType)) {
                    if (lowBattery) {
                        Toast.makeText(context, "شارژ دستگاه کمتر از حد مجاز است،امکان تسویه حساب وجود ندارد", Toast.LENGTH_SHORT).show();
                    } else {
                        // The card path fetches the subfactor, the order, food prices and the
                        // factor amount one after another inside this call. The first failure
                        // stops it with a toast.
                        factorModel = DataCenter.getSubFactor(position.getId() + "");
                        WaitMethodClassResult result = DataCenter.getOrder(position.getId() + "");
                        // getOrder signals success with errorCode 1, unlike WebServiceResult,
                        // where 0 means success.
                        if (result.errorCode != 1) {
                            showFetchOrderError(this, result);
                        } else {
                            JSONObject orderForm = null;
                            try {
                                orderForm = new JSONObject(result.result);
                                Log.d(TAG, "showOrderDetails: orderform=" + result.result);
                            } catch (Exception e) {
                                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارشSETTLEMENT-TYPE", ToastUtils.MagicToastType.Error);
                                return;
                            }
                            List<OrderHolderModel> orderList = new ArrayList<>();
                            factorId = -1;
                            Integer customerCount = null;
                            try {
                                customerCount = orderForm.getInt("CustomerCount");
                                JSONArray order = orderForm.getJSONArray("Order");
                                factorId = orderForm.getLong("FctID");
                                factorNo = orderForm.getLong("FctNO");
                                customerId = orderForm.getInt("CustomerId");
                                int positionId = orderForm.getInt("PositionId");
                                // Prices are refreshed for the order's customer when its id is
                                // above 0, otherwise for the position id the server returned.
                                if (customerId > 0) {
                                    FoodModel.update(this, 1, customerId, false);
                                } else {
                                    FoodModel.update(this, 1, positionId, false);
                                }
                                WebServiceResult<List<OrderHolderModel>> orderParseResult = DataCenter.parseOrder(order);

                                if (orderParseResult.getErrorCode() != 0) {
                                    ToastUtils.showMagicLongToast(this, orderParseResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                                    return;
                                }
                                orderList = orderParseResult.getResult();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, R.string.error_reading_factor_id, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // A factor id of 0 or below means there is no factor to charge, so
                            // payment stops.
                            if (factorId <= 0) {
                                Toast.makeText(context, R.string.error_reading_factor_id, Toast.LENGTH_LONG).show();
                                return;
                            }

                            ofla = new OrderFoodListAdapter(orderList, this, "-1");
                            WebServiceResult<InvoiceHeadings> invoiceHeadingsResult = DataCenter.fetchFactorAmount(ofla.getDataList(), false,
                                    position != null ? (position.getId() + "") : null, customerCount, customerId, factorId, factorNo);

                            if (invoiceHeadingsResult.getErrorCode() != 0) {
                                ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور " + invoiceHeadingsResult.getErrorCode() + ":" + invoiceHeadingsResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                            } else if (invoiceHeadingsResult.getResult() == null) {
                                ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
                            } else {
                                // Total is cut to whole units by longValue, so 125000.75 is sent
                                // as "125000". A service fee still pending blocks card payment
                                // with an info toast.
                                BigDecimal amount = invoiceHeadingsResult.getResult().Total;
                                boolean v1 = invoiceHeadingsResult.getResult().ServiceFeeIsPendingToSettlementTime;
                                long amountLong;
                                try {
                                    amountLong = amount.longValue();
                                } catch (Exception e) {
                                    ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور - خطا در تبدیل مقدار عددی", ToastUtils.MagicToastType.Error);
                                    e.printStackTrace();
                                    return;
                                }

                                if (v1) {
                                    ToastUtils.showMagicLongToast(this, R.string.SERVICE_FEE_IS_PENDING_TO_FINAL_CALCULATION, ToastUtils.MagicToastType.Info);
                                } else {
                                    String amountStr = "" + amountLong;

                                    /////////////////// AndroidPOS Payment ///////////////////////////////////////
                                    payWithCard(amountStr, position.getId() + "", position.getTitle(), factorId);
                                    /////////////////////////////////////////////////////////////////////////////
                                }
                            }
                        }
                    }
                } else {//will pay in cash or cash box or other bank...
                    // Other types are settled by the server in the background, and the result
                    // returns under PAYMENT_RESULT.
                    Log.d(TAG, "jobDone: pay withot android pos bank=" + selectedSettlementType);
                    dlg.dismiss();
                    Task task = new Task() {
                        @Override
                        public Object runTask() {
                            String positionId = "" + ((PositionModel.Position) dataContainer).getId();
                            // Integer.valueOf parses the row id, which the settlement dialog built
                            // with String.valueOf from the settlement id.
                            WebServiceResult res = DataCenter.settlement(positionId, Integer.valueOf(selectedSettlementType));
                            return res;
                        }
                    };
                    Agent agent = new Agent(task, PAYMENT_RESULT, this, "لطفا منتظر بمانید...");
                    agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        // Positions reload whatever the outcome. The result has three cases: null for no answer,
        // true for success, and false with the server's code and text.
        if (reporterId.equals(PAYMENT_RESULT)) {
            updatePositions();
            WebServiceResult<Boolean> res = (WebServiceResult<Boolean>) dataContainer;
            if (res.getResult() == null) {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت اطلاعات تسویه حساب - نتیجه دریافت نشد", ToastUtils.MagicToastType.Error);
            } else if (res.getResult() == true) {
                ToastUtils.showMagicLongToast(this, "تسویه حساب با موفقیت انجام شد", ToastUtils.MagicToastType.Success);
            } else if (res.getResult() == false) {
                ToastUtils.showMagicLongToast(this, "خطا در فرآیند تسویه حساب\r\n" + res.getErrorCode() + ":" + res.getErrorDescription(), ToastUtils.MagicToastType.Error);
            }
        }

        // New-order choice: the deposit-list request starts here, before the MENU-LOCATION branch
        // below checks the status. If that check finds a change, it sets isPositionUpdating so
        // this request's answer is dropped.
        if (reporterId.equals("MENU-LOCATION") && selectedSettlementType.equals(UID_MENU_NEW_ORDER)) {
            dataContainerMenu = dataContainer;
            Task task = new Task() {

                @Override

                public Object runTask() {
                    try {
                        Log.d(TAG, "runTask: ");
                        // positionId is written from inside the background task; the
                        // GET_DEPOSIT_LIST branch reads it later.
                        positionId = "" + ((PositionModel.Position) dataContainer).getId();
                        return DataCenter.getGetDepositList("", "" + ((PositionModel.Position) dataContainer).getId());
                    } catch (Exception e) {
                        return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                    }
                }
            };
            Agent agent = new Agent(task, GET_DEPOSIT_LIST, this, "در حال برقراری ارتباط...");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        if (reporterId.equals("MENU-LOCATION")) {
            dataContainerMenu = dataContainer;
            MenuDialog dlg = (MenuDialog) dialogObject;

            if (!selectedSettlementType.equals("-1")) //equal to show person info
                dlg.dismiss();
            // selectedPositionID and selectedPosition are set here for the permission check,
            // printing and later callbacks.
            PositionModel.Position position = (PositionModel.Position) dataContainer;
            selectedPositionID = position.getId();
            this.selectedPosition = position;
            // before start edit old or deleteand new we checked if table
            // status is changed between click and show menu
            String newStatus = "" + DataCenter.getPositionStatus(position.getId() + "", true);
            // The fresh status is fetched inline. A fixed phrase is removed from both texts so
            // that only other differences count. Any remaining difference closes the dialog and
            // reloads positions instead of acting.
            newStatus = newStatus.replace("و صورتحساب صادر شده", "");
            String oldStatus = "" + position.getStatus();
            oldStatus = oldStatus.replace("و صورتحساب صادر شده", "");
            if (!newStatus.equals(oldStatus)) {
                dlg.dismiss();
                updatePositions();
                // Only the new-order choice already has a request in flight, so only it needs the
                // stale flag.
                if (selectedSettlementType.equals(UID_MENU_NEW_ORDER))
                    isPositionUpdating = true;
                Toast.makeText(this, "وضعیت مکانها تغییر کرده است. وضعیت بروز رسانی شد.", Toast.LENGTH_SHORT).show();
                return;
            }
            // For a new order, the work was started by the branch above, so this only closes the
            // dialog.
            if (selectedSettlementType.equals(UID_MENU_NEW_ORDER)) {

                dlg.dismiss();

            } else if (selectedSettlementType.equals(UID_MENU_EDIT_ORDER)) {

                // Editing first asks the server whether this user may edit. The answer continues
                // under IS_USER_ALLOWED_TO_SETTLE_OR_EDIT.
                checkIfUserAllowedToSettleOrEditFactorOnThisPosition(position, DataCenter.getUserId(), ActionInProgressBeforeCheckBussinesRule.Editing);

            } else if (selectedSettlementType.equals(UID_MENU_MERGE)) {
                // Opens the merge target picker with a special-condition text. The chosen target
                // returns through onActivityResult as request 1.
                Intent intent = new Intent(this, PositionSelectorActivity.class);
                intent.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, position.getId() + "");
                intent.putExtra(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION, "آزاد,*ادغام شده*");
                startActivityForResult(intent, 1);


            } else if (selectedSettlementType.equals(UID_MENU_UNDO_MERGE)) {
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            DataCenter.unlinkLinked(position.getId() + "");
                            return null;
                        } catch (Exception e) {
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }

                    }
                };
                Agent agent = new Agent(task, "unlinkLinked", this, "در حال انجام عملیات");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else if (selectedSettlementType.equals(UID_MENU_SETTLEMNT)) {
                // Settlement needs settlement permission before the server check. Without it, only
                // an info toast is shown.
                if (DataCenter.hasPermission("settlement")) {
                    checkIfUserAllowedToSettleOrEditFactorOnThisPosition(position, DataCenter.getUserId(), ActionInProgressBeforeCheckBussinesRule.Settlement);
                } else {
                    ToastUtils.showMagicLongToast(this, R.string.no_permssion_for_settlment_defined_nor_cash_nor_card, ToastUtils.MagicToastType.Info);
                }
            } else if (selectedSettlementType.equals(UID_MENU_RELOCATE_TABLE)) {
                Intent intent = new Intent(this, PositionSelectorActivity.class);
                intent.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, position.getId() + "");
                intent.putExtra(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION, "آزاد,*ادغام شده*");
                // The picker's choice returns as request 3, the same value as
                // RELOCATION_REQUEST_CODE.
                startActivityForResult(intent, 3);
            } else if (selectedSettlementType.equals(UID_MENU_DELETE_ORDER)) {
                String msg = "آیا مایل به حذف سفارش هستید؟";
                // The tag embeds the position id so the answer can delete the right order.
                TwoWayQuestionDialog vefq = new TwoWayQuestionDialog(this, msg, "بلی", "خیر", true, "DO-" + position.getId());
                vefq.show();
            } else if (selectedSettlementType.equals(UID_MENU_SELECT_PERSON)) {
                // A position with both a reservation and a deposit cost keeps its person; its
                // SEF_Desc is shown instead of the picker.
                if (position.SFC_SRE_ID > 0 && position.getDepositCost() > 0) {
                    Toast.makeText(this, position.SEF_Desc, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, PersonListActivity.class);
                    startActivity(intent);
                }
            } else if (selectedSettlementType.equals(UID_MENU_PRINT_INVOICE)) {
                startInvoicePrintingProcedure(position);
            } else if (selectedSettlementType.equals(UID_MENU_FREE_UP_TABLE)) {
                freeUpTheTable(position.getId() + "");

            } else if (selectedSettlementType.equals(UID_CHECK_PERMISSION_FOR_STTLEMENT_ON_THIS_POSITION)) {

                continueSettlemtnProcess(position);
            }
        } else if (reporterId.startsWith(UPDATE_FOOD_MODEL)) {
            // Price refresh answer from updatePriceOfFoodsBaseOnSelectedPersonOrPosition, handed
            // on to open the order screen.
            PositionFoodModelUpdateBundle bundle = (PositionFoodModelUpdateBundle) dataContainer;
            processFoodUpdateModelReponseToShowOrder(bundle);

        } else if (reporterId.startsWith(GET_FACTOR_INFORMATION)) {
            // Factor fetched for printer type 3 by printInvoice; a String here is the network
            // error text. The factor id is read again for positionId. Printing needs a factor, an
            // id above 0 and a selected position.
            if (dataContainer instanceof String) {
                Toast.makeText(context, (String) dataContainer, Toast.LENGTH_SHORT).show();
                return;
            }
            factorModel = (FactorModelExtended) dataContainer;
            factorId = AccountingUtils.readFactorIdForPosition(positionId);
            if (factorModel == null || factorId <= 0 || selectedPosition == null) {
                Toast.makeText(context, "اطلاعاتی جهت چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
                return;
            }
            // The print screen gets a payment-button flag. It is true only when the position can
            // be released and the user has settlement permission.
            boolean paymentButtonEnabled = PositionModel.isValidToRelease(selectedPosition.getEnglishStatusArray()) && DataCenter.hasPermission("settlement");

            Intent intent = new Intent();
            intent.putExtra("factorModel", Parcels.wrap(factorModel));
            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, positionTitle);
            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
            intent.putExtra("factorID", factorId);
            intent.putExtra("PAYMENT_BUTTON_ENABLED",paymentButtonEnabled);
            // The printer preference is read again here instead of using the printer field. Type 2
            // and unknown types open nothing.
            int printer = PreferencesUtils.getSelectedPrinter();
            switch (printer) {
                case 0:
                    Toast.makeText(context, "لطفا ابتدا در قسمت تنظیمات پرینتر خود را انتخاب کنبد", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    intent.setClass(this, WebPrintActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    try {
                        intent.setClass(this, PosPrintActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "jobDone: error=" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (reporterId.startsWith(GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE)) {
            // Order-sum answer for the print choice. Error codes -80166 and -80159 show the server
            // text or a cash-box hint as warnings; other codes show code and text as errors. A
            // complete answer prints unless the service fee is still pending.
            WebServiceResult<AmountOfValuesToPay> v = (WebServiceResult<AmountOfValuesToPay>) dataContainer;
            if (v == null) {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور - کد 124", ToastUtils.MagicToastType.Error);
                return;
            }
            if (v.getErrorCode() != 0) {
                if(v.getErrorCode() == -80166){
                    ToastUtils.showMagicLongToast(context, v.getErrorDescription(), ToastUtils.MagicToastType.Warning);
                }
                else if(v.getErrorCode()== -80159){
                    ToastUtils.showMagicLongToast(context,
                            this.getString(R.string.FOR_PRINTING_PLEASE_REFER_TO_CASHBOX),
                            ToastUtils.MagicToastType.Warning);
                }
                else {
                    ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور " + v.getErrorCode() + ":" + v.getErrorDescription(), ToastUtils.MagicToastType.Error);
                }
                return;
            }
            if (v.getResult() == null || v.getResult().customerDebt == null || v.getResult().factorValue == null) {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
                return;
            }
            BigDecimal factorValue = v.getResult().factorValue;
            BigDecimal debtValue = v.getResult().customerDebt;
            boolean serviceFeeIsPendingToFinalCalculation = v.getResult().serviceValueIsPendingToFinalCalculation;
            if (serviceFeeIsPendingToFinalCalculation == true) {

                ToastUtils.showMagicLongToast(this, "حق سرویس زمانی در سفارشگیر قابل محاسبه نیست و برای چاپ فاکتور باید به صندوق مراجعه کنید", ToastUtils.MagicToastType.Info);
            } else {
                printInvoice(currentPositionForPrintProcdeure);
            }
        } else if (reporterId.startsWith(FREE_UP_TABLE)) {
            // On true, positions reload so the freed table shows its new status.
            Boolean result = (Boolean) dataContainer;
            if (result) {
                Toast.makeText(context, "میز با موفقیت آزاد شد", Toast.LENGTH_SHORT).show();
                updatePositions();
            } else {
                Toast.makeText(context, "خطا در آزادسازی میز", Toast.LENGTH_SHORT).show();
            }
        }
        else if (reporterId.equals(IS_USER_ALLOWED_TO_SETTLE_OR_EDIT)) {

            // A message string returned on failure is shown as it is.
            if (dataContainer instanceof String) {
                ToastUtils.showMagicLongToast(MainActivity.this, (String) dataContainer, ToastUtils.MagicToastType.Error);
                return;
            }
            WebServiceResult result = (WebServiceResult) dataContainer;
            if (result.getResult() == null) {
                if(currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Settlement)
                {
                    ToastUtils.showMagicLongToast(MainActivity.this,
                            "خطا در بررسی سطح دسترسی کاربر جهت تسویه حساب - نتیجه دریافت نشد",
                            ToastUtils.MagicToastType.Error);
                }
                else if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Editing){

                    ToastUtils.showMagicLongToast(MainActivity.this,
                            "خطا در بررسی سطح دسترسی کاربر جهت ویرایش فاکتور- نتیجه دریافت نشد",
                            ToastUtils.MagicToastType.Error);

                }
            } else if (result.getErrorCode() != 0) {

                if(currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Settlement)
                {
                    ToastUtils.showMagicLongToast(MainActivity.this,
                            "خطا در بررسی سطح دسترسی کاربر جهت تسویه حساب " +
                                    "\r\n" +
                                    "کد خطا:" + result.getErrorCode() +
                                    "\r\n" +
                                    "توضیحات:" + result.getErrorDescription(),
                            ToastUtils.MagicToastType.Error);
                }
                else if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Editing){

                    ToastUtils.showMagicLongToast(MainActivity.this,
                            "خطا در بررسی سطح دسترسی کاربر جهت ویرایش فاکتور " +
                                    "\r\n" +
                                    "کد خطا:" + result.getErrorCode() +
                                    "\r\n" +
                                    "توضیحات:" + result.getErrorDescription(),
                            ToastUtils.MagicToastType.Error);

                }

            } else if (result.getErrorCode() == 0) {
                IsUserAllowedToSettleModel isUserAllowedToSettleModel = (IsUserAllowedToSettleModel) result.getResult();
                if ( isUserAllowedToSettleModel .isAllowed()==false){
                    if(currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Settlement)
                    {
                        ToastUtils.showMagicLongToast(MainActivity.this,
                                "کاربر فعلی اجازه تسویه این فاکتور را ندارد. \r\n" +
                                        "توضیحات:" + isUserAllowedToSettleModel .getReason() ,
                                ToastUtils.MagicToastType.Info);
                    }
                    else
                    if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Editing){
                        ToastUtils.showMagicLongToast(MainActivity.this,
                                "کاربر فعلی اجازه ویرایش این فاکتور را ندارد. \r\n" +
                                        "توضیحات:"+ isUserAllowedToSettleModel .getReason(),
                                ToastUtils.MagicToastType.Info);
                    }
                }
                else {
                    if(currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Settlement)
                    {
                        continueSettlemtnProcess(selectedPosition );
                    }
                    else
                    if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Editing){
                        showOrderDetails(selectedPosition , true);
                    }
                }
            }
        }
    }

    /**
     * Stores the position id in a static field and fetches the order sum in the background. Any
     * exception becomes null, which the answer branch reports as an error.
     */
    private void startInvoicePrintingProcedure(PositionModel.Position position) {
        currentPositionForPrintProcdeure = position.getId() + "";

        Task task = new Task() {
            @Override
            public Object runTask() {
                WebServiceResult<AmountOfValuesToPay> result = null;
                try {
                    result = DataCenter.getOrderSum("" + position.getId(), false);
                    return result;

                } catch (Exception e) {
                    return null;
                }

            }
        };
        Agent agent = new Agent(task, GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE, this, "در حال دریافت اطلاعات فاکتور...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Copies positionId into the field, then acts by printer type.
     */
    private void printInvoice(final String positionId) {
        this.positionId = positionId;
        switch (printer) {
            case 0:
                ToastUtils.showShortToast(this, "در بخش تنظیمات پرینتری انتخاب نشده است");
                break;

            // Type 2 prints through the cash box inline and toasts the reply's Description. A
            // reply that is not JSON, or has no Description, is only printed.
            case 2:
                String response = DataCenter.cashBoxPrint(positionId);
                try {
                    JSONObject json = new JSONObject(response);
                    String desc = json.getString("Description");
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "jobDone: print result=" + response);
                break;
            // Type 1 needs a Bluetooth adapter and a paired printer. Without pairing,
            // ScanningActivity opens as request 115 and printing stops here.
            case 1:

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(context, "لطفا تنظیمات بلوتوث خود را بررسی کنید", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Check if has paired printer or not
                if (!Printooth.INSTANCE.hasPairedPrinter()) {
                    Toast.makeText(context, "لطفا ابتدا پرینتر را متصل کنید", Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(MainActivity.this, ScanningActivity.class), 115);

                } else {
                    // START PRINTING PROCEDURE

                    // The factor, its id and the title are read for this position before printing.
                    factorModel = DataCenter.getSubFactor(positionId);
                    // The title comes from selectedPosition. A missing factor, or an id of 0 or
                    // below, stops before WebPrintActivity opens.
                    factorId = AccountingUtils.readFactorIdForPosition(positionId);
                    this.positionTitle = selectedPosition.getTitle();
                    if (factorModel == null || factorId <= 0) {
                        Toast.makeText(context, "اطلاعاتی جهت چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("factorModel", Parcels.wrap(factorModel));
                    intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, positionTitle);
                    intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
                    intent.putExtra("factorID", factorId);
                    intent.setClass(this, WebPrintActivity.class);
                    startActivity(intent);

                    break;
                }

                break;
            // Type 3 refuses on low battery. Otherwise it fetches the factor in the background and
            // continues in the GET_FACTOR_INFORMATION branch of jobDone. The id comes from
            // selectedPosition, not from the positionId argument.
            case 3:
                if (lowBattery) {
                    Toast.makeText(context, "شارژ دستگاه کمتر از حد مجاز است،امکان چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
                } else {
                    final String finalPositionId = selectedPosition.getId() + "";
                    this.positionTitle = selectedPosition.getTitle();
                    Log.d(TAG, "jobDone: positionId id=" + finalPositionId);

                    Task task = new Task() {
                        @Override
                        public Object runTask() {
                            try {
                                FactorModelExtended factorModel = DataCenter.getSubFactor(finalPositionId);
                                return factorModel;
                            } catch (Exception e) {
                                return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                            }

                        }
                    };
                    Agent agent = new Agent(task, GET_FACTOR_INFORMATION, this, "در حال دریافت اطلاعات...");
                    agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    break;

                }
                break;
        }
    }

    /**
     * Used by the card payment path and by callShowOrderDetailsIntent. Code -80166 shows the
     * server's description as a warning; any other code shows with its description as an error.
     */
    public static void showFetchOrderError(Activity activity, WaitMethodClassResult result) {
        if(result.errorCode ==  -80166){
            ToastUtils.showMagicLongToast(activity, result.description, ToastUtils.MagicToastType.Warning);
        }
        else {
            ToastUtils.showMagicLongToast(activity, "خطا در دریافت جزئیات سفارش" + result.errorCode + ":" + result.description, ToastUtils.MagicToastType.Error);
        }
     }

    /**
     * Stores the pending action, then asks the server in the background whether the user may act
     * on this position. The answer, or a network message string, returns under
     * IS_USER_ALLOWED_TO_SETTLE_OR_EDIT.
     */
    private void checkIfUserAllowedToSettleOrEditFactorOnThisPosition(PositionModel.Position position, Integer userId, ActionInProgressBeforeCheckBussinesRule currentActionInProgress) {
        this.currentActionInProgress = currentActionInProgress;

        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    WebServiceResult result = DataCenter.isUserAllowedToSettleThisItem(position, userId);
                    return result;
                } catch (Exception e) {
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }

            }
        };
        Agent agent = new Agent(task, IS_USER_ALLOWED_TO_SETTLE_OR_EDIT, this, "در حال بررسی دسترسهای کاربر");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts SettlementProcessAsyncTask, which ends by opening the settlement-type dialog.
     */
    private void continueSettlemtnProcess(PositionModel.Position position) {

        SettlementProcessAsyncTask settlementProcessAsyncTask = new SettlementProcessAsyncTask(position);
        settlementProcessAsyncTask.execute();


    }

    @Override
    public void callback(String key, IdName name) {

    }

    @Override
    public void callback(String key, String value) {

    }

    /**
     * A null bundle, a price-update error or a missing position stops with a toast. Otherwise the
     * order screen opens with the bundle's editable flag.
     */
    private void processFoodUpdateModelReponseToShowOrder(PositionFoodModelUpdateBundle bundle) {
        if (bundle == null) {
            ToastUtils.showMagicLongToast(this, getString(R.string.food_price_invalid_response), ToastUtils.MagicToastType.Error);
            return;
        }
        if (bundle.gotErrors) {
            ToastUtils.showMagicLongToast(this, getString(R.string.error_updating_food_prices), ToastUtils.MagicToastType.Error);
            return;
        }
        if (bundle.position == null) {
            ToastUtils.showMagicLongToast(this, getString(R.string.food_price_invalid_response), ToastUtils.MagicToastType.Error);
            return;
        }
        PositionModel.Position position = bundle.position;
        boolean edit = bundle.editable;
        int customerOrPositionId = bundle.customerOrPositionId;
        callShowOrderDetailsIntent(position, edit);
    }

    /**
     * Read-only requests open at once. Editable ones first refresh food prices in the background;
     * the UPDATE_FOOD_MODEL answer then opens the editor through
     * processFoodUpdateModelReponseToShowOrder.
     */
    private void showOrderDetails(PositionModel.Position position, boolean editable) {
        if (!editable) {
            callShowOrderDetailsIntent(position, editable);
        } else {
            // prices are refreshed for the assigned person if any, otherwise for the position
            updatePriceOfFoodsBaseOnSelectedPersonOrPosition(position.SFC_CPN_ID != -1 ? position.SFC_CPN_ID : position.getId(), position, editable);
        }
    }

    /**
     * Fetches the order inline and reads its header fields and optional reservation. It then
     * refreshes prices in an AsyncTask and opens OrderNewActivity when editable, or OrderActivity
     * when not. A missing JSON field ends in the Read Tags toast.
     */
    private void callShowOrderDetailsIntent(final PositionModel.Position position, final boolean isEditable) {
        JSONObject orderForm;
        try {
            WaitMethodClassResult result = DataCenter.getOrder(position.getId() + "");
            if (result.errorCode != 1) {
                showFetchOrderError(this, result);
                return;
            }
            orderForm = new JSONObject(result.result);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMagicLongToast(this, "2131820563-showOrderDetails", ToastUtils.MagicToastType.Error);
            return;
        }
        Log.d(TAG, "showOrderDetails: edit=" + orderForm.toString());
        try {
            final Integer finalCustomerCount = orderForm.getInt("CustomerCount");
            final int finalOrderCustomerId = orderForm.getInt("CustomerId");
            final long finalFactorNo = orderForm.getLong("FctNO");
            final long finalFactorId = orderForm.getLong("FctID");
            final String finalLastEditedTime = orderForm.getString("LastEditedTime");
            final JSONArray orderList = orderForm.getJSONArray("Order");
            // org.json's getString returns "null" for a JSON null, so that text means no
            // reservation. Otherwise the same key is read as an object and becomes a preselected
            // Deposit.
            String reservationInformation = orderForm.getString("ReservationInformation");
            Deposit depositInformation = null;
            if (reservationInformation != null && !reservationInformation.equalsIgnoreCase("null")) {
                JSONObject reservation = orderForm.getJSONObject("ReservationInformation");
                if (reservation != null) {
                    double preMoney = reservation.getDouble("PreMoney");
                    int reservationCustomerId = reservation.getInt("CustomerId");
                    int reservationId = reservation.getInt("ReservationId");
                    int guestCount = reservation.getInt("GuestCount");
                    depositInformation = new Deposit();
                    depositInformation.customerId = reservationCustomerId;
                    depositInformation.money = preMoney;
                    depositInformation.id = reservationId;
                    depositInformation.description = "رزرواسیون";
                    depositInformation.guestCount = guestCount;
                    depositInformation.isSelected = true;
                    depositInformation.name = "";
                }
            }
            final Deposit finalDepositInformation = depositInformation;
            new AsyncTask<Void, Void, Void>() {
                boolean hasErrors;
                List<OrderHolderModel> orderHolderList = new ArrayList<>();

                @Override
                protected Void doInBackground(Void... voids) {
                    // Only the read-only path refreshes prices here, because the editable path
                    // refreshed them before this call. With isEditable true, the && skips the
                    // update.
                    hasErrors = !isEditable && FoodModel.update(MainActivity.this, DataCenter.IsPeriodicDiscountEnabled, position.getId(), false);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (hasErrors) {
                        ToastUtils.showMagicLongToast(MainActivity.this, MainActivity.this.getString(R.string.UNABLE_TO_READ_ORDER_INFORMATION) + "-FoodModelUpdate", ToastUtils.MagicToastType.Error);
                    } else {
                        WebServiceResult<List<OrderHolderModel>> orderParseResult = DataCenter.parseOrder(orderList);
                        if (orderParseResult.getErrorCode() != 0) {
                            ToastUtils.showMagicLongToast(MainActivity.this, orderParseResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                            return;
                        }
                        orderHolderList = orderParseResult.getResult();
                        if (orderHolderList == null) {
                            ToastUtils.showMagicLongToast(MainActivity.this, MainActivity.this.getString(R.string.UNABLE_TO_READ_ORDER_INFORMATION) + "-Parse Order", ToastUtils.MagicToastType.Error);
                            return;
                        }
                        Intent intent;
                        if (isEditable) {
                            intent = new Intent(MainActivity.this, OrderNewActivity.class);
                        } else {
                            intent = new Intent(MainActivity.this, OrderActivity.class);
                        }
                        // The parsed list is stored in SafeBox, and only its key travels in the
                        // intent.
                        String orderKey = SafeBox.put(orderHolderList);
                        intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, orderKey);
                        intent.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, finalCustomerCount);
                        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, "" + position.getId());
                        intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
                        intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_NO, finalFactorNo);
                        intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, finalFactorId);
                        // IS_EDIT is true for every existing order; IS_EDITABLE carries whether
                        // changes are allowed.
                        intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
                        intent.putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, finalLastEditedTime);
                        intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, isEditable);
                        intent.putExtra("CustomerId", finalOrderCustomerId);
                        if (finalDepositInformation != null) {
                            intent.putExtra(SaffaronConstants.ActivityKeys.SRE_Object, finalDepositInformation);
                            intent.putExtra(SaffaronConstants.ActivityKeys.SRE_GuestCount, finalDepositInformation.guestCount);
                        }
                        MainActivity.this.startActivity(intent);
                    }
                }
            }.execute();
            AsyncTask.execute(() -> {
            });
            Log.d(TAG, "updateFactorPrice");
        } catch (JSONException e) {
            ToastUtils.showMagicLongToast(this, getString(R.string.UNABLE_TO_READ_ORDER_INFORMATION) + "-Read Tags", ToastUtils.MagicToastType.Error);
        }
    }

    /**
     * The answer returns under UPDATE_FOOD_MODEL as a bundle holding the id, position, editable
     * flag and update error flag. If an exception is thrown, the one-argument bundle built with
     * true comes back instead.
     */
    private void updatePriceOfFoodsBaseOnSelectedPersonOrPosition(final int customerOrPositionId, final PositionModel.Position position, final boolean editable) {
        Log.d(TAG, "updateFactorPrice");
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    boolean gotErrors = FoodModel.update(MainActivity.this, DataCenter.IsPeriodicDiscountEnabled, customerOrPositionId, false);
                    return new PositionFoodModelUpdateBundle(customerOrPositionId, position, editable, gotErrors);
                } catch (Exception e) {
                    return new PositionFoodModelUpdateBundle(true);
                }
            }
        };
        Agent agent = new Agent(task, UPDATE_FOOD_MODEL, this, "در حال دریافت قیمت غذاها...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void connectingWithPrinter() {

    }


    @Override
    public void printingOrderSentSuccessfully() {
        Log.d(TAG, "printingOrderSentSuccessfully");
    }

    /**
     * Without loginModel.isSaffron, "1" (cash) is false, and a type equal to the stored bank id is
     * true. With it, only type 3 is true. For example, with bank id 7 stored and isSaffron false,
     * "7" routes to the card reader.
     */
    private boolean isPaymentShouldBeDoneThroughAndroidPosCardReader(String selectedSettlementType) {
        if (selectedSettlementType == null) return false;
        if (DataCenter.loginModel.isSaffron == false &&
                selectedSettlementType.equals("1")) {//cash
            return false;
        } else if (DataCenter.loginModel.isSaffron == false &&
                (selectedSettlementType.equals("" + PreferencesUtils.readBankIDFromPreferences())
                )) {

            return true;

        } else if (DataCenter.loginModel.isSaffron == true &&
                selectedSettlementType.equals("" + SAFFRON_CARD_READ_PAYMENT_TYPE)) {
            return true;
        }
        return false;

    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Looks up the factor id for the position and asks the server to free the table in the
     * background. Any exception becomes false, which jobDone reports under freeUpTable.
     */
    private void freeUpTheTable(final String positionId) {
        Log.d(TAG, "jobDone: positionId id=" + positionId);
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    long factorId = AccountingUtils.readFactorIdForPosition(positionId);
                    Boolean factorModel = DataCenter.freeUpTheTable(factorId);
                    return factorModel;
                } catch (Exception e) {
                    Log.e("VHB_TAG", "Freeup table Exception:" + e.getMessage());
                    return false;
                }

            }
        };
        Agent agent = new Agent(task, FREE_UP_TABLE, this, "در حال دریافت اطلاعات...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hands the amount, factor and position to PosUtils.startPayment with totanPosUtils.
     * onActivityResult later reports the result of request 1499 to that same instance.
     */
    private void payWithCard(String amount, String positionId, String positionTitle, long factorId) {
        Random random = new Random();
        int indexForWebServiceCall = random.nextInt(1000);
        if (factorModel != null &&
                factorModel.getSfcNo() != 0) {
            indexForWebServiceCall = (int) factorModel.getSfcNo();
        }
        PosUtils.startPayment(this, amount, factorId, factorModel,
                positionTitle, positionId,
                false, null, totanPosUtils);
    }

    /////////////////////////////// ANDRID POS CODES /////////////////////////////

    PosUtils.PardakhtNovinPosUtils pardakhtNovinPosUtilsInstance = new PosUtils.PardakhtNovinPosUtils();
    /**
     * Shared between payWithCard and the 1499 case of onActivityResult.
     */
    PosUtils.TotanPosUtils totanPosUtils = new PosUtils.TotanPosUtils();

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onError(@NotNull String error) {
        // Any printer error gets the same retry toast; the library's message is only logged.
        Toast.makeText(context, "مشکلی در چاپ بوجود آمده ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onError: msg=" + error);
    }

    @Override
    public void connectionFailed(@NotNull String error) {

    }

    ////////////////////////////////////////// END OF ANDRID POS CODES //////////////////////////////////////////

    private class SettlementProcessAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Position to settle, fixed at construction.
         */
        private final PositionModel.Position position;

        public SettlementProcessAsyncTask(PositionModel.Position position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Prices are refreshed for the assigned person when its id is above 0, otherwise for
            // the position.
            if (position.SFC_CPN_ID > 0) {
                FoodModel.update(MainActivity.context, 1, position.SFC_CPN_ID, true);
            } else {
                FoodModel.update(MainActivity.context, 1, position.getId(), true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The order sum is fetched inline after the background refresh. Code -80166 is a
            // warning; other codes are errors.
            WebServiceResult orderSum = DataCenter.getOrderSum("" + position.getId(), false);
            if (orderSum.getErrorCode() != 0) {
                if (orderSum.getErrorCode() == -80166) {
                    ToastUtils.showMagicLongToast(MainActivity.context, orderSum.getErrorDescription(), ToastUtils.MagicToastType.Warning);
                } else {
                    ToastUtils.showMagicLongToast(MainActivity.this, "خطا در دریافت مبلغ فاکتور " + orderSum.getErrorCode() + ":" + orderSum.getErrorDescription(), ToastUtils.MagicToastType.Error);
                }
                return;
            }
            if (orderSum.getResult() == null || ((AmountOfValuesToPay) orderSum.getResult()).customerDebt == null
                    || ((AmountOfValuesToPay) orderSum.getResult()).factorValue == null) {
                ToastUtils.showMagicLongToast(MainActivity.this, "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
                return;
            }
            BigDecimal factorValue = ((AmountOfValuesToPay) orderSum.getResult()).factorValue;
            BigDecimal customerDebt = ((AmountOfValuesToPay) orderSum.getResult()).customerDebt;
            boolean serviceValueIsPendingToFinalCalculation = ((AmountOfValuesToPay) orderSum.getResult()).serviceValueIsPendingToFinalCalculation;
            if (factorValue == null || customerDebt == null) {
                ToastUtils.showMagicLongToast(MainActivity.this, "خطا در دریافت مبلغ فاکتور - کد 123", ToastUtils.MagicToastType.Error);
                return;
            }
            // A pending service fee stops settlement before the dialog is built.
            if (serviceValueIsPendingToFinalCalculation) {
                ToastUtils.showMagicLongToast(MainActivity.this, R.string.SERVICE_FEE_IS_PENDING_TO_FINAL_CALCULATION, ToastUtils.MagicToastType.Info);
                return;
            }
            // The first row shows the formatted total and carries NO_BANK_SELECTED_KEY, so picking
            // it opens the order details. Each settlement type is then checked in order, and the
            // first matching rule adds its row.
            int bankId = PreferencesUtils.readBankIDFromPreferences();
            ArrayList<MenuModel> menuItems = new ArrayList<>();
            menuItems.add(new MenuModel("مبلغ صورت حساب: " + StringUtils.formatSimpleMoney(factorValue.toPlainString()),
                    "مشاهده جزئیات فاکتور", "#ffffff", NO_BANK_SELECTED_KEY, null, position));
            for (String settlementTitle : DataCenter.getSettlementType().keySet()) {
                int settlementId = (Integer) DataCenter.getSettlementType().get(settlementTitle);
                Log.d(TAG, "jobDone: settle id=" + settlementId);
                Log.d(TAG, "jobDone: settle bank id=" + bankId);
                // Cash, id 1, appears only with SettlementFactorInCash permission. Every other
                // type needs SettlementFactorByCardReader.
                if (settlementId == 1) {//cash
                    if (DataCenter.hasPermission("SettlementFactorInCash")) {
                        menuItems.add(new MenuModel(settlementTitle, null, "#BDBDBD", String.valueOf(settlementId), null, position));
                        Log.d(TAG, "jobDone:settle add " + settlementTitle);
                    }
                    continue;
                }
                // Card type 3 under loginModel.isSaffron and the stored bank id under Android POS
                // both get the card icon. The bank row is also marked as connected to the POS.
                if (DataCenter.loginModel.isSaffron && settlementId == SAFFRON_CARD_READ_PAYMENT_TYPE
                        && DataCenter.hasPermission("SettlementFactorByCardReader")) {
                    menuItems.add(new MenuModel(settlementTitle, null, "#BDBDBD", String.valueOf(settlementId),
                            R.drawable.ic_credit_card_check_outline_white_48dp, position));
                    Log.d(TAG, "jobDone:settle add " + settlementTitle);
                    continue;
                }
                if (bankId == settlementId && PreferencesUtils.isAndroidPosEnabled()
                        && DataCenter.hasPermission("SettlementFactorByCardReader")) {
                    menuItems.add(new MenuModel(settlementTitle, "متصل به اندروید پوز", "#FFF", String.valueOf(settlementId),
                            R.drawable.ic_credit_card_check_outline_white_48dp, position));
                    Log.d(TAG, "jobDone:settle add " + settlementTitle);
                    continue;
                }
                if (PreferencesUtils.isAndroidPosEnabled()) {
                    if (DataCenter.hasPermission("SettlementFactorByCardReader")) {
                        menuItems.add(new MenuModel(settlementTitle, null, "#BDBDBD", String.valueOf(settlementId), null, position));
                        Log.d(TAG, "jobDone:settle add " + settlementTitle);
                    }
                    continue;
                }
                if (DataCenter.hasPermission("SettlementFactorByCardReader")) {
                    menuItems.add(new MenuModel(settlementTitle, null, "#BDBDBD", String.valueOf(settlementId), null, position));
                    Log.d(TAG, "jobDone:settle add " + settlementTitle);
                }
            }
            // A debt above zero adds a note with the formatted amount and currency symbol. A debt
            // of 0 leaves the note null.
            String debtMessage = customerDebt.compareTo(BigDecimal.ZERO) > 0
                    ? "میزان بدهی قبلی مشتری معادل " + StringUtils.formatSimpleMoney(customerDebt.toPlainString()) + " "
                    + DataCenter.currencySymbol
                    + " می باشد. در صورت تمایل به تسویه این مبلغ یا بخشی از آن باید به صندوق مراجعه شود."
                    : null;
            new MenuDialog(MainActivity.this, "نحوه تسویه حساب", menuItems, MENU_ID_SETTLEMENT_TYPE, debtMessage).show();
        }
    }
}
