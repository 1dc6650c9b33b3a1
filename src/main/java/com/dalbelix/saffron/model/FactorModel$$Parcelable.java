/*
 * Moves a FactorModel through an Android Parcel using the Parceler library's wrapper contract.
 * write emits an identity key and then each field, the detail list included, in a fixed order, and
 * read consumes them in exactly that order. Any field added, removed or reordered must therefore
 * change both methods together. Detail entries reuse FactorDetailModel$$Parcelable's write and
 * read with the same IdentityCollection, so identities stay consistent across the factor and its
 * lines.
 */
package com.dalbelix.saffron.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

    public class FactorModel$$Parcelable
    implements Parcelable, ParcelWrapper<FactorModel>
{
    
    public FactorModel$$Parcelable(FactorModel factorModel)
    {
        this.factorModel = factorModel;
    }

    @Override
    public FactorModel getParcel()
    {
        return factorModel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Each top-level write gets its own identity table; keys are not shared between separate
        // parcels.
        write(factorModel, parcel, flags, new IdentityCollection());
    }

    /**
     * Wire order: key, company name, time, item sum, discount, tax, user name, list size or -1,
     * list entries, added money, date, total, number, service, tax percent. A factor already in
     * the table is written as its key only.
     */
    public static void write(FactorModel factorModel, Parcel parcel, int flags, IdentityCollection identityCollection)
    {
        int key = identityCollection.getKey(factorModel);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            key = identityCollection.put(factorModel);
            parcel.writeInt(key);
            parcel.writeString(factorModel.companyName);
            parcel.writeString(factorModel.sfcTime);
            parcel.writeLong(factorModel.sumItem);
            // The BigDecimal amounts travel as Serializable objects and are cast back to
            // BigDecimal in read.
            parcel.writeSerializable(factorModel.discount);
            parcel.writeSerializable(factorModel.tax);
            parcel.writeString(factorModel.userName);
            if(factorModel.list == null)
            {
                // -1 stands for a null list, so read can tell it apart from an empty list, which
                // writes 0.
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(factorModel.list.size());
                java.util.Iterator iterator = factorModel.list.iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    FactorDetailModel factorDetailModel = (FactorDetailModel)iterator.next();
                    // Passing the shared identityCollection lets a detail listed twice go out in
                    // full once and as a bare key the second time. For [d, d] the parcel gets d's
                    // key and fields, then that key alone.
                    FactorDetailModel$$Parcelable.write(factorDetailModel, parcel, flags, identityCollection);
                } while(true);
            }
            parcel.writeSerializable(factorModel.subAddMoney);
            parcel.writeString(factorModel.sfcDate);
            parcel.writeLong(factorModel.sfcTotal);
            parcel.writeInt(factorModel.sfcNo);
            parcel.writeInt(factorModel.service);
            parcel.writeSerializable(factorModel.taxPercent);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the instance already rebuilt for a known identity. It throws
     * ParcelerRuntimeException when that identity is only reserved, because the factor then
     * reaches itself during its own rebuild.
     */
    public static FactorModel read(Parcel parcel, IdentityCollection identityCollection)
    {
        int identity = parcel.readInt();
        if(identityCollection.containsKey(identity))
        {
            if(identityCollection.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (FactorModel)identityCollection.get(identity);
            }
        }
        // Registering the empty factor first lets nested reads find it; the final put files it
        // under the written identity.
        int reservedIdentity = identityCollection.reserve();
        FactorModel factorModel = new FactorModel();
        identityCollection.put(reservedIdentity, factorModel);
        String companyName = parcel.readString();
        factorModel.companyName = companyName;
        String sfcTime = parcel.readString();
        factorModel.sfcTime = sfcTime;
        long sumItem = parcel.readLong();
        factorModel.sumItem = sumItem;
        java.math.BigDecimal discount = (java.math.BigDecimal) parcel.readSerializable();
        factorModel.discount = discount;
        java.math.BigDecimal tax = (java.math.BigDecimal) parcel.readSerializable();
        factorModel.tax = tax;
        String userName = parcel.readString();
        factorModel.userName = userName;
        int listSize = parcel.readInt();
        // a negative size marks a null list
        ArrayList<FactorDetailModel> list = listSize >= 0 ? new ArrayList<FactorDetailModel>(listSize) : null;
        // With listSize -1 the loop body never runs and list stays null; each entry is read with
        // the shared identity table.
        for(int index = 0; index < listSize; index++)
        {
            FactorDetailModel factorDetailModel = FactorDetailModel$$Parcelable.read(parcel, identityCollection);
            list.add(factorDetailModel);
        }

        factorModel.list = list;
        java.math.BigDecimal subAddMoney = (java.math.BigDecimal) parcel.readSerializable();
        factorModel.subAddMoney = subAddMoney;
        String sfcDate = parcel.readString();
        factorModel.sfcDate = sfcDate;
        long sfcTotal = parcel.readLong();
        factorModel.sfcTotal = sfcTotal;
        int sfcNo = parcel.readInt();
        factorModel.sfcNo = sfcNo;
        int service = parcel.readInt();
        factorModel.service = service;
        java.math.BigDecimal taxPercent = (java.math.BigDecimal) parcel.readSerializable();
        factorModel.taxPercent = taxPercent;
        FactorModel result = factorModel;
        identityCollection.put(identity, result);
        return result;
    }

    public static final Parcelable.Creator<FactorModel$$Parcelable> CREATOR = new Parcelable.Creator<FactorModel$$Parcelable>() {

        @Override
        public FactorModel$$Parcelable createFromParcel(Parcel parcel)
        {
            // Each createFromParcel starts a fresh identity table, matching the fresh one in
            // writeToParcel.
            return new FactorModel$$Parcelable(FactorModel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public FactorModel$$Parcelable[] newArray(int size)
        {
            return new FactorModel$$Parcelable[size];
        }

    }
;
    private FactorModel factorModel;

}
