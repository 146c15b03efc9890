/*
 * Describes a report: an identity string, a name, a description, a comma-separated list of
 * documents and a url. Instances come from JSON, a database cursor, a lookup by id, a copy or a
 * Parcel. insertReport stores the five fields in the local database. Both cursor paths go through
 * buildReport, which expects the five columns in a fixed order.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportObject extends RootObject {
    public String       identity                 = "";
    public static final String REPORT_PAYMENT    = "_PAYMENT_";
    public static final String REPORT_SALE       = "_SALE_";
    public static final String REPORT_GLOBAL     = "_GLOBAL_";

    public String       reportname               = "";
    public String       description              = "";
    public String       documents                = "";
    public String       url                      = "";

    public ReportObject() {
        super();
        this.celltype = "CELLTYPE_REPORT";
    }

    public ReportObject(Cursor cursor) {
        super();
        // buildReport sets celltype as well, since this constructor does not.
        buildReport(cursor);
    }

    public ReportObject(String identity) {
        super();
        this.celltype = "CELLTYPE_REPORT";
        this.identity = identity;
    }

    public ReportObject(ReportObject report) {
        // Copies all five report fields into a separate instance.
        super();
        this.celltype = "CELLTYPE_REPORT";
        this.identity = report.identity;
        this.reportname = report.reportname;
        this.description = report.description;
        this.documents = report.documents;
        this.url = report.url;
    }

    public ReportObject(Context context, String id) {
        super();
        this.celltype = "CELLTYPE_REPORT";
        // An empty id leaves a blank report with only celltype set, and no query runs.
        if (Utility.isEmpty(id))
            return;
        Cursor cursor = Utility.getDataBaseInstance(context).getReportsWithId(id);
        if (cursor != null) {
            // Only the first matching row is read, and the cursor is closed once its fields are
            // copied.
            cursor.moveToFirst();
            buildReport(cursor);
            cursor.close();
        }
    }

    //region Parcelable methods
    private ReportObject(Parcel in) {
        // Reads the six strings in the same order writeToParcel writes them.
        celltype             = in.readString();
        identity             = in.readString();
        reportname           = in.readString();
        description          = in.readString();
        documents            = in.readString();
        url                  = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(celltype);
        parcel.writeString(identity);
        parcel.writeString(reportname);
        parcel.writeString(description);
        parcel.writeString(documents);
        parcel.writeString(url);
    }

    public static final Parcelable.Creator<ReportObject> CREATOR = new Parcelable.Creator<ReportObject>() {
        public ReportObject createFromParcel(Parcel in) {
            return new ReportObject(in);
        }

        public ReportObject[] newArray(int size) {
            return new ReportObject[size];
        }
    };
    //endregion

    /**
     * build report object from cursor
     * @param cursor cursor
     */
    private void buildReport(Cursor cursor) {
        this.celltype = "CELLTYPE_REPORT";
        int columnPos = 0;
        // Columns map by position: identity, reportname, description, documents, url.
        identity = cursor.getString(columnPos++);
        reportname = cursor.getString(columnPos++);
        description = cursor.getString(columnPos++);
        documents = cursor.getString(columnPos++);
        url = cursor.getString(columnPos++);
    }

    public ReportObject(JSONObject jsonObject) throws JSONException {
        super();
        this.celltype = "CELLTYPE_REPORT";
        // The JSON key id fills identity. id, reportname, description, url and documents are all
        // required, so a missing one throws JSONException.
        this.identity = jsonObject.getString("id");
        this.reportname = jsonObject.getString("reportname");
        this.description = jsonObject.getString("description");
        this.url = jsonObject.getString("url");
        JSONArray array = jsonObject.getJSONArray("documents");
        // Joins the array with commas: ["A","B","C"] becomes A,B,C after three passes, and an
        // empty array leaves documents at its initial value.
        for (int i = 0; i < array.length(); i++) {
            if (i == 0)
                documents = array.getString(i);
            else
                documents = String.format("%s,%s", documents, array.getString(i));
        }
    }

    /**
     * insert report into local database
     * @param context context
     */
    public void insertReport(Context context) {
        // Stores the five fields in this positional order, with documents kept as one comma-joined
        // string.
        Utility.getDataBaseInstance(context).insertReports(identity, reportname, description, documents, url);
    }

}
