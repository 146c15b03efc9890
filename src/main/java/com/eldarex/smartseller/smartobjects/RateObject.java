/*
 * Holds one rate. rateType names its kind with one of the RATE_TYPE constants, value holds the
 * amount, referenceIdentity links it to another record, and extra holds a second number. Instances
 * come from the two value constructors, a copy constructor or a Parcel, and the Parcel carries the
 * four fields after celltype.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class RateObject extends RootObject {
    public static final String RATE_TYPE_CURRENCY         = "RATE_TYPE_CURRENCY";
    public static final String RATE_TYPE_TAX              = "RATE_TYPE_TAX";
    public static final String RATE_TYPE_DISCOUNTMONEY    = "RATE_TYPE_DISCOUNTMONEY";
    public static final String RATE_TYPE_DISCOUNTPERCENT  = "RATE_TYPE_DISCOUNTPERCENT";
    public static final String RATE_TYPE_ADDITIONALTOTAL  = "RATE_TYPE_ADDITIONALTOTAL";
    public static final String RATE_TYPE_ITEMREFUND       = "RATE_TYPE_ITEMREFUND";

    public String rateType = "";
    public float value = 0;
    public int referenceIdentity = 0;
    public float extra = 0;

    /**
     * extra stays 0; only the copy and Parcel constructors fill it.
     */
    public RateObject(int referenceIdentity, String rateType, float value) {
        super();
        this.celltype = "CELLTYPE_RATE";
        this.rateType = rateType;
        this.value = value;
        this.referenceIdentity = referenceIdentity;
    }

    /**
     * referenceIdentity and extra stay 0 here.
     */
    public RateObject(String rateType, float value) {
        super();
        this.celltype = "CELLTYPE_RATE";
        this.rateType = rateType;
        this.value = value;
    }
    //region Parcelable methods
    private RateObject(Parcel in) {
        // Reads in the order writeToParcel writes: two strings, a float, an int, then a float.
        celltype              = in.readString();
        rateType              = in.readString();
        value                 = in.readFloat();
        referenceIdentity     = in.readInt();
        extra                 = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(celltype);
        parcel.writeString(rateType);
        parcel.writeFloat(value);
        parcel.writeInt(referenceIdentity);
        parcel.writeFloat(extra);
    }

    public static final Parcelable.Creator<RateObject> CREATOR = new Parcelable.Creator<RateObject>() {
        public RateObject createFromParcel(Parcel in) {
            return new RateObject(in);
        }

        public RateObject[] newArray(int size) {
            return new RateObject[size];
        }
    };
    //endregion

    public RateObject(RateObject rateObject) {
        // Copies all four rate fields into a separate instance, so changing the copy leaves the
        // source as it was; celltype is always set to CELLTYPE_RATE rather than copied.
        super();
        this.celltype = "CELLTYPE_RATE";
        this.rateType = rateObject.rateType;
        this.value = rateObject.value;
        this.referenceIdentity = rateObject.referenceIdentity;
        this.extra = rateObject.extra;
    }

}
