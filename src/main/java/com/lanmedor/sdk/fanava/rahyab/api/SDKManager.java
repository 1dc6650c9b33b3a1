/*
 * Bridges a client app to an external host payment app through intents and broadcasts. purchase
 * and balanceInquiry store a static callback, then start an activity in the host package. The
 * extras carry the amount (or a balance marker), a reserve number and this SDK's package name. The
 * host later broadcasts a result whose action is that package name plus a suffix. CallbackReceiver
 * reads the extras and routes the result to the stored callback. Only one flow can be pending at a
 * time, because both callbacks are static and each new call overwrites them.
 */
package com.lanmedor.sdk.fanava.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Objects;

public class SDKManager {

    /**
     * Sent to the host as externalAppPackageName and used as the prefix of every action onReceive
     * matches, so both sides must use the same value. For example, a successful payment arrives as
     * appPackageName + ".onPaymentSucceed".
     */
    private static String appPackageName = "com.lanmedor.sdk.rahpos.rahyab";

    /**
     * Turns the host's result broadcasts into calls on whichever static callback purchase or
     * balanceInquiry last stored.
     */
    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * Static so that any receiver instance can see it. Set by purchase and never cleared after
         * a result is delivered, so later broadcasts reach the same callback until balanceInquiry
         * sets it to null.
         */
        protected static PaymentCallback paymentCallback;
        protected static BalanceInquiryCallback balanceInquiryCallback;


        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "CallbackReceiver onReceive", Toast.LENGTH_SHORT).show();
            // Each string extra falls back to "" and errorCode falls back to 0 when the key is
            // missing, so callbacks never get null from an absent key. The hasExtra check also
            // ensures getExtras() is non-null before it is read.
            String terminalNo = "";
            if (intent.hasExtra("terminalNo"))
                terminalNo = intent.getExtras().getString("terminalNo", "");

            String merchantId = "";
            if (intent.hasExtra("merchantId"))
                merchantId = intent.getExtras().getString("merchantId", "");

            String posSerial = "";
            if (intent.hasExtra("posSerial"))
                posSerial = intent.getExtras().getString("posSerial", "");

            String ref = "";
            if (intent.hasExtra("ref"))
                ref = intent.getExtras().getString("ref", "");

            String maskedPan = "";
            if (intent.hasExtra("maskedPan"))
                maskedPan = intent.getExtras().getString("maskedPan", "");

            String txnDate = "";
            if (intent.hasExtra("txnDate"))
                txnDate = intent.getExtras().getString("txnDate", "");

            String txnTime = "";
            if (intent.hasExtra("txnTime"))
                txnTime = intent.getExtras().getString("txnTime", "");

            String reserveNumber = "";
            if (intent.hasExtra("reserveNumber"))
                reserveNumber = intent.getExtras().getString("reserveNumber", "");

            String traceNumber = "";
            if (intent.hasExtra("traceNumber"))
                traceNumber = intent.getExtras().getString("traceNumber", "");

            String rrn = "";
            if (intent.hasExtra("rrn"))
                rrn = intent.getExtras().getString("rrn", "");

            String amount = "";
            if (intent.hasExtra("amount"))
                amount = intent.getExtras().getString("amount", "");

            // errorCode is read with getInt, so an extra stored under another type yields the
            // default 0 rather than a value.
            int errorCode = 0;
            if (intent.hasExtra("errorCode"))
                errorCode = intent.getExtras().getInt("errorCode", 0);

            String errorDescription = "";
            if (intent.hasExtra("errorDescription"))
                errorDescription = intent.getExtras().getString("errorDescription", "");

            // paymentCallback is tested first, so it wins whenever both callbacks are set. An
            // action that matches none of the four names is ignored, and nothing happens when both
            // callbacks are null.
            if (paymentCallback != null) {
                if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentSucceed")) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentInitializationFailed")) {
                    paymentCallback.onPaymentInitializationFailed(reserveNumber, maskedPan, errorDescription);
                } else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentFailed")) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentCancelled")) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan);
                }
            } else if (balanceInquiryCallback != null) {
                if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentSucceed")) {
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentInitializationFailed")) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(reserveNumber, maskedPan);
                } else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentFailed")) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentCancelled")) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                }
            }
        }
    }

    /**
     * Starts a purchase in the host app. The outcome arrives later through CallbackReceiver, or at
     * once through onPaymentInitializationFailed if the host activity cannot be started.
     */
    public static void purchase(@NonNull Context context,
                                final String reserveNumber,
                                final String amount,
                                @NonNull PaymentCallback paymentCallback) {


        // Stored before the launch so the receiver already has a target when the host broadcasts.
        // balanceInquiryCallback is left as is, but it is never reached while this one is set.
        CallbackReceiver.paymentCallback = paymentCallback;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.payonepos";
        String name = (packageName + ".activities.CardPaymentActivity");
        // The intent is explicit, naming the host package and its activity class directly, so it
        // resolves only when that exact component exists.
        intent.setComponent(new ComponentName("com.lanmedor.payonepos", name));
        intent.putExtra("externalPurchaseAmount", amount);
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("externalAppPackageName", appPackageName);
        // When the component is absent or cannot be started, startActivity throws. The failure is
        // then reported synchronously with an empty maskedPan and a fixed description.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            paymentCallback.onPaymentInitializationFailed(reserveNumber, "", "Host App Not Found");
        }
    }

    /**
     * Starts a balance inquiry through the same host activity as purchase, telling it apart only
     * by the value sent in the amount extra.
     */
    public static void balanceInquiry(@NonNull Context context,
                                      final String reserveNumber,
                                      @NonNull BalanceInquiryCallback balanceInquiryCallback) {

        CallbackReceiver.balanceInquiryCallback = balanceInquiryCallback;
        // Cleared because onReceive checks paymentCallback first; leaving a stale one would send
        // the inquiry result to the payment callback.
        CallbackReceiver.paymentCallback = null;

        Intent intent = new Intent();
        String packageName = "com.lanmedor.payonepos";
        String name = (packageName + ".activities.CardPaymentActivity");
        intent.setComponent(new ComponentName("com.lanmedor.payonepos", name));
        // A fixed marker string goes in the amount slot in place of a number.
        intent.putExtra("externalPurchaseAmount", "cpsdk_balance");
        intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        intent.putExtra("externalAppPackageName", appPackageName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Balance initialization failure carries no description, so only the reserve number
            // and an empty maskedPan are reported.
            balanceInquiryCallback.onBalanceInquiryInitializationFailed(reserveNumber, "");
        }
    }

}
