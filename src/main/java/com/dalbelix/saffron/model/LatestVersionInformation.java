/*
 * Gson fills version and isForce; isForce is a boxed Boolean, so an absent IsForce key leaves it
 * null, not false.
 */
package com.dalbelix.saffron.model;

import com.google.gson.annotations.SerializedName;

public class LatestVersionInformation {

    @SerializedName("Version")
    private String version;
    @SerializedName("IsForce")
    private Boolean isForce;

    public String getVersion() {
        return version;
    }

    public Boolean getIsForce() {
        return isForce;
    }
}
