/*
 * Collects the fields of an attendant submission: the position, the anonymity, subscriber and
 * attendant-only flags, contact and name details, and two ids. Values arrive through the
 * constructor or the setters. removeNullValues is the one step that replaces null strings with
 * fixed defaults; it changes nothing else.
 */
package com.dalbelix.saffron.model;

public class SubmitAttendantModel {
    String positionId;
    boolean isItAnonymous;
    String mobileNumber;
    String familyName;
    boolean isItSubscriber;


    long id;
    boolean isItOnlyAnAttendant;
    long attendantId;
    String fullNameWithTitle;
    String subscriptionCode;

    /**
     * Overloaded with setId(Long) below. A primitive or int argument such as setId(5) selects this
     * version, because widening is preferred over boxing.
     */
    public void setId(long id) {
        this.id = id;
    }

    public boolean isItOnlyAnAttendant() {
        return isItOnlyAnAttendant;
    }

    public void setItOnlyAnAttendant(boolean itOnlyAnAttendant) {
        isItOnlyAnAttendant = itOnlyAnAttendant;
    }

    public long getAttendantId() {
        return attendantId;
    }

    public void setAttendantId(long attendantId) {
        this.attendantId = attendantId;
    }

    public String getFullNameWithTitle() {
        return fullNameWithTitle;
    }

    public void setFullNameWithTitle(String fullNameWithTitle) {
        this.fullNameWithTitle = fullNameWithTitle;
    }

    public String getSubscriptionCode() { return subscriptionCode; }

    public void setSubscriptionCode(String subscriptionCode) { this.subscriptionCode = subscriptionCode; }


    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public boolean isItAnonymous() {
        return isItAnonymous;
    }

    public void setItAnonymous(boolean itAnonymous) {
        isItAnonymous = itAnonymous;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public boolean isItSubscriber() {
        return isItSubscriber;
    }

    public void setItSubscriber(boolean itSubscriber) {
        isItSubscriber = itSubscriber;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getId() {
        return id;
    }

    /**
     * Selected only for a boxed Long argument. The argument is unboxed, so passing a null Long
     * throws NullPointerException.
     */
    public void setId(Long companyPersonID) {
        this.id = companyPersonID;
    }


    /**
     * id and attendantId are both long parameters, so passing them in the wrong order compiles
     * without warning.
     */
    public SubmitAttendantModel(String positionId, boolean isItAnonymous, String mobileNumber,
                                String familyName, boolean isItSubscriber, long id,
                                boolean isItOnlyAnAttendant, long attendantId,
                                String fullNameWithTitle, String subscriptionCode) {
        this.positionId = positionId;
        this.isItAnonymous = isItAnonymous;
        this.mobileNumber = mobileNumber;
        this.familyName = familyName;
        this.isItSubscriber = isItSubscriber;
        this.id = id;
        this.isItOnlyAnAttendant = isItOnlyAnAttendant;
        this.attendantId = attendantId;
        this.fullNameWithTitle = fullNameWithTitle;
        this.subscriptionCode = subscriptionCode;
    }


    /**
     * Touches only the five String fields, since the booleans and longs cannot be null. Once it
     * returns, none of those five strings is null.
     */
    public void removeNullValues() {
        // A missing position becomes "-1" rather than an empty string: null turns into "-1", while
        // "12" is kept as is.
        if(positionId == null)
            positionId = "-1";

        
        // The remaining strings become empty when null; an existing value, even a blank one, is
        // left unchanged.
        if(mobileNumber == null)
            mobileNumber = "";

        if(familyName == null)
            familyName = "";

        if (fullNameWithTitle == null)
            fullNameWithTitle = "";

        if (subscriptionCode == null)
            subscriptionCode = "";
    }
}
