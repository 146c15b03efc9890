/*
 * Models one sale document, with its header, detail lines and linked documents, and builds it from
 * several sources. It can load from a database cursor (full, quick or simple), from a JSONObject
 * with or without a Context, from a streaming Jackson parser during bulk sync, from a Parcel, or
 * as a deep copy. The Context paths resolve client, seller, warehouse, payment and currency
 * through their Context constructors and can follow a related document into the database; the
 * context-free paths keep bare identifiers. calculateTotal derives the header money fields from
 * the details, and createDocument or updateDocument write the header through DataBaseManager and
 * then rebuild the detail rows in createDetails. getSaleJSON serializes a flattened copy through
 * the inner SaleObjectJSON with Gson.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleObject extends RootObject {

	// Cabecera
	public String identity = "";
	/**
	 * An empty document marks a soft record: loadFromParser then calls buildSoftDocument, and
	 * insertBulkDocument writes only id and document.
	 */
	public String document = "";
	/**
	 * Key for deleteDocument, removeDraftFlag and requestApproval, and the fallback identifier
	 * when identity is empty.
	 */
	public String reference = "";
	public ClientObject client = new ClientObject();
	/**
	 * Each BoundObject carries its bound-type literal; the same literal is passed again whenever a
	 * constructor replaces the instance.
	 */
	public BoundObject seller = new BoundObject("BOUND_TYPE_SELLER");
	public BoundObject wherehouse = new BoundObject("BOUND_TYPE_WHEREHOUSE");
	public PaymentTypeObject paymentType = new PaymentTypeObject();
	public BoundObject currencyType = new BoundObject("BOUND_TYPE_CURRENCY");
	/**
	 * Only the value of each RateObject is stored or sent; the type literal keeps the four rates
	 * apart.
	 */
	public RateObject currencyRate = new RateObject("RATE_TYPE_CURRENCY", 0.00f);
	public RateObject taxRate = new RateObject("RATE_TYPE_TAX", 0.00f);
	public RateObject discountMoney = new RateObject("RATE_TYPE_DISCOUNTMONEY", 0.00f);
	public RateObject discountPercent = new RateObject("RATE_TYPE_DISCOUNTPERCENT", 0.00f);
	public String dateTime = "";
	public float subTotal = 0;
	public float discountTotal = 0;
	public float taxTotal = 0;
	public float total = 0;
	public ArrayList<DetailSaleObject> details = new ArrayList<DetailSaleObject>();
	/**
	 * Read from cursor column 17; the JSON and parser paths always force it to 1.
	 */
	public int sync = 0;
	public long number = 0;
	/**
	 * Code in this class reads only index 0 of this list, for the related id and reference it
	 * stores and sends.
	 */
	public ArrayList<SaleObject> relatedDocuments = new ArrayList<>();
	/**
	 * Set by calculatePending. Both values travel through the Parcel but are not passed to
	 * insertSale, updateSale or the JSON body.
	 */
	public boolean showPending = false;
	public float pending = 0;
	public String ncf = "";
	public String ncfType = "";
	public int editable = 0;
	public String comment = "";
	public String user = "";
	public ApprovalObject approval = new ApprovalObject();
	public String flags = "";
	/**
	 * Read from cursor column 27. The JSON and parser paths force 0, and removeDraftFlag clears it
	 * in the database by reference.
	 */
	public int draft = 0;

	// Inicializar los datos por defecto
	public SaleObject() {

		// Field initializers already ran, so these assignments give the same defaults again. Every
		// nested object is non-null after this constructor.
		identity = "";
		document = "";
		reference = "";
		client = new ClientObject();
		seller = new BoundObject("BOUND_TYPE_SELLER");
		wherehouse = new BoundObject("BOUND_TYPE_WHEREHOUSE");
		paymentType = new PaymentTypeObject();
		currencyType = new BoundObject("BOUND_TYPE_CURRENCY");
		currencyRate = new RateObject("RATE_TYPE_CURRENCY", 0.00f);
		taxRate = new RateObject("RATE_TYPE_TAX", 0.00f);
		discountMoney = new RateObject("RATE_TYPE_DISCOUNTMONEY", 0.00f);
		discountPercent = new RateObject("RATE_TYPE_DISCOUNTPERCENT", 0.00f);
		dateTime = "";
		subTotal = 0 ;
		discountTotal = 0 ;
		taxTotal = 0 ;
		total = 0 ;
		details = new ArrayList<DetailSaleObject>();
		sync = 0;
		number = 0;
		relatedDocuments = new ArrayList<>();
		showPending = false;
		pending = 0;
		ncf = "";
		ncfType = "";
		editable = 0;
		comment = "";
		user = "";
		approval = new ApprovalObject();
		flags = "";
		draft = 0;

		// Every constructor except the Parcel one sets this literal; the Parcel constructor reads
		// it back from the stream instead.
		this.celltype = "CELLTYPE_DOCUMENT_SALE";
	}

	// Inicializar con un cursor de sale header
	public SaleObject(Context context, Cursor cursorHeader) {
		// The cursor must already sit on a header row. Columns are read by fixed index 0 to 27, so
		// the query's column order is part of the contract.
		buildWithData(context, cursorHeader, false, false);
	}

	// Inicializar con un cursor de sale header
	public SaleObject(Context context, Cursor cursorHeader, boolean quickLoad) {
		// quickLoad true reads only a subset of columns and never follows the related document.
		buildWithData(context, cursorHeader, quickLoad, false);
	}

	// Inicializar con un cursor de sale header
	public SaleObject(Context context, Cursor cursorHeader, boolean quickLoad, boolean simpleLoad) {
		// simpleLoad only changes how the related document is loaded; see buildWithData.
		buildWithData(context, cursorHeader, quickLoad, simpleLoad);
	}

	// Inicializar el documento con JSON
	public SaleObject(Context context, JSONObject jsonSale) throws JSONException {

		this.celltype = "CELLTYPE_DOCUMENT_SALE";
		// JSONObject getters throw JSONException when a key is absent, so each of these keys is
		// required in this constructor.
		this.identity = jsonSale.getString("id");
		this.document = jsonSale.getString("document");
		this.number = jsonSale.getLong("documentnumber");
		this.reference = jsonSale.getString("reference");
		// The Context overloads receive the id; the context-free JSONObject constructor below
		// passes only the id.
		this.client = new ClientObject(context, jsonSale.getString("clientid"));
		this.seller = new BoundObject(context, jsonSale.getString("sellerid"),
				"BOUND_TYPE_SELLER");
		this.wherehouse = new BoundObject(context,
				jsonSale.getString("warehouseid"), "BOUND_TYPE_WHEREHOUSE");
		this.paymentType = new PaymentTypeObject(context,
				jsonSale.getString("paymenttypeid"));
		this.currencyType = new BoundObject(context,
				jsonSale.getString("currencytypeid"), "BOUND_TYPE_CURRENCY");
		this.currencyRate = new RateObject("RATE_TYPE_CURRENCY",
				(float) jsonSale.getDouble("currencyrate"));
		this.taxRate = new RateObject("RATE_TYPE_TAX",
				jsonSale.getInt("tax"));
		this.discountMoney = new RateObject("RATE_TYPE_DISCOUNTMONEY",
				(float) jsonSale.getDouble("discountmoney"));
		this.discountPercent = new RateObject("RATE_TYPE_DISCOUNTPERCENT",
				(float) jsonSale.getDouble("discountpercent"));
		this.dateTime = jsonSale.getString("documentdatetime");
		this.subTotal = (float) jsonSale.getDouble("subtotal");
		this.discountTotal = (float) jsonSale.getDouble("discounttotal");
		this.taxTotal = (float) jsonSale.getDouble("taxtotal");
		this.total = (float) jsonSale.getDouble("total");

		// Whatever the JSON holds, a document built here is flagged sync 1 and draft 0.
		this.sync = 1;
		this.draft = 0;

		this.ncf = jsonSale.getString("ncf");
		this.ncfType = jsonSale.getString("ncftype");
		this.editable = jsonSale.getInt("editable");
		this.comment = jsonSale.getString("comment");
		this.user = jsonSale.getString("user");

		// Buscar si existe relacionado
		if (jsonSale.has("relatedindicedoc") && !jsonSale.isNull("relatedindicedoc")) {
			// Looks up the related document by id only, with an empty reference. The full cursor
			// constructor then loads it, and that may in turn load its own related document.
			Cursor relatedDoc = Utility.getDataBaseInstance(context).getSaleDocument(jsonSale.getString("relatedindicedoc"), "");
			if (relatedDoc != null) {
				// The list holds at most this one entry afterwards.
				relatedDocuments.clear();
				relatedDoc.moveToFirst();
				relatedDocuments.add(new SaleObject(context, relatedDoc));
				// The cursor is closed only after the SaleObject has copied its columns.
				relatedDoc.close();
			}
		}

		// Ciclo por el detalle
		JSONArray detailArray = jsonSale.getJSONArray("detail");
		// Each element becomes a sale-type detail. An empty array leaves details empty, and a
		// missing "detail" key throws.
		for (int i = 0; i < detailArray.length(); i++) {
			
			JSONObject detailObject = detailArray.getJSONObject(i);
			DetailSaleObject detail = new DetailSaleObject("DETAIL_TYPE_SALE", detailObject);
			this.details.add(detail);
		}

		// Redondear valores
		normalizeDecimals();
	}

	// Instancia del object solo con el identificador
	public SaleObject(String id) {
		// Only identity and celltype change; every other field keeps its initializer default. The
		// JSON and parser paths use this form as a placeholder for a related document.
		this.celltype = "CELLTYPE_DOCUMENT_SALE";
		this.identity = id;
	}

	// Clonar una instance de SaleObject
	public SaleObject(SaleObject cloneSale) {

		// Datos comunes
		this.celltype = "CELLTYPE_DOCUMENT_SALE";
		// Strings are shared, since they are immutable. Nested objects are copied through their
		// own copy constructors so edits on the copy do not reach the source. showPending and
		// pending are not copied and stay false and 0.
		this.identity = cloneSale.identity;
		this.document = cloneSale.document;
		this.number = cloneSale.number;
		this.reference = cloneSale.reference;
		this.client = new ClientObject(cloneSale.client);
		this.seller = new BoundObject(cloneSale.seller);
		this.wherehouse = new BoundObject(cloneSale.wherehouse);
		this.paymentType = new PaymentTypeObject(cloneSale.paymentType);
		this.currencyType = new BoundObject(cloneSale.currencyType);
		this.currencyRate = new RateObject(cloneSale.currencyRate);
		this.taxRate = new RateObject(cloneSale.taxRate);
		this.discountMoney = new RateObject(cloneSale.discountMoney);
		this.discountPercent = new RateObject(cloneSale.discountPercent);
		this.dateTime = cloneSale.dateTime;
		this.subTotal = cloneSale.subTotal;
		this.discountTotal = cloneSale.discountTotal;
		this.taxTotal = cloneSale.taxTotal;
		this.total = cloneSale.total;
		this.sync = cloneSale.sync;
		this.ncf = cloneSale.ncf;
		this.ncfType = cloneSale.ncfType;
		this.editable = cloneSale.editable;
		this.comment = cloneSale.comment;
		this.user = cloneSale.user;
		this.approval = new ApprovalObject(cloneSale.approval);
		this.flags = cloneSale.flags;
		this.draft = cloneSale.draft;

		// Copiar documentos relacionados
		this.relatedDocuments = new ArrayList<SaleObject>();
		for (int i = 0; i < cloneSale.relatedDocuments.size(); i++) {
			// Recursive copy: each related document is cloned with its own related documents and
			// details.
			this.relatedDocuments.add(new SaleObject(cloneSale.relatedDocuments.get(i)));
		}

		// Copiar el detalle de la venta
		this.details = new ArrayList<DetailSaleObject>();
		for (int i = 0; i < cloneSale.details.size(); i++) {
			
			DetailSaleObject originalDetail = cloneSale.details.get(i);
			// Each detail is copied as well, so changing quantities on the clone leaves the
			// source's lines untouched.
			DetailSaleObject cloneDocument = new DetailSaleObject(originalDetail);
			this.details.add(cloneDocument);
		}
	}

	// Inicializar una instance de JSONObject
	public SaleObject(JSONObject jsonSale) throws JSONException {

		// Informacion basica
		this.celltype = "CELLTYPE_DOCUMENT_SALE";
		// "id" is the only key this constructor always requires.
		this.identity = jsonSale.getString("id");

		// Se esta instanciando de una forma soft
		if (!jsonSale.has("document")) {
			// JSON without "document" yields a soft object. Its nested objects, related list and
			// details are null afterwards, so only identity and celltype stay usable.
			this.buildSoftDocument();
			return;
		}

		this.document = jsonSale.getString("document");
		this.number = jsonSale.getLong("documentnumber");
		this.reference = jsonSale.getString("reference");
		// No Context is available, so nested objects hold only the identifier and no looked-up
		// names.
		this.client = new ClientObject(jsonSale.getString("clientid"));
		this.seller = new BoundObject(jsonSale.getString("sellerid"),
				"BOUND_TYPE_SELLER");
		this.wherehouse = new BoundObject(jsonSale.getString("warehouseid"),
				"BOUND_TYPE_WHEREHOUSE");
		this.paymentType = new PaymentTypeObject(
				jsonSale.getString("paymenttypeid"));
		this.currencyType = new BoundObject(jsonSale.getString("currencytypeid"),
				"BOUND_TYPE_CURRENCY");
		this.currencyRate = new RateObject("RATE_TYPE_CURRENCY",
				(float) jsonSale.getDouble("currencyrate"));

		// As in the Context version, tax goes through getInt and loses any fraction.
		this.taxRate = new RateObject("RATE_TYPE_TAX", jsonSale.getInt("tax"));
		this.discountMoney = new RateObject(
				"RATE_TYPE_DISCOUNTMONEY", (float) jsonSale.getDouble("discountmoney"));
		this.discountPercent = new RateObject(
				"RATE_TYPE_DISCOUNTPERCENT", (float) jsonSale.getDouble("discountpercent"));
		this.dateTime = jsonSale.getString("documentdatetime");
		this.subTotal = (float) jsonSale.getDouble("subtotal");
		this.discountTotal = (float) jsonSale.getDouble("discounttotal");
		this.taxTotal = (float) jsonSale.getDouble("taxtotal");
		this.total = (float) jsonSale.getDouble("total");
		this.sync = 1;
		this.draft = 0;
		this.ncf = jsonSale.getString("ncf");
		this.ncfType = jsonSale.getString("ncftype");
		this.editable = jsonSale.getInt("editable");
		this.comment = jsonSale.getString("comment");
		this.user = jsonSale.getString("user");

		// Es relacionado
		if (jsonSale.has("relatedindicedoc") && !jsonSale.isNull("relatedindicedoc")) {
			this.relatedDocuments.clear();
			// The related document is an id-only placeholder and is not read from the database
			// here.
			this.relatedDocuments.add(new SaleObject(jsonSale.getString("relatedindicedoc")));
		}

		// Instanciar el detalle
		JSONArray detailArray = jsonSale.getJSONArray("detail");
		for (int i = 0; i < detailArray.length(); i++) {
			
			JSONObject detailObject = detailArray.getJSONObject(i);
			DetailSaleObject detail = new DetailSaleObject("DETAIL_TYPE_SALE", detailObject);
			this.details.add(detail);
		}

		// Redondear valores
		normalizeDecimals();
	}

	// Inicializar un PARCEL
	private SaleObject(Parcel in) {

		// The read order must match writeToParcel field by field. Adding, removing or moving a
		// field in one method without the other shifts every later value.
		this.celltype = in.readString();
		this.identity = in.readString();
		this.document = in.readString();
		this.reference = in.readString();
		// Nested Parcelables are read with this class's loader, the same one used for the lists
		// below.
		this.client = in.readParcelable(getClass().getClassLoader());
		this.seller = in.readParcelable(getClass().getClassLoader());
		this.wherehouse = in.readParcelable(getClass().getClassLoader());
		this.paymentType = in.readParcelable(getClass().getClassLoader());
		this.currencyType = in.readParcelable(getClass().getClassLoader());
		this.currencyRate = in.readParcelable(getClass().getClassLoader());
		this.taxRate = in.readParcelable(getClass().getClassLoader());
		this.discountMoney = in.readParcelable(getClass().getClassLoader());
		this.discountPercent = in.readParcelable(getClass().getClassLoader());
		this.dateTime = in.readString();
		this.subTotal = in.readFloat();
		this.discountTotal = in.readFloat();
		this.taxTotal = in.readFloat();
		this.total = in.readFloat();
		this.details = new ArrayList<DetailSaleObject>();
		// The list is created first because readList fills an existing list.
		in.readList(this.details, getClass().getClassLoader());
		this.sync = in.readInt();
		this.number = in.readLong();
		this.relatedDocuments = new ArrayList<>();
		in.readList(this.relatedDocuments, getClass().getClassLoader());
		// The boolean is stored as an int, 1 for true.
		this.showPending = in.readInt() == 1;
		this.pending = in.readFloat();
		this.ncf = in.readString();
		this.ncfType = in.readString();
		this.editable = in.readInt();
		this.comment = in.readString();
		this.user = in.readString();
		this.approval = in.readParcelable(getClass().getClassLoader());
		this.flags = in.readString();
		this.draft = in.readInt();
	}

	// Construir con datos de los cursores
	private void buildWithData(Context context, Cursor cursorHeader, boolean quick, boolean simpleLoad) {

		this.celltype = "CELLTYPE_DOCUMENT_SALE";
		// Quick mode reads columns 0–3, 12, 16–18 and 23–27. Seller, warehouse, payment type,
		// currency, the rates, subtotal, discount and tax totals keep their defaults, and related
		// documents are not followed.
		if (quick) {
			
			this.identity = cursorHeader.getString(0);
			this.document = cursorHeader.getString(1);
			this.reference = cursorHeader.getString(2);
			this.client = new ClientObject(context, cursorHeader.getString(3));
			this.dateTime = cursorHeader.getString(12);
			this.total = cursorHeader.getFloat(16);
			this.sync = cursorHeader.getInt(17);
			this.number = cursorHeader.getLong(18);
			this.editable = cursorHeader.getInt(23);
			this.comment = cursorHeader.getString(24);
			this.user = cursorHeader.getString(25);
			this.flags = cursorHeader.getString(26);
			this.draft = cursorHeader.getInt(27);

		} else {

			// Column map used by the full load: 4–7 bound ids, 8–11 rates, 12 date, 13–16 totals,
			// 17 sync, 18 number, 19–20 related keys, 21–27 the remaining fields.
			this.identity = cursorHeader.getString(0);
			this.document = cursorHeader.getString(1);
			this.reference = cursorHeader.getString(2);
			this.client = new ClientObject(context, cursorHeader.getString(3));
			this.seller = new BoundObject(context, cursorHeader.getString(4),
					"BOUND_TYPE_SELLER");
			this.wherehouse = new BoundObject(context, cursorHeader.getString(5),
					"BOUND_TYPE_WHEREHOUSE");
			this.paymentType = new PaymentTypeObject(context,
					cursorHeader.getString(6));
			this.currencyType = new BoundObject(context, cursorHeader.getString(7),
					"BOUND_TYPE_CURRENCY");
			this.currencyRate = new RateObject("RATE_TYPE_CURRENCY",
					cursorHeader.getFloat(8));
			this.taxRate = new RateObject("RATE_TYPE_TAX", cursorHeader.getFloat(9));
			this.discountMoney = new RateObject(
					"RATE_TYPE_DISCOUNTMONEY", cursorHeader.getFloat(10));
			this.discountPercent = new RateObject(
					"RATE_TYPE_DISCOUNTPERCENT", cursorHeader.getFloat(11));
			this.dateTime = cursorHeader.getString(12);
			this.subTotal = cursorHeader.getFloat(13);
			this.discountTotal = cursorHeader.getFloat(14);
			this.taxTotal = cursorHeader.getFloat(15);
			this.total = cursorHeader.getFloat(16);
			this.sync = cursorHeader.getInt(17);
			this.number = cursorHeader.getLong(18);

			// Chequear documento relacionado
			String relatedDocumentId = cursorHeader.getString(19);
			String relatedReference = cursorHeader.getString(20);

			// Buscar el cursor del documento relacionado
			if (!Utility.isEmpty(relatedDocumentId) || !Utility.isEmpty(relatedReference)) {

				// The database helper takes both keys.
				Cursor relatedDocument = Utility.getDataBaseInstance(context).getSaleDocument(relatedDocumentId, relatedReference);
				if (relatedDocument != null) {

					// Inicializar la lista
					this.relatedDocuments.clear();
					// The row is positioned before the nested constructor reads it by column
					// index.
					relatedDocument.moveToFirst();

					// Agregar el documento
					if (simpleLoad) {
						this.relatedDocuments.add(new SaleObject(context, relatedDocument, true));
					} else {
						this.relatedDocuments.add(new SaleObject(context, relatedDocument, false, true));
					}

					// Cerrar el query
					relatedDocument.close();
				}
			}

			// These columns are read after the related lookup. The nested query uses its own
			// cursor, so cursorHeader's position is unchanged.
			this.ncf = cursorHeader.getString(21);
			this.ncfType = cursorHeader.getString(22);
			this.editable = cursorHeader.getInt(23);
			this.comment = cursorHeader.getString(24);
			this.user = cursorHeader.getString(25);
			this.flags = cursorHeader.getString(26);
			this.draft = cursorHeader.getInt(27);
		}
	}

	// Cargar desde parser
	public JsonParser loadFromParser(JsonParser jsonParser, DataBaseManager bulkDatabaseInstance, boolean isSoftSync)
			throws IOException {

		// Reads one sale object field by field from a streaming parser. Each recognized field
		// calls nextToken to reach its value and then reads it with getText. Each loop pass ends
		// with a nextToken onto the next field, until the object's END_OBJECT is reached. The same
		// parser is returned so the caller can continue with the next record.
		JsonToken token;
		this.celltype = "CELLTYPE_DOCUMENT_SALE";
		token = jsonParser.nextToken();
 
		while (token != JsonToken.END_OBJECT) {
			
			// Obtener el nombre del campo
			String fieldName = jsonParser.getCurrentName();
			
			// Obtener los valores de los campos
			if ("id".equals(fieldName)) {
				token = jsonParser.nextToken();
				identity = jsonParser.getText();
			}

			if ("document".equals(fieldName)) {
				token = jsonParser.nextToken();
				document = jsonParser.getText();
			}

			if ("documentnumber".equals(fieldName)) {
				token = jsonParser.nextToken();
				// Parsed as long, matching the number field.
				number = Long.parseLong(jsonParser.getText());
			}

			if ("reference".equals(fieldName)) {
				token = jsonParser.nextToken();
				reference = jsonParser.getText();
			}

			if ("clientid".equals(fieldName)) {
				token = jsonParser.nextToken();
				client = new ClientObject(jsonParser.getText());
			}

			if ("sellerid".equals(fieldName)) {
				token = jsonParser.nextToken();
				seller = new BoundObject(jsonParser.getText(),
						"BOUND_TYPE_SELLER");
			}

			if ("warehouseid".equals(fieldName)) {
				token = jsonParser.nextToken();
				wherehouse = new BoundObject(jsonParser.getText(),
						"BOUND_TYPE_WHEREHOUSE");
			}

			if ("paymenttypeid".equals(fieldName)) {
				token = jsonParser.nextToken();
				paymentType = new PaymentTypeObject(jsonParser.getText());
			}

			if ("currencytypeid".equals(fieldName)) {
				token = jsonParser.nextToken();
				currencyType = new BoundObject(jsonParser.getText(),
						"BOUND_TYPE_CURRENCY");
			}

			if ("currencyrate".equals(fieldName)) {
				// Numeric fields are parsed from the token text with Float.parseFloat. A JSON null
				// arrives as the text "null" and throws NumberFormatException.
				token = jsonParser.nextToken();
				currencyRate = new RateObject(
						"RATE_TYPE_CURRENCY", Float.parseFloat(jsonParser.getText()));
			}

			// Unlike the JSONObject constructors, tax keeps its fraction here.
			if ("tax".equals(fieldName)) {
				token = jsonParser.nextToken();
				taxRate = new RateObject(
						"RATE_TYPE_TAX", Float.parseFloat(jsonParser.getText()));
			}

			if ("discountmoney".equals(fieldName)) {
				token = jsonParser.nextToken();
				discountMoney = new RateObject(
						"RATE_TYPE_DISCOUNTMONEY", Float.parseFloat(jsonParser.getText()));
			}

			if ("discountpercent".equals(fieldName)) {
				token = jsonParser.nextToken();
				discountPercent = new RateObject(
						"RATE_TYPE_DISCOUNTPERCENT", Float.parseFloat(jsonParser.getText()));
			}

			if ("documentdatetime".equals(fieldName)) {
				token = jsonParser.nextToken();
				dateTime = jsonParser.getText();
			}

			if ("subtotal".equals(fieldName)) {
				token = jsonParser.nextToken();
				subTotal = Float.parseFloat(jsonParser.getText());
			}

			if ("discounttotal".equals(fieldName)) {
				token = jsonParser.nextToken();
				discountTotal = Float.parseFloat(jsonParser.getText());
			}

			if ("taxtotal".equals(fieldName)) {
				token = jsonParser.nextToken();
				taxTotal = Float.parseFloat(jsonParser.getText());
			}

			if ("total".equals(fieldName)) {
				token = jsonParser.nextToken();
				total = Float.parseFloat(jsonParser.getText());
				// sync and draft are fixed when "total" arrives, and normalizeDecimals rounds only
				// the totals read so far. A subtotal that appears later in the stream is stored
				// unrounded.
				sync = 1;
				draft = 0;
				normalizeDecimals();
			}

			// Cargar datos de NCF
			if ("ncf".equals(fieldName)) {
				token = jsonParser.nextToken();
				ncf = jsonParser.getText();
			}

			if ("ncftype".equals(fieldName)) {
				token = jsonParser.nextToken();
				ncfType = jsonParser.getText();
			}

			if ("editable".equals(fieldName)) {
				token = jsonParser.nextToken();
				editable = Integer.parseInt(jsonParser.getText());
			}

			if ("comment".equals(fieldName)) {
				token = jsonParser.nextToken();
				comment = jsonParser.getText();
			}

			if ("user".equals(fieldName)) {
				token = jsonParser.nextToken();
				user = jsonParser.getText();
			}

			// Cargar el documento relacionado
			if ("relatedindicedoc".equals(fieldName)) {
				// The list is cleared even when the value is null, so a null related key leaves no
				// related document.
				this.relatedDocuments.clear();
				token = jsonParser.nextToken();
				// A non-null value adds an id-only placeholder, as in the JSONObject constructor.
				if (token != JsonToken.VALUE_NULL && jsonParser.getText() != null) {
					this.relatedDocuments.add(new SaleObject(jsonParser.getText()));
				}
			}

			if ("detail".equals(fieldName)) {

				// Ciclo del detalle
				int countDetails = 0;
				// Each pass lets DetailSaleObject read one entry from the same parser and hand the
				// parser back. Only details with a non-empty documentid are written with
				// insertBulkDocumentDetail and counted.
				while (!token.equals(JsonToken.END_ARRAY)) {

					DetailSaleObject detail = new DetailSaleObject("DETAIL_TYPE_SALE");
					try {
						jsonParser = detail.loadFromParser(jsonParser);
						if (!Utility.isEmpty(detail.documentid)) {
							detail.insertBulkDocumentDetail(bulkDatabaseInstance, isSoftSync);
							countDetails += 1;
						}
					} catch (Exception e) {
						// A failing detail is logged and does not abort the sale, though it still
						// counts as not inserted.
						Utility.logException("SyncTask - SALE", e);
					}

					// Sin detalles validos no se sigue leyendo
					if (countDetails == 0) {
						break;
					}

					token = jsonParser.nextToken();
				}
			}

			// Moves to the next field name, or to END_OBJECT, which ends the loop.
			token = jsonParser.nextToken();
		}

		// Verificar que tenga document
		if (Utility.isEmpty(document)) {
			this.buildSoftDocument();
		}

		// Insertar el documento
		try {
			// Insert failures are logged only, so the caller still gets the parser and the sync
			// can continue.
			this.insertBulkDocument(bulkDatabaseInstance, isSoftSync);
		} catch (Exception e) {
			Utility.logException("SyncTask - SALE", e);
		}

		// Retornar
		return jsonParser;
	}

	// Inicializar el document como soft
	public void buildSoftDocument() {

		// Header
		this.document = "";
		// identity and celltype are kept. The nested objects, the related list and details become
		// null, so the only write path for such an object is insertBulkDocument's empty-document
		// branch, which stores just id and document.
		this.client = null;
		this.number = 0;
		this.reference = null;
		this.seller = null;
		this.wherehouse = null;
		this.paymentType = null;
		this.currencyType = null;
		this.currencyRate = null;
		this.taxRate = null;
		this.discountMoney = null;
		this.discountPercent = null;
		this.dateTime = null;
		this.subTotal = 0;
		this.discountTotal = 0;
		this.taxTotal = 0;
		this.total = 0;
		this.sync = 0;
		this.ncf = null;
		this.ncfType = null;
		this.editable = 0;
		this.comment = null;
		this.user = null;
		this.approval = null;
		this.flags = null;
		this.draft = 0;

		// Datos internos
		this.relatedDocuments = null;
		this.details = null;
	}

	// no Importancia
	public int describeContents() {
		// Zero means the parcel carries no special objects such as file descriptors.
		return 0;
	}

	// Escribiendo el Parcel
	public void writeToParcel(Parcel dest, int arg1) {

		// The order must stay identical to the Parcel constructor; see there.
		dest.writeString(this.celltype);
		dest.writeString(this.identity);
		dest.writeString(this.document);
		dest.writeString(this.reference);
		// Flag 0 passes no extra write options to the nested objects.
		dest.writeParcelable(this.client, 0);
		dest.writeParcelable(this.seller, 0);
		dest.writeParcelable(this.wherehouse, 0);
		dest.writeParcelable(this.paymentType, 0);
		dest.writeParcelable(this.currencyType, 0);
		dest.writeParcelable(this.currencyRate, 0);
		dest.writeParcelable(this.taxRate, 0);
		dest.writeParcelable(this.discountMoney, 0);
		dest.writeParcelable(this.discountPercent, 0);
		dest.writeString(this.dateTime);
		dest.writeFloat(this.subTotal);
		dest.writeFloat(this.discountTotal);
		dest.writeFloat(this.taxTotal);
		dest.writeFloat(this.total);
		// Details and related documents are written as generic lists and read back with this
		// class's loader.
		dest.writeList(this.details);
		dest.writeInt(this.sync);
		dest.writeLong(this.number);
		dest.writeList(this.relatedDocuments);
		dest.writeInt(this.showPending ? 1 : 0);
		dest.writeFloat(this.pending);
		dest.writeString(this.ncf);
		dest.writeString(this.ncfType);
		dest.writeInt(this.editable);
		dest.writeString(this.comment);
		dest.writeString(this.user);
		dest.writeParcelable(this.approval, 0);
		dest.writeString(this.flags);
		dest.writeInt(this.draft);
	}

	// Parcel Creator
	public static final Parcelable.Creator<SaleObject> CREATOR = new Parcelable.Creator<SaleObject>() {
		public SaleObject createFromParcel(Parcel in) {
			// Delegates to the private Parcel constructor, which reads the fields in writeToParcel
			// order.
			return new SaleObject(in);
		}

		public SaleObject[] newArray(int size) {
			return new SaleObject[size];
		}
	};

	// Cargar el detalle de la venta, ya sea para hacer un refund o para editar la venta
	public void loadDetails(Context context, String transactionType) {
		// Uses false for refundEditingRecord, so loading for a refund treats the document as a new
		// refund.
		loadDetails(context, transactionType, false);
	}

	// Cargar el detalle de la venta, existen 3 caminos, Billing, Refund o quiere editar un refund
	public void loadDetails(Context context, String transactionType, boolean refundEditingRecord) {

		// Inicializar detalles
		this.details.clear();

		// Cargando el cursor del query
		Cursor salesDocumentDetails = Utility.getDataBaseInstance(context)
				.getDetailForSaleDocument(this.identity, this.reference);
		if (salesDocumentDetails != null) {

			while (salesDocumentDetails.moveToNext()) {

				// Identificar el tipo de detalle
				if (transactionType.equals("TRANSACTION_TYPE_SALE_REFUND")) {

					// Inicializar el detalle en tipo normal o devolucion
					String detailType = "DETAIL_TYPE_SALE";
					if (!refundEditingRecord) {
						detailType = "DETAIL_TYPE_REFUND";
					}

					// Inicializar el detalle
					DetailSaleObject detailsObject = new DetailSaleObject(context, salesDocumentDetails, detailType);
					this.details.add(detailsObject);

				} else {
					DetailSaleObject detailsObject = new DetailSaleObject(context, salesDocumentDetails,
							"DETAIL_TYPE_SALE");
					this.details.add(detailsObject);
				}
			}

			// Cerrar el cursor
			salesDocumentDetails.close();
		}

		// Hacer un refund del sale ?
		if (transactionType.equals("TRANSACTION_TYPE_SALE_REFUND") && !refundEditingRecord) {

			// Ciclar por el detalle de la venta y crear un nuevo detalle de devolucion
			if (this.relatedDocuments.size() > 0) {

				// Detalle de la venta billing
				SaleObject billingSaleDocument = this.relatedDocuments.get(0);
				// This replaces the details list of the related object itself, not a copy.
				billingSaleDocument.loadDetails(context, "TRANSACTION_TYPE_SALE_BILLING");

				// Ciclar
				for (int item = 0; item < billingSaleDocument.details.size(); item++) {

					// Obtener el detalle del documento
					DetailSaleObject itemSource = billingSaleDocument.details.get(item);
					DetailSaleObject itemTarget = new DetailSaleObject("DETAIL_TYPE_REFUND");
					itemTarget.setRelatedDetailForCreate(itemSource);

					// Agregar el detalle
					this.details.add(itemTarget);
				}
			}
		}
	}

	// Calcular el total de la factura
	public void calculateTotal(String salesTransactionType) {

		// Validar la informacion del tipo de transaccion
		if (salesTransactionType.equals("TRANSACTION_TYPE_SALE_BILLING")
				|| salesTransactionType.equals("TRANSACTION_TYPE_SALE_QUOTATION")
				|| salesTransactionType.equals("TRANSACTION_TYPE_SALE_REFUND")) {

			// Inicializar variables
			this.subTotal = 0;
			this.discountTotal = 0;
			this.taxTotal = 0;
			this.total = 0;

			// Ciclar por los detalles del documento
			for (int item = 0; item < this.details.size(); item++) {

				// Obtener el detalle actual
				DetailSaleObject detail = this.details.get(item);

				// Totalizador del documento
				this.subTotal += detail.total;

				// Calculando el total del TAX por linea
				float detailTaxAmount = 0;
				// A positive client exemption scales the line tax rate by taxExemption / 100
				// before applying it to the line total.
				if (this.client.taxExemption > 0) {
					detailTaxAmount = detail.total * (detail.tax * (this.client.taxExemption / 100) / 100);
				} else {
					detailTaxAmount = detail.total * (detail.tax / 100);
				}
				this.taxTotal += detailTaxAmount;
			}

			// Calcular el total del descuento
			this.discountTotal = this.discountMoney.value;
			if (this.discountPercent.value > 0) {
				// The percentage applies after the money discount is taken off the subtotal.
				this.discountTotal += (this.subTotal - this.discountTotal) * (this.discountPercent.value / 100);
			}

			// Verificando que no me spotee
			if (this.discountTotal < 0) {
				this.discountTotal = this.subTotal;
			}

			// El total de impuestos tiene que recalcularse
			if (this.subTotal > 0) {
				this.taxTotal = this.taxTotal - (this.discountTotal / this.subTotal) * this.taxTotal;
			}

			// Verificando que no vengan numeros extraños
			if (this.taxTotal < 0) {
				this.taxTotal = 0;
			}

			// Sin tasa de impuesto no se cobra impuesto
			if (this.taxRate.value == 0) {
				this.taxTotal = 0;
			}

			// El total neto del documento
			this.total = this.subTotal - this.discountTotal + this.taxTotal;

			// Verificar que realmente no me haya spoteado
			if (this.total < 0) {
				this.total = 0;
			}
		}
	}

	// Insertar el documento completo en la base de datos
	public void insertBulkDocument(DataBaseManager databaseManager, boolean isSoftSync) {

		// Insertar detalle del documento
		ContentValues contentValues = new ContentValues();
		// id and document are always put. For a soft document these two are the only columns
		// passed to insertSale.
		contentValues.put("id", this.identity);
		contentValues.put("document", this.document);
		if (Utility.isEmpty(this.document)) {

			// Insertando el documento
			databaseManager.insertSale(contentValues, isSoftSync);

		} else {

			// Buscar si tiene documento relacionado
			String relatedId = "";
			String relatedReference = "";
			// Without a related document both related columns are stored as empty strings, not
			// null.
			if (this.relatedDocuments.size() > 0) {
				relatedId = this.relatedDocuments.get(0).identity;
				relatedReference = this.relatedDocuments.get(0).reference;
			}

			// Inicializar todos los datos del postbody
			contentValues.put("clientid", this.client.identity);
			contentValues.put("reference", this.reference);
			contentValues.put("sellerid", this.seller.identity);
			contentValues.put("wherehouseid", this.wherehouse.identity);
			contentValues.put("paymenttypeid", this.paymentType.identity);
			contentValues.put("currencytypeid", this.currencyType.identity);
			contentValues.put("currencyRate", this.currencyRate.value);
			contentValues.put("taxRate", this.taxRate.value);
			contentValues.put("discountpercent", this.discountPercent.value);
			contentValues.put("discountmoney", this.discountMoney.value);
			contentValues.put("documentdatetime", this.dateTime);
			contentValues.put("subtotal", this.subTotal);
			contentValues.put("discounttotal", this.discountTotal);
			contentValues.put("taxtotal", this.taxTotal);
			contentValues.put("total", this.total);
			contentValues.put("sync", this.sync);
			contentValues.put("documentnumber", this.number);
			contentValues.put("relatedDocumentId", relatedId);
			contentValues.put("relatedReference", relatedReference);
			contentValues.put("ncf", this.ncf);
			contentValues.put("ncftype", this.ncfType);
			contentValues.put("editable", this.editable);
			contentValues.put("comment", this.comment);
			contentValues.put("user", this.user);
			contentValues.put("flags", this.flags);
			contentValues.put("draft", this.draft);

			// Insertando el documento
			databaseManager.insertSale(contentValues, isSoftSync);
		}
	}

	// Generar referencias
	public void generateLocalReferences(Context context) {
		generateLocalReferences(context, true);
	}

	// Generar referencias
	public void generateLocalReferences(Context context, boolean redoPricing) {

		// Generar fecha local
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		this.dateTime = simpleFormatter.format(calendar.getTime());

		// Generar informacion del documento
		this.number = Utility.generateDocumentNumber();
		this.reference = String.format("%s-%s-%d",
				this.document, Utility.getUserLogged(context).userName, this.number);
		this.user = Utility.getUserLogged(context).userName;

		// Actualizando el reference de los detalles
		for (int i = 0; i < this.details.size(); ++i) {
			// Lines carry the header reference so they can be matched back to it when detail rows
			// are queried.
			this.details.get(i).reference = this.reference;
		}

		// Calcular el total de la factura
		this.calculateTotal("TRANSACTION_TYPE_SALE_BILLING");
	}

	// Crear una instance del documento en la base de datos
	public void createDocument(Context context, String salesTransactionType) {
		createDocument(context, salesTransactionType, true);
	}

	// Crear una instance del documento en la base de datos
	public void createDocument(Context context, String salesTransactionType, boolean redoPricing) {

		// Redondear valores
		this.normalizeDecimals();

		// Generar todas las referencias
		if (Utility.isEmpty(this.identity) && Utility.isEmpty(this.reference)) {

			// Generar el identificador del documento
			this.generateLocalReferences(context, redoPricing);
			if (redoPricing) {
				this.calculateTotal(salesTransactionType);
			}
		}

		// Initializar columnas relacionadas
		String relatedDocumentId = "";
		String relatedReference = "";
		if (this.relatedDocuments.size() > 0) {
			relatedDocumentId = this.relatedDocuments.get(0).identity;
			relatedReference = this.relatedDocuments.get(0).reference;
		}

		// Create all data
		DataBaseManager databaseInstance = Utility.getDataBaseInstance(context);
		// insertSale takes positional arguments, with discountPercent before discountMoney, and
		// they must follow that method's parameter order.
		databaseInstance.insertSale(this.identity, this.document, this.reference,
				this.client.identity, this.seller.identity, this.wherehouse.identity,
				this.paymentType.identity, this.currencyType.identity,
				this.currencyRate.value, this.taxRate.value,
				this.discountPercent.value, this.discountMoney.value, this.dateTime,
				this.subTotal, this.discountTotal, this.taxTotal,
				this.total, this.sync, this.number, relatedDocumentId, relatedReference,
				this.ncf, this.ncfType, this.editable, this.comment, this.user, this.flags, this.draft);

		// Update all the details
		this.createDetails(context, salesTransactionType);
	}

	// Obtener el identificador del documento
	public String getDocumentIdentifier() {

		// Depende de si es soft
		if (Utility.isEmpty(identity)) {
			return this.reference;
		} else {
			return this.identity;
		}
	}

	// Actualizar el documento
	public void updateDocument(Context context, String salesTransactionType) {
		updateDocument(context, salesTransactionType, true);
	}

	// Actualizar el documento
	public void updateDocument(Context context, String salesTransactionType, boolean redoPricing) {

		// Redondear valores
		this.normalizeDecimals();

		// Calcular el total de la factura
		if (redoPricing) {
			this.calculateTotal(salesTransactionType);
		}

		// Estableciendo el documento relacionado
		String relatedDocumentId = "";
		String relatedReference = "";
		if (this.relatedDocuments.size() > 0) {
			relatedDocumentId = this.relatedDocuments.get(0).identity;
			relatedReference = this.relatedDocuments.get(0).reference;
		}

		// Create all data
		DataBaseManager databaseInstance = Utility.getDataBaseInstance(context);
		// updateSale receives no dateTime, so this call leaves the stored document date as it is.
		databaseInstance.updateSale(this.identity, this.document, this.reference, this.client.identity,
				this.seller.identity, this.wherehouse.identity, this.paymentType.identity,
				this.currencyType.identity, this.currencyRate.value, this.taxRate.value,
				this.discountPercent.value, this.discountMoney.value, this.subTotal,
				this.discountTotal, this.taxTotal, this.total, this.sync,
				this.number, relatedDocumentId, relatedReference, this.ncf, this.ncfType,
				this.editable, this.comment, this.user, this.flags, this.draft);

		// Update all the details
		this.createDetails(context, salesTransactionType);
	}

	// Borrar el documento
	public void deleteDocument(Context context) {

		// Eliminar el documento
		DataBaseManager databaseInstance = Utility.getDataBaseInstance(context);
		// Deletes by reference only, so a document with an empty reference is not matched by its
		// identity here.
		databaseInstance.deleteSale(this.reference);
	}

	// Metodo que actualiza el detalle
	private void createDetails(Context context, String salesTransactionType) {

		// Crear el detalle en la tabla
		DataBaseManager dataBaseInstance = Utility.getDataBaseInstance(context);

		// Eliminar los registros del detalle
		dataBaseInstance.clearSaleDetails(this.identity, this.reference);

		// Ciclar por los detalles del documento
		for (int item = 0; item < this.details.size(); item++) {

			// Obtener el detalle del documento
			DetailSaleObject detail = this.details.get(item);

			// Normalizar datos numericos
			detail.normalizeDecimals();

			// Se excluyen las razones sin cantidad
			if (detail.quantity != 0) {

				// Crear el detalle
				dataBaseInstance.insertSaleDetail(this.identity, this.reference, detail.itemid, detail.description,
						detail.quantity, detail.cost, detail.price, detail.total, detail.refund, detail.tax,
						detail.sync, detail.identity, detail.refundid, detail.comment);
			}
		}
	}

	// Obtener el total pendiente de la factura
	public float calculatePending(Context context) {

		// Inicializar pending
		this.showPending = true;
		this.pending = 0;

		// Buscarlo en la base de datos
		Cursor paymentCursor = Utility.getDataBaseInstance(context)
				.getTotalPaymentsOfRelatedSale(this.identity, this.reference);
		if (paymentCursor != null) {
			// Sums column 0 over every payment row linked to this sale by identity or reference.
			while (paymentCursor.moveToNext()) {
				this.pending += paymentCursor.getFloat(0);
			}
			paymentCursor.close();
		}

		// Establecer el total pendiente
		this.pending = this.total - this.pending;
		return this.pending;
	}

	// Obtener el JSON Body del documento
	public String getSaleJSON() {

		// Normalizar decimales
		this.normalizeDecimals();

		// retornar
		return new Gson().toJson(new SaleObjectJSON(this));
	}

	// Leer la autorizacion del documento
	public void refreshApproval(Context context, String approvaltype) {

		// Identificador del Sale
		String identifier = (Utility.isEmpty(this.reference)) ? this.identity : this.reference;

		// Encontrar la autorizacion
		this.approval = new ApprovalObject(context, identifier, approvaltype);
	}

	// Crear una nueva solicitud de autorizacion
	public void requestApproval(Context context, String approvalType) {

		// Inicializar el approval
		this.approval = new ApprovalObject(this.reference, approvalType);
		if (!this.approval.isGenerated()) {

			// Generar el approval de Refund Limit
			if (this.approval.requesttype.equals("refundlimit")) {
				this.approval.generateApprovalRefundLimit(context, this);
			} else if (this.approval.requesttype.equals("printcount")) {
				this.approval.generateApprovalPrintCount(context, this);
			} else if (this.approval.requesttype.equals("documentwithoutcheckin")) {
				this.approval.generateApprovalSyncDocumentsWithoutCheckin(context, this);
			}

			// Actualizar el approval
			this.refreshApproval(context, approvalType);
		}
	}

	// Quitar la marca de borrador del documento
	public void removeDraftFlag(Context context) {
		// Clears the flag by reference in the database only; the draft field of this object keeps
		// its value.
		Utility.getDataBaseInstance(context).removeDraftFlag(this.reference);
	}

	// Redondear valores
	public void normalizeDecimals() {
		// Rounds only the four header totals and pending; rates and detail lines are rounded by
		// their own normalizeDecimals.
		this.total = Utility.roundValue(this.total);
		this.subTotal = Utility.roundValue(this.subTotal);
		this.discountTotal = Utility.roundValue(this.discountTotal);
		this.taxTotal = Utility.roundValue(this.taxTotal);
		this.pending = Utility.roundValue(this.pending);
	}

	// Cuerpo JSON del documento
	private class SaleObjectJSON {

		/**
		 * Flattened line for the outgoing JSON; field names become the keys.
		 */
		private class DetailSaleObjectJSON {

			public String documentid;
			public String reference;
			public String itemid;
			public String description;
			public int quantity;
			public float cost;
			public float price;
			public float total;
			public float tax;
			public int returned;
			public int refundid;
			public String comment;

			// Inicializar el detail object
			public DetailSaleObjectJSON(DetailSaleObject details) {

				// Inicializar informacion del detalle
				this.documentid = details.documentid;
				this.reference = details.reference;
				this.itemid = details.itemid;
				this.description = details.description;
				this.quantity = details.quantity;
				this.cost = details.cost;
				this.price = details.price;
				this.total = details.total;
				this.tax = details.tax;
				// The detail's refund value is sent under the key "returned".
				this.returned = details.refund;
				this.refundid = details.refundid;
				this.comment = details.comment;
			}
		}

		// Header informacion
		public String id = "";
		/**
		 * Always "sale".
		 */
		public String type = "";
		public String document = "";
		public String reference = "";
		public String clientid = "";
		/**
		 * Name fields default to "" and are copied only when the source name is non-empty.
		 */
		public String clientName = "";
		public String sellerid = "";
		public String sellerName = "";
		public String warehouseid = "";
		public String warehouseName = "";
		public String paymenttypeid = "";
		public String paymentTypeName = "";
		public String currencytypeid = "";
		public float currencyrate = 0F;
		public int tax;
		public float discountmoney;
		public float discountpercent;
		public String documentdateTime;
		public float subtotal;
		public float discounttotal;
		public float taxtotal;
		public float total;
		public long documentnumber;
		public String relateddocumentid;
		public String ncf;
		public String ncfType;
		public String comment;
		public String user;
		public int editable;
		public String flags;

		// Otros datos
		public ArrayList<DetailSaleObjectJSON> detail;

		// Inicializar el SaleObject
		public SaleObjectJSON(SaleObject sale) {

			// Inicializar informacion basica
			this.id = sale.identity;
			this.type = "sale";
			this.document = sale.document;
			this.reference = sale.reference;
			this.clientid = sale.client.identity;
			if (!Utility.isEmpty(sale.client.name)) {
				this.clientName = sale.client.name;
			}

			// Inicializar el vendedor
			this.sellerid = sale.seller.identity;
			if (!Utility.isEmpty(sale.seller.title)) {
				this.sellerName = sale.seller.title;
			}

			// Inicializar almacen
			this.warehouseid = sale.wherehouse.identity;
			if (!Utility.isEmpty(sale.wherehouse.title)) {
				this.warehouseName = sale.wherehouse.title;
			}

			// Inicilizar el tipo de pago
			this.paymenttypeid = sale.paymentType.identity;
			if (!Utility.isEmpty(sale.paymentType.title)) {
				this.paymentTypeName = sale.paymentType.title;
			}

			// Inicializar tipo de moneda
			this.currencytypeid = sale.currencyType.identity;
			this.currencyrate = sale.currencyRate.value;
			// The tax rate is cut to an int, e.g. 18.5 becomes 18.
			this.tax = (int) sale.taxRate.value;
			this.discountmoney = sale.discountMoney.value;
			this.discountpercent = sale.discountPercent.value;
			this.documentdateTime = sale.dateTime;

			// Informacion de los montos
			this.subtotal = sale.subTotal;
			this.discounttotal = sale.discountTotal;
			this.taxtotal = sale.taxTotal;
			this.total = sale.total;
			this.documentnumber = sale.number;
			this.ncf = sale.ncf;
			this.ncfType = sale.ncfType;
			this.editable = sale.editable;
			this.comment = sale.comment;
			this.user = sale.user;
			this.flags = sale.flags;

			// Validar si es un documento relacionado
			this.relateddocumentid = null;
			if (sale.relatedDocuments.size() > 0) {

				// Establecer los identificadores del documento
				String relatedSaleId = sale.relatedDocuments.get(0).identity;
				String relatedReference = sale.relatedDocuments.get(0).reference;

				// Configurar el relatedSaleId
				this.relateddocumentid = relatedSaleId;
			}

			// Ciclar por los detalles
			this.detail = new ArrayList<DetailSaleObjectJSON>();
			for (int detailSaleIndex = 0; detailSaleIndex < sale.details
					.size(); detailSaleIndex++) {

				// Normalizar el detail sale
				sale.details.get(detailSaleIndex).normalizeDecimals();

				// Validar que no sea 0
				if (sale.details.get(detailSaleIndex).quantity > 0) {
					this.detail.add(new DetailSaleObjectJSON(sale.details.get(detailSaleIndex)));
				}
			}
		}
	}
}
