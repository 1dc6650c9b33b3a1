/*
 * Writes a FoodModel.Food into an Android Parcel and rebuilds it, field by field, in one fixed
 * order. Each object is first looked up in an IdentityCollection that is shared by the whole write
 * or the whole read. An object that appears again costs only its identity number, so shared
 * references come back as one instance. The food's category goes through
 * FoodModel$FoodCategory$$Parcelable with the same collection, and CREATOR is the entry point
 * Android uses to unparcel the wrapper.
 */
package com.dalbelix.saffron.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FoodModel$Food$$Parcelable
    implements Parcelable, ParcelWrapper<FoodModel.Food>
{

    /**
     * The wrapped food: either the one given to the constructor on the writing side, or the one
     * CREATOR rebuilt; getParcel hands it back.
     */
    private FoodModel.Food food$$2;
    public static final Parcelable.Creator<FoodModel$Food$$Parcelable> CREATOR = new Parcelable.Creator<FoodModel$Food$$Parcelable>() {


        public FoodModel$Food$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Each unparcel starts a new IdentityCollection, so identity numbers only have meaning
            // inside one parcel.
            return new FoodModel$Food$$Parcelable(FoodModel$Food$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        public FoodModel$Food$$Parcelable[] newArray(int size) {
            return new FoodModel$Food$$Parcelable[size] ;
        }

    }
    ;

    public FoodModel$Food$$Parcelable(FoodModel.Food food$$2) {
        this.food$$2 = food$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(food$$2, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(FoodModel.Food food$$0, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
        // getKey gives -1 for a food not yet written in this collection; a food written before
        // goes out as its number alone, with no fields.
        int identity = identityCollection$$0 .getKey(food$$0);
        if (identity != -1) {
            parcel$$1 .writeInt(identity);
        } else {
            identity = identityCollection$$0 .put(food$$0);
            parcel$$1 .writeInt(identity);
            // Order here must match read(): unit, amount, id, title, DiscountValue, category,
            // DiscountKind, DiscountAlteredManually, remainingCount.
            parcel$$1 .writeString(food$$0 .unit);
            parcel$$1 .writeSerializable(food$$0 .amount);
            parcel$$1 .writeString(food$$0 .id);
            parcel$$1 .writeString(food$$0 .title);
            parcel$$1 .writeDouble(food$$0 .DiscountValue);
            // Passing the same collection lets two foods that share one category object write that
            // category's name and id only once; read() then returns one shared category instance.
            FoodModel$FoodCategory$$Parcelable.write(food$$0 .foodCategory, parcel$$1, flags, identityCollection$$0);
            parcel$$1 .writeInt(food$$0 .DiscountKind);
            parcel$$1 .writeInt((food$$0 .DiscountAlteredManually? 1 : 0));
            // Nullable Integer: null is written as the single int -1, and a value as 1 followed by
            // the value, e.g. a count of 5 becomes the ints 1, 5.
            if (food$$0 .remainingCount == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(food$$0 .remainingCount);
            }
        }
    }

    public FoodModel.Food getParcel() {
        return food$$2;
    }

    public static FoodModel.Food read(Parcel parcel$$4, IdentityCollection identityCollection$$2) {
        int identity = parcel$$4 .readInt();
        // A number already in the collection means the object was read earlier in this parcel. A
        // number that is still reserved means its fields are still being read, and the code
        // refuses that case by throwing.
        if (identityCollection$$2 .containsKey(identity)) {
            if (identityCollection$$2 .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((FoodModel.Food) identityCollection$$2 .get(identity));
        } else {
            // The empty food is stored under a reserved key before its fields are read, so nested
            // reads can find it; after reading, it is stored under the identity taken from the
            // parcel.
            int key = identityCollection$$2 .reserve();
            FoodModel.Food food$$1 = new FoodModel.Food();
            identityCollection$$2 .put(key, food$$1);
            food$$1 .unit = parcel$$4 .readString();
            food$$1 .amount = ((BigDecimal) parcel$$4 .readSerializable());
            food$$1 .id = parcel$$4 .readString();
            food$$1 .title = parcel$$4 .readString();
            food$$1 .DiscountValue = parcel$$4 .readDouble();
            food$$1 .foodCategory = FoodModel$FoodCategory$$Parcelable.read(parcel$$4, identityCollection$$2);
            food$$1 .DiscountKind = parcel$$4 .readInt();
            food$$1 .DiscountAlteredManually = (parcel$$4 .readInt() == 1);
            // Reads the marker first; a negative marker means null and no second int is consumed,
            // otherwise the next int is the count.
            food$$1 .remainingCount = ((parcel$$4 .readInt()<0)?null:parcel$$4 .readInt());
            identityCollection$$2 .put(identity, food$$1);
            return food$$1;
        }
    }

}
