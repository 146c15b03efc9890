/*
 * Holds a title and value pair for display, tagged with the cell type CELLTYPE_DATA_SHOW. It
 * writes and reads celltype, title and value to a parcel in that one order.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class DataShowObject extends RootObject {
	
	public String title   = "";
	public String value 	= "";

	public DataShowObject() {
		super();
		this.celltype = "CELLTYPE_DATA_SHOW";
	}

	/** Create a new object using the data stored in a Parcel */
	private DataShowObject(Parcel source) {
		// The order must match writeToParcel: celltype, then title, then value.
		this.celltype 		= source.readString();
		this.title 			= source.readString();
    	this.value 			= source.readString();
	}

	public DataShowObject(String title, String value) {
		super();
		this.celltype = "CELLTYPE_DATA_SHOW";
		this.title = title;
		this.value = value;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.celltype);
		dest.writeString(this.title);        
    	dest.writeString(this.value);
	}
	
	/** Parcelable.Creator that instantiates DataShowObject objects */
	public static final Parcelable.Creator<DataShowObject> CREATOR = new Parcelable.Creator<DataShowObject>() {
		public DataShowObject createFromParcel(Parcel source) {
			return new DataShowObject(source);
		}

		public DataShowObject[] newArray(int size) {
			return new DataShowObject[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
