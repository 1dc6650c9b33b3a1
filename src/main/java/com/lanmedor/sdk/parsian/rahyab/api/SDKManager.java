/*
 * Runs the same launch-and-relay flow for another host, without checking its inputs. purchase
 * records the callback in a static field, derives the host package from this SDK's package name,
 * and starts its payment activity with the amount and reserve number as strings. CallbackReceiver
 * collects every result extra, with "" or 0 for each absent one. It then dispatches on the
 * broadcast action to one of four callback methods, each action being the SDK package name plus a
 * suffix.
 */
package com.lanmedor.sdk.parsian.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Objects;

public class SDKManager {
    private static String sdkPackageName = "com.lanmedor.sdk.parsian.rahyab";

    public static void purchase(@NonNull Context context, String reserveNumber, String amount, @NonNull PaymentCallback paymentCallback) {
        CallbackReceiver.paymentCallback = paymentCallback;
        Intent cardActivity = new Intent();
        // "com.lanmedor.sdk.parsian.rahyab" loses ".sdk" and then ".rahyab", giving
        // "com.lanmedor.parsian". Renaming sdkPackageName therefore also changes which app is
        // launched.
        String hostAppPackageName = sdkPackageName.replace(".sdk", "").replace(".rahyab", "");
        String activityClassName = hostAppPackageName + ".activities.CardPaymentActivity";
        cardActivity.setComponent(new ComponentName(hostAppPackageName, activityClassName));
        // Nothing is checked here: empty or non-numeric values reach the host as given, and the
        // reserve number travels as a String.
        cardActivity.putExtra("externalPurchaseAmount", amount);
        cardActivity.putExtra("externalInvoiceReserveNumber", reserveNumber);
        cardActivity.putExtra("externalAppPackageName", sdkPackageName);
        try {
            context.startActivity(cardActivity);
        } catch (Exception e) {
            e.printStackTrace();
            // The third argument carries a readable reason, and the host's own failure broadcasts
            // fill that slot from errorDescription.
            paymentCallback.onPaymentInitializationFailed(reserveNumber, "", "Host App Not Found");
        }
    }


    public static class CallbackReceiver extends BroadcastReceiver {

        protected static PaymentCallback paymentCallback;

        public CallbackReceiver() {
        }

        /**
         * java.util.Objects is available from API level 19, and onReceive depends on it for action
         * matching.
         */
        @RequiresApi(api = 19)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is read only when its key exists, so a missing field reaches the callback
            // as "" rather than null.
            String terminalNo = "";
            if (intent.hasExtra("terminalNo")) {
                terminalNo = intent.getExtras().getString("terminalNo", "");
            }

            String merchantId = "";
            if (intent.hasExtra("merchantId")) {
                merchantId = intent.getExtras().getString("merchantId", "");
            }

            String posSerial = "";
            if (intent.hasExtra("posSerial")) {
                posSerial = intent.getExtras().getString("posSerial", "");
            }

            String ref = "";
            if (intent.hasExtra("ref")) {
                ref = intent.getExtras().getString("ref", "");
            }

            String maskedPan = "";
            if (intent.hasExtra("maskedPan")) {
                maskedPan = intent.getExtras().getString("maskedPan", "");
            }

            String txnDate = "";
            if (intent.hasExtra("txnDate")) {
                txnDate = intent.getExtras().getString("txnDate", "");
            }

            String txnTime = "";
            if (intent.hasExtra("txnTime")) {
                txnTime = intent.getExtras().getString("txnTime", "");
            }

            String reserveNumber = "";
            if (intent.hasExtra("reserveNumber")) {
                reserveNumber = intent.getExtras().getString("reserveNumber", "");
            }

            String traceNumber = "";
            if (intent.hasExtra("traceNumber")) {
                traceNumber = intent.getExtras().getString("traceNumber", "");
            }

            String rrn = "";
            if (intent.hasExtra("rrn")) {
                rrn = intent.getExtras().getString("rrn", "");
            }

            String amount = "";
            if (intent.hasExtra("amount")) {
                amount = intent.getExtras().getString("amount", "");
            }

            // 0 stands both for an absent code and for an explicit zero.
            int errorCode = 0;
            if (intent.hasExtra("errorCode")) {
                errorCode = intent.getExtras().getInt("errorCode", 0);
            }

            String errorDescription = "";
            if (intent.hasExtra("errorDescription")) {
                errorDescription = intent.getExtras().getString("errorDescription", "");
            }

            // Without a stored callback the parsed values are discarded. Objects.equals also lets
            // a broadcast with no action fall through every branch instead of throwing.
            if (paymentCallback != null) {
                if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
                    paymentCallback.onPaymentInitializationFailed(reserveNumber, maskedPan, errorDescription);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
                    // Cancellation passes on only the reserve number and the masked card number.
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan );
                }
            }
        }
    }
}
