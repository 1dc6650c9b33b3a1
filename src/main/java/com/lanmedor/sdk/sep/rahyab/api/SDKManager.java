/*
 * Starts the host payment activity in "com.lanmedor.sep", which is derived from sdkPackageName by
 * dropping ".sdk" and ".rahyab". Before the launch it sets CallbackReceiver's static callback and
 * package name, which the result routing uses.
 */
package com.lanmedor.sdk.sep.rahyab.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class SDKManager {
    private static String sdkPackageName = "com.lanmedor.sdk.sep.rahyab";

    public static void purchase(@NonNull Context context, String reserveNumber, String amount, @NonNull PaymentCallback paymentCallback) {
        CallbackReceiver.paymentCallback = paymentCallback;
        // This must be set before the host can reply, so the receiver side has the package name
        // the results are routed by.
        CallbackReceiver.packageName = sdkPackageName;
        Intent cardActivity = new Intent();
        String hostAppPackageName = sdkPackageName.replace(".sdk", "").replace(".rahyab", "");
        String activityClassName = hostAppPackageName + ".activities.CardPaymentActivity";
        cardActivity.setComponent(new ComponentName(hostAppPackageName, activityClassName));
        cardActivity.putExtra("externalPurchaseAmount", amount);
        cardActivity.putExtra("externalInvoiceReserveNumber", reserveNumber);
        cardActivity.putExtra("externalAppPackageName", sdkPackageName);
        try {
            context.startActivity(cardActivity);
        } catch (Exception e) {
            e.printStackTrace();
            // A launch error is reported at once through the callback, not through a broadcast.
            paymentCallback.onPaymentInitializationFailed(reserveNumber, "", "Host App Not Found");
        }
    }
}
