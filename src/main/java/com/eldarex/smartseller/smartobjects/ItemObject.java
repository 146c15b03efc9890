/*
 * Models a sellable item: prices, cost, tax, barcode, tags, package size and a picture list. It
 * moves that data between SQLite cursors, JSON objects, a streaming sync parser, Parcels and a
 * Gson string. During sync, loadFromParser reads one JSON object field by field, stores new tag
 * categories and image rows as it goes, then writes the item row through insertBulkItem. Lookups
 * by id or barcode return DataBaseManager cursors that buildItem reads by column position.
 * buildItem leaves images untouched; loadImages fills them from stored media.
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
import com.eldarex.smartseller.managers.SyncManager;
import com.eldarex.smartseller.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemObject extends RootObject {

    public String identity = "";
    public String reference = "";
    public String description = "";
    public String barcode = "";
    public float tax = 0.00f;
    public float cost = 0.00f;
    public float price = 0.00f;
    public int active = 0;
    public float price_a = 0.00f;
    public float price_b = 0.00f;
    public float price_c = 0.00f;
    public float price_d = 0.00f;
    public ArrayList<PictureObject> images = new ArrayList<>();
    public String tags = "";
    public String packagesize = "";

    public ItemObject(){
        celltype = "CELLTYPE_ITEM";
    }

    /**
     * Unlike the other constructors, this one sets no cell type itself; buildItem does.
     */
    public ItemObject(Cursor cursor){
        buildItem(cursor);
    }

    /**
     * Loads the item by id. If the lookup returns null, every field keeps its default value.
     */
    public ItemObject(Context context, String itemId){
        celltype = "CELLTYPE_ITEM";
        DataBaseManager dm = Utility.getDataBaseInstance(context);

        Cursor cursor = dm.getItemWithId(itemId);
        if (cursor != null) {
            // Only the first row of the result is read.
            cursor.moveToFirst();
            buildItem(cursor);
            cursor.close();
        }
    }

    /**
     * Copies every field. The images list is new but holds the same PictureObject instances, so
     * adding to or removing from the copy's list leaves the source alone, while changes to a
     * picture show in both.
     */
    public ItemObject (ItemObject itemObject){
        this.celltype = itemObject.celltype;
        this.identity = itemObject.identity;
        this.reference = itemObject.reference;
        this.description = itemObject.description;
        this.barcode = itemObject.barcode;
        this.tax = itemObject.tax;
        this.cost = itemObject.cost;
        this.price = itemObject.price;
        this.active = itemObject.active;
        this.price_a = itemObject.price_a;
        this.price_b = itemObject.price_b;
        this.price_c = itemObject.price_c;
        this.price_d = itemObject.price_d;
        this.images = new ArrayList<>();
        for (int itemImage = 0; itemImage < itemObject.images.size(); itemImage++) {
            this.images.add(itemObject.images.get(itemImage));
        }
        this.tags = itemObject.tags;
        this.packagesize = itemObject.packagesize;
    }

    /**
     * Reading stops with a JSONException if any of these keys is missing: id, reference,
     * description, barcode, price, cost, tax, active, or the four tiered prices. images, tags and
     * packagesize are optional and keep their defaults when absent. Numbers are read as doubles
     * and narrowed to float.
     */
    public ItemObject(JSONObject jsonObject) throws JSONException {
        celltype = "CELLTYPE_ITEM";
        identity = jsonObject.getString("id");
        reference = jsonObject.getString("reference");
        description = jsonObject.getString("description");
        barcode = jsonObject.getString("barcode");
        price = (float) jsonObject.getDouble("price");
        cost = (float) jsonObject.getDouble("cost");
        tax = (float) jsonObject.getDouble("tax");
        active = jsonObject.getInt("active");
        price_a = (float) jsonObject.getDouble("price_a");
        price_b = (float) jsonObject.getDouble("price_b");
        price_c = (float) jsonObject.getDouble("price_c");
        price_d = (float) jsonObject.getDouble("price_d");

        if (jsonObject.has("images")) {
            JSONArray imagesJSON = jsonObject.getJSONArray("images");

            for (int image = 0; image < imagesJSON.length(); image++) {
                // Each array entry is read as a string and wrapped in a PictureObject.
                images.add(new PictureObject(imagesJSON.getString(image)));
            }
        }

        if (jsonObject.has("tags")) {
            tags = jsonObject.getString("tags");
        }

        if (jsonObject.has("packagesize")) {
            packagesize = jsonObject.getString("packagesize");
        }
    }

    public static final Parcelable.Creator<ItemObject> CREATOR = new Parcelable.Creator<ItemObject>() {
        public ItemObject createFromParcel(Parcel in) {
            return new ItemObject(in);
        }

        public ItemObject[] newArray(int size) {
            return new ItemObject[size];
        }
    };

    /**
     * Field order must match writeToParcel exactly, including barcode coming after active rather
     * than after description.
     */
    private ItemObject(Parcel in) {
        celltype = in.readString();
        identity = in.readString();
        reference = in.readString();
        description = in.readString();
        tax = in.readFloat();
        cost = in.readFloat();
        price = in.readFloat();
        active = in.readInt();
        barcode = in.readString();
        price_a = in.readFloat();
        price_b= in.readFloat();
        price_c = in.readFloat();
        price_d = in.readFloat();
        in.readList(images, getClass().getClassLoader());
        tags = in.readString();
        packagesize = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(celltype);
        dest.writeString(identity);
        dest.writeString(reference);
        dest.writeString(description);
        dest.writeFloat(tax);
        dest.writeFloat(cost);
        dest.writeFloat(price);
        dest.writeInt(active);
        dest.writeString(barcode);
        dest.writeFloat(price_a);
        dest.writeFloat(price_b);
        dest.writeFloat(price_c);
        dest.writeFloat(price_d);
        dest.writeList(images);
        dest.writeString(tags);
        dest.writeString(packagesize);
    }

    /**
     * Reads columns by position: 0 id, 1 reference, 2 description, 3 price, 4 cost, 5 tax, 6
     * active, 7 barcode, 8 to 11 price_a to price_d, 12 tags, 13 packagesize. Any query feeding
     * this must return columns in that order.
     */
    private void buildItem(Cursor cursor) {
        celltype = "CELLTYPE_ITEM";
        identity = cursor.getString(0);
        reference = cursor.getString(1);
        description = cursor.getString(2);
        price = cursor.getFloat(3);
        cost = cursor.getFloat(4);
        tax = cursor.getFloat(5);
        active = cursor.getInt(6);
        barcode = cursor.getString(7);
        price_a = cursor.getFloat(8);
        price_b = cursor.getFloat(9);
        price_c = cursor.getFloat(10);
        price_d = cursor.getFloat(11);
        tags = cursor.getString(12);
        packagesize = cursor.getString(13);
    }

    /**
     * First tries the scanned code as a barcode. If that lookup returns null and barcodeitemcode
     * is 1, there are two routes. With a regex set, the capture group at barcodeindex is taken as
     * an item id. When the regex is empty or "-", the whole code is used as the item id. If no
     * lookup returns a cursor, the object is left unchanged.
     */
    public void initializeWithBarcode(Context context, String code) {
        DataBaseManager dm = Utility.getDataBaseInstance(context);
        Cursor cursor = dm.getItemWithBarcode(code);

        if (cursor == null) {
            ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);

            if (configurationObject.barcodeitemcode == 1) {
                String regex = configurationObject.barcoderegex;

                if (regex.length() > 0 && !regex.equals("-")) {
                    int position = configurationObject.barcodeindex;

                    Matcher matcher = Pattern.compile(regex).matcher(code);

                    if (matcher.find()) {
                        // Example: with a regex capturing digits and barcodeindex 1, a code whose
                        // match yields "00456" is first looked up as the id "00456".
                        String newBarcode = matcher.group(position);

                        dm = Utility.getDataBaseInstance(context);
                        cursor = dm.getItemWithId(newBarcode);

                        if (newBarcode != null && cursor == null) {
                            // If that lookup returns null, parsing to int and back drops leading
                            // zeros, so "00456" is retried as "456".
                            int newBarcodeInt = Integer.valueOf(newBarcode);
                            dm = Utility.getDataBaseInstance(context);
                            cursor = dm.getItemWithId(String.valueOf(newBarcodeInt));
                        }
                    }
                }
                else {
                    dm = Utility.getDataBaseInstance(context);
                    cursor = dm.getItemWithId(code);
                }
            }
        }

        // Whichever lookup returned a cursor fills the fields from its first row.
        if (cursor != null) {
            cursor.moveToFirst();
            buildItem(cursor);
            cursor.close();
        }
    }

    /**
     * Streaming read of one item object during sync. The first nextToken steps to the object's
     * first field, and the loop stops at the object's END_OBJECT. The parser is returned there so
     * the caller can go on to the next element. existingCategories is shared across calls, so each
     * new tag category is inserted once per run. Failed category, image or item inserts are logged
     * and parsing continues.
     */
    public JsonParser loadFromParser(JsonParser jParser, DataBaseManager dm, ArrayList<String> existingCategories, boolean isSoftSync) throws IOException {
        celltype = "CELLTYPE_ITEM";
        JsonToken current = jParser.nextToken();

        while (current != JsonToken.END_OBJECT) {

            // At a recognized field name, the next token is its value. getText returns numbers as
            // text, which are then parsed into float or int.
            String fieldname = jParser.getCurrentName();
            if ("id".equals(fieldname)) {
                current = jParser.nextToken();
                identity = jParser.getText();
            }
            if ("reference".equals(fieldname))
            {
                current = jParser.nextToken();
                reference = jParser.getText();
            }
            if ("description".equals(fieldname))
            {
                current = jParser.nextToken();
                description = jParser.getText();
            }
            if ("barcode".equals(fieldname))
            {
                current = jParser.nextToken();
                barcode = jParser.getText();
            }
            if ("price".equals(fieldname))
            {
                current = jParser.nextToken();
                price = Float.parseFloat(jParser.getText());
            }
            if ("cost".equals(fieldname))
            {
                current = jParser.nextToken();
                cost = Float.parseFloat(jParser.getText());
            }
            if ("tax".equals(fieldname))
            {
                current = jParser.nextToken();
                tax = Float.parseFloat(jParser.getText());
            }
            if ("active".equals(fieldname))
            {
                current = jParser.nextToken();
                active = Integer.parseInt(jParser.getText());
            }
            if ("price_a".equals(fieldname))
            {
                current = jParser.nextToken();
                price_a = Float.parseFloat(jParser.getText());
            }
            if ("price_b".equals(fieldname))
            {
                current = jParser.nextToken();
                price_b = Float.parseFloat(jParser.getText());
            }
            if ("price_c".equals(fieldname))
            {
                current = jParser.nextToken();
                price_c = Float.parseFloat(jParser.getText());
            }
            if ("price_d".equals(fieldname))
            {
                current = jParser.nextToken();
                price_d = Float.parseFloat(jParser.getText());
            }
            if ("packagesize".equals(fieldname))
            {
                current = jParser.nextToken();
                packagesize = jParser.getText();
            }

            if ("tags".equals(fieldname)) {
                current = jParser.nextToken();
                tags = jParser.getText();

                // Example: tags "Food, Drinks,,Food" add "Food" and "Drinks" once each. The blank
                // piece is skipped, and the second "Food" is found because the first was just
                // appended to existingCategories.
                String[] tagsArray = tags.split(",");

                if (tagsArray != null) {

                    for (int tagPosition = 0; tagPosition < tagsArray.length; tagPosition++) {
                        String tagfield = tagsArray[tagPosition].trim();
                        if (!Utility.isEmpty(tagfield)) {
                            boolean exists = false;
                            for (int fld = 0; fld < existingCategories.size(); fld++) {
                                String tagValue = existingCategories.get(fld);
                                if (tagValue.equals(tagfield)) {
                                    exists = true;
                                    break;
                                }
                            }

                            if (!exists) {
                                existingCategories.add(tagfield);
                                try {
                                    ContentValues categoryCV = new ContentValues();
                                    categoryCV.put("entity", "CELLTYPE_ITEM");
                                    categoryCV.put("category", tagfield);
                                    dm.insertCategory(categoryCV);
                                }
                                catch (Exception ex) {
                                    Utility.logException("SyncTask - ITEM", ex);
                                }
                            }
                        }
                    }
                }
            }

            // Existing image rows for identity are cleared and replaced by each string in the
            // array. Images therefore attach to the right item only when "id" comes before
            // "images" in the object.
            if ("images".equals(fieldname)) {
                current = jParser.nextToken();

                try {
                    dm.clearItemsImage(identity);
                }
                catch (Exception ex) {
                    Utility.logException("SyncTask - ITEM", ex);
                }

                // Walks to the end of the array; entries that are not strings are skipped.
                while (current != JsonToken.END_ARRAY && current != JsonToken.END_OBJECT) {
                    if (current == JsonToken.VALUE_STRING) {
                        ContentValues item = new ContentValues();
                        item.put("id", identity);
                        item.put("url", jParser.getText());
                        try {
                            dm.insertItemImage(item);
                        } catch (Exception ex) {
                            Utility.logException("SyncTask - ITEM", ex);
                        }
                    }

                    current = jParser.nextToken();
                }
            }
            // Advances to the next field name after a value, or after the end of the images array.
            current = jParser.nextToken();
        }

        // The item row is written only after the whole object has been read, so it includes every
        // field seen.
        try {
            insertBulkItem(dm, isSoftSync);
        }
        catch (Exception ex) {
            Utility.logException("SyncTask - ITEM", ex);
        }

        return jParser;
    }

    /**
     * Clears first so repeated calls do not duplicate pictures. Media rows are found by the items
     * sync id and this item's identity, and rows with a blank path are skipped.
     */
    public void loadImages(Context context) {
        images.clear();

        DataBaseManager dbManager = Utility.getDataBaseInstance(context);
        Cursor cursor = dbManager.getMediaWithId(String.valueOf(SyncManager.SYNC_ITEMS), identity);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaObject mediaObject = new MediaObject(cursor);
                if (mediaObject.path != null && mediaObject.path.trim().length() > 0)
                    images.add(new PictureObject(mediaObject.path));
            }
            cursor.close();
        }
    }

    /**
     * With an empty description, only id and description are written; otherwise every column is
     * written. isSoftSync is passed to insertItem unchanged.
     */
    public void insertBulkItem(DataBaseManager dbManager, boolean isSoftSync) {
        ContentValues itemCV = new ContentValues();
        itemCV.put("id",identity);
        itemCV.put("description", description);

        if (Utility.isEmpty(description)) {
            dbManager.insertItem(itemCV, isSoftSync);
        }
        else {
            itemCV.put("reference", reference);
            itemCV.put("price", price);
            itemCV.put("cost", cost);
            itemCV.put("tax", tax);
            itemCV.put("active", active);
            itemCV.put("barcode", barcode);
            itemCV.put("price_a", price_a);
            itemCV.put("price_b", price_b);
            itemCV.put("price_c", price_c);
            itemCV.put("price_d", price_d);
            itemCV.put("tags", tags);
            itemCV.put("packagesize", packagesize);

            dbManager.insertItem(itemCV, isSoftSync);
        }
    }

    public String getApprovalReference() {
        return "ITEM-" + String.valueOf(Utility.generateDocumentNumber());
    }

    /**
     * Serializes a copy of the scalar fields through ItemObjectJSON, so the cell type and images
     * are left out of the string.
     */
    public String getItemJSON() {
        Gson gson = new Gson();
        ItemObjectJSON item = new ItemObjectJSON(this);
        return gson.toJson(item);
    }

    /**
     * Gson-facing mirror of ItemObject's scalar fields; its field names become the JSON keys.
     */
    private class ItemObjectJSON {
        public String identity = "";
        public String reference = "";
        public String description = "";
        public String barcode = "";
        public float tax = 0.00f;
        public float cost = 0.00f;
        public float price = 0.00f;
        public int active = 0;
        public float price_a = 0.00f;
        public float price_b = 0.00f;
        public float price_c = 0.00f;
        public float price_d = 0.00f;
        public String tags = "";
        public String packagesize = "";

        public ItemObjectJSON(ItemObject item) {
            this.identity = item.identity;
            this.reference = item.reference;
            this.description = item.description;
            this.barcode = item.barcode;
            this.tax = item.tax;
            this.cost = item.cost;
            this.price = item.price;
            this.active = item.active;
            this.price_a = item.price_a;
            this.price_b = item.price_b;
            this.price_c = item.price_c;
            this.price_d = item.price_d;
            this.tags = item.tags;
            this.packagesize = item.packagesize;
        }
    }
}
