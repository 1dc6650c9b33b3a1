/*
 * Carries a FactorModelExtended across Android Parcel boundaries by wrapping it and copying its
 * fields one by one. write and read share an IdentityCollection that numbers each object the first
 * time it appears. An object met again is written as just its number and read back as the same
 * instance. The parcel holds no field names, so the field order in write must match read exactly,
 * and nested FactorDetailModel entries use their own write and read with the same map.
 */
package com.dalbelix.saffron.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FactorModelExtended$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<com.dalbelix.saffron.model.FactorModelExtended>
{

  private com.dalbelix.saffron.model.FactorModelExtended factorModelExtended$$0;

  public FactorModelExtended$$Parcelable(com.dalbelix.saffron.model.FactorModelExtended factorModelExtended$$2) {
    factorModelExtended$$0 = factorModelExtended$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    // Each top-level write starts a fresh identity map, so the numbering restarts at every
    // writeToParcel call.
    write(factorModelExtended$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.dalbelix.saffron.model.FactorModelExtended factorModelExtended$$1, android.os.Parcel parcel$$1, int flags, org.parceler.IdentityCollection identityMap$$0) {
    // getKey returns -1 for an object not yet written, and any other value means it was already
    // written earlier in this parcel, so only its number is emitted.
    int identity$$0 = identityMap$$0.getKey(factorModelExtended$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(factorModelExtended$$1));
      // Booleans travel as ints, 1 for true and 0 for false, and read treats only 1 as true.
      parcel$$1.writeInt(factorModelExtended$$1.factorCannotBeSetteld ? 1 : 0);
      parcel$$1.writeString(factorModelExtended$$1.companyName);
      parcel$$1.writeString(factorModelExtended$$1.sfcTime);
      parcel$$1.writeLong(factorModelExtended$$1.sumItem);
      // BigDecimal values go through Java serialization, which keeps both the unscaled value and
      // the scale, so 1.50 comes back as 1.50.
      parcel$$1.writeSerializable(factorModelExtended$$1.discount);
      parcel$$1.writeSerializable(factorModelExtended$$1.tax);
      parcel$$1.writeString(factorModelExtended$$1.userName);
      if (factorModelExtended$$1.list == null) {
        // -1 marks a null list, which lets read tell null from an empty list (size 0, no entries).
        // A list of two details writes 2 and then two detail records.
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(factorModelExtended$$1.list.size());
        for (com.dalbelix.saffron.model.FactorDetailModel factorDetailModel$$0 : factorModelExtended$$1.list) {
          com.dalbelix.saffron.model.FactorDetailModel$$Parcelable.write(factorDetailModel$$0, parcel$$1, flags, identityMap$$0);
        }
      }
      parcel$$1.writeSerializable(factorModelExtended$$1.subAddMoney);
      parcel$$1.writeString(factorModelExtended$$1.sfcDate);
      parcel$$1.writeLong(factorModelExtended$$1.sfcTotal);
      parcel$$1.writeInt(factorModelExtended$$1.sfcNo);
      parcel$$1.writeInt(factorModelExtended$$1.service);
      parcel$$1.writeSerializable(factorModelExtended$$1.taxPercent);
    }
  }

  @Override
  public int describeContents() {
    // 0 means the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public com.dalbelix.saffron.model.FactorModelExtended getParcel() {
    return factorModelExtended$$0;
  }

  public static com.dalbelix.saffron.model.FactorModelExtended read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // An identity already in the map is a back-reference, while a reserved but unfilled slot means
    // the object is still being built further up this same read.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dalbelix.saffron.model.FactorModelExtended) identityMap$$1.get(identity$$1);
    }
    int key = identityMap$$1.reserve();
    com.dalbelix.saffron.model.FactorModelExtended factorModelExtended$$3 = new com.dalbelix.saffron.model.FactorModelExtended();
    // Registers the new instance before its fields are read, so its slot is taken while nested
    // detail records are read with the same map.
    identityMap$$1.put(key, factorModelExtended$$3);
    boolean boolean$$0;
    boolean$$0 = parcel$$2.readInt()==1;
    factorModelExtended$$3.factorCannotBeSetteld = boolean$$0;
    factorModelExtended$$3.companyName = parcel$$2.readString();
    factorModelExtended$$3.sfcTime = parcel$$2.readString();
    factorModelExtended$$3.sumItem = parcel$$2.readLong();
    factorModelExtended$$3.discount = (java.math.BigDecimal) parcel$$2.readSerializable();
    factorModelExtended$$3.tax = (java.math.BigDecimal) parcel$$2.readSerializable();
    factorModelExtended$$3.userName = parcel$$2.readString();
    int int$$0 = parcel$$2.readInt();
    java.util.ArrayList<com.dalbelix.saffron.model.FactorDetailModel> list$$0;
    if (int$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new java.util.ArrayList<com.dalbelix.saffron.model.FactorDetailModel>(int$$0);
      for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
        com.dalbelix.saffron.model.FactorDetailModel factorDetailModel$$1 = com.dalbelix.saffron.model.FactorDetailModel$$Parcelable.read(parcel$$2, identityMap$$1);
        list$$0.add(factorDetailModel$$1);
      }
    }
    factorModelExtended$$3.list = list$$0;
    factorModelExtended$$3.subAddMoney = (java.math.BigDecimal) parcel$$2.readSerializable();
    factorModelExtended$$3.sfcDate = parcel$$2.readString();
    factorModelExtended$$3.sfcTotal = parcel$$2.readLong();
    factorModelExtended$$3.sfcNo = parcel$$2.readInt();
    factorModelExtended$$3.service = parcel$$2.readInt();
    factorModelExtended$$3.taxPercent = (java.math.BigDecimal) parcel$$2.readSerializable();
    com.dalbelix.saffron.model.FactorModelExtended factorModelExtended$$2 = factorModelExtended$$3;
    // Stores the finished object under the number read from the parcel, so later records that
    // carry that number resolve to this instance.
    identityMap$$1.put(identity$$1, factorModelExtended$$2);
    return factorModelExtended$$2;
  }

  public static final android.os.Parcelable.Creator<FactorModelExtended$$Parcelable> CREATOR = new Creator<FactorModelExtended$$Parcelable>() {


    @Override
    public FactorModelExtended$$Parcelable[] newArray(int size) {
      return new FactorModelExtended$$Parcelable[size];
    }

    @Override
    public FactorModelExtended$$Parcelable createFromParcel(Parcel parcel$$3) {
      // Every createFromParcel starts with an empty identity map, matching the fresh map that
      // writeToParcel uses.
      return new FactorModelExtended$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
    }

  }
  ;
}
