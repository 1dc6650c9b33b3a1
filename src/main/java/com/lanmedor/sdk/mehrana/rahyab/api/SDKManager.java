/*
 * Starts a card payment in a separate host app and relays that app's broadcast results to one
 * PaymentCallback. purchase stores the callback in the static CallbackReceiver.callback, then
 * launches the host app's payment activity with the amount, the reserve number and this SDK's
 * package name. CallbackReceiver later picks the callback method from the broadcast action, which
 * must be the SDK package name plus a method suffix. Because the callback is static, a second
 * purchase replaces the first one's callback, and results from either payment go to the latest
 * callback.
 */
package com.lanmedor.sdk.mehrana.rahyab.api;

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
     * Base for both the host app's component name and the result action names, so changing it
     * changes both.
     */
    private static String packageName = "com.lanmedor.sdk.mehrana.rahyab";

    public static void purchase(@NonNull Context context, String invoiceReserveNumber, String purchaseAmount, @NonNull PaymentCallback callback) {
        // Stored before launching, so it is already in place when a result broadcast arrives.
        CallbackReceiver.callback = callback;

        Intent intent = new Intent();
        // host app package is the SDK package without ".sdk" and ".rahyab"
        String shortPackageName = packageName.replace(".sdk", "").replace(".rahyab", "");
        // Worked example: a name of the form a.sdk.b.rahyab becomes a.b, and the explicit target
        // is a.b.activities.CardPaymentActivity.
        String fullActivityName = shortPackageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(shortPackageName, fullActivityName));

        // Amount and reserve number are passed on as the given strings. packageName is sent along
        // too, and CallbackReceiver matches result actions built from this same value.
        intent.putExtra("externalPurchaseAmount", purchaseAmount);
        intent.putExtra("externalInvoiceReserveNumber", invoiceReserveNumber);
        intent.putExtra("externalAppPackageName", packageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onPaymentInitializationFailed(invoiceReserveNumber, "", "Host App Not Found");
        }
    }

    /**
     * Receives the result broadcasts. It reads the static callback set by purchase and does
     * nothing if purchase has not set one in this process.
     */
    public static class CallbackReceiver extends BroadcastReceiver {
        protected static PaymentCallback callback;

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "CallbackReceiver onReceive", Toast.LENGTH_SHORT).show();
            String terminalNo = "";
            String merchantId = "";
            String posSerial = "";
            String reserveNumber = "";
            String amount = "";
            String maskedPan = "";
            String txnDate = "";
            String txnTime = "";
            String traceNumber = "";
            String rrn = "";
            String ref = "";
            int errorCode = 0;
            String errorDescription = "";

            // Every field defaults to an empty string and errorCode defaults to 0, so a missing
            // extra never reaches the callback as null.
            if (intent.hasExtra("terminalNo")) {
                terminalNo = intent.getExtras().getString("terminalNo", "");
            }
            if (intent.hasExtra("merchantId")) {
                merchantId = intent.getExtras().getString("merchantId", "");
            }
            if (intent.hasExtra("posSerial")) {
                posSerial = intent.getExtras().getString("posSerial", "");
            }
            if (intent.hasExtra("ref")) {
                ref = intent.getExtras().getString("ref", "");
            }
            if (intent.hasExtra("maskedPan")) {
                maskedPan = intent.getExtras().getString("maskedPan", "");
            }
            if (intent.hasExtra("txnDate")) {
                txnDate = intent.getExtras().getString("txnDate", "");
            }
            if (intent.hasExtra("txnTime")) {
                txnTime = intent.getExtras().getString("txnTime", "");
            }
            if (intent.hasExtra("reserveNumber")) {
                reserveNumber = intent.getExtras().getString("reserveNumber", "");
            }
            if (intent.hasExtra("traceNumber")) {
                traceNumber = intent.getExtras().getString("traceNumber", "");
            }
            if (intent.hasExtra("rrn")) {
                rrn = intent.getExtras().getString("rrn", "");
            }
            if (intent.hasExtra("amount")) {
                amount = intent.getExtras().getString("amount", "");
            }
            if (intent.hasExtra("errorCode")) {
                errorCode = intent.getExtras().getInt("errorCode", 0);
            }
            if (intent.hasExtra("errorDescription")) {
                errorDescription = intent.getExtras().getString("errorDescription", "");
            }
            // Only the four actions formed from packageName plus a suffix are handled, and any
            // other action is ignored. Each outcome receives only the fields its method takes; a
            // cancellation, for example, gets just reserveNumber and maskedPan.
            if (callback != null) {
                if (Objects.equals(intent.getAction(), packageName + ".onPaymentSucceed")) {
                    callback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentInitializationFailed")) {
                    callback.onPaymentInitializationFailed(reserveNumber, maskedPan, errorDescription);
                } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentFailed")) {
                    callback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentCancelled")) {
                    callback.onPaymentCancelled(reserveNumber, maskedPan);
                }
            }
        }
    }

}
