/*
 * Gson fills allowed from IsAllowed and reason from Reason; when IsAllowed is absent from the
 * JSON, allowed stays false.
 */
package com.dalbelix.saffron.model;

import com.google.gson.annotations.SerializedName;

public class IsUserAllowedToSettleModel {

    @SerializedName("IsAllowed")
    private boolean allowed;
    @SerializedName("Reason")
    private String reason;

    public boolean isAllowed() {
        return allowed;
    }

    public String getReason() {
        return reason;
    }
}
