/*
 * Holds one media record linked to an entity by entity_ref and entity_id, and moves it between a
 * JSON sync stream, database rows and Android parcels. Four builders fill the same fields: a
 * JSONObject, a streaming JsonParser, a Cursor row in fixed column order, and a Parcel. The
 * streaming parser also writes the record straight to the database. JSON never fills the local
 * path. Path comes from the database row or is set by a caller, and updatePathMedia stores it back
 * by id.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaObject extends RootObject implements Parcelable {
    //====================
    //Fields
    //====================
    public String identity = "";
    public String entity_ref = "";
    public String entity_id = "";
    public String type = "";
    public String file_name = "";
    public String file_size = "";
    public String source_url = "";
    public String destination_url = "";
    public String file_modified = "";
    public String path = "";
    /**
     * deleted is an int flag. Only the cursor, copy and Parcel builders can set it to anything but
     * 0.
     */
    public int deleted = 0;

    //====================
    //Constructors
    //====================

    public MediaObject(){
        this.celltype = "CELLTYPE_MEDIA";
    }

    /**
     * Each getString throws JSONException when its key is absent, so all nine keys must be
     * present. path and deleted are reset because this JSON does not carry them.
     */
    public MediaObject(JSONObject jsonobject) throws JSONException {
        this.celltype = "CELLTYPE_MEDIA";

        this.identity = jsonobject.getString("id");
        this.entity_ref = jsonobject.getString("entity_ref");
        this.entity_id = jsonobject.getString("entity_id");
        this.type = jsonobject.getString("type");
        this.file_name = jsonobject.getString("file_name");
        this.file_size = jsonobject.getString("file_size");
        this.source_url = jsonobject.getString("source_url");
        this.destination_url = jsonobject.getString("destination_url");
        this.file_modified = jsonobject.getString("file_modified");
        this.path = "";
        this.deleted = 0;
    }

    /**
     * Copies every field, including path and deleted, so the new object can be changed without
     * touching the source's field references.
     */
    public MediaObject(MediaObject object){
        this.celltype = "CELLTYPE_MEDIA";
        this.identity = object.identity;
        this.entity_ref = object.entity_ref;
        this.entity_id = object.entity_id;
        this.type = object.type;
        this.file_name = object.file_name;
        this.file_size = object.file_size;
        this.source_url = object.source_url;
        this.destination_url = object.destination_url;
        this.file_modified = object.file_modified;
        this.path = object.path;
        this.deleted = object.deleted;
    }

    /**
     * buildMedia sets celltype itself, so no separate assignment is needed here.
     */
    public MediaObject(Cursor cursor){
        this.buildMedia(cursor);
    }

    /**
     * Only identity is known. Every other field stays at its empty default until filled elsewhere.
     */
    public MediaObject(String mediaid){
        this.celltype = "CELLTYPE_MEDIA";
        this.identity = mediaid;
    }

    //====================
    //Parsing Builders
    //====================

    public JsonParser loadFromParser(JsonParser jParser, DataBaseManager database, boolean te) throws IOException {

        // The parser must sit on the START_OBJECT of one media entry. The loop walks tokens up to
        // the matching END_OBJECT and returns with the parser left there, so the caller can go on
        // to the next entry. Values are read with getText, so a numeric JSON value such as 2048
        // arrives as the string "2048".
        this.celltype = "CELLTYPE_MEDIA";

        JsonToken current;
        current = jParser.nextToken();

        while(current != JsonToken.END_OBJECT) {

            String fieldName = jParser.getCurrentName();

            // For a known field name, the extra nextToken steps onto its value before reading.
            // Unknown names are passed over by the loop's own nextToken at the bottom.
            if ("id".equals(fieldName)) {
                jParser.nextToken();
                this.identity = jParser.getText();
            }

            if ("entity_ref".equals(fieldName)) {
                jParser.nextToken();
                this.entity_ref = jParser.getText();
            }

            if ("entity_id".equals(fieldName)) {
                jParser.nextToken();
                this.entity_id = jParser.getText();
            }

            if ("type".equals(fieldName)) {
                jParser.nextToken();
                this.type = jParser.getText();
            }

            if ("file_name".equals(fieldName)) {
                jParser.nextToken();
                this.file_name = jParser.getText();
            }

            if ("file_size".equals(fieldName)) {
                jParser.nextToken();
                this.file_size = jParser.getText();
            }

            if ("source_url".equals(fieldName)) {
                jParser.nextToken();
                this.source_url = jParser.getText();
            }

            if ("destination_url".equals(fieldName)) {
                jParser.nextToken();
                this.destination_url = jParser.getText();
            }

            if ("file_modified".equals(fieldName)) {
                jParser.nextToken();
                this.file_modified = jParser.getText();
            }

            current = jParser.nextToken();
        }

        // Insert failures are logged and swallowed, so one bad record does not stop the stream.
        // The parser is returned in either case.
        try{
            this.insertBulkMedia(database, te);
        }catch (Exception e){
            Utility.logException("SyncTask - MEDIA", e);
        }

        return jParser;
    }

    /**
     * Columns must come in this order: 0 id through 8 file_modified, then 9 path and 10 deleted.
     * Any query feeding this builder has to select them that way.
     */
    private void buildMedia(Cursor cursor){

        this.celltype = "CELLTYPE_MEDIA";
        this.identity = cursor.getString(0);
        this.entity_ref = cursor.getString(1);
        this.entity_id = cursor.getString(2);
        this.type = cursor.getString(3);
        this.file_name = cursor.getString(4);
        this.file_size = cursor.getString(5);
        this.source_url = cursor.getString(6);
        this.destination_url = cursor.getString(7);
        this.file_modified = cursor.getString(8);
        this.path = cursor.getString(9);
        this.deleted = cursor.getInt(10);
    }


    //====================
    //Parceable
    //====================

    public int describeContents() {
        return 0;
    }
    /**
     * Parcel fields are positional, so this write order must match the private Parcel
     * constructor's read order exactly.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(celltype);
        out.writeString(identity);
        out.writeString(entity_ref);
        out.writeString(entity_id);
        out.writeString(type);
        out.writeString(file_name);
        out.writeString(file_size);
        out.writeString(source_url);
        out.writeString(destination_url);
        out.writeString(file_modified);
        out.writeString(path);
        out.writeInt(deleted);
    }
    public static final Parcelable.Creator<MediaObject> CREATOR = new Parcelable.Creator<MediaObject>() {
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    private MediaObject(Parcel in) {
        this.celltype = in.readString();
        this.identity = in.readString();
        this.entity_ref = in.readString();
        this.entity_id = in.readString();
        this.type = in.readString();
        this.file_name = in.readString();
        this.file_size = in.readString();
        this.source_url = in.readString();
        this.destination_url = in.readString();
        this.file_modified = in.readString();
        this.path = in.readString();
        this.deleted = in.readInt();
    }

    //====================
    //Generate local path
    //====================
    public File generatePath(Context context){
        // Builds the file location from entity_ref, entity_id and file_name but does not store it
        // in path. A caller assigns path before calling updatePathMedia.
        return Utility.getMediaPrivateExternalPath(context, this.entity_ref, this.entity_id, this.file_name);
    }

    public void updatePathMedia(Context context){
        // Persists the current path field against identity, so path must already be set.
        DataBaseManager db = Utility.getDataBaseInstance(context);
        db.updateMedia(identity, path);
    }

    //====================
    //Insert Bulk Database
    //====================
    public void insertBulkMedia(DataBaseManager database, boolean te){
        // te is passed unchanged to insertMedia in both branches. The full branch also stores path
        // and deleted, so objects built from JSON write "" and 0 for them.
        ContentValues value = new ContentValues();

        value.put("id", this.identity);
        value.put("entity_ref", this.entity_ref);
        // On a soft sync, entries without an entity reference only carry id and reference
        if (te && Utility.isEmpty(this.entity_ref)){
            database.insertMedia(value, te);
        }else {
            value.put("entity_id", this.entity_id);
            value.put("type", this.type);
            value.put("file_name", this.file_name);
            value.put("file_size", this.file_size);
            value.put("source_url", this.source_url);
            value.put("destination_url", this.destination_url);
            value.put("file_modified", this.file_modified);
            value.put("path", this.path);
            value.put("deleted", this.deleted);

            database.insertMedia(value, te);
        }
    }
}
