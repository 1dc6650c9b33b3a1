/*
 * Read-only record of one attendant at a desk. Gson fills it from the JSON keys named in the
 * SerializedName annotations, and it exposes the values through getters only. Because it is
 * Serializable, a whole instance can be written out and restored with its field values.
 */
package com.dalbelix.saffron.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Contains information of customer which is eating foods
 */
public class AttendantInformation implements Serializable {

    @SerializedName("CUA_IsCustomerDesc")
    private String isCustomerDescription;
    /**
     * Boxed Long fields such as this one stay null when their JSON key is absent, while primitive
     * fields like deskID and factorTotal fall back to 0 or false, so callers must null-check the
     * boxed ones before unboxing.
     */
    @SerializedName("CUA_CPN_ID")
    private Long companyPersonID;
    @SerializedName("CUA_Name_With_Prefix")
    private String completeName;
    @SerializedName("CUA_CPN_Code")
    private String subscriptionCode;
    @SerializedName("CUA_IsCustomer")
    private boolean isCustomer;
    @SerializedName("SFC_Total")
    private long factorTotal;
    @SerializedName("CUA_ID")
    private Long attendantId;
    @SerializedName("CUA_FinancialYear")
    private String financialYear;
    @SerializedName("CUA_SFC_ID")
    private Long factorID;
    @SerializedName("CUA_Desk_ID")
    private long deskID;
    @SerializedName("CUA_PureName")
    private String name;
    @SerializedName("CUA_Mobile")
    private String mobile;
    /**
     * Entrance and leaving date and time arrive as separate strings and are returned unparsed, in
     * whatever format the JSON uses.
     */
    @SerializedName("CUA_Entrance_Date")
    private String entranceDate;
    @SerializedName("CUA_Entrance_Time")
    private String entranceTime;
    @SerializedName("CUA_Leaving_Date")
    private String leavingDate;
    @SerializedName("CUA_Leaving_Time")
    private String leavingTime;
    @SerializedName("CUA_Present")
    private boolean present;
    /**
     * isAnonymous and isCustomer are independent flags, and nothing in this class ties one to the
     * other.
     */
    @SerializedName("CUA_IsAnonymousAttendant")
    private boolean isAnonymous;

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public String getCompleteName() {
        return completeName;
    }

    public boolean isCustomer() {
        return isCustomer;
    }

    public String getIsCustomerDescription() {
        return isCustomerDescription;
    }

    public long getFactorTotal() {
        return factorTotal;
    }

    public Long getAttendantId() {
        return attendantId;
    }

    public String getFinancialYear() {
        return financialYear;
    }

    public Long getFactorID() {
        return factorID;
    }

    public long getDeskID() {
        return deskID;
    }

    public Long getCompanyPersonID() {
        return companyPersonID;
    }

    public String getName() {
        return name;
    }

    /**
     * Trims surrounding whitespace before returning, so mobile must be non-null, since calling
     * trim on a null field throws NullPointerException.
     */
    public String getMobile() {
        return mobile.trim();
    }

    public String getEntranceDate() {
        return entranceDate;
    }

    public String getEntranceTime() {
        return entranceTime;
    }

    public String getLeavingDate() {
        return leavingDate;
    }

    public String getLeavingTime() {
        return leavingTime;
    }

    public boolean isPresent() {
        return present;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }
}
