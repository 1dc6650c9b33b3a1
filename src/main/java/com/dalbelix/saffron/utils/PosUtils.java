/*
 * Starts a card payment for an invoice on a POS terminal, turns every outcome into a start of
 * ResultActivity, and prints the invoice receipt on the terminal. The older path chooses an
 * acquirer SDK by MainApplication.hostApp, calls its purchase method, and handles the answer in
 * anonymous callbacks. The newer path reads the stored AndroidPosType, picks the matching helper
 * object, copies the payment details into that helper's fields, and launches an Intent. The
 * helper's result methods are called when the answer comes back; they build the ResultActivity
 * Intent and then clear the helper's activity. Both paths send ResultActivity the extras
 * "factorModel", "paymentStatus" and "paymentMsg", plus the desk title and id. Printing renders
 * one receipt bitmap and sends it by the route that belongs to the stored device type.
 */
package com.dalbelix.saffron.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.lanmedor.sdk.parsian.rahyab.api.PaymentCallback;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.Helper.SaffaronPrintableDataForPardakhtNovin;
import com.dalbelix.saffron.activity.MainActivity.MainActivity;
import com.dalbelix.saffron.activity.ResultActivity;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.model.FactorModel;
import com.dalbelix.saffron.model.FactorModelExtended;
import com.dalbelix.saffron.model.OmidPayTransactionTypeIntent;
import com.dalbelix.saffron.model.P10BehpardakhtTransactionType;
import com.dalbelix.saffron.model.PrintViewModelUorovo;
import com.dalbelix.saffron.service.PrintResult;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import ir.sep.android.Service.IProxy;
import leo.utils.NewLandN910SamanKishAndroidPosServiceConnection;

import leo.utils.MainApplication;

import org.parceler.Parcels;

/**
 * Has no instance state of its own. The state shared between starting a payment and receiving its
 * answer lives in the nested helpers' fields, in MainApplication's static fields, and in
 * MainActivity's static launcher.
 */
public class PosUtils {

    private static final String TAG = "PosUtils";

    /**
     * Older entry point. orderAmount is passed to the SDK unchanged as text. Each branch returns
     * as soon as the purchase is requested. The outcome arrives later on one of the SDK's
     * callbacks, which starts ResultActivity and finishes the calling activity when
     * shouldFinishAfterCallbacks is true.
     */
    public static void startPayment(Activity activity, String orderAmount, FactorModel factorModel, String title, String deskId, boolean shouldFinishAfterCallbacks) {
        // With no host app chosen, nothing is started: the user sees only a toast, and
        // ResultActivity is not opened.
        if (MainApplication.hostApp == null) {
            Toast.makeText(activity, activity.getString(R.string.HOST_APP_IS_INITIATED), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (MainApplication.hostApp) {
            case IKC:
                payUsingIKCCallbacks(activity, orderAmount, factorModel, title, deskId, shouldFinishAfterCallbacks);
                break;
            case FANAVA:
                payUsingFanavaCallbacks(activity, orderAmount, factorModel, title, deskId, shouldFinishAfterCallbacks);
                break;
            case SEPEHR:
                payUsingSepehrCallbacks(activity, orderAmount, factorModel, title, deskId, shouldFinishAfterCallbacks);
                break;
            case PEC:
                payUsingPecCallbacks(activity, orderAmount, factorModel, title, deskId, shouldFinishAfterCallbacks);
                break;
            case NAVACO:
                payUsingNavacoCallbacks(activity, orderAmount, factorModel, title, deskId, shouldFinishAfterCallbacks);
                break;
            case SEP:
                payUsingSepCallbacks(activity, orderAmount, factorModel, title, deskId, shouldFinishAfterCallbacks);
                break;
            // UNKNOWN and any constant that has no branch end in the same toast, and
            // ResultActivity is not opened.
            case UNKNOWN:
                Toast.makeText(activity, activity.getString(R.string.UNSUPPORTED_PAYMENT_METHOD), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, activity.getString(R.string.UNSUPPORTED_PAYMENT_METHOD), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The other payUsing methods follow this shape with their own SDK and callback types. This one
     * differs in passing the activity itself to purchase, where the others pass the application
     * context.
     */
    private static void payUsingPecCallbacks(final Activity activity, final String orderAmount, FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        // The invoice number goes to the SDK as text, so an invoice number of 1024 is sent as
        // "1024".
        String factorNum = String.valueOf(factorModel.getSfcNo());
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        // Each payment gets one map and one Intent, and all four callbacks capture them. A
        // callback fills the map, attaches it as "paymentMsg" and sets "paymentStatus": 0 for
        // initialization failure, 1 for success, 2 for failure and 3 for cancellation.
        final HashMap<String, String> paymentMsg = new HashMap<>();
        // The application context here only supplies the package for the component. The start
        // itself goes through the activity, so no new-task flag is needed.
        final Intent intent = new Intent(context, ResultActivity.class);
        // Parcels.wrap turns the model into a Parcelable through Parceler, so it can travel as an
        // Intent extra.
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        // The four callbacks below are this SDK's only route back to the app. If none of them
        // runs, ResultActivity never opens.
        com.lanmedor.sdk.parsian.rahyab.api.SDKManager.purchase(activity, factorNum, orderAmount, new PaymentCallback() {
            @Override
            public void onPaymentInitializationFailed(String errorMessage, String phoneNumber, String title) {
                Log.d(TAG, "onPaymentInitializationFailed, Amount=" + orderAmount);
                // When initialization fails, the SDK's error text is stored under "reserveNumber",
                // because no invoice exists yet.
                paymentMsg.put("reserveNumber", errorMessage);
                intent.putExtra("paymentStatus", 0);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentSucceed(String stan, String paymentMethod, String rrn, String invoiceNumber, String transactionID, String refNum, String message, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentSucceed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                // Only the success branch adds the desk id to the message map.
                paymentMsg.put("deskId", deskId);

                intent.putExtra("paymentStatus", 1);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentFailed(int errorCode, String errorMessage, String stan, String paymentMethod, String rrn, String invoiceNumber, String serverErrorCode, String serverErrorMessage, String serverErrorLatinMessage, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentFailed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                // The SDK's error message is stored as "errorDescription", next to the invoice
                // number and amount.
                paymentMsg.put("errorDescription", errorMessage);

                intent.putExtra("paymentStatus", 2);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentCancelled(String reserveNumber, String amount) {
                // The log shows the requested amount, because a cancellation is reported before
                // any charge is made. The callback's own amount is not read.
                Log.d(TAG, "onPaymentCancelled, Amount=" + orderAmount);
                paymentMsg.put("reserveNumber", reserveNumber);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    /**
     * The invoice number stays an int here and becomes text through string concatenation in the
     * purchase call.
     */
    private static void payUsingIKCCallbacks(final Activity activity, final String orderAmount, FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        int factorNum = factorModel.getSfcNo();
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        final HashMap<String, String> paymentMsg = new HashMap<>();
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        // The three extra arguments after the amount are passed as fixed values. Everything else
        // matches the other SDKs.
        com.lanmedor.sdk.irankish.rahyab.api.SDKManager.purchase(context, factorNum + "", orderAmount, "-1", "", "", new com.lanmedor.sdk.irankish.rahyab.api.PaymentCallback() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentInitializationFailed(final int errorCode, final String OnlinepaymentMethod, final String errorMessage, final String refNum, final String tDateTime) {
                Log.d(TAG, "onPaymentInitializationFailed, Amount=" + orderAmount);
                // As in the other variants, the error text is stored under "reserveNumber" when
                // initialization fails.
                paymentMsg.put("reserveNumber", errorMessage);

                intent.putExtra("paymentStatus", 0);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentSucceed(final String authority, final String customerCardNumberMasked, final String RRN, final String invoiceNumber, final String retrivalRefNumber, final String systemTraceNumber, final String tdateTime, final String price, final String maskedCardSsn, final String cardId, final String newBalance, final String terninaltId) {
                Log.d(TAG, "onPaymentSucceed, Amount=" + price);
                paymentMsg.put("reserveNumber", invoiceNumber);
                // This SDK reports the charged amount as price, and that value is stored as
                // "amount".
                paymentMsg.put("amount", price);
                paymentMsg.put("deskId", deskId);

                intent.putExtra("paymentStatus", 1);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentFailed(final int errorCode, final String errorMessage, final String stan, final String paymentMethod, final String rrn, final String invoiceNumber, final String serverErrorCode, final String serverErrorMessage, final String serverErrorLatinMessage, final String amount, final String charge, final String cardSN, final String transactionTime, final String terminalId) {
                Log.d(TAG, "onPaymentFailed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                paymentMsg.put("errorDescription", errorMessage);

                intent.putExtra("paymentStatus", 2);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentCancelled(final String errorCode, final String OnlinepaymentMethod, final String magicData) {
                Log.d(TAG, "onPaymentCancelled, Amount=" + orderAmount);
                // Cancellation reports no reserve number, so the cancel's error code is stored in
                // its place.
                paymentMsg.put("reserveNumber", errorCode);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    /**
     * Same flow and status codes as the PEC variant. The purchase call receives the application
     * context.
     */
    private static void payUsingFanavaCallbacks(final Activity activity, final String orderAmount, FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        int factorNum = factorModel.getSfcNo();
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        final HashMap<String, String> paymentMsg = new HashMap<>();
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        com.lanmedor.sdk.fanava.rahyab.api.SDKManager.purchase(context, factorNum + "", orderAmount, new com.lanmedor.sdk.fanava.rahyab.api.PaymentCallback() {
            @Override
            public void onPaymentInitializationFailed(String errorMessage, String phoneNumber, String title) {
                Log.d(TAG, "onPaymentInitializationFailed, Amount=" + orderAmount);
                paymentMsg.put("reserveNumber", errorMessage);

                intent.putExtra("paymentStatus", 0);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentSucceed(String stan, String paymentMethod, String rrn, String invoiceNumber, String transactionID, String refNum, String message, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentSucceed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                paymentMsg.put("deskId", deskId);

                intent.putExtra("paymentStatus", 1);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentFailed(int errorCode, String errorMessage, String stan, String paymentMethod, String rrn, String invoiceNumber, String serverErrorCode, String serverErrorMessage, String serverErrorLatinMessage, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentFailed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                paymentMsg.put("errorDescription", errorMessage);

                intent.putExtra("paymentStatus", 2);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentCancelled(String reserveNumber, String amount) {
                Log.d(TAG, "onPaymentCancelled, Amount=" + orderAmount);
                paymentMsg.put("reserveNumber", reserveNumber);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    /**
     * Same flow and status codes as the PEC variant, using its own SDK package and callback type.
     */
    private static void payUsingSepehrCallbacks(final Activity activity, final String orderAmount, FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        int factorNum = factorModel.getSfcNo();
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        final HashMap<String, String> paymentMsg = new HashMap<>();
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        com.lanmedor.sdk.sepehr.rahyab.api.SDKManager.purchase(context, factorNum + "", orderAmount, new com.lanmedor.sdk.sepehr.rahyab.api.PaymentCallback() {
            @Override
            public void onPaymentInitializationFailed(String errorMessage, String phoneNumber, String title) {
                Log.d(TAG, "onPaymentInitializationFailed, Amount=" + orderAmount);
                paymentMsg.put("reserveNumber", errorMessage);

                intent.putExtra("paymentStatus", 0);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentSucceed(String stan, String paymentMethod, String rrn, String invoiceNumber, String transactionID, String refNum, String message, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentSucceed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                paymentMsg.put("deskId", deskId);

                intent.putExtra("paymentStatus", 1);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentFailed(int errorCode, String errorMessage, String stan, String paymentMethod, String rrn, String invoiceNumber, String serverErrorCode, String serverErrorMessage, String serverErrorLatinMessage, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentFailed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                paymentMsg.put("errorDescription", errorMessage);

                intent.putExtra("paymentStatus", 2);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentCancelled(String reserveNumber, String amount) {
                Log.d(TAG, "onPaymentCancelled, Amount=" + orderAmount);
                paymentMsg.put("reserveNumber", reserveNumber);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    /**
     * This SDK's callbacks carry different fields. The merchant payload and cancel code stand in
     * for the invoice number.
     */
    private static void payUsingNavacoCallbacks(final Activity activity, final String orderAmount, final FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        int factorNum = factorModel.getSfcNo();
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        final HashMap<String, String> paymentMsg = new HashMap<>();
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        com.lanmedor.sdk.navaco.rahyab.api.SDKManager.purchase(context, factorNum + "", orderAmount, new com.lanmedor.sdk.navaco.rahyab.api.PaymentCallback() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentInitializationFailed(String status, String cardHolderInfo, String cardHashCode) {
                Log.d(TAG, "onPaymentInitializationFailed, Amount=" + orderAmount);
                // The status text from a failed initialization is stored as "reserveNumber".
                paymentMsg.put("reserveNumber", status);

                intent.putExtra("paymentStatus", 0);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentSucceed(String merchantPayload, String traceNumber, String orderID, String amount, String extraDescription, String transactionTime) {
                Log.d(TAG, "onPaymentSucceed, Amount=" + amount);
                // The merchant payload is stored as "reserveNumber" on success, and the same is
                // done on failure.
                paymentMsg.put("reserveNumber", merchantPayload);
                paymentMsg.put("amount", amount);
                paymentMsg.put("deskId", deskId);

                intent.putExtra("paymentStatus", 1);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentFailed(String merchantPayload, String traceNumber, int errorCode, String errorDescription, String amount, String extraDescription, String transactionTime) {
                Log.d(TAG, "onPaymentFailed, Amount=" + amount);
                paymentMsg.put("reserveNumber", merchantPayload);
                paymentMsg.put("amount", amount);
                // errorDescription comes straight from the failure callback's own description
                // argument.
                paymentMsg.put("errorDescription", errorDescription);

                intent.putExtra("paymentStatus", 2);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentCancelled(String cancelCode, String cancelDescription, String transactionTime) {
                Log.d(TAG, "onPaymentCancelled, Amount=" + orderAmount);
                // On cancellation, the cancel code is stored under "reserveNumber".
                paymentMsg.put("reserveNumber", cancelCode);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    /**
     * Same flow and status codes as the PEC variant.
     */
    private static void payUsingSepCallbacks(final Activity activity, final String orderAmount, FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        int factorNum = factorModel.getSfcNo();
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        final HashMap<String, String> paymentMsg = new HashMap<>();
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        com.lanmedor.sdk.sep.rahyab.api.SDKManager.purchase(context, factorNum + "", orderAmount, new com.lanmedor.sdk.sep.rahyab.api.PaymentCallback() {
            @Override
            public void onPaymentInitializationFailed(String errorMessage, String phoneNumber, String title) {
                Log.d(TAG, "onPaymentInitializationFailed, Amount=" + orderAmount);
                paymentMsg.put("reserveNumber", errorMessage);

                intent.putExtra("paymentStatus", 0);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentSucceed(String stan, String paymentMethod, String rrn, String invoiceNumber, String transactionID, String refNum, String message, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentSucceed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                paymentMsg.put("deskId", deskId);

                intent.putExtra("paymentStatus", 1);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentFailed(int errorCode, String errorMessage, String stan, String paymentMethod, String rrn, String invoiceNumber, String serverErrorCode, String serverErrorMessage, String serverErrorLatinMessage, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentFailed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                paymentMsg.put("errorDescription", errorMessage);

                intent.putExtra("paymentStatus", 2);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentCancelled(String reserveNumber, String amount) {
                Log.d(TAG, "onPaymentCancelled, Amount=" + orderAmount);
                paymentMsg.put("reserveNumber", reserveNumber);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    /*
     * The newest screens pay on an Android POS terminal: the type set in the settings picks the
     * acquirer's payment application, which is started with an Intent and answers the way
     * MainActivity reads it (the request codes below, MainActivity.mLauncherMainActivity, or the
     * P1000 broadcast). The device helper given for that type keeps the payment's data and turns
     * the answer into a start of ResultActivity.
     */
    public static final int PARDAKHT_NOVIN_REQUEST_CODE = 1399;
    /**
     * All seven request codes differ, so a result handler can tell which helper started the
     * payment. UROVO_I9100_OMIDPAY_REQUEST_CODE is used only when MainActivity's launcher is
     * absent.
     */
    public static final int TOTAN_REQUEST_CODE = 1499;
    public static final int SZZT_PMD_REQUEST_CODE = 2399;
    public static final int MAIA_SP580_REQUEST_CODE = 2499;
    public static final int SADAD_PAX_A910_REQUEST_CODE = 2599;
    public static final int NEWLAND_N910_REQUEST_CODE = 2699;
    public static final int UROVO_I9100_OMIDPAY_REQUEST_CODE = 2799;

    // Placeholder Intent actions, one per type and requested action, e.g.
    // "com.dalbelix.saffron.pos.SADAD_PAX_A910.Purchase": the tree names no acquirer application's
    // action, so these names, like P1000_RESULT and the ResultAction extra below, are placeholders.
    static final String POS_ACTION_PREFIX = "com.dalbelix.saffron.pos.";

    /**
     * The constant's name becomes the last segment of the Intent action built by buildPosIntent.
     * Renaming a constant therefore changes the action that is sent.
     */
    public enum POSRequestedAction {
        Purchase, Print
    }

    /**
     * The caller passes one helper instance per device type, and only the one matching the stored
     * type is used. That helper keeps this payment in its fields until its result method runs, so
     * one helper handles one payment at a time.
     */
    public static void startPayment(Activity activity, long amount, long factorId, FactorModelExtended factorModel, String deskTitle, String deskId, boolean shouldFinishAfterCallbacks,
                                    PardakhtNovinPosUtils pardakhtNovinPosUtils, TotanPosUtils totanPosUtils, PECP1000PosUtils pecp1000PosUtils, SZZTPMDPosUtils szztPMDPosUtils,
                                    MaiaSP580PosUtils maiaSP580PosUtils, SadadPaxA910PosUtils sadadPaxA910PosUtils, NewlandN910PosUtils newlandN910PosUtils,
                                    UrovoI9100OmidpayPosUtils urovoI9100OmidpayPosUtils, P10BehPardakhtPosUtils p10BehPardakhtPosUtils) {
        // The type is read from preferences on every call, so a change in settings applies to the
        // next payment.
        PreferencesUtils.AndroidPosType androidPosType = PreferencesUtils.getAndroidPosType();
        AndroidPosUtils posUtils;
        switch (androidPosType) {
            // Both Pardakht Novin types share one helper, because both answer with the same JSON
            // "Result".
            case TECHNO_P10_WITH_PARDAKHT_NOVIM_INTERFACE:
            case PARDAKHT_NOVIN_UROVO_I9000S:
                posUtils = pardakhtNovinPosUtils;
                break;
            case TOTAN_UROVO_I9000:
                posUtils = totanPosUtils;
                break;
            case PEC_P1000:
                posUtils = pecp1000PosUtils;
                break;
            case RAHYAB_SZZT_KS8223_OR_A75_WITH_PMD_INTERFACE:
                posUtils = szztPMDPosUtils;
                break;
            case MAIA_SP580:
                posUtils = maiaSP580PosUtils;
                break;
            case SADAD_PAX_A910:
                posUtils = sadadPaxA910PosUtils;
                break;
            case SEP_NEWLAND_N910:
                posUtils = newlandN910PosUtils;
                break;
            case OMID_PAY_UROVO_I9000:
                posUtils = urovoI9100OmidpayPosUtils;
                break;
            case BEH_PARDAKH_P10:
                posUtils = p10BehPardakhtPosUtils;
                break;
            // A stored type with no case here leaves posUtils null, and the method stops at the
            // toast below.
            default:
                posUtils = null;
        }
        // A null helper passed by the caller for the selected type ends in the same toast, before
        // any field is touched.
        if (posUtils == null) {
            Toast.makeText(activity, activity.getString(R.string.UNSUPPORTED_PAYMENT_METHOD), Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "StartPayment, POS=" + androidPosType + ", Factor#: " + factorModel.getSfcNo() + ", Amount=" + amount);
        // These assignments overwrite whatever a previous payment left in the helper. Keep them
        // before launch, because launch and every result method read them.
        posUtils.activity = activity;
        posUtils.androidPosType = androidPosType;
        posUtils.amount = amount;
        posUtils.factorId = factorId;
        posUtils.factorModel = factorModel;
        posUtils.deskTitle = deskTitle;
        posUtils.deskId = deskId;
        posUtils.shouldFinishAfterCallbacks = shouldFinishAfterCallbacks;
        // For PEC_P1000 the action becomes "com.dalbelix.saffron.pos.PEC_P1000.Purchase". Helpers
        // may add their own extras in launch.
        Intent intent = buildPosIntent(androidPosType, POSRequestedAction.Purchase);
        // Numbers are sent as text, so an amount of 150000 becomes "150000". "factorId" and
        // "factorNo" travel as separate extras.
        intent.putExtra("amount", String.valueOf(amount));
        intent.putExtra("factorId", String.valueOf(factorId));
        intent.putExtra("factorNo", String.valueOf(factorModel.getSfcNo()));
        try {
            // If launch throws, for example when no activity matches the action, the catch below
            // turns the error into an initialization-failure result. The user still reaches
            // ResultActivity.
            posUtils.launch(intent);
        } catch (Exception e) {
            // As the acquirer SDKs do when their host app is missing, the payment ends as an
            // initialization failure.
            Log.e(TAG, "startPayment: " + e.getMessage());
            posUtils.onPaymentInitializationFailed(activity.getString(R.string.ACTIVITY_NOT_FOUND_MAY_BE_TYPE_IS_NOT_SELECTED_CORRECTLY));
        }
    }

    /**
     * Example: SADAD_PAX_A910 with Print gives the prefix followed by "SADAD_PAX_A910.Print". The
     * same builder is used for payments, prints and the installation check, so all three agree on
     * the action.
     */
    static Intent buildPosIntent(PreferencesUtils.AndroidPosType androidPosType, POSRequestedAction action) {
        return new Intent(POS_ACTION_PREFIX + androidPosType.name() + "." + action.name());
    }

    /**
     * Printing on MAIA SP580 goes through the built-in SDK, and on OmidPay and SEP through the
     * terminal's print service; every other request needs the acquirer's application.
     */
    public static boolean checkIfAndroidPosApplicationIsInstalledCorrectly(Activity activity, POSRequestedAction action) {
        // The check uses the type stored in preferences, not the type of any helper in use.
        PreferencesUtils.AndroidPosType androidPosType = PreferencesUtils.getAndroidPosType();
        if (action == POSRequestedAction.Print) {
            switch (androidPosType) {
                case MAIA_SP580:
                    return true;
                case OMID_PAY_UROVO_I9000:
                    // OmidPay printing is a bound service found by its action, so the method looks
                    // for services rather than activities.
                    return !activity.getPackageManager().queryIntentServices(new Intent("ir.omidpayment.print"), 0).isEmpty();
                case SEP_NEWLAND_N910:
                    // The SEP print service is found by the action named after the IProxy
                    // interface class.
                    return !activity.getPackageManager().queryIntentServices(new Intent(IProxy.class.getName()), 0).isEmpty();
                default:
                    break;
            }
        }
        // Every other case, including Purchase on MAIA SP580, returns true only if some activity
        // answers the built action. An empty query result gives false.
        return !activity.getPackageManager().queryIntentActivities(buildPosIntent(androidPosType, action), 0).isEmpty();
    }

    /**
     * What every device helper keeps of the payment in progress, and the start of ResultActivity
     * with the extras it reads. The PSP id sent with the log is the POS type's ordinal.
     */
    public abstract static class AndroidPosUtils {
        /**
         * Non-null only while a payment is in progress. startPayment sets it, and
         * startResultActivity clears it, so each payment yields at most one ResultActivity start.
         */
        Activity activity;
        PreferencesUtils.AndroidPosType androidPosType;
        /**
         * Used as the "amount" entry whenever the device's answer does not carry an amount of its
         * own.
         */
        long amount;
        long factorId;
        FactorModelExtended factorModel;
        String deskTitle;
        String deskId;
        boolean shouldFinishAfterCallbacks;

        /**
         * Plain start with no request code. Every helper in this file replaces it with its own
         * start.
         */
        void launch(Intent intent) {
            activity.startActivity(intent);
        }

        /**
         * A cancellation has no reserve number from the device, so the invoice number is stored in
         * its place.
         */
        public void onPaymentCanceled() {
            HashMap<String, String> paymentMsg = new HashMap<>();
            paymentMsg.put("reserveNumber", "" + factorModel.getSfcNo());
            startResultActivity(ResultActivity.PaymentCancelled, paymentMsg);
        }

        /**
         * Mirrors the older SDK callbacks: the error text is stored as "reserveNumber".
         */
        void onPaymentInitializationFailed(String errorMessage) {
            HashMap<String, String> paymentMsg = new HashMap<>();
            paymentMsg.put("reserveNumber", errorMessage);
            startResultActivity(ResultActivity.PaymentInitializationFailed, paymentMsg);
        }

        /**
         * A Bundle answer is copied whole into the payment message. "result" 0 means paid, and
         * "message" explains a failure; no Bundle at all is a failure.
         */
        void onBundleResult(Bundle bundle, boolean paid) {
            // The failure map for a missing Bundle holds only the error text. startResultActivity
            // then adds the amount and the desk details.
            HashMap<String, String> paymentMsg = new HashMap<>();
            if (bundle == null) {
                paymentMsg.put("errorDescription", activity.getString(R.string.ACTIVITY_NOT_FOUND_MAY_BE_TYPE_IS_NOT_SELECTED_CORRECTLY));
                startResultActivity(ResultActivity.PaymentFailed, paymentMsg);
                return;
            }
            // Every value is turned into text with String.valueOf, so a null value is stored as
            // "null" and an int as its digits.
            for (String key : bundle.keySet()) {
                paymentMsg.put(key, String.valueOf(bundle.get(key)));
            }
            // totalAmount is written after the copy, so it replaces any "amount" key the device
            // sent.
            if (bundle.containsKey("totalAmount"))
                paymentMsg.put("amount", bundle.getString("totalAmount"));
            // Example: a Bundle holding rrn "123456" gives reserveNumber "123456". Without rrn,
            // invoice number 1024 gives "1024".
            paymentMsg.put("reserveNumber", bundle.containsKey("rrn") ? bundle.getString("rrn") : "" + factorModel.getSfcNo());
            // If the failed Bundle has no "message", getString returns null and errorDescription
            // is stored as null.
            if (!paid)
                paymentMsg.put("errorDescription", bundle.getString("message"));
            startResultActivity(paid ? ResultActivity.PaymentSucceed : ResultActivity.PaymentFailed, paymentMsg);
        }

        /** The Bundle answer of a device whose result holds "result" and "message". */
        public void onPaymentResult(Bundle bundle) {
            // Used as is by the Totan, Sadad and Newland helpers. PardakhtNovinPosUtils adds an
            // overload that takes the JSON text instead.
            onBundleResult(bundle, isPaid(bundle));
        }

        /**
         * The value is compared as text, so both the String "0" and the int 0 mean paid. A missing
         * key becomes "null" and means not paid.
         */
        static boolean isPaid(Bundle bundle) {
            return bundle != null && "0".equals(String.valueOf(bundle.get("result")));
        }

        void startResultActivity(int paymentStatus, HashMap<String, String> paymentMsg) {
            // A second answer for the same payment, or an answer that arrives with no payment
            // started, is logged and dropped here.
            if (activity == null) {
                Log.e(TAG, "payment result without a payment in progress: status=" + paymentStatus);
                return;
            }
            // The PSP id is the enum constant's position, so reordering or inserting
            // AndroidPosType constants changes the id sent for each device.
            int pspId = androidPosType.ordinal();
            // A device-reported amount is kept. Only when none exists is the requested amount
            // stored, for example "150000".
            if (!paymentMsg.containsKey("amount"))
                paymentMsg.put("amount", "" + amount);
            // These keys are added last, so they overwrite any entries of the same name copied
            // from the device's answer. The key spellings are read elsewhere and must stay as they
            // are.
            paymentMsg.put("deskId", deskId);
            paymentMsg.put("DeskTitle", deskTitle);
            paymentMsg.put("FactorIdTag", "" + factorId);
            paymentMsg.put("FactorNoTag", "" + factorModel.getSfcNo());
            paymentMsg.put("PSP_ID", "" + pspId);
            paymentMsg.put("PayementStatus", "" + paymentStatus);
            Log.d(TAG, "payment result: status=" + paymentStatus + ", Amount=" + paymentMsg.get("amount"));

            // Unlike the older path, this Intent is built from the activity itself.
            Intent intent = new Intent(activity, ResultActivity.class);
            intent.putExtra("factorModel", Parcels.wrap(factorModel));
            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, deskTitle);
            intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);
            intent.putExtra("paymentStatus", paymentStatus);
            intent.putExtra("paymentMsg", paymentMsg);
            intent.putExtra("factorID", factorId);
            intent.putExtra("pspId", pspId);
            // The field is cleared before starting, so any re-entry during startActivity finds no
            // payment in progress. The local variable still holds the activity for the start and
            // finish calls.
            Activity caller = activity;
            activity = null;
            caller.startActivity(intent);
            // When requested, the calling screen closes after ResultActivity has been started, so
            // the result screen takes its place.
            if (shouldFinishAfterCallbacks) caller.finish();
        }
    }

    /** Techno P10 and Urovo i9000S with the Pardakht Novin application; answer: JSON in "Result". */
    public static class PardakhtNovinPosUtils extends AndroidPosUtils {
        @Override
        void launch(Intent intent) {
            // The answer comes back through onActivityResult with PARDAKHT_NOVIN_REQUEST_CODE, and
            // the JSON there is handed to onPaymentResult(String).
            activity.startActivityForResult(intent, PARDAKHT_NOVIN_REQUEST_CODE);
        }

        /**
         * Each top-level JSON key becomes a Bundle string, and the common Bundle handling then
         * decides paid or failed. Example: {"result":0,"rrn":"77"} produces a paid result with
         * reserveNumber "77".
         */
        public void onPaymentResult(String json) {
            Bundle bundle = new Bundle();
            try {
                org.json.JSONObject obj = new org.json.JSONObject(json);
                java.util.Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString gives text for any value type. A number 0 becomes "0", and a
                    // nested object becomes its JSON text.
                    bundle.putString(key, obj.optString(key));
                }
            } catch (Exception e) {
                // Text that is not a JSON object, or null, becomes the failure message. That
                // Bundle has no "result", so the payment is reported as failed with this text.
                bundle.putString("message", "" + json);
            }
            onBundleResult(bundle, isPaid(bundle));
        }
    }

    /** Urovo i9000 with the Totan application; answer: the "response" Bundle. */
    public static class TotanPosUtils extends AndroidPosUtils {
        @Override
        void launch(Intent intent) {
            // The answer comes back through onActivityResult with TOTAN_REQUEST_CODE and is read
            // by the inherited Bundle handling.
            activity.startActivityForResult(intent, TOTAN_REQUEST_CODE);
        }
    }

    /** PEC P1000; the application answers by the broadcast P1000BroadcastReceiver reads. */
    public static class PECP1000PosUtils extends AndroidPosUtils {
        public static final String BROADCAST_ACTION = "com.dalbelix.saffron.P1000_RESULT";

        @Override
        void launch(Intent intent) {
            // The receiver is told which helper owns the payment before it is registered, so a
            // broadcast that arrives early still finds its owner.
            P1000BroadcastReceiver.setPECP1000PosUtils(this);
            // One receiver instance is shared through a static field and created only on the first
            // payment.
            if (P1000BroadcastReceiver.globalP1000BroadcastReceiver == null)
                P1000BroadcastReceiver.globalP1000BroadcastReceiver = new P1000BroadcastReceiver();
            IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
            // From API 33 registerReceiver takes an export flag. RECEIVER_EXPORTED lets the
            // acquirer's app, which runs as a separate app, deliver the broadcast.
            if (Build.VERSION.SDK_INT >= 33)
                activity.registerReceiver(P1000BroadcastReceiver.globalP1000BroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
            else
                activity.registerReceiver(P1000BroadcastReceiver.globalP1000BroadcastReceiver, filter);
            // The int cast keeps only the low 32 bits, so amounts above 2147483647 do not survive
            // it.
            P1000BroadcastReceiver.iTotalPay = (int) amount;
            // The transaction type, the amount as text, and the action the answer should be
            // broadcast to ride on the purchase Intent.
            intent.putExtra(P1000Response.TAG_TransactionType, "Sale");
            intent.putExtra(P1000Response.TAG_Amount, String.valueOf(amount));
            intent.putExtra("ResultAction", BROADCAST_ACTION);
            // No request code is used, because the answer arrives as a broadcast.
            activity.startActivity(intent);
        }

        /** Response code "00" with no error is a payment. */
        public void onPaymentResult(P1000Response response) {
            // Each response field is copied under the message key ResultActivity reads, whether or
            // not the payment succeeded.
            HashMap<String, String> paymentMsg = new HashMap<>();
            paymentMsg.put("reserveNumber", response.RRN);
            paymentMsg.put("amount", response.Amount);
            paymentMsg.put("cardNumber", response.CardNumber);
            paymentMsg.put("terminalId", response.TerminalNumber);
            paymentMsg.put("dateTime", response.DateTime);
            paymentMsg.put("responseCode", response.ResponseCode);
            // Example: ResponseCode "00" with Error "" is a success. Any other code, or a
            // non-empty Error, is a failure that carries Error as its description.
            boolean paid = "00".equals(response.ResponseCode) && (response.Error == null || response.Error.isEmpty());
            if (!paid)
                paymentMsg.put("errorDescription", response.Error);
            startResultActivity(paid ? ResultActivity.PaymentSucceed : ResultActivity.PaymentFailed, paymentMsg);
        }
    }

    /** SZZT KS8223 / A75 with the PMD interface; RESULT_OK is a payment, RESULT_CANCELED and -3 are failures. */
    public static class SZZTPMDPosUtils extends AndroidPosUtils {
        @Override
        void launch(Intent intent) {
            // This device's application also expects the action named in its own "action" extra.
            intent.putExtra("action", "Purchase");
            activity.startActivityForResult(intent, SZZT_PMD_REQUEST_CODE);
        }

        public void onPaymentResult(Bundle bundle, int resultCode) {
            // RESULT_OK is -1. Every other result code counts as a failure, and the Bundle
            // supplies the details.
            onBundleResult(bundle, resultCode == Activity.RESULT_OK);
        }
    }

    /** MAIA SP580; the result code alone tells paid or failed. */
    public static class MaiaSP580PosUtils extends AndroidPosUtils {
        @Override
        void launch(Intent intent) {
            // The answer comes back through onActivityResult with MAIA_SP580_REQUEST_CODE. The
            // caller then supplies the amount, the paid flag and any details.
            activity.startActivityForResult(intent, MAIA_SP580_REQUEST_CODE);
        }

        public void onPaymentResult(String amount, boolean paid, Bundle details) {
            HashMap<String, String> paymentMsg = new HashMap<>();
            // The device's details are copied first, so the invoice number and the given amount
            // written after them take precedence.
            if (details != null) {
                for (String key : details.keySet())
                    paymentMsg.put(key, String.valueOf(details.get(key)));
            }
            paymentMsg.put("reserveNumber", "" + factorModel.getSfcNo());
            paymentMsg.put("amount", amount);
            if (!paid)
                paymentMsg.put("errorDescription", activity.getString(R.string.UNKOWN_ANDROID_POS));
            startResultActivity(paid ? ResultActivity.PaymentSucceed : ResultActivity.PaymentFailed, paymentMsg);
        }
    }

    /** PAX A910 with the Sadad application. */
    public static class SadadPaxA910PosUtils extends AndroidPosUtils {
        @Override
        void launch(Intent intent) {
            // The answer comes back through onActivityResult with SADAD_PAX_A910_REQUEST_CODE and
            // is read by the inherited Bundle handling.
            activity.startActivityForResult(intent, SADAD_PAX_A910_REQUEST_CODE);
        }
    }

    /** NewLand N910 with the SEP (Saman Kish) application. */
    public static class NewlandN910PosUtils extends AndroidPosUtils {
        @Override
        void launch(Intent intent) {
            // The answer comes back through onActivityResult with NEWLAND_N910_REQUEST_CODE and is
            // read by the inherited Bundle handling.
            activity.startActivityForResult(intent, NEWLAND_N910_REQUEST_CODE);
        }
    }

    /** Urovo i9100 with OmidPay; answers through MainActivity's launcher, or request code 2799 without it. */
    public static class UrovoI9100OmidpayPosUtils extends AndroidPosUtils {
        /**
         * Static and set from outside this class. printUrovoi9100Omidpay reports a failure while
         * it is null.
         */
        public static PrintViewModelUorovo printViewModelUorovo;

        @Override
        void launch(Intent intent) {
            // OmidPay takes the transaction type by its enum name, and the invoice id as the
            // purchase id.
            intent.putExtra("transactionType", OmidPayTransactionTypeIntent.PURCHASE_ID.name());
            intent.putExtra("purchaseId", String.valueOf(factorId));
            // The Activity Result launcher registered by MainActivity is preferred, so the answer
            // reaches its callback. Without it, the answer comes back as a classic result with the
            // OmidPay request code.
            if (MainActivity.mLauncherMainActivity != null)
                MainActivity.mLauncherMainActivity.launch(intent);
            else
                activity.startActivityForResult(intent, UROVO_I9100_OMIDPAY_REQUEST_CODE);
        }
    }

    /** P10 with the Beh Pardakht application; answers through MainActivity's launcher. */
    public static class P10BehPardakhtPosUtils extends AndroidPosUtils {
        @Override
        void launch(Intent intent) {
            // The transaction type is sent as the enum constant's name.
            intent.putExtra("transactionType", P10BehpardakhtTransactionType.PURCHASE.name());
            // This path relies on MainActivity.mLauncherMainActivity having been set before the
            // payment starts.
            MainActivity.mLauncherMainActivity.launch(intent);
        }
    }

    static Bitmap receiptBitmap(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        // Every device prints the same receipt, built from the desk title and the invoice model.
        return new SaffaronPrintableDataForPardakhtNovin(positionTitle, factorModel).toBitmap(activity);
    }

    static byte[] receiptPng(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        Bitmap bitmap = receiptBitmap(activity, positionTitle, factorModel);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // The bitmap is freed once its bytes are written. Only the returned array stays in use.
        bitmap.recycle();
        return stream.toByteArray();
    }

    /** The receipt goes as a PNG in the "image" extra to the acquirer application's print request. */
    private static void printThroughPosApplication(Activity activity, String positionTitle, FactorModelExtended factorModel, ActivityResultLauncher<Intent> launcher) {
        // The print action comes from the stored device type, not from the print method that
        // called this one.
        Intent intent = buildPosIntent(PreferencesUtils.getAndroidPosType(), POSRequestedAction.Print);
        // The whole PNG travels inside the Intent, so its size is bounded by the Binder
        // transaction limit on Intent extras.
        intent.putExtra("image", receiptPng(activity, positionTitle, factorModel));
        try {
            // With a launcher, the print result comes back through that launcher's callback.
            // Without one, the print request is fire-and-forget.
            if (launcher != null)
                launcher.launch(intent);
            else
                activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "print: " + e.getMessage());
            ToastUtils.showMagicShortToast(activity, R.string.print_failed, ToastUtils.MagicToastType.Error);
        }
    }

    /**
     * These wrappers all behave the same way. Each sends the Print action of whichever type is
     * stored in settings, whatever its own name says.
     */
    public static void printSZZTPMD(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        printThroughPosApplication(activity, positionTitle, factorModel, null);
    }

    public static void printTotanUrovoI9000(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        printThroughPosApplication(activity, positionTitle, factorModel, null);
    }

    public static void printPECP1000SmartPeak(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        printThroughPosApplication(activity, positionTitle, factorModel, null);
    }

    public static void printPardakhtNovin(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        printThroughPosApplication(activity, positionTitle, factorModel, null);
    }

    public static void printP10PardakhtNovin(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        printThroughPosApplication(activity, positionTitle, factorModel, null);
    }

    public static void printPaxA910Sadad(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        printThroughPosApplication(activity, positionTitle, factorModel, null);
    }

    /**
     * Beh Pardakht printing goes through the caller's launcher, so its answer returns there. A
     * null launcher falls back to startActivity.
     */
    public static void printP10BehPardakht(Activity activity, String positionTitle, FactorModelExtended factorModel, ActivityResultLauncher<Intent> launcher) {
        printThroughPosApplication(activity, positionTitle, factorModel, launcher);
    }

    /** Returns the SDK's error text, or "" when the receipt was sent to the printer. */
    public static String printMaiaSP580(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        // A new printer object is created for each receipt. The rendered bitmap is handed over as
        // is.
        return new PrinterMaiaSP580(activity).print(activity, receiptBitmap(activity, positionTitle, factorModel));
    }

    public static void printNewlandN910SamanKish(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        // Each missing link — the application, its connection, or the bound service — leaves
        // service null. A null service means no print attempt is made.
        NewLandN910SamanKishAndroidPosServiceConnection connection = MainApplication.app != null ? MainApplication.app.getNewLandN910SepServiceConnection() : null;
        IProxy service = connection != null ? connection.getNewLandN910SamanKishAndroidService() : null;
        // The starting value -1 stays in place when there is no service or the remote call throws.
        // Both cases end in the failure toast.
        int result = -1;
        try {
            if (service != null)
                result = service.PrintByBitmap(receiptBitmap(activity, positionTitle, factorModel));
        } catch (RemoteException e) {
            Log.e(TAG, "printNewlandN910SamanKish: " + e.getMessage());
        }
        // Only a return value of 0 from PrintByBitmap counts as printed.
        if (result != 0)
            ToastUtils.showMagicShortToast(activity, R.string.print_failed, ToastUtils.MagicToastType.Error);
    }

    public static void printUrovoi9100Omidpay(Activity activity, String positionTitle, FactorModelExtended factorModel) {
        // UNKNOWN stays the result when no print view model is set, and the toast then shows it.
        PrintResult result = PrintResult.UNKNOWN;
        if (UrovoI9100OmidpayPosUtils.printViewModelUorovo != null)
            result = UrovoI9100OmidpayPosUtils.printViewModelUorovo.print(receiptPng(activity, positionTitle, factorModel));
        // The toast adds the result's text after the failure message, for example "(UNKNOWN)" when
        // nothing was printed.
        if (result != PrintResult.SUCCESSFUL)
            ToastUtils.showMagicShortToast(activity, activity.getString(R.string.print_failed) + " (" + result + ")", ToastUtils.MagicToastType.Error);
    }

}
