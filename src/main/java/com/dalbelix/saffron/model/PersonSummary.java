/*
 * Holds one person lookup result that Gson fills from JSON. Each @SerializedName maps a JSON key
 * onto a field, so a key such as attendantId or fullName lands in a field with a different name.
 * Keys missing from the JSON leave the booleans false, the longs 0 and the strings null. Callers
 * then read the values through plain getters and setters.
 */
package com.dalbelix.saffron.model;

import com.google.gson.annotations.SerializedName;

public class PersonSummary {

    @SerializedName("isFound")
    private boolean isFound;

    @SerializedName("isItFoundAmongSubscribers")
    private boolean isItFoundAmongSubscribers;

    @SerializedName("isItOnlyFoundInPreviousAttendant")
    private boolean isItOnlyFoundInPreviousAttendant;

    @SerializedName("id")
    private long id;

    /**
     * JSON key attendantId maps to attendantID, so the field can be renamed freely but the
     * annotation string must keep matching the JSON.
     */
    @SerializedName("attendantId")
    private long attendantID;

    /**
     * Read from the JSON key fullName, not from a key named fullNameToDisplay.
     */
    @SerializedName("fullName")
    private String fullNameToDisplay;

    @SerializedName("nameWithoutTitle")
    private String nameWithoutTitle;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("subscriptionCode")
    private String subscriptionCode;

    /**
     * Filled only by Gson from the personId key; the constructor takes no argument for it, so
     * hand-built instances keep it null.
     */
    @SerializedName("personId")
    private String personId;


    /**
     * Gson uses this no-argument constructor when one exists; nothing is initialised here, so
     * every field starts at its Java default.
     */
    public PersonSummary() {}

    /**
     * Arguments follow field order except personId. id and attendantID are both long and sit side
     * by side, so passing them swapped still compiles.
     */
    public PersonSummary(boolean isFound, boolean isItFoundAmongSubscribers,
                         boolean isItOnlyFoundInPreviousAttendant, long id, long attendantID,
                         String fullNameToDisplay, String nameWithoutTitle, String mobileNumber,
                         String subscriptionCode) {
        this.isFound = isFound;
        this.isItFoundAmongSubscribers = isItFoundAmongSubscribers;
        this.isItOnlyFoundInPreviousAttendant = isItOnlyFoundInPreviousAttendant;
        this.id = id;
        this.attendantID = attendantID;
        this.fullNameToDisplay = fullNameToDisplay;
        this.nameWithoutTitle = nameWithoutTitle;
        this.mobileNumber = mobileNumber;
        this.subscriptionCode = subscriptionCode;
    }


    public boolean isFound() {
        return isFound;
    }

    public void setFound(boolean found) {
        isFound = found;
    }

    public boolean isItFoundAmongSubscribers() {
        return isItFoundAmongSubscribers;
    }

    public void setItFoundAmongSubscribers(boolean itFoundAmongSubscribers) {
        isItFoundAmongSubscribers = itFoundAmongSubscribers;
    }

    public boolean isItOnlyFoundInPreviousAttendant() {
        return isItOnlyFoundInPreviousAttendant;
    }

    public void setItOnlyFoundInPreviousAttendant(boolean itOnlyFoundInPreviousAttendant) {
        isItOnlyFoundInPreviousAttendant = itOnlyFoundInPreviousAttendant;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttendantID() {
        return attendantID;
    }

    public void setAttendantID(long attendantID) {
        this.attendantID = attendantID;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getFullNameToDisplay() {
        return fullNameToDisplay;
    }

    public void setFullNameToDisplay(String fullNameToDisplay) {
        this.fullNameToDisplay = fullNameToDisplay;
    }

    public String getNameWithoutTitle() {
        return nameWithoutTitle;
    }

    public void setNameWithoutTitle(String nameWithoutTitle) {
        this.nameWithoutTitle = nameWithoutTitle;
    }

    /**
     * Has no matching setter, so the value comes only from Gson or from the constructor.
     */
    public String getSubscriptionCode() { return subscriptionCode; }
}
