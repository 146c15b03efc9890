/*
 * Describes a header cell in a list. It holds a title, a type taken from the HEADER_TYPE
 * constants, flags for whether an action or a code is shown, and numeric count and identity
 * values. The constructors set growing subsets of title, type and flags. Count and identity stay
 * at zero unless set through the public fields or read from a Parcel.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderObject extends RootObject {

    public static final String HEADER_TYPE_DESCRIPTION = "HEADER_TYPE_DESCRIPTION";
    public static final String HEADER_TYPE_NOTE = "HEADER_TYPE_NOTE";
    public static final String HEADER_TYPE_FILTER = "HEADER_TYPE_FILTER";
    public static final String HEADER_TYPE_REMINDER = "HEADER_TYPE_REMINDER";
    public static final int HEADER_IDENTITY_COUNT = 100;

    public String title = "";
    public boolean showAction = false;
    public boolean showCode = false;
    public String headerType = "";
    public int count = 0;
    public int identity = 0;

    public HeaderObject (){
        celltype = "CELLTYPE_HEADER";
    }

    public HeaderObject (String title, boolean showAction){
        celltype = "CELLTYPE_HEADER";
        this.title = title;
        this.showAction = showAction;
    }

    public HeaderObject (String headerType, String title, boolean showAction){
        celltype = "CELLTYPE_HEADER";
        this.title = title;
        this.headerType = headerType;
        this.showAction = showAction;
    }

    public HeaderObject (String headerType, String title, boolean showAction, boolean showCode){
        celltype = "CELLTYPE_HEADER";
        this.title = title;
        this.headerType = headerType;
        this.showAction = showAction;
        this.showCode = showCode;
    }

    /**
     * Must mirror writeToParcel field for field: identity comes right after title. The two flags
     * are stored as ints, where 1 reads as true and any other value as false.
     */
    private HeaderObject(Parcel in) {
        celltype = in.readString();
        title = in.readString();
        identity = in.readInt();
        showAction = in.readInt() == 1;
        showCode = in.readInt() == 1;
        headerType = in.readString();
        count = in.readInt();
    }

    public static final Parcelable.Creator<HeaderObject> CREATOR = new Parcelable.Creator<HeaderObject>() {
        public HeaderObject createFromParcel(Parcel in) {
            return new HeaderObject(in);
        }

        public HeaderObject[] newArray(int size) {
            return new HeaderObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(celltype);
        dest.writeString(title);
        dest.writeInt(identity);
        dest.writeInt(showAction ? 1 : 0);
        dest.writeInt(showCode ? 1 : 0);
        dest.writeString(headerType);
        dest.writeInt(count);
    }


}
