/*
 * Gson fills the private version field from the JSON key Version.
 */
package com.dalbelix.saffron.model;

import com.google.gson.annotations.SerializedName;

public class CompatibleVersion {

    @SerializedName("Version")
    private String version;
}
