/*
 * Holds one line of a sale or refund document and converts it between six forms: a local database
 * cursor row, a server JSON object (read whole with org.json or streamed with Jackson), an Android
 * Parcel, a Gson string and ContentValues for insertion. Every constructor except the Parcel one
 * sets the same detail cell type. When a line is built from an item, itemRefresh copies the item's
 * values, sets quantity to 1 and recomputes the total. setRelatedDetailForCreate turns this object
 * into a refund line that points back to an original sale line through refundid. After JSON loads,
 * normalizeDecimals rounds the money fields, and the Parcel reader and writer must keep the same
 * field order.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSaleObject extends RootObject {

    public int identity = 0;
    /**
     * Identity of the original sale line when this object is a refund line, set by
     * setRelatedDetailForCreate.
     */
    public int refundid = 0;
    public String documentid = "";
    public String reference = "";
    public String itemid = "";
    public String description = "";
    public int quantity = 0;
    public float cost = 0;
    public float price = 0;
    public float total = 0;
    public float tax = 0;
    /**
     * Units already returned from this line, read from the JSON key "returned" and from cursor
     * column 8.
     */
    public int refund = 0;
    /**
     * Units still open for refund, set only in setRelatedDetailForCreate; carried in the Parcel
     * and the Gson output but not written by insertBulkDocumentDetail.
     */
    public int available = 0;
    public ItemObject itemObject = new ItemObject();
    /**
     * Holds the detailType passed to a constructor; setRelatedDetailForCreate sets it to
     * DETAIL_TYPE_REFUND.
     */
    public String detailType = "";
    /**
     * relatedQuantity and relatedTotal hold the original sale line's quantity and total while a
     * refund line is built.
     */
    public int relatedQuantity = 0;
    public float relatedTotal = 0;
    public int sync = 0;
    public String comment = "";
    /**
     * stock and reserve are set to 0 on JSON loads and are not read from the cursor or written to
     * the database.
     */
    public int stock = 0;
    public int reserve = 0;

    public static final String DETAIL_TYPE_SALE = "DETAIL_TYPE_SALE";
    public static final String DETAIL_TYPE_REFUND = "DETAIL_TYPE_REFUND";


    /**
     * The item is copied first, then itemRefresh fills the line from it; if the copied item has an
     * empty identity, every line field keeps its default.
     */
    public DetailSaleObject(ItemObject itemObject) {
        super();
        celltype = "CELLTYPE_DETAIL_SALE";
        this.itemObject = new ItemObject(itemObject);
        itemRefresh();
    }

    public DetailSaleObject(String detailType) {
        super();
        celltype = "CELLTYPE_DETAIL_SALE";
        this.detailType = detailType;
    }

    /**
     * itemObject, available, relatedQuantity and relatedTotal are not copied, so they keep their
     * field defaults (an empty ItemObject and zeros).
     */
    public DetailSaleObject(DetailSaleObject detailSaleObject) {
        super();
        celltype = "CELLTYPE_DETAIL_SALE";
        detailType = detailSaleObject.detailType;
        identity = detailSaleObject.identity;
        documentid = detailSaleObject.documentid;
        reference = detailSaleObject.reference;
        itemid = detailSaleObject.itemid;
        description = detailSaleObject.description;
        quantity = detailSaleObject.quantity;
        refund = detailSaleObject.refund;
        price = detailSaleObject.price;
        cost = detailSaleObject.cost;
        tax = detailSaleObject.tax;
        total = detailSaleObject.total;
        sync = detailSaleObject.sync;
        refundid = detailSaleObject.refundid;
        comment = detailSaleObject.comment;
        stock = detailSaleObject.stock;
        reserve = detailSaleObject.reserve;
    }

    /**
     * Expects the cursor columns in this exact order, 0 through 13. The item is then loaded again
     * by itemid, and stock and reserve stay 0.
     */
    public DetailSaleObject(Context context, Cursor cursor, String detailType) {
        super();
        celltype = "CELLTYPE_DETAIL_SALE";
        this.detailType = detailType;
        documentid = cursor.getString(0);
        reference = cursor.getString(1);
        itemid = cursor.getString(2);
        description = cursor.getString(3);
        quantity = cursor.getInt(4);
        cost = cursor.getFloat(5);
        price = cursor.getFloat(6);
        total = cursor.getFloat(7);
        refund = cursor.getInt(8);
        tax = cursor.getFloat(9);
        sync = cursor.getInt(10);
        identity = cursor.getInt(11);
        refundid = cursor.getInt(12);
        comment = cursor.getString(13);
        itemObject = new ItemObject(context, itemid);
    }

    /**
     * Each getter throws JSONException when its key is missing. sync is set to 1 instead of being
     * read, and total and tax are rounded before the constructor returns.
     */
    public DetailSaleObject(String detailType, JSONObject obj) throws JSONException {
        super();
        celltype = "CELLTYPE_DETAIL_SALE";
        this.detailType = detailType;
        identity = obj.getInt("id");
        documentid = obj.getString("documentid");
        reference = obj.getString("reference");
        itemid = obj.getString("itemid");
        description = obj.getString("description");
        quantity = obj.getInt("quantity");
        refund = obj.getInt("returned");
        price = (float) obj.getDouble("price");
        cost = (float) obj.getDouble("cost");
        tax = (float) obj.getDouble("tax");
        total = (float) obj.getDouble("total");
        sync = 1;
        comment = obj.getString("comment");
        stock = 0;
        reserve = 0;
        normalizeDecimals();
    }


    //JSON PARSING FUNCTION
    public JsonParser loadFromParser(JsonParser jp) throws IOException {
        // Walks tokens until the end of the object or array. When the current token's name matches
        // a known key, it steps to the value token and parses that token's text; Integer.parseInt
        // and Float.parseFloat throw NumberFormatException on non-numeric text. Other tokens are
        // passed over one at a time. The parser is returned on the closing token.
        JsonToken current = jp.currentToken();
        while (current != JsonToken.END_OBJECT && current != JsonToken.END_ARRAY) {
            String name = jp.getCurrentName();
            if ("id".equals(name)) {
                jp.nextToken();
                identity = Integer.parseInt(jp.getText());
            }
            if ("documentid".equals(name)) {
                jp.nextToken();
                documentid = jp.getText();
            }
            if ("reference".equals(name)) {
                jp.nextToken();
                reference = jp.getText();
            }
            if ("itemid".equals(name)) {
                jp.nextToken();
                itemid = jp.getText();
            }
            if ("description".equals(name)) {
                jp.nextToken();
                description = jp.getText();
            }
            if ("quantity".equals(name)) {
                jp.nextToken();
                quantity = Integer.parseInt(jp.getText());
            }
            if ("returned".equals(name)) {
                jp.nextToken();
                refund = Integer.parseInt(jp.getText());
            }
            if ("price".equals(name)) {
                jp.nextToken();
                price = Float.parseFloat(jp.getText());
            }
            if ("cost".equals(name)) {
                jp.nextToken();
                cost = Float.parseFloat(jp.getText());
            }
            if ("tax".equals(name)) {
                jp.nextToken();
                tax = Float.parseFloat(jp.getText());
            }
            if ("total".equals(name)) {
                jp.nextToken();
                total = Float.parseFloat(jp.getText());
                // These steps run only when "total" is read, so a tax value that appears after
                // total in the object is kept as parsed and not rounded.
                sync = 1;
                stock = 0;
                reserve = 0;
                normalizeDecimals();
            }
            if ("comment".equals(name)) {
                jp.nextToken();
                comment = jp.getText();
            }
            // After a matched field this moves past its value token; otherwise it moves to the
            // next name.
            current = jp.nextToken();
        }
        return jp;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a field added to one
     * must be added at the same position in the other.
     */
    private DetailSaleObject(Parcel in){

        celltype = in.readString();
        documentid = in.readString();
        description = in.readString();
        reference = in.readString();
        itemid = in.readString();
        quantity = in.readInt();
        cost = in.readFloat();
        price = in.readFloat();
        total = in.readFloat();
        refund = in.readInt();
        tax = in.readFloat();
        itemObject = in.readParcelable(getClass().getClassLoader());
        detailType = in.readString();
        available = in.readInt();
        relatedQuantity = in.readInt();
        relatedTotal = in.readFloat();
        sync = in.readInt();
        identity = in.readInt();
        refundid = in.readInt();
        comment = in.readString();
        stock = in.readInt();
        reserve = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(celltype);
        dest.writeString(documentid);
        dest.writeString(description);
        dest.writeString(reference);
        dest.writeString(itemid);
        dest.writeInt(quantity);
        dest.writeFloat(cost);
        dest.writeFloat(price);
        dest.writeFloat(total);
        dest.writeInt(refund);
        dest.writeFloat(tax);
        // The nested item is written as its own Parcelable, and the constructor above reads it
        // back with this class's loader.
        dest.writeParcelable(itemObject, 0);
        dest.writeString(detailType);
        dest.writeInt(available);
        dest.writeInt(relatedQuantity);
        dest.writeFloat(relatedTotal);
        dest.writeInt(sync);
        dest.writeInt(identity);
        dest.writeInt(refundid);
        dest.writeString(comment);
        dest.writeInt(stock);
        dest.writeInt(reserve);

    }


    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<DetailSaleObject> CREATOR = new Parcelable.Creator<DetailSaleObject>() {
        @Override
        public DetailSaleObject createFromParcel(Parcel in) {
            return new DetailSaleObject(in);
        }

        @Override
        public DetailSaleObject[] newArray(int size) {
            return new DetailSaleObject[size];
        }
    };


    /**
     * Tax is not included and the result is not rounded; for example, quantity 3 at price 2.5
     * gives a total of 7.5.
     */
    public void calculateTotal(){
        total = quantity * price;
    }

    /**
     * Returns without change when there is no item or its identity is empty. Otherwise it
     * overwrites the line from the item and sets quantity to 1, so an item priced 4.99 gives a
     * total of 4.99.
     */
    public void itemRefresh(){
        if (itemObject == null) {
            return;
        }

        if (Utility.isEmpty(itemObject.identity)) {
            return;
        }

        itemid = itemObject.identity;
        description = itemObject.description;
        price = itemObject.price;
        cost = itemObject.cost;
        quantity = 1;
        reference = itemObject.reference;
        tax = itemObject.tax;
        calculateTotal();
    }

    /**
     * Turns this object into an empty refund line for the given sale line. documentid, quantity
     * and total are cleared, and itemObject refers to the same instance as the source. available
     * becomes the absolute difference between units sold and units refunded: 5 sold with 2
     * refunded gives 3.
     */
    public void setRelatedDetailForCreate(DetailSaleObject detailSaleObject) {
        detailType = DetailSaleObject.DETAIL_TYPE_REFUND;
        celltype = detailSaleObject.celltype;
        documentid = "";
        description = detailSaleObject.description;
        reference = detailSaleObject.reference;
        itemid = detailSaleObject.itemid;
        quantity = 0;
        cost = detailSaleObject.cost;
        price = detailSaleObject.price;
        total = 0;
        refund = detailSaleObject.refund;
        tax = detailSaleObject.tax;
        itemObject = detailSaleObject.itemObject;
        available = Math.abs(detailSaleObject.quantity - detailSaleObject.refund);
        relatedQuantity = detailSaleObject.quantity;
        relatedTotal = detailSaleObject.total;
        sync = detailSaleObject.sync;
        refundid = detailSaleObject.identity;
        comment = detailSaleObject.comment;
    }

    /**
     * Serializes through the helper class below, which embeds the item as its own JSON string
     * instead of as a nested object.
     */
    public String getDetailSaleObjectJSON() {
        Gson gson = new Gson();
        DetailSaleObjectJSON detailSaleObjectJSON = new DetailSaleObjectJSON(this);
        return gson.toJson(detailSaleObjectJSON);
    }

    /**
     * Flat mirror of the outer fields that Gson serializes; itemObject is a String here.
     */
    private class DetailSaleObjectJSON {
        public int identity = 0;
        public int refundid = 0;
        public String documentid = "";
        public String reference = "";
        public String itemid = "";
        public String description = "";
        public int quantity = 0;
        public float cost = 0;
        public float price = 0;
        public float total = 0;
        public float tax = 0;
        public int refund = 0;
        public int available = 0;
        public String itemObject = "";
        public String detailType = "";
        public int relatedQuantity = 0;
        public float relatedTotal = 0;
        public int sync = 0;
        public String comment = "";
        public int stock = 0;
        public int reserve = 0;

        public DetailSaleObjectJSON(DetailSaleObject detailSaleObject) {
            identity = detailSaleObject.identity;
            refundid = detailSaleObject.refundid;
            documentid = detailSaleObject.documentid;
            reference = detailSaleObject.reference;
            itemid = detailSaleObject.itemid;
            description  = detailSaleObject.description;
            quantity = detailSaleObject.quantity;
            cost = detailSaleObject.cost;
            price = detailSaleObject.price;
            total = detailSaleObject.total;
            tax = detailSaleObject.tax;
            refund = detailSaleObject.refund;
            available = detailSaleObject.available;
            // The item's JSON text is stored as a string value, so Gson escapes it inside the
            // outer JSON.
            itemObject = detailSaleObject.itemObject.getItemJSON();
            detailType = detailSaleObject.detailType;
            relatedQuantity = detailSaleObject.relatedQuantity;
            relatedTotal = detailSaleObject.relatedTotal;
            sync = detailSaleObject.sync;
            comment = detailSaleObject.comment;
            stock = detailSaleObject.stock;
            reserve = detailSaleObject.reserve;
        }

    }


    //METHOD CREATES A VALUES OBJECT TO INSERT THEM INTO DATABASE
    public void insertBulkDocumentDetail(DataBaseManager databaseManager, boolean softSyncing){
        // The column names differ in places, for example description goes to "itemdescription".
        // detailType, available, related values, stock and reserve are not stored. softSyncing is
        // passed unchanged to the database manager.
        ContentValues values = new ContentValues();
        values.put("documentid",documentid);
        values.put("reference", reference);
        values.put("itemid",itemid);
        values.put("itemdescription",description);
        values.put("quantity",quantity);
        values.put("cost",cost);
        values.put("price",price);
        values.put("total",total);
        values.put("refund",refund);
        values.put("tax",tax);
        values.put("sync",sync);
        values.put("identity",identity);
        values.put("refundid",refundid);
        values.put("comment", comment);
        databaseManager.insertSaleDetail(values, softSyncing);
    }

    /**
     * Only total, tax and relatedTotal are rounded; price and cost keep their full float values.
     */
    public void normalizeDecimals(){
        total = Utility.roundValue(total);
        tax = Utility.roundValue(tax);
        relatedTotal = Utility.roundValue(relatedTotal);
    }

    /**
     * Built on each call from Utility.generateDocumentNumber with a fixed prefix and not stored on
     * the object.
     */
    public String getApprovalReference() {
        return "DETAILSALE-" + String.valueOf(Utility.generateDocumentNumber());
    }

}
