/*
 * Wraps an item together with a count, built from a grouped query row whose column 0 is an item id
 * and column 1 is the count. The item is loaded through ItemObject's database constructor. A null
 * id, or any exception during that load, leaves a fresh empty ItemObject, so the cursor
 * constructor always ends with a non-null itemObject.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ItemGroupObject extends RootObject {

    public ItemObject itemObject = new ItemObject();
    public int itemCounts = 0;


    public ItemGroupObject (Context context){
        celltype = "CELLTYPE_ITEM_GROUP";
    }

    public ItemGroupObject (Context context, Cursor cursor){
        celltype = "CELLTYPE_ITEM_GROUP";

        String columna = cursor.getString(0);
        itemCounts = cursor.getInt(1);

        try {

            if (columna != null) {
                itemObject = new ItemObject(context, columna);
            }
            else {
                itemObject = new ItemObject();
            }
        }
        catch (Exception ex) {
            itemObject = new ItemObject();
        }

    }

    /**
     * Reads in the order writeToParcel writes: cell type, then count, then the nested item, loaded
     * with this class's class loader.
     */
    private ItemGroupObject(Parcel in) {
        celltype = in.readString();
        itemCounts = in.readInt();
        itemObject = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(celltype);
        dest.writeInt(itemCounts);
        dest.writeParcelable(itemObject, 0);
    }

    public static final Parcelable.Creator<ItemGroupObject> CREATOR = new Parcelable.Creator<ItemGroupObject>() {
        public ItemGroupObject createFromParcel(Parcel in) {
            return new ItemGroupObject(in);
        }

        public ItemGroupObject[] newArray(int size) {
            return new ItemGroupObject[size];
        }
    };

}
