/*
 * Groups any RootObject instances under a collection-type name, so that several objects can travel
 * as a single RootObject. The group is carried through Parcels together with its type.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CollectionObject extends RootObject {
    public static final String COLLECTION_TYPE_SELLER_AND_WHEREHOUSE = "COLLECTION_TYPE_SELLER_AND_WHEREHOUSE";
    public static final String COLLECTION_TYPE_PAYMENTTYPE_AND_TAX = "COLLECTION_TYPE_PAYMENTTYPE_AND_TAX";
    public static final String COLLECTION_TYPE_CURRENCY_AND_RATE = "COLLECTION_TYPE_CURRENCY_AND_RATE";
    public static final String COLLECTION_TYPE_DISCOUNTMONEY_AND_DISCOUNTPERCENT = "COLLECTION_TYPE_DISCOUNTMONEY_AND_DISCOUNTPERCENT";
    
    public String collectionType;
    /**
     * Each element written by writeList must be a type Parcel can write, such as a Parcelable.
     * When read back, elements are rebuilt with this class's class loader.
     */
    public ArrayList<RootObject> objects;

    /**
     * The type string is stored as given, and nothing checks it against the four constants.
     */
    public CollectionObject(String collectionType) {
        this.collectionType = "";
        this.objects = new ArrayList<>();
        this.celltype = "CELLTYPE_COLLECTION";
        this.collectionType = collectionType;
    }

    /**
     * Reads celltype, collectionType and then the list, in the order they were written. readList
     * adds the elements into the freshly created list.
     */
    private CollectionObject(Parcel parcel) {
        this.collectionType = "";
        this.objects = new ArrayList<>();
        this.celltype = parcel.readString();
        this.collectionType = parcel.readString();
        parcel.readList(objects, this.getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.celltype);
        parcel.writeString(this.collectionType);
        parcel.writeList(objects);
    }

    public static final Parcelable.Creator<CollectionObject> CREATOR = new Parcelable.Creator<CollectionObject>() {

        @Override
        public CollectionObject createFromParcel(Parcel parcel) {
            return new CollectionObject(parcel);
        }

        @Override
        public CollectionObject[] newArray(int i) {
            return new CollectionObject[i];
        }
    };
}
