/*
 * Receives the broadcast carrying a P1000 payment result, copies its extras into a P1000Response
 * and hands it to the PECP1000PosUtils set earlier. The receiver unregisters itself on the first
 * delivery, so each payment needs a fresh registration.
 */
package com.dalbelix.saffron.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class P1000BroadcastReceiver extends BroadcastReceiver {

    public static P1000BroadcastReceiver    globalP1000BroadcastReceiver;
    static PosUtils.PECP1000PosUtils              mPECP1000PosUtils;
    public static int iTotalPay=0;

    /**
     * Must be called before the result broadcast arrives; otherwise onReceive throws
     * NullPointerException when it calls onPaymentResult.
     */
    public static void setPECP1000PosUtils(PosUtils.PECP1000PosUtils PECP1000PosUtils)
    {
        mPECP1000PosUtils=PECP1000PosUtils;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            // Unregisters so that only one result is taken. The exception is ignored because
            // unregistering a receiver that is not registered on this context throws.
            context.unregisterReceiver(this);
        }
        catch (Exception Ex)
        {
        }


        Log.e("AAAAAAAA","******** MyBroadCast ********");
        P1000Response response=new P1000Response();
        // Missing extras come back null and overwrite the empty-string defaults, so an absent RRN,
        // for example, leaves response.RRN null.
        response.CompanyName=intent.getStringExtra("CompanyName");
        response.Error=intent.getStringExtra("Error");
        response.CardNumber= intent.getStringExtra("CardNumber");
        response.RRN= intent.getStringExtra("RRN");
        response.SerialNumber= intent.getStringExtra("SerialNumber");
        response.TransactionType= intent.getStringExtra("TransactionType");
        response.ResponseCode= intent.getStringExtra("ResponseCode");
        response.DateTime= intent.getStringExtra("DateTime");
        response.Amount= intent.getStringExtra("Amount");
        response.TimeOut= intent.getStringExtra("TimeOut");
        response.TerminalNumber= intent.getStringExtra("TerminalNumber");
        // GetInfo is read as a string array extra, unlike the other fields, which are read as
        // single strings.
        response.GetInfo= intent.getStringArrayExtra("GetInfo");


        mPECP1000PosUtils.onPaymentResult(response);


    }
}
