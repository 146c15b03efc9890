/*
 * Carries three float amounts, balance, pending and expired, under celltype "CELLTYPE_BALANCE". It
 * travels across a Parcel by writing celltype and then the three floats in a fixed order, and the
 * private Parcel constructor reads them back in that same order.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class BalanceObject extends RootObject
{
    public float balance;
    public float pending;
    public float expired;


    public BalanceObject()
    {
        celltype = "CELLTYPE_BALANCE";
        balance = 0.0f;
        pending = 0.0f;
        expired = 0.0f;
    }

    public BalanceObject(float balance, float pending, float expired)
    {
        celltype = "CELLTYPE_BALANCE";
        this.balance = balance;
        this.pending = pending;
        this.expired = expired;
    }

    /**
     * The read order must match writeToParcel; swapping two floats would silently exchange their
     * amounts.
     */
    private BalanceObject(Parcel source)
    {
        celltype = source.readString();
        balance =  source.readFloat();
        pending = source.readFloat();
        expired = source.readFloat();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The order of these writes is the contract that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(celltype);
        dest.writeFloat(balance);
        dest.writeFloat(pending);
        dest.writeFloat(expired);
    }

    public static final Parcelable.Creator<BalanceObject> CREATOR = new Parcelable.Creator<BalanceObject>()
    {
        public BalanceObject createFromParcel(Parcel source)
        {
            return new BalanceObject(source);
        }

        @Override
        public BalanceObject[] newArray(int size)
        {
            return new BalanceObject[size];
        }
    };
}
