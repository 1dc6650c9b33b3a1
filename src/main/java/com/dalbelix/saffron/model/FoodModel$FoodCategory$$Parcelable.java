/*
 * Parcels a FoodModel.FoodCategory as its name and then its id, behind an identity number taken
 * from an IdentityCollection. write and read are static so FoodModel$Food$$Parcelable can nest a
 * category inside a food using the same collection. The instance methods and CREATOR wrap one
 * category on its own for Android's Parcelable use.
 */
package com.dalbelix.saffron.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FoodModel$FoodCategory$$Parcelable
    implements Parcelable, ParcelWrapper<FoodModel.FoodCategory>
{

    private FoodModel.FoodCategory foodCategory$$2;
    public static final Parcelable.Creator<FoodModel$FoodCategory$$Parcelable> CREATOR = new Parcelable.Creator<FoodModel$FoodCategory$$Parcelable>() {


        public FoodModel$FoodCategory$$Parcelable createFromParcel(Parcel parcel$$3) {
            // A fresh IdentityCollection per unparcel, matching the fresh one writeToParcel uses.
            return new FoodModel$FoodCategory$$Parcelable(FoodModel$FoodCategory$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        public FoodModel$FoodCategory$$Parcelable[] newArray(int size) {
            return new FoodModel$FoodCategory$$Parcelable[size] ;
        }

    }
    ;

    public FoodModel$FoodCategory$$Parcelable(FoodModel.FoodCategory foodCategory$$2) {
        this.foodCategory$$2 = foodCategory$$2;
    }

    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(foodCategory$$2, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(FoodModel.FoodCategory foodCategory$$0, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
        int identity = identityCollection$$0 .getKey(foodCategory$$0);
        // Already seen in this write: only the number goes out, so one category object shared by
        // many foods is written once.
        if (identity != -1) {
            parcel$$1 .writeInt(identity);
        } else {
            identity = identityCollection$$0 .put(foodCategory$$0);
            parcel$$1 .writeInt(identity);
            // name goes before id. Both are plain strings, so if read() swapped the order nothing
            // would fail, but the two values would be exchanged.
            parcel$$1 .writeString(foodCategory$$0 .name);
            parcel$$1 .writeString(foodCategory$$0 .id);
        }
    }

    public FoodModel.FoodCategory getParcel() {
        return foodCategory$$2;
    }

    public static FoodModel.FoodCategory read(Parcel parcel$$4, IdentityCollection identityCollection$$2) {
        int identity = parcel$$4 .readInt();
        if (identityCollection$$2 .containsKey(identity)) {
            // A reserved number is an object whose own read has not finished yet, so returning it
            // would hand out a half-filled category.
            if (identityCollection$$2 .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((FoodModel.FoodCategory) identityCollection$$2 .get(identity));
        } else {
            int key = identityCollection$$2 .reserve();
            // Needs FoodCategory's no-argument constructor; the fields are assigned directly,
            // which works because they are package-private in the same package.
            FoodModel.FoodCategory foodCategory$$1 = new FoodModel.FoodCategory();
            identityCollection$$2 .put(key, foodCategory$$1);
            foodCategory$$1 .name = parcel$$4 .readString();
            foodCategory$$1 .id = parcel$$4 .readString();
            identityCollection$$2 .put(identity, foodCategory$$1);
            return foodCategory$$1;
        }
    }

}
