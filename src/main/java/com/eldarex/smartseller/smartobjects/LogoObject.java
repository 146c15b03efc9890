/*
 * Holds the URL for a logo cell and passes it through a Parcel as the cell type followed by the
 * URL.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class LogoObject extends RootObject {

    public String url = "";

    public LogoObject (){
        celltype = "CELLTYPE_LOGO";
    }

    public LogoObject (String url){
         celltype = "CELLTYPE_LOGO";
        this.url = url;
    }

    /**
     * Reads the cell type before the URL, matching the order writeToParcel writes them.
     */
    private LogoObject(Parcel in) {
        celltype = in.readString();
        url = in.readString();
    }

    public static final Parcelable.Creator<LogoObject> CREATOR = new Parcelable.Creator<LogoObject>() {
        public LogoObject createFromParcel(Parcel in) {
            return new LogoObject(in);
        }

        public LogoObject[] newArray(int size) {
            return new LogoObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(celltype);
        dest.writeString(url);
    }
}
