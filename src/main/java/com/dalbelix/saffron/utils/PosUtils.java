package com.dalbelix.saffron.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanmedor.sdk.parsian.rahyab.api.PaymentCallback;
import com.dalbelix.saffron.R;
import com.dalbelix.saffron.ResultActivity;
import com.dalbelix.saffron.constants.SaffaronConstants;
import com.dalbelix.saffron.model.FactorModel;

import java.util.HashMap;

import leo.utils.MainApplication;

import org.parceler.Parcels;

/**
 * Routes a payment to the card-terminal SDK that matches MainApplication.hostApp and turns every
 * SDK callback into a start of ResultActivity. Every branch fills the intent the same way, so
 * ResultActivity can read "paymentStatus", "paymentMsg", "factorModel" and the position extras
 * whatever terminal is in use.
 */
public class PosUtils {

    private static final String TAG = "PosUtils";

    /**
     * orderAmount is passed on to the SDK as a String with no parsing or checking here, so its
     * format is up to the caller. When shouldFinishAfterCallbacks is true, the calling activity is
     * finished once ResultActivity has been started from whichever callback fires.
     */
    public static void startPayment(Activity activity, String orderAmount, FactorModel factorModel, String title, String deskId, boolean shouldFinishAfterCallbacks) {
        // The switch below would throw a NullPointerException on a null enum, so the null case
        // must be handled first. It shows a toast and starts no payment.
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
            // UNKNOWN and default give the same toast. No SDK is called and ResultActivity is not
            // opened, so the caller gets no callback at all.
            case UNKNOWN:
                Toast.makeText(activity, activity.getString(R.string.UNSUPPORTED_PAYMENT_METHOD), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, activity.getString(R.string.UNSUPPORTED_PAYMENT_METHOD), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is the only branch that passes the Activity itself to purchase(); the others pass the
     * application context. It is also the only branch that builds the factor number as a String
     * with String.valueOf, while the others append "" to an int, which gives the same text.
     */
    private static void payUsingPecCallbacks(final Activity activity, final String orderAmount, FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        String factorNum = String.valueOf(factorModel.getSfcNo());
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        // The map and the intent are final and created before purchase(), because the anonymous
        // callback captures them. Each callback puts only the keys it knows, so ResultActivity has
        // to handle "amount", "deskId" and "errorDescription" being absent.
        final HashMap<String, String> paymentMsg = new HashMap<>();
        // The intent is built on the application context but started through the activity.
        // Starting it from the activity keeps it in the caller's task without needing
        // FLAG_ACTIVITY_NEW_TASK.
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        com.lanmedor.sdk.parsian.rahyab.api.SDKManager.purchase(activity, factorNum, orderAmount, new PaymentCallback() {
            @Override
            public void onPaymentInitializationFailed(String errorMessage, String phoneNumber, String title) {
                Log.d(TAG, "onPaymentInitializationFailed, Amount=" + orderAmount);
                // The status codes are the same in every branch: 0 = initialization failed, 1 =
                // succeeded, 2 = failed, 3 = cancelled. When initialization fails, "reserveNumber"
                // holds the error message rather than a reference number.
                paymentMsg.put("reserveNumber", errorMessage);
                intent.putExtra("paymentStatus", 0);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                // Finishing comes after startActivity so the result screen is already queued when
                // the caller goes away.
                if (shouldFinishAfterCallbacks) activity.finish();
            }

            @Override
            public void onPaymentSucceed(String stan, String paymentMethod, String rrn, String invoiceNumber, String transactionID, String refNum, String message, String amount, String charge, String cardSN, String transactionTime) {
                Log.d(TAG, "onPaymentSucceed, Amount=" + amount);
                paymentMsg.put("reserveNumber", invoiceNumber);
                paymentMsg.put("amount", amount);
                // deskId goes into the map only on success, although it is also always present as
                // the POSITION_ID extra.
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
                // The cancel log prints the requested orderAmount, not the amount the SDK
                // reported, whereas the success and failure logs print the SDK's amount.
                Log.d(TAG, "onPaymentCancelled, Amount=" + orderAmount);
                paymentMsg.put("reserveNumber", reserveNumber);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    private static void payUsingIKCCallbacks(final Activity activity, final String orderAmount, FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        int factorNum = factorModel.getSfcNo();
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        final HashMap<String, String> paymentMsg = new HashMap<>();
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        // This SDK takes three extra arguments after the amount, "-1", "" and "", which are passed
        // as literals here. Unlike the other SDKs, its callbacks have their own parameter lists.
        com.lanmedor.sdk.irankish.rahyab.api.SDKManager.purchase(context, factorNum + "", orderAmount, "-1", "", "", new com.lanmedor.sdk.irankish.rahyab.api.PaymentCallback() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onPaymentInitializationFailed(final int errorCode, final String OnlinepaymentMethod, final String errorMessage, final String refNum, final String tDateTime) {
                Log.d(TAG, "onPaymentInitializationFailed, Amount=" + orderAmount);
                // As in the other branches, "reserveNumber" carries errorMessage when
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
                // Of the several reference values the callback offers, only invoiceNumber is kept;
                // RRN and the trace numbers are dropped.
                paymentMsg.put("reserveNumber", invoiceNumber);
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
                // In a cancel, "reserveNumber" receives the SDK's errorCode parameter, because
                // that is the only identifier this callback offers.
                paymentMsg.put("reserveNumber", errorCode);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    private static void payUsingFanavaCallbacks(final Activity activity, final String orderAmount, FactorModel factorModel, final String title, final String deskId, final boolean shouldFinishAfterCallbacks) {
        int factorNum = factorModel.getSfcNo();
        Log.d(TAG, "StartPayment, Factor#: " + factorNum + ", Amount=" + orderAmount);
        Context context = activity.getApplicationContext();
        final HashMap<String, String> paymentMsg = new HashMap<>();
        final Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("factorModel", Parcels.wrap(factorModel));
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_TITLE, title);
        intent.putExtra(SaffaronConstants.ActivityKeys.POSITION_ID, deskId);

        // The Fanava, Sepehr and SEP branches have the same callback shape as the PEC one and
        // differ only in the SDK package. Change all four together so ResultActivity sees the same
        // keys.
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
     * In the Navaco callbacks, merchantPayload stands in as "reserveNumber" on success and
     * failure. On initialization failure that key holds status, and on cancel it holds cancelCode.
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
                // Navaco's failure text comes from errorDescription, where the other SDKs supply
                // errorMessage. The key stays "errorDescription" either way.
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
                paymentMsg.put("reserveNumber", cancelCode);

                intent.putExtra("paymentStatus", 3);
                intent.putExtra("paymentMsg", paymentMsg);
                activity.startActivity(intent);
                if (shouldFinishAfterCallbacks) activity.finish();
            }
        });
    }

    /**
     * The SEP branch mirrors Fanava and Sepehr. Any change to the keys or status codes must be
     * repeated there.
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

}
