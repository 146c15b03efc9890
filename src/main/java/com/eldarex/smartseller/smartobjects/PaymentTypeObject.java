/*
 * Holds one payment type with its due terms, reward and factor settings. It moves between JSON,
 * database rows and Parcels, and can write itself to the database. The JSON builder requires id,
 * title and active and reads the other terms only when present, while the cursor builder reads ten
 * columns in fixed order. Neither source fills futuredate or checknumber, which only the copy
 * constructor and Parcels carry. calculateFactor applies factor to an amount as a percentage
 * surcharge.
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

public class PaymentTypeObject extends RootObject implements Parcelable {

    //====================
    //Fields
    //====================
    public String identity = "";
    /**
     * title defaults to "-", active to 1, and the numeric terms to 0 whenever a source leaves them
     * out.
     */
    public String title = "-";
    public int active = 1;
    public int duedays = 0;
    public int duerewarddays = 0;
    public float duerewardpercent = 0;
    public float factor = 0;
    public String documents = "";
    public int requestdate = 0;
    public String futuredate = "";
    public String checknumber = "";
    public int dueapprovaldays = 0;

    //====================
    //Constructors
    //====================
    public PaymentTypeObject(){
        this.celltype = "CELLTYPE_PAYMENTTYPE";
    }

    /**
     * getString and getInt throw JSONException if id, title or active is missing, and active must
     * be an int or a string parseable as one. Optional keys keep their defaults when absent.
     * Doubles are narrowed to float, which can lose precision.
     */
    public PaymentTypeObject(JSONObject jsonobject) throws JSONException {
        this.celltype = "CELLTYPE_PAYMENTTYPE";

        this.identity = jsonobject.getString("id");
        this.title = jsonobject.getString("title");
        this.active = jsonobject.getInt("active");
        if(jsonobject.has("duedays")){
            this.duedays = jsonobject.getInt("duedays");
        }
        if(jsonobject.has("duerewardpercent")) {
            this.duerewardpercent = (float) jsonobject.getDouble("duerewardpercent");
        }
        if(jsonobject.has("duerewarddays")) {
            this.duerewarddays = jsonobject.getInt("duerewarddays");
        }
        if(jsonobject.has("factor")) {
            this.factor = (float) jsonobject.getDouble("factor");
        }
        if(jsonobject.has("documents")) {
            this.documents = jsonobject.getString("documents");
        }
        if(jsonobject.has("requestdate")) {
            this.requestdate = jsonobject.getInt("requestdate");
        }
        if(jsonobject.has("dueapprovaldays")) {
            this.dueapprovaldays = jsonobject.getInt("dueapprovaldays");
        }
    }

    public PaymentTypeObject(PaymentTypeObject paymentTypeObject){
        this.celltype = "CELLTYPE_PAYMENTTYPE";
        this.identity = paymentTypeObject.identity;
        this.title = paymentTypeObject.title;
        this.active = paymentTypeObject.active;
        this.duedays = paymentTypeObject.duedays;
        this.duerewarddays = paymentTypeObject.duerewarddays;
        this.duerewardpercent = paymentTypeObject.duerewardpercent;
        this.factor = paymentTypeObject.factor;
        this.documents = paymentTypeObject.documents;
        this.requestdate = paymentTypeObject.requestdate;
        this.futuredate = paymentTypeObject.futuredate;
        this.checknumber = paymentTypeObject.checknumber;
        this.dueapprovaldays = paymentTypeObject.dueapprovaldays;
    }

    /**
     * An empty id returns at once with only celltype set. Otherwise the first row of the lookup
     * fills the fields. If the lookup gives null, the object keeps its defaults and an empty
     * identity.
     */
    public PaymentTypeObject(Context context, String payment_type_id){
        this.celltype = "CELLTYPE_PAYMENTTYPE";
        if(Utility.isEmpty(payment_type_id))
            return;

        DataBaseManager db = Utility.getDataBaseInstance(context);
        Cursor paymentcursor = db.getPaymentTypeWithId(payment_type_id);
        if(paymentcursor != null){
            // A fresh cursor sits before its first row, so it must be moved before any column is
            // read.
            paymentcursor.moveToFirst();
            this.buildPaymentType(paymentcursor);
            paymentcursor.close();
        }
    }

    /**
     * Keeps only the id. The terms stay at their defaults until loaded.
     */
    public PaymentTypeObject(String paymenttype_id){
        this.celltype = "CELLTYPE_PAYMENTTYPE";
        this.identity = paymenttype_id;
    }

    public PaymentTypeObject(Cursor cursor){
        this.buildPaymentType(cursor);
    }

    //====================
    //Parceable
    //====================

    public int describeContents() {
        return 0;
    }

    /**
     * title is written before identity, and floats sit between ints. The Parcel constructor
     * mirrors this exact order, so any change must be made in both places.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(celltype);
        out.writeString(title);
        out.writeString(identity);
        out.writeInt(active);
        out.writeInt(duedays);
        out.writeFloat(duerewardpercent);
        out.writeInt(duerewarddays);
        out.writeFloat(factor);
        out.writeString(documents);
        out.writeInt(requestdate);
        out.writeString(futuredate);
        out.writeString(checknumber);
        out.writeInt(dueapprovaldays);
    }

    public static final Parcelable.Creator<PaymentTypeObject> CREATOR = new Parcelable.Creator<PaymentTypeObject>() {

        public PaymentTypeObject createFromParcel(Parcel in) {
            return new PaymentTypeObject(in);
        }

        public PaymentTypeObject[] newArray(int size) {
            return new PaymentTypeObject[size];
        }

    };

    private PaymentTypeObject(Parcel in) {
        this.celltype = in.readString();
        this.title = in.readString();
        this.identity = in.readString();
        this.active = in.readInt();
        this.duedays = in.readInt();
        this.duerewardpercent = in.readFloat();
        this.duerewarddays = in.readInt();
        this.factor = in.readFloat();
        this.documents = in.readString();
        this.requestdate = in.readInt();
        this.futuredate = in.readString();
        this.checknumber = in.readString();
        this.dueapprovaldays = in.readInt();
    }

    //====================
    //Parsing Builders
    //====================
    private void buildPaymentType(Cursor cursor){
        // Column order is 0 id, 1 title, 2 active, 3 duedays, 4 duerewardpercent, 5 duerewarddays,
        // 6 factor, 7 documents, 8 requestdate, 9 dueapprovaldays. futuredate and checknumber keep
        // their current values.
        this.celltype = "CELLTYPE_PAYMENTTYPE";

        this.identity = cursor.getString(0);
        this.title = cursor.getString(1);
        this.active = cursor.getInt(2);
        this.duedays = cursor.getInt(3);
        this.duerewardpercent = cursor.getFloat(4);
        this.duerewarddays = cursor.getInt(5);
        this.factor = cursor.getFloat(6);
        this.documents = cursor.getString(7);
        this.requestdate = cursor.getInt(8);
        this.dueapprovaldays = cursor.getInt(9);
    }

    //====================
    //Database Builders
    //====================
    public void insertPaymentType(Context context){
        DataBaseManager db = Utility.getDataBaseInstance(context);
        // Passes the same ten values the cursor builder reads, so futuredate and checknumber are
        // not stored.
        db.insertPaymentType(identity, title, active, duedays, duerewardpercent, duerewarddays, factor, documents, requestdate, dueapprovaldays);
    }

    //====================
    //Utility
    //====================
    public float calculateFactor(float floatvalue){
        // factor is a percent. With factor 10 and floatvalue 200, the result is 200 + 200 × 0.10 =
        // 220. A factor of -5 gives 190, and 0 returns the input unchanged.
        return floatvalue+(floatvalue*(factor/100));
    }
}
