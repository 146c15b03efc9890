/*
 * Holds one print layout: identity, document, header, detail and footer text, final and temporal
 * flags, a type, and line and length limits. It is built from a JSON object, written to the local
 * database through insertPrintDefinition, and passed between components as a Parcelable. Neither
 * the JSON constructor nor the database insert sets copies or copyindex, so those two travel only
 * through the Parcel.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintDefinitionsObject extends RootObject {
    public int      identity                = 0;
    public String   document                = "";
    public String   header                  = "";
    public String   detail                  = "";
    public String   footer                  = "";
    public int      finalprint              = 0;
    public int      temporalprint           = 0;
    public String   type                    = "";
    public int      descriptionmaxlength    = 0;
    public int      linecountpage           = 0;
    public int      linecountextrapage      = 0;
    public int      copies                  = 0;
    public int      copyindex               = 0;

    public PrintDefinitionsObject() {
        super();
        this.celltype = "CELLTYPE_PRINTDEFINITION";
    }

    //region Parcelable methods
    private PrintDefinitionsObject(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them, with type before the two
        // print flags; changing one side without the other shifts every later value.
        this.celltype = in.readString();
        this.identity = in.readInt();
        this.document = in.readString();
        this.header = in.readString();
        this.detail = in.readString();
        this.footer = in.readString();
        this.type = in.readString();
        this.finalprint = in.readInt();
        this.temporalprint = in.readInt();
        this.descriptionmaxlength = in.readInt();
        this.linecountpage = in.readInt();
        this.linecountextrapage = in.readInt();
        this.copies = in.readInt();
        this.copyindex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(celltype);
        parcel.writeInt(identity);
        parcel.writeString(document);
        parcel.writeString(header);
        parcel.writeString(detail);
        parcel.writeString(footer);
        parcel.writeString(type);
        parcel.writeInt(finalprint);
        parcel.writeInt(temporalprint);
        parcel.writeInt(descriptionmaxlength);
        parcel.writeInt(linecountpage);
        parcel.writeInt(linecountextrapage);
        parcel.writeInt(copies);
        parcel.writeInt(copyindex);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which restores celltype from the
     * stream instead of setting it.
     */
    public static final Parcelable.Creator<PrintDefinitionsObject> CREATOR = new Parcelable.Creator<PrintDefinitionsObject>() {
        public PrintDefinitionsObject createFromParcel(Parcel in) {
            return new PrintDefinitionsObject(in);
        }

        public PrintDefinitionsObject[] newArray(int size) {
            return new PrintDefinitionsObject[size];
        }
    };
    //endregion

    public PrintDefinitionsObject(JSONObject jsonObject) throws JSONException {
        // identity, document, header, detail, footer, final, temporal and type are required:
        // getInt and getString throw JSONException when a key is absent.
        super();
        this.celltype = "CELLTYPE_PRINTDEFINITION";
        this.identity = jsonObject.getInt("identity");
        this.document = jsonObject.getString("document");
        this.header = jsonObject.getString("header");
        this.detail = jsonObject.getString("detail");
        this.footer = jsonObject.getString("footer");
        // The JSON keys final and temporal fill finalprint and temporalprint.
        this.finalprint = jsonObject.getInt("final");
        this.temporalprint = jsonObject.getInt("temporal");
        this.type = jsonObject.getString("type");
        // The three limits are optional; an absent key leaves the field at 0.
        if (jsonObject.has("descriptionmaxlength"))
            this.descriptionmaxlength = jsonObject.getInt("descriptionmaxlength");
        if (jsonObject.has("linecountpage"))
            this.linecountpage = jsonObject.getInt("linecountpage");
        if (jsonObject.has("linecountextrapage"))
            this.linecountextrapage = jsonObject.getInt("linecountextrapage");
    }

    public void insertPrintDefinition(Context context) {
        // Passes eleven values in this positional order; copies and copyindex are not stored.
        Utility.getDataBaseInstance(context).insertPrintDefinition(
                identity,
                document,
                header,
                detail,
                footer,
                finalprint,
                temporalprint,
                type,
                descriptionmaxlength,
                linecountpage,
                linecountextrapage);
    }

}
