/*
 * Defines the base row model, which carries only a string tag, celltype, naming what kind of cell
 * a row is. The CELLTYPE_ constants are the tag values that subclasses assign in their own
 * constructors. It implements Android's Parcelable: writeToParcel writes just the tag, and CREATOR
 * reads it back through the private Parcel constructor. Subclasses that add fields override
 * writeToParcel and supply their own Parcel constructor and CREATOR.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class RootObject implements Parcelable {

	/**
	 * Starts empty, so a row made with the no-argument constructor still has a non-null tag;
	 * subclasses overwrite it with one of the constants below.
	 */
	public String celltype = "";
	/**
	 * Tags are compared as plain strings, and each constant's value equals its own name, so the
	 * text of a value can be read back as the constant it came from.
	 */
	public static final String CELLTYPE_HEADER = "CELLTYPE_HEADER";
	public static final String CELLTYPE_NOTE = "CELLTYPE_NOTE";
	public static final String CELLTYPE_MESSAGE = "CELLTYPE_MESSAGE";
	public static final String CELLTYPE_PROGRESS = "CELLTYPE_PROGRESS";
	public static final String CELLTYPE_PROGRESS2 = "CELLTYPE_PROGRESS2";
	public static final String CELLTYPE_THUMBS = "CELLTYPE_THUMBS";
	public static final String CELLTYPE_SPACER = "CELLTYPE_SPACER";
	public static final String CELLTYPE_KEYBOARDSPACE = "CELLTYPE_KEYBOARDSPACE";
	public static final String CELLTYPE_BUTTON = "CELLTYPE_BUTTON";
	public static final String CELLTYPE_RATE = "CELLTYPE_RATE";
	public static final String CELLTYPE_PICTURE = "CELLTYPE_PICTURE";
	public static final String CELLTYPE_PAYMENTTYPE = "CELLTYPE_PAYMENTTYPE";
	public static final String CELLTYPE_MAP = "CELLTYPE_MAP";
	public static final String CELLTYPE_LOGO = "CELLTYPE_LOGO";
	public static final String CELLTYPE_REPORT = "CELLTYPE_REPORT";
	public static final String CELLTYPE_GRAPHIC = "CELLTYPE_GRAPHIC";
	public static final String CELLTYPE_DEVICEID = "CELLTYPE_DEVICEID";
	public static final String CELLTYPE_SYNC_MEDIA = "CELLTYPE_SYNC_MEDIA";
	public static final String CELLTYPE_DATA = "CELLTYPE_DATA";
	public static final String CELLTYPE_DATA_SHOW = "CELLTYPE_DATA_SHOW";
	public static final String CELLTYPE_SELECTOR = "CELLTYPE_SELECTOR";
	public static final String CELLTYPE_BALANCE = "CELLTYPE_BALANCE";




	public static final String CELLTYPE_DETAIL_SALE = "CELLTYPE_DETAIL_SALE";
	public static final String CELLTYPE_DOCUMENT_SALE = "CELLTYPE_DOCUMENT_SALE";
	public static final String CELLTYPE_DOCUMENT_PAYMENT = "CELLTYPE_DOCUMENT_PAYMENT";
	public static final String CELLTYPE_TRANSACTION = "CELLTYPE_TRANSACTION";
	public static final String CELLTYPE_CHARGES = "CELLTYPE_CHARGES";

	public static final String CELLTYPE_DETAIL_PAYMENT = "CELLTYPE_DETAIL_PAYMENT";

	public static final String CELLTYPE_TRANSACTION_CONFIGURATION = "CELLTYPE_TRANSACTION_CONFIGURATION";

	public static final String CELLTYPE_PRINTDEFINITION = "CELLTYPE_PRINTDEFINITION";
	public static final String CELLTYPE_MEDIA = "CELLTYPE_MEDIA";

	public static final String CELLTYPE_USER = "CELLTYPE_USER";
	public static final String CELLTYPE_APPROVAL = "CELLTYPE_APPROVAL";
	public static final String CELLTYPE_APPROVERS = "CELLTYPE_APPROVERS";
	public static final String CELLTYPE_COMPANY = "CELLTYPE_COMPANY";
	public static final String CELLTYPE_MODULE = "CELLTYPE_MODULE";
	public static final String CELLTYPE_ENTERPRISE = "CELLTYPE_ENTERPRISE";
	public static final String CELLTYPE_NOTIFICATION = "CELLTYPE_NOTIFICATION";
	public static final String CELLTYPE_REMINDER = "CELLTYPE_REMINDER";
	public static final String CELLTYPE_OPTION = "CELLTYPE_OPTION";

	public static final String CELLTYPE_EXPENSES = "CELLTYPE_EXPENSES";
	public static final String CELLTYPE_ITEM_GROUP = "CELLTYPE_ITEM_GROUP";
	public static final String CELLTYPE_BOUND = "CELLTYPE_BOUND";
	public static final String CELLTYPE_ITEM = "CELLTYPE_ITEM";
	public static final String CELLTYPE_COLLECTION = "CELLTYPE_COLLECTION";
	public static final String CELLTYPE_CLIENT = "CELLTYPE_CLIENT";
	public static final String CELLTYPE_STOCK = "CELLTYPE_STOCK";
	public static final String CELLTYPE_SUPPLIER = "CELLTYPE_SUPPLIER";
	public static final String CELLTYPE_SEARCH = "CELLTYPE_SEARCH";
	public static final String CELLTYPE_DISCOUNT = "CELLTYPE_DISCOUNT";

	public RootObject() {
		super();
	}
	
	/**
	 * Reads the one string that writeToParcel writes; reads must follow the same order as writes.
	 */
	private RootObject(Parcel in) {
		this.celltype = in.readString();
	}

	/**
	 * Lets a caller tag a plain row with any cell type, for example CELLTYPE_HEADER, without
	 * needing a subclass.
	 */
	public RootObject(String celltype2) {
		this.celltype  = celltype2;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the tag goes into the Parcel; a subclass that adds fields must override this method
		// and its Parcel constructor together, or those fields are lost on the way through.
		dest.writeString(this.celltype);
	}

	/**
	 * Android finds this static field by name to rebuild instances from a Parcel; newArray only
	 * allocates an empty array of the requested size.
	 */
	public static final Creator<RootObject> CREATOR = new Creator<RootObject>() {
		public RootObject createFromParcel(Parcel in) {
			return new RootObject(in);
		}

		public RootObject[] newArray(int size) {
			return new RootObject[size];
		}
	};

}
