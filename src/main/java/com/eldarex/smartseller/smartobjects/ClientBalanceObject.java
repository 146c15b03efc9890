/*
 * Holds a record with an identity, a name and a day count, which can be built empty, from a
 * database lookup, from a cursor, from another instance, from JSON or from a Parcel. Every
 * constructor first sets empty strings and zero days, so any field a source does not supply keeps
 * those defaults. The lookup and cursor paths go through buildSupplier, which sets only celltype.
 * Instances travel between Android components through the Parcelable methods.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientBalanceObject extends RootObject {
    public String identity;
    public String name;
    public int days;

    public ClientBalanceObject() {
        this.identity = "";
        this.name = "";
        this.days = 0;

        this.celltype = "CELLTYPE_SUPPLIER";
    }

    /**
     * Looks the identity up through getSupplierWithId. An empty identity or a null cursor leaves
     * the defaults, and the cursor is closed here once it has been used.
     */
    public ClientBalanceObject(Context context, String identity) {
        this.identity = "";
        this.name = "";
        this.days = 0;

        this.celltype = "CELLTYPE_SUPPLIER";

        if (Utility.isEmpty(identity)) {
            return;
        }

        Cursor cursor;
        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);

        if ((cursor = dataBaseManager.getSupplierWithId(identity)) != null) {
            cursor.moveToFirst();

            this.buildSupplier(cursor);

            cursor.close();
        }
    }

    /**
     * Unlike the other constructors, this one leaves celltype to buildSupplier, so an instance
     * built here reports CELLTYPE_CLIENT.
     */
    public ClientBalanceObject(Cursor cursor) {
        this.identity = "";
        this.name = "";
        this.days = 0;

        this.buildSupplier(cursor);
    }

    public ClientBalanceObject(ClientBalanceObject object) {
        this.identity = "";
        this.name = "";
        this.days = 0;

        this.celltype = "CELLTYPE_SUPPLIER";
        this.identity = object.identity;
        this.name = object.name;
        this.days = object.days;
    }

    /**
     * Reads only id and name, and getString throws JSONException when either key is missing. The
     * days field stays 0.
     */
    public ClientBalanceObject(JSONObject object) throws JSONException {
        this.identity = "";
        this.name = "";
        this.days = 0;

        this.celltype = "CELLTYPE_SUPPLIER";
        this.identity = object.getString("id");
        this.name = object.getString("name");
    }

    /**
     * Reads nothing from the cursor and only sets celltype, so identity, name and days keep
     * whatever the caller had already set.
     */
    private void buildSupplier(Cursor cursor) {
        this.celltype = "CELLTYPE_CLIENT";
    }

    private ClientBalanceObject(Parcel parcel) {
        this.identity = "";
        this.name = "";
        this.days = 0;

        // The read order must match writeToParcel exactly: celltype, identity, name, days.
        this.celltype = parcel.readString();
        this.identity = parcel.readString();
        this.name = parcel.readString();
        this.days = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        parcel.writeString(this.celltype);
        parcel.writeString(this.identity);
        parcel.writeString(this.name);
        parcel.writeInt(this.days);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<ClientBalanceObject> CREATOR = new Parcelable.Creator<ClientBalanceObject>() {

        @Override
        public ClientBalanceObject createFromParcel(Parcel parcel) {
            return new ClientBalanceObject(parcel);
        }

        @Override
        public ClientBalanceObject[] newArray(int arg0) {
            return new ClientBalanceObject[arg0];
        }
    };

    public void insertSupplier(Context context) {
    }

    public void insertBulkSupplier(DataBaseManager dataBaseManager) {
        ContentValues values = new ContentValues();

        values.put("id", this.identity);
        values.put("name", this.name);

    }
}
