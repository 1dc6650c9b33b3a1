/*
 * Plain holder for the fields of a P1000 terminal response, which P1000BroadcastReceiver fills
 * from broadcast extras. The TAG_ constants name the extra keys, and the receiver reads twelve
 * fields using matching literals. Fields it does not read keep their initial empty strings, or
 * null for Error, MifareResult and GetInfo.
 */
package com.dalbelix.saffron.utils;

import java.util.Arrays;

public class P1000Response {

    /**
     * Keys are case-sensitive extra names, and some, such as getLastSaleSuccessfulTrx, are not
     * spelled like their field.
     */
    public static final String TAG_CompanyName="CompanyName";
    public static final String TAG_Error="Error";
    public static final String TAG_CardNumber="CardNumber";
    public static final String TAG_RRN="RRN";
    public static final String TAG_SerialNumber="SerialNumber";
    public static final String TAG_TransactionType="TransactionType";
    public static final String TAG_ResponseCode="ResponseCode";
    public static final String TAG_DateTime="DateTime";
    public static final String TAG_Amount="Amount";
    public static final String TAG_TimeOut="TimeOut";
    public static final String TAG_TerminalNumber="TerminalNumber";
    public static final String TAG_PrintStatus="PrintStatus";
    public static final String TAG_CheckPaper="CheckPaper";
    public static final String TAG_BarCodeStatus="BarCodeStatus";
    public static final String TAG_MifareResult="MifareResult";
    public static final String TAG_GetInfo="GetInfo";
    public static final String TAG_GetCardInfo="CardInfo";
    public static final String TAG_SwipeCard="SwipeCard";
    public static final String TAG_GetLastSaleSuccessfulTrx="getLastSaleSuccessfulTrx";
    public static final String TAG_GetLastSaleFailedTrx="LastSaleFailedTrx";

    public String CompanyName="";
    public String Error;
    public String TransactionType="";
    public String ResponseCode="";
    public String CardNumber="";
    public String RRN="";
    public String SerialNumber="";
    public String TerminalNumber="";
    public String DateTime="";
    public String Amount="";
    public String PrintStatus="";
    public String CheckPaper="";
    public String BarCodeStatus="";
    public String MifareResult;
    public String[] GetInfo;
    public String CardInfo="";
    public String SwipeCard="";
    public String LastSaleSuccessfulTrx="";
    public String LastSaleFailedTrx="";
    public String TimeOut="";


    public P1000Response(){}

    /**
     * Joins every field as quoted name and value pairs in a fixed order. Values are inserted
     * without escaping, and null fields print as null. GetInfo goes through Arrays.toString, so an
     * array holding a and b appears as [a, b] and a null array as null.
     */
    @Override
    public String toString()
    {
        return "{\"CompanyName\":\"" + CompanyName+'\"'+ ", \":\"TransactionType\":\"" + TransactionType+'\"'+ ", \":\"ResponseCode\":\"" + ResponseCode+'\"'
                + ", \":\"CardNumber\":\"" + CardNumber+'\"'+ ", \":\"RN\":\"" + RRN+'\"'+ ", \":\"SerialNumber\":\"" + SerialNumber+'\"'
                + ", \":\"TerminalNumber\":\"" + TerminalNumber+'\"'+ ", \":\"DateTime\":\"" + DateTime+'\"'+ ", \":\"Amount\":\"" + Amount+'\"'
                + ", \":\"PrintStatus\":\"" + PrintStatus+'\"'+ ", \":\"CheckPaper\":\"" + CheckPaper+'\"'+ ", \":\"BarCodeStatus\":\"" + BarCodeStatus+'\"'
                + ", \":\"MifareResult\":\"" + MifareResult+'\"'+ ", \":\"GetInfo\":\"" + Arrays.toString(GetInfo)+'\"' + ", \":\"CardInfo\":\"" + CardInfo+'\"'
                + ", \":\"SwipeCard\":\"" + SwipeCard+'\"'+ ", \":\"LastSaleSuccessfulTrx\":\"" + LastSaleSuccessfulTrx+'\"' + ", \":\"LastSaleFailedTrx\":\"" + LastSaleFailedTrx+'\"'
                + ", \":\"TimeOut\":\"" + TimeOut+'\"'+ ", \":\"Error\":\"" + Error+'\"'+'}';

    }
}
