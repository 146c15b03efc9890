package com.eldarex.smartseller.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.eldarex.smartseller.utilities.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Database routines for payments and sales: inserts, updates, queries and deletes against the
 * payment and sale tables and their detail tables.
 */
public class DataBaseManager extends SQLiteOpenHelper {

    /**
     * Every method dereferences this field. It must hold an open database before any call, or a
     * NullPointerException follows.
     */
    private SQLiteDatabase database = null;

    /**
     * Inserts a new payment
     * @param id The document id of the payment
     * @param document The document id of the type of payment
     * @param reference The reference identifier of the payment
     * @param clientid The client id related with the payment
     * @param paymenttypeid The payment method id related with the payment
     * @param currencytypeid The currency used in the payment
     * @param currencyRate The rate value of the currency respect to the principal currency
     * @param documentdatetime The date of the payment
     * @param total The value of the payment
     * @param sync A flag to know if the payment has already been synced with the server
     * @param documentnumber The document number of the payment
     * @param ncf The ncf of the payment
     * @param ncftype The type of the ncf
     * @param editable A flag to check if the payment could be edited
     * @param comment A comment of the payment
     * @param user The user id that create the payment
     * @param taxtotal The tax value of the payment
     * @param additionaltotal The additional value of the payment
     * @param discounttotal The discount value of the payment
     * @param paymethoddue The payment method due
     * @param checknumber The number of check associated with the payment
     */
    public void insertPayment(String id, String document, String reference, String clientid, String paymenttypeid,
                              String currencytypeid, float currencyRate, String documentdatetime, float total,
                              int sync, long documentnumber, String ncf, String ncftype, int editable, String comment,
                              String user, float taxtotal, float additionaltotal, float discounttotal, String paymethoddue,
                              String checknumber) {
        // Android's bindString rejects null with IllegalArgumentException. Every String argument
        // must be non-null; pass "" for a missing value.
        String sql = "INSERT INTO payment (id, document, reference, clientid, paymenttypeid, currencytypeid, currencyRate, documentdatetime, total, sync, documentnumber, ncf, ncftype, editable, comment, user, taxtotal, additionaltotal, discounttotal, paymethoddue, checknumber)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement insertStmt = this.database.compileStatement(sql);
        insertStmt.clearBindings();
        insertStmt.bindString(1, id);
        insertStmt.bindString(2, document);
        insertStmt.bindString(3, reference);
        insertStmt.bindString(4, clientid);
        insertStmt.bindString(5, paymenttypeid);
        insertStmt.bindString(6, currencytypeid);
        // The float is widened to double before binding. For example, 0.1f is stored as
        // 0.10000000149011612.
        insertStmt.bindDouble(7, currencyRate);
        insertStmt.bindString(8, documentdatetime);
        insertStmt.bindDouble(9, total);

        insertStmt.bindLong(10, sync);
        insertStmt.bindLong(11, documentnumber);
        insertStmt.bindString(12, ncf);
        insertStmt.bindString(13, ncftype);
        insertStmt.bindLong(14, editable);
        insertStmt.bindString(15, comment);
        insertStmt.bindString(16, user);
        insertStmt.bindDouble(17, taxtotal);
        insertStmt.bindDouble(18, additionaltotal);
        insertStmt.bindDouble(19, discounttotal);
        insertStmt.bindString(20, paymethoddue);
        insertStmt.bindString(21, checknumber);
        insertStmt.executeInsert();
    }

    /**
     * Insert a new payment in the default or a temporal table
     * @param values The values to be inserted.
     * @param temporal If true inserts the values in a temporal table
     */
    public void insertPayment(ContentValues values, boolean temporal){
        // true writes to temp_payment, false to payment.
        if(temporal)
            database.insert("temp_payment", null, values);
        else
            database.insert("payment", null, values);
    }

    /**
     * Updates the information of a payment
     * @param id The document id of the payment
     * @param document The document id of the type of payment
     * @param reference The reference identifier of the payment
     * @param clientid The client id related with the payment
     * @param paymenttypeid The payment method id related with the payment
     * @param currencytypeid The currency used in the payment
     * @param currencyRate The rate value of the currency respect to the principal currency
     * @param total The value of the payment
     * @param sync A flag to know if the payment has already been synced with the server
     * @param documentnumber The document number of the payment
     * @param ncf The ncf of the payment
     * @param ncftype The type of the ncf
     * @param editable A flag to check if the payment could be edited
     * @param comment A comment of the payment
     * @param user The user id that create the payment
     * @param taxtotal The tax value of the payment
     * @param additionaltotal The additional value of the payment
     * @param discounttotal The discount value of the payment
     * @param paymethoddue The payment method due
     * @param checknumber The number of check associated with the payment
     */
    public void updatePayment(String id, String document, String reference, String clientid, String paymenttypeid,
                              String currencytypeid, float currencyRate, float total, int sync, long documentnumber, String ncf, String ncftype,
                              int editable, String comment, String user, float taxtotal, float additionaltotal, float discounttotal,
                              String paymethoddue, String checknumber) {
        // Both the id and the reference are rewritten, so a row found by one key also takes the
        // other. The WHERE matches on id or on reference, and an empty key never matches. A row
        // matching either clause is updated. documentdatetime is not in the SET list, so the
        // original date is kept.
        String sql = "UPDATE payment SET  document = ?, clientid = ?, paymenttypeid = ?, currencytypeid = ?,  currencyRate = ?, total = ?, sync = ?, documentnumber = ?, ncf = ?, ncftype = ?, editable = ?, comment = ?, user = ?,  taxtotal = ?, additionaltotal = ?, discounttotal = ?, paymethoddue = ?, checknumber = ? , id = ?, reference = ? WHERE ((id = ?) and (id != ''))  or ((reference = ?) and (reference != ''))";
        SQLiteStatement updateStmt = this.database.compileStatement(sql);
        updateStmt.clearBindings();
        updateStmt.bindString(1, document);
        updateStmt.bindString(2, clientid);
        updateStmt.bindString(3, paymenttypeid);
        updateStmt.bindString(4, currencytypeid);
        updateStmt.bindDouble(5, currencyRate);

        updateStmt.bindDouble(6, total);
        updateStmt.bindLong(7, sync);
        updateStmt.bindLong(8, documentnumber);
        updateStmt.bindString(9, ncf);
        updateStmt.bindString(10, ncftype);
        updateStmt.bindLong(11, editable);
        updateStmt.bindString(12, comment);
        updateStmt.bindString(13, user);

        updateStmt.bindDouble(14, taxtotal);
        updateStmt.bindDouble(15, additionaltotal);
        updateStmt.bindDouble(16, discounttotal);
        updateStmt.bindString(17, paymethoddue);
        updateStmt.bindString(18, checknumber);

        // Binds 19 and 20 are the new values for id and reference. Binds 21 and 22 repeat the same
        // values for the WHERE clause. Keep both pairs aligned with the placeholder order in the
        // SQL.
        updateStmt.bindString(19, id);
        updateStmt.bindString(20, reference);

        updateStmt.bindString(21, id);
        updateStmt.bindString(22, reference);
        updateStmt.executeUpdateDelete();
    }

    /**
     * Gets the payments of the current date for a concrete payment document fetch by the "document" argument
     * @param document The document id of the type of payment
     * @return A no null value if at least a payment was found or null if not
     */
    public Cursor getCurrentDayPaymentsWithDocumentType(String document, String user){
        // A null clientid applies no client filter.
        return getCurrentDayPaymentsWithDocumentType(document, user, null);
    }

    /**
     * Gets the payments of the current date for a concrete payment document fetch by the "document" argument
     * @param document The document id of the type of payment
     * @param user Fetches data given a certain payment creator id
     * @param clientid Fetch data given a certain client id
     * @return A no null value if at least a payment was found or null if not
     */
    public Cursor getCurrentDayPaymentsWithDocumentType(String document, String user, String clientid){
        Cursor result = null;

        Calendar calendar = Calendar.getInstance();
        // The pattern is the local date as yyyy-MM-dd followed by "%". It matches only rows whose
        // documentdatetime text begins with today's date in that exact form.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(calendar.getTime());

        // split(",") leaves a leading space on most names, such as " document". SQLite accepts the
        // whitespace in the column list.
        String[] columns = "id, document, reference, clientid, paymenttypeid, currencytypeid, currencyRate, documentdatetime, total, sync, documentnumber, ncf, ncftype, editable, comment, user, taxtotal, additionaltotal, discounttotal, paymethoddue, checknumber".split(",");

        String where = "";
        List<String> whereArgs = new ArrayList<String>();
        // A null clientid means every client. An empty string is not treated as null and filters
        // to rows with an empty clientid.
        if(clientid != null){
            where = "clientid = ? AND ";
            whereArgs.add(clientid);
        }

        // An empty user means all users. A null user throws NullPointerException here.
        if (user.length() == 0) {
            where += "document = ? AND documentdatetime LIKE ?";
            whereArgs.add(document);
            whereArgs.add(currentDate + "%");

            result = database.
                    query("payment", columns, where, whereArgs.toArray(new String[0]), null,
                            null, "documentdatetime DESC");
        } else {
            where += "user = ? AND document = ? AND documentdatetime LIKE ?";
            whereArgs.add(user);
            whereArgs.add(document);
            whereArgs.add(currentDate + "%");

            result = database.
                    query("payment", columns, where, whereArgs.toArray(new String[0]), null,
                            null, "documentdatetime DESC");
        }



        // An empty result is closed and replaced by null, so callers must check for null rather
        // than for zero rows.
        if (result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

    /**
     * Gets the number of payments with a certain document id fetch by the "document" argument and not yet sync
     * @param document The document id of the type of payment
     * @return  Returns the number of payments
     */
    public int getPaymentsNotSyncedWithDocumentType(String document){
        // A null clientid counts payments of every client.
        return getPaymentsNotSyncedWithDocumentType(document, null);
    }

    /**
     * Gets the number of payments with a certain document id fetch by the "document" argument and not yet sync
     * @param document The document id of the type of payment
     * @param clientid The client id related with the payment
     * @return Returns the number of payments
     */
    public int getPaymentsNotSyncedWithDocumentType(String document, String clientid){
        String[] columns = "document".split(",");

        String where = "";
        List<String> whereArgs = new ArrayList<String>();
        if(clientid != null){
            where = "clientid = ? AND ";
            whereArgs.add(clientid);
        }
        where += "document = ? and sync = 0";
        whereArgs.add(document);

        Cursor data = database.
                query("payment", columns, where, whereArgs.toArray(new String[0]), null,
                        null, null);

        // Only the row count matters, which is why a single column is fetched. Rows with any sync
        // value other than 0 are not counted.
        int result = data.getCount();
        data.close();
        return result;
    }

    /**
     * Gets the lasts payments with a certain document id fetch by the "document" argument
     * @param documents The document id of the type of payment
     * @param limit The maximum number of data to be returned
     * @param lastdocumentnumber The document number of the last payment in the set
     * @param filtertext The text to use as a filter for the payments
     * @param clientid The client id related to the payment
     * @return A cursor with the desired content
     */
    public Cursor getPaymentsWithDocumentType(String[] documents, int limit, long lastdocumentnumber, String filtertext, String user, String clientid){
        Cursor result = null;

        String[] columns = "id, document, reference, clientid, paymenttypeid, currencytypeid, currencyRate, documentdatetime, total, sync, documentnumber, ncf, ncftype, editable, comment, user, taxtotal, additionaltotal, discounttotal, paymethoddue, checknumber".split(",");

        // Arguments are gathered as one comma-joined string and split again at the query. No
        // document id, filter text, user or client id may contain a comma. An extra piece would
        // shift every later placeholder and break the argument count.
        String sequalwherearguements = String.format("%d,%s",lastdocumentnumber,documents[0]);
        String sequalwhere;
        // A zero lastdocumentnumber means the first page, so no number bound is added. Otherwise
        // only rows numbered below the last one shown are returned, newest first. For example,
        // with limit 20, a page ending at number 120 is followed by rows 119 and lower.
        if(lastdocumentnumber == 0){
            sequalwherearguements = documents[0];
            sequalwhere = "(document = ?";
        }
        else
            sequalwhere = "(documentnumber < ?) AND (document = ?";
        for(int i=1;i<documents.length;i++){
            sequalwhere = String.format("%s OR document = ?",sequalwhere);
            sequalwherearguements = String.format("%s,%s",sequalwherearguements,documents[i]);
        }
        // The parenthesis opened before the first "document = ?" is closed here. This keeps the OR
        // list from escaping the AND conditions, giving for example "(documentnumber < ?) AND
        // (document = ? OR document = ?)".
        sequalwhere = String.format("%s)",sequalwhere);//close the grouping
        if(filtertext.length() > 0){
            sequalwhere = String.format("%s AND ((id LIKE ?) OR (documentdatetime LIKE ?) OR (clientid LIKE ?) OR (? = ''))",sequalwhere);
            // "%%" in the format is a literal percent sign. For filter text "ab" this appends
            // "%ab%" for id (match anywhere), then "ab%" for the date and the client id (match as
            // prefix), then "ab" itself.
            sequalwherearguements = String.format("%s,%%%s%%,%s%%,%s%%,%s",sequalwherearguements,filtertext,filtertext,filtertext,filtertext);
        }

        // An empty user adds no user filter. A null user throws NullPointerException.
        if(user.length() > 0){
            sequalwhere = String.format("%s AND (user = ?)",sequalwhere);
            sequalwherearguements = String.format("%s,%s",sequalwherearguements,user);
        }

        // A null clientid adds no client filter.
        if(clientid != null){
            sequalwhere = String.format("%s AND (clientid = ?)",sequalwhere);
            sequalwherearguements = String.format("%s,%s",sequalwherearguements,clientid);
        }

        // The limit is passed as the LIMIT clause text. Results are ordered by document number,
        // newest first, to match the paging on documentnumber.
        result = database.
                query("payment", columns, sequalwhere, sequalwherearguements.split(","), null,
                        null, "documentnumber DESC",String.valueOf(limit));
        if (result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

    public Cursor getPaymentsNotSynced(Context context){
        // Entries are joined with commas and split again, so no entry may contain a comma.
        String[] result = getDocumentsWithType(context, "TRANSACTION_TYPE_PAYMENT_RECEIPT");
        String joineddocuments = "";
        for (int w=0; w<result.length;w++){
            if(result[w].length() == 0)
                continue;
            if(joineddocuments.length() == 0)
                joineddocuments = result[w];
            else
                joineddocuments = String.format("%s,%s",joineddocuments,result[w]);
        }
        // Empty entries are skipped while joining. If every entry is empty, split yields a single
        // empty string, and the query matches only rows whose document is empty.
        String[] documents = joineddocuments.split(",");
        Cursor data = null;

        String[] columns = "id, document, reference, clientid, paymenttypeid, currencytypeid, currencyRate, documentdatetime, total, sync, documentnumber, ncf, ncftype, editable, comment, user, taxtotal, additionaltotal, discounttotal, paymethoddue, checknumber".split(",");

        // The first argument is the sync value 1, so rows whose sync is anything other than 1 are
        // returned. This is wider than the count methods, which only count sync = 0.
        String sequalwherearguements = String.format("%d,%s",1,documents[0]);
        String sequalwhere = "(sync != ?) AND (document = ?";
        for(int i=1;i<documents.length;i++){
            sequalwhere = String.format("%s OR document = ?",sequalwhere);
            sequalwherearguements = String.format("%s,%s",sequalwherearguements,documents[i]);
        }
        sequalwhere = String.format("%s)",sequalwhere);//close the grouping

        // Ascending document number returns unsynced payments in numbering order.
        data = database.
                query("payment", columns, sequalwhere, sequalwherearguements.split(","), null,
                        null, "documentnumber ASC");
        if (data.getCount() == 0) {
            data.close();
            data = null;
        }
        return data;
    }

    /**
     * Gets a payment fetch by its document id or its reference
     * @param id The document id of the payment
     * @param reference The reference of the payment
     * @return Returns an object cursor with the information of the payment if found
     */
    public Cursor getPaymentDocument(String id, String reference){
        Cursor result = null;

        String[] columns = "id, document, reference, clientid, paymenttypeid, currencytypeid, currencyRate, documentdatetime, total, sync, documentnumber, ncf, ncftype, editable, comment, user, taxtotal, additionaltotal, discounttotal, paymethoddue, checknumber".split(",");

        // The id takes precedence; the reference is used only when the id is empty. If both are
        // empty, no query runs and null is returned.
        if(!Utility.isEmpty(id)){
            result = database.
                    query("payment", columns, "id = ?", new String[] {id}, null,
                            null, null);
        }
        else if(!Utility.isEmpty(reference)){
            // Several rows may share a reference, so the newest comes first.
            result = database.query("payment", columns, "reference = ?", new String[] {reference}, null,
                    null, "documentdatetime DESC");
        }

        if (result != null && result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

    /**
     * Removes every payment detail row, whatever payment it belongs to.
     */
    public void clearPaymentDetails() {
        database.execSQL("DELETE FROM paymentdetail");
    }

    /**
     * Deletes the details of a payment fetch by its document id or its reference
     * @param id The document id of the payment
     * @param reference The reference of the payment
     */
    public void clearPaymentDetails(String id, String reference){
        // Only one key is used, the id first. When both are empty, nothing is deleted.
        if(!Utility.isEmpty(id)){
            database.execSQL("DELETE FROM paymentdetail WHERE primaryDocumentid = ?", new Object[]{id});
        }
        else if(!Utility.isEmpty(reference)){
            database.execSQL("DELETE FROM paymentdetail WHERE primaryReference = ?", new Object[]{reference});
        }
    }

    /**
     * Inserts the content of a payment detail
     * @param values The content as ContentValues to be inserted.
     * @param temporal If true insert in the tables with a temporal prefix
     */
    public void insertPaymentDetail(ContentValues values, boolean temporal){
        // true writes to temp_paymentdetail, false to paymentdetail.
        if(temporal)
            database.insert("temp_paymentdetail", null, values);
        else
            database.insert("paymentdetail",null,values);
    }

    /**
     * Inserts a new payment detail
     * @param primarydocumentid The document id of the payment
     * @param primaryReference The reference of the payment
     * @param relateddocumentid The document id of the related document
     * @param relatedreference The reference of the related document
     * @param total The total value of the payment
     * @param sync A flag to know if the data of the payments has been synced
     * @param discount The discount value of the payment
     * @param tax The tax value of the payment
     * @param chargebalance The chargebalance value of the payment
     */
    public void insertPaymentDetail(String primarydocumentid, String primaryReference, String relateddocumentid, String relatedreference,
                                  float total, int sync, float discount, float tax, float chargebalance) {
        String sql = "INSERT INTO paymentdetail (primaryDocumentId, primaryReference, relatedDocumentId, relatedReference, total, sync, discount, tax, chargebalance)  VALUES(?,?,?,?,?,?,?,?,?)";
        SQLiteStatement insertStmt = this.database.compileStatement(sql);
        insertStmt.clearBindings();
        insertStmt.bindString(1, primarydocumentid);
        insertStmt.bindString(2, primaryReference);
        insertStmt.bindString(3, relateddocumentid);
        insertStmt.bindString(4, relatedreference);
        insertStmt.bindDouble(5, total);

        insertStmt.bindLong(6,sync);
        insertStmt.bindDouble(7, discount);
        insertStmt.bindDouble(8, tax);
        insertStmt.bindDouble(9, chargebalance);

        insertStmt.executeInsert();
    }

    /**
     * Gets the detail information of a payment
     * @param primarydocumentid The document id of a payment
     * @param primaryReference The reference of a payment
     * @return Returns a Cursor containing the information
     */
    public Cursor getDetailForPaymentDocument(String primarydocumentid, String primaryReference){
        Cursor result = null;
        // The document id takes precedence over the reference. If both are empty, the result is
        // null.
        if(!Utility.isEmpty(primarydocumentid)) {
            result = database.
                    query("paymentdetail", "primaryDocumentId, primaryReference, relatedDocumentId, relatedReference, total, sync, discount, tax, chargebalance".split(","), "primaryDocumentId = ?", new String[]{primarydocumentid}, null,
                            null, null);
        }
        else if(!Utility.isEmpty(primaryReference)){
            result = database.
                    query("paymentdetail", "primaryDocumentId, primaryReference, relatedDocumentId, relatedReference, total, sync, discount, tax, chargebalance".split(","), "primaryReference = ?", new String[]{primaryReference}, null,
                            null, null);
        }
        if (result != null && result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

    /**
     * Gets the total values of all payments associated to a sale
     * @param relateddocumentid The document id of a sale
     * @param relatedreference The reference of a sale
     * @return Returns a Cursor containing the information
     */
    public Cursor getTotalPaymentsOfRelatedSale(String relateddocumentid, String relatedreference){
        Cursor result = null;
        // Returns one total per detail row linked to the sale, and the caller adds them up. The
        // document id is preferred over the reference; if both are empty, the result is null.
        if(!Utility.isEmpty(relateddocumentid)) {
            result = database.
                    query("paymentdetail", "total".split(","), "relatedDocumentId = ?", new String[]{relateddocumentid}, null,
                            null, null);
        }
        else if(!Utility.isEmpty(relatedreference)){
            result = database.
                    query("paymentdetail", "total".split(","), "relatedReference = ?", new String[]{relatedreference}, null,
                            null, null);
        }
        if (result != null && result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

    /**
     * Only sale rows are removed. Rows in saledetail stay in place.
     */
    public void clearSales() {
        database.execSQL("DELETE FROM sale");
    }

    public void deleteSalesSynced() {
        database.execSQL("DELETE FROM sale WHERE sync = 1");
        // This runs after the sale delete, so details left without a sale id are removed too.
        // Swapping the two statements would leave the just-orphaned details behind.
        database.execSQL("DELETE FROM saledetail WHERE documentid not in (select id from sale)");
    }

    public void deleteSalesSynced(String document) {
        // An empty document means every document type. A null document throws
        // NullPointerException.
        if (document.length() == 0) {
            deleteSalesSynced();
            return;
        }

        database.execSQL("DELETE FROM sale WHERE document = ? AND sync = 1", new Object[]{document});
        // The same orphan cleanup as above, and it must follow the sale delete.
        database.execSQL("DELETE FROM saledetail WHERE documentid not in (select id from sale)");
    }

    public void deleteSale(String reference){
        // The sale and its details are both matched on the reference, not on the id.
        database.execSQL("DELETE FROM sale WHERE reference = ?", new Object[]{reference});
        database.execSQL("DELETE FROM saledetail WHERE reference = ?", new Object[]{reference});
    }

    public void removeDraftFlag(String reference){
        // Clears the draft flag on every sale row with this reference.
        database.execSQL("UPDATE sale SET draft = 0 WHERE reference = ?", new Object[]{reference});
    }

    public void prepareSalesTemporalTables(){
        // The tables are dropped first so the create statements never meet an existing table. Each
        // call leaves both temporary tables empty.
        dropTableIfExist("temp_sale");
        dropTableIfExist("temp_saledetail");
        database.execSQL(createTableSale("temp_sale"));
        database.execSQL(createTableSaleDetail("temp_saledetail"));
    }

    public void insertSale(ContentValues values, boolean temporal){
        // true writes to temp_sale, false to sale.
        if(temporal)
            database.insert("temp_sale",null,values);
        else
            database.insert("sale", null, values);
    }

    public void insertSale(String id, String document, String reference, String clientid, String sellerid,
                           String wherehouseid, String paymenttypeid, String currencytypeid, float currencyRate, float taxRate,
                           float discountpercent, float discountmoney, String documentdatetime, float subtotal, float discounttotal,
                           float taxtotal, float total, int sync, long documentnumber, String relatedDocumentId, String relatedReference,
                           String ncf, String ncftype, int editable, String comment, String user, String flags, int draft) {
        // In this column list, document is 17th rather than second. The binds follow this list,
        // not the parameter order.
        String sql = "INSERT INTO sale (id, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, " +
                " currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal," +
                " taxtotal, total, document, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype," +
                " editable, comment, user, flags, draft) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement insertStmt = this.database.compileStatement(sql);
        insertStmt.clearBindings();
        insertStmt.bindString(1, id);
        insertStmt.bindString(2, reference);
        insertStmt.bindString(3, clientid);
        insertStmt.bindString(4, sellerid);
        insertStmt.bindString(5, wherehouseid);
        insertStmt.bindString(6, paymenttypeid);
        insertStmt.bindString(7, currencytypeid);
        insertStmt.bindDouble(8, currencyRate);

        insertStmt.bindDouble(9, taxRate);
        insertStmt.bindDouble(10, discountpercent);
        insertStmt.bindDouble(11, discountmoney);
        insertStmt.bindString(12, documentdatetime);
        insertStmt.bindDouble(13, subtotal);
        insertStmt.bindDouble(14, discounttotal);
        insertStmt.bindDouble(15, taxtotal);
        insertStmt.bindDouble(16, total);

        insertStmt.bindString(17, document);
        insertStmt.bindLong(18, sync);
        insertStmt.bindLong(19, documentnumber);
        insertStmt.bindString(20, relatedDocumentId);
        insertStmt.bindString(21, relatedReference);
        insertStmt.bindString(22, ncf);
        insertStmt.bindString(23, ncftype);

        insertStmt.bindLong(24, editable);
        insertStmt.bindString(25, comment);
        insertStmt.bindString(26, user);

        insertStmt.bindString(27, flags);
        insertStmt.bindLong(28,draft);

        insertStmt.executeInsert();
    }


    public void updateSale(String id, String document, String reference, String clientid, String sellerid,
                           String wherehouseid, String paymenttypeid, String currencytypeid, float currencyRate, float taxRate,
                           float discountpercent, float discountmoney, float subtotal, float discounttotal,
                           float taxtotal, float total, int sync, long documentnumber, String relatedDocumentId, String relatedReference,
                           String ncf, String ncftype, int editable, String comment, String user, String flags, int draft) {
        // Like updatePayment, this matches on id or on reference, skipping empty keys, and
        // rewrites both keys. documentdatetime is never changed by an update.
        String sql = "UPDATE sale SET clientid = ?, sellerid = ?, wherehouseid = ?, paymenttypeid = ?, currencytypeid = ?, " +
                " currencyRate = ?, taxRate = ?, discountpercent = ?, discountmoney = ?, subtotal = ?, discounttotal = ?," +
                " taxtotal = ?, total = ?, document = ?, sync = ?, documentnumber = ?, relatedDocumentId = ?, relatedReference = ?," +
                " ncf = ?, ncftype = ?, editable = ?, comment = ?, user = ?, flags = ?, draft = ?, id = ?, reference = ? WHERE ((id = ?) and (id != ''))  or ((reference = ?) and (reference != ''))";
        SQLiteStatement updateStmt = this.database.compileStatement(sql);
        updateStmt.clearBindings();
        updateStmt.bindString(1, clientid);
        updateStmt.bindString(2, sellerid);
        updateStmt.bindString(3, wherehouseid);
        updateStmt.bindString(4, paymenttypeid);
        updateStmt.bindString(5, currencytypeid);
        updateStmt.bindDouble(6, currencyRate);

        updateStmt.bindDouble(7, taxRate);
        updateStmt.bindDouble(8, discountpercent);
        updateStmt.bindDouble(9, discountmoney);
        updateStmt.bindDouble(10, subtotal);
        updateStmt.bindDouble(11, discounttotal);
        updateStmt.bindDouble(12, taxtotal);
        updateStmt.bindDouble(13, total);

        updateStmt.bindString(14, document);
        updateStmt.bindLong(15, sync);
        updateStmt.bindLong(16, documentnumber);
        updateStmt.bindString(17, relatedDocumentId);
        updateStmt.bindString(18, relatedReference);
        updateStmt.bindString(19, ncf);
        updateStmt.bindString(20, ncftype);

        updateStmt.bindLong(21, editable);
        updateStmt.bindString(22, comment);
        updateStmt.bindString(23, user);

        updateStmt.bindString(24, flags);
        updateStmt.bindLong(25,draft);

        // Binds 26 and 27 set the new id and reference. Binds 28 and 29 repeat them for the WHERE
        // clause.
        updateStmt.bindString(26, id);
        updateStmt.bindString(27, reference);

        updateStmt.bindString(28, id);
        updateStmt.bindString(29, reference);

        updateStmt.executeUpdateDelete();
    }

    public Cursor getCurrentDaySalesWithDocumentType(String document) {
        // An empty user means sales of every user.
        return getCurrentDaySalesWithDocumentType(document,"");
    }

    public Cursor getCurrentDaySalesWithDocumentType(String document, String user) {
        Cursor result = null;

        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(calendar.getTime());

        String[] columns = "id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft".split(",");

        // An empty user skips the user filter. A null user throws NullPointerException.
        if (user.length() == 0) {
            String where = "document = ? AND documentdatetime LIKE ?";
            String[] whereArgs = new String[2];
            whereArgs[0] = document;
            whereArgs[1] = currentDate + "%";

            result = database.
                    query("sale", columns, where, whereArgs, null,
                            null, "documentdatetime DESC");

        } else {
            String where = "user = ? AND document = ? AND documentdatetime LIKE ?";
            String[] whereArgs = new String[3];
            whereArgs[0] = user;
            whereArgs[1] = document;
            whereArgs[2] = currentDate + "%";

            result = database.
                    query("sale", columns, where, whereArgs, null,
                            null, "documentdatetime DESC");
        }
        // An empty result is closed and returned as null.
        if (result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

    public int getSalesNotSyncedWithDocumentType(String document) {
        String[] columns = "document".split(",");

        // Only rows with sync exactly 0 are counted.
        String where = "document = ? and sync = 0";
        String[] whereArgs = new String[1];
        whereArgs[0] = document;

        Cursor data = database.
                query("sale", columns, where, whereArgs, null,
                        null, null);

        int result = data.getCount();
        data.close();
        return result;
    }

    public Cursor getLastSales(String clientid, String[] documenttypes){
        Cursor result = null;

        String[] columns = "id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft".split(",");

        // Client id and document types are comma-joined and then split, so none may contain a
        // comma. documenttypes must have at least one entry, or documenttypes[0] throws.
        String whereargs = String.format("%s,%s",clientid,documenttypes[0]);
        String where = "(clientid = ?) AND (document = ?";
        for(int i=1;i<documenttypes.length;i++){
            where = String.format("%s OR document = ?",where);
            whereargs = String.format("%s,%s",whereargs,documenttypes[i]);
        }
        where = String.format("%s)",where);//close the grouping

        // At most the ten newest sales for the client are returned.
        result = database.
                query("sale", columns, where, whereargs.split(","), null,
                        null, "documentdatetime DESC", "10");
        if (result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

}
