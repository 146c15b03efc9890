/*
 * Represents a note about a client, built from a database row or for a given client. It stores,
 * edits or removes itself through the shared database instance. insertNote and updateNote also
 * stamp notedatetime with the current local time, so a shown view reflects the change without
 * reloading. The client travels inside the Parcel as a nested Parcelable.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NoteObject extends RootObject implements Parcelable {

    //====================
    //Fields
    //====================
    public int identity = 0;
    public String note = "";
    public String notedatetime = "";
    public ClientObject clientObject = new ClientObject();

    //====================
    //Constructors
    //====================
    public NoteObject(Context context, Cursor cursor){
        // Expected columns are 0 id, 1 datetime, 2 note text and 3 client id. The client id goes
        // to the ClientObject constructor together with the context.
        this.celltype = "CELLTYPE_NOTE";
        this.identity = cursor.getInt(0);
        this.notedatetime = cursor.getString(1);
        this.note = cursor.getString(2);
        this.clientObject = new ClientObject(context ,cursor.getString(3));
    }

    public NoteObject(ClientObject clientObject){
        this.celltype = "CELLTYPE_NOTE";
        this.clientObject = clientObject;
    }

    //====================
    //Parceable
    //====================

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(celltype);
        out.writeInt(identity);
        out.writeString(note);
        out.writeString(notedatetime);
        // The client is written as a nested Parcelable and read back below with this class's class
        // loader. It must stay in this position relative to the other fields.
        out.writeParcelable(clientObject, 0);
    }

    public static final Parcelable.Creator<NoteObject> CREATOR = new Parcelable.Creator<NoteObject>() {

        public NoteObject createFromParcel(Parcel in) {
            return new NoteObject(in);
        }

        public NoteObject[] newArray(int size) {
            return new NoteObject[size];
        }

    };

    private NoteObject(Parcel in) {

        this.celltype = in.readString();
        this.identity = in.readInt();
        this.note = in.readString();
        this.notedatetime = in.readString();
        this.clientObject = in.readParcelable(getClass().getClassLoader());
    }

    //====================
    //Database
    //====================
    public void insertNote(Context context){
        DataBaseManager db = Utility.getDataBaseInstance(context);
        // Only the client's identity and the note text are passed. This object's identity is not
        // changed, so a newly created note keeps 0.
        db.insertNote(this.clientObject.identity, this.note);
        //Update View
        Calendar cal = Calendar.getInstance();
        // HH is the 24-hour field, so a save at 3 pm shows as 15:00:00.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.notedatetime = dateFormat.format(cal.getTime());
    }

    public void updateNote(Context context){
        DataBaseManager db = Utility.getDataBaseInstance(context);
        // Matches the row by identity, so the note must have been loaded from the database with
        // its id.
        db.updateNote(this.identity, this.note);
        //Update View
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.notedatetime = dateFormat.format(cal.getTime());
    }

    public void deleteNote(Context context){
        DataBaseManager db = Utility.getDataBaseInstance(context);
        db.deleteNote(this.identity);
    }
}
