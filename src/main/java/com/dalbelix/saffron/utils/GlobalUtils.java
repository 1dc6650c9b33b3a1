/*
 * Shared helpers: one finishes an activity after a delay, and a currency enum pairs each constant
 * with one of the labels defined above. A parser turns a label back into its constant.
 */
package com.dalbelix.saffron.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GlobalUtils {
    static final String UKNOWN_CURRENCY_LABLE = "(واحد نامشخص)";
    static final String TOMAN_LABLE = "تومان";
    static final String RIAL_LABLE = "ريال";

    /**
     * Posts to the main looper, so this can be called from any thread; finish runs delayMs
     * milliseconds later.
     */
    public static void exitAfterDelay(Activity activty, int delayMs) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                activty.finish();
            }
        }, delayMs);
    }

    // Possible values for a currency symbol.
    public enum CurrnecySymbol {
        UKNOWN(UKNOWN_CURRENCY_LABLE),
        RIAL(RIAL_LABLE),
        TOMAN(TOMAN_LABLE);

        private final String text;

        CurrnecySymbol(String text) {
            this.text = text;
        }

        /**
         * Trims the input, then requires an exact character match with a label, so a label with
         * surrounding spaces still maps to its constant. Any other text throws a checked
         * Exception, and null throws NullPointerException at trim.
         */
        public static CurrnecySymbol toCurrnecySymbol(String myEnumString) throws Exception {
            switch (myEnumString.trim()) {

                case TOMAN_LABLE:
                    return TOMAN;

                case RIAL_LABLE:
                    return RIAL;

                case UKNOWN_CURRENCY_LABLE:
                    return UKNOWN;

                default:
                    throw new Exception("واحد پولی مشخص نشد که چیست؟!");
            }
        }

        public String getLabel() {
            return text;
        }

    }
}
