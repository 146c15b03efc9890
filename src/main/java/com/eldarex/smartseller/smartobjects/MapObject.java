package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Map cell of a client that has a location. FieldsAdapter draws it as a square image the width of
 * the screen.
 */
public class MapObject extends RootObject {

    public MapObject() {
        super(CELLTYPE_MAP);
    }

    private MapObject(Parcel in) {
        super(in.readString());
    }

    public static final Parcelable.Creator<MapObject> CREATOR = new Parcelable.Creator<MapObject>() {
        public MapObject createFromParcel(Parcel in) {
            return new MapObject(in);
        }

        public MapObject[] newArray(int size) {
            return new MapObject[size];
        }
    };
}
