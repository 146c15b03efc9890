/*
 * Wraps a single device identifier with the device-id cell type so it can travel between Android
 * components as a Parcelable. The no-argument constructor leaves deviceid empty.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceIdObject extends RootObject {

    public String deviceid = "";

    public DeviceIdObject(){
        super();
        celltype = "CELLTYPE_DEVICEID";
    }

    public DeviceIdObject(String deviceid) {
        super();
        celltype = "CELLTYPE_DEVICEID";
        this.deviceid = deviceid;
    }

    /**
     * Reads celltype and then deviceid, the same order writeToParcel uses; changing one order
     * without the other swaps the two strings.
     */
    private DeviceIdObject(Parcel in){

        celltype = in.readString();
        deviceid = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(celltype);
        dest.writeString(deviceid);

    }

    public static final Parcelable.Creator <com.eldarex.smartseller.smartobjects.DeviceIdObject> CREATOR = new Parcelable.Creator <com.eldarex.smartseller.smartobjects.DeviceIdObject>() {
        @Override
        public com.eldarex.smartseller.smartobjects.DeviceIdObject createFromParcel(Parcel in) {
            return new com.eldarex.smartseller.smartobjects.DeviceIdObject(in);
        }

        @Override
        public com.eldarex.smartseller.smartobjects.DeviceIdObject[] newArray(int size) {
            return new com.eldarex.smartseller.smartobjects.DeviceIdObject[size];
        }
    };


}
