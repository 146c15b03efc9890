/*
 * Links one payment document to one charge it settles, along with the amount applied, discount,
 * tax, charge balance and a sync flag. Instances come from a database row, from JSON (with or
 * without looking the two documents up), from a streaming Jackson parser, from a parcel or by
 * copying another instance. insertBulkDocumentDetail writes the identities and amounts back as a
 * row. Rounding goes through normalizeDecimals, and isFullPayment uses rounded sums to decide
 * whether discount plus total covers the charge balance.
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPaymentObject extends RootObject {

	public PaymentObject primaryDocument = new PaymentObject();
	public ChargesObject relatedDocument = new ChargesObject();
	public float 		 total				= 0.0f;
	public int 			 sync 				= 0;
	public float 		 discount 	    	= 0.0f;
	public float 		 tax 	    		= 0.0f;
	public float		 chargebalance 		= 0.0f;
	
	public DetailPaymentObject( 
	){
		super();
		celltype = "CELLTYPE_DETAIL_PAYMENT";
	}

	/**
	 * Columns 0 and 1 give the payment document's id and reference, column 2 gives the charge id,
	 * and columns 4 to 8 give the amounts and sync flag. When either lookup returns no cursor, the
	 * default empty object from the field initializer stays in place.
	 */
	public DetailPaymentObject(Context context, Cursor cursor){
		super();
		celltype = "CELLTYPE_DETAIL_PAYMENT";

		DataBaseManager db = Utility.getDataBaseInstance(context);
		Cursor cur = db.getPaymentDocument(cursor.getString(0), cursor.getString(1));
	    
	    if (cur != null) {
        	cur.moveToFirst();
        	primaryDocument = new PaymentObject(context, cur);
        	cur.close();
	    }
	    
	    String relatedDocumentId 	= cursor.getString(2);
	    String relatedReference 	= cursor.getString(3);

	    cur = db.getCharge(relatedDocumentId);
	    
	    if (cur != null) {
        	cur.moveToFirst();
        	relatedDocument = new ChargesObject(context, cur);
        	cur.close();
	    }

		total 			= cursor.getFloat(4);
		sync 			= cursor.getInt(5);
		discount 		= cursor.getFloat(6);
		tax 	    	= cursor.getFloat(7);
		chargebalance 	= cursor.getFloat(8);

	}
	
	public DetailPaymentObject(
			Context 		context,
			JSONObject 	jo
	) throws JSONException{
		super();
		celltype = "CELLTYPE_DETAIL_PAYMENT";
		DataBaseManager db = Utility.getDataBaseInstance(context);

		// Looks the payment up with an empty reference. sync is forced to 1, and the optional
		// amounts stay 0 when their keys are missing; a missing primarydocumentid,
		// relateddocumentid or total throws JSONException.
		Cursor cur = db.getPaymentDocument(jo.getString("primarydocumentid"), "");
	    
	    if (cur != null) {
        	cur.moveToFirst();
        	primaryDocument = new PaymentObject(context, cur);
        	cur.close();
	    }

	    cur = db.getCharge(jo.getString("relateddocumentid"));
	    
	    if (cur != null) {
        	cur.moveToFirst();
        	relatedDocument = new ChargesObject(context, cur);
        	cur.close();
	    }

		total = (float) jo.getDouble("total");
		sync = 1;
		
		if (jo.has("discount"))
			discount = (float) jo.getDouble("discount");
		
		if (jo.has("tax"))
			tax = (float) jo.getDouble("tax");

		if (jo.has("chargebalance"))
			chargebalance = (float) jo.getDouble("chargebalance");

		normalizeDecimals();
	}

	/** Create a new object using the data stored in a Parcel */
	private DetailPaymentObject(Parcel source) {

		celltype = source.readString();
		
		// Both nested objects are read with this class's class loader, in the order writeToParcel
		// wrote them.
		primaryDocument = source.readParcelable(getClass().getClassLoader());
		relatedDocument = source.readParcelable(getClass().getClassLoader());

		total 			= source.readFloat();
		sync 			= source.readInt();
		discount 		= source.readFloat();
		tax 	    	= source.readFloat();
		chargebalance 	= source.readFloat();
	}
	
	public DetailPaymentObject(
			DetailPaymentObject po
	){
		super();
		celltype = "CELLTYPE_DETAIL_PAYMENT";

		// The two document objects are shared with po, not copied, so a change made through either
		// instance shows in both.
		primaryDocument = po.primaryDocument;
		relatedDocument = po.relatedDocument;
		
		total 			= po.total;
		sync 			= po.sync;
		discount 		= po.discount;
		tax 	    	= po.tax;
		chargebalance 	= po.chargebalance;
	}

	public DetailPaymentObject(
			JSONObject 	jo
	) throws JSONException{
		super();
		celltype = "CELLTYPE_DETAIL_PAYMENT";
		
	    // Sets only the identities, with empty references, and does no database lookup, so the
	    // other fields of both documents keep their defaults.
	    primaryDocument.identity = jo.getString("primarydocumentid");
	    primaryDocument.reference = "";
	    
	    relatedDocument.identity = jo.getString("relateddocumentid");
	    relatedDocument.reference = "";

		total = (float) jo.getDouble("total");
		sync = 1;
		
		if (jo.has("discount"))
			discount = (float) jo.getDouble("discount");
		
		if (jo.has("tax"))
			tax = (float) jo.getDouble("tax");

		if (jo.has("chargebalance"))
			chargebalance = (float) jo.getDouble("chargebalance");

		normalizeDecimals();
	}
	
	public JsonParser loadFromParser(JsonParser parser) throws IOException{

		JsonToken current = parser.currentToken();

		// Stops on the first END_OBJECT or END_ARRAY token and returns the parser still positioned
		// on that token. Each known field advances one token to its value before reading the
		// value's text.
		while(current != JsonToken.END_OBJECT && current != JsonToken.END_ARRAY){
			String field = parser.getCurrentName();

			if ("primarydocumentid".equals(field)){
				parser.nextToken();
				primaryDocument.identity = parser.getText();
				primaryDocument.reference = "";
			}
			if ("relateddocumentid".equals(field)){
				parser.nextToken();
				relatedDocument.identity = parser.getText();
				relatedDocument.reference = "";
			}
			// Rounding runs when total is read, so a discount, tax or charge balance that appears
			// after total in the input keeps its parsed value unrounded. Float.parseFloat throws
			// NumberFormatException on non-numeric text.
			if("total".equals(field)){
				parser.nextToken();
				total = Float.parseFloat(parser.getText());
				sync = 1;
				normalizeDecimals();
			}
			if("discount".equals(field)){
				parser.nextToken();
				discount = Float.parseFloat(parser.getText());
			}
			if("tax".equals(field)){
				parser.nextToken();
				tax = Float.parseFloat(parser.getText());
			}
			if("chargebalance".equals(field)){
				parser.nextToken();
				chargebalance = Float.parseFloat(parser.getText());
			}
			current = parser.nextToken();
		}

		return parser;

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    
	    dest.writeString(celltype);
	    
	    // Nested documents are written with flags 0, and the Parcel constructor reads them back in
	    // this same order, before the amounts.
	    dest.writeParcelable(primaryDocument, 0);
	    dest.writeParcelable(relatedDocument, 0);
	    
		dest.writeFloat(total);
		dest.writeInt(sync);
		dest.writeFloat(discount);
		dest.writeFloat(tax);
		dest.writeFloat(chargebalance);

	}
	
	/** Parcelable.Creator that instantiates DetailPaymentObject objects */
	public static final Parcelable.Creator<DetailPaymentObject> CREATOR = new Parcelable.Creator<DetailPaymentObject>() {
		public DetailPaymentObject createFromParcel(Parcel source) {
			return new DetailPaymentObject(source);
		}

		public DetailPaymentObject[] newArray(int size) {
			return new DetailPaymentObject[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rounds discount plus total and the charge balance separately, then passes 0.01 as the
	 * tolerance. For example, total 90 and discount 10 against a balance of 100 give 100 and 100,
	 * a full payment, while a balance of 120 does not.
	 */
	public boolean isFullPayment(){
		return Utility.equalsValuesWithTolerance(
				Utility.roundValue(discount + total),
				Utility.roundValue(chargebalance),
				0.01f );
	}
	
	public void normalizeDecimals(){
		total 			= Utility.roundValue(total);
		discount 		= Utility.roundValue(discount);
		tax 	    	= Utility.roundValue(tax);
		chargebalance 	= Utility.roundValue(chargebalance);
	}


	public void insertBulkDocumentDetail(
			DataBaseManager db, 
			boolean softsync
		) {
		
		// The keys are the column names of the payment detail row. Amounts are stored as they are,
		// without calling normalizeDecimals, and softsync is passed through unchanged to
		// insertPaymentDetail.
		ContentValues cv = new ContentValues();
				
		cv.put("primaryDocumentId", primaryDocument.identity);
		cv.put("primaryReference", primaryDocument.reference);

		cv.put("relatedDocumentId", relatedDocument.identity);
		cv.put("relatedReference", relatedDocument.reference);
		
		cv.put("total", total);
		cv.put("sync", sync);
		cv.put("chargebalance", chargebalance);
		cv.put("discount", discount); 
		cv.put("tax", tax);

		db.insertPaymentDetail(cv, softsync);
	}
	
}
