/*
 * Represents one reference-data entry: an id, a title, an active flag and optional numbers, with
 * its kind chosen by one of the BOUND_TYPE constants. An entry can be loaded from the local
 * database by id, parsed from JSON, read from a positioned cursor, copied, built from a bare id
 * and title, or restored from a Parcel. Most constructors first reset every field to defaults
 * (title "-", active 1, zeros) and then fill what their source provides. buildBoundType maps
 * cursor columns according to the type, and insertBound writes the entry back through
 * DataBaseManager.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundObject extends RootObject
{
    /**
     * Each constant is matched against boundType with equals. That match decides which lookup,
     * column layout and insert call applies.
     */
    public static final String BOUND_TYPE_COMMENT = "BOUND_TYPE_COMMENT";
    public static final String BOUND_TYPE_CURRENCY = "BOUND_TYPE_CURRENCY";
    public static final String BOUND_TYPE_NCFTYPE = "BOUND_TYPE_NCFTYPE";
    public static final String BOUND_TYPE_REMINDERTYPE = "BOUND_TYPE_REMINDERTYPE";
    public static final String BOUND_TYPE_RESERVE = "BOUND_TYPE_RESERVE";
    public static final String BOUND_TYPE_SELLER = "BOUND_TYPE_SELLER";
    public static final String BOUND_TYPE_STOCK = "BOUND_TYPE_STOCK";
    public static final String BOUND_TYPE_WHEREHOUSE = "BOUND_TYPE_WHEREHOUSE";

    public String identity;
    public String title;
    public String boundType;
    public String boundStyle;
    /**
     * Filled only for currency rows (cursor column 2) or from the JSON "rate" key; otherwise it
     * stays 0.
     */
    public float value;
    public int active;


    /**
     * percentValue, quantityValue and extraValue are filled only from the JSON keys
     * "duerewardpercent", "duedays" and "duerewarddays". The cursor and database paths leave them
     * at 0.
     */
    public float percentValue;
    public int quantityValue;

    public int extraValue;

    public BoundObject(BoundObject other)
    {

        celltype = other.celltype;
        boundType = other.boundType;
        identity = other.identity;
        title = other.title;
        value = other.value;
        active = other.active;
        boundStyle = other.boundStyle;

        percentValue = other.percentValue;
        quantityValue = other.quantityValue;
        extraValue = other.extraValue;
    }


    /**
     * Looks the id up in the database for warehouse, seller, currency, NCF type and reminder type.
     * Any other type gets no lookup and keeps the defaults, with an empty identity.
     */
    public BoundObject(Context context, String boundiDentity, String boundType)
    {


        identity = "";
        title = "-";
        this.boundType = "";
        boundStyle = "";
        value = 0.0f;
        active = 1;
        percentValue = 0.0f;
        quantityValue = 0;
        extraValue = 0;
        celltype = "CELLTYPE_BOUND";
        this.boundType = boundType;
        // An empty id returns early, so the object keeps its defaults but still carries the
        // requested boundType.
        if (Utility.isEmpty(boundiDentity))
            return;
        Cursor returnCursor = null;
        if (boundType.equals(BOUND_TYPE_WHEREHOUSE))
            returnCursor = Utility.getDataBaseInstance(context).getWhereHouseWithId(boundiDentity);
        else if (boundType.equals(BOUND_TYPE_SELLER))
            returnCursor = Utility.getDataBaseInstance(context).getSellerWithId(boundiDentity);
        else if (boundType.equals(BOUND_TYPE_CURRENCY))
            returnCursor = Utility.getDataBaseInstance(context).getCurrencyWithId(boundiDentity);
        else if (boundType.equals(BOUND_TYPE_NCFTYPE))
            returnCursor = Utility.getDataBaseInstance(context).getNcfTypeWithId(boundiDentity);
        else if (boundType.equals(BOUND_TYPE_REMINDERTYPE))
            returnCursor = Utility.getDataBaseInstance(context).getReminderTypeWithId(boundiDentity);
        // returnCursor stays null when boundType matched none of the five lookups. The cursor is
        // moved to its first row before the columns are read, and it is closed here because this
        // method opened it.
        if (returnCursor != null) {
            returnCursor.moveToFirst();
            buildBoundType(boundType, returnCursor);
            returnCursor.close();
        }
    }

    /**
     * "id", "title" and "active" are required, and getString or getInt throws JSONException if any
     * of them is missing. The other keys are optional. Example: {"id":"7","title":"Net
     * 30","active":1,"duedays":30} gives quantityValue 30, while value, percentValue and
     * extraValue stay 0.
     */
    public BoundObject(String boundType, JSONObject jsonObject) throws JSONException
    {


        identity = "";
        title = "-";
        this.boundType = "";
        boundStyle = "";
        value = 0.0f;
        active = 1;
        percentValue = 0.0f;
        quantityValue = 0;
        extraValue = 0;
        celltype = "CELLTYPE_BOUND";
        this.boundType = boundType;
        identity = jsonObject.getString("id");
        title = jsonObject.getString("title");
        active = jsonObject.getInt("active");
        if(jsonObject.has("rate"))
            value = (float)jsonObject.getDouble("rate");

        if(jsonObject.has("format"))
            boundStyle = jsonObject.getString("format");

        if(jsonObject.has("duedays"))
            quantityValue = jsonObject.getInt("duedays");

        if(jsonObject.has("duerewardpercent"))
            percentValue = (float)jsonObject.getDouble("duerewardpercent");

        if(jsonObject.has("duerewarddays"))
            extraValue = jsonObject.getInt("duerewarddays");

    }

    /**
     * Builds an entry from an id alone, without touching the database. The title stays "-" until
     * something else sets it.
     */
    public BoundObject(String boundiDentity, String boundType)
    {

        identity = "";
        title = "-";
        this.boundType = "";
        boundStyle = "";
        value = 0.0f;
        active = 1;
        percentValue = 0.0f;
        quantityValue = 0;
        extraValue = 0;
        celltype = "CELLTYPE_BOUND";
        this.boundType = boundType;
        identity = boundiDentity;
    }

    /**
     * Same as the id-only form but also sets the given title; still no database access.
     */
    public BoundObject(String boundiDentity, String boundType, String title)
    {
        identity = "";
        this.title = "-";
        this.boundType = "";
        boundStyle = "";
        value = 0.0f;
        active = 1;
        percentValue = 0.0f;
        quantityValue = 0;
        extraValue = 0;
        celltype = "CELLTYPE_BOUND";
        this.boundType = boundType;
        this.title = title;
        identity = boundiDentity;
    }

    public BoundObject(String boundType)
    {
        identity = "";
        title = "-";
        boundStyle = "";
        value = 0.0f;
        active = 1;
        percentValue = 0.0f;
        quantityValue = 0;
        extraValue = 0;
        celltype = "CELLTYPE_BOUND";
        this.boundType = boundType;

    }
    /**
     * The cursor must already be positioned on a row, because this constructor never moves it.
     */
    public BoundObject(String boundType,Cursor cursor)
    {
        identity = "";
        title = "-";
        this.boundType = "";
        boundStyle = "";
        value = 0.0f;
        active = 1;
        percentValue = 0.0f;
        quantityValue = 0;
        extraValue = 0;
        buildBoundType(boundType,cursor);
    }

    /**
     * Columns 0 and 1 are always the id and the title. Currency rows add value, active and
     * boundStyle in columns 2 to 4. Reminder-type rows have no further columns read, so active
     * keeps its prior value. Every other type reads active from column 2.
     */
    private void buildBoundType(String boundType,Cursor cursor)
    {

        celltype = "CELLTYPE_BOUND";
        this.boundType = boundType;
        identity = cursor.getString(0);
        title = cursor.getString(1);
        if (boundType.equals(BOUND_TYPE_CURRENCY))
        {
            value = cursor.getFloat(2);
            active = cursor.getInt(3);
            boundStyle = cursor.getString(4);

        } else if (!boundType.equals(BOUND_TYPE_REMINDERTYPE))
            active = cursor.getInt(2);

    }


    /**
     * The defaults are set first, but the reads below replace every field, in writeToParcel order.
     */
    private BoundObject(Parcel source)
    {

        identity = "";
        title = "-";
        this.boundType = "";
        boundStyle = "";
        value = 0.0f;
        active = 1;
        percentValue = 0.0f;
        quantityValue = 0;
        extraValue = 0;

        celltype = source.readString();
        title = source.readString();
        identity = source.readString();
        boundType = source.readString();
        boundStyle = source.readString();
        value = source.readFloat();
        active = source.readInt();
        quantityValue = source.readInt();
        percentValue = source.readFloat();
        extraValue = source.readInt();

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * celltype, title, identity, boundType, boundStyle, value, active, quantityValue,
     * percentValue, extraValue. The Parcel constructor must read them in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(celltype);
        dest.writeString(title);
        dest.writeString(identity);
        dest.writeString(boundType);
        dest.writeString(boundStyle);
        dest.writeFloat(value);
        dest.writeInt(active);
        dest.writeInt(quantityValue);
        dest.writeFloat(percentValue);
        dest.writeInt(extraValue);
    }

    public static final Parcelable.Creator<BoundObject> CREATOR = new Parcelable.Creator<BoundObject>()
    {
        public BoundObject createFromParcel(Parcel source)
        {
            return new BoundObject(source);
        }

        @Override
        public BoundObject[] newArray(int size)
        {
            return new BoundObject[size];
        }
    };

    /**
     * Only the warehouse, seller, currency and NCF-type kinds are written; any other boundType
     * writes nothing. Only currency stores value and boundStyle, and none of the kinds stores the
     * percent, quantity or extra values. boundType must not be null, because equals is called on
     * it.
     */
    public void insertBound(Context context)
    {

            DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
            if (boundType.equals(BOUND_TYPE_WHEREHOUSE))
                dataBaseManager.insertWhereHouse(identity,title,active);
            else if(boundType.equals(BOUND_TYPE_SELLER))
                dataBaseManager.insertSeller(identity,title,active);
            else if(boundType.equals(BOUND_TYPE_CURRENCY))
                dataBaseManager.insertCurrency(identity,title,value,active,boundStyle);
            else if(boundType.equals(BOUND_TYPE_NCFTYPE))
                dataBaseManager.insertNcfType(identity,title,active);
    }



}
