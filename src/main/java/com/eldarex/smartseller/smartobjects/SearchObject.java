/*
 * Wraps several different domain objects as uniform search entries, each with an identity, a
 * display name and a realObjectType tag naming the wrapped class. The original object is kept in
 * realObject. writeToParcel writes the common fields and then branches on realObjectType to cast
 * and write the wrapped object. The private Parcel constructor reads everything back in the same
 * order.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;

import java.util.ArrayList;

public class SearchObject extends RootObject {

	
	public String identity = "";
	public String name = "";
	/**
	 * Travels through the Parcel as an int; no constructor here sets it, so it starts at 0.
	 */
	public int selected = 0;
	public ArrayList<RootObject> meta = new ArrayList<RootObject> ();
	/**
	 * Holds one of the CELLTYPE_ constants and decides which cast writeToParcel applies to
	 * realObject.
	 */
	public String realObjectType = "";
	/**
	 * Its runtime class must agree with realObjectType, or the cast in writeToParcel throws
	 * ClassCastException.
	 */
	public Object realObject;
	
	/**
	 * The class loader lets readParcelable find the wrapped object's own CREATOR.
	 */
	private SearchObject(Parcel in) {
		this.celltype = in.readString();
		this.identity = in.readString();
		this.name = in.readString();
		this.selected = in.readInt();
		this.realObjectType = in.readString();
		this.realObject = in.readParcelable(getClass().getClassLoader());
	}
	
	/**
	 * Each constructor copies the source's identity and picks its display field. Clients and
	 * suppliers use name. Bound objects, payment types and options use title. Items use
	 * description. Sales, payments and charges use document.
	 */
	public SearchObject(ClientObject clientObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = clientObject.identity;
		this.name = clientObject.name;
		this.realObjectType = CELLTYPE_CLIENT;
		this.realObject = clientObject;
	}

	/**
	 * Despite the parameter name, this wraps a supplier and tags it CELLTYPE_SUPPLIER.
	 */
	public SearchObject(SupplierObject clientObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = clientObject.identity;
		this.name = clientObject.name;
		this.realObjectType = CELLTYPE_SUPPLIER;
		this.realObject = clientObject;
	}
	
	public SearchObject(BoundObject boundObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = boundObject.identity;
		this.name = boundObject.title;
		this.realObjectType = CELLTYPE_BOUND;
		this.realObject = boundObject;
	}
	
	public SearchObject(PaymentTypeObject boundObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = boundObject.identity;
		this.name = boundObject.title;
		this.realObjectType = CELLTYPE_PAYMENTTYPE;
		this.realObject = boundObject;
	}
	
	public SearchObject(ItemObject boundObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = boundObject.identity;
		this.name = boundObject.description;
		this.realObjectType = CELLTYPE_ITEM;
		this.realObject = boundObject;
	}
	
	public SearchObject(SaleObject saleObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = saleObject.identity;
		this.name = saleObject.document;
		this.realObjectType = CELLTYPE_DOCUMENT_SALE;
		this.realObject = saleObject;
	}
	
	public SearchObject(PaymentObject paymentObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = paymentObject.identity;
		this.name = paymentObject.document;
		this.realObjectType = CELLTYPE_DOCUMENT_PAYMENT;
		this.realObject = paymentObject;
	}
	
	public SearchObject(ChargesObject chargesObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = chargesObject.identity;
		this.name = chargesObject.document;
		this.realObjectType = CELLTYPE_CHARGES;
		this.realObject = chargesObject;
	}
	
	public SearchObject(OptionObject optionObject) {
		super();
		
		this.celltype  = CELLTYPE_SEARCH;
		this.identity = optionObject.identity;
		this.name = optionObject.title;
		this.realObjectType = CELLTYPE_OPTION;
		this.realObject = optionObject;
	}
	

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.celltype);
		dest.writeString(this.identity);
		dest.writeString(this.name);
		dest.writeInt(this.selected);
		dest.writeString(this.realObjectType);
		
		// A realObjectType outside this chain writes no object after the tag, so each constructor
		// above has a matching branch here.
		if (this.realObjectType.equals(CELLTYPE_BOUND)) {
			dest.writeParcelable((BoundObject) this.realObject, 0);
		}  else if (this.realObjectType.equals(CELLTYPE_PAYMENTTYPE)) {
			dest.writeParcelable((PaymentTypeObject) this.realObject, 0);
		} else if (this.realObjectType.equals(CELLTYPE_CLIENT)) {
			dest.writeParcelable((ClientObject) this.realObject, 0);
		} else if (this.realObjectType.equals(CELLTYPE_SUPPLIER)) {
			dest.writeParcelable((SupplierObject) this.realObject, 0);
		} else if (this.realObjectType.equals(CELLTYPE_ITEM)) {
			dest.writeParcelable((ItemObject) this.realObject, 0);
		} else if (this.realObjectType.equals(CELLTYPE_DOCUMENT_SALE)) {
			dest.writeParcelable((SaleObject) this.realObject, 0);
		}  else if (this.realObjectType.equals(CELLTYPE_DOCUMENT_PAYMENT)) {
			dest.writeParcelable((PaymentObject) this.realObject, 0);
		}  else if (this.realObjectType.equals(CELLTYPE_CHARGES)) {
			dest.writeParcelable((ChargesObject) this.realObject, 0);
		} else if (this.realObjectType.equals(CELLTYPE_OPTION)) {
			dest.writeParcelable((OptionObject) this.realObject, 0);
		}
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds entries through the private Parcel constructor, which restores the wrapped object
	 * as well.
	 */
	public static final Creator<SearchObject> CREATOR = new Creator<SearchObject>() {
		public SearchObject createFromParcel(Parcel in) {
			return new SearchObject(in);
		}

		public SearchObject[] newArray(int size) {
			return new SearchObject[size];
		}
	};
	
}
