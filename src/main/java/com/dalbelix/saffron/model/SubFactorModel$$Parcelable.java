/*
 * Writes a SubFactorModel into an Android Parcel and reads it back with the same
 * IdentityCollection scheme as the food wrappers. An identity number goes first, then, for an
 * object not yet seen, its fourteen fields in a fixed order. That order is not the field
 * declaration order, and write and read must list the fields identically, including which use
 * writeInt and which use writeDouble. CREATOR and the constructor wrap one model for Android's
 * Parcelable use, and getParcel unwraps it.
 */
package com.dalbelix.saffron.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SubFactorModel$$Parcelable
    implements Parcelable, ParcelWrapper<SubFactorModel>
{

    /**
     * The model wrapped on the writing side, or the one CREATOR rebuilt.
     */
    private SubFactorModel subFactorModel$$2;
    public static final Parcelable.Creator<SubFactorModel$$Parcelable> CREATOR = new Parcelable.Creator<SubFactorModel$$Parcelable>() {


        public SubFactorModel$$Parcelable createFromParcel(Parcel parcel$$3) {
            // A new IdentityCollection per unparcel, so identity numbers from any other parcel
            // mean nothing here.
            return new SubFactorModel$$Parcelable(SubFactorModel$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        public SubFactorModel$$Parcelable[] newArray(int size) {
            return new SubFactorModel$$Parcelable[size] ;
        }

    }
    ;

    public SubFactorModel$$Parcelable(SubFactorModel subFactorModel$$2) {
        this.subFactorModel$$2 = subFactorModel$$2;
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(subFactorModel$$2, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(SubFactorModel subFactorModel$$0, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
        // -1 means this model is not yet in the collection; a model written before is sent as its
        // number alone.
        int identity = identityCollection$$0 .getKey(subFactorModel$$0);
        if (identity != -1) {
            parcel$$1 .writeInt(identity);
        } else {
            identity = identityCollection$$0 .put(subFactorModel$$0);
            parcel$$1 .writeInt(identity);
            parcel$$1 .writeInt(subFactorModel$$0 .fsaTransfer);
            parcel$$1 .writeInt(subFactorModel$$0 .fsaTax);
            parcel$$1 .writeInt(subFactorModel$$0 .sfcRowDiscountCost);
            parcel$$1 .writeInt(subFactorModel$$0 .tolPercent);
            // One of three doubles, with sfcItemsSum and factorSum; reading it with readInt would
            // shift every later field.
            parcel$$1 .writeDouble(subFactorModel$$0 .sumItem);
            parcel$$1 .writeInt(subFactorModel$$0 .fsaService);
            parcel$$1 .writeInt(subFactorModel$$0 .sfcId);
            parcel$$1 .writeInt(subFactorModel$$0 .fsaSubAddMoney);
            parcel$$1 .writeDouble(subFactorModel$$0 .sfcItemsSum);
            parcel$$1 .writeInt(subFactorModel$$0 .fsaDiscount);
            parcel$$1 .writeInt(subFactorModel$$0 .fsaToll);
            parcel$$1 .writeInt(subFactorModel$$0 .taxPercent);
            parcel$$1 .writeInt(subFactorModel$$0 .fsaDiscountPercent);
            parcel$$1 .writeDouble(subFactorModel$$0 .factorSum);
        }
    }

    public SubFactorModel getParcel() {
        return subFactorModel$$2;
    }

    public static SubFactorModel read(Parcel parcel$$4, IdentityCollection identityCollection$$2) {
        int identity = parcel$$4 .readInt();
        if (identityCollection$$2 .containsKey(identity)) {
            // A reserved number belongs to a model whose read has not finished, so the code throws
            // rather than return it half filled.
            if (identityCollection$$2 .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((SubFactorModel) identityCollection$$2 .get(identity));
        } else {
            // A placeholder is stored under a reserved key before the fields are read, then stored
            // under the parcel's identity at the end.
            int key = identityCollection$$2 .reserve();
            SubFactorModel subFactorModel$$1 = new SubFactorModel();
            identityCollection$$2 .put(key, subFactorModel$$1);
            // Same order as write(): eleven ints and three doubles interleaved, e.g. the fifth
            // value read is the double sumItem.
            subFactorModel$$1 .fsaTransfer = parcel$$4 .readInt();
            subFactorModel$$1 .fsaTax = parcel$$4 .readInt();
            subFactorModel$$1 .sfcRowDiscountCost = parcel$$4 .readInt();
            subFactorModel$$1 .tolPercent = parcel$$4 .readInt();
            subFactorModel$$1 .sumItem = parcel$$4 .readDouble();
            subFactorModel$$1 .fsaService = parcel$$4 .readInt();
            subFactorModel$$1 .sfcId = parcel$$4 .readInt();
            subFactorModel$$1 .fsaSubAddMoney = parcel$$4 .readInt();
            subFactorModel$$1 .sfcItemsSum = parcel$$4 .readDouble();
            subFactorModel$$1 .fsaDiscount = parcel$$4 .readInt();
            subFactorModel$$1 .fsaToll = parcel$$4 .readInt();
            subFactorModel$$1 .taxPercent = parcel$$4 .readInt();
            subFactorModel$$1 .fsaDiscountPercent = parcel$$4 .readInt();
            subFactorModel$$1 .factorSum = parcel$$4 .readDouble();
            identityCollection$$2 .put(identity, subFactorModel$$1);
            return subFactorModel$$1;
        }
    }

}
