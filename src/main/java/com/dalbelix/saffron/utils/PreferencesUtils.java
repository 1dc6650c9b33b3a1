package com.dalbelix.saffron.utils;

import android.content.SharedPreferences;

import leo.utils.MainApplication;

/**
 * Keeps the chosen bank id in the private "app" preferences file through MainApplication.gContext,
 * which must be set before either method is called.
 */
public class PreferencesUtils {

    static final String BANK_ID_TAG = "BankId";
    /**
     * Returned when no bank id has been saved yet.
     */
    public static final int INVALID_BANK_ID = -12;

    public static void saveBankIDIntoPreferences(int bankId) {
        SharedPreferences sp = MainApplication.gContext.getSharedPreferences("app", MainApplication.gContext.MODE_PRIVATE);
        // apply() writes the value asynchronously. A read made straight afterwards through the
        // same SharedPreferences still sees the new value.
        sp.edit().putInt(BANK_ID_TAG, bankId).apply();
    }

    public static int readBankIDFromPreferences() {
        SharedPreferences sp = MainApplication.gContext.getSharedPreferences("app", MainApplication.gContext.MODE_PRIVATE);
        return sp.getInt(BANK_ID_TAG, INVALID_BANK_ID);
    }

}
