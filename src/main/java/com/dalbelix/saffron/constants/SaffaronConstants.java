/*
 * Holds app-wide settings in nested static classes: the web service address, typefaces loaded from
 * the app's assets, and keys for passing values between activities. Webservice builds its URL from
 * two mutable fields on each call. Font loads all its typefaces at once when the class first
 * initializes, so the global context it reads must be set before anything touches Font.
 */
package com.dalbelix.saffron.constants;

import android.graphics.Typeface;

import leo.utils.MainApplication;

public class SaffaronConstants {
    public static class Webservice {
        /**
         * host and port are plain mutable statics that getURL reads on each call, so assigning
         * them changes every URL built afterwards.
         */
        public static String host = "";
        public static String port = "80";

        public static final String NAMESPACE = "http://tempuri.org/";
        public static final String ACTION = "http://tempuri.org/";

        public static String getURL(){
            return "http://"+host+":"+port+"/AccountingWebService/AccountingWebService.asmx?WSDL";
        }
    }

    public static class Font {
        /**
         * All eight typefaces load during Font's class initialization, so an exception from any
         * one of them fails the whole class. Java then reports later uses of Font as
         * NoClassDefFoundError.
         */
        public static final Typeface MaterialDesignFont = Typeface.createFromAsset(MainApplication.gContext.getAssets(), "MaterialDesignIcons.ttf");
        public static final Typeface FontAwesome = Typeface.createFromAsset(MainApplication.gContext.getAssets(), "FontAwesome.ttf");
        public static final Typeface YekanBakhHeavy = Typeface.createFromAsset(MainApplication.gContext.getAssets(), "YekanBakhHeavy.ttf");
        public static final Typeface YekanBakhBold = Typeface.createFromAsset(MainApplication.gContext.getAssets(), "YekanBakhBold.ttf");
        public static final Typeface YekanBakhBoldFaNum = Typeface.createFromAsset(MainApplication.gContext.getAssets(), "YekanBakhBoldFaNum.ttf");
        public static final Typeface YekanBakhMedium = Typeface.createFromAsset(MainApplication.gContext.getAssets(), "YekanBakhMedium.ttf");
        public static final Typeface YekanBakhRegular = Typeface.createFromAsset(MainApplication.gContext.getAssets(), "YekanBakhRegular.ttf");
        public static final Typeface YekanBakhRegularFaNum = Typeface.createFromAsset(MainApplication.gContext.getAssets(), "YekanBakhRegularFaNum.ttf");
    }

    public static class ActivityKeys {
        /**
         * These first three keys are final, while the keys that follow up to POSITION_TITLE are
         * plain statics that can be reassigned at run time and are not inlined into callers.
         */
        public static final String FACTOR_MODEL = "factorModel";
        public static final String PAYMENT_STATUS = "paymentStatus";
        public static final String PAYMENT_MSG = "paymentMsg";
        public static String ORDER = "ORDER";
        public static String ORDER_ID = "ORDER_ID";
        public static String CATEGORY_ID = "CATEGORY_ID";
        public static String FOOD_ID = "FOOD_ID";
        public static String COUNT = "COUNT";
        public static String PRICE_KEY = "PRICE_KEY";

        public static String SUBFACTOR = "subFactor";
        public static String OFLA = "ofla";

        public static String PRINTING = "PRINTING";
        public static String IS_EDIT = "IS_EDIT";
        public static String ADD_NEW = "ADD_NEW";
        public static String INDEX = "INDEX";
        public static String POSITION_ID = "POSITION_ID";
        public static String SOURCE_POSITION_ID = "SOURCE_POSITION_ID";
        public static String ORDER_KEY = "ORDER_KEY";
        public static String LAST_EDITED_TIME = "LAST_EDITED_TIME";
        public static String IS_EDITABLE = "IS_EDITABLE";
        public static String CUSTOMER_COUNT = "CUSTOMER_COUNT";
        public static String SPECIAL_CONDITION = "SPECIAL_CONDITION";
        public static String SRE_GuestCount = "SRE_GuestCount";

        public static String POSITION_TITLE = "positionTitle";
        public static final String ORDER_NO = "ORDER_NO";
        public static final String SRE_Object = "SRE_Object";
        /**
         * MANUAL_COMMENT_ID is the only int among these keys; since it is final, its value is
         * compiled into each class that uses it.
         */
        public static final int MANUAL_COMMENT_ID = -2;
    }
}
