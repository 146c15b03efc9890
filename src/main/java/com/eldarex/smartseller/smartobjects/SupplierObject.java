/*
 * Holds a supplier record: identity, name, identification, address, telephone and an active flag
 * that defaults to 1. A record can be loaded from the local database by id or from a positioned
 * cursor, parsed from JSON, copied, or passed through a Parcel. Two paths save it: insertSupplier
 * passes each field to the database instance from Utility, and insertBulkSupplier builds
 * ContentValues for a DataBaseManager the caller supplies. Both cursor paths go through
 * buildSupplier's fixed column order.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplierObject extends RootObject {

	public String identity = "";
	public String name = "";
	public String identification = "";
	public String address = "";
	public String telephone = "";
	public int active = 1;
	
	public SupplierObject() {
		super();
		this.identity = "";
		this.name = "";
		this.identification = "";
		this.address = "";
		this.telephone = "";
		this.active = 1;
		this.celltype = CELLTYPE_SUPPLIER;
    }
	
	/**
	 * When Utility.isEmpty reports the id as empty, this returns early and every field keeps its
	 * blank default. Otherwise it looks the supplier up by id, fills the fields from the first
	 * row, and closes the cursor.
	 */
	public SupplierObject(Context context, String id) {
		super();
		this.celltype = CELLTYPE_SUPPLIER;
		
		if (Utility.isEmpty(id))
			return;
		
		Cursor cursor = Utility.getDataBaseInstance(context).getSupplierWithId(id);
		if (cursor != null) {
			cursor.moveToFirst();
			buildSupplier(cursor);
			cursor.close();
		}
	}
	
	/**
	 * The cursor must already be positioned on a row; this constructor neither moves nor closes
	 * it, so the caller keeps ownership.
	 */
	public SupplierObject(Cursor cursor) {
		super();
		buildSupplier(cursor);
		
	}
	
	/**
	 * Every key is required, and a missing one throws JSONException. The JSON key phone fills
	 * telephone.
	 */
	public SupplierObject(JSONObject object) throws JSONException {
		this.celltype = CELLTYPE_SUPPLIER;
		this.identity = object.getString("id");
		this.name = object.getString("name");
		this.identification = object.getString("identification");
		this.address = object.getString("address");
		this.telephone = object.getString("phone");
		this.active = object.getInt("active");
		
	}
	
	/**
	 * Copies field by field. The strings are shared, which is harmless because Java strings are
	 * immutable.
	 */
	public SupplierObject(SupplierObject supplier) {
		this.celltype = CELLTYPE_SUPPLIER;
		this.identity = supplier.identity;
		this.name = supplier.name;
		this.identification = supplier.identification;
		this.address = supplier.address;
		this.telephone = supplier.telephone;
		this.active = supplier.active;
		
	}

	

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	private SupplierObject(Parcel in) {
		this.celltype = in.readString();
	    this.identity = in.readString();
	    this.name = in.readString();
	    this.identification = in.readString();
	    this.address = in.readString();
	    this.telephone = in.readString();
	    this.active = in.readInt();

	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.celltype);
		dest.writeString(this.identity);
		dest.writeString(this.name);
		dest.writeString(this.identification);
		dest.writeString(this.address);
		dest.writeString(this.telephone);
		dest.writeInt(this.active);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SupplierObject> CREATOR = new Creator<SupplierObject>() {
		public SupplierObject createFromParcel(Parcel in) {
			return new SupplierObject(in);
		}

		public SupplierObject[] newArray(int size) {
			return new SupplierObject[size];
		}
	};
	
	public void insertSupplier (Context context) {
		Utility.getDataBaseInstance(context).insertSupplier(this.identity, this.name, this.identification, this.address, this.telephone, this.active);
	}
	
	public void insertBulkSupplier (DataBaseManager dbManager) {

		// The bulk path uses the column name telephone, whereas the JSON input uses phone.
		ContentValues values = new ContentValues();
		values.put("id", this.identity);
		values.put("name", this.name);
		values.put("identification", this.identification);
		values.put("address", this.address);
		values.put("telephone", this.telephone);
		values.put("active", this.active);
		
		dbManager.insertSupplier(values);

	}

	/**
	 * Columns 0 to 5 are identity, name, identification, address, telephone and active. It also
	 * sets celltype, because the cursor constructor depends on this method for the tag.
	 */
	private void buildSupplier(Cursor cursor) {
		this.celltype = CELLTYPE_SUPPLIER;
		this.identity = cursor.getString(0);
		this.name = cursor.getString(1);
		this.identification = cursor.getString(2);
		this.address = cursor.getString(3);
		this.telephone = cursor.getString(4);
		this.active = cursor.getInt(5);
	}
	
}
