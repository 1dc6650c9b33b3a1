/*
 * Detailed compatibility report filled by Gson, holding coherence flags, the current desktop
 * version string, the list of compatible versions, the latest version details and a message for
 * the user. It also carries its own isCompatible flag, read from the same key name as the outer
 * result's flag.
 */
package com.dalbelix.saffron.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompatiblitiyResultInformation {

    /**
     * Every Boolean field here is boxed, so each may be null when its key is missing and needs a
     * null check before it is used as a condition.
     */
    @SerializedName("IsLatestVersionInformationCoherent")
    private Boolean isLatestVersionInformationCoherent;
    @SerializedName("IsLatestVersionForceUpdateFlagCoherent")
    private Boolean isLatestVersionForceUpdateFlagCoherent;
    @SerializedName("CurrentDesktopVersion")
    private String currentDesktopVersion;
    @SerializedName("IsCompatible")
    private Boolean isCompatible;
    /**
     * Stays null, not empty, when the JSON has no CompatibleVersions key, so iterating it needs a
     * guard.
     */
    @SerializedName("CompatibleVersions")
    private List<CompatibleVersion> compatibleVersions = null;
    @SerializedName("LatestVersionInformation")
    private LatestVersionInformation latestVersionInformation;
    @SerializedName("MessageForUser")
    private String messageForUser;

    public String getCurrentDesktopVersion() {
        return currentDesktopVersion;
    }

    public void setCurrentDesktopVersion(String currentDesktopVersion) {
        this.currentDesktopVersion = currentDesktopVersion;
    }

    public Boolean getIsCompatible() {
        return isCompatible;
    }

    public void setIsCompatible(Boolean isCompatible) {
        this.isCompatible = isCompatible;
    }

    public List<CompatibleVersion> getCompatibleVersions() {
        return compatibleVersions;
    }

    public void setCompatibleVersions(List<CompatibleVersion> compatibleVersions) {
        this.compatibleVersions = compatibleVersions;
    }

    public LatestVersionInformation getLatestVersionInformation() {
        return latestVersionInformation;
    }

    public void setLatestVersionInformation(LatestVersionInformation latestVersionInformation) {
        this.latestVersionInformation = latestVersionInformation;
    }

    public Boolean getIsLatestVersionInformationCoherent() {
        return isLatestVersionInformationCoherent;
    }

    public void setIsLatestVersionInformationCoherent(Boolean isLatestVersionInformationCoherent) {
        this.isLatestVersionInformationCoherent = isLatestVersionInformationCoherent;
    }

    /**
     * Returns the field isLatestVersionForceUpdateFlagCoherent, and its name drops the Is prefix
     * that the other coherence getter keeps.
     */
    public Boolean getLatestVersionForceUpdateFlagCoherent() {
        return isLatestVersionForceUpdateFlagCoherent;
    }

    public String getMessageForUser() {
        return messageForUser;
    }
}
