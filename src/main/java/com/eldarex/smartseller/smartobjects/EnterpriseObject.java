/*
 * Holds an enterprise record of identity, name and device, built from a cursor row, a JSON object,
 * a copy or an empty default. Insert, update and delete all pass the identity to the enterprise
 * database helper obtained through Utility, so the identity acts as the record key. showAction is
 * carried only through the Parcel; it is not read from the cursor or JSON and not stored.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseObject extends RootObject {

    public String identity = "";
    public String name = "";
    public String device = "";
    /**
     * Flag carried with the object in a Parcel; it starts false and no constructor here sets it
     * from data.
     */
    public boolean showAction = false;

    /**
     * Expects columns in the order identity, name, device.
     */
    public EnterpriseObject(Context context, Cursor cursor) {
        super();
        celltype = "CELLTYPE_ENTERPRISE";
        identity = cursor.getString(0);
        name = cursor.getString(1);
        device = cursor.getString(2);
    }

    /**
     * showAction is not copied and stays false.
     */
    public EnterpriseObject(EnterpriseObject enterpriseObject) {
        super();
        celltype = "CELLTYPE_ENTERPRISE";
        name = enterpriseObject.name;
        identity = enterpriseObject.identity;
        device = enterpriseObject.device;
    }

    public EnterpriseObject() {
        super();
        celltype = "CELLTYPE_ENTERPRISE";
    }

    public EnterpriseObject(JSONObject obj) throws JSONException {
        super();
        celltype = "CELLTYPE_ENTERPRISE";
        identity = obj.getString("identity");
        name = obj.getString("name");
        device = obj.getString("device");
    }

    //PARCELABLE IMPLEMENTATION
    private EnterpriseObject(Parcel in){

        celltype = in.readString();
        identity = in.readString();
        name = in.readString();
        // The boolean travels as an int: 1 means true and any other value means false.
        showAction = (1 == in.readInt());
        device = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(celltype);
        dest.writeString(identity);
        dest.writeString(name);
        dest.writeInt(showAction ? 1 : 0);
        dest.writeString(device);
    }

    /**
     * When no identity exists yet, one is generated from the date before the insert, and the
     * object keeps it so later updates and deletes find the row.
     */
    public void insertEnterprise(Context context) {
        if (Utility.isEmpty(identity)) {
            identity = String.valueOf(Utility.generateNumberFromDate());
        }

        Utility.getDataBaseEnterpriseInstance(context).insertEnterprise(identity, name , device);
    }

    /**
     * Only the name is passed for update; device is left as stored.
     */
    public void updateEnterprise(Context context) {
        Utility.getDataBaseEnterpriseInstance(context).updateEnterprise(identity, name);
    }

    public void deleteEnterprise(Context context) {
        Utility.getDataBaseEnterpriseInstance(context).deleteEnterprise(identity);
    }


    public static final Parcelable.Creator<EnterpriseObject> CREATOR = new Parcelable.Creator<EnterpriseObject>() {
        @Override
        public EnterpriseObject createFromParcel(Parcel in) {
            return new EnterpriseObject(in);
        }

        @Override
        public EnterpriseObject[] newArray(int size) {
            return new EnterpriseObject[size];
        }
    };

}
