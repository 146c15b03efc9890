package com.eldarex.smartseller.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.eldarex.smartseller.smartobjects.TransactionObject;

/**
 * Reads and writes the configuration, charges, payment and paymentdetail tables through the
 * database field. Every query method below returns null instead of an empty cursor, and the caller
 * closes any cursor it gets.
 */
public class DataBaseManager extends SQLiteOpenHelper
{

	// Database references
	private SQLiteDatabase database;

	// ////////////////////////////////////////////////////////////////////////////////////
	// Configuration
	// ////////////////////////////////////////////////////////////////////////////////////

	public void updateConfiguration(int id, String user, String document,
			int documenttype, String title, String shortsingular,
			String shortplural, int allowclient, String defaultclientid,
			int allowseller, String defaultsellerid, int allowwherehouse,
			String defaultwherehouseid, int allowpaymenttype,
			String defaultpaymenttypeid, int allowcurrency,
			String defaultcurrencyid, int allowrate, float defaultrate,
			int allowtax, int defaulttax, int allowdiscountmoney,
			float defaultdiscountmoney, int allowdiscountpercent,
			float defaultdiscountpercent, int allowchangeitemprice,
			int allowchangeitemdiscount, int allowchangeitemdescription,
			int allowedit, int allowvalidateexist, int allowfilteruser,
			int allowpaymentdiscount, String discountdocument, int allowadd,
			int approvalpaymentdiscount, int allowapprovalprintcount,
			int printcountlimit, int allowblockrefund, int blockrefundlimit,
			int allowapprovalrefund, int approvalrefundlimit,
			int allowapprovalpaymentincomplete,
			int approvalpaymentincompletelimit, int allowflagcredit,
			int allowflagstock, int allowflagpricerange, int allowflagpriceless,
			int allowfilterseller, int allowfilterdebt, int allowshowdocument,
			String refunddocuments, int allowduplicateitems,
			int allowsearchcontinuity, String devicegroup,
			int documentcounter, int printautomatic, int printcopies,
			int allowcheckfuture, int paymentdiscounttotalamount,
			int needapprovaldelete, int mustsync, int checkfuturedays,
			int allowdocumentcheck, int documentcheckdays,
			int allowitemdetailcomment, int allowoldchargepayment,
			int showitemreserve, int allowitemreserve, int allowpricezero)
	{

		// Get a statement object
		SQLiteStatement sqLiteStatement = database
				.compileStatement("UPDATE configuration SET "
						+ "user = ?, " + "document = ?, "
						+ "documenttype = ?, " + "allowclient = ?, "
						+ "defaultclientid = ?, " + "allowseller = ?, "
						+ "defaultsellerid = ?, " + "allowwherehouse = ?, "
						+ "defaultwherehouseid = ?, " + "allowpaymenttype = ?, "
						+ "defaultpaymenttypeid = ?, " + "allowcurrency = ?, "
						+ "defaultcurrencyid = ?, " + "allowrate = ?, "
						+ "defaultrate = ?, " + "allowtax = ?, "
						+ "defaulttax = ?, " + "allowdiscountmoney = ?, "
						+ "defaultdiscountmoney = ?, "
						+ "allowdiscountpercent = ?, "
						+ "defaultdiscountpercent = ?, "
						+ "allowchangeitemprice = ?, "
						+ "allowchangeitemdiscount = ?, "
						+ "allowchangeitemdescription = ?, " + "title = ?, "
						+ "shortsingular  = ?, " + "shortplural  = ?, "
						+ "allowedit = ?, " + "allowvalidateexist = ?, "
						+ "allowfilteruser = ?, "
						+ "allowpaymentdiscount = ?, "
						+ "discountdocument = ?, " + "allowadd = ?, "
						+ "approvalpaymentdiscount = ?, "
						+ "allowapprovalprintcount = ?, "
						+ "printcountlimit = ?, "
						+ "allowblockrefund = ?, " + "blockrefundlimit = ?, "
						+ "allowapprovalrefund = ?, "
						+ "approvalrefundlimit = ?, "
						+ "allowapprovalpaymentincomplete = ?, "
						+ "approvalpaymentincompletelimit = ?, "
						+ "allowflagcredit = ?, " + "allowflagstock = ?, "
						+ "allowflagpricerange = ?, "
						+ "allowflagpriceless = ?, " + "allowfilterseller = ?, "
						+ "allowfilterdebt = ?, "
						+ "allowshowdocument = ?, " + "refunddocuments = ?, "
						+ "allowduplicateitems = ?, "
						+ "allowsearchcontinuity = ?, " + "devicegroup = ?, "
						+ "documentcounter = ?, " + "printautomatic = ?, "
						+ "printcopies = ?, " + "allowcheckfuture = ?, "
						+ "paymentdiscounttotalamount = ?,"
						+ "needapprovaldelete = ?, "
						+ "mustsync = ?, "
						+ "checkfuturedays = ?, "
						+ "allowdocumentcheck = ?, "
						+ "documentcheckdays = ?, "
						+ "allowitemdetailcomment = ?, "
						+ "allowoldchargepayment = ?, "
						+ "showitemreserve = ?, "
						+ "allowitemreserve = ?, "
						+ "allowpricezero = ?  "
						+ "WHERE id = ?");

		// Clear previous bindings
		sqLiteStatement.clearBindings();

		// Store values
		sqLiteStatement.bindString(1, user);
		// Indexes follow the order of the ? marks in the SQL, not the parameter list. title,
		// shortsingular and shortplural are bound at 25 to 27, between allowchangeitemdescription
		// and allowedit. bindString throws on a null value, so every String argument must be
		// non-null.
		sqLiteStatement.bindString(2, document);
		sqLiteStatement.bindLong(3, documenttype);
		sqLiteStatement.bindLong(4, allowclient);
		sqLiteStatement.bindString(5, defaultclientid);
		sqLiteStatement.bindLong(6, allowseller);
		sqLiteStatement.bindString(7, defaultsellerid);
		sqLiteStatement.bindLong(8, allowwherehouse);
		sqLiteStatement.bindString(9, defaultwherehouseid);
		sqLiteStatement.bindLong(10, allowpaymenttype);
		sqLiteStatement.bindString(11, defaultpaymenttypeid);
		sqLiteStatement.bindLong(12, allowcurrency);
		sqLiteStatement.bindString(13, defaultcurrencyid);
		sqLiteStatement.bindLong(14, allowrate);
		// The float is widened to double, so 0.1f is stored as 0.10000000149011612.
		sqLiteStatement.bindDouble(15, defaultrate);
		sqLiteStatement.bindLong(16, allowtax);
		sqLiteStatement.bindLong(17, defaulttax);
		sqLiteStatement.bindLong(18, allowdiscountmoney);
		sqLiteStatement.bindDouble(19, defaultdiscountmoney);
		sqLiteStatement.bindLong(20, allowdiscountpercent);
		sqLiteStatement.bindDouble(21, defaultdiscountpercent);
		sqLiteStatement.bindLong(22, allowchangeitemprice);
		sqLiteStatement.bindLong(23, allowchangeitemdiscount);
		sqLiteStatement.bindLong(24, allowchangeitemdescription);
		sqLiteStatement.bindString(25, title);
		sqLiteStatement.bindString(26, shortsingular);
		sqLiteStatement.bindString(27, shortplural);
		sqLiteStatement.bindLong(28, allowedit);
		sqLiteStatement.bindLong(29, allowvalidateexist);
		sqLiteStatement.bindLong(30, allowfilteruser);
		sqLiteStatement.bindLong(31, allowpaymentdiscount);
		sqLiteStatement.bindString(32, discountdocument);
		sqLiteStatement.bindLong(33, allowadd);
		sqLiteStatement.bindLong(34, approvalpaymentdiscount);
		sqLiteStatement.bindLong(35, allowapprovalprintcount);
		sqLiteStatement.bindLong(36, printcountlimit);
		sqLiteStatement.bindLong(37, allowblockrefund);
		sqLiteStatement.bindLong(38, blockrefundlimit);
		sqLiteStatement.bindLong(39, allowapprovalrefund);
		sqLiteStatement.bindLong(40, approvalrefundlimit);
		sqLiteStatement.bindLong(41, allowapprovalpaymentincomplete);
		sqLiteStatement.bindLong(42, approvalpaymentincompletelimit);
		sqLiteStatement.bindLong(43, allowflagcredit);
		sqLiteStatement.bindLong(44, allowflagstock);
		sqLiteStatement.bindLong(45, allowflagpricerange);
		sqLiteStatement.bindLong(46, allowflagpriceless);
		sqLiteStatement.bindLong(47, allowfilterseller);
		sqLiteStatement.bindLong(48, allowfilterdebt);
		sqLiteStatement.bindLong(49, allowshowdocument);
		sqLiteStatement.bindString(50, refunddocuments);
		sqLiteStatement.bindLong(51, allowduplicateitems);
		sqLiteStatement.bindLong(52, allowsearchcontinuity);
		sqLiteStatement.bindString(53, devicegroup);
		sqLiteStatement.bindLong(54, documentcounter);
		sqLiteStatement.bindLong(55, printautomatic);
		sqLiteStatement.bindLong(56, printcopies);
		sqLiteStatement.bindLong(57, allowcheckfuture);
		sqLiteStatement.bindLong(58, paymentdiscounttotalamount);
		sqLiteStatement.bindLong(59, needapprovaldelete);
		sqLiteStatement.bindLong(60, mustsync);
		sqLiteStatement.bindLong(61, checkfuturedays);
		sqLiteStatement.bindLong(62, allowdocumentcheck);
		sqLiteStatement.bindLong(63, documentcheckdays);
		sqLiteStatement.bindLong(64, allowitemdetailcomment);
		sqLiteStatement.bindLong(65, allowoldchargepayment);
		sqLiteStatement.bindLong(66, showitemreserve);
		sqLiteStatement.bindLong(67, allowitemreserve);
		sqLiteStatement.bindLong(68, allowpricezero);
		// id fills the WHERE placeholder, the 69th and last ?.
		sqLiteStatement.bindLong(69, id);
		
		
		// When no row has this id, nothing changes and no error is raised.
		sqLiteStatement.executeUpdateDelete();

	}

	public void deleteConfiguration(int id)
	{

		// id is an int, so the appended text is only digits and an optional minus sign.
		database.execSQL("DELETE FROM configuration WHERE id = " + String.valueOf(id));

	}

	public Cursor getConfigurationForTransaction(Context context,
			String TRANSACTION_TYPE)
	{

		// Same lookup without the allowshowdocument filter.
		return getConfigurationForTransaction(context, TRANSACTION_TYPE, false);

	}

	public Cursor getConfigurationForTransaction(Context context,
			String TRANSACTION_TYPE, boolean filterDocumentsAllowed)
	{

		// Map the transaction type to its document type code
		int transactionType = 0;

		// A null TRANSACTION_TYPE throws here. An unrecognised value leaves the code at 0, so only
		// rows with documenttype 0 can match.
		if (TRANSACTION_TYPE.equals("TRANSACTION_TYPE_SALE_QUOTATION"))
		{
			transactionType = 101;
		}
		else if (TRANSACTION_TYPE.equals("TRANSACTION_TYPE_SALE_BILLING"))
		{
			transactionType = 201;
		}
		else if (TRANSACTION_TYPE.equals("TRANSACTION_TYPE_SALE_REFUND"))
		{
			transactionType = 301;
		}
		else if (TRANSACTION_TYPE.equals("TRANSACTION_TYPE_PAYMENT_RECEIPT"))
		{
			transactionType = 401;
		}

		// Initialize selection string
		String buildSelection = "";

		// Check if is just filter by documents allowed
		if (filterDocumentsAllowed)
		{
			// The leading space and AND are needed because this is appended to "documenttype = ?".
			buildSelection = " AND allowshowdocument = 1";
		}

		// Get all configurations for this transaction
		Cursor cursor = database
				.query("configuration", (
						"id, user, document, documenttype, allowclient, defaultclientid, allowseller, " +
						"defaultsellerid, allowwherehouse, defaultwherehouseid, allowpaymenttype, " +
						"defaultpaymenttypeid, allowcurrency, defaultcurrencyid, allowrate, " +
						"defaultrate, allowtax, defaulttax, allowdiscountmoney, defaultdiscountmoney, " +
						"allowdiscountpercent, defaultdiscountpercent, allowchangeitemprice, " +
						"allowchangeitemdiscount, allowchangeitemdescription, title, shortsingular , " +
						"shortplural, allowedit, allowvalidateexist, allowfilteruser, allowpaymentdiscount, " +
						"discountdocument, allowadd, approvalpaymentdiscount, allowapprovalprintcount, " +
						"printcountlimit, allowblockrefund, blockrefundlimit, allowapprovalrefund, " +
						"approvalrefundlimit, allowapprovalpaymentincomplete, approvalpaymentincompletelimit, " +
						"allowflagcredit, allowflagstock, allowflagpricerange, allowflagpriceless, allowfilterseller, " +
						"allowfilterdebt, allowshowdocument, refunddocuments, allowduplicateitems, allowsearchcontinuity, " +
						"devicegroup, documentcounter, printautomatic , printcopies, allowcheckfuture, paymentdiscounttotalamount, " +
						"needapprovaldelete, mustsync, checkfuturedays, allowdocumentcheck , documentcheckdays, allowitemdetailcomment, " +
						"allowoldchargepayment, showitemreserve, allowitemreserve, allowpricezero").split(","),
						"documenttype = ?" + buildSelection,
						new String[]
							{
								String.valueOf(transactionType)
							}, null, null, null);

		// Return null when there are no records
		if (cursor.getCount() == 0)
		{
			// Callers must check for null rather than for an empty cursor.
			cursor.close();
			cursor = null;
		}

		// Return cursor
		return cursor;

	}

	/**
	 * True when the configuration table holds at least one row.
	 */
	public boolean isConfigurationForUserExist(String USER)
	{

		// Check if any configuration exists
		Cursor cursor = database.query("configuration",
				("id").split(","),
				null,
				null, null, null, null);

		boolean recordExist = cursor.getCount() > 0;
		cursor.close();
		return recordExist;

	}
	// ////////////////////////////////////////////////////////////////////////////////////
	// Transaction Type
	// ////////////////////////////////////////////////////////////////////////////////////

	public Cursor getAllTransactions()
	{

		// Get all configurations
		Cursor cursor = database
				.query("configuration", (
						"id, user, document, documenttype, allowclient, defaultclientid, allowseller, " +
						"defaultsellerid, allowwherehouse, defaultwherehouseid, allowpaymenttype, " +
						"defaultpaymenttypeid, allowcurrency, defaultcurrencyid, allowrate, " +
						"defaultrate, allowtax, defaulttax, allowdiscountmoney, defaultdiscountmoney, " +
						"allowdiscountpercent, defaultdiscountpercent, allowchangeitemprice, " +
						"allowchangeitemdiscount, allowchangeitemdescription, title, shortsingular , " +
						"shortplural, allowedit, allowvalidateexist, allowfilteruser, allowpaymentdiscount, " +
						"discountdocument, allowadd, approvalpaymentdiscount, allowapprovalprintcount, " +
						"printcountlimit, allowblockrefund, blockrefundlimit, allowapprovalrefund, " +
						"approvalrefundlimit, allowapprovalpaymentincomplete, approvalpaymentincompletelimit, " +
						"allowflagcredit, allowflagstock, allowflagpricerange, allowflagpriceless, allowfilterseller, " +
						"allowfilterdebt, allowshowdocument, refunddocuments, allowduplicateitems, allowsearchcontinuity, " +
						"devicegroup, documentcounter, printautomatic , printcopies, allowcheckfuture, paymentdiscounttotalamount, " +
						"needapprovaldelete, mustsync, checkfuturedays, allowdocumentcheck , documentcheckdays, allowitemdetailcomment, " +
						"allowoldchargepayment, showitemreserve, allowitemreserve, allowpricezero").split(","),
						null, null, null, null, null);

		// Return null when there are no records
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		// Return cursor
		return cursor;

	}

	/**
	 * Returns an empty string when no configuration row has this document. When several rows share
	 * it, only the first row is used.
	 */
	public String getTransactionTypeFromDocument(Context context,
			String document)
	{

		// Initialize transaction type
		String transactionType = "";

		// Get transaction for that document
		Cursor transactionCursor = getTransactionFromDocument(context, document);

		// Check if transaction exists
		if (transactionCursor != null)
		{

			// Get the first record
			transactionCursor.moveToFirst();
			// Index 3 is documenttype in the column list of getTransactionFromDocument.
			int transaction = transactionCursor.getInt(3);

			// Close cursor
			transactionCursor.close();

			// Get transaction object
			TransactionObject transactionObject = new TransactionObject();
			// The stored int code is turned into the transactionType string by TransactionObject.
			transactionObject.setTransactionType(transaction);

			// Return transaction type
			return transactionObject.transactionType;

		}
		// Return empty
		else
		{
			return transactionType;
		}

	}

	/**
	 * Column indexes of the returned cursor follow this list: id 0, user 1, document 2,
	 * documenttype 3, and so on.
	 */
	public Cursor getTransactionFromDocument(Context context, String document)
	{

		// Get Transaction
		Cursor cursor = database
				.query("configuration", (
						"id, user, document, documenttype, allowclient, defaultclientid, allowseller, " +
						"defaultsellerid, allowwherehouse, defaultwherehouseid, allowpaymenttype, " +
						"defaultpaymenttypeid, allowcurrency, defaultcurrencyid, allowrate, " +
						"defaultrate, allowtax, defaulttax, allowdiscountmoney, defaultdiscountmoney, " +
						"allowdiscountpercent, defaultdiscountpercent, allowchangeitemprice, " +
						"allowchangeitemdiscount, allowchangeitemdescription, title, shortsingular , " +
						"shortplural, allowedit, allowvalidateexist,allowfilteruser, allowpaymentdiscount, " +
						"discountdocument, allowadd, approvalpaymentdiscount, allowapprovalprintcount, " +
						"printcountlimit, allowblockrefund, blockrefundlimit, allowapprovalrefund, " +
						"approvalrefundlimit, allowapprovalpaymentincomplete, approvalpaymentincompletelimit, " +
						"allowflagcredit, allowflagstock, allowflagpricerange, allowflagpriceless, allowfilterseller, " +
						"allowfilterdebt, allowshowdocument, refunddocuments, allowduplicateitems, allowsearchcontinuity, " +
						"devicegroup, documentcounter, printautomatic , printcopies, allowcheckfuture, paymentdiscounttotalamount, " +
						"needapprovaldelete, mustsync, checkfuturedays, allowdocumentcheck , documentcheckdays, allowitemdetailcomment, " +
						"allowoldchargepayment, showitemreserve, allowitemreserve, allowpricezero")
						.split(","), "document = ?",
						new String[]
							{
								document
							}, null, null, null);

		// Return null when there are no records
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		// Return cursor
		return cursor;

	}

	public void updateDocumentCounter(TransactionObject transactionObject)
	{

		// The increment is done inside SQLite, so it works from the stored value. Every row with
		// this document is incremented.
		database.execSQL("UPDATE configuration SET documentcounter = documentcounter + 1 WHERE document = ?",
				new Object[] { transactionObject.document });
		
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////
	// Charges
	// ////////////////////////////////////////////////////////////////////////////////////

	public void prepareChargesTemporalTables() {
		// check if exists and drop
		dropTableIfExist("temp_charges");

		// Create temp tables
		database.execSQL(createTableCharges("temp_charges"));

	}

	/**
	 * Order matters here. The first delete runs while temp_charges still holds rows with an empty
	 * document, so their ids survive it. The third delete no longer sees those ids, so a local
	 * charge whose server row has an empty document is kept unchanged. temp_charges must already
	 * exist, built by prepareChargesTemporalTables and filled through insertCharges(..., true).
	 */
	public void processChargesSoftSync() {
		// delete charges that are no longer on the server
		database.execSQL("DELETE FROM charges WHERE (id not in (select id from temp_charges))");

		// delete charges without document from temp table
		database.execSQL("DELETE FROM temp_charges WHERE document = ''");

		// delete charges that will be replaced from the temp table
		database.execSQL("DELETE FROM charges WHERE (id in (select id from temp_charges))");

		// insert charges from temporal table to "charges" table
		database.execSQL("INSERT INTO charges SELECT * FROM temp_charges");

		// drop temporal tables, we don't need it anymore
		dropTableIfExist("temp_charges");

	}

	public void clearCharges() {

		database.execSQL("DELETE FROM charges");

	}

	public void deleteCharge(String documentid) {

		// documentid is matched against the id column.
		database.execSQL("DELETE FROM charges WHERE id = ?", new Object[] { documentid });

	}

	/**
	 * softSync rows go to temp_charges and are merged by processChargesSoftSync. insert reports a
	 * failed row by returning -1, not by throwing.
	 */
	public void insertCharges(ContentValues contentValues, boolean softSync) {
		if (softSync) {
			database.insert("temp_charges", null, contentValues);
		} else {
			database.insert("charges", null, contentValues);
		}
	}

	/**
	 * Inserts straight into charges, never the temp table. bindString throws on null, so every
	 * String argument must be non-null.
	 */
	public void insertCharges(String id, String document, String reference, String clientid, String paymenttypeid,
							  String currencytypeid, float currencyRate, String documentdatetime, String duedatetime, float total,
							  float paid, int sync, long documentnumber, String ncf, String ncftype, String comment, String user,
							  float taxtotal, float refund) {
		SQLiteStatement sqLiteStatement = database
				.compileStatement("INSERT INTO charges (id, document, reference, clientid, " +
						"paymenttypeid, currencytypeid, currencyRate, documentdatetime, " +
						"duedatetime, total, paid, sync, documentnumber, ncf, ncftype, comment, " +
						"user, taxtotal, refund)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		// Clear previous bindings
		sqLiteStatement.clearBindings();

		// Store values
		sqLiteStatement.bindString(1, id);
		sqLiteStatement.bindString(2, document);
		sqLiteStatement.bindString(3, reference);
		sqLiteStatement.bindString(4, clientid);
		sqLiteStatement.bindString(5, paymenttypeid);
		sqLiteStatement.bindString(6, currencytypeid);
		sqLiteStatement.bindDouble(7, currencyRate);
		sqLiteStatement.bindString(8, documentdatetime);
		sqLiteStatement.bindString(9, duedatetime);
		sqLiteStatement.bindDouble(10, total);
		sqLiteStatement.bindDouble(11, paid);
		sqLiteStatement.bindLong(12, sync);
		sqLiteStatement.bindLong(13, documentnumber);
		sqLiteStatement.bindString(14, ncf);
		sqLiteStatement.bindString(15, ncftype);
		sqLiteStatement.bindString(16, comment);
		sqLiteStatement.bindString(17, user);
		sqLiteStatement.bindDouble(18, taxtotal);
		sqLiteStatement.bindDouble(19, refund);

		sqLiteStatement.executeInsert();
	}

	/**
	 * paid is replaced, not added to.
	 */
	public void updateCharges(String id, float paid) {

		// Get a statement object
		SQLiteStatement sqLiteStatement = database
				.compileStatement("UPDATE charges SET paid = ? where id = ?");

		// Clear previous bindings
		sqLiteStatement.clearBindings();

		// Store values
		sqLiteStatement.bindDouble(1, paid);
		sqLiteStatement.bindString(2, id);
		sqLiteStatement.executeUpdateDelete();


	}

	/**
	 * All arguments are joined with commas and split again below, so clientid, searchText and
	 * userFilter must not contain a comma, or the arguments shift. With lastDocumentNumber 120 and
	 * clientid "C1" the arguments start as "120,C1". A lastDocumentNumber of 0 means the first
	 * page; any other value returns only charges numbered below it.
	 */
	public Cursor getCharges(String clientid, int limit, long lastDocumentNumber, String searchText, String userFilter) {

		String conditionSql = "";
		String conditionArgs = String.format("%d,%s", lastDocumentNumber, clientid);
		if (lastDocumentNumber == 0)
		{
			conditionSql = "(clientid = ?)";
			conditionArgs = clientid;
		}
		else
		{
			conditionSql = "(documentnumber < ?) AND (clientid = ?)";
		}
		if (searchText.length() > 0)
		{
			// For searchText "abc" this adds "%abc%", "abc%" and "abc". The last one makes (? =
			// '') false here, so only the two LIKE tests decide.
			conditionSql += " AND ((id LIKE ?) OR (clientid LIKE ?) OR (? = ''))";
			conditionArgs += ",%" + searchText + "%," + searchText + "%," + searchText;
		}
		if (userFilter.length() > 0)
		{
			conditionSql += " AND (user = ?)";
			conditionArgs += "," + userFilter;
		}
		// Only charges with an open balance are returned. A charge whose paid equals its total is
		// left out.
		conditionSql += " AND (total != paid)";
		// Get the open charges of the client
		Cursor cursor = database
				.query("charges", (
						"id, document, reference, clientid, paymenttypeid, currencytypeid, " +
						"currencyRate, documentdatetime, duedatetime, total, paid, sync, " +
						"documentnumber, ncf, ncftype, comment, user, taxtotal, refund")
						.split(","),
						conditionSql,
						conditionArgs.split(","), null, null,
						"documentdatetime ASC", String.valueOf(limit));

		// Return null when there are no records
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		// Return cursor
		return cursor;

	}

	public Cursor getCharge(String documentid) {

		// Get the charge with this id
		Cursor cursor = database
				.query("charges", (
						"id, document, reference, clientid, paymenttypeid, currencytypeid, " +
						"currencyRate, documentdatetime, duedatetime, total, paid, sync, " +
						"documentnumber, ncf, ncftype, comment, user, taxtotal, refund")
						.split(","),
						"id = ?",
						new String[]
							{
								documentid
							}, null, null,
						null);

		// Return null when there are no records
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		// Return cursor
		return cursor;

	}

	/**
	 * The whole identifiersInPayment string is bound as one value. id NOT IN (?) therefore
	 * excludes only an id equal to that entire string.
	 */
	public Cursor getClientChargesSkipping(String customerId, String identifiersInPayment)
	{

		// Get the client charges except the skipped ones
		Cursor cursor = database
				.query("charges", (
						"id, document, reference, clientid, paymenttypeid, currencytypeid, " +
						"currencyRate, documentdatetime, duedatetime, total, paid, sync, " +
						"documentnumber, ncf, ncftype, comment, user, taxtotal, refund")
						.split(","),
						"clientid = ? AND id NOT IN (?)",
						new String[]
							{
								customerId, 
								identifiersInPayment
							}, null, null,
						null);

		// Return null when there are no records
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		// Return cursor
		return cursor;

	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Payment
	// ////////////////////////////////////////////////////////////////////////////////////

	public void preparePaymentsTemporalTables() {
		// check if exists and drop
		dropTableIfExist("temp_payment");
		// Both temp tables are rebuilt together because processPaymentSoftSync reads and drops
		// them as a pair.
		dropTableIfExist("temp_paymentdetail");

		// Create temp tables
		database.execSQL(createTablePayment("temp_payment"));
		database.execSQL(createTablePaymentDetail("temp_paymentdetail"));

	}

	/**
	 * Only rows with sync = 1 are removed or replaced, so payments created on the device and not
	 * yet sent survive a soft sync. temp_payment and temp_paymentdetail must already exist, built
	 * by preparePaymentsTemporalTables.
	 */
	public void processPaymentSoftSync() {
		// delete synced payments that are no longer on the server
		database.execSQL("DELETE FROM payment WHERE (sync = 1) AND (id not in (select id from temp_payment))");

		// delete payments without document from temp table
		database.execSQL("DELETE FROM temp_payment WHERE document = ''");

		// delete synced payments that will be replaced from the temp table
		database.execSQL("DELETE FROM payment WHERE (sync = 1) AND (id in (select id from temp_payment))");

		// delete payment details without payment
		database.execSQL("DELETE FROM paymentdetail WHERE primaryDocumentId not in (select id from payment)");

		// insert payments from temporal table to "payment" table
		database.execSQL("INSERT INTO payment SELECT * FROM temp_payment");

		// insert paymentdetails from temporal table to "paymentdetail" table
		database.execSQL("INSERT INTO paymentdetail SELECT * FROM temp_paymentdetail");

		// drop temporal tables, we don't need it anymore
		dropTableIfExist("temp_payment");
		dropTableIfExist("temp_paymentdetail");
	}

	public void clearPayments() {

		database.execSQL("DELETE FROM payment");

	}

	public void deletePaymentsSynced() {

		database.execSQL("DELETE FROM payment WHERE sync = 1");
		// Runs after the header delete so details of the removed payments go with them.
		database.execSQL("DELETE FROM paymentdetail WHERE primaryDocumentId not in (select id from payment)");

	}

	public void deletePaymentsSynced(String document) {

		// An empty document removes all synced payments. A null document throws here.
		if (document.length() == 0)
		{
			deletePaymentsSynced();
		}
		else
		{
			database.execSQL("DELETE FROM payment WHERE document = ? AND sync = 1", new Object[] { document });
			database.execSQL("DELETE FROM paymentdetail WHERE primaryDocumentId not in (select id from payment)");
		}

	}
	
	/**
	 * Header and details are matched by reference and removed whatever their sync state.
	 */
	public void deletePayment(String reference) {
		
		// Delete payment header
		database.execSQL("DELETE FROM payment WHERE reference = ?", new Object[] { reference });

		// Delete payment detail
		database.execSQL("DELETE FROM paymentdetail WHERE primaryReference = ?", new Object[] { reference });

	}

}
