/*
 * Describes a titled button cell with celltype "CELLTYPE_BUTTON" and an integer identity, which
 * default to "-" and 0. It is parcelled as celltype, title and identity, and the private Parcel
 * constructor reads them back in that same order.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class ButtonObject extends RootObject
{
    public String title;
    public int identity;

    public ButtonObject()
    {
        celltype = "CELLTYPE_BUTTON";
        identity = 0;
        title = "-";

    }

    /**
     * Sets only the title; the identity stays 0.
     */
    public ButtonObject(String title)
    {
        celltype = "CELLTYPE_BUTTON";
        identity = 0;
        this.title = title;
    }

    public ButtonObject(String title, int identity)
    {
        celltype = "CELLTYPE_BUTTON";
        this.title = title;
        this.identity = identity;
    }

    private ButtonObject(Parcel source)
    {
        celltype = source.readString();
        title = source.readString();
        identity = source.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order must stay matched with the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(celltype);
        dest.writeString(title);
        dest.writeInt(identity);
    }

    public static final Parcelable.Creator<ButtonObject> CREATOR = new Parcelable.Creator<ButtonObject>()
    {
        public ButtonObject createFromParcel(Parcel source)
        {
            return new ButtonObject(source);
        }

        @Override
        public ButtonObject[] newArray(int size)
        {
            return new ButtonObject[size];
        }
    };
}
