package com.dalbelix.saffron.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains settings of food items in POS which have negative stock
 */
public class FoodsWithNegativeStockSettings {

    /**
     * Delivered as ints from the JSON keys, not booleans, so callers must compare the numeric
     * values.
     */
    @SerializedName("WarningRemainFood")
    public int warningRemainFood;
    @SerializedName("DisableFinishedCMD")
    public int disableFinishedCMD;
}
