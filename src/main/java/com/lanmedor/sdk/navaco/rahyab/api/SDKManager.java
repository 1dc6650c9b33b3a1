/*
 * Launches a card-payment screen in a separate host app and relays its outcome back through a
 * broadcast. purchase checks the amount and reserve number, stores the caller's callback in a
 * static field of CallbackReceiver, then starts the host activity with both values and this SDK's
 * package name as extras. The host later broadcasts one of four actions prefixed with that package
 * name. CallbackReceiver reads the extras and calls the matching callback method. Because the
 * callback is static and shared, only the most recent purchase call receives results.
 */
package com.lanmedor.sdk.navaco.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class SDKManager {
    /**
     * The host gets this as the return address, and the receiver uses it as the prefix of every
     * action it accepts.
     */
    private static String sdkPackageName = "com.lanmedor.sdk.navaco.rahyab";

    public static void purchase(@NonNull Context context, String reserveNumber, String amount, @NonNull PaymentCallback paymentCallback) {
        // The callback is stored before any check, so even a rejected request replaces the
        // callback that a pending broadcast would reach.
        CallbackReceiver.paymentCallback = paymentCallback;
        Intent cardActivity = new Intent();
        String hostAppPackageName = "com.lanmedor.rahpos.navaco";
        String activityClassName = hostAppPackageName + ".activities.CardActivity";
        cardActivity.setComponent(new ComponentName(hostAppPackageName, activityClassName));

        // The amount stays a string but must be an optional minus sign, digits and an optional
        // fraction. "1500" and "-2.5" pass, while "" or "1,500" report an initialization failure
        // with empty card fields and launch nothing.
        if (!TextUtils.isEmpty(amount) && amount.matches("-?\\d+(\\.\\d+)?")) {
            cardActivity.putExtra("externalPurchaseAmount", amount);
        } else {
            paymentCallback.onPaymentInitializationFailed(reserveNumber, "", "");
            return;
        }
        // The same pattern admits fractions, but the host receives a long. So "12.5" passes here
        // and is then rejected by the parse below, as is a value beyond the long range.
        if (!TextUtils.isEmpty(reserveNumber) && reserveNumber.matches("-?\\d+(\\.\\d+)?")) {
            try {
                cardActivity.putExtra("externalInvoiceReserveNumber", Long.parseLong(reserveNumber));
            } catch (NumberFormatException e) {
                paymentCallback.onPaymentInitializationFailed(reserveNumber, "", "");
                return;
            }
        } else {
            paymentCallback.onPaymentInitializationFailed(reserveNumber, "", "");
            return;
        }
        cardActivity.putExtra("externalAppPackageName", sdkPackageName);
        // A missing host app or activity shows up here as an exception and is reported as an
        // initialization failure.
        try {
            context.startActivity(cardActivity);
        } catch (Exception e) {
            e.printStackTrace();
            paymentCallback.onPaymentInitializationFailed(reserveNumber, "", "");
        }
    }


    public static class CallbackReceiver extends BroadcastReceiver {

        protected static PaymentCallback paymentCallback;

        public CallbackReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast that arrives before any purchase call is dropped.
            if (paymentCallback == null) {
                return;
            }

            String reserveNumber = "";
            if (intent.hasExtra("reserveNumber")) {
                // The reserve number arrives as a long and is turned back into text, so an absent
                // key gives "" and a key of another type gives "0".
                reserveNumber = String.valueOf(intent.getExtras().getLong("reserveNumber", 0));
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

            int errorCode = 0;
            if (intent.hasExtra("errorCode")) {
                // An absent key leaves 0, while a key holding a non-int value gives -1.
                errorCode = intent.getExtras().getInt("errorCode", -1);
            }

            String errorDescription = "";
            if (intent.hasExtra("errorDescription")) {
                errorDescription = intent.getExtras().getString("errorDescription", "");
            }


            String maskedPan = "";
            if (intent.hasExtra("maskedPan")) {
                maskedPan = intent.getExtras().getString("maskedPan", "");
            }
            String panHash = "";
            if (intent.hasExtra("panHash")) {
                panHash = intent.getExtras().getString("panHash", "");
            }

            // An action that matches none of the four suffixes is ignored.
            if (intent.getAction().equals(sdkPackageName + ".onPaymentSucceed")) {
                paymentCallback.onPaymentSucceed(reserveNumber, rrn, traceNumber, amount, maskedPan, panHash);
            } else if (intent.getAction().equals(sdkPackageName + ".onPaymentInitializationFailed")) {
                paymentCallback.onPaymentInitializationFailed(reserveNumber, maskedPan, panHash);
            } else if (intent.getAction().equals(sdkPackageName + ".onPaymentFailed")) {
                paymentCallback.onPaymentFailed(reserveNumber, traceNumber, errorCode, errorDescription, amount, maskedPan, panHash);
            } else if (intent.getAction().equals(sdkPackageName + ".onPaymentCancelled")) {
                paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
            }
        }
    }
}
