/*
 * Stand-in for the Printooth Bluetooth printer library (a Kotlin object, reached from Java through
 * INSTANCE), which is not served. It keeps the paired printer's address in the app preferences;
 * no Bluetooth printer is here, so printing reports a failed connection.
 */
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mazenrashed.printooth.utilities.Printing;

public final class Printooth {

    public static final Printooth INSTANCE = new Printooth();
    static final String PREFERENCES = "printooth";
    static final String PAIRED_PRINTER = "paired_printer";

    private SharedPreferences preferences;

    private Printooth() {
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean hasPairedPrinter() {
        return preferences != null && preferences.getString(PAIRED_PRINTER, null) != null;
    }

    public void setPrinter(String address) {
        if (preferences != null) {
            preferences.edit().putString(PAIRED_PRINTER, address).apply();
        }
    }

    public void removeCurrentPrinter() {
        if (preferences != null) {
            preferences.edit().remove(PAIRED_PRINTER).apply();
        }
    }

    public Printing printer() {
        if (!hasPairedPrinter()) {
            return null;
        }
        return new Printing(preferences.getString(PAIRED_PRINTER, null));
    }
}
