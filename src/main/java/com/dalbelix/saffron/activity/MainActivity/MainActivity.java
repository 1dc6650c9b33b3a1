/*
 * Drives the main screen over restaurant positions. It loads position categories into a horizontal
 * button list and a ViewPager2, turns menu choices on a position into server calls and follow-up
 * screens, and routes card payments to one of several Android POS helpers. Most server work runs
 * in a Task handed to an Agent tagged with a reporter ID, and jobDone branches on that ID, so a
 * new action needs both a tag and a matching branch. Static fields such as selectedPosition,
 * positionId and currentActionInProgress carry state from the position menu to later replies.
 * Payment results come back through onActivityResult by request code, or through the registered
 * launcher and configLauncher for two POS service types.
 */
package com.dalbelix.saffron.activity.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dalbelix.saffron.Helper.RetrySecheduledTask;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.LoginActivity.LoginActivity;
import com.dalbelix.saffron.activity.MessagesActivity.InboxActivity;
import com.dalbelix.saffron.activity.OrderDetailsActivity.OrderDetailsActivity;
import com.dalbelix.saffron.activity.OrderingActivity.OrderNewActivity;
import com.dalbelix.saffron.activity.PersonListActivity;
import com.dalbelix.saffron.activity.PosPrintActivity;
import com.dalbelix.saffron.activity.PositionSelectorActivity.PositionSelectorActivity2;
import com.dalbelix.saffron.activity.ReservationListActivity.ReservationListActivity;
import com.dalbelix.saffron.activity.RetryTransactionActivity.RetrySubmitTransactionsActivity;
import com.dalbelix.saffron.activity.interfaces.ListCallback;
import com.dalbelix.saffron.adapter.CategorizedMenuAdapter;
import com.dalbelix.saffron.adapter.OrderFoodListAdapter;
import com.dalbelix.saffron.adapter.PositionListRecyclerViewAdapter;
import com.dalbelix.saffron.component.menu.MenuDialog;
import com.dalbelix.saffron.component.question.TwoWayQuestionDialog;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.databinding.ActivityMainPagerBinding;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.AmountOfValuesToPay;
import com.dalbelix.saffron.model.AttendantInformation;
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
import com.dalbelix.saffron.model.PrintViewModelUorovo;
import com.dalbelix.saffron.model.WaitMethodClassResult;
import com.dalbelix.saffron.model.WebServiceResult;
import com.dalbelix.saffron.service.PrintService;
import com.dalbelix.saffron.utils.AccountingUtils;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.GlobalUtils;
import com.dalbelix.saffron.utils.P1000BroadcastReceiver;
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

import leo.utils.MainApplication;
import leo.utils.SafeBox;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Besides the activity lifecycle, it implements CEO (jobDone, getHandler, getContext), the
 * swipe-refresh listener and ListCallback. Both callback overloads from ListCallback are left
 * empty here.
 */
public class MainActivity extends AppCompatActivity implements CEO, SwipeRefreshLayout.OnRefreshListener, ListCallback {
    /**
     * Static handle to the current instance. onCreate overwrites it, and toasts, the battery check
     * and SettlementProcessAsyncTask reach the activity through it.
     */
    public static MainActivity context;
    public static final String FREE_UP_TABLE = "freeUpTable";
    private static final String TAG = "MainActivity";
    public String positionTitle;
    public static final String MENU_ID_SETTLEMENT_TYPE = "SETTLEMENT-TYPE";
    public static final String PAYMENT_RESULT = "PAYMENT-RESULT";
    public static final String UPDATE_POSITION = "UPDATE-POSITION";
    public static final int NO_CLICK_ITEM = -9999;
    /**
     * Menu item IDs, compared as text against the dialog result in jobDone's MENU-LOCATION branch.
     * "0" additionally starts the deposit-list lookup in the branch just before it.
     */
    public static final String UID_MENU_NEW_ORDER = "0";
    public static final String UID_MENU_EDIT_ORDER = "1";
    public static final String UID_MENU_MERGE = "2";
    public static final String UID_MENU_UNDO_MERGE = "3";
    public static final String UID_MENU_SETTLEMNT = "4";
    public static final String UID_MENU_RELOCATE_TABLE = "5";
    public static final String UID_MENU_DELETE_ORDER = "6";
    public static final String UID_MENU_SELECT_PERSON = "7";
    public static final String UID_MENU_PRINT_INVOICE = "8";
    public static final String UID_MENU_FREE_UP_TABLE = "9";
    public static final String UID_CHECK_PERMISSION_FOR_STTLEMENT_ON_THIS_POSITION = "10";
    /**
     * Key of the first settlement-menu row, the one showing the invoice total. Choosing that row
     * opens the read-only order details instead of starting a payment.
     */
    public static final String NO_BANK_SELECTED_KEY = "-2";
    /**
     * jobDone matches GET_DEPOSIT_LIST exactly but GET_FACTOR_INFORMATION by prefix. Prefix
     * matching is case-sensitive, so "getFactor" does not also catch
     * GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE.
     */
    public static final String GET_DEPOSIT_LIST = "GetDepositList-ticket2";
    public static final String GET_FACTOR_INFORMATION = "getFactor";
    public static final String GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE = "GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE";
    /**
     * Settlement type ID that counts as card-reader payment when loginModel.isSaffron is set.
     * isPaymentShouldBeDoneThroughAndroidPosCardReader tests the same value as the literal "3", so
     * the two must change together.
     */
    public static final int SAFFRON_CARD_READ_PAYMENT_TYPE = 3;
    public static ViewPager2 positionViewPager;
    /**
     * Set to true by showMenu just before it restores the previously selected category without
     * animation.
     */
    public static boolean refreshInProgress = false;
    private static LayoutInflater inflater = null;
    /**
     * Position ID shared by the new-order task, the deposit-list reply, printInvoice and the
     * factor-information reply. Each writer overwrites it, so a reply uses whichever position was
     * stored last.
     */
    public static String positionId = null;
    /**
     * Position from the last MENU-LOCATION callback. When the deposit list comes back empty, this
     * value is cast back to PositionModel.Position to open a new order.
     */
    public static Object dataContainerMenu;
    /**
     * Static so that a recreated activity can cancel the previous instance's retry task before it
     * creates its own.
     */
    public static RetrySecheduledTask retrySecheduledTask = null;
    /**
     * Set when a new-order choice meets a stale status. The next deposit-list reply clears the
     * flag and opens no screen.
     */
    public static boolean isPositionUpdating = false;
    public static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Position picked in the last MENU-LOCATION callback. The permission-check reply,
     * runFetchFactorInformationAndPrint and the factor-information reply all read it instead of
     * taking a parameter.
     */
    public static PositionModel.Position selectedPosition = null;
    public static int showSelectedPerson;
    public static boolean lowBattery;   //true => battery lower than 10%
    /**
     * Printer type read once in onCreate. printInvoice branches on this copy: 0 shows a toast, 2
     * uses DataCenter.cashBoxPrint and 3 goes through PosPrintActivity. The factor-information
     * reply reads the preference again instead.
     */
    public static int printer;
    public static String nameOfPositionListThatSelected;
    public static int lastSelectedPos = -1;
    /**
     * Set by showMenu. moveToSelectedFragment updates the button selection only while
     * staticPositionButtonsAdapter is non-null.
     */
    public static PositionListRecyclerViewAdapter staticPositionButtonsAdapter = null;
    public static LinearLayoutManager staticLayoutManager = null;
    public static RecyclerView.SmoothScroller smoothScroller = null;
    View retryButtonView;
    public Handler retryAndroidPosHandler = new Handler(Looper.getMainLooper());
    public int selectedPositionID;
    public static final String UPDATE_FOOD_MODEL = "UPDATE_FOOD_MODEL";
    public static final String IS_USER_ALLOWED_TO_SETTLE_OR_EDIT = "IS_USER_ALLOWED_TO_SETTLE_OR_EDIT";
    public static final int RELOCATION_REQUEST_CODE = 3;

    ActivityMainPagerBinding binding;
    /**
     * Amount last sent to the card terminal, already multiplied by 10 when the currency is toman.
     * The request-2499 result reports this stored value, so it has to be set before payWithCard is
     * called.
     */
    long mFactorTotalLongForAndroidPos;
    /**
     * Overwritten by the card flow with the order form's CustomerId; -1 means no order form has
     * been read yet.
     */
    int customerId = -1;

    public long getFactorTotalLongForAndroidPos() {
        return mFactorTotalLongForAndroidPos;
    }

    public void setFactorTotalLongForAndroidPos(long factorTotalLongForAndroidPos) {
        mFactorTotalLongForAndroidPos = factorTotalLongForAndroidPos;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    RecyclerView positionButtonsRecylcerView;
    private RelativeLayout divider;
    private FrameLayout header2;
    private FrameLayout header4;
    private String categoryId = null;
    TextView textViewPositions;
    /**
     * Position ID, as text, of the invoice being printed. startInvoicePrintingProcedure sets it,
     * and the order-sum reply reads it.
     */
    public static String currentPositionForPrintProcdeure;
    /**
     * Stopped on both logout paths and in onDestroy.
     */
    private UpdateInbox inboxUpdater;
    private Integer index;
    private int color = 0;
    private ImageView btnInbox;

    /**
     * Sub-factor of the position being paid by card. payWithCard passes it to
     * PosUtils.startPayment, and the factor-information reply replaces it before printing.
     */
    private FactorModelExtended factorModel;
    private OrderFoodListAdapter ofla;
    /**
     * Stays -1 until an order form or AccountingUtils supplies a value. The card flow refuses to
     * pay when factorId is not positive.
     */
    private long factorId = -1;
    private long factorNo = -1;
    /**
     * Which action the pending permission check is for. It lives in a static field and is read
     * only when the IS_USER_ALLOWED_TO_SETTLE_OR_EDIT reply arrives, so a second check started
     * before the first reply changes how the first reply is handled.
     */
    public static ActionInProgressBeforeCheckBussinesRule currentActionInProgress;
    /**
     * Editing leads to the editable order screen and Settlement to the settlement menu, but only
     * after the server allows the action.
     */
    public enum ActionInProgressBeforeCheckBussinesRule {
        Editing, Settlement
    }
    private CategorizedMenuAdapter adapter;
    /**
     * One helper per supported terminal, created with the activity. These same instances are
     * passed to PosUtils.startPayment and later receive onPaymentResult or onPaymentCanceled in
     * onActivityResult and configLauncher.
     */
    PosUtils.PardakhtNovinPosUtils pardakhtNovinPosUtilsInstance = new PosUtils.PardakhtNovinPosUtils();
    PosUtils.TotanPosUtils totanPosUtils = new PosUtils.TotanPosUtils();
    PosUtils.PECP1000PosUtils pecp1000PosUtils = new PosUtils.PECP1000PosUtils();
    PosUtils.SZZTPMDPosUtils szztPMDPosUtils = new PosUtils.SZZTPMDPosUtils();
    PosUtils.MaiaSP580PosUtils maiaSP580PosUtils = new PosUtils.MaiaSP580PosUtils();
    PosUtils.SadadPaxA910PosUtils sadadPaxA910PosUtils = new PosUtils.SadadPaxA910PosUtils();
    PosUtils.NewlandN910PosUtils newLandN910PosUtils = new PosUtils.NewlandN910PosUtils();
    PosUtils.UrovoI9100OmidpayPosUtils urovoI9100OmidpayPosUtils = new PosUtils.UrovoI9100OmidpayPosUtils();
    PosUtils.P10BehPardakhtPosUtils p10BehPardakhtPosUtils = new PosUtils.P10BehPardakhtPosUtils();

    /**
     * Registered only when one of the two launcher-based POS services is enabled. Otherwise this
     * static field keeps whatever value it already had.
     */
    public static ActivityResultLauncher<Intent> mLauncherMainActivity;

    private int retryListItemsCount = 0;

    /**
     * Sets up the screen; positions are loaded later, in onResume. The back callback and the
     * result launcher are registered first because AndroidX accepts registerForActivityResult only
     * before the activity reaches STARTED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleOnBackPressed();
        callOnLanucherForActivityResult();

        ((MainApplication) getApplication()).checkToInitNewLandN910SepAndroidPOSService();

        Log.d(TAG, "onCreate");
        // Forces left-to-right layout by giving the configuration an English locale, whatever the
        // device language is.
        Configuration configuration = getResources().getConfiguration();
        configuration.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        // From here on, both static references point at this instance and replace any earlier
        // activity.
        context = this;
        DataCenter.activity = this;

        binding = ActivityMainPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        saveLogo();

        divider = binding.divider;
        header4 = binding.header4;
        header2 = binding.header2;
        positionButtonsRecylcerView = binding.positionButtonsRecyclerView;

        swipeRefreshLayout = binding.srlInsuranceList;
        swipeRefreshLayout.setOnRefreshListener(this);
        btnInbox = binding.btnInbox;
        retryButtonView = binding.retryButtonView;
        textViewPositions = binding.textViewPositions;
        textViewPositions.setTypeface(SaffaronConstants.Font.YekanBakhHeavy);
        positionViewPager = binding.positionViewPager;
        // Keeps the inbox button's background colour when it is a plain ColorDrawable, and
        // transparent otherwise.
        color = Color.TRANSPARENT;
        Drawable background = btnInbox.getBackground();
        if (background instanceof ColorDrawable)
            color = ((ColorDrawable) background).getColor();

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inboxUpdater = new UpdateInbox(this);

        // Cancelling the old static task first keeps a single retry schedule when the activity is
        // recreated.
        if (retrySecheduledTask != null)
            retrySecheduledTask.cancel();

        retrySecheduledTask = new RetrySecheduledTask(this);

        Log.d(TAG, "onCreate: get sub");

        printer = PreferencesUtils.getSelectedPrinter();

        // The retry button is shown only when stored retry items exist. runScheduledRetryTasks
        // later toggles it again from the same preference count.
        retryListItemsCount = PreferencesUtils.getRetryListItemsCount();
        if (retryListItemsCount > 0){
            retryButtonView.setVisibility(View.VISIBLE);
            retryButtonView.setOnClickListener(v -> {
                Intent i = new Intent(this, RetrySubmitTransactionsActivity.class);
                startActivity(i);
            });
        }else{
            retryButtonView.setVisibility(View.GONE);
        }

        DataCenter.updateAddItemType();
    }

    /**
     * Registers the result launcher only for the two POS services that return JSON extras. Both
     * register the same callback, configLauncher, which checks again which service applies.
     */
    private void callOnLanucherForActivityResult() {
        boolean isUorovoi9100Omidpay = ((MainApplication) getApplication()).checkToInitUorovoi9100OmidPayAndroidPOSService();
        boolean isP10BehPardakht = ((MainApplication) getApplication()).checkToInitP10BehPardakhtAndroidPOSService();
        if (isUorovoi9100Omidpay) {
            PrintService printService = PrintService.getInstance();
            // Factory that lets ViewModelProvider build PrintViewModelUorovo with the PrintService
            // singleton; any other ViewModel class is rejected with IllegalArgumentException. The
            // resulting model is kept in a static field of the helper and bound to its service in
            // onStart.
            ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
                @NonNull
                @Override
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    if (modelClass.isAssignableFrom(PrintViewModelUorovo.class)) {
                        return (T) new PrintViewModelUorovo(printService);
                    }
                    throw new IllegalArgumentException("Unknown ViewModel class");
                }
            };
            PosUtils.UrovoI9100OmidpayPosUtils.printViewModelUorovo = new ViewModelProvider(this, factory).get(PrintViewModelUorovo.class);
            mLauncherMainActivity =
                    registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                            result -> {
                                configLauncher(result);
                            });

        } else if (isP10BehPardakht) {
            mLauncherMainActivity =
                    registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                            result -> {
                                configLauncher(result);
                            });
        }
    }

    /**
     * Turns a launcher result into a Bundle for the matching helper. RESULT_CANCELED reports a
     * cancel, and any other code needs the expected string extra or nothing is reported. A JSON
     * parse failure is only logged, so the helper then gets neither a result nor a cancel.
     */
    private void configLauncher(ActivityResult result) {
        boolean isUorovoi9100Omidpay = ((MainApplication) getApplication()).checkToInitUorovoi9100OmidPayAndroidPOSService();
        boolean isP10BehPardakht = ((MainApplication) getApplication()).checkToInitP10BehPardakhtAndroidPOSService();
        Log.d("P10_RESULT", "resultCode=" + result.getResultCode());

        if (isUorovoi9100Omidpay && urovoI9100OmidpayPosUtils != null) {
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                urovoI9100OmidpayPosUtils.onPaymentCanceled();
            } else if (result.getData() != null && result.getData().getStringExtra("PaymentData") != null) {
                String json = result.getData().getStringExtra("PaymentData");
                try {
                    JSONObject obj = new JSONObject(json);

                    // Convert JSONObject fields to Bundle
                    Bundle bundle = new Bundle();
                    bundle.putString("applicationId", obj.optString("applicationId"));
                    // A missing result field is sent as -2. A value that is not an integer makes
                    // getInt throw, which ends in the catch.
                    if (obj.has("result")) {
                        bundle.putInt("result", obj.getInt("result"));
                    } else {
                        bundle.putInt("result", -2);
                    }

                    bundle.putString("message", obj.optString("message"));
                    bundle.putString("totalAmount", obj.optString("totalAmount"));
                    bundle.putString("purchaseId", obj.optString("purchaseId"));
                    bundle.putString("transactionType", obj.optString("transactionType"));
                    bundle.putString("rrn", obj.optString("rrn"));
                    bundle.putString("stan", obj.optString("stan"));
                    bundle.putString("dateTime", obj.optString("dateTime"));
                    bundle.putString("bankName", obj.optString("bankName"));
                    bundle.putString("cardNumber", obj.optString("cardNumber"));
                    bundle.putString("encryptedCardNumber", obj.optString("encryptedCardNumber"));
                    bundle.putString("terminalId", obj.optString("terminalId"));
                    bundle.putString("merchantName", obj.optString("merchantName"));

                    // Pass the bundle to the handler
                    urovoI9100OmidpayPosUtils.onPaymentResult(bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "UOROVO => Failed to parse PAYMENT_DATA JSON", e);
                }
            }
        } else if (isP10BehPardakht && p10BehPardakhtPosUtils != null) {
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                p10BehPardakhtPosUtils.onPaymentCanceled();
            } else if (result.getData() != null && result.getData().getStringExtra("paymentResult") != null) {
                String json = result.getData().getStringExtra("paymentResult");
                Log.d("p10behpardakht : ", "" + json);
                try {
                    JSONObject obj = new JSONObject(json);

                    // Convert JSONObject fields to Bundle
                    Bundle bundle = new Bundle();
                    bundle.putString("applicationId", obj.optString("applicationId"));
                    // This terminal's resultCode text is mapped onto the same result key: "000"
                    // becomes 0, any other text -1, and an absent field -2. For example, "051"
                    // gives -1.
                    if (!obj.has("resultCode"))
                        bundle.putInt("result", -2);
                    else {
                        if (obj.optString("resultCode").equals("000"))
                            bundle.putInt("result", 0);
                        else
                            bundle.putInt("result", -1);
                    }

                    // Maps this terminal's field names onto the bundle keys message, totalAmount,
                    // rrn, cardNumber and terminalId. Date and time travel as separate keys here.
                    bundle.putString("message", obj.optString("resultDescription"));
                    bundle.putString("totalAmount", obj.optString("transactionAmount"));
                    bundle.putString("rrn", obj.optString("referenceID"));
                    bundle.putString("date", obj.optString("dateOfTransaction"));
                    bundle.putString("time", obj.optString("timeOfTransaction"));
                    bundle.putString("cardNumber", obj.optString("maskedCardNumber"));
                    bundle.putString("terminalId", obj.optString("terminalID"));
                    bundle.putString("timeOfTransaction", obj.optString("timeOfTransaction"));

                    // Pass the bundle to the handler
                    p10BehPardakhtPosUtils.onPaymentResult(bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "UOROVO => Failed to parse PAYMENT_DATA JSON", e);
                }
            }
        }
    }

    /**
     * Back never closes the activity. The callback, tied to this activity's lifecycle, only opens
     * the logoff confirmation.
     */
    private void handleOnBackPressed() {
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logoff();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Asks DataCenter for the logo, passing the MD5 of the last saved one. A reply longer than 20
     * characters is treated as new Base64 image data: its hash is stored and the decoded bitmap is
     * written to internal storage. A shorter reply leaves the saved logo in place.
     */
    private void saveLogo() {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        String logoMd5 = sharedPreferences.getString("logo_MD5", "");
        Log.d(TAG, "onCreate: logoMd5=" + logoMd5);
        String base64 = DataCenter.getLogo(logoMd5);
        if (base64.length() > 20) {
            String serverLogoMd5 = getMD5EncryptedString(base64);
            // The stored hash is taken over the Base64 text as received, the same form that
            // getMD5EncryptedString logs below.
            sharedPreferences.edit().putString("logo_MD5", serverLogoMd5).apply();
            Bitmap bitmap = getBitampFromBase64(base64.getBytes());
            saveToMemory(bitmap);
        } else {
            Log.d(TAG, "onCreate: logo not changed");
        }

        Log.d(TAG, "onCreate: base64-MD5=" + getMD5EncryptedString(base64));
    }

    /**
     * Reads the retry list's current size from preferences, hides the retry button at zero and
     * shows it otherwise. It leaves the button alone before onCreate has bound the view.
     */
    public void runScheduledRetryTasks(boolean showToast) {
        if (showToast)
            ToastUtils.showShortToast(this, "تلاش مجدد جهت ارسال تراکنشهای ناتمام انجام شد");
        if (retryButtonView != null) {
            int retrtyCount = PreferencesUtils.getRetryListItemsCount();
            if (retrtyCount == 0)
                retryButtonView.setVisibility(View.GONE);
            else
                retryButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the bitmap as savedImage/logo.jpg under the app's internal files directory at JPEG
     * quality 100, deleting any earlier file first. Errors, including a null bitmap from a failed
     * decode, are printed and not passed on.
     */
    public void saveToMemory(Bitmap bitmap) {
        File myDir = new File(getFilesDir().getPath() + "/savedImage/");
        myDir.mkdirs();

        Random generator = new Random();

        String fname = "logo.jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64-decodes the text bytes, then decodes the image. BitmapFactory returns null when the
     * bytes are not a supported image.
     */
    private Bitmap getBitampFromBase64(byte[] decodedString) {

        decodedString = Base64.decode(decodedString, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    /**
     * Returns the MD5 of the string's bytes, in the platform default charset, as 32 lowercase hex
     * digits.
     */
    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        mdEnc.update(encTarget.getBytes());
        // BigInteger drops leading zero digits, so the loop pads the result. A digest starting
        // with byte 0x0a gives 31 characters, and one '0' is prepended.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Asks for confirmation under reporter ID "unlink". A "1" answer reaches unlinkPositions
     * through jobDone.
     */
    @SuppressWarnings("unused")
    public void btnUnlinkAllLinked_OnClick(View view) {
        new TwoWayQuestionDialog(MainActivity.this, "آیا میخواهید کلیه ادغام ها حذف شوند؟", "بله", "خیر", true, "unlink").show();
    }

    @SuppressWarnings("unused")
    public void btnExit_OnClick(View view) {
        logoff();
    }

    /**
     * Logs out without asking: it stops the inbox updater and the retry task, clears
     * DataCenter.isLoggedIn and replaces this screen with LoginActivity. jobDone's confirmed EXIT
     * branch runs the same steps.
     */
    public void forceLogoff(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
        inboxUpdater.stop();
        retrySecheduledTask.stop();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        DataCenter.isLoggedIn = false;
        startActivity(loginIntent);
        finish();
    }

    /**
     * Only opens the confirmation. The logout itself happens in jobDone when the EXIT dialog
     * reports "1".
     */
    public void logoff() {
        new TwoWayQuestionDialog(MainActivity.this, "آیا مایل به خروج از حساب کاربری خود هستید؟", "بلی", "خیر", true, "EXIT").show();
    }

    @SuppressWarnings("unused")
    public void btnInbox_OnClick(View view) {
        Intent inboxIntent = new Intent(this, InboxActivity.class);
        startActivity(inboxIntent);
    }

    /**
     * Null or zero shows the no-message icon, and any other count shows the unread icon. The
     * button is made visible in both cases.
     */
    private void updateInboxTitle(Integer val) {
        if (val == null || val == 0) {
            btnInbox.setImageResource(R.drawable.ic_message_no);
            btnInbox.setVisibility(View.VISIBLE);
        } else {
            btnInbox.setImageResource(R.drawable.ic_message_unread);
            btnInbox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Main-looper handler exposed through getHandler. showMenu also uses it to post the delayed
     * category restore.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Every resume clears the cpn_idName cache and reloads positions. It then reads the battery
     * level from the sticky ACTION_BATTERY_CHANGED broadcast, which registerReceiver returns when
     * given a null receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        DataCenter.cpn_idName = new HashMap<>();
        updatePositions();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        int level = context.registerReceiver(null, ifilter).getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // A missing level extra yields -1, which also counts as low battery. Low battery blocks
        // card settlement and printing on printer 3.
        if (level < 10) {
            lowBattery = true;
        } else {
            lowBattery = false;
        }
    }

    /**
     * On every start, binds the print view model to its service when that POS service is enabled.
     * The model was created in callOnLanucherForActivityResult during onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        boolean isUorovoi9100Omidpay = ((MainApplication) getApplication()).checkToInitUorovoi9100OmidPayAndroidPOSService();
        if (isUorovoi9100Omidpay)
            PosUtils.UrovoI9100OmidpayPosUtils.printViewModelUorovo.bindService(this);
    }

    /**
     * Reloads position data off the main thread. The task returns null on success or an error
     * message on failure, and the Agent is tagged UPDATE_POSITION, the prefix jobDone checks
     * before it rebuilds the menu. The header views are hidden here and shown again by showMenu.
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
        hidePositionsUiElements();
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void hidePositionsUiElements() {
        if (divider != null)
            divider.setVisibility(View.INVISIBLE);
        if (header2 != null)
            header2.setVisibility(View.INVISIBLE);
        if (header4 != null)
            header4.setVisibility(View.INVISIBLE);
    }

    /**
     * Calls DataCenter.unlinkAllLinked directly on the calling thread, not in a Task. Error code
     * -80181 is shown as a warning, other errors as errors and success as success. Positions are
     * reloaded whatever the outcome.
     */
    public void unlinkPositions() {
        WebServiceResult<String> webServiceResult = DataCenter.unlinkAllLinked();
        if (webServiceResult.gotErrors()) {
            if (webServiceResult.getErrorCode() == -80181) {
                ToastUtils.showMagicLongToast(this, webServiceResult.getResult(), ToastUtils.MagicToastType.Warning);
            } else {
                ToastUtils.showMagicLongToast(this, webServiceResult.getResult(), ToastUtils.MagicToastType.Error);
            }
        } else {
            ToastUtils.showMagicLongToast(this, webServiceResult.getResult(), ToastUtils.MagicToastType.Success);
        }
        updatePositions();
    }

    /**
     * Dispatches results by request code. 1 comes from the merge selector, RELOCATION_REQUEST_CODE
     * from the relocation selector, and 2 is ignored. Each remaining code calls exactly one POS
     * helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (data != null) {
                // String concatenation turns a missing extra into the text "null" rather than
                // null. The link call runs through an Agent tagged link2Position, and jobDone only
                // shows its reply as a toast.
                final String positionId = "" + data.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                final String sourcePositionId = "" + data.getExtras().getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID);
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            return DataCenter.link2Position(sourcePositionId, positionId);
                        } catch (Exception e) {
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }
                    }
                };
                Agent agent = new Agent(task, "link2Position", this, "در حال انجام عملیات");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (requestCode == 2) {
            // nothing to handle for this request
        } else if (requestCode == RELOCATION_REQUEST_CODE) {
            if (data != null) {
                // Relocation runs synchronously here. A null result, a true result and anything
                // else each get their own toast; the last one includes the error code and
                // description.
                final String positionId = "" + data.getExtras().getString(SaffaronConstants.ActivityKeys.POSITION_ID);
                final String sourcePositionId = "" + data.getExtras().getString(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID);
                WebServiceResult<Boolean> webServiceResult =
                        DataCenter.relocation(sourcePositionId, positionId);
                if (webServiceResult == null) {
                    ToastUtils.showMagicLongToast(MainActivity.this, "خطا در دریافت اطلاعات جابجایی میز از وب سرویس", ToastUtils.MagicToastType.Error);
                } else if (webServiceResult.getResult()) {
                    ToastUtils.showMagicShortToast(MainActivity.this, "جابجایی با موفقیت انجام شد", ToastUtils.MagicToastType.Success);
                } else {
                    ToastUtils.showMagicLongToast(MainActivity.this, "خطا در جابجایی میز" + webServiceResult.getErrorCode() + ":" + webServiceResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                }
            }
        } else if (requestCode == 1399) {
            // Handled only when the configured POS type is one of the two that use this helper.
            // RESULT_OK without data shows an invalid-response message, and other result codes are
            // ignored.
            if (pardakhtNovinPosUtilsInstance != null) {
                if (PreferencesUtils.getAndroidPosType() == PreferencesUtils.AndroidPosType.TECHNO_P10_WITH_PARDAKHT_NOVIM_INTERFACE
                        || PreferencesUtils.getAndroidPosType() == PreferencesUtils.AndroidPosType.PARDAKHT_NOVIN_UROVO_I9000S) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            String jsonResult = data.getExtras().getString("Result");
                            pardakhtNovinPosUtilsInstance.onPaymentResult(jsonResult);
                        } else
                            ToastUtils.showLongToast(this, R.string.pardakht_novin_invalid_result_response);
                    } else if (resultCode == RESULT_CANCELED) {
                        pardakhtNovinPosUtilsInstance.onPaymentCanceled();
                    }
                }
            }
        } else if (requestCode == 1499) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getBundleExtra("response");
                totanPosUtils.onPaymentResult(b);
            }
            if (resultCode == RESULT_CANCELED) {
                totanPosUtils.onPaymentCanceled();
            }
        } else if (requestCode == 2399) {
            // This terminal cancels with -2, not RESULT_CANCELED. Codes 0, RESULT_OK (-1) and -3
            // pass the bundle on only when its action is "Purchase", ignoring case. Every other
            // code except -2 shows the invalid-response message.
            if (PreferencesUtils.getAndroidPosType() == PreferencesUtils.AndroidPosType.RAHYAB_SZZT_KS8223_OR_A75_WITH_PMD_INTERFACE) {
                if (szztPMDPosUtils != null) {
                    if (resultCode != RESULT_CANCELED && resultCode != RESULT_OK && resultCode != -3) {
                        if (resultCode == -2) {
                            szztPMDPosUtils.onPaymentCanceled();
                        } else
                            ToastUtils.showLongToast(this, R.string.szzt_pmd_invalid_result_reresponse);
                    } else {
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null && bundle.containsKey("action") && bundle.getString("action").equalsIgnoreCase("Purchase"))
                                szztPMDPosUtils.onPaymentResult(bundle, resultCode);
                            else
                                ToastUtils.showLongToast(this, R.string.szzt_pmd_invalid_result_reresponse);
                        } else
                            ToastUtils.showLongToast(this, R.string.szzt_pmd_invalid_result_reresponse);
                    }
                }
            }
        } else if (requestCode == 2499) {
            // Here 1 means success and RESULT_OK (-1) means failure. Both report the amount stored
            // by setFactorTotalLongForAndroidPos as text, so 1250000 is passed as "1250000". 0
            // cancels, and other codes are ignored.
            if (resultCode == 1) {
                if (data != null)
                    Log.v("VHB_TAG", "Bundle:" + data.toString());
                else
                    Log.v("VHB_TAG", "Null Data");
                maiaSP580PosUtils.onPaymentResult(String.valueOf(getFactorTotalLongForAndroidPos()), true, null);
            } else if (resultCode == -1) {
                maiaSP580PosUtils.onPaymentResult(String.valueOf(getFactorTotalLongForAndroidPos()), false, null);
            } else if (resultCode == 0)
                maiaSP580PosUtils.onPaymentCanceled();
        } else if (requestCode == 2599) {
            // Result code 0 or 400 counts as a cancel. Otherwise the extras go to the helper, or
            // null when none came back.
            if (resultCode == 0 || resultCode == 400)
                sadadPaxA910PosUtils.onPaymentCanceled();
            else if (data != null && data.getExtras() != null)
                sadadPaxA910PosUtils.onPaymentResult(data.getExtras());
            else
                sadadPaxA910PosUtils.onPaymentResult(null);
        } else if (requestCode == 2699) {
            // Same pattern, but only 0 counts as a cancel. Request 2799 below repeats it for the
            // helper that configLauncher also calls.
            if (resultCode == 0)
                newLandN910PosUtils.onPaymentCanceled();
            else if (data != null && data.getExtras() != null)
                newLandN910PosUtils.onPaymentResult(data.getExtras());
            else
                newLandN910PosUtils.onPaymentResult(null);
        } else if (requestCode == 2799) {
            if (resultCode == 0)
                urovoI9100OmidpayPosUtils.onPaymentCanceled();
            else if (data != null && data.getExtras() != null)
                urovoI9100OmidpayPosUtils.onPaymentResult(data.getExtras());
            else
                urovoI9100OmidpayPosUtils.onPaymentResult(null);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Validation runs only on calls where counterForSkip is a multiple of counterForSkipStep; with
     * a step of 5, that is counts 0, 5, 10 and so on. The unread count is refreshed on every call.
     */
    public void runScheduleTasks() {
        if (DataCenter.counterForSkip % DataCenter.counterForSkipStep == 0) {
            doValidatitionProcedure();
        }
        updateInbox();
    }

    /**
     * A failure logs the user off only when getFailedValidationCounter is already 3 or more. Below
     * that the counter is raised, and any success resets it. Starting from 0, three failures take
     * it to 3 and the fourth logs off.
     */
    private void doValidatitionProcedure() {
        //-------------------Validation---------------------//
        String failResult = DataCenter.validateMe();
        if (failResult != null) {
            if (DataCenter.getFailedValidationCounter() >= 3) { // 3 times failed then logoff user
                forceLogoff(failResult);
            } else {
                DataCenter.increaseValidationFailedCounter();
            }
        } else {
            DataCenter.resetValidationFailedCounter();
        }
        //====================end validation====================//
    }

    @Override
    public void callback(String positionID, IdName idname) {

    }

    public void updateInbox() {
        //#############Inbox Message Count########################//
        Integer val = DataCenter.getUnreadMessageCount();
        updateInboxTitle(val);
    }


    @Override
    public void onBackPressed() {
        logoff();
    }

    /**
     * Rebuilds the category buttons and the pager from PositionModel's category list. When the
     * list is empty, the button list loses its adapter. Any exception is printed and swallowed.
     */
    public void showMenu() {
        try {
            Log.v("DBG_TAG", "Show Menu");
            showPositionsUiElements();
            ArrayList<PositionModel.PositionCategory> categories = null;
            ArrayList<String> buttonsTitle = new ArrayList<>();
            if (PositionModel.getPositionCategoryList() != null && PositionModel.getPositionCategoryList().size() > 0) {
                categories = new ArrayList();
                categories.addAll(PositionModel.getPositionCategoryList());

                for (PositionModel.PositionCategory category :
                        PositionModel.getPositionCategoryList()) {
                    // Null categories get no title but stay in the copied list, so button and page
                    // indices still line up with the source list.
                    if (category != null) {
                        buttonsTitle.add("" + category.getName());
                    }
                }
                staticLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                smoothScroller =
                        new androidx.recyclerview.widget.LinearSmoothScroller(context) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }
                        };
                if (positionButtonsRecylcerView != null) {
                    positionButtonsRecylcerView.setLayoutManager(staticLayoutManager);
                    positionButtonsAdapter = new PositionListRecyclerViewAdapter(this, categories,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(PositionModel.PositionCategory item, int index) {
                                    moveToSelectedFragment(index, true);
                                }
                            });

                    // The adapter's selected index is static and survives the rebuild. It is
                    // restored only while still in range: index 4 with three categories is out of
                    // range, so the selection falls back to 0. The restore is posted 10 ms later
                    // so it runs after setAdapter below, and it moves without animation.
                    final int previouslySelectedCategoryIndexBeforeRefresh = PositionListRecyclerViewAdapter.getSelectedCategoryIndex();
                    if (previouslySelectedCategoryIndexBeforeRefresh >= 0 && previouslySelectedCategoryIndexBeforeRefresh <= categories.size() - 1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshInProgress = true;
                                moveToSelectedFragment(previouslySelectedCategoryIndexBeforeRefresh, false);
                            }
                        }, 10);
                    } else
                        PositionListRecyclerViewAdapter.setSelectedCategoryIndex(0);
                    positionButtonsRecylcerView.setAdapter(positionButtonsAdapter);
                    staticPositionButtonsAdapter = positionButtonsAdapter;
                }
            } else {
                positionButtonsRecylcerView.setAdapter(null);
            }

            // The pager gets a fresh adapter on every refresh, built from the same copied list as
            // the buttons.
            if (categories != null && categories.size() > 0) {
                PositionsPagerAdapter positionsPagerAdapter =
                        new PositionsPagerAdapter(this.getSupportFragmentManager(), this.getLifecycle(), categories);

                positionViewPager.setAdapter(positionsPagerAdapter);
            } else {
                makeViewPagerListPositionsEmpty();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PositionModel.PositionCategory item, int index);
    }

    private void showPositionsUiElements() {
        if (divider != null)
            divider.setVisibility(View.VISIBLE);
        if (header2 != null)
            header2.setVisibility(View.VISIBLE);
        if (header4 != null)
            header4.setVisibility(View.VISIBLE);
    }

    PositionListRecyclerViewAdapter positionButtonsAdapter = null;

    /**
     * Keeps the buttons and the pager on the same index. The pager moves only when the index is
     * below its item count; the buttons update regardless.
     */
    private void moveToSelectedFragment(int index, boolean animateScroll) {
        Log.v("DBG_TAG", "moveToSelectedFragment - Index:" + index);
        if (staticPositionButtonsAdapter != null) {
            PositionListRecyclerViewAdapter.updateSelectedPosition(index);
            staticPositionButtonsAdapter.notifyDataSetChanged();
        }
        if (positionViewPager != null) {
            if (positionViewPager.getAdapter() != null && index < positionViewPager.getAdapter().getItemCount())
                positionViewPager.setCurrentItem(index, animateScroll);
        }
    }

    private void makeViewPagerListPositionsEmpty() {
    }

    @Override
    public void callback(String positionID, String result) {

    }

    /**
     * Central callback, with each argument used as the casts below show. reporterID names the
     * action and result carries a dialog answer or task status. dataContainer holds the task's
     * return value or the dialog's attached object, and whoAmI the reporting dialog. The branches
     * are plain ifs, not else-ifs, so one call can hit several; MENU-LOCATION with "0" runs two of
     * them.
     */
    @Override
    public void jobDone(final String reporterID, final String result, final Object dataContainer, Object whoAmI) {
        // If the reload finds no categories, only an info toast is shown. The header views stay
        // hidden and the previous adapters are not replaced.
        if (reporterID.startsWith(UPDATE_POSITION)) {
            if (PositionModel.getPositionCategoryList() == null || PositionModel.getPositionCategoryList().size() == 0) {
                ToastUtils.showMagicLongToast(this, R.string.no_table_categories_is_defined, ToastUtils.MagicToastType.Info);
            } else
                showMenu();
        }

        if (reporterID.equals(GET_DEPOSIT_LIST)) {
            try {
                // SRE_ID is reset before the reply is inspected. A null reply becomes empty text,
                // which JSONArray rejects, so it ends in the error toast, as does an error message
                // returned by the task.
                DataCenter.SRE_ID = -1;
                JSONArray jsonArray = new JSONArray(dataContainer == null ? "" : dataContainer.toString());
                if (isPositionUpdating == false) {
                    // Any deposit entry sends the user to the reservation list for the position
                    // first. With none, a new, editable order opens directly for the stored menu
                    // position.
                    if (jsonArray.length() > 0) {
                        Intent intent = new Intent(this, ReservationListActivity.class);
                        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
                        startActivity(intent);
                    } else {
                        PositionModel.Position model = (PositionModel.Position) dataContainerMenu;
                        Intent i = new Intent(this, OrderNewActivity.class);
                        i.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, "" + model.getId());
                        i.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, model.getPositionCategory().getId());
                        i.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, false);
                        i.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, true);
                        startActivity(i);
                    }
                } else {
                    isPositionUpdating = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, getString(R.string.error_data) + ex.getMessage() + ex.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        // A confirmed delete dialog carries the position ID after the "DO-" prefix, so "DO-42"
        // deletes the order of position 42. The reply comes back as deleteOrder below.
        if (reporterID.startsWith("DO-") && result.equals("1")) {
            Task task = new Task() {
                @Override
                public Object runTask() {
                    try {
                        return DataCenter.deleteOrder(reporterID.substring(3));
                    } catch (Exception e) {
                        return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                    }
                }
            };
            Agent agent = new Agent(task, "deleteOrder", this, "در حال انجام عملیات");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // deleteOrder and unlinkLinked replies reload the positions. link2Position only shows its
        // reply.
        if (reporterID != null) {
            if (reporterID.equals("deleteOrder")) {
                Toast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT).show();
                updatePositions();
            } else if (reporterID.equals("unlinkLinked")) {
                updatePositions();
            } else if (reporterID.equals("link2Position")) {
                Toast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        if (reporterID.equals("EXIT") && result.equals("1")) {
            inboxUpdater.stop();
            retrySecheduledTask.stop();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            DataCenter.isLoggedIn = false;
            startActivity(loginIntent);
            finish();
        }
        if (reporterID.equals("unlink") && result.equals("1")) {
            unlinkPositions();
        }
        // result is the key of the chosen settlement menu row, and dataContainer is the position
        // the row was built with. The invoice-total row opens the read-only details. A card type
        // with the Android POS enabled runs the card flow, and every other type is settled through
        // DataCenter.settlement in an Agent tagged PAYMENT_RESULT.
        if (reporterID.equals(MENU_ID_SETTLEMENT_TYPE)) {
            String selectedSettlementType = result;
            Log.d(TAG, "jobDone: settlement type=" + result);
            Log.d(TAG, "jobDone: printer=" + printer);
            DataCenter.positionId = ((PositionModel.Position) dataContainer).getId();

            MenuDialog dialog = (MenuDialog) whoAmI;
            PositionModel.Position pin = (PositionModel.Position) dataContainer;

            if (selectedSettlementType.equals(NO_BANK_SELECTED_KEY)) {
                showOrderDetails(pin, false);
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (selectedSettlementType.equals(NO_BANK_SELECTED_KEY) && !DataCenter.loginModel.isSaffron) {
                    Toast.makeText(this, getString(R.string.no_bank_selected_in_settings), Toast.LENGTH_LONG).show();
                } else {
                    // Card flow: every step up to payWithCard runs directly on this thread. It
                    // fetches the sub-factor, the order form, the food prices and the invoice
                    // amount in that order, and any failed step returns with a toast before the
                    // terminal starts.
                    if (PreferencesUtils.isAndroidPosEnabled() && isPaymentShouldBeDoneThroughAndroidPosCardReader(selectedSettlementType)) {
                        if (lowBattery) {
                            Toast.makeText(context, "شارژ دستگاه کمتر از حد مجاز است،امکان تسویه حساب وجود ندارد", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Kept in the factorModel field because payWithCard passes it on to the
                        // POS helper.
                        factorModel = DataCenter.getSubFactor("" + pin.getId());
                        WaitMethodClassResult orderFormWebServiceResult = DataCenter.getOrder("" + pin.getId());

                        // getOrder signals success with errorCode 1, unlike the WebServiceResult
                        // calls here, which use 0.
                        if (orderFormWebServiceResult.errorCode != 1) {
                            showFetchOrderError(this, orderFormWebServiceResult);
                            return;
                        }

                        JSONObject orderForm;
                        try {
                            orderForm = new JSONObject(orderFormWebServiceResult.result);
                            Log.d(TAG, "showOrderDetails: orderform=" + orderFormWebServiceResult.result);
                        } catch (Exception ex) {
                            ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات سفارش" + reporterID, ToastUtils.MagicToastType.Error);
                            return;
                        }

                        List<OrderHolderModel> orderHolderList = new ArrayList<>();

                        Integer customerCount;
                        JSONArray orderList;
                        factorId = -1;

                        try {
                            customerCount = orderForm.getInt("CustomerCount");
                            orderList = orderForm.getJSONArray("Order");
                            factorId = orderForm.getLong("FctID");
                            factorNo = orderForm.getLong("FctNO");
                            customerId = orderForm.getInt("CustomerId");
                            int positionId = orderForm.getInt("PositionId");

                            // Prices are refreshed for the order's customer when one is set, and
                            // for the position otherwise.
                            if (customerId > 0)
                                FoodModel.update(this, 1, customerId, false);
                            else
                                FoodModel.update(this, 1, positionId, false);

                            WebServiceResult<List<OrderHolderModel>> webServiceResultParseOrder = DataCenter.parseOrder(orderList);

                            if (webServiceResultParseOrder.getErrorCode() != 0) {
                                ToastUtils.showMagicLongToast(this, webServiceResultParseOrder.getErrorDescription(), ToastUtils.MagicToastType.Error);
                                return;
                            }
                            orderHolderList = webServiceResultParseOrder.getResult();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.error_reading_factor_id, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // An order form without a positive FctID stops the payment, since
                        // payWithCard is given this ID.
                        if (factorId <= 0) {
                            Toast.makeText(context, R.string.error_reading_factor_id, Toast.LENGTH_LONG).show();
                            return;
                        }
                        ofla = new OrderFoodListAdapter(orderHolderList, this, "-1");
                        // The amount is recomputed from the parsed order lines, together with the
                        // customer count, customer, factor ID and factor number just read from the
                        // order form.
                        WebServiceResult<InvoiceHeadings> webServiceReuslt = DataCenter.fetchFactorAmount(ofla.getDataList(), false, pin != null ? "" + pin.getId() : null, customerCount, customerId, factorId, factorNo);
                        if (webServiceReuslt.getErrorCode() != 0) {
                            ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور " + webServiceReuslt.getErrorCode() + ":" + webServiceReuslt.getErrorDescription(), ToastUtils.MagicToastType.Error);

                            return;
                        }

                        if (webServiceReuslt.getResult() == null) {
                            ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
                            return;
                        }
                        BigDecimal totalAmount = webServiceReuslt.getResult().Total;
                        boolean serviceValueIsPendingToFinalCalculation = webServiceReuslt.getResult().ServiceFeeIsPendingToSettlementTime;

                        // longValue drops any fraction, so 1250.75 becomes 1250.
                        long totalAmountLong;
                        try {
                            totalAmountLong = totalAmount.longValue();
                        } catch (Exception ex) {
                            ToastUtils.showMagicLongToast(this, "خطا در دریافت مبلغ فاکتور - خطا در تبدیل مقدار عددی", ToastUtils.MagicToastType.Error);
                            ex.printStackTrace();
                            return;
                        }

                        // A service fee still pending until settlement time stops the payment
                        // before any terminal is started.
                        if (serviceValueIsPendingToFinalCalculation) {
                            ToastUtils.showMagicLongToast(this, R.string.SERVICE_FEE_IS_PENDING_TO_FINAL_CALCULATION, ToastUtils.MagicToastType.Info);
                            return;
                        }

                        // An unknown currency symbol also stops the payment, since the conversion
                        // below could not be chosen.
                        if (DataCenter.getCurrentCurrencySymbol() == GlobalUtils.CurrnecySymbol.UKNOWN) {
                            ToastUtils.showMagicLongToast(this, R.string.INVALID_CURRENCY_SYMBOL, ToastUtils.MagicToastType.Error);
                            return;
                        }
                        // Amounts in toman are multiplied by 10 before they reach the terminal, so
                        // 125000 becomes 1250000. The stored value is what the 2499 result branch
                        // reports later.
                        if (DataCenter.getCurrentCurrencySymbol() == GlobalUtils.CurrnecySymbol.TOMAN) {
                            ToastUtils.showMagicLongToast(this, R.string.CONVERTING_TOMAN_TO_RIALS, ToastUtils.MagicToastType.Info);
                            totalAmountLong = totalAmountLong * 10L;
                        }
                        setFactorTotalLongForAndroidPos(totalAmountLong);
                        payWithCard(getFactorTotalLongForAndroidPos(), "" + pin.getId(), pin.getTitle(), factorId);

                    } else { // must do settlement without android pos

                        {
                            Log.d(TAG, "jobDone: pay withot android pos bank=" + result);
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Settlement without the terminal parses the selected key as the
                            // integer settlement type, so "1" settles with type 1. The reply is
                            // handled in the PAYMENT_RESULT branch.
                            Task task = new Task() {
                                @Override
                                public Object runTask() {
                                    return DataCenter.settlement("" + ((PositionModel.Position) dataContainer).getId(), Integer.valueOf(selectedSettlementType));
                                }
                            };
                            Agent agent = new Agent(task, PAYMENT_RESULT, this, "لطفا منتظر بمانید...");
                            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        }

        // Positions are reloaded first, whatever the outcome. A null result, true and false then
        // each get their own toast.
        if (reporterID.equals(PAYMENT_RESULT)) {
            updatePositions();
            @SuppressWarnings("unchecked")
            WebServiceResult<Boolean> webServiceResult = (WebServiceResult<Boolean>) dataContainer;
            if (webServiceResult.getResult() == null) {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت اطلاعات تسویه حساب - نتیجه دریافت نشد", ToastUtils.MagicToastType.Error);
                return;
            }
            if (webServiceResult.getResult()) {
                ToastUtils.showMagicLongToast(this, "تسویه حساب با موفقیت انجام شد", ToastUtils.MagicToastType.Success);
                return;
            }
            if (!webServiceResult.getResult()) {
                ToastUtils.showMagicLongToast(this, "خطا در فرآیند تسویه حساب\r\n" + webServiceResult.getErrorCode() + ":" + webServiceResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                return;
            }
        }

        // A new-order choice first checks for deposits on the position. The static positionId set
        // inside the task is what the reservation-list intent sends later.
        if (reporterID.equals("MENU-LOCATION") && result.equals(UID_MENU_NEW_ORDER)) {
            dataContainerMenu = dataContainer;
            Task task = new Task() {
                @Override
                public Object runTask() {
                    try {
                        Log.d(TAG, "runTask: ");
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
        // Handles every choice from a position's menu. The dialog is dismissed for any choice
        // except "-1", and the chosen position is recorded in both selection fields before the
        // staleness check below.
        if (reporterID.equals("MENU-LOCATION")) {
            dataContainerMenu = dataContainer;
            MenuDialog dialog = (MenuDialog) whoAmI;

            if (!result.equals("-1")) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            PositionModel.Position pin = (PositionModel.Position) dataContainer;

            selectedPositionID = pin.getId();
            selectedPosition = pin;

            String lastStatus = DataCenter.getPositionStatus("" + pin.getId(), true);
            // The same fixed phrase is stripped from both texts, so two statuses that differ only
            // by that phrase still count as equal. The "" + prefix turns a null status into the
            // text "null".
            String lastStatusModified = ("" + lastStatus).replace("و صورتحساب صادر شده", "");
            String positionStatus = ("" + pin.getStatus()).replace("و صورتحساب صادر شده", "");
            // If the server's status differs from the one the menu was built from, the action is
            // dropped and the positions are reloaded. For a new order, isPositionUpdating makes the
            // deposit-list reply already on its way skip opening a screen.
            if (!lastStatusModified.equals(positionStatus)) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                updatePositions();
                if (result.equals(UID_MENU_NEW_ORDER))
                    isPositionUpdating = true;
                Toast.makeText(this, "وضعیت مکانها تغییر کرده است. وضعیت بروز رسانی شد.", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result.equals(UID_MENU_NEW_ORDER)) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (result.equals(UID_MENU_EDIT_ORDER)) {
                // Editing and settlement first ask the server whether this user may act on the
                // position. The answer arrives in the IS_USER_ALLOWED_TO_SETTLE_OR_EDIT branch.
                checkIfUserAllowedToSettleOrEditFactorOnThisPosition(pin, DataCenter.getUserId(), ActionInProgressBeforeCheckBussinesRule.Editing);
            } else if (result.equals(UID_MENU_MERGE)) {
                // The selector is limited by SPECIAL_CONDITION and returns through
                // onActivityResult with request code 1, where link2Position is called with the
                // source and chosen IDs.
                Intent positionSelectorIntent = new Intent(this, PositionSelectorActivity2.class);
                positionSelectorIntent.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, "" + pin.getId());
                positionSelectorIntent.putExtra(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION, "آزاد,*ادغام شده*");
                positionSelectorIntent.putExtra("REQUESTED_POSITION_SELECTION_ACTION", "MERGE_POSITION");
                startActivityForResult(positionSelectorIntent, 1);
            } else if (result.equals(UID_MENU_UNDO_MERGE)) {
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        try {
                            DataCenter.unlinkLinked("" + pin.getId());
                        } catch (Exception e) {
                            return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                        }
                        return null;
                    }
                };
                Agent agent = new Agent(task, "unlinkLinked", this, "در حال انجام عملیات");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result.equals(UID_MENU_SETTLEMNT)) { // Settlement
                // Without the general settlement permission, no server check is made.
                if (!DataCenter.hasPermission("settlement")) {
                    ToastUtils.showMagicLongToast(this, R.string.no_permssion_for_settlment_defined_nor_cash_nor_card, ToastUtils.MagicToastType.Info);
                    return;
                }
                checkIfUserAllowedToSettleOrEditFactorOnThisPosition(pin, DataCenter.getUserId(), ActionInProgressBeforeCheckBussinesRule.Settlement);
            } else if (result.equals(UID_MENU_RELOCATE_TABLE)) {
                Intent positionSelectorIntent = new Intent(this, PositionSelectorActivity2.class);
                positionSelectorIntent.putExtra(SaffaronConstants.ActivityKeys.SOURCE_POSITION_ID, "" + pin.getId());
                positionSelectorIntent.putExtra(SaffaronConstants.ActivityKeys.SPECIAL_CONDITION, "آزاد,*ادغام شده*");
                positionSelectorIntent.putExtra("REQUESTED_POSITION_SELECTION_ACTION", "RELOCATE_POSITION");
                startActivityForResult(positionSelectorIntent, RELOCATION_REQUEST_CODE);
            } else if (result.equals(UID_MENU_DELETE_ORDER)) {
                // The reporter ID embeds the position ID, so the confirmation alone tells jobDone
                // which order to delete.
                new TwoWayQuestionDialog(this, "آیا مایل به حذف سفارش هستید؟", "بلی", "خیر", true, "DO-" + pin.getId()).show();
            } else if (result.equals(UID_MENU_SELECT_PERSON)) {

                // A position with a reservation entry and a positive deposit cost shows its
                // SEF_Desc text instead of the person list.
                if (pin.SFC_SRE_ID > 0 && pin.getDepositCost() > 0) {
                    Toast.makeText(this, pin.SEF_Desc, Toast.LENGTH_SHORT).show();
                } else {
                    this.startActivity(new Intent(this, PersonListActivity.class));
                }

            } else if (result.equals(UID_MENU_PRINT_INVOICE)) {
                startInvoicePrintingProcedure((PositionModel.Position) dataContainer);
            } else if (result.equals(UID_MENU_FREE_UP_TABLE)) {
                freeUpTheTable("" + ((PositionModel.Position) dataContainer).getId());
            } else if (result.equals(UID_CHECK_PERMISSION_FOR_STTLEMENT_ON_THIS_POSITION)) {
                // This choice skips the user check and goes straight to the settlement menu.
                continueSettlemtnProcess(pin);
            }

        }
        if (reporterID.startsWith(UPDATE_FOOD_MODEL)) {
            PositionFoodModelUpdateBundle foodUpdateResponseModel = (PositionFoodModelUpdateBundle) dataContainer;
            processFoodUpdateModelReponseToShowOrder(foodUpdateResponseModel);
        }
        // Reply to runFetchFactorInformationAndPrint. A String is a failure message; otherwise the
        // sub-factor is kept, and the factor ID is looked up again for the static positionId.
        if (reporterID.startsWith(GET_FACTOR_INFORMATION)) {
            if (dataContainer instanceof String) {
                ToastUtils.showMagicLongToast(this, (String) dataContainer, ToastUtils.MagicToastType.Error);
                return;
            }
            this.factorModel = (FactorModelExtended) dataContainer;
            this.factorId = AccountingUtils.readFactorIdForPosition(positionId);
            // Printing needs the sub-factor, a positive factor ID and a selected position;
            // otherwise a no-data toast is shown.
            if (factorModel != null && this.factorId > 0 && selectedPosition != null) {
                // The payment button on the print screen is enabled only when the position's
                // status allows release and the user holds the settlement permission.
                boolean isUserAllowedToDoSettlemnt = PositionModel.isValidToRelease(selectedPosition.getEnglishStatusArray()) && DataCenter.hasPermission("settlement");
                Intent intent = new Intent();
                intent.putExtra("factorModel", Parcels.wrap(factorModel));
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, positionTitle);
                intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, positionId);
                intent.putExtra("factorID", this.factorId);
                intent.putExtra("PAYMENT_BUTTON_ENABLED", isUserAllowedToDoSettlemnt);
                int printer = PreferencesUtils.getSelectedPrinter();
                // Only printer type 3 opens PosPrintActivity. Type 0 shows a toast and other types
                // do nothing.
                switch (printer) {
                    case 3:
                        try {
                            intent.setClass(this, PosPrintActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.d(TAG, "jobDone: error=" + e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        Toast.makeText(context, "لطفا ابتدا در قسمت تنظیمات پرینتر خود را انتخاب کنبد", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else {
                Toast.makeText(context, "اطلاعاتی جهت چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
            }
        }

        // Reply to startInvoicePrintingProcedure. Error -80166 shows the server description and
        // -80159 a fixed resource text, both as warnings; other errors show code and description.
        if (reporterID.startsWith(GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE)) {
            @SuppressWarnings("unchecked")
            WebServiceResult<AmountOfValuesToPay> webServiceReuslt = (WebServiceResult<AmountOfValuesToPay>) dataContainer;
            if (webServiceReuslt == null) {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور - کد 124", ToastUtils.MagicToastType.Error);
                return;
            }
            if (webServiceReuslt.getErrorCode() != 0) {
                if (webServiceReuslt.getErrorCode() == -80166) {
                    ToastUtils.showMagicLongToast(MainActivity.context, webServiceReuslt.getErrorDescription(), ToastUtils.MagicToastType.Warning);
                } else if (webServiceReuslt.getErrorCode() == -80159) {
                    ToastUtils.showMagicLongToast(MainActivity.context, getString(R.string.FOR_PRINTING_PLEASE_REFER_TO_CASHBOX), ToastUtils.MagicToastType.Warning);
                } else {
                    ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور " + webServiceReuslt.getErrorCode() + ":" + webServiceReuslt.getErrorDescription(), ToastUtils.MagicToastType.Error);
                }
                return;
            }
            // Both the debt and the factor value have to be present, even though only the result
            // object is passed on to printInvoice.
            if (webServiceReuslt.getResult() == null
                    || webServiceReuslt.getResult().customerDebt == null
                    || webServiceReuslt.getResult().factorValue == null) {
                ToastUtils.showMagicLongToast(this, "خطا در دریافت جزئیات فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
                return;
            }

            final AmountOfValuesToPay paymentResult = webServiceReuslt.getResult();
            final BigDecimal totalAmount = webServiceReuslt.getResult().factorValue;
            final BigDecimal customerDebt = webServiceReuslt.getResult().customerDebt;
            boolean serviceValueIsPendingToFinalCalculation = webServiceReuslt.getResult().serviceValueIsPendingToFinalCalculation;

            // A pending service fee also stops printing. Otherwise printing goes to the position
            // saved in currentPositionForPrintProcdeure.
            if (serviceValueIsPendingToFinalCalculation) {
                ToastUtils.showMagicLongToast(this, "حق سرویس زمانی در سفارشگیر قابل محاسبه نیست و برای چاپ فاکتور باید به صندوق مراجعه کنید", ToastUtils.MagicToastType.Info);
                return;
            }
            printInvoice(currentPositionForPrintProcdeure, paymentResult);
        }

        // freeUpTheTable turns exceptions into false, so a failed call shows the failure toast and
        // skips the reload.
        if (reporterID.startsWith(FREE_UP_TABLE)) {
            if ((Boolean) dataContainer) {
                Toast.makeText(context, "میز با موفقیت آزاد شد", Toast.LENGTH_SHORT).show();
                updatePositions();
            } else {
                Toast.makeText(context, "خطا در آزادسازی میز", Toast.LENGTH_SHORT).show();
            }
        }

        // Reply to checkIfUserAllowedToSettleOrEditFactorOnThisPosition. A String means the
        // request failed. A null result or a non-zero code is reported in the wording of the
        // pending action.
        if (reporterID.equals(IS_USER_ALLOWED_TO_SETTLE_OR_EDIT)) {
            if (dataContainer instanceof String) {
                ToastUtils.showMagicLongToast(this, (String) dataContainer, ToastUtils.MagicToastType.Error);
                return;
            }
            @SuppressWarnings("unchecked")
            WebServiceResult<IsUserAllowedToSettleModel> webServiceResult = (WebServiceResult<IsUserAllowedToSettleModel>) dataContainer;
            if (webServiceResult.getResult() == null) {
                if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Settlement) {
                    ToastUtils.showMagicLongToast(this, "خطا در بررسی سطح دسترسی کاربر جهت تسویه حساب - نتیجه دریافت نشد", ToastUtils.MagicToastType.Error);
                } else if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Editing) {
                    ToastUtils.showMagicLongToast(this, "خطا در بررسی سطح دسترسی کاربر جهت ویرایش فاکتور- نتیجه دریافت نشد", ToastUtils.MagicToastType.Error);
                }
                return;
            }
            if (webServiceResult.getErrorCode() != 0) {
                if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Settlement) {
                    ToastUtils.showMagicLongToast(this, "خطا در بررسی سطح دسترسی کاربر جهت تسویه حساب \r\n" + "کد خطا:" + webServiceResult.getErrorCode() + "\r\n" + "توضیحات:" + webServiceResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                } else if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Editing) {
                    ToastUtils.showMagicLongToast(this, "خطا در بررسی سطح دسترسی کاربر جهت ویرایش فاکتور \r\n" + "کد خطا:" + webServiceResult.getErrorCode() + "\r\n" + "توضیحات:" + webServiceResult.getErrorDescription(), ToastUtils.MagicToastType.Error);
                }

                return;
            }

            if (webServiceResult.getErrorCode() == 0) {
                IsUserAllowedToSettleModel isUserAllowedToSettle = webServiceResult.getResult();

                // A refusal shows the server's reason and ends the flow.
                if (isUserAllowedToSettle.isAllowed() == false) {
                    if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Settlement) {
                        ToastUtils.showMagicLongToast(this, "کاربر فعلی اجازه تسویه این فاکتور را ندارد. \r\n" + "توضیحات:" + isUserAllowedToSettle.getReason(), ToastUtils.MagicToastType.Info);
                    } else if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Editing) {
                        ToastUtils.showMagicLongToast(this, "کاربر فعلی اجازه ویرایش این فاکتور را ندارد. \r\n" + "توضیحات:" + isUserAllowedToSettle.getReason(), ToastUtils.MagicToastType.Info);
                    }

                    return;
                }

                // Both continuations read the static selectedPosition. A menu opened on another
                // position before this reply arrives changes which position is used.
                if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Settlement) {
                    continueSettlemtnProcess(MainActivity.selectedPosition);
                } else if (currentActionInProgress == ActionInProgressBeforeCheckBussinesRule.Editing) {
                    showOrderDetails(MainActivity.selectedPosition, true);
                }
                return;
            }
        }
    }

    /**
     * Remembers the position for the print reply, then refreshes food prices and fetches the order
     * sum in the background. Every failure, including a failed price update, is returned as an
     * error WebServiceResult, so the GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE branch always gets
     * that one type.
     */
    public void startInvoicePrintingProcedure(final PositionModel.Position position) {
        currentPositionForPrintProcdeure = "" + position.getId();
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    // FoodModel.update returns true on failure, matching how the branch below
                    // treats it.
                    boolean failed = FoodModel.update(MainActivity.this, DataCenter.IsPeriodicDiscountEnabled, position.getId(), false);
                    if (failed) {
                        WebServiceResult<AmountOfValuesToPay> errorResult = WebServiceResult.newInstanceWithError();
                        errorResult.setErrorDescription("خطا در بروزرسانی قیمت غذاها");
                        return errorResult;
                    }

                    WebServiceResult<AmountOfValuesToPay> webServiceReuslt = DataCenter.getOrderSum("" + position.getId(), false);
                    return webServiceReuslt;
                } catch (Exception e) {
                    WebServiceResult<AmountOfValuesToPay> errorResult = WebServiceResult.newInstanceWithError();
                    errorResult.setErrorDescription("" + e.toString());
                    return errorResult;
                }
            }
        };
        Agent agent = new Agent(task, GET_FACTOR_INFORMATION_FOR_PRINT_INVOICE, this, "در حال دریافت اطلاعات فاکتور...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Printer 0 only warns. Printer 2 asks DataCenter.cashBoxPrint on this thread and shows the
     * reply's Description. Printer 3, unless the battery is low, fetches the sub-factor for local
     * printing. Other printer values do nothing.
     */
    private void printInvoice(String positionId, AmountOfValuesToPay paymentResult) {
        MainActivity.positionId = positionId;
        if (printer == 0) {
            ToastUtils.showShortToast(MainActivity.this, "در بخش تنظیمات پرینتری انتخاب نشده است");
        } else if (printer == 2) {
            String printResult = DataCenter.cashBoxPrint(positionId);
            try {
                JSONObject orderResponse = new JSONObject((printResult));
                String status = orderResponse.getString("Description");
                Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();

            }
            Log.d(TAG, "jobDone: print result=" + printResult);
        } else if (printer == 3) {
            if (lowBattery) {
                Toast.makeText(context, "شارژ دستگاه کمتر از حد مجاز است،امکان چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
                return;
            }
            runFetchFactorInformationAndPrint(paymentResult);
        }
    }

    /**
     * Uses the static selectedPosition rather than a passed ID, so the menu branch has to have set
     * it. The sub-factor reply arrives in the GET_FACTOR_INFORMATION branch, which opens the print
     * screen.
     */
    public void runFetchFactorInformationAndPrint(AmountOfValuesToPay paymentResult) {
        positionId = "" + selectedPosition.getId();
        positionTitle = selectedPosition.getTitle();
        Log.d(TAG, "jobDone: positionId id=" + positionId);
        final String finalPositionId = positionId;
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    return DataCenter.getSubFactor(finalPositionId);
                } catch (Exception e) {
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        Agent agent = new Agent(task, GET_FACTOR_INFORMATION, this, "در حال دریافت اطلاعات...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared error display for getOrder failures. -80166 shows the server description as a
     * warning; any other code shows code and description as an error.
     */
    public static void showFetchOrderError(Activity context, WaitMethodClassResult orderFormWebServiceResult) {
        if (orderFormWebServiceResult.errorCode == -80166) {
            ToastUtils.showMagicLongToast(context, orderFormWebServiceResult.description, ToastUtils.MagicToastType.Warning);
        } else {
            ToastUtils.showMagicLongToast(context, "خطا در دریافت جزئیات سفارش" + orderFormWebServiceResult.errorCode + ":" + orderFormWebServiceResult.description, ToastUtils.MagicToastType.Error);
        }
    }

    /**
     * Hands the amount, factor ID, current factorModel, position title and ID to
     * PosUtils.startPayment, together with every helper instance this activity holds. factorModel
     * should be the one the card flow just loaded for this position.
     */
    public void payWithCard(long amount, String deskId, String deskTitle, long fctID) {
        PosUtils.startPayment(this, amount, fctID, factorModel, deskTitle, deskId, false,
                pardakhtNovinPosUtilsInstance, totanPosUtils, pecp1000PosUtils, szztPMDPosUtils, maiaSP580PosUtils, sadadPaxA910PosUtils, newLandN910PosUtils, urovoI9100OmidpayPosUtils, p10BehPardakhtPosUtils);
    }

    /**
     * Stores the pending action in the static field before the task starts, so the reply branch
     * knows how to continue. A network exception comes back as a message String.
     */
    public void checkIfUserAllowedToSettleOrEditFactorOnThisPosition(final PositionModel.Position position, final Integer userId, ActionInProgressBeforeCheckBussinesRule actionInProgress) {
        currentActionInProgress = actionInProgress;
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    WebServiceResult<IsUserAllowedToSettleModel> webServiceResult = DataCenter.isUserAllowedToSettleThisItem(position, userId);
                    return webServiceResult;
                } catch (Exception e) {
                    return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                }
            }
        };
        Agent agent = new Agent(task, IS_USER_ALLOWED_TO_SETTLE_OR_EDIT, this, "در حال بررسی دسترسهای کاربر");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs on AsyncTask's default serial executor, unlike the Agents, which use
     * THREAD_POOL_EXECUTOR.
     */
    private void continueSettlemtnProcess(PositionModel.Position pin) {

        SettlementProcessAsyncTask asyncTask =
                new SettlementProcessAsyncTask(pin);

        asyncTask.execute();
    }

    /**
     * Reply to updatePriceOfFoodsBaseOnSelectedPersonOrPosition. A null bundle, an error flag or a
     * missing position each stop with a toast. Otherwise the bundle's isCalledByPrintFactor flag
     * chooses between invoice printing and opening the order.
     */
    public void processFoodUpdateModelReponseToShowOrder(PositionFoodModelUpdateBundle foodUpdateResponseModel) {

        if (foodUpdateResponseModel == null) {
            ToastUtils.showMagicLongToast(MainActivity.this, getString(R.string.food_price_invalid_response), ToastUtils.MagicToastType.Error);
            return;
        }
        if (foodUpdateResponseModel.gotErrors) {
            ToastUtils.showMagicLongToast(MainActivity.this, getString(R.string.error_updating_food_prices), ToastUtils.MagicToastType.Error);
            return;
        }
        if (foodUpdateResponseModel.position == null) {
            ToastUtils.showMagicLongToast(MainActivity.this, getString(R.string.food_price_invalid_response), ToastUtils.MagicToastType.Error);
            return;
        }
        final PositionModel.Position position = foodUpdateResponseModel.position;
        final boolean editable = foodUpdateResponseModel.editable;
        final int customerOrPositionId = foodUpdateResponseModel.customerOrPositionId;
        if (foodUpdateResponseModel.isCalledByPrintFactor){
            routeToprintFactor(foodUpdateResponseModel.position);
        }else{
            callShowOrderDetailsIntent(position, editable);
        }
    }

    private void routeToprintFactor(PositionModel.Position position) {
        startInvoicePrintingProcedure(position);
    }

    /**
     * Decides whether a chosen settlement type goes to the card terminal. With isSaffron, only "3"
     * does, and type "1" never does. Otherwise the type has to equal the bank ID saved in
     * preferences: with 7 saved, "7" gives true and "5" gives false.
     */
    public boolean isPaymentShouldBeDoneThroughAndroidPosCardReader(String selectedSettlementType) {
        if (selectedSettlementType == null)
            return false;
        if (DataCenter.loginModel.isSaffron || selectedSettlementType.equals("1")) {
            return DataCenter.loginModel.isSaffron && selectedSettlementType.equals("3");
        }

        int bankIdSavedInPreferences = PreferencesUtils.readBankIDFromPreferences();
        if (selectedSettlementType.equals(bankIdSavedInPreferences + ""))
            return true;
        return false;
    }

    /**
     * The factor ID is read in the background from the position ID. Any exception becomes false
     * for the FREE_UP_TABLE branch.
     */
    public void freeUpTheTable(String positionId) {
        Log.d(TAG, "jobDone: positionId id=" + positionId);
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    long factorID = AccountingUtils.readFactorIdForPosition(positionId);
                    return DataCenter.freeUpTheTable(factorID);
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
     * Read-only views open directly. Editable views first refresh food prices, either for the
     * position's customer (any SFC_CPN_ID other than -1, including 0) or for the position itself.
     * They then reach callShowOrderDetailsIntent through the UPDATE_FOOD_MODEL reply.
     */
    public void showOrderDetails(PositionModel.Position position, final boolean editable) {
        if (editable == false) {
            callShowOrderDetailsIntent(position, editable);
        } else {
            int effectiveCustomerID;
            if (position.SFC_CPN_ID != -1) {
                effectiveCustomerID = position.SFC_CPN_ID;
            } else
                effectiveCustomerID = position.getId();
            updatePriceOfFoodsBaseOnSelectedPersonOrPosition(effectiveCustomerID, position, editable, false);
        }
    }

    /**
     * Fetches the order form on the calling thread and reads its fields and any reservation. It
     * then finishes in an AsyncTask that loads the sub-factor and starts either
     * OrderDetailsActivity (read-only) or OrderNewActivity (editable).
     */
    private void callShowOrderDetailsIntent(PositionModel.Position position, final boolean isEditable) {
        JSONObject orderForm;
        try {
            WaitMethodClassResult webServiceResult = DataCenter.getOrder("" + position.getId());
            if (webServiceResult.errorCode != 1) {
                showFetchOrderError(this, webServiceResult);
                return;
            }
            orderForm = new JSONObject(webServiceResult.result);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.showMagicLongToast(this, getString(R.string.UNABLE_TO_READ_ORDER_INFORMATION) + "-showOrderDetails", ToastUtils.MagicToastType.Error);
            return;
        }
        Log.d(TAG, "showOrderDetails: edit=" + orderForm.toString());

        final Integer customerCount;
        final JSONArray orderList;
        final long orderNo;
        final long orderId;
        final String lastEditedTime;
        final int orderCustomerId;
        Deposit depositInformation = null;

        try {
            customerCount = orderForm.getInt("CustomerCount");
            orderCustomerId = orderForm.getInt("CustomerId");
            orderNo = orderForm.getLong("FctNO");
            orderId = orderForm.getLong("FctID");
            lastEditedTime = orderForm.getString("LastEditedTime");
            orderList = orderForm.getJSONArray("Order");

            // On Android, getString returns the text "null" for a JSON null, so that text means no
            // reservation. A missing key throws and ends in the toast below.
            String reservationResponse = orderForm.getString("ReservationInformation");
            if (reservationResponse != null && reservationResponse.equalsIgnoreCase("null") == false) {
                JSONObject reservationInformation = orderForm.getJSONObject("ReservationInformation");
                if (reservationInformation != null) {
                    double reservationDepositMoney = reservationInformation.getDouble("PreMoney");
                    int customerId = reservationInformation.getInt("CustomerId");
                    int reservationId = reservationInformation.getInt("ReservationId");
                    int guestCount = reservationInformation.getInt("GuestCount");
                    // The reservation becomes a pre-selected Deposit carrying the deposit money,
                    // customer, reservation ID and guest count.
                    depositInformation = new Deposit();
                    depositInformation.customerId = customerId;
                    depositInformation.money = reservationDepositMoney;
                    depositInformation.id = reservationId;
                    depositInformation.description = "رزرواسیون";
                    depositInformation.guestCount = guestCount;
                    depositInformation.isSelected = true;
                    depositInformation.name = "";
                }
            }
        } catch (JSONException e1) {
            ToastUtils.showMagicLongToast(this, getString(R.string.UNABLE_TO_READ_ORDER_INFORMATION) + "-Read Tags", ToastUtils.MagicToastType.Error);
            return;
        }
        final Deposit finalDepositInformation = depositInformation;


        // doInBackground does only the network work. Parsing, the checks and startActivity run on
        // the main thread in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            private WebServiceResult<AttendantInformation> personInformationResult;
            private FactorModelExtended factorModelToPassToNextActivity;
            boolean hasErrors = false;
            List<OrderHolderModel> orderHolderList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... unUsed) {
                // Only the read-only path refreshes prices here, because the editable path already
                // did so before the UPDATE_FOOD_MODEL reply. For editable views, && leaves
                // hasErrors false without calling update.
                hasErrors = !isEditable && FoodModel.update(MainActivity.this, DataCenter.IsPeriodicDiscountEnabled, position.getId(), false);
                factorModelToPassToNextActivity = DataCenter.getSubFactor("" + position.getId());
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                if (hasErrors) {
                    ToastUtils.showMagicLongToast(MainActivity.this, getString(R.string.UNABLE_TO_READ_ORDER_INFORMATION) + "-FoodModelUpdate", ToastUtils.MagicToastType.Error);
                } else {
                    try {
                        WebServiceResult<List<OrderHolderModel>> webServiceResultParseOrder = DataCenter.parseOrder(orderList);
                        if (webServiceResultParseOrder.getErrorCode() != 0) {
                            ToastUtils.showMagicLongToast(MainActivity.this, webServiceResultParseOrder.getErrorDescription(), ToastUtils.MagicToastType.Error);
                            return;
                        }
                        orderHolderList = webServiceResultParseOrder.getResult();
                        // A null parsed list and a missing sub-factor each stop with their own
                        // toast.
                        if (orderHolderList != null) {
                            if (factorModelToPassToNextActivity == null) {
                                ToastUtils.showMagicShortToast(MainActivity.this, R.string.FAILED_READING_FACTOR_DETAILS, ToastUtils.MagicToastType.Error);
                                return;
                            }
                            Intent intent = null;
                            if (isEditable == false)
                                intent = new Intent(MainActivity.this, OrderDetailsActivity.class);
                            else
                                intent = new Intent(MainActivity.this, OrderNewActivity.class);
                            // The parsed order list is stored in SafeBox, and the returned key
                            // travels in the intent instead of the list.
                            String orderKey = SafeBox.put(orderHolderList);
                            intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_KEY, orderKey);
                            intent.putExtra(SaffaronConstants.ActivityKeys.CUSTOMER_COUNT, customerCount);
                            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, "" + position.getId());
                            intent.putExtra(SaffaronConstants.ActivityKeys.CATEGORY_ID, position.getPositionCategory().getId());
                            intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_NO, orderNo);
                            intent.putExtra(SaffaronConstants.ActivityKeys.ORDER_ID, orderId);
                            // IS_EDIT is true for both screens; IS_EDITABLE carries the actual
                            // mode.
                            intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDIT, true);
                            intent.putExtra(SaffaronConstants.ActivityKeys.LAST_EDITED_TIME, lastEditedTime);
                            intent.putExtra(SaffaronConstants.ActivityKeys.IS_EDITABLE, isEditable);
                            intent.putExtra("CustomerId", orderCustomerId);
                            intent.putExtra("factorModel", Parcels.wrap(factorModelToPassToNextActivity));
                            intent.putExtra("CUSTOMER_DESCRIPTION", "" + position.SFC_CPN_Name);
                            // Reservation extras are added only when the order form had
                            // reservation information.
                            if (finalDepositInformation != null) {
                                intent.putExtra(SaffaronConstants.ActivityKeys.SRE_Object, finalDepositInformation);
                                intent.putExtra(SaffaronConstants.ActivityKeys.SRE_GuestCount, finalDepositInformation.guestCount);
                            }
                            startActivity(intent);
                        } else {
                            ToastUtils.showMagicLongToast(MainActivity.this, getString(R.string.UNABLE_TO_READ_ORDER_INFORMATION) + "-Parse Order", ToastUtils.MagicToastType.Error);
                        }
                    } catch (Exception ex) {
                        // Exceptions while parsing or building the intent are reported as
                        // non-fatal crashes, and no screen opens.
                        ex.printStackTrace();
                        ErrorLoggingUtils.reportNonFatalCrash(ex);
                    }
                }
            }
        }.execute();

        AsyncTask.execute(() -> {

        });
        Log.d(TAG, "updateFactorPrice");
    }

    /**
     * Pull-to-refresh clears the cpn_idName cache and starts a reload. The pull indicator stops at
     * once rather than when the reload ends.
     */
    @Override
    public void onRefresh() {
        DataCenter.cpn_idName = new HashMap<>();
        updatePositions();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Stops the inbox updater and clears the cache. It unregisters the shared P1000 receiver if
     * one is set, only printing an error there, such as the receiver not being registered with
     * this context. It then releases the service set up by
     * checkToInitNewLandN910SepAndroidPOSService in onCreate, before calling super.
     */
    @Override
    protected void onDestroy() {
        inboxUpdater.stop();
        DataCenter.cpn_idName = new HashMap<>();
        if (P1000BroadcastReceiver.globalP1000BroadcastReceiver != null) {
            try {
                unregisterReceiver(P1000BroadcastReceiver.globalP1000BroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            P1000BroadcastReceiver.globalP1000BroadcastReceiver = null;
        }
        MainApplication app = (MainApplication) getApplication();
        app.releaseNewLandN910SepService();
        super.onDestroy();
    }

    /**
     * Refreshes food prices in the background for the given customer or position. The outcome is
     * wrapped with the position and flags for the UPDATE_FOOD_MODEL branch. An exception still
     * yields a bundle, built with true, so the task never returns null.
     */
    private void updatePriceOfFoodsBaseOnSelectedPersonOrPosition(final int customerOrPositionId, final PositionModel.Position position, final boolean editable, final boolean isCalledByPrintFactor) {
        Log.d(TAG, "updateFactorPrice");
        Task task = new Task() {
            @Override
            public Object runTask() {
                try {
                    boolean hasErrors = FoodModel.update(MainActivity.this, DataCenter.IsPeriodicDiscountEnabled, customerOrPositionId, false);
                    PositionFoodModelUpdateBundle positionFoodModelUpdateBundle = new PositionFoodModelUpdateBundle(customerOrPositionId, position, editable, hasErrors, isCalledByPrintFactor);
                    return positionFoodModelUpdateBundle;
                } catch (Exception e) {
                    PositionFoodModelUpdateBundle positionFoodModelUpdateBundle = new PositionFoodModelUpdateBundle(true);
                    return positionFoodModelUpdateBundle;
                }
            }
        };
        Agent agent = new Agent(task, UPDATE_FOOD_MODEL, this, "در حال دریافت قیمت غذاها...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public UpdateInbox getInboxUpdater() {
        return inboxUpdater;
    }

    public void setInboxUpdater(UpdateInbox inboxUpdater) {
        this.inboxUpdater = inboxUpdater;
    }

    public FactorModelExtended getFactorModel() {
        return factorModel;
    }

    public void setFactorModel(FactorModelExtended factorModel) {
        this.factorModel = factorModel;
    }

    public long getFactorId() {
        return factorId;
    }

    public void setFactorId(long factorId) {
        this.factorId = factorId;
    }

    public long getFactorNo() {
        return factorNo;
    }

    public void setFactorNo(long factorNo) {
        this.factorNo = factorNo;
    }

    /**
     * Prepares the settlement menu. Prices are refreshed in the background; then the order sum is
     * fetched and the MenuDialog is built on the main thread, and the dialog reports back under
     * MENU_ID_SETTLEMENT_TYPE.
     */
    private class SettlementProcessAsyncTask extends AsyncTask<Void, Void, Void> {
        private final PositionModel.Position position;

        public SettlementProcessAsyncTask(PositionModel.Position position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... unUsed) {
            // A positive SFC_CPN_ID selects customer pricing, and 0 or -1 fall back to the
            // position. showOrderDetails, by contrast, falls back only on -1.
            if (position.SFC_CPN_ID > 0) {
                FoodModel.update(MainActivity.context, 1, position.SFC_CPN_ID, true);
            } else
                FoodModel.update(MainActivity.context, 1, position.getId(), true);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // getOrderSum runs here, on the main thread, after the price refresh. -80166 is shown
            // as a warning with the server description; other errors show code and description.
            WebServiceResult<AmountOfValuesToPay> webServiceReuslt = DataCenter.getOrderSum("" + position.getId(), false);
            if (webServiceReuslt.getErrorCode() != 0) {
                if (webServiceReuslt.getErrorCode() == -80166) {
                    ToastUtils.showMagicLongToast(MainActivity.context, webServiceReuslt.getErrorDescription(), ToastUtils.MagicToastType.Warning);
                } else {
                    ToastUtils.showMagicLongToast(MainActivity.this, "خطا در دریافت مبلغ فاکتور " + webServiceReuslt.getErrorCode() + ":" + webServiceReuslt.getErrorDescription(), ToastUtils.MagicToastType.Error);
                }
                return;
            }
            if (webServiceReuslt.getResult() == null || webServiceReuslt.getResult().customerDebt == null || webServiceReuslt.getResult().factorValue == null) {
                ToastUtils.showMagicLongToast(MainActivity.this, "خطا در دریافت مبلغ فاکتور - سرفصلهای فاکتور ارسال نشده است", ToastUtils.MagicToastType.Error);
                return;
            }

            BigDecimal totalAmount = webServiceReuslt.getResult().factorValue;
            final BigDecimal customerDebt = webServiceReuslt.getResult().customerDebt;

            boolean servicValueIsPendingToFinalCalculation = webServiceReuslt.getResult().serviceValueIsPendingToFinalCalculation;
            if (totalAmount == null || customerDebt == null) {
                ToastUtils.showMagicLongToast(MainActivity.this, "خطا در دریافت مبلغ فاکتور - کد 123", ToastUtils.MagicToastType.Error);
                return;
            }
            if (servicValueIsPendingToFinalCalculation) {
                ToastUtils.showMagicLongToast(MainActivity.this, R.string.SERVICE_FEE_IS_PENDING_TO_FINAL_CALCULATION, ToastUtils.MagicToastType.Info);
                return;
            }
            int bankIdSavedInPreferences = PreferencesUtils.readBankIDFromPreferences();
            ArrayList<MenuModel> menu = new ArrayList<>();
            // The first row shows the invoice total with the currency label and uses
            // NO_BANK_SELECTED_KEY, which jobDone turns into the read-only order view.
            menu.add(new MenuModel("مبلغ صورت حساب: " + StringUtils.formatSimpleMoney(totalAmount.toPlainString()) + " " + DataCenter.getCurrentCurrencySymbol().getLabel(), "مشاهده جزئیات فاکتور", "#ffffff", NO_BANK_SELECTED_KEY, null, position));

            String infoTxt = null;
            boolean isdisplayedOnce = false;
            int cardReaderDisabledIndex = -1;
            // A positive customer debt adds an info text to the dialog; a zero or negative debt
            // leaves it null.
            if (customerDebt.compareTo(BigDecimal.ZERO) > 0) {
                infoTxt = "مجموع میزان بدهی قبلی و فعلی مشتری معادل " + StringUtils.formatSimpleMoney(customerDebt.toPlainString()) + " " + DataCenter.getCurrentCurrencySymbol().getLabel() + " می باشد. در صورت تمایل به تسویه این مبلغ یا بخشی از آن باید به صندوق مراجعه شود.";
            }
            // Each settlement type becomes a row keyed by its ID as text. Type 1 needs the cash
            // permission; type 3 under isSaffron, and every other type, need the card-reader
            // permission. With the Android POS enabled, the type matching the saved bank ID gets a
            // subtitle and card icon. For example, with types 1 and 7, bank 7 saved, POS enabled
            // and all permissions, the rows are the total, type 1, then type 7 with the subtitle.
            for (String key : DataCenter.getSettlementType().keySet()) {
                int id = DataCenter.getSettlementType().get(key);
                Log.d(TAG, "jobDone: settle id=" + id);
                Log.d(TAG, "jobDone: settle bank id=" + bankIdSavedInPreferences);
                if (id == 1) {
                    if (DataCenter.hasPermission("SettlementFactorInCash")) {
                        menu.add(new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key).toString(), null, position));
                        Log.d(TAG, "jobDone:settle add " + key);
                    }
                } else if (DataCenter.loginModel.isSaffron && id == SAFFRON_CARD_READ_PAYMENT_TYPE) {
                    if (DataCenter.hasPermission("SettlementFactorByCardReader")) {
                        menu.add(new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key).toString(), R.drawable.ic_credit_card_check_outline_white_48dp, position));
                        Log.d(TAG, "jobDone:settle add " + key);
                    }
                } else { // Card Reader
                    if (bankIdSavedInPreferences == id && PreferencesUtils.isAndroidPosEnabled() && DataCenter.hasPermission("SettlementFactorByCardReader")) {
                        menu.add(new MenuModel(key, "متصل به اندروید پوز", "#FFF", DataCenter.getSettlementType().get(key).toString(), R.drawable.ic_credit_card_check_outline_white_48dp, position));
                        Log.d(TAG, "jobDone:settle add " + key);
                    } else if (PreferencesUtils.isAndroidPosEnabled()) {
                        if (DataCenter.hasPermission("SettlementFactorByCardReader")) {
                            menu.add(new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key).toString(), null, position));
                            Log.d(TAG, "jobDone:settle add " + key);
                            if (isdisplayedOnce && cardReaderDisabledIndex != -1 && cardReaderDisabledIndex <= menu.size() - 1) {
                                menu.remove(cardReaderDisabledIndex);
                            }
                        }
                    } else //CardReader attached but android pos disabled from settings
                    {
                        if (DataCenter.hasPermission("SettlementFactorByCardReader")) {
                            menu.add(new MenuModel(key, null, "#BDBDBD", DataCenter.getSettlementType().get(key).toString(), null, position));
                            Log.d(TAG, "jobDone:settle add " + key);
                        }
                    }
                }
            }

            // jobDone's MENU_ID_SETTLEMENT_TYPE branch reads the chosen row's key as result, its
            // position as dataContainer and this dialog as whoAmI.
            new MenuDialog(MainActivity.this, "نحوه تسویه حساب", menu, MENU_ID_SETTLEMENT_TYPE, infoTxt).show();
        }
    }
}
