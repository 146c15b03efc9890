/*
 * Holds one expense with the supplier's details copied into flat fields, alongside a full
 * SupplierObject. Instances come from a cursor row, a Parcel or the empty constructor, and the
 * insert, update and delete methods pass the fields to the DataBaseManager obtained through
 * Utility. The expense timestamp is stored as text in "yyyy-MM-dd HH:mm:ss" form: insertExpense
 * writes it, and the two display methods parse it back to build a weekday, day and month line or a
 * 12-hour time.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExpenseObject extends RootObject{

    public int identity = 0;
    public String supplierid = "";
    public String suppliername = "";
    public String identification = "";
    public String address = "";
    public String telephone = "";
    public String note = "";
    public float amount = 0;
    public String datetimeexpense = "";
    public String imagepath = "";
    /**
     * Starts as an empty SupplierObject; the cursor constructor reloads it by supplierid, and
     * fillData does not change it.
     */
    public SupplierObject supplierObject = new SupplierObject();

    public ExpenseObject() {
        super();
        celltype = "CELLTYPE_EXPENSES";
    }

    /**
     * Expects columns 0 through 9 in this order. The supplier is then loaded separately by
     * supplierid.
     */
    public ExpenseObject(Context context, Cursor cursor) {
        super();
        celltype = "CELLTYPE_EXPENSES";
        identity = cursor.getInt(0);
        supplierid = cursor.getString(1);
        suppliername = cursor.getString(2);
        identification = cursor.getString(3);
        address = cursor.getString(4);
        telephone = cursor.getString(5);
        note = cursor.getString(6);
        amount = cursor.getFloat(7);
        datetimeexpense = cursor.getString(8);
        imagepath = cursor.getString(9);
        supplierObject = new SupplierObject(context, supplierid);

    }


    //PARCELABLE IMPLEMENTATION
    private ExpenseObject(Parcel in){

        // Reads the fields in the same order writeToParcel writes them, ending with the nested
        // supplier.
        celltype = in.readString();
        identity = in.readInt();
        supplierid = in.readString();
        suppliername = in.readString();
        identification = in.readString();
        address = in.readString();
        telephone = in.readString();
        note = in.readString();
        amount = in.readFloat();
        datetimeexpense = in.readString();
        imagepath = in.readString();
        supplierObject = in.readParcelable(getClass().getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(celltype);
        dest.writeInt(identity);
        dest.writeString(supplierid);
        dest.writeString(suppliername);
        dest.writeString(identification);
        dest.writeString(address);
        dest.writeString(telephone);
        dest.writeString(note);
        dest.writeFloat(amount);
        dest.writeString(datetimeexpense);
        dest.writeString(imagepath);
        dest.writeParcelable(supplierObject, 0);

    }


    public static final Parcelable.Creator<ExpenseObject> CREATOR = new Parcelable.Creator<ExpenseObject>() {
        @Override
        public ExpenseObject createFromParcel(Parcel in) {
            return new ExpenseObject(in);
        }

        @Override
        public ExpenseObject[] newArray(int size) {
            return new ExpenseObject[size];
        }
    };

    /**
     * Copies five supplier fields into the flat expense fields.
     */
    public void fillData(SupplierObject supplierObject) {
        supplierid = supplierObject.identity;
        suppliername = supplierObject.name;
        identification = supplierObject.identification;
        address = supplierObject.address;
        telephone = supplierObject.telephone;
    }

    /**
     * Stamps the expense with the current device time, replacing any earlier value. identity is
     * not passed to the insert, so this object's identity is left unchanged.
     */
    public void insertExpense(Context context) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        datetimeexpense = simpleDateFormat.format(calendar.getTime());

        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
        dataBaseManager.insertExpense(
                supplierid,
                suppliername,
                identification,
                address,
                telephone,
                note,
                amount,
                datetimeexpense,
                imagepath);
    }

    /**
     * The row is matched by identity, and the timestamp stored earlier is sent back as it is.
     */
    public void updateExpense(Context context) {
        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
        dataBaseManager.updateExpense(
                identity,
                supplierid,
                suppliername,
                identification,
                address,
                telephone,
                note,
                amount,
                datetimeexpense,
                imagepath);
    }

    public void deleteExpense(Context context) {
        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
        dataBaseManager.deleteExpense(identity);
    }

    /**
     * Parses the stored timestamp and builds text from the weekday name, the day number and the
     * month name, joined by the literal " de ", with names in the default locale. If the stored
     * text does not parse, it prints the stack trace and returns an empty string.
     */
    public String getDateString() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat hourDateFormat = new SimpleDateFormat("hh:mm a");
        String datestring = "";

        try {
            Date date = simpleDateFormat.parse(this.datetimeexpense);
            calendar.setTime(date);
            String month_name = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            datestring = String.format("%s %d de %s",
                    calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
                    calendar.get(Calendar.DAY_OF_MONTH), month_name);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return datestring;
    }

    /**
     * Formats the stored time on a 12-hour clock with an AM/PM marker, so 14:05:00 becomes "02:05
     * PM" (the marker text follows the default locale). It returns an empty string if the text
     * does not parse.
     */
    public String getTimeString() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat hourDateFormat = new SimpleDateFormat("hh:mm a");
        String datestring = "";

        try {
            Date date = simpleDateFormat.parse(this.datetimeexpense);
            calendar.setTime(date);
            datestring = hourDateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return datestring;
    }
}
