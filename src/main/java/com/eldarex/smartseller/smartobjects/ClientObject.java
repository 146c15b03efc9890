/*
 * Represents a client record and moves it between four forms: server JSON (read through org.json
 * or a streaming Jackson parser), rows of the local database, Parcels passed between Android
 * components, and a Gson string. Every constructor first resets each field to an empty string or
 * zero, so values a source omits keep those defaults. During a sync, loadFromParser fills the
 * fields from the stream, records any new tags in the shared categories list and the category
 * table, and then stores the client through insertBulkClient. The distance field travels only
 * through Parcels and copies, and no database or JSON path sets it.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.gson.Gson;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientObject extends RootObject {
    public String identity;
    public String name;
    public String identification;
    public String address;
    public String telephone;
    public int active;
    public float latitude;
    public float longitude;
    /**
     * When filled from JSON or the parser, this holds seller ids in the form ",a,b,", with each id
     * enclosed by commas.
     */
    public String seller;
    public String preferredPaymentType;
    public float taxExemption;
    public String tags;
    public double distance;

    public ClientObject() {
        this.identity = "";
        this.name = "";
        this.identification = "";
        this.address = "";
        this.telephone = "";
        this.active = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.seller = "";
        this.preferredPaymentType = "";
        this.taxExemption = 0;
        this.tags = "";
        this.distance = 0;

        this.celltype = "CELLTYPE_CLIENT";
    }

    /**
     * Loads the row returned by getClientWithId. An empty identity or a null cursor returns the
     * object with its defaults, and the cursor is closed here once it has been read.
     */
    public ClientObject(Context context, String identity) {
        this.identity = "";
        this.name = "";
        this.identification = "";
        this.address = "";
        this.telephone = "";
        this.active = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.seller = "";
        this.preferredPaymentType = "";
        this.taxExemption = 0;
        this.tags = "";
        this.distance = 0;

        this.celltype = "CELLTYPE_CLIENT";

        if (Utility.isEmpty(identity)) {
            return;
        }

        Cursor cursor;
        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);

        if ((cursor = dataBaseManager.getClientWithId(identity)) != null) {
            cursor.moveToFirst();

            this.buildClient(cursor);

            cursor.close();
        }
    }

    /**
     * Reads the row the cursor currently points at. The caller must position the cursor first and
     * still owns it, because it is not closed here.
     */
    public ClientObject(Cursor cursor) {
        this.identity = "";
        this.name = "";
        this.identification = "";
        this.address = "";
        this.telephone = "";
        this.active = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.seller = "";
        this.preferredPaymentType = "";
        this.taxExemption = 0;
        this.tags = "";
        this.distance = 0;

        this.buildClient(cursor);
    }

    public ClientObject(ClientObject object) {
        this.identity = "";
        this.name = "";
        this.identification = "";
        this.address = "";
        this.telephone = "";
        this.active = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.seller = "";
        this.preferredPaymentType = "";
        this.taxExemption = 0;
        this.tags = "";
        this.distance = 0;

        this.celltype = "CELLTYPE_CLIENT";
        this.identity = object.identity;
        this.name = object.name;
        this.identification = object.identification;
        this.address = object.address;
        this.telephone = object.telephone;
        this.active = object.active;
        this.latitude = object.latitude;
        this.longitude = object.longitude;
        this.seller = object.seller;
        this.preferredPaymentType = object.preferredPaymentType;
        this.taxExemption = object.taxExemption;
        this.tags = object.tags;
        this.distance = object.distance;
    }

    /**
     * Builds an object that carries only the identity, with every other field left at its default.
     */
    public ClientObject(String identity) {
        this.identity = "";
        this.name = "";
        this.identification = "";
        this.address = "";
        this.telephone = "";
        this.active = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.seller = "";
        this.preferredPaymentType = "";
        this.taxExemption = 0;
        this.tags = "";
        this.distance = 0;

        this.celltype = "CELLTYPE_CLIENT";
        this.identity = identity;
    }

    /**
     * The keys id, name, identification, phone, active, preferredPaymentType, taxExemption, and
     * location with its address, are required, because getString, getInt, getDouble and
     * getJSONObject throw JSONException when a key is missing. The keys seller, tags and the
     * coordinates are optional. The phone key fills telephone.
     */
    public ClientObject(JSONObject object) throws JSONException {
        this.identity = "";
        this.name = "";
        this.identification = "";
        this.address = "";
        this.telephone = "";
        this.active = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.seller = "";
        this.preferredPaymentType = "";
        this.taxExemption = 0;
        this.tags = "";
        this.distance = 0;

        this.celltype = "CELLTYPE_CLIENT";
        this.identity = object.getString("id");
        this.name = object.getString("name");
        this.identification = object.getString("identification");
        this.telephone = object.getString("phone");
        this.active = object.getInt("active");

        // Turns a comma list such as " a, ,b" into ",a,b,". Blank entries are dropped. The first
        // kept id gets a leading comma because seller is still empty, and each id gets a trailing
        // comma.
        if (object.has("seller")){
            String sellers = object.getString("seller");
            if (!Utility.isEmpty(sellers)) {
                String[] sellersArray = sellers.split(",");
                for (int i = 0; i < sellersArray.length; i++) {
                    if (!Utility.isEmpty(sellersArray[i].trim()))
                        this.seller = (this.seller.equals("") ? "," : this.seller) + sellersArray[i].trim() + ",";
                }
            }
        }

        this.preferredPaymentType = object.getString("preferredPaymentType");
        // The double from JSON is narrowed to float, so very large or very precise values lose
        // digits.
        this.taxExemption = (float) object.getDouble("taxExemption");

        JSONObject local = object.getJSONObject("location");

        this.address = local.getString("address");

        // Each coordinate stays 0 when the location object lacks it.
        if (local.has("latitude")) {
            this.latitude = (float) local.getDouble("latitude");
        }

        if (local.has("longitude")) {
            this.longitude =(float) local.getDouble("longitude");
        }

        if (object.has("tags")){
            this.tags = object.getString("tags");
        }
    }

    /**
     * Expects the parser to sit on the START_OBJECT of one client. On each pass it reads the
     * current field name. A matching field advances to its value token and reads it as text, and
     * any other token is stepped over. Returns the parser on the client's closing END_OBJECT, so
     * the caller can go on with the next element.
     */
    public JsonParser loadFromParser(JsonParser parser, DataBaseManager dataBaseManager, ArrayList<String> categories, boolean softsyncing) throws IOException {
        this.celltype = "CELLTYPE_CLIENT";

        // Set once latitude, longitude or address has been read, so that the next END_OBJECT is
        // taken as the end of the nested location object rather than of the client.
        boolean enable = false;

        JsonToken token;
        String fieldName;

        // Moves from START_OBJECT to the first field name.
        token = parser.nextToken();

        while (token != JsonToken.END_OBJECT) {
            fieldName = parser.getCurrentName();

            if ("id".equals(fieldName)) {
                parser.nextToken();
                this.identity = parser.getText();
            }

            if ("name".equals(fieldName)) {
                parser.nextToken();
                this.name = parser.getText();
            }

            if ("identification".equals(fieldName)) {
                parser.nextToken();
                this.identification = parser.getText();
            }

            if ("phone".equals(fieldName)) {
                parser.nextToken();
                this.telephone = parser.getText();
            }

            if ("active".equals(fieldName)) {
                parser.nextToken();
                // Integer.parseInt throws NumberFormatException for non-numeric text, and that
                // exception is not caught in this method.
                this.active = Integer.parseInt(parser.getText());
            }

            // Applies the same ",a,b," normalisation as the JSON constructor. It appends to the
            // current seller value, which is empty on a new instance.
            if ("seller".equals(fieldName)) {
                parser.nextToken();
                String sellers = parser.getText();
                if (!Utility.isEmpty(sellers)) {
                    String[] sellersArray = sellers.split(",");
                    for (int i = 0; i < sellersArray.length; i++) {
                        if (!Utility.isEmpty(sellersArray[i].trim()))
                            this.seller = (this.seller.equals("") ? "," : this.seller) + sellersArray[i].trim() + ",";
                    }
                }
            }

            if ("preferredPaymentType".equals(fieldName)) {
                parser.nextToken();
                this.preferredPaymentType = parser.getText();
            }

            if ("taxExemption".equals(fieldName)) {
                parser.nextToken();
                this.taxExemption = Float.parseFloat(parser.getText());
            }

            if ("latitude".equals(fieldName)){
                parser.nextToken();
                this.latitude = Float.parseFloat(parser.getText());
                enable = true;
            }

            if ("longitude".equals(fieldName)) {
                parser.nextToken();
                this.longitude = Float.parseFloat(parser.getText());
                enable = true;
            }

            if ("address".equals(fieldName)){
                parser.nextToken();
                this.address = parser.getText();
                enable = true;
            }

            // Each trimmed, non-empty tag that is not yet in categories is added to that list
            // first and then inserted into the category table under CELLTYPE_CLIENT. As a result,
            // the insert is attempted at most once per list across many clients. A failed insert
            // is logged and parsing goes on.
            if ("tags".equals(fieldName)){
                parser.nextToken();
                this.tags = parser.getText();
                String[] categoriesArray = this.tags.split(",");
                if (categoriesArray != null) {
                    for (int i = 0; i < categoriesArray.length; i++) {
                        String category = categoriesArray[i].trim();
                        if (!Utility.isEmpty(category)) {
                            boolean exists = false;
                            // This is a linear search, so its cost grows with the number of
                            // categories seen so far.
                            for (int j = 0; j < categories.size(); j++) {
                                if (categories.get(j).equals(category)) {
                                    exists = true;
                                    break;
                                }
                            }

                            if (!exists) {
                                categories.add(category);
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put("entity", "CELLTYPE_CLIENT");
                                    values.put("category", category);
                                    dataBaseManager.insertCategory(values);
                                } catch (Exception e) {
                                    Utility.logException("SyncTask - CLIENT", e);
                                }
                            }
                        }
                    }
                }
            }

            token = parser.nextToken();

            // End of the nested location object: step past it and keep reading the client
            if (token == JsonToken.END_OBJECT && enable) {
                token = parser.nextToken();
                enable = false;
            }
        }

        // Stores the client after the whole object has been read. A database failure is logged
        // rather than thrown, so the sync can continue with the next client.
        try {
            this.insertBulkClient(dataBaseManager, softsyncing);
        } catch (Exception e) {
            Utility.logException("SyncTask - CLIENT", e);
        }

        return parser;
    }

    /**
     * Column indexes 0 to 11 must match the column order of the query behind the cursor, from id
     * through tags. Distance has no column.
     */
    private void buildClient(Cursor cursor) {
        this.celltype = "CELLTYPE_CLIENT";
        this.identity = cursor.getString(0);
        this.name = cursor.getString(1);
        this.identification = cursor.getString(2);
        this.address = cursor.getString(3);
        this.telephone = cursor.getString(4);
        this.active = cursor.getInt(5);
        this.latitude = cursor.getFloat(6);
        this.longitude = cursor.getFloat(7);
        this.seller = cursor.getString(8);
        this.preferredPaymentType = cursor.getString(9);
        this.taxExemption = cursor.getFloat(10);
        this.tags = cursor.getString(11);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, distance included, so any
     * change to one must be mirrored in the other.
     */
    private ClientObject(Parcel parcel) {
        this.identity = "";
        this.name = "";
        this.identification = "";
        this.address = "";
        this.telephone = "";
        this.active = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.seller = "";
        this.preferredPaymentType = "";
        this.taxExemption = 0;
        this.tags = "";
        this.distance = 0;

        this.celltype = parcel.readString();
        this.identity = parcel.readString();
        this.name = parcel.readString();
        this.identification = parcel.readString();
        this.address = parcel.readString();
        this.telephone = parcel.readString();
        this.active = parcel.readInt();
        this.latitude = parcel.readFloat();
        this.longitude = parcel.readFloat();
        this.seller = parcel.readString();
        this.preferredPaymentType = parcel.readString();
        this.taxExemption = parcel.readFloat();
        this.tags = parcel.readString();
        this.distance = parcel.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        parcel.writeString(this.celltype);
        parcel.writeString(this.identity);
        parcel.writeString(this.name);
        parcel.writeString(this.identification);
        parcel.writeString(this.address);
        parcel.writeString(this.telephone);
        parcel.writeInt(this.active);
        parcel.writeFloat(this.latitude);
        parcel.writeFloat(this.longitude);
        parcel.writeString(this.seller);
        parcel.writeString(this.preferredPaymentType);
        parcel.writeFloat(this.taxExemption);
        parcel.writeString(this.tags);
        parcel.writeDouble(this.distance);
    }

    public static final Parcelable.Creator<ClientObject> CREATOR = new Parcelable.Creator<ClientObject>() {

        @Override
        public ClientObject createFromParcel(Parcel parcel) {
            return new ClientObject(parcel);
        }

        @Override
        public ClientObject[] newArray(int arg0) {
            return new ClientObject[arg0];
        }
    };

    /**
     * Passes every stored field except distance to the database manager's positional insertClient,
     * whose signature fixes the argument order.
     */
    public void insertClient(Context context) {

        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
        dataBaseManager.insertClient(this.identity, this.name, this.identification, this.address, this.telephone, this.active, this.latitude, this.longitude, this.seller, this.preferredPaymentType, this.taxExemption, this.tags);
    }

    /**
     * During a soft sync, a client with an empty name is written with only id and name; otherwise
     * all twelve stored columns are written. The ContentValues keys must match the client table's
     * column names.
     */
    public void insertBulkClient(DataBaseManager dataBaseManager, boolean softsyncing) {

        ContentValues values = new ContentValues();

        values.put("id", this.identity);
        values.put("name", this.name);

        // For example, softsyncing true with name "" writes only id and name, while softsyncing
        // false with the same name writes all twelve columns.
        if (softsyncing && Utility.isEmpty(this.name)){
            dataBaseManager.insertClient(values, softsyncing);
        } else {

            values.put("identification", this.identification);
            values.put("address", this.address);
            values.put("telephone", this.telephone);
            values.put("active", this.active);
            values.put("latitude", this.latitude);
            values.put("longitude", this.longitude);
            values.put("seller", this.seller);
            values.put("preferredPaymentType", this.preferredPaymentType);
            values.put("taxExemption", this.taxExemption);
            values.put("tags", this.tags);

            dataBaseManager.insertClient(values, softsyncing);
        }
    }

    /**
     * A flat copy of the stored fields, without distance or celltype, used as the shape Gson
     * serialises. Its field names become the JSON keys, so the output uses identity and telephone
     * where the input reads id and phone.
     */
    private class ClientObjectJSON {
        public String identity;
        public String name;
        public String identification;
        public String address;
        public String telephone;
        public int active;
        public float latitude;
        public float longitude;
        public String seller;
        public String preferredPaymentType;
        public float taxExemption;
        public String tags;

        public ClientObjectJSON(ClientObject object) {
            this.identity = "";
            this.name = "";
            this.identification = "";
            this.address = "";
            this.telephone = "";
            this.active = 0;
            this.latitude = 0;
            this.longitude = 0;
            this.seller = "";
            this.preferredPaymentType = "";
            this.taxExemption = 0;
            this.tags = "";

            this.identity = object.identity;
            this.name = object.name;
            this.identification = object.identification;
            this.address = object.address;
            this.telephone = object.telephone;
            this.active = object.active;
            this.latitude = object.latitude;
            this.longitude = object.longitude;
            this.seller = object.seller;
            this.preferredPaymentType = object.preferredPaymentType;
            this.taxExemption = object.taxExemption;
            this.tags = object.tags;
        }
    }

    /**
     * Prefixes a number from Utility.generateDocumentNumber, so a returned 42 gives CLIENT-42.
     */
    public String getApprovalReference() {
        return "CLIENT-" + String.valueOf(Utility.generateDocumentNumber());
    }

    /**
     * Serialises through ClientObjectJSON so that only the fields listed there appear in the
     * output.
     */
    public String getClientJSON() {
        ClientObjectJSON object = new ClientObjectJSON(this);
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
