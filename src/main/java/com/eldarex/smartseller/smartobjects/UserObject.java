/*
 * Holds one user's record (identity, name, user name, password) tagged with the cell type
 * CELLTYPE_USER. It can be copied, passed between Android components as a Parcelable, and written
 * to the enterprise database through Utility. The parcel constructor and writeToParcel must handle
 * the fields in the same order.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.utilities.Utility;

public class UserObject extends RootObject {

    public int identity;
    public String name;
    public String userName;
    public String password;

    public UserObject() {
        super();
        celltype = "CELLTYPE_USER";
        identity = 0;
        name = "";
        userName = "";
        password = "";
    }

    /**
     * Reads the fields in writeToParcel's order: cell type, identity, name, user name, password.
     * Reordering either side would put values into the wrong fields.
     */
    private UserObject(Parcel in) {
        celltype = in.readString();
        identity = in.readInt();
        name = in.readString();
        userName = in.readString();
        password = in.readString();
    }

    public UserObject(UserObject userObject) {
        super();
        celltype = "CELLTYPE_USER";
        identity = userObject.identity;
        name = userObject.name;
        userName = userObject.userName;
        password = userObject.password;
    }

    /**
     * Unlike updateUser, identity is not passed here; the trailing 0 is passed in both calls as it
     * stands.
     */
    public void insertUser(Context context) {
        Utility.getDataBaseEnterpriseInstance(context).insertUser(name, userName, password, 0);
    }

    public void updateUser(Context context) {
        Utility.getDataBaseEnterpriseInstance(context).updateUser(identity, name, userName, password, 0);
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel through the
     * private constructor.
     */
    public static final Parcelable.Creator<UserObject> CREATOR = new Parcelable.Creator<UserObject>() {
        @Override
        public UserObject createFromParcel(Parcel in) {
            return new UserObject(in);
        }

        @Override
        public UserObject[] newArray(int size) {
            return new UserObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(celltype);
        parcel.writeInt(identity);
        parcel.writeString(name);
        parcel.writeString(userName);
        parcel.writeString(password);
    }
}
