/*
 * Holds one client payment document, with a list of detail lines that each link this payment to a
 * related document being paid, and moves it between five forms: database cursor rows, org.json
 * objects, a streaming Jackson parser used during sync, an Android Parcel, and a Gson POST body. A
 * new local payment is saved through createDocument, which fills in date, number and reference
 * when both identity and reference are empty, inserts the header, rewrites the detail rows, then
 * updates the document counter. calculateTotal derives the header totals from the details, and
 * normalizeDecimals rounds them before most writes. paymethoddue and checknumber are copied into
 * paymentType by the cursor and JSON loaders.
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

/**
 * Every constructor except the Parcel one sets celltype to the payment cell type; the Parcel
 * constructor reads celltype back from the parcel instead. All fields are public and are changed
 * directly by callers.
 */
public class PaymentObject extends RootObject {
    //region.....ATTRIBUTES....
    public String identity = "";
    public String document = "";
    /**
     * Local key built by generateLocalReferences from document, user name, device group and the
     * next counter value; detail rows and deletes are keyed by it.
     */
    public String reference = "";
    public ClientObject client = new ClientObject();
    public PaymentTypeObject paymentType = new PaymentTypeObject();
    public BoundObject currencyType = new BoundObject("BOUND_TYPE_CURRENCY");
    /**
     * Only its value field is stored or sent; the type tag just marks what kind of rate it is.
     */
    public RateObject currencyRate = new RateObject("RATE_TYPE_CURRENCY", 0);
    public String dateTime = "";

    /**
     * After calculateTotal this is additionaltotal.value plus the sum of the detail totals, so
     * discounts and taxes are not added to it a second time.
     */
    public float total = 0;
    /**
     * Each entry carries a primaryDocument (this payment) and a relatedDocument whose paid amount
     * refreshLocalCharges and deleteDocument adjust by the entry's total.
     */
    public ArrayList<DetailPaymentObject> details = new ArrayList<>();

    /**
     * Set to 1 by both JSON constructors and by the stream parser when it reads the total field;
     * local creation keeps the default 0.
     */
    public int sync = 0;
    public long number = 0;
    public String ncf = "";
    public String ncfType = "";
    /**
     * Stored as 0 or 1; the stream parser maps only the text "true" to 1.
     */
    public int editable = 0;
    public String comment = "";
    public String user = "";
    public float taxtotal = 0;
    /**
     * Starting value for total in calculateTotal, before the detail totals are added to it.
     */
    public RateObject additionaltotal = new RateObject("RATE_TYPE_ADDITIONALTOTAL", 0);
    public float discounttotal = 0;

    /**
     * Not filled by the cursor or JSON loaders; it is replaced each time refreshApproval or
     * requestApproval runs.
     */
    public ApprovalObject approval  = new ApprovalObject();

    /**
     * These two values are also copied onto paymentType (futuredate and checknumber) so that the
     * payment type object carries them too.
     */
    public String paymethoddue = "";
    public String checknumber = "";

    //endregion

    //region..............DATABASE.......
    public PaymentObject(Context context, Cursor cursorHeader) {
        super();

        // Full load; see build for the fixed column order the cursor must follow.
        build(context,cursorHeader,false);
    }

    /**
     * Same as the constructor above, with the light flag passed through to build.
     */
    public PaymentObject(Context context, Cursor cursorHeader,boolean light) {
        super();

        build(context,cursorHeader,light);
    }

    /**
     * Reads columns by position 0 to 20, so the query behind the cursor must select them in
     * exactly this order. Client, payment type and currency are rebuilt from the stored ids in
     * columns 3 to 5 through their context-taking constructors. Details and approval are not
     * loaded here; call loadDetails afterwards when the lines are needed.
     */
    private void build(Context context, Cursor cursorHeader,boolean light) {
        celltype = "CELLTYPE_DOCUMENT_PAYMENT";

        this.identity = cursorHeader.getString(0);
        this.document = cursorHeader.getString(1);
        this.reference = cursorHeader.getString(2);
        this.client = new ClientObject(context,cursorHeader.getString(3));
        this.paymentType = new PaymentTypeObject(context,cursorHeader.getString(4));
        this.currencyType = new BoundObject(context,cursorHeader.getString(5),"BOUND_TYPE_CURRENCY");
        this.currencyRate = new RateObject("RATE_TYPE_CURRENCY",cursorHeader.getFloat(6));
        this.dateTime = cursorHeader.getString(7);
        this.total = cursorHeader.getFloat(8);
        this.sync = cursorHeader.getInt(9);
        this.number = cursorHeader.getLong(10);
        this.ncf = cursorHeader.getString(11);
        this.ncfType = cursorHeader.getString(12);
        this.editable = cursorHeader.getInt(13);
        this.comment = cursorHeader.getString(14);
        this.user = cursorHeader.getString(15);
        this.taxtotal = cursorHeader.getFloat(16);
        this.additionaltotal = new RateObject("RATE_TYPE_CURRENCY",cursorHeader.getFloat(17));
        this.discounttotal = cursorHeader.getFloat(18);

        this.paymethoddue = cursorHeader.getString(19);
        this.checknumber = cursorHeader.getString(20);

        // Copies the two payment-method values onto the newly built paymentType, because it was
        // created from the id alone and does not carry them.
        this.paymentType.futuredate = this.paymethoddue;
        this.paymentType.checknumber = this.checknumber;

    }
    //endregion

    //region............CONSTRUCTORS......
    public PaymentObject() {
        super();

        celltype = "CELLTYPE_DOCUMENT_PAYMENT";
    }

    /**
     * Nested objects and every detail are rebuilt through their own copy constructors into a new
     * list, so adding or removing details on the copy leaves the source's list unchanged.
     */
    public PaymentObject(PaymentObject sourceObject){
        super();

        celltype = "CELLTYPE_DOCUMENT_PAYMENT";

        this.identity = sourceObject.identity;
        this.document = sourceObject.document;
        this.number = sourceObject.number;
        this.reference = sourceObject.reference;
        this.client = new ClientObject(sourceObject.client);
        this.paymentType = new PaymentTypeObject(sourceObject.paymentType);
        this.currencyType = new BoundObject(sourceObject.currencyType);
        this.currencyRate = new RateObject(sourceObject.currencyRate);
        this.dateTime = sourceObject.dateTime;

        this.total = sourceObject.total;

        this.sync = sourceObject.sync;
        this.ncf = sourceObject.ncf;
        this.ncfType = sourceObject.ncfType;
        this.editable = sourceObject.editable;
        this.comment = sourceObject.comment;
        this.user = sourceObject.user;
        this.taxtotal = sourceObject.taxtotal;
        this.additionaltotal = new RateObject(sourceObject.additionaltotal);
        this.discounttotal = sourceObject.discounttotal;

        this.approval = new ApprovalObject(sourceObject.approval);

        this.paymethoddue = sourceObject.paymethoddue;
        this.checknumber = sourceObject.checknumber;

        this.details = new ArrayList<>();
        for (int i = 0;i<sourceObject.details.size();i++) {
            DetailPaymentObject detail = new DetailPaymentObject(sourceObject.details.get(i));
            this.details.add(detail);
        }
    }
    //endregion

    //region..............JSON............

    public PaymentObject(Context context, JSONObject object) throws JSONException {
        celltype = "CELLTYPE_DOCUMENT_PAYMENT";

        this.identity = object.getString("id");
        this.document = object.getString("document");
        this.number = object.getLong("documentnumber");

        this.reference = object.getString("reference");

        // Foreign Keys
        this.client = new ClientObject(context,object.getString("clientid"));
        // Foreign keys are resolved through the context-taking constructors, unlike the
        // constructor below, which builds them from the ids alone.
        this.paymentType = new PaymentTypeObject(context,object.getString("paymenttypeid"));
        this.currencyType = new BoundObject(context,object.getString("currencytypeid"),"BOUND_TYPE_CURRENCY");
        // JSON numbers are read as double and narrowed to float, so very precise values lose
        // digits before rounding.
        this.currencyRate = new RateObject("RATE_TYPE_CURRENCY",(float)object.getDouble("currencyrate"));
        this.dateTime = object.getString("documentdatetime");

        this.total = (float)object.getDouble("total");
        this.sync = 1;
        this.ncf = object.getString("ncf");
        this.ncfType = object.getString("ncftype");
        this.comment = object.getString("comment");
        this.user = object.getString("user");

        this.taxtotal = (float)object.getDouble("taxtotal");
        this.additionaltotal = new RateObject("RATE_TYPE_ADDITIONALTOTAL",(float)object.getDouble("additionaltotal"));
        this.discounttotal = (float)object.getDouble("discounttotal");

        if (object.has("paymethoddue")){
            this.paymethoddue = object.getString("paymethoddue");
        }
        if (object.has("checknumber")){
            this.checknumber = object.getString("checknumber");
        }

        this.paymentType.futuredate = this.paymethoddue;
        this.paymentType.checknumber = this.checknumber;

        // A missing "detail" key throws; an empty array leaves details empty and the totals
        // exactly as sent.
        JSONArray jsonDetailDocument = object.getJSONArray("detail");
        for (int i = 0;i<jsonDetailDocument.length();i++) {
            DetailPaymentObject detail = new DetailPaymentObject(context,jsonDetailDocument.getJSONObject(i));
            details.add(detail);
        }

        // Rounds total, taxtotal and discounttotal as received; the totals are not recalculated
        // from the details.
        normalizeDecimals();
    }

    /**
     * Same mapping as the constructor above, but client, payment type, currency and details are
     * built from the ids and objects alone, without a Context.
     */
    public PaymentObject(JSONObject object) throws JSONException {
        celltype = "CELLTYPE_DOCUMENT_PAYMENT";

        this.identity = object.getString("id");
        this.document = object.getString("document");
        this.number = object.getLong("documentnumber");

        this.reference = object.getString("reference");

        // Foreign Keys
        this.client = new ClientObject(object.getString("clientid"));
        this.paymentType = new PaymentTypeObject(object.getString("paymenttypeid"));
        this.currencyType = new BoundObject(object.getString("currencytypeid"),"BOUND_TYPE_CURRENCY");
        this.currencyRate = new RateObject("RATE_TYPE_CURRENCY",(float)object.getDouble("currencyrate"));
        this.dateTime = object.getString("documentdatetime");

        this.total = (float)object.getDouble("total");
        this.sync = 1;
        this.ncf = object.getString("ncf");
        this.ncfType = object.getString("ncftype");
        this.comment = object.getString("comment");
        this.user = object.getString("user");

        this.taxtotal = (float)object.getDouble("taxtotal");
        this.additionaltotal = new RateObject("RATE_TYPE_ADDITIONALTOTAL",(float)object.getDouble("additionaltotal"));
        this.discounttotal = (float)object.getDouble("discounttotal");

        if (object.has("paymethoddue")){
            this.paymethoddue = object.getString("paymethoddue");
        }
        if (object.has("checknumber")){
            this.checknumber = object.getString("checknumber");
        }

        this.paymentType.futuredate = this.paymethoddue;
        this.paymentType.checknumber = this.checknumber;

        JSONArray jsonDetailDocument = object.getJSONArray("detail");
        for (int i = 0;i<jsonDetailDocument.length();i++) {
            DetailPaymentObject detail = new DetailPaymentObject(jsonDetailDocument.getJSONObject(i));
            details.add(detail);
        }

        normalizeDecimals();
    }

    //endregion

    //region..............JSON..............
    public JsonParser loadFromParser(JsonParser parser, DataBaseManager dataBaseMgr,boolean softsyncing) throws IOException {
        JsonToken current;

        celltype = "CELLTYPE_DOCUMENT_PAYMENT";
        current = parser.nextToken();

        // For each known field, nextToken moves onto the value and getText reads it. An
        // unrecognised scalar field takes two passes, one on its name and one on its value,
        // because getCurrentName still reports the same unmatched name.
        while (current != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();

            if ("id".equals(fieldName)) {
                current = parser.nextToken(); this.identity = ((parser.getText()));
            }
            if ("document".equals(fieldName)) {
                current = parser.nextToken(); this.document = ((parser.getText()));
            }
            if ("documentnumber".equals(fieldName)) {
                // A non-numeric value throws NumberFormatException, which is not caught here and
                // leaves the method before anything is stored.
                current = parser.nextToken(); this.number = Long.parseLong((parser.getText()));
            }

            if ("reference".equals(fieldName)) { current = parser.nextToken(); this.reference = (parser.getText()); }
            // Nested objects are built from the ids alone, with no database lookup during sync.
            if ("clientid".equals(fieldName)) { current = parser.nextToken(); this.client = new ClientObject((parser.getText())); }
            if ("paymenttypeid".equals(fieldName)) { current = parser.nextToken(); this.paymentType = new PaymentTypeObject((parser.getText())); }
            if ("currencytypeid".equals(fieldName)) { current = parser.nextToken(); this.currencyType = new BoundObject((parser.getText()),"BOUND_TYPE_CURRENCY"); }
            if ("currencyrate".equals(fieldName)) { current = parser.nextToken(); this.currencyRate = new RateObject("RATE_TYPE_CURRENCY",Float.parseFloat((parser.getText())));}
            if ("documentdatetime".equals(fieldName)) { current = parser.nextToken(); this.dateTime = ((parser.getText())); }

            // sync is set to 1 only when a total field is present in the stream.
            if ("total".equals(fieldName)) { current = parser.nextToken(); this.total = Float.parseFloat((parser.getText())); this.sync = 1;}

            if ("ncf".equals(fieldName)) { current = parser.nextToken(); this.ncf = ((parser.getText())); }
            if ("ncftype".equals(fieldName)) { current = parser.nextToken(); this.ncfType = ((parser.getText())); }
            // Only the exact text "true" gives 1; "false", "1" or anything else gives 0.
            if ("editable".equals(fieldName)) { current = parser.nextToken(); this.editable = parser.getText().equals("true") ? 1 : 0; }
            if ("comment".equals(fieldName)) { current = parser.nextToken(); this.comment = ((parser.getText())); }
            if ("user".equals(fieldName)) { current = parser.nextToken(); this.user = ((parser.getText())); }

            if ("taxtotal".equals(fieldName)) { current = parser.nextToken(); this.taxtotal = Float.parseFloat((parser.getText()));}
            if ("additionaltotal".equals(fieldName)) { current = parser.nextToken(); this.additionaltotal = new RateObject("RATE_TYPE_ADDITIONALTOTAL",Float.parseFloat((parser.getText())));}
            if ("discounttotal".equals(fieldName)) { current = parser.nextToken(); this.discounttotal = Float.parseFloat((parser.getText()));}

            // Reading paymenttypeid replaces paymentType with a new object, so these copies stay
            // on it only when paymenttypeid comes before them in the input.
            if ("paymethoddue".equals(fieldName)) { current = parser.nextToken(); this.paymethoddue = ((parser.getText())); this.paymentType.futuredate = this.paymethoddue;}
            if ("checknumber".equals(fieldName)) { current = parser.nextToken(); this.checknumber = ((parser.getText())); this.paymentType.checknumber = this.checknumber;}

            // Each detail parses itself from the shared parser. Only details whose
            // primaryDocument.identity is non-empty are written, right away, through
            // insertBulkDocumentDetail. A parse or insert exception is logged and the loop still
            // decides whether to continue.
            if ("detail".equals(fieldName)) {
                int maxLoops = 0;

                while (!current.equals(JsonToken.END_ARRAY)) {
                    DetailPaymentObject detail = new DetailPaymentObject();
                    try {
                        parser = detail.loadFromParser(parser);
                        if(!Utility.isEmpty(detail.primaryDocument.identity)){
                            detail.insertBulkDocumentDetail(dataBaseMgr,softsyncing);
                            maxLoops++;
                        }
                    }catch (Exception ex) {
                        Utility.logException("SyncTask - PAYMENT",ex);
                    }
                    // stop as soon as no detail with a primary document has been stored
                    if (maxLoops!=0) {
                        current = parser.nextToken();
                    } else {
                        break;
                    }
                }
            }
            // Moves to the next field name, or to END_OBJECT, which ends the loop.
            current = parser.nextToken();
        }

        // The header is inserted only after every field has been read, so field order in the input
        // does not matter for it. A failure is logged and not rethrown, and any detail rows
        // already written stay in place.
        try {
            insertBulkDocument(dataBaseMgr,softsyncing);
        } catch (Exception ex) {
            Utility.logException("SyncTask - PAYMENT",ex);
        }

        return parser;
    }
    //endregion

    //region.........PARCEL...........
    private PaymentObject(Parcel in) {
        this.celltype = in.readString();
        this.identity = in.readString();
        this.document = in.readString();
        this.reference = in.readString();
        this.client = in.readParcelable(getClass().getClassLoader());
        this.paymentType = in.readParcelable(getClass().getClassLoader());
        this.currencyType = in.readParcelable(getClass().getClassLoader());
        this.currencyRate = in.readParcelable(getClass().getClassLoader());
        this.dateTime = in.readString();

        this.total = in.readFloat();
        in.readList(this.details,getClass().getClassLoader());

        this.sync = in.readInt();
        this.number = in.readLong();
        this.ncf = in.readString();
        this.ncfType = in.readString();
        this.editable = in.readInt();
        this.comment = in.readString();
        this.user = in.readString();
        this.taxtotal = in.readFloat();
        this.additionaltotal = in.readParcelable(getClass().getClassLoader());
        this.discounttotal = in.readFloat();

        this.approval = in.readParcelable(getClass().getClassLoader());

        this.paymethoddue = in.readString();
        this.checknumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(celltype);
        dest.writeString(identity);
        dest.writeString(document);
        dest.writeString(reference);
        dest.writeParcelable(client,0);
        dest.writeParcelable(paymentType,0);
        dest.writeParcelable(currencyType,0);
        dest.writeParcelable(currencyRate,0);
        dest.writeString(dateTime);

        dest.writeFloat(total);
        // Each detail is written through writeList; the reader rebuilds them with this class's
        // loader.
        dest.writeList(details);

        dest.writeInt(sync);
        dest.writeLong(number);
        dest.writeString(ncf);
        dest.writeString(ncfType);
        dest.writeInt(editable);
        dest.writeString(comment);
        dest.writeString(user);
        dest.writeFloat(taxtotal);
        dest.writeParcelable(additionaltotal,0);
        dest.writeFloat(discounttotal);

        dest.writeParcelable(approval,0);

        dest.writeString(paymethoddue);
        dest.writeString(checknumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so Android can rebuild payments passed between components.
     */
    public static final Parcelable.Creator<PaymentObject> CREATOR = new Parcelable.Creator<PaymentObject>() {
        @Override
        public PaymentObject createFromParcel(Parcel in) {
            return new PaymentObject(in);
        }

        @Override
        public PaymentObject[] newArray(int size) {
            return new PaymentObject[size];
        }
    };

    //endregion

    //region.........LOGICAL....................
    public void loadDetails(Context context){
        details.clear();
        DataBaseManager dataBaseMgr = Utility.getDataBaseInstance(context);
        Cursor cursorDetail = dataBaseMgr.getDetailForPaymentDocument(this.identity,this.reference);
        if (cursorDetail != null) {
            while (cursorDetail.moveToNext()) {
                DetailPaymentObject detail = new DetailPaymentObject(context,cursorDetail);

                this.details.add(detail);
            }
            cursorDetail.close();
        }
    }

    /**
     * Example: additionaltotal 5 with detail totals 100 and 50, discounts 2 and 0, and taxes 18
     * and 9 gives total 155, discounttotal 2 and taxtotal 27. The results are not rounded here;
     * callers run normalizeDecimals when they need rounded values.
     */
    public void calculateTotal(){
        this.total = this.additionaltotal.value;

        this.discounttotal = 0;
        this.taxtotal = 0;

        for (int i = 0;i<this.details.size();i++) {
            DetailPaymentObject detail = this.details.get(i);
            this.total += detail.total;
            this.discounttotal += detail.discount;
            this.taxtotal += detail.tax;
        }

    }

    /**
     * With an empty document, only id and document are written, as a stub row; otherwise the
     * totals are rounded and the full header is written. softsyncing is passed through to
     * insertPayment unchanged.
     */
    public void insertBulkDocument(DataBaseManager dataBaseMgr, boolean softsyncing) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id",this.identity);
        initialValues.put("document",this.document);

        if (Utility.isEmpty(this.document) ){
            dataBaseMgr.insertPayment(initialValues,softsyncing);
        } else {
            normalizeDecimals();

            initialValues.put("reference",this.reference);
            initialValues.put("clientid",this.client.identity);
            initialValues.put("paymenttypeid",this.paymentType.identity);
            initialValues.put("currencytypeid",this.currencyType.identity);
            initialValues.put("currencyRate",this.currencyRate.value);
            initialValues.put("documentdatetime",this.dateTime);

            initialValues.put("total",this.total);

            initialValues.put("sync",this.sync);
            initialValues.put("documentnumber",this.number);
            initialValues.put("ncf",this.ncf);
            initialValues.put("ncftype",this.ncfType);
            initialValues.put("editable",this.editable);
            initialValues.put("comment",this.comment);
            initialValues.put("user",this.user);
            initialValues.put("taxtotal",this.taxtotal);
            initialValues.put("additionaltotal",this.additionaltotal.value);
            initialValues.put("discounttotal",this.discounttotal);

            initialValues.put("paymethoddue",this.paymethoddue);
            initialValues.put("checknumber",this.checknumber);

            dataBaseMgr.insertPayment(initialValues,softsyncing);
        }
    }

    /**
     * Stamps the payment with the current local time, a generated number, a reference and the
     * logged-in user's name. It pushes the reference into each detail's primaryDocument so the
     * lines point at this payment, then recalculates the totals.
     */
    public void generateLocalReferences(Context context) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatedDate = sdf.format(calendar.getTime());

        this.dateTime = formatedDate;
        this.number = Utility.generateDocumentNumber();

        TransactionObject defaultTransactionDocument = TransactionObject.getNewTransactionObjectFromDocument(context,this.document);

        // Format is document-user-devicegroup-(counter+1); for example, document "RC", user "u1",
        // group "G" and counter 41 give "RC-u1-G-42". createDocument later stores the counter
        // through updateDocumentCounter.
        this.reference = String.format("%s-%s-%s-%d",this.document, Utility.getUserLogged(context).userName,defaultTransactionDocument.devicegroup,defaultTransactionDocument.documentcounter + 1);
        this.user = Utility.getUserLogged(context).userName;

        for (int i = 0;i<this.details.size();i++) {
            this.details.get(i).primaryDocument.reference = this.reference;
        }

        calculateTotal();
    }

    /**
     * Order matters: references and totals are set before the header insert, the header is
     * inserted before the details that carry its reference, and the counter is updated last.
     */
    public void createDocument(Context context){
        normalizeDecimals();

        if (Utility.isEmpty(this.identity) && Utility.isEmpty(this.reference)) {
            generateLocalReferences(context);
            calculateTotal();
        }

        DataBaseManager dataBaseMgr = Utility.getDataBaseInstance(context);

        dataBaseMgr.insertPayment(this.identity,this.document,this.reference,this.client.identity,this.paymentType.identity,this.currencyType.identity,this.currencyRate.value,this.dateTime,this.total,this.sync,this.number,this.ncf,this.ncfType,this.editable,this.comment,this.user,this.taxtotal,this.additionaltotal.value,this.discounttotal,this.paymethoddue,this.checknumber);
        createDetails(context);

        // A new TransactionObject is fetched here rather than reusing the one from
        // generateLocalReferences.
        dataBaseMgr.updateDocumentCounter(TransactionObject.getNewTransactionObjectFromDocument(context,this.document));
    }

    /**
     * Recomputes the totals from the current details, overwrites the header keyed by this
     * payment's ids, then replaces every detail row through createDetails. dateTime is not among
     * the values passed.
     */
    public void updateDocument(Context context){
        normalizeDecimals();
        calculateTotal();

        DataBaseManager dataBaseMgr = Utility.getDataBaseInstance(context);

        dataBaseMgr.updatePayment(this.identity,this.document,this.reference,this.client.identity,this.paymentType.identity,this.currencyType.identity,this.currencyRate.value,this.total,this.sync,this.number,this.ncf,this.ncfType,this.editable,this.comment,this.user,this.taxtotal,this.additionaltotal.value,this.discounttotal,this.paymethoddue,this.checknumber);
        createDetails(context);
    }

    /**
     * Deletes by reference, then undoes each line's effect on its related document; for example,
     * paid 300 with a line total of 100 becomes 200. Each call subtracts again, so it must run
     * once per payment.
     */
    public void deleteDocument(Context context){
        DataBaseManager dataBaseMgr = Utility.getDataBaseInstance(context);

        dataBaseMgr.deletePayment(this.reference);

        for (int i = 0;i<this.details.size();i++) {
            DetailPaymentObject detail = this.details.get(i);
            detail.relatedDocument.paid -= detail.total;
            detail.relatedDocument.updatePaid(context);
        }
    }

    /**
     * Clears all stored lines for this identity and reference first, so the in-memory list becomes
     * the full set; an empty list leaves no detail rows. Each line is rounded before insert.
     */
    private void createDetails(Context context){
        DataBaseManager dataBaseMgr = Utility.getDataBaseInstance(context);

        dataBaseMgr.clearPaymentDetails(this.identity,this.reference);

        for (int i = 0;i<this.details.size();i++) {
            DetailPaymentObject detail = this.details.get(i);
            detail.normalizeDecimals();

            dataBaseMgr.insertPaymentDetail(this.identity,this.reference,detail.relatedDocument.identity,detail.relatedDocument.reference,detail.total,detail.sync,detail.discount,detail.tax,detail.chargebalance);
        }
    }

    /**
     * Adds each line's total to its related document's paid amount and saves it; for example, paid
     * 200 plus a line of 100 becomes 300. Calling it twice counts the payment twice.
     */
    public void refreshLocalCharges(Context context){
        for (int i = 0;i<this.details.size();i++) {
            DetailPaymentObject detail = this.details.get(i);
            detail.relatedDocument.paid += detail.total;
            detail.relatedDocument.updatePaid(context);
        }
    }



    /**
     * Prefers the server identity and falls back to the local reference when identity is empty.
     */
    public String getDocumentIdentifier() {
        return Utility.isEmpty(identity) ? this.reference : this.identity;
    }

    /**
     * Looks the approval up by reference, falling back to identity when reference is empty, which
     * is the reverse of getDocumentIdentifier's preference.
     */
    public void refreshApproval(Context context,String requesttype) {
        String ref = Utility.isEmpty(reference) ? identity : reference;
        approval = new ApprovalObject(context,ref,requesttype);
    }

    /**
     * Builds the approval from reference alone. When it is not yet generated, the request type
     * picks the generator; an unrecognised type generates nothing but still reloads the approval
     * through refreshApproval.
     */
    public void requestApproval(Context context,String requesttype) {
        approval = new ApprovalObject(reference,requesttype);

        if (!approval.isGenerated()) {
            if (approval.requesttype.equals("incompletepayment")) {
                approval.generateApprovalIncompletePayment(context,this);

            } else if (approval.requesttype.equals("printcount")) {
                approval.generateApprovalPrintCount(context,this);

            } else if (approval.requesttype.equals("checkfuture")) {
                approval.generateApprovalCheckFuture(context,this);

            } else if (approval.requesttype.equals("oldcharge")) {
                approval.generateApprovalOldChargePayment(context,this);

            } else if (approval.requesttype.equals("checkpayment")) {
                approval.generateApprovalCheckPayment(context,this);

            } else if (approval.requesttype.equals("documentedition")) {
                approval.generateApprovalEdition(context,this);

            } else if (approval.requesttype.equals("documentdelete")) {
                approval.generateApprovalDelete(context,this);

            } else if (approval.requesttype.equals("documentwithoutcheckin")) {
                approval.generateApprovalSyncDocumentsWithoutCheckin(context,this);

            }

            refreshApproval(context,requesttype);
        }
    }

    //endregion

    //region.........POST...................
    public String getPaymentJSON() {
        normalizeDecimals();

        Gson gson = new Gson();
        PaymentObjectJSON documentPOST = new PaymentObjectJSON(this);
        String jsonString = gson.toJson(documentPOST);

        return jsonString;
    }
    /**
     * Gson serialises these public fields under their own names, so names such as documentdateTime
     * and clientName are what the receiver sees.
     */
    private class PaymentObjectJSON {
        public String id = "";
        public String document = "";
        public String reference = "";
        /**
         * Always "payment".
         */
        public String type = "";

        public String clientid = "";
        /**
         * Left as "" when the client or payment type has no name or title loaded, for example
         * after loading from ids alone.
         */
        public String clientName = "";
        public String paymenttypeid = "";
        public String paymentTypeName = "";

        public String currencytypeid = "";
        public float currencyrate = 0;
        public String documentdateTime = "";

        public float total = 0;
        public ArrayList<DetailPaymentObjectJSON> detail;

        public long documentnumber = 0;
        public String ncf = "";
        public String ncfType = "";
        public int editable = 0;
        public String comment = "";
        public String user = "";

        public String paymethoddue = "";
        public String checknumber = "";
        public float taxtotal = 0;
        public float additionaltotal = 0;
        public float discounttotal = 0;

        public PaymentObjectJSON(PaymentObject paymentObj) {
            detail = new ArrayList<>();

            id = paymentObj.identity;
            document = paymentObj.document;
            type = "payment";

            reference = paymentObj.reference;

            clientid = paymentObj.client.identity;
            if (!Utility.isEmpty(paymentObj.client.name)){
                clientName = paymentObj.client.name;
            }
            paymenttypeid = paymentObj.paymentType.identity;
            if (!Utility.isEmpty(paymentObj.paymentType.title)){
                paymentTypeName = paymentObj.paymentType.title;
            }

            currencytypeid = paymentObj.currencyType.identity;

            paymethoddue  = paymentObj.paymethoddue;
            checknumber  = paymentObj.checknumber;

            currencyrate = paymentObj.currencyRate.value;
            documentdateTime = paymentObj.dateTime;

            total = paymentObj.total;
            documentnumber = paymentObj.number;
            ncf = paymentObj.ncf;
            ncfType = paymentObj.ncfType;
            editable = paymentObj.editable;
            comment = paymentObj.comment;
            user = paymentObj.user;
            taxtotal = paymentObj.taxtotal;
            additionaltotal = paymentObj.additionaltotal.value;
            discounttotal = paymentObj.discounttotal;

            // Detail
            detail = new ArrayList<DetailPaymentObjectJSON>();
            for (int i = 0;i<paymentObj.details.size();i++) {
                // Rounds each detail in place, so building the body also changes the payment's own
                // detail values.
                paymentObj.details.get(i).normalizeDecimals();
                detail.add(new DetailPaymentObjectJSON(paymentObj.details.get(i)));
            }
        }

        /**
         * One entry per detail line; documentdateTime comes from the related document, not from
         * the payment.
         */
        private class DetailPaymentObjectJSON {
            public String primarydocumentid = "";
            public String primaryreference = "";
            public String relateddocumentid = "";
            public String relatedreference = "";
            public float total = 0;
            public float discount = 0;
            public float tax = 0;
            public float chargebalance = 0;

            public String documentdateTime = "";

            public DetailPaymentObjectJSON(DetailPaymentObject detailPayment) {
                this.primarydocumentid = detailPayment.primaryDocument.identity;
                this.primaryreference = detailPayment.primaryDocument.reference;

                this.relateddocumentid = detailPayment.relatedDocument.identity;
                this.relatedreference = detailPayment.relatedDocument.reference;
                this.documentdateTime = detailPayment.relatedDocument.documentdateTime;

                this.total = detailPayment.total;
                this.discount = detailPayment.discount;
                this.tax = detailPayment.tax;
                this.chargebalance = detailPayment.chargebalance;
            }
        }
    }
    //endregion

    //region......REFINE...........
    public void normalizeDecimals() {

        this.total = Utility.roundValue(this.total);
        this.taxtotal = Utility.roundValue(this.taxtotal);
        this.discounttotal =  Utility.roundValue(this.discounttotal);
    }

    //endregion

}
