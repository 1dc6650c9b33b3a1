/*
 * Top-level compatibility answer parsed by Gson: an overall flag plus a nested detail object, and
 * each is null when its key is missing.
 */
package com.dalbelix.saffron.model;

import com.google.gson.annotations.SerializedName;

public class CompatiblitiyResult {

    /**
     * A boxed Boolean, so an absent key leaves null and unboxing it directly would throw.
     */
    @SerializedName("IsCompatible")
    private Boolean isCompatible;
    @SerializedName("CompatiblitiyResultInformation")
    private CompatiblitiyResultInformation compatiblitiyResultInformation;

    public Boolean getIsCompatible() {
        return isCompatible;
    }

    public void setIsCompatible(Boolean isCompatible) {
        this.isCompatible = isCompatible;
    }

    public CompatiblitiyResultInformation getCompatiblitiyResultInformation() {
        return compatiblitiyResultInformation;
    }

    public void setCompatiblitiyResultInformation(CompatiblitiyResultInformation compatiblitiyResultInformation) {
        this.compatiblitiyResultInformation = compatiblitiyResultInformation;
    }
}
