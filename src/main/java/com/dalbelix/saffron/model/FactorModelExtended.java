/*
 * Extends FactorModel with one flag saying the factor cannot be settled, and is marked with
 * Parceler's @Parcel so FactorModelExtended$$Parcelable can carry it.
 */
package com.dalbelix.saffron.model;

import java.math.BigDecimal;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class FactorModelExtended extends FactorModel {

    /**
     * Needed by the Parcel reader, which builds an empty instance and then assigns the fields
     * directly.
     */
    public FactorModelExtended() {

    }

    public FactorModelExtended(String sfcDate, String sfcTime, int service, BigDecimal discount, BigDecimal tax, BigDecimal subAddMoney, long sumItem, BigDecimal taxPercent, long sfcTotal, String userName, String companyName, List<FactorDetailModel> list, int sfcNo, boolean factorCannotBeSetteld) {
        super(sfcDate, sfcTime, service, discount, tax, subAddMoney, sumItem, taxPercent, sfcTotal, userName, companyName, list, sfcNo);
        this.factorCannotBeSetteld = factorCannotBeSetteld;
    }

    /**
     * Package-private, so the Parcelable wrapper in this package reads and assigns it directly.
     */
    boolean factorCannotBeSetteld;

    public boolean isFactorCannotBeSetteld() {
        return factorCannotBeSetteld;
    }

    public void setFactorCannotBeSetteld(boolean factorCannotBeSetteld) {
        this.factorCannotBeSetteld = factorCannotBeSetteld;
    }
}
