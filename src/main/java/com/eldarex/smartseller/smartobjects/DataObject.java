/*
 * Builds a simple list cell with a title, a description and a type tag, marked with the cell type
 * CELLTYPE_DATA, and carries it across Android parcels. The parcel constructor reads the four
 * strings in the same order writeToParcel writes them, with celltype first.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class DataObject extends RootObject {
	
	/**
	 * Type tags meant for dataType; each value is its own constant name spelled out.
	 */
	public static final String DATA_TYPE_IMAGE	   	 = "DATA_TYPE_IMAGE";
	public static final String DATA_TYPE_CLIENTS   	 = "DATA_TYPE_CLIENTS";
	public static final String DATA_TYPE_SELLERS   	 = "DATA_TYPE_SELLERS";
	public static final String DATA_TYPE_ITEMS     	 = "DATA_TYPE_ITEMS";
	public static final String DATA_TYPE_CURRENCY  	 = "DATA_TYPE_CURRENCY";
	public static final String DATA_TYPE_SUPLIER   	 = "DATA_TYPE_SUPLIER";
	public static final String DATA_TYPE_PAYMENTYTPE = "DATA_TYPE_PAYMENTYTPE";
	public static final String DATA_TYPE_WAREHOUSE   = "DATA_TYPE_WAREHOUSE";
	
	public String title   	= "";
	public String description 	= "";
	public String dataType 		= "";

	public DataObject() {
		super();
		this.celltype = "CELLTYPE_DATA";
	}

	/** Create a new object using the data stored in a Parcel */
	private DataObject(Parcel source) {
		// The cell type is restored from the parcel instead of being set to CELLTYPE_DATA, so it
		// carries whatever writeToParcel wrote.
		this.celltype 		= source.readString();
		this.title 			= source.readString();
		this.description    = source.readString();
		this.dataType		= source.readString();
	}

	public DataObject(String dataType, String title, String description) {
		super();
		this.celltype = "CELLTYPE_DATA";
		this.dataType = dataType;
		this.title = title;
		this.description = description;

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.celltype);
		dest.writeString(this.title);
    	dest.writeString(this.description);
    	dest.writeString(this.dataType);
	}
	
	/** Parcelable.Creator that instantiates DataObject objects */
	public static final Parcelable.Creator<DataObject> CREATOR = new Parcelable.Creator<DataObject>() {
		public DataObject createFromParcel(Parcel source) {
			return new DataObject(source);
		}

		public DataObject[] newArray(int size) {
			return new DataObject[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
}
