/*
 * Shows the outcome of a card payment for an invoice and runs the server calls that follow it.
 * onCreate reads the invoice id, PSP id, status and payment details from the intent, then logs the
 * transaction on the server in the background. Each background call is a Task run by an Agent
 * tagged LOGGING_RESULT, PAYMENT_RESULT or GET_FACTOR_INFORMATION, and jobDone routes each
 * returned value by that tag. A logged id leads to settlement when the payment succeeded; a failed
 * log or failed settlement stores the details in a retry list and turns the print button into a
 * retry button. Otherwise the print button sends the invoice to the print routine for the
 * configured POS type, and a receiver registered between onResume and onPause shows SP580 printer
 * errors.
 */
package com.dalbelix.saffron.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalbelix.saffron.R;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.utils.ErrorLoggingUtils;
import com.dalbelix.saffron.utils.PosUtils;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.dalbelix.saffron.utils.PrinterMaiaSP580;
import com.dalbelix.saffron.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import leo.utils.MainApplication;
import leo.utils.StringUtils;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Passed as the CEO to every Agent started here, so each tagged result comes back through jobDone.
 */
public class ResultActivity extends AppCompatActivity implements CEO {
    private static final String TAG = "ResultActivity";
    /**
     * These three tags label the Agents started in this activity, and jobDone matches on them to
     * decide how the returned value is handled.
     */
    public final static String PAYMENT_RESULT = "PAYMENT-RESULT";
    public final static String GET_FACTOR_INFORMATION = "getFactor";
    public final static String LOGGING_RESULT = "LOGGING-RESULT";


    TextView resultTextView;
    Button returnButton;
    private FactorModelExtended factorModel;
    private String deskId;
    private ImageView img_status;
    private String positionTitle;
    private ProgressBar progressBarPrinting;
    Button btn_print;
    String reserveNumber;
    private HashMap<String, String> details;
    private int paymentStatus;
    /**
     * fctId and pspId default to -1, which onCreate treats as a missing extra and answers with an
     * error screen.
     */
    long fctId = -1;
    int pspId = -1;
    /**
     * Static, so it outlives this instance. It is registered in onCreate only when the P10
     * BehPardakht check passes; otherwise it keeps whatever an earlier instance set, or null.
     */
    public static ActivityResultLauncher<Intent> mLauncherResultActivity;

    /**
     * These keys are added to the details map before it goes into the retry list. The stage key
     * records whether logging or settlement failed, and the id key holds the logged card
     * transaction id as text, for example "-1" after a failed log.
     */
    public static final String ERROR_STAGE_LOGGING_TAG = "ERROR_WHILE_LOGGING";
    public static final String ERROR_STAGE_STTLEMENT_TAG = "ERROR_WHILE_SETTLING_INVOICE";
    public static final String STAGE_INDICATOR_TAG = "ERROR_STAGE";
    public static final String LOGGED_CARD_TRANSACTION_ID_TAG = "cardTransactioID";
    /**
     * These are the values of the paymentStatus extra. Elsewhere the code also compares
     * paymentStatus with the literal 1 to mean PaymentSucceed.
     */
    public final static int PaymentInitializationFailed = 0;
    public final static int PaymentSucceed = 1;
    public static final int PaymentFailed = 2;
    public static final int PaymentCancelled = 3;

    /**
     * Becomes true after the details are stored in the retry list, so later failures in this
     * instance repeat the message instead of storing again.
     */
    boolean informationStoredInRetryListOnce = false;

    /**
     * A static overload, not an override of Activity.getIntent(). It packs the varargs into an
     * ArrayList extra, so getIntent(ctx, "a", "b") stores [a, b] under resultValues.
     */
    public static Intent getIntent(Context context, String... s) {
        Intent intent = new Intent(context, ResultActivity.class);
        ArrayList<String> ret = new ArrayList<>(Arrays.asList(s));
        intent.putStringArrayListExtra("resultValues", ret);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = this.getResources().getConfiguration();
        // Sets the layout direction from an English locale, which gives left-to-right layout even
        // when the device language is right-to-left.
        configuration.setLayoutDirection(new Locale("en"));
        this.getResources().updateConfiguration(configuration, this.getResources().getDisplayMetrics());
        setContentView(R.layout.activity_result);

        factorModel = (FactorModelExtended) Parcels.unwrap(getIntent().getParcelableExtra("factorModel"));
        positionTitle = getIntent().getStringExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE);
        // The caller must supply paymentMsg as a HashMap, because deskId and reserveNumber are
        // read from it right away.
        details = (HashMap<String, String>) getIntent().getSerializableExtra("paymentMsg");
        paymentStatus = getIntent().getIntExtra("paymentStatus", 0);
        fctId = getIntent().getLongExtra("factorID", -1);
        pspId = getIntent().getIntExtra("pspId", -1);
        deskId = details.get("deskId");

        resultTextView = findViewById(R.id.tv_result);
        returnButton = findViewById(R.id.btn_return);
        btn_print = findViewById(R.id.btn_print);
        img_status = findViewById(R.id.img_status);
        progressBarPrinting = findViewById(R.id.progressBarPrinting);
        // Starts with the print button visible and the progress bar hidden; the error paths below
        // hide the button again.
        hideProgressBarShowPrintButton();

        // Tests the night-mode bits of uiMode so the result text is white on dark themes and black
        // otherwise.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            // Night mode is active, we're using dark theme
            resultTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            resultTextView.setTextColor(ContextCompat.getColor(this, R.color.text_black));
        }


        reserveNumber = details.get("reserveNumber");


        // With no invoice id nothing is sent to the server: the screen shows an error, Return
        // opens MainActivity, and printing is hidden.
        if (fctId == -1) {
            resultTextView.setText(getString(R.string.INVALID_FACTOR_ID));
            img_status.setImageResource(R.drawable.error);
            returnButton.setOnClickListener(v -> {
                startActivity(new Intent(ResultActivity.this, MainActivity.class));
                ResultActivity.this.finish();
            });
            btn_print.setVisibility(View.INVISIBLE);
            return;
        }


        // The PSP id is checked only after the invoice id, and a missing one also stops before any
        // server call.
        if (pspId == -1) {
            resultTextView.setText(getString(R.string.INVALID_PSP_ID));
            img_status.setImageResource(R.drawable.error);
            returnButton.setOnClickListener(v -> {
                startActivity(new Intent(ResultActivity.this, MainActivity.class));
                ResultActivity.this.finish();
            });
            btn_print.setVisibility(View.INVISIBLE);
            return;
        }

        // The details map is sent as JSON text. The log call runs in the background, and its
        // result arrives in jobDone under LOGGING_RESULT, which continues the flow.
        String detailsJSONString = new JSONObject(details).toString();
        logTransactionDetailsOnServer(fctId, paymentStatus, pspId, detailsJSONString, details);

        Log.d("DATASENDTOLOG", fctId + " , " + paymentStatus + " , " + pspId + " , " + detailsJSONString + details);


        boolean checkIfP10BehPardakht;
        // Registering here, inside onCreate, meets the androidx rule that result launchers must be
        // registered before the activity starts; the callback ignores the result.
        checkIfP10BehPardakht = ((MainApplication) (ResultActivity.this).getApplication()).checkToInitP10BehPardakhtAndroidPOSService();
        if (checkIfP10BehPardakht) {
            mLauncherResultActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                    });
        }
    }

    /**
     * Used while a Maia SP580 print runs on a worker thread. The invisible button takes no clicks
     * until the UI thread restores it.
     */
    void showProgressBarHidePrintButton() {
        if (progressBarPrinting != null) {
            progressBarPrinting.setVisibility(View.VISIBLE);
        }
        if (btn_print != null) {
            btn_print.setVisibility(View.INVISIBLE);
        }
    }

    void hideProgressBarShowPrintButton() {
        if (progressBarPrinting != null) {
            progressBarPrinting.setVisibility(View.INVISIBLE);
        }
        if (btn_print != null) {
            btn_print.setVisibility(View.VISIBLE);
        }
    }

    // cardReaderTransactionID is -1 when the transaction log could not be stored on the server
    void processTransactionLogResults(long cardReaderTransactionID) {
        // In this failure branch the argument and the static cardTransactioID are both -1, because
        // jobDone stores the returned value before calling here and the settlement retry passes
        // the static field. A successful payment is therefore tagged with the logging stage and
        // the id "-1".
        if (cardReaderTransactionID == -1) {
            if (paymentStatus == 1) {
                details.put(STAGE_INDICATOR_TAG, ERROR_STAGE_LOGGING_TAG);
                details.put(LOGGED_CARD_TRANSACTION_ID_TAG, "" + cardTransactioID);
                String addedDescription = "";
                // Only the first failure in this instance writes to the retry list; a repeat from
                // the retry button just shows the stored message again.
                if (!informationStoredInRetryListOnce) {
                    boolean loggedWithSuccess = PreferencesUtils.addOrUpdateItemIntoRertryList(details);

                    if (!loggedWithSuccess) {//لاگ فاکتور در حالت موفقیت آمیز پرداخت و در مرحله درج در لیست تلاش مجدد دچار مشکل شده است
                        addedDescription = "\r\n" + " اطلاعات فاکتور با شناسه" + fctId + " در لیست تلاش مجدد درج نشد، لطفاً فاکتور را به صورت دستی در صندوق تسویه کنید";
                    } else {
                        informationStoredInRetryListOnce = true;
                        addedDescription = "\r\n" + "اطلاعات فاکتور با شناسه " + fctId + " در لیست تلاش مجدد درج شد. ";
                        // The scheduled retry task may not exist yet, so the restart is skipped
                        // when it is null.
                        if (MainActivity.retrySecheduledTask != null) {
                            MainActivity.retrySecheduledTask.restart2();
                        }
                    }
                } else {//اطلاعات فاکتور قبلا در لیست تلاش مجدد تسویه درج شده است
                    addedDescription = "\r\n" + "اطلاعات فاکتور با شناسه " + fctId + " در لیست تلاش مجدد درج شد. ";
                }
                resultTextView.setText(getString(R.string.SAVE_SUCCESSFUL_TRANSACTION_LOG_FAILED) + addedDescription);
            } else {
                resultTextView.setText(getString(R.string.SAVE_UNSUCCESSFUL_TRANSACTION_LOG_FAILED));
            }
            // Every log failure ends the same way: Return goes to MainActivity, and the print
            // button is repurposed to resend the log.
            img_status.setImageResource(R.drawable.error);
            returnButton.setOnClickListener(v -> {
                startActivity(new Intent(ResultActivity.this, MainActivity.class));
                ResultActivity.this.finish();
            });
            btn_print.setVisibility(View.INVISIBLE);
            enableRetrySendTransactionLog();
            return;
        }


        // Once a valid log id exists, the status picks the message and only PaymentSucceed moves
        // on to settlement. A value outside 0 to 3 matches no case and leaves the text unchanged.
        switch (paymentStatus) {
            case PaymentInitializationFailed: {

                resultTextView.setText(String.format(Locale.ENGLISH, "آغاز فرایند پرداخت با شماره فاکتور %s با خطا مواجه شد.", reserveNumber));
                img_status.setImageResource(R.drawable.error);

                break;
            }

            case PaymentSucceed: {
                proceedToSettlement(cardReaderTransactionID);
                break;
            }
            case PaymentFailed: {
                String errorDescription = details.get("errorDescription");
                // If errorDescription is missing from the map, String.format prints the word null
                // in its place.
                resultTextView.setText(" پرداخت با خطا مواجه شد \n" + String.format(Locale.ENGLISH, "شرح خطا: %s", errorDescription));
                img_status.setImageResource(R.drawable.error);
                break;
            }
            case PaymentCancelled: {
                resultTextView.setText("فرایند پرداخت توسط کاربر لغو شد \n");
                img_status.setImageResource(R.drawable.error);
                break;
            }
        }

        // This listener is set for every status that reaches here, failures included. It first
        // asks PosUtils whether the POS app is installed; a false result or an exception shows a
        // toast and stops. It then checks the battery flag and dispatches on the configured POS
        // type.
        btn_print.setOnClickListener(view -> {
            try {
                boolean installationFlag = PosUtils.checkIfAndroidPosApplicationIsInstalledCorrectly(ResultActivity.this, PosUtils.POSRequestedAction.Print);
                if (!installationFlag) {
                    ToastUtils.showMagicLongToast(ResultActivity.this, R.string.ACTIVITY_NOT_FOUND_MAY_BE_TYPE_IS_NOT_SELECTED_CORRECTLY, ToastUtils.MagicToastType.Error);
                    return;
                }
            } catch (Exception ex) {
                ToastUtils.showMagicLongToast(ResultActivity.this, R.string.UNKOWN_ANDROID_POS, ToastUtils.MagicToastType.Error);
                return;
            }

            // PosPrintActivity.lowBattery is a static flag read at click time; when it is set,
            // printing is refused with a short toast.
            if (PosPrintActivity.lowBattery) {
                Toast.makeText(ResultActivity.this, "شارژ دستگاه کمتر از حد مجاز است،امکان چاپ وجود ندارد", Toast.LENGTH_SHORT).show();
                return;
            }

            PreferencesUtils.AndroidPosType androidPosType = PreferencesUtils.getAndroidPosType();
            switch (androidPosType) {
                case RAHYAB_SZZT_KS8223_OR_A75_WITH_PMD_INTERFACE:
                    PosUtils.printSZZTPMD(ResultActivity.this, positionTitle, factorModel);
                    break;
                case TOTAN_UROVO_I9000:
                    PosUtils.printTotanUrovoI9000(ResultActivity.this, positionTitle, factorModel);
                    break;
                case PEC_P1000:
                    PosUtils.printPECP1000SmartPeak(ResultActivity.this, positionTitle, factorModel);
                    break;
                case PARDAKHT_NOVIN_UROVO_I9000S:
                    PosUtils.printPardakhtNovin(ResultActivity.this, positionTitle, factorModel);
                    break;
                case TECHNO_P10_WITH_PARDAKHT_NOVIM_INTERFACE:
                    PosUtils.printP10PardakhtNovin(ResultActivity.this, positionTitle, factorModel);
                    break;
                // Only this case moves printing onto a worker thread through backgroundPrinting;
                // the other cases call their routine straight from the click listener.
                case MAIA_SP580:
                    backgroundPrinting(ResultActivity.this, positionTitle, factorModel);
                    break;
                case SADAD_PAX_A910:
                    PosUtils.printPaxA910Sadad(ResultActivity.this, positionTitle, factorModel);
                    break;
                case SEP_NEWLAND_N910:
                    PosUtils.printNewlandN910SamanKish(ResultActivity.this, positionTitle, factorModel);
                    break;
                case OMID_PAY_UROVO_I9000:
                    PosUtils.printUrovoi9100Omidpay(ResultActivity.this, positionTitle, factorModel);
                    break;
                // This case passes the static launcher, which is registered only when the P10
                // BehPardakht check in onCreate succeeded.
                case BEH_PARDAKH_P10:
                    PosUtils.printP10BehPardakht(ResultActivity.this, positionTitle, factorModel, mLauncherResultActivity);
                    break;
                default:
                    ToastUtils.showMagicShortToast(ResultActivity.this, R.string.UNKOWN_ANDROID_POS, ToastUtils.MagicToastType.Warning);
                    break;


            }
        });

        returnButton.setOnClickListener(v -> {
            startActivity(new Intent(ResultActivity.this, MainActivity.class));
            ResultActivity.this.finish();
        });

    }

    private void backgroundPrinting(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        // Each click creates a new single-thread executor for the print. The main-looper Handler
        // posts the outcome back, because views may only be touched on the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        showProgressBarHidePrintButton();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //background operation
                String result;
                try {
                    // A non-blank return is treated as an error message for the toast, and an
                    // exception is turned into the print_failed string.
                    result = PosUtils.printMaiaSP580(activity, positionTitle, factorModel);
                } catch (Exception ex) {
                    result = activity.getString(R.string.print_failed);
                }
                // result is assigned in both the try and the catch, so it is not effectively
                // final; this copy lets the posted Runnable capture it.
                String finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI operation here
                        hideProgressBarShowPrintButton();
                        if (!StringUtils.isNullOrWhiteSpace(finalResult)) {
                            ToastUtils.showMagicShortToast(activity, "" + finalResult, ToastUtils.MagicToastType.Error);
                        }
                    }
                });
            }
        });
    }


    /**
     * Shows the success amount, starts settlement in the background with its result routed to
     * jobDone under PAYMENT_RESULT, and fetches the invoice when none was passed in.
     */
    private void proceedToSettlement(long cardReaderTransactionID) {
        try {
            String amount = details.get("amount");
            Log.d(TAG, "success: " + amount);

            deskId = details.get("deskId");
            Log.d(TAG, "success: deskid=" + deskId);

            resultTextView.setText(" پرداخت با موفقیت انجام شد \n" + String.format(Locale.ENGLISH, "مبلغ تراکنش: %s", amount));
            img_status.setImageResource(R.drawable.success);

            // The print button is shown only when DataCenter grants the print permission.
            if (DataCenter.hasPermission("print"))
                btn_print.setVisibility(View.VISIBLE);
            else
                btn_print.setVisibility(View.INVISIBLE);


            MainApplication.gContext.getSharedPreferences("app", MODE_PRIVATE);
            Task task;

            int paymentType;
            // The payment type is 3 for a Saffron login; otherwise it is the bank id saved in
            // preferences.
            if (DataCenter.loginModel.isSaffron) {//Saffron POS
                paymentType = 3;
            } else {
                int bankId = PreferencesUtils.readBankIDFromPreferences();
                paymentType = bankId;
            }


            new JSONObject(details);

            // Copied to a final local so the anonymous Task can capture it; deskId and fctId are
            // read from the fields when the task runs on the worker thread.
            int finalPaymentType = paymentType;
            task = new Task() {
                @Override
                public Object runTask() {
                    long res = settlementWithPaymentDetails(deskId, finalPaymentType, cardReaderTransactionID, fctId);
                    return res;


                }
            };


            Agent agent = new Agent(task, PAYMENT_RESULT, this, "در حال تسویه، منتظر بمانید...");
            // Using AsyncTask's thread-pool executor lets settlement run in parallel with the
            // invoice fetch started below, instead of queuing behind it.
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } catch (Exception ex) {
            // Any failure while preparing settlement is reported as a non-fatal crash, and the
            // success message stays on screen.
            ErrorLoggingUtils.reportNonFatalCrash(ex);
            ex.printStackTrace();
        }


        // This runs even if the settlement setup threw. When the fetch fails, the task returns a
        // user-facing error string instead of an invoice, and jobDone shows it as a toast.
        if (factorModel == null) {
            Task task = new Task() {
                @Override
                public Object runTask() {
                    try {
                        Object obj = DataCenter.getSubFactor(deskId);
                        return obj;
                    } catch (Exception ex) {
                        ErrorLoggingUtils.reportNonFatalCrash(ex);
                        return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                    }
                }
            };
            Agent agent = new Agent(task, GET_FACTOR_INFORMATION, this, "در حال دریافت اطلاعات...");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Static wrapper that runs on the worker thread. The task boxes the returned long, and
     * processSettlemtnResult reads -1 as a failed attempt and -11 as an invoice that was already
     * settled.
     */
    public static long settlementWithPaymentDetails(String deskId, int paymentType, long cardReaderTransactionID, long factorID) {
        return DataCenter.settlementWithPaymentDetails(deskId, paymentType, cardReaderTransactionID, factorID);
    }

    private void enableRetrySendTransactionLog() {
        if (btn_print != null) {
            // The button gets a retry label here. On click it hides itself and takes back its
            // print label before resending, so a later success finds it ready for printing again.
            btn_print.setText(R.string.retry);
            btn_print.setVisibility(View.VISIBLE);
            btn_print.setOnClickListener(view -> {
                btn_print.setVisibility(View.INVISIBLE);
                btn_print.setText(R.string.print);
                String detailsJSONString = new JSONObject(details).toString();
                // The same details go out again as JSON, and the next LOGGING_RESULT runs
                // processTransactionLogResults once more.
                logTransactionDetailsOnServer(fctId, paymentStatus, pspId, detailsJSONString, details);
            });
        }

    }

    /**
     * Codes other than -1 and -11 leave the success screen set by proceedToSettlement unchanged.
     */
    private void processSettlemtnResult(int resultCode) {
        if (resultCode == -1) {//Failed attempt
            //Settlement attempt failed
            img_status.setImageResource(R.drawable.error);
            returnButton.setOnClickListener(v -> {
                startActivity(new Intent(ResultActivity.this, MainActivity.class));
                ResultActivity.this.finish();
            });
            btn_print.setVisibility(View.INVISIBLE);
            String s = details.get("FactorIdTag");
            // The retry button set up here replays processTransactionLogResults with the stored
            // log id, which starts settlement again.
            enableRetrySendSettlementOrder();


            // Only a successful payment gets a retry-list entry. The stage and id tags are added
            // only on the first store, so an entry saved earlier keeps its first stage.
            if (paymentStatus == 1) {//Payment Successful
                String addedDescription = "";
                if (!informationStoredInRetryListOnce) {
                    details.put(STAGE_INDICATOR_TAG, ERROR_STAGE_STTLEMENT_TAG);
                    details.put(LOGGED_CARD_TRANSACTION_ID_TAG, "" + cardTransactioID);
                    boolean loggedWithSuccess = PreferencesUtils.addOrUpdateItemIntoRertryList(details);

                    if (!loggedWithSuccess) {//لاگ فاکتور در حالت موفقیت آمیز پرداخت و در مرحه ثبت در لیست تلاش مجدد دچار مشکل شده است
                        addedDescription = "\r\n" + " اطلاعات فاکتور با شناسه" + fctId + " در لیست تلاش مجدد درج نشد، لطفاً فاکتور را به صورت دستی در صندوق تسویه کنید";
                    } else {
                        informationStoredInRetryListOnce = true;
                        if (MainActivity.retrySecheduledTask != null) {
                            MainActivity.retrySecheduledTask.restart2();
                        }
                        addedDescription = "\r\n" + "اطلاعات فاکتور با شناسه " + fctId + " در لیست تلاش مجدد درج شد. ";
                    }
                } else {
                    addedDescription = "\r\n" + "اطلاعات فاکتور با شناسه " + fctId + " در لیست تلاش مجدد درج شد. ";
                }
                resultTextView.setText(getString(R.string.SAVE_SUCCESSFUL_TRANSACTION_SETTLEMENT_FAILED) + addedDescription);
            }



        } else if (resultCode == -11) {//Duplicate settlement attempts
            // -11 means the invoice was already settled, so no retry is offered and only Return
            // remains.
            resultTextView.setText(getString(R.string.FACTOR_SETTLED_ALREADY));
            returnButton.setOnClickListener(v -> {
                startActivity(new Intent(ResultActivity.this, MainActivity.class));
                ResultActivity.this.finish();
            });
            img_status.setImageResource(R.drawable.error);
            btn_print.setVisibility(View.INVISIBLE);
        }
    }

    private void enableRetrySendSettlementOrder() {
        if (btn_print != null) {

            btn_print.setText(R.string.retry);

            btn_print.setVisibility(View.VISIBLE);
            btn_print.setOnClickListener(view -> {
                btn_print.setVisibility(View.INVISIBLE);
                btn_print.setText(R.string.print);

                // The retry reuses the static log id instead of logging again. With an id other
                // than -1, processTransactionLogResults goes straight to the status switch and,
                // for a successful payment, back into proceedToSettlement.
                long cardTransactionID = cardTransactioID;
                processTransactionLogResults(cardTransactionID);


            });
        }

    }


    @Override
    public Context getContext() {
        // Gives the CEO caller this activity as its Context.
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Created with the main looper when the activity is constructed, so anything posted through
     * getHandler runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The parameters shadow the fields, and the Task captures these values at call time, which is
     * why the retry button passes the current fields again.
     */
    private void logTransactionDetailsOnServer(long fctId, int paymentStatus, long pspId, String detailsJSONString, HashMap<String, String> details) {
        Task task;
        task = new Task() {
            @Override
            public Object runTask() {
                boolean isSuccessful;
                // Only status 1 is logged as successful; the other three statuses are logged as
                // unsuccessful.
                if (paymentStatus == 1) {//Payment Successful
                    isSuccessful = true;

                } else {
                    isSuccessful = false;///PaymentInitializationFailed,PaymentFailed,PaymentCancelled=>false
                }
                long result = submitPaymentLog(fctId, isSuccessful, detailsJSONString, pspId);
                return result;
            }
        };
        Agent agent = new Agent(task, LOGGING_RESULT, this, "لطفا منتظر بمانید...");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static wrapper run on the worker thread. Its result becomes cardTransactioID in jobDone,
     * where -1 marks a failed log.
     */
    public static long submitPaymentLog(long fctId, boolean isSuccessful, String detailsJSONString, long pspId) {
        return DataCenter.InsertPosTransactionLog(fctId, isSuccessful, detailsJSONString, pspId);
    }

    /**
     * Static, so the last logged id survives this instance and is shared by any later
     * ResultActivity in the same process; -1 means no id.
     */
    private static long cardTransactioID = -1;

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        if (reporterId.equals(PAYMENT_RESULT)) {
            // The settlement long is narrowed with intValue. -1 and -11 keep their value, and
            // those are the only codes processSettlemtnResult acts on.
            long loggedTransactionId = ((Long) dataContainer).longValue();
            Long loggedTransactionIdlong = new Long(loggedTransactionId);
            processSettlemtnResult(loggedTransactionIdlong.intValue());

        } else if (reporterId.startsWith(GET_FACTOR_INFORMATION)) {
            // The task returns its error string instead of an invoice when the request fails.
            if (dataContainer instanceof FactorModelExtended)
                factorModel = (FactorModelExtended) dataContainer;
            else if (dataContainer instanceof String)
                Toast.makeText(this, (String) dataContainer, Toast.LENGTH_SHORT).show();
        } else if (reporterId.equals(LOGGING_RESULT)) {
            // Stored before processing so the retry buttons can later reuse the same id.
            cardTransactioID = ((Long) dataContainer).longValue();
            processTransactionLogResults(cardTransactioID);
        }

    }

    private BroadcastReceiver sp580BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getExtras() can return null; the exception that follows is caught and ignored,
                // so such a broadcast shows nothing.
                String error = intent.getExtras().getString("SP580_ERRROR");
                if (!StringUtils.isNullOrWhiteSpace(error)) {
                    ToastUtils.showMagicShortToast(ResultActivity.this.getApplicationContext(), "" + error, ToastUtils.MagicToastType.Error);
                }
            } catch (Exception ex) {
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PrinterMaiaSP580.BROADCAST_ACTION);
        // Registered on every resume and paired with onPause, so SP580 errors appear only while
        // this screen is in the foreground.
        registerReceiver(sp580BroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        // Unregistering a receiver that was never registered throws, so this depends on the
        // registration in onResume having run first.
        unregisterReceiver(sp580BroadcastReceiver);
        super.onPause();
    }


}
