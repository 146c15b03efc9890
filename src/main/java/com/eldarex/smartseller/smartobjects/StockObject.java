/*
 * Holds an item's stock and reserve counts for one warehouse. The warehouse is a BoundObject built
 * with the "BOUND_TYPE_WHEREHOUSE" type string. A record can be built from a database cursor, from
 * JSON, or from a Parcel. insertBulkStock then writes it to the local database as ContentValues
 * through a DataBaseManager the caller supplies.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.eldarex.smartseller.managers.DataBaseManager;

import org.json.JSONException;
import org.json.JSONObject;

public class StockObject extends RootObject {

	public BoundObject warehouse;
	public String itemid;
	public int stock;
	public int reserve;
	
	public StockObject() {
		super();
		this.warehouse = new BoundObject("BOUND_TYPE_WHEREHOUSE");
		this.itemid = "";
		this.stock = 0;
		this.reserve = 0;
		this.celltype = CELLTYPE_STOCK;
	}
	
	/**
	 * The cursor must already sit on a row whose columns are, in order, a warehouse id, item id,
	 * stock and reserve. Column 0 is handed, with the context, to the BoundObject constructor.
	 */
	public StockObject(Context context, Cursor cursor) {
		super();

		this.celltype = CELLTYPE_STOCK;
		this.warehouse = new BoundObject(context,cursor.getString(0),"BOUND_TYPE_WHEREHOUSE");
		this.itemid = cursor.getString(1);
		this.stock = cursor.getInt(2);
		this.reserve = cursor.getInt(3);	
	}
	
	/**
	 * warehouseid, itemid and stock are required, and getString or getInt throws JSONException
	 * when one is missing. reserve is optional and stays 0 when absent.
	 */
	public StockObject(JSONObject object) throws JSONException {
		super();
		
		this.celltype = CELLTYPE_STOCK;
		this.warehouse = new BoundObject(object.getString("warehouseid"),"BOUND_TYPE_WHEREHOUSE");
		this.itemid = object.getString("itemid");
		this.stock = object.getInt("stock");
		if (object.has("reserve")) {
			this.reserve = object.getInt("reserve");	
		}
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them, including the nested warehouse
	 * Parcelable.
	 */
	private StockObject(Parcel in) {
		this.celltype = in.readString();
		this.warehouse = in.readParcelable(getClass().getClassLoader());
		this.itemid = in.readString();
		this.stock = in.readInt();
		this.reserve = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.celltype);
		dest.writeParcelable(this.warehouse, 0);
		dest.writeString(this.itemid);
		dest.writeInt(this.stock);
		dest.writeInt(this.reserve);
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<StockObject> CREATOR = new Creator<StockObject>() {
		public StockObject createFromParcel(Parcel in) {
			return new StockObject(in);
		}

		public StockObject[] newArray(int size) {
			return new StockObject[size];
		}
	};
	
	/**
	 * The key names must match the columns DataBaseManager.insertStock expects. The warehouse is
	 * stored only by its identity.
	 */
	public void insertBulkStock (DataBaseManager dbManager) {

		ContentValues values = new ContentValues();
		values.put("warehouseid",this.warehouse.identity);
		values.put("itemid", this.itemid);
		values.put("stock", this.stock);
		values.put("reserve", this.reserve);
		
		dbManager.insertStock(values);

	}
	
}
