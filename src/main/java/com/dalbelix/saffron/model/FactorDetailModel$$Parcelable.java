/*
 * Lets a FactorDetailModel travel in an Android Parcel through the Parceler library's wrapper
 * interface. write puts an identity key first, then the three fields in a fixed order, and read
 * takes them back in that same order. An IdentityCollection shared across one parcel makes an
 * instance met a second time travel as its key alone. Shared references therefore come back as a
 * single object.
 */
package com.dalbelix.saffron.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

    public class FactorDetailModel$$Parcelable
    implements Parcelable, ParcelWrapper<FactorDetailModel>
{
    
    public FactorDetailModel$$Parcelable(FactorDetailModel factorDetailModel)
    {
        this.factorDetailModel = factorDetailModel;
    }

    @Override
    public FactorDetailModel getParcel()
    {
        return factorDetailModel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Starts a fresh identity table, so identities are shared only within one top-level write.
        write(factorDetailModel, parcel, flags, new IdentityCollection());
    }

    public static void write(FactorDetailModel factorDetailModel, Parcel parcel, int flags, IdentityCollection identityCollection)
    {
        // getKey gives -1 for an instance not yet written; a repeat instance writes only its
        // earlier key.
        int key = identityCollection.getKey(factorDetailModel);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            key = identityCollection.put(factorDetailModel);
            parcel.writeInt(key);
            // This field order must match the reads in read: total, name, then count.
            parcel.writeInt(factorDetailModel.sfiTotalWithoutDiscount);
            parcel.writeString(factorDetailModel.cmdName);
            parcel.writeInt(factorDetailModel.sfiCount);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static FactorDetailModel read(Parcel parcel, IdentityCollection identityCollection)
    {
        int identity = parcel.readInt();
        // A known identity returns the object already rebuilt. If its slot is still only reserved,
        // the object refers back to itself while being built, and the read aborts.
        if(identityCollection.containsKey(identity))
        {
            if(identityCollection.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (FactorDetailModel)identityCollection.get(identity);
            }
        }
        // The new object is registered before its fields are read. It is filed under the written
        // identity at the end, so later references resolve to it.
        int reservedIdentity = identityCollection.reserve();
        FactorDetailModel factorDetailModel = new FactorDetailModel();
        identityCollection.put(reservedIdentity, factorDetailModel);
        int sfiTotalWithoutDiscount = parcel.readInt();
        factorDetailModel.sfiTotalWithoutDiscount = sfiTotalWithoutDiscount;
        String cmdName = parcel.readString();
        factorDetailModel.cmdName = cmdName;
        int sfiCount = parcel.readInt();
        factorDetailModel.sfiCount = sfiCount;
        FactorDetailModel result = factorDetailModel;
        identityCollection.put(identity, result);
        return result;
    }

    /**
     * createFromParcel gives each unparcelling its own identity table.
     */
    public static final Parcelable.Creator<FactorDetailModel$$Parcelable> CREATOR = new Parcelable.Creator<FactorDetailModel$$Parcelable>() {

        @Override
        public FactorDetailModel$$Parcelable createFromParcel(Parcel parcel)
        {
            return new FactorDetailModel$$Parcelable(FactorDetailModel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public FactorDetailModel$$Parcelable[] newArray(int size)
        {
            return new FactorDetailModel$$Parcelable[size];
        }

    }
;
    private FactorDetailModel factorDetailModel;

}
