package com.eldarex.smartseller.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Data access for the app's SQLite tables, run through the database field. Every method that
 * returns a Cursor closes an empty result and returns null instead, so callers must check for null
 * before reading and must close any cursor they get back.
 */
public class DataBaseManager extends SQLiteOpenHelper{

    private SQLiteDatabase database;

    /**
     * Returns one page of sales whose document is one of the given types, newest documentnumber
     * first. A lastSale of 0 asks for the first page; any other value returns only sales numbered
     * below it. types must hold at least one entry. For example, types {"FAC","COT"}, lastSale
     * 120, count 20 and empty filter and user give "(documentnumber < ?) AND (document = ? OR
     * document = ?) ORDER BY documentnumber DESC LIMIT ?" with arguments 120, FAC, COT, 20.
     */
    public Cursor getSalesWithDocumentType(String[] types, int count, long lastSale, String filterText, String userName)
    {
        // The parenthesis stays open so the OR chain of document types is closed as one group
        // further down. AND binds tighter than OR, so without the group only the first type would
        // be held to the documentnumber limit.
        String filterParams = "(documentnumber < ?) AND (document = ?";
        // All arguments travel in one comma-joined string that is split at the query. No type,
        // filter text or user name may contain a comma, or every later argument moves to the wrong
        // placeholder.
        String filterValues = String.format("%d,%s", lastSale, types[0]);
        if (lastSale == 0)
        {
            filterParams = "(document = ?";
            filterValues = String.format("%s", types[0]);
        }

        for (int position = 1; position < types.length; position++)
        {
            filterParams = String.format("%s OR document = ?", filterParams);
            filterValues = String.format("%s,%s", filterValues, types[position]);

        }
        filterParams = String.format("%s)", filterParams);

        if (filterText.length() > 0)
        {
            // This placeholder is bound to filterText itself. Here filterText is never empty, so
            // the term is false and the column match decides.
            filterParams = String.format("%s AND ((? = '') OR %s)", filterParams, formatFilterString("documentnumber,clientid", filterText));

            ArrayList<String> values = new ArrayList<String>();
            values.add(filterText);
            // formatValuesString must yield one value for each placeholder that formatFilterString
            // wrote, in the same order, or the arguments fall out of step with the clause.
            values.addAll(formatValuesString("documentnumber,clientid", filterText));

            for (int position = 0; position < values.size(); position++)
            {
                filterValues = String.format("%s,%s", filterValues, values.get(position));
            }

        }
        if(userName.length() > 0) {
            filterParams = String.format("%s AND (user = ?)", filterParams);
            filterValues = String.format("%s,%s", filterValues, userName);
        }
        // LIMIT is bound last, so count must stay the final value appended.
        filterParams = String.format("%s ORDER BY documentnumber DESC LIMIT ?", filterParams);
        filterValues = String.format("%s,%s", filterValues, String.valueOf(count));

        // The client subquery renames its id to c_clientid so that the outer id still means the
        // sale id. Because of the inner join, a sale whose clientid has no client row is never
        // returned.
        Cursor c = database.rawQuery("SELECT id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft FROM sale s INNER JOIN (SELECT id as c_clientid, name as clientname FROM client) c ON s.clientid = c.c_clientid WHERE " + filterParams, filterValues.split(","));
        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    /**
     * Returns the not-yet-synced sales (sync other than 1) whose document belongs to the billing,
     * quotation or refund configuration, oldest documentnumber first.
     */
    public Cursor getSalesNotSynced(Context context)
    {
        //get all sales documents NOT synced
        String billingSale = "TRANSACTION_TYPE_SALE_BILLING";
        String quotationSale = "TRANSACTION_TYPE_SALE_QUOTATION";
        String refundSale = "TRANSACTION_TYPE_SALE_REFUND";

        String salesDocuments = "";
        String[] billingDocuments = getDocumentsWithType(context, billingSale);
        String[] quotationDocuments = getDocumentsWithType(context, quotationSale);
        String[] refundDocuments = getDocumentsWithType(context, refundSale);

        for (int position = 0; position < billingDocuments.length; position++)
        {
            // getDocumentsWithType returns {""} when a type has no configuration, so empty entries
            // are skipped to keep stray commas out of the list.
            if (billingDocuments[position].length()!=0)
            {
                salesDocuments = salesDocuments.length() == 0 ? billingDocuments[position] : String.format("%s,%s", salesDocuments,billingDocuments[position]);
            }
        }
        for (int position = 0; position < quotationDocuments.length; position++)
        {
            if (quotationDocuments[position].length()!=0)
            {
                salesDocuments = salesDocuments.length() == 0 ? quotationDocuments[position] : String.format("%s,%s", salesDocuments,quotationDocuments[position]);
            }
        }
        for (int position = 0; position < refundDocuments.length; position++)
        {
            if (refundDocuments[position].length()!=0)
            {
                salesDocuments = salesDocuments.length() == 0 ? refundDocuments[position] : String.format("%s,%s", salesDocuments,refundDocuments[position]);
            }
        }

        // If none of the three types has a document, this split gives {""} and the query below
        // only matches sales whose document is empty.
        String[] salesDocumentsSplited = salesDocuments.split(",");
        String filterParams = "(sync != ?) AND (document = ?";
        String filterValues = String.format("%d,%s", 1, salesDocumentsSplited[0]);
        for (int position = 1; position < salesDocumentsSplited.length; position++)
        {
            filterParams = String.format("%s OR document = ?", filterParams);
            filterValues = String.format("%s,%s", filterValues, salesDocumentsSplited[position]);
        }
        filterParams = String.format("%s)", filterParams);

        Cursor c = database.query("sale", "id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft".split(","), filterParams, filterValues.split(","), null, null, "documentnumber ASC");
        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    /**
     * Joins the document code of every configuration row for the transaction type. The result is
     * never null. With no rows it is {""}, because splitting an empty string yields one empty
     * element.
     */
    public String[] getDocumentsWithType(Context context, String transactionType)
    {

        String result = "";
        Cursor c = getConfigurationForTransaction(context, transactionType);
        if (c != null)
        {

            while (c.moveToNext())
            {
                TransactionObject t = new TransactionObject(context, c);
                result = result.length() == 0 ? t.document : String.format("%s,%s", result, t.document);
            }
            c.close();
        }
        String[] progress = result.split(",");

        return progress;
    }

    /**
     * documentId takes precedence over reference. When both are empty no query runs and null is
     * returned.
     */
    public Cursor getSaleDocument(String documentId, String reference)
    {
        Cursor c = null;

        if (!Utility.isEmpty(documentId))
        {
            c = database.query("sale", "id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft".split(","), "id = ?", new String[] { documentId }, null, null, null);
        }
        else if (!Utility.isEmpty(reference))
        {
            c = database.query("sale", "id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft".split(","), "reference = ?", new String[] { reference }, null, null, null);
        }

        if (c != null && c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    /**
     * Merges a server snapshot held in temp_sale and temp_saledetail into the live tables, and the
     * order of the steps matters. Local sales with sync other than 1 are never removed here.
     * First, synced sales absent from the snapshot are deleted.
     */
    public void processSaleSoftSync()
    {
        database.execSQL("DELETE FROM sale WHERE (sync = 1) AND (id not in (select id from temp_sale))");
        // Snapshot rows with an empty document are dropped only after the first delete. Their ids
        // still shield the matching local synced sales there, and because they are gone from
        // temp_sale those local copies also survive the next delete.
        database.execSQL("DELETE FROM temp_sale WHERE document = ''");
        // Synced sales that the snapshot carries are removed so their snapshot copies can be
        // inserted without duplicates.
        database.execSQL("DELETE FROM sale WHERE (sync = 1) AND (id in (select id from temp_sale))");
        // Runs after both sale deletes so the details of every removed sale go with it. Details of
        // unsynced sales stay.
        database.execSQL("DELETE FROM saledetail WHERE documentid not in (select id from sale)");

        // SELECT * copies by position, so the temp tables must have the same columns in the same
        // order as sale and saledetail.
        database.execSQL("INSERT INTO sale SELECT * FROM temp_sale");
        database.execSQL("INSERT INTO saledetail SELECT * FROM temp_saledetail");


        // The temp tables are dropped here, so they must exist again before the next soft-sync
        // round writes into them.
        dropTableIfExist("temp_sale");
        dropTableIfExist("temp_saledetail");
    }

    public void clearSaleDetails()
    {
        database.execSQL("DELETE FROM saledetail");
    }
    /**
     * documentId takes precedence over reference. When both are empty nothing is deleted.
     */
    public void clearSaleDetails(String documentId, String reference) {
        if (!Utility.isEmpty(documentId)) {
            database.execSQL("DELETE FROM saledetail WHERE documentid = ?", new Object[] { documentId });
        } else if (!Utility.isEmpty(reference)) {
            database.execSQL("DELETE FROM saledetail WHERE reference = ?", new Object[] { reference });
        }
    }

    public void insertSaleDetail(ContentValues values, boolean softSyncing)
    {
        // During a soft sync, rows go to temp_saledetail and reach saledetail only through
        // processSaleSoftSync.
        if (softSyncing)
        {
            database.insert("temp_saledetail", null, values);
        }
        else
        {
            database.insert("saledetail", null, values);
        }
    }

    /**
     * bindString rejects null, so every String argument must be non-null; pass empty text instead.
     * The float values are widened to double when bound.
     */
    public void insertSaleDetail(String documentid, String reference, String itemid, String itemdescription, int quantity, float cost, float price, float total, int refund, float tax, int sync, int identity, int refundid, String comment)
    {
        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO saledetail (documentid, reference, itemid, itemdescription, quantity, cost, price,  total, refund, tax, sync, identity, refundid, comment)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, documentid);
        sqLiteStatement.bindString(2, reference);
        sqLiteStatement.bindString(3, itemid);
        sqLiteStatement.bindString(4, itemdescription);
        sqLiteStatement.bindLong(5, quantity);
        sqLiteStatement.bindDouble(6, cost);
        sqLiteStatement.bindDouble(7, price);
        sqLiteStatement.bindDouble(8, total);
        sqLiteStatement.bindLong(9, refund);
        sqLiteStatement.bindDouble(10, tax);
        sqLiteStatement.bindLong(11, sync);
        sqLiteStatement.bindLong(12, identity);
        sqLiteStatement.bindLong(13, refundid);
        sqLiteStatement.bindString(14, comment);
        sqLiteStatement.executeInsert();
    }

    /**
     * documentId takes precedence over reference. When both are empty no query runs and null is
     * returned.
     */
    public Cursor getDetailForSaleDocument(String documentId, String reference)
    {
        Cursor c = null;

        if (!Utility.isEmpty(documentId))
        {
            c = database.query("saledetail", "documentid, reference, itemid, itemdescription, quantity, cost, price, total, refund, tax, sync, identity, refundid, comment".split(","), "documentid = ?", new String[] { documentId }, null, null, null);
        }
        else if (!Utility.isEmpty(reference))
        {
            c = database.query("saledetail", "documentid, reference, itemid, itemdescription, quantity, cost, price, total, refund, tax, sync, identity, refundid, comment".split(","), "reference = ?", new String[] { reference }, null, null, null);
        }

        if (c != null && c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    //endregion

    //region notes table methods
    //----------------------------------------------------------------------------------------------
    // notes table methods [start]
    //----------------------------------------------------------------------------------------------
    public void clearNotes()
    {
        database.execSQL("DELETE FROM notes");
    }

    public void deleteNote(int noteid)
    {
        database.execSQL("DELETE FROM notes WHERE id = " + String.valueOf(noteid));
    }

    public void insertNote(String clientId, String note)
    {
        Calendar calendar = Calendar.getInstance();
        // This format sorts as text in time order, which the notedatetime DESC ordering in
        // getNoteList relies on. The time is the device's local time.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO notes (notedatetime, note, clientid) VALUES(?,?,?)");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, dateTime);
        sqLiteStatement.bindString(2, note);
        sqLiteStatement.bindString(3, clientId);
        sqLiteStatement.executeInsert();
    }

    public void updateNote(int noteId, String note)
    {
        Calendar calendar = Calendar.getInstance();
        // Editing a note refreshes its timestamp, so the edited note moves to the top of
        // getNoteList.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        SQLiteStatement sqLiteStatement = database.compileStatement("UPDATE notes SET notedatetime = ?, note = ? WHERE id = ?");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, dateTime);
        sqLiteStatement.bindString(2, note);
        sqLiteStatement.bindLong(3, noteId);
        sqLiteStatement.executeInsert();
    }

    public Cursor getNoteList(String clientId)
    {
        Cursor c = database.query("notes", new String[] { "id", "notedatetime", "note", "clientid" }, "clientid = ?", new String[] { clientId }, null, null, "notedatetime DESC");

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    public void clearReminderTypes()
    {
        database.execSQL("DELETE FROM remindertype");
    }

    public void insertReminderType(String reminderTypeId, String reminderTypeDescription)
    {
        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO remindertype (id, title) VALUES(?,?)");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, reminderTypeId);
        sqLiteStatement.bindString(2, reminderTypeDescription);
        sqLiteStatement.executeInsert();
    }

    //endregion

    //region remindertype table methods
    //----------------------------------------------------------------------------------------------
    // remindertype table methods [start]
    //----------------------------------------------------------------------------------------------

    public Cursor getReminderTypeWithId(String reminderTypeId)
    {
        Cursor c = database.query("remindertype", new String[] { "id", "title" }, "id = ?", new String[] { reminderTypeId }, null, null, null);

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    public Cursor getReminderTypeList()
    {
        Cursor c = database.query("remindertype", new String[] { "id", "title" }, null, null, null, null, null);

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    /**
     * Matches types whose id starts with the filter text or whose title matches it. Empty filter
     * text makes "(? = '')" true, so every type is returned, up to countRows.
     */
    public Cursor getReminderTypeList(String filterText, int countRows)
    {
        String filterParams = "(id LIKE ?)";
        if (!Utility.isEmpty(filterText))
            filterParams = String.format(filterParams + " OR (? = '') OR %s", formatFilterString("title", filterText));
        else
            filterParams = String.format(filterParams + " OR (? = '') ");
        // Argument order mirrors the placeholders: id prefix, raw text for the empty check, then
        // the title values. For "ab" the arguments start "ab%", "ab". With empty filter text no
        // title clause is written, so formatValuesString must add nothing in that case.
        ArrayList<String> filterValues = new ArrayList<String>();
        filterValues.add(filterText + "%");
        filterValues.add(filterText);
        filterValues.addAll(formatValuesString("title", filterText));

        Cursor c = database.query("remindertype", new String[] { "id", "title" }, filterParams, filterValues.toArray(new String[0]), null, null, null, String.valueOf(countRows));

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    //endregion

    //region reminder table methods
    //----------------------------------------------------------------------------------------------
    // reminder table methods [start]
    //----------------------------------------------------------------------------------------------

    public void deleteReminder(int reminderid)
    {
        database.execSQL("DELETE FROM reminder WHERE id = " + String.valueOf(reminderid));
    }

    public int insertReminder(String reminderTypeId, String clientId, String note, String dateTime)
    {
        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO reminder (remindertypeid, reminderdatetime, note, clientid) VALUES(?,?,?,?)");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, reminderTypeId);
        sqLiteStatement.bindString(2, dateTime);
        sqLiteStatement.bindString(3, note);
        sqLiteStatement.bindString(4, clientId);
        // The new rowid is narrowed to int. executeInsert gives -1 when the insert fails.
        return  (int) sqLiteStatement.executeInsert();
    }

    public void updateReminder(int reminderId, String reminderTypeId, String note, String reminderDateTime)
    {
        SQLiteStatement sqLiteStatement = database.compileStatement("UPDATE reminder SET remindertypeid = ?, reminderdatetime = ?, note = ? WHERE id = ?");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, reminderTypeId);
        sqLiteStatement.bindString(2, reminderDateTime);
        sqLiteStatement.bindString(3, note);
        sqLiteStatement.bindLong(4, reminderId);
        sqLiteStatement.executeInsert();
    }

    public Cursor getReminderList(String clientId)
    {
        // reminderdatetime is ordered as text, so callers must store it in a format that sorts in
        // time order.
        Cursor c = database.query("reminder", new String[] { "id", "remindertypeid", "reminderdatetime", "note", "clientid" }, "clientid = ?", new String[] { clientId }, null, null, "reminderdatetime ASC");

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    //endregion

    //region category table methods
    //----------------------------------------------------------------------------------------------
    // category table methods [start]
    //----------------------------------------------------------------------------------------------

    public void deleteCategories(String entity)
    {
        database.execSQL("DELETE FROM category WHERE entity = ?", new Object[] { entity });
    }

    public void insertCategory(ContentValues values)
    {
        database.insert("category", null, values);
    }

    public Cursor getCategoryList(String entity)
    {
        Cursor c = database.query("category", new String[] {"entity", "category" }, "entity = ?", new String[] { entity }, null, null, null);

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    /**
     * The outer parentheses keep every OR term under the entity condition, so a match from another
     * entity is never returned. For entity "item" and filter "be", the arguments start "item",
     * "be%", "be".
     */
    public Cursor getCategoryList(String entity, String filtertext)
    {
        String filterParams = "(entity = ?) AND (";
        if (!Utility.isEmpty(filtertext))
            filterParams = String.format(filterParams + "(category LIKE ?) OR (? = '') OR %s", formatFilterString("category", filtertext));
        else
            filterParams = String.format(filterParams + "(category LIKE ?) OR (? = '') ");

        filterParams = filterParams + ")";

        ArrayList<String> filterValues = new ArrayList<String>();
        filterValues.add(entity);
        filterValues.add(filtertext + "%");
        filterValues.add(filtertext);
        filterValues.addAll(formatValuesString("category", filtertext));

        Cursor c = database.query("category", new String[] { "entity", "category" }, filterParams, filterValues.toArray(new String[0]), null, null, null);

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;

    }

    //endregion

    //region expenses table methods
    //----------------------------------------------------------------------------------------------
    // expenses table methods [start]
    //----------------------------------------------------------------------------------------------

    public void clearExpenses()
    {
        database.execSQL("DELETE FROM expenses");
    }

    public void insertExpense(String suplierId, String suplierName, String identification, String address, String telephone, String concept, float amount, String datetime, String image)
    {
        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO expenses (suplierid, supliername, identification, address, telephone, note, amount, datetimeexpense, image) VALUES(?,?,?,?,?,?,?,?,?)");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, suplierId);
        sqLiteStatement.bindString(2, suplierName);
        sqLiteStatement.bindString(3, identification);
        sqLiteStatement.bindString(4, address);
        sqLiteStatement.bindString(5, telephone);
        sqLiteStatement.bindString(6, concept);
        sqLiteStatement.bindDouble(7, amount);
        sqLiteStatement.bindString(8, datetime);
        sqLiteStatement.bindString(9, image);
        sqLiteStatement.executeInsert();
    }

    public void updateExpense(int id, String suplierId, String suplierName, String identification, String address, String telephone, String note, float amount, String datetime, String image)
    {
        SQLiteStatement sqLiteStatement = database.compileStatement("UPDATE expenses SET suplierid = ?, supliername = ?, identification = ?, address = ?, telephone = ?, note = ?, amount = ?, image = ? WHERE id = ?");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, suplierId);
        sqLiteStatement.bindString(2, suplierName);
        sqLiteStatement.bindString(3, identification);
        sqLiteStatement.bindString(4, address);
        sqLiteStatement.bindString(5, telephone);
        sqLiteStatement.bindString(6, note);
        sqLiteStatement.bindDouble(7, amount);
        sqLiteStatement.bindString(8, image);
        sqLiteStatement.bindLong(9, id);
        sqLiteStatement.executeUpdateDelete();
    }

    public void deleteExpense(int id)
    {
        database.execSQL("DELETE FROM expenses WHERE id = " + String.valueOf(id));
    }

    public Cursor getExpenseWithId(int id)
    {
        Cursor c = database.query("expenses", new String[] { "id", "suplierid", "supliername", "identification", "address", "telephone", "note", "amount", "datetimeexpense", "image" }, "id = ?", new String[] { String.valueOf(id) }, null, null, null);

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    public Cursor getExpensesList()
    {
        // Only the 30 most recent expenses by datetimeexpense are returned.
        Cursor c = database.query("expenses", new String[] { "id", "suplierid", "supliername", "identification", "address", "telephone", "note", "amount", "datetimeexpense", "image" }, null, null, null, null, "datetimeexpense DESC", "30");

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    //endregion

    //region reports table methods
    //----------------------------------------------------------------------------------------------
    // reports table methods [start]
    //----------------------------------------------------------------------------------------------

    public void insertReports(String id, String reportname, String description, String documents, String url) {
        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO reports (id, reportname, description, documents, url) VALUES (?, ?, ?, ?, ?)");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, id);
        sqLiteStatement.bindString(2, reportname);
        sqLiteStatement.bindString(3, description);
        sqLiteStatement.bindString(4, documents);
        sqLiteStatement.bindString(5, url);
        sqLiteStatement.executeInsert();
    }
    public void updateReports(String id, String reportname, String description, String documents, String url) {
        // id is bound both as the new value and in WHERE, so the row keeps its id.
        SQLiteStatement sqLiteStatement = database.compileStatement("UPDATE reports SET id = ?, reportname = ?, description = ?, documents = ?, url = ? WHERE id = ?");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, id);
        sqLiteStatement.bindString(2, reportname);
        sqLiteStatement.bindString(3, description);
        sqLiteStatement.bindString(4, documents);
        sqLiteStatement.bindString(5, url);
        sqLiteStatement.bindString(6, id);
        sqLiteStatement.executeUpdateDelete();
    }
    public void clearReports() {
        database.execSQL("DELETE FROM reports");
    }
    public void deleteReports(String id) {
        database.execSQL("DELETE FROM reports WHERE id = ?", new Object[] { id });
    }
    public Cursor getReportsWithId(String id) {
        Cursor c = database.query("reports", new String[]{ "id", "reportname", "description", "documents", "url" }, "id = ?", new String[]{ String.valueOf(id) }, null, null, null);
        if (c.getCount() == 0) {
            c.close();
            c = null;
        }
        return c;
    }
    public Cursor getReportsList() {
        Cursor c = database.query("reports", new String[] { "id", "reportname", "description", "documents", "url" }, null, null, null, null, null);
        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }
        return c;
    }
    public Cursor getReportsListDocument(String document) {
        // Substring match on the documents text. A document code that is part of a longer code
        // also matches rows listing only the longer one, so "FA" matches "FAC".
        Cursor c = database.query("reports", new String[] { "id", "reportname", "description", "documents", "url" }, String.format("documents LIKE ?", document), new String[] { "%" + document + "%" }, null, null, null);
        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }
        return c;
    }

    //endregion

    //region approval user tables method
    //----------------------------------------------------------------------------------------------
    // approval user table method [start]
    //----------------------------------------------------------------------------------------------

    // user table method [start]
    public void clearApprovalUsers()
    {
        database.execSQL("DELETE FROM approvalusers");
    }

    public void insertApprovalUser(String user, String token, String approvalLevel)
    {
        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO approvalusers (user, token, approval) VALUES(?,?,?)");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, user);
        sqLiteStatement.bindString(2, token);
        sqLiteStatement.bindString(3, approvalLevel);
        sqLiteStatement.executeInsert();
    }

    public Cursor getApprovalUserList()
    {
        Cursor c = database.query("approvalusers", new String[] { "user", "token", "approval" }, null, null, null, null, null);

        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    //region approval request tables method
    //----------------------------------------------------------------------------------------------
    // approval request table method [start]
    //----------------------------------------------------------------------------------------------

    public void clearApprovalRequests()
    {
        database.execSQL("DELETE FROM approvalsrequest");
    }

    public void cancelLostApprovalRequests(String user) {
        // Every request whose status is not 'agree' becomes 'cancel', whoever made it, and the
        // given user is recorded as statususer.
        database.execSQL("UPDATE approvalsrequest SET statususer = ?, status = 'cancel' WHERE status <> 'agree'", new Object[] { user });
    }

    public void insertApprovalRequest(String id, String documentReference, String requestType, String requestDate, String requestUser, String requestReference, String requestData, String status, String statusUser, String statusDate, String comment, int sync)
    {
        // id is the last column, so it is bound as parameter 12.
        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO approvalsrequest (documentreference, requesttype, requestdate, requestuser, requestreference, requestdata, status, statususer, statusdate, comment, sync, id)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, documentReference);
        sqLiteStatement.bindString(2, requestType);
        sqLiteStatement.bindString(3, requestDate);
        sqLiteStatement.bindString(4, requestUser);
        sqLiteStatement.bindString(5, requestReference);
        sqLiteStatement.bindString(6, requestData);
        sqLiteStatement.bindString(7, status);
        sqLiteStatement.bindString(8, statusUser);
        sqLiteStatement.bindString(9, statusDate);
        sqLiteStatement.bindString(10, comment);
        sqLiteStatement.bindLong(11, sync);
        sqLiteStatement.bindString(12, id);
        sqLiteStatement.executeInsert();
    }
}
