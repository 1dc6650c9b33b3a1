/*
 * Shows the outcome of a payment described by the launching intent. On success it starts
 * background Agent tasks whose results come back through jobDone. onCreate unwraps an optional
 * factor, the position title, a details map and a status code; the status picks the message and
 * icon. On success it requests settlement for the desk and, when no factor was passed, fetches
 * one. The print button reads the factorModel field at tap time; the return button opens
 * MainActivity and finishes.
 */
package com.dalbelix.saffron;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.dalbelix.saffron.Helper.SaffaronPrintableData;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.interfaces.CEO;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import leo.utils.MainApplication;
import leo.utils.agent.Agent;
import leo.utils.task.Task;

import org.parceler.Parcels;

public class ResultActivity extends AppCompatActivity implements CEO {
    private static final String TAG = "ResultActivity";
    /**
     * Values of the paymentStatus extra. Since 0 is also its default, a missing status is shown as
     * an initialization failure.
     */
    static final int PaymentInitializationFailed = 0;
    static final int PaymentSucceed = 1;
    static final int PaymentFailed = 2;
    static final int PaymentCancelled = 3;
    Button btn_print;
    /**
     * Taken from the success details and captured by both background tasks.
     */
    private String deskId;
    private HashMap<String, String> details;
    private int paymentStatus;
    /**
     * May arrive null from the intent; it is then filled by the getFactor callback and read when
     * printing.
     */
    private FactorModel factorModel;
    private String positionTitle;
    Handler handler = new Handler(Looper.getMainLooper());
    private ImageView img_status;

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Packs the given strings into a string list extra named resultValues.
     */
    public static Intent getIntent(Context context, String... values) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putStringArrayListExtra("resultValues",
                new ArrayList<>(Arrays.asList(values)));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 17) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_result);

        factorModel = Parcels.unwrap(getIntent().getParcelableExtra("factorModel"));
        positionTitle = getIntent().getStringExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE);

        // The paymentMsg extra is required: details is read below without a null check.
        details = (HashMap<String, String>) getIntent().getSerializableExtra("paymentMsg");
        paymentStatus = getIntent().getIntExtra("paymentStatus", 0);

        TextView tv_result = findViewById(R.id.tv_result);
        Button btn_return = findViewById(R.id.btn_return);
        btn_print = findViewById(R.id.btn_print);
        img_status = findViewById(R.id.img_status);
        String invoiceNo = details.get("reserveNumber");
        String paymentMessage;

        switch (paymentStatus) {
            case ResultActivity.PaymentInitializationFailed:
                paymentMessage = "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد." ;
                // Locale.ENGLISH keeps the formatted invoice number in Latin digits.
                paymentMessage = String.format(Locale.ENGLISH, paymentMessage, invoiceNo);
                tv_result.setText(paymentMessage);
                img_status.setImageResource(R.drawable.error);
                break;
            case ResultActivity.PaymentSucceed:
                try {
                    String amount = details.get("amount");
                    Log.d(TAG, "success: " + amount);
                    deskId = details.get("deskId");
                    Log.d(TAG, "success: deskid=" + deskId);

                    paymentMessage = " پرداخت با موفقیت انجام شد \n" +
                            String.format(Locale.ENGLISH, "مبلغ تراکنش: %s", amount);
                    tv_result.setText(paymentMessage);
                    img_status.setImageResource(R.drawable.success);
                    // Printing is offered only to users with the "print" permission.
                    if(DataCenter.hasPermission("print"))
                        btn_print.setVisibility(View.VISIBLE);

                    MainApplication.gContext.getSharedPreferences("app", MODE_PRIVATE);
                    int bankId = PreferencesUtils.readBankIDFromPreferences();

                    // Runs on the thread pool, not the main thread; its result is shown as a toast
                    // by jobDone under the name "PAYMENT-RESULT".
                    Task settlementTask = new Task() {
                        @Override
                        public Object runTask() {
                            return DataCenter.settlement(deskId, bankId);
                        }
                    };

                    Agent agent = new Agent(settlementTask, "PAYMENT-RESULT", ResultActivity.this, "لطفا منتظر بمانید...");
                    agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
                catch (Exception e) {
                    // A failure in the settlement setup is only logged, so the factor fetch below
                    // still runs.
                    e.printStackTrace();
                }

                // Fetches a factor only when none was passed in. Errors come back as a message
                // string instead of an exception, so jobDone can show them. Both agents run
                // concurrently, so the order of their callbacks is not fixed.
                if(factorModel == null) {
                    Task factorTask = new Task() {
                        @Override
                        public Object runTask() {
                            try {
                                return DataCenter.getSubFactor(deskId);
                            } catch (Exception e) {
                                return "خطا در برقراری ارتباط با سرور، اتصال خود به شبکه را بررسی و مجددا تلاش فرمائید.";
                            }
                        }
                    };
                    Agent agent = new Agent(factorTask, "getFactor", ResultActivity.this, "در حال دریافت اطلاعات...");
                    agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case ResultActivity.PaymentFailed:
                String description = details.get("errorDescription");
                paymentMessage = " پرداخت با خطا مواجه شد \n" +
                        String.format(Locale.ENGLISH, "شرح خطا: %s", description);
                tv_result.setText(paymentMessage);
                img_status.setImageResource(R.drawable.error);
                break;
            case ResultActivity.PaymentCancelled:
                tv_result.setText("فرایند پرداخت توسط کاربر لغو شد \n");
                img_status.setImageResource(R.drawable.error);
                break;
        }

        // Uses factorModel at tap time, so a factor fetched after onCreate is included. It prints
        // only when getPrinterStatus returns 1; otherwise a tap does nothing.
        btn_print.setOnClickListener((v) -> {

            SaffaronPrintableData printableData = new SaffaronPrintableData(positionTitle, factorModel);
            if(SDKManager.getPrinterStatus() == 1)
                SDKManager.print(this, printableData, null);

        });
        // Starts MainActivity afresh and closes this screen.
        btn_return.setOnClickListener((v) -> {
            Intent mainActivity = new Intent(this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        });

    }

    /**
     * Routes results by agent name: the settlement result is shown with toString, and names
     * starting with "getFactor" deliver either the factor or an error message.
     */
    @Override
    public void jobDone(String agentName, String extra, Object result, Object obj2) {
        if(agentName.equals("PAYMENT-RESULT")) {
            Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
        }

        if(agentName.startsWith("getFactor")) {
            // The task returns its error string instead of a FactorModel when the request fails.
            if(result instanceof FactorModel)
                factorModel = (FactorModel)result;
            else if(result instanceof String)
                Toast.makeText(this, (String)result, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public Context getContext() {
        return this;
    }
}
