/*
 * Starts card transactions (charge, purchase, bill payment and balance inquiry) in a separate
 * payment app by launching its CardPaymentActivity through an explicit Intent, then routes that
 * app's result broadcasts back to the caller. Each entry point stores its caller's callback in a
 * static field of CallbackReceiver and clears the other two, so only the most recent request type
 * can receive results. Every request carries txnType and externalAppPackageName, and the receiver
 * accepts only actions built from that same package-name prefix. If the activity cannot be
 * started, the matching initialization-failure callback fires synchronously with code 404 and a
 * fixed message.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

import app.util.AppUtils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Objects;

public class SDKManager {

    /**
     * Sent to the payment app as externalAppPackageName and also used as the prefix of every
     * action onReceive accepts, e.g. appPackageName + ".onPaymentSucceed"; broadcasts whose action
     * uses any other prefix reach no callback.
     */
    private static String appPackageName = "com.lanmedor.sdk.rahpos.rahyab";

    /**
     * All three AppUtils checks must pass. They are evaluated left to right with short-circuit, so
     * the joined check runs only when each id has passed its own check.
     */
    private static boolean isValidPaymentIds(String billId, String paymentId) {
        return AppUtils.isValidNationalCode(billId)
                && AppUtils.isValidTwoDigitCheck(paymentId)
                && AppUtils.isValidJoinedCode(billId, paymentId);
    }

    /**
     * Sends txnType 4 with no amount, reserve number or merchant index, so a launch failure
     * reports empty strings in every id slot.
     */
    public static void charge(@NonNull Context context, @NonNull PaymentCallback paymentCallback) {
        // Register before launching, because results arrive later by broadcast. Clearing the other
        // two callbacks keeps onReceive, which tests the fields in a fixed order, from routing
        // this request's results to a callback left over from an earlier request.
        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.billCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        Intent sendIntent = new Intent();
        // The target is fixed by package and activity class name; every entry point builds the
        // same pair.
        String packageName = "com.lanmedor.rahpos.irankish";
        sendIntent.setComponent(new ComponentName(packageName, packageName + ".activities.CardPaymentActivity"));
        sendIntent.putExtra("txnType", 4);
        sendIntent.putExtra("externalAppPackageName", appPackageName);
        // startActivity can throw, for example ActivityNotFoundException when no installed app
        // provides the component. The failure is reported through the callback on the calling
        // thread before this method returns, instead of propagating to the caller.
        try {
            context.startActivity(sendIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
            paymentCallback.onPaymentInitializationFailed(
                    404,
                    "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a.",
                    "", "", ""
            );
        }
    }

    /**
     * Uses txnType 1 and forwards amount and reserveNumber unchanged as strings with no format
     * check here; reserveNumber is echoed back if the launch fails.
     */
    public static void purchase(@NonNull Context context, String reserveNumber, String amount, String menuIndex, String adMessage, String displayMessage, @NonNull PaymentCallback paymentCallback) {
        CallbackReceiver.paymentCallback = paymentCallback;
        CallbackReceiver.billCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        Intent sendIntent = new Intent();
        String packageName = "com.lanmedor.rahpos.irankish";
        sendIntent.setComponent(new ComponentName(packageName, packageName + ".activities.CardPaymentActivity"));
        sendIntent.putExtra("externalPurchaseAmount", amount);
        sendIntent.putExtra("externalInvoiceReserveNumber", reserveNumber);
        sendIntent.putExtra("merchantIndex", menuIndex);
        sendIntent.putExtra("adMessage", adMessage);
        sendIntent.putExtra("displayMessage", displayMessage);
        sendIntent.putExtra("txnType", 1);
        sendIntent.putExtra("externalAppPackageName", appPackageName);
        try {
            context.startActivity(sendIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
            paymentCallback.onPaymentInitializationFailed(
                    404,
                    "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a.",
                    reserveNumber, "", ""
            );
        }
    }

    /**
     * Validates the ids locally before launching anything, and uses txnType 3. A validation
     * failure reports code 504 rather than the 404 used for launch failures.
     */
    public static void payBill(@NonNull Context context, String billId, String paymentId, String menuIndex, String adMessage, String displayMessage, @NonNull BillCallback billCallback) {
        CallbackReceiver.billCallback = billCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.balanceInquiryCallback = null;
        // Strips leading zeros but keeps a lone zero: "0012345678" becomes "12345678", and "000"
        // becomes "0" because the lookahead stops the match before the last character. The length
        // checks below see the stripped value.
        paymentId = paymentId.replaceFirst("^0+(?!$)", "");
        // Both ids need at least six characters after stripping. That guarantees the substring
        // below keeps at least one digit in front of the last five. On failure the stripped
        // paymentId is reported and no activity is started.
        if (TextUtils.isEmpty(billId)
                || billId.length() < 6
                || TextUtils.isEmpty(paymentId)
                || paymentId.length() < 6
                || !isValidPaymentIds(billId, paymentId)
        ) {
            billCallback.onPaymentInitializationFailed(
                    504,
                    "\u0634\u0646\u0627\u0633\u0647 \u0642\u0628\u0636 \u0648 \u0634\u0646\u0627\u0633\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a.",
                    billId, paymentId, "", ""
            );
            return;
        }
        // amount is the payment id without its last five digits, times 1000
        String amount = paymentId.substring(0, paymentId.length() - 5) + "000";
        // Example: paymentId "12345678" gives "123" + "000" = "123000" as the purchase amount. The
        // stripped paymentId itself is sent as the reserve number, and billId goes in its own
        // extra.
        Intent sendIntent = new Intent();
        String packageName = "com.lanmedor.rahpos.irankish";
        sendIntent.setComponent(new ComponentName(packageName, packageName + ".activities.CardPaymentActivity"));
        sendIntent.putExtra("externalPurchaseAmount", amount);
        sendIntent.putExtra("externalInvoiceReserveNumber", paymentId);
        sendIntent.putExtra("merchantIndex", menuIndex);
        sendIntent.putExtra("adMessage", adMessage);
        sendIntent.putExtra("displayMessage", displayMessage);
        sendIntent.putExtra("billId", billId);
        sendIntent.putExtra("txnType", 3);
        sendIntent.putExtra("externalAppPackageName", appPackageName);
        try {
            context.startActivity(sendIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
            billCallback.onPaymentInitializationFailed(
                    404,
                    "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a.",
                    billId, paymentId, "", ""
            );
        }
    }

    /**
     * Sends the fixed marker "cpsdk_balance" in the amount extra and puts menuIndex in the
     * reserve-number extra rather than merchantIndex. On launch failure, menuIndex is returned as
     * the reservation number with an empty masked PAN.
     */
    public static void balanceInquiry(@NonNull Context context, String menuIndex, String adMessage, String displayMessage, @NonNull BalanceInquiryCallback balanceInquiryCallback) {
        CallbackReceiver.balanceInquiryCallback = balanceInquiryCallback;
        CallbackReceiver.paymentCallback = null;
        CallbackReceiver.billCallback = null;
        Intent sendIntent = new Intent();
        String packageName = "com.lanmedor.rahpos.irankish";
        sendIntent.setComponent(new ComponentName(packageName, packageName + ".activities.CardPaymentActivity"));
        sendIntent.putExtra("externalPurchaseAmount", "cpsdk_balance");
        sendIntent.putExtra("externalInvoiceReserveNumber", menuIndex);
        sendIntent.putExtra("adMessage", adMessage);
        sendIntent.putExtra("displayMessage", displayMessage);
        sendIntent.putExtra("txnType", 2);
        sendIntent.putExtra("externalAppPackageName", appPackageName);
        try {
            context.startActivity(sendIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
            balanceInquiryCallback.onBalanceInquiryInitializationFailed(
                    menuIndex,
                    ""
            );
        }
    }

    /**
     * Receives the payment app's result broadcasts and dispatches them to whichever callback the
     * last SDKManager entry point registered. The static fields are shared by every receiver
     * instance and every request.
     */
    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * After any SDKManager entry point, at most one of these three fields is non-null.
         */
        protected static PaymentCallback paymentCallback;
        protected static BillCallback billCallback;
        protected static BalanceInquiryCallback balanceInquiryCallback;

        /**
         * Objects.equals, used to compare actions, is available on Android from API 19, which this
         * annotation declares.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every value defaults to "" or 0, so a broadcast that lacks an extra still produces
            // non-null arguments for the callbacks.
            String terminalNo = "", merchantId = "", posSerial = "", transactionNumber = "",
                    responseCode = "", responseDesc = "", secondaryCode = "", secondaryDesc = "",
                    txnDate = "", txnTime = "", maskedPan = "", reservationNumber = "",
                    panHash = "", statusDesc = "", billId = "";
            int statusCode = 0;
            int status = 0;
            // When hasExtra is true, getExtras() is non-null. Several extras are stored under
            // different names: ref becomes transactionNumber, traceNumber becomes secondaryCode,
            // rrn becomes secondaryDesc and amount becomes responseCode, and the callbacks receive
            // them in those positions.
            if (intent.hasExtra("terminalNo")) terminalNo = intent.getExtras().getString("terminalNo", "");
            if (intent.hasExtra("merchantId")) merchantId = intent.getExtras().getString("merchantId", "");
            if (intent.hasExtra("posSerial")) posSerial = intent.getExtras().getString("posSerial", "");
            if (intent.hasExtra("ref")) transactionNumber = intent.getExtras().getString("ref", "");
            if (intent.hasExtra("maskedPan")) maskedPan = intent.getExtras().getString("maskedPan", "");
            if (intent.hasExtra("txnDate")) txnDate = intent.getExtras().getString("txnDate", "");
            if (intent.hasExtra("txnTime")) txnTime = intent.getExtras().getString("txnTime", "");
            if (intent.hasExtra("reserveNumber")) reservationNumber = intent.getExtras().getString("reserveNumber", "");
            if (intent.hasExtra("traceNumber")) secondaryCode = intent.getExtras().getString("traceNumber", "");
            if (intent.hasExtra("rrn")) secondaryDesc = intent.getExtras().getString("rrn", "");
            if (intent.hasExtra("amount")) responseCode = intent.getExtras().getString("amount", "");
            // errorCode and errorDescription feed the failed callbacks, while status and
            // status_desc feed the initialization-failure callbacks. Both codes are read as ints,
            // so a value stored under another type yields the default 0.
            if (intent.hasExtra("errorCode")) statusCode = intent.getExtras().getInt("errorCode", 0);
            if (intent.hasExtra("errorDescription")) responseDesc = intent.getExtras().getString("errorDescription", "");
            if (intent.hasExtra("panHash")) panHash = intent.getExtras().getString("panHash", "");
            if (intent.hasExtra("status_desc")) statusDesc = intent.getExtras().getString("status_desc", "");
            if (intent.hasExtra("status")) status = intent.getExtras().getInt("status", 0);
            if (intent.hasExtra("billId")) billId = intent.getExtras().getString("billId", "");
            // The callbacks are tried in a fixed order, but the entry points set only one of them.
            // An action that matches none of the four names, or a null action, is ignored without
            // error.
            if (paymentCallback != null) {
                if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentSucceed"))
                    paymentCallback.onPaymentSucceed(
                            terminalNo,
                            merchantId,
                            posSerial,
                            reservationNumber,
                            secondaryCode,
                            secondaryDesc,
                            transactionNumber,
                            responseCode,
                            txnDate,
                            txnTime,
                            maskedPan,
                            panHash
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentInitializationFailed"))
                    paymentCallback.onPaymentInitializationFailed(
                            status,
                            statusDesc,
                            reservationNumber,
                            maskedPan,
                            panHash
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentFailed"))
                    paymentCallback.onPaymentFailed(
                            statusCode,
                            responseDesc,
                            terminalNo,
                            merchantId,
                            posSerial,
                            reservationNumber,
                            secondaryCode,
                            secondaryDesc,
                            transactionNumber,
                            responseCode,
                            txnDate,
                            txnTime,
                            maskedPan,
                            panHash
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentCancelled"))
                    paymentCallback.onPaymentCancelled(
                            reservationNumber,
                            maskedPan,
                            panHash
                    );
            } else if (balanceInquiryCallback != null) {
                // Balance results reuse the payment action names. Its success and failure
                // callbacks omit responseCode and panHash, and the other two callbacks receive
                // only reservationNumber and maskedPan.
                if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentSucceed"))
                    balanceInquiryCallback.onBalanceInquirySucceed(
                            terminalNo,
                            merchantId,
                            posSerial,
                            reservationNumber,
                            secondaryCode,
                            secondaryDesc,
                            transactionNumber,
                            txnDate,
                            txnTime,
                            maskedPan
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentInitializationFailed"))
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(
                            reservationNumber,
                            maskedPan
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentFailed"))
                    balanceInquiryCallback.onBalanceInquiryFailed(
                            statusCode,
                            responseDesc,
                            terminalNo,
                            merchantId,
                            posSerial,
                            reservationNumber,
                            secondaryCode,
                            secondaryDesc,
                            transactionNumber,
                            txnDate,
                            txnTime,
                            maskedPan
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentCancelled"))
                    balanceInquiryCallback.onBalanceInquiryCancelled(
                            reservationNumber,
                            maskedPan
                    );
            } else if (billCallback != null) {
                // Bill results add billId, taken from the broadcast's billId extra rather than
                // from the value passed to payBill, so it is empty if the broadcast carries no
                // billId.
                if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentSucceed"))
                    billCallback.onPaymentSucceed(
                            terminalNo,
                            merchantId,
                            posSerial,
                            billId,
                            reservationNumber,
                            secondaryCode,
                            secondaryDesc,
                            transactionNumber,
                            responseCode,
                            txnDate,
                            txnTime,
                            maskedPan,
                            panHash
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentInitializationFailed"))
                    billCallback.onPaymentInitializationFailed(
                            status,
                            statusDesc,
                            billId,
                            reservationNumber,
                            maskedPan,
                            panHash
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentFailed"))
                    billCallback.onPaymentFailed(
                            statusCode,
                            responseDesc,
                            terminalNo,
                            merchantId,
                            posSerial,
                            billId,
                            reservationNumber,
                            secondaryCode,
                            secondaryDesc,
                            transactionNumber,
                            responseCode,
                            txnDate,
                            txnTime,
                            maskedPan,
                            panHash
                    );
                else if (Objects.equals(intent.getAction(), appPackageName + ".onPaymentCancelled"))
                    billCallback.onPaymentCancelled(
                            billId,
                            reservationNumber,
                            maskedPan,
                            panHash
                    );
            }
        }

    }
}
