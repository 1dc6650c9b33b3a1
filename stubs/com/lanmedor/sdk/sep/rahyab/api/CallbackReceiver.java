/*
 * Stand-in for CallbackReceiver of the acquirer's terminal SDK (sep), which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.lanmedor.sdk.sep.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

/**
 * Receives the host app's answer to SDKManager.purchase, broadcast with the action
 * packageName + ".onPaymentSucceed" (or Failed, InitializationFailed, Cancelled), and hands it to
 * the stored callback.
 */
public class CallbackReceiver extends BroadcastReceiver {

    protected static PaymentCallback paymentCallback;
    protected static String packageName;

    public CallbackReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String terminalNo = extras.getString("terminalNo", "");
        String merchantId = extras.getString("merchantId", "");
        String posSerial = extras.getString("posSerial", "");
        String ref = extras.getString("ref", "");
        String maskedPan = extras.getString("maskedPan", "");
        String txnDate = extras.getString("txnDate", "");
        String txnTime = extras.getString("txnTime", "");
        String reserveNumber = extras.getString("reserveNumber", "");
        String traceNumber = extras.getString("traceNumber", "");
        String rrn = extras.getString("rrn", "");
        String amount = extras.getString("amount", "");
        int errorCode = extras.getInt("errorCode", 0);
        String errorDescription = extras.getString("errorDescription", "");

        if (paymentCallback != null) {
            if (Objects.equals(intent.getAction(), packageName + ".onPaymentSucceed")) {
                paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
            } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentInitializationFailed")) {
                paymentCallback.onPaymentInitializationFailed(reserveNumber, maskedPan, errorDescription);
            } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentFailed")) {
                paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
            } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentCancelled")) {
                paymentCallback.onPaymentCancelled(reserveNumber, maskedPan);
            }
        }
    }
}
