/*
 * A list cell that shows a title, tagged with the message celltype and passable between Android
 * components as a Parcel. When nothing else is given, identity stays 0 and title "-".
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageObject extends  RootObject implements Parcelable {
    //====================
    //Fields
    //====================
    public int identity = 0;
    public String title = "-";

    //====================
    //Constructors
    //====================

    public MessageObject(){
        this.celltype = "CELLTYPE_MESSAGE";
    }
    public MessageObject(String title){
        this.celltype = "CELLTYPE_MESSAGE";
        this.title = title;
    }

    //====================
    //Parceable
    //====================

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as celltype, title, identity. The Parcel constructor below reads them in
     * that same order, so both must change together.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(celltype);
        out.writeString(title);
        out.writeInt(identity);
    }

    public static final Creator<MessageObject> CREATOR = new Creator<MessageObject>() {
        public MessageObject createFromParcel(Parcel in) {
            return new MessageObject(in);
        }
        public MessageObject[] newArray(int size) {
            return new MessageObject[size];
        }
    };

    private MessageObject(Parcel in) {
        this.celltype = in.readString();
        this.title = in.readString();
        this.identity = in.readInt();
    }
}
