package com.dalbelix.saffron.utils;

import android.content.SharedPreferences;

import com.dalbelix.saffron.data.DataCenter;
import com.dalbelix.saffron.model.ListHashMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import leo.utils.MainApplication;

/**
 * Keeps the settings (bank id, printer, Android POS) and the retry list in the private "app"
 * preferences file through MainApplication.gContext, which must be set before any method is called.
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


    static final String PRINTER_TAG = "Printer";
    static final String ANDROID_POS_ENABLED_TAG = "AndroidPosEnabled";
    static final String ANDROID_POS_TYPE_TAG = "AndroidPosType";
    static final String RETRY_LIST_TAG = "RetryList";
    static final String FACTOR_ID_TAG = "FactorIdTag";

    /**
     * The card reader (terminal and acquirer app) the payments and prints go through.
     */
    public enum AndroidPosType {
        TECHNO_P10_WITH_PARDAKHT_NOVIM_INTERFACE("Techno P10 - Pardakht Novin", true),
        PARDAKHT_NOVIN_UROVO_I9000S("Urovo i9000s - Pardakht Novin", true),
        TOTAN_UROVO_I9000("Urovo i9000 - Totan", true),
        PEC_P1000("P1000 - PEC", true),
        RAHYAB_SZZT_KS8223_OR_A75_WITH_PMD_INTERFACE("SZZT KS8223 / A75 - Rahyab (PMD)", true),
        MAIA_SP580("Maia SP580", true),
        SADAD_PAX_A910("PAX A910 - Sadad", true),
        SEP_NEWLAND_N910("Newland N910 - SEP", true),
        OMID_PAY_UROVO_I9000("Urovo i9000 - Omid Pay", true),
        BEH_PARDAKH_P10("P10 - Beh Pardakht", true);

        private final String label;
        private final boolean displayEnabled;

        AndroidPosType(String label, boolean displayEnabled) {
            this.label = label;
            this.displayEnabled = displayEnabled;
        }

        public String getLabel() {
            return label;
        }

        public boolean isDisplayEnabled() {
            return displayEnabled;
        }
    }

    public static final AndroidPosType DEFAULT_ANROID_POS_TYPE = AndroidPosType.TECHNO_P10_WITH_PARDAKHT_NOVIM_INTERFACE;

    private static SharedPreferences getPreferences() {
        return MainApplication.gContext.getSharedPreferences("app", MainApplication.gContext.MODE_PRIVATE);
    }

    /**
     * Host and port are kept in the offline database's T_WSCONFIG table, the store DataCenter reads
     * them from; saving them reloads the config through DataCenter.
     */
    public static void saveHostPort(String host, String port) {
        DataCenter.setHostPort(host, port);
    }

    /**
     * Reads host and port from the offline database into SaffaronConstants.Webservice.
     */
    public static void loadNetworkingConfig() {
        DataCenter.loadConfig();
    }

    /**
     * 0 none, 1 Bluetooth, 2 cash box, 3 the Android POS device.
     */
    public static int getSelectedPrinter() {
        return getPreferences().getInt(PRINTER_TAG, 0);
    }

    public static void setSelectedPrinterInPreferences(Integer printer) {
        getPreferences().edit().putInt(PRINTER_TAG, printer).apply();
    }

    public static boolean isAndroidPosEnabled() {
        return getPreferences().getBoolean(ANDROID_POS_ENABLED_TAG, false);
    }

    public static void saveAndroidPosEnabledIntoPreferences(boolean enabled) {
        getPreferences().edit().putBoolean(ANDROID_POS_ENABLED_TAG, enabled).apply();
    }

    public static AndroidPosType getAndroidPosType() {
        String name = getPreferences().getString(ANDROID_POS_TYPE_TAG, DEFAULT_ANROID_POS_TYPE.name());
        try {
            return AndroidPosType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return DEFAULT_ANROID_POS_TYPE;
        }
    }

    public static void saveAndroidPosType(AndroidPosType type) {
        getPreferences().edit().putString(ANDROID_POS_TYPE_TAG, type.name()).apply();
    }

    /**
     * The card payments whose log or settlement failed, each a map of its details keyed as
     * ResultActivity fills them (FactorIdTag, ERROR_STAGE, retry_count, ...), kept as JSON.
     */
    public static ArrayList<HashMap<String, String>> getRetryListItems() {
        String json = getPreferences().getString(RETRY_LIST_TAG, null);
        if (json == null)
            return new ListHashMap();
        return new Gson().fromJson(json, ListHashMap.class);
    }

    public static int getRetryListItemsCount() {
        return getRetryListItems().size();
    }

    /**
     * Null when the index is past the end of the list.
     */
    public static HashMap<String, String> getRetryListItemsByIndex(int index) {
        ArrayList<HashMap<String, String>> items = getRetryListItems();
        if (index < 0 || index >= items.size())
            return null;
        return items.get(index);
    }

    private static boolean saveRetryListItems(ArrayList<HashMap<String, String>> items) {
        return getPreferences().edit().putString(RETRY_LIST_TAG, new Gson().toJson(items)).commit();
    }

    /**
     * Returns whether the list was written.
     */
    public static boolean addOrUpdateItemIntoRertryList(HashMap<String, String> item) {
        return addOrUpdateItemIntoRertryListConsideringFactorIdIs(item, item.get(FACTOR_ID_TAG));
    }

    /**
     * The item replaces the entry of the same factor id, or is added at the end when there is
     * none.
     */
    public static boolean addOrUpdateItemIntoRertryListConsideringFactorIdIs(HashMap<String, String> item, String factorId) {
        ArrayList<HashMap<String, String>> items = getRetryListItems();
        boolean replaced = false;
        for (int i = 0; i < items.size(); i++) {
            if (factorId != null && factorId.equals(items.get(i).get(FACTOR_ID_TAG))) {
                items.set(i, item);
                replaced = true;
                break;
            }
        }
        if (!replaced)
            items.add(item);
        return saveRetryListItems(items);
    }

    public static boolean removeItemsWithGivenFactorID(HashMap<String, String> item, String factorId) {
        ArrayList<HashMap<String, String>> items = getRetryListItems();
        ArrayList<HashMap<String, String>> kept = new ListHashMap();
        for (HashMap<String, String> entry : items) {
            if (factorId == null || !factorId.equals(entry.get(FACTOR_ID_TAG)))
                kept.add(entry);
        }
        return saveRetryListItems(kept);
    }
}
