package com.eldarex.smartseller.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.eldarex.smartseller.utilities.Utility;

/**
 * Class that allows interaction with the database
 */
public class DataBaseManager extends SQLiteOpenHelper {

    /**
     * These values are the table names used in SQL. Changing one only affects databases created
     * afterwards, because onCreate never runs again on an existing file.
     */
    public static final String TABLECOMPANY="company";
    public static final String TABLEWHEREHOUSE="wherehouse";
    public static final String TABLECLIENT="client";
    public static final String TABLESUPLIER="suplier";
    public static final String TABLESELLER="seller";
    public static final String TABLEIMAGE="image";
    public static final String TABLECONFIGURATION="configuration";
    public static final String TABLESALE="sale";
    public static final String TABLEITEM="item";
    public static final String TABLESTOCKS="stocks";
    public static final String TABLESALEDETAIL="saledetail";
    public static final String TABLECHARGES="charges";
    public static final String TABLEMEDIA="media";
    public static final String TABLEPAYMENT="payment";
    public static final String TABLEPAYMENTDETAIL="paymentdetail";
    public static final String TABLEPAYMENTTYPE="paymenttype";
    public static final String TABLENCFTYPE="ncftype";
    public static final String TABLECURRENCYTYPE="currencytype";
    public static final String TABLEREMINDER="reminder";
    public static final String TABLENOTES="notes";
    public static final String TABLEEXPENSES="expenses";
    public static final String TABLEREMINDERTYPE="remindertype";
    public static final String TABLENOTIFICATIONS="notifications";
    public static final String TABLEAPPROVALUSERS="approvalusers";
    public static final String TABLEAPPROVALREQUEST="approvalsrequest";
    public static final String TABLEPRINTCOUNT="printcount";
    public static final String TABLEPRINTDEFINITIONS="printdefinitions";
    public static final String TABLEENTERPRISEADMIN="enterpriseadmin";
    public static final String TABLEITEMIMAGE="itemimage";
    public static final String TABLECATEGORY="category";
    public static final String TABLEPAYMENTREWARD="paymentreward";
    public static final String TABLEREPORTS="reports";

    public static final String TEMP_TABLESALE="temp_sale";
    public static final String TEMP_TABLEITEM="temp_item";
    public static final String TEMP_TABLESALEDETAIL="temp_saledetail";
    public static final String TEMP_TABLECHARGES="temp_charges";
    public static final String TEMP_TABLEMEDIA="temp_media";
    public static final String TEMP_TABLEPAYMENT="temp_payment";
    public static final String TEMP_TABLEPAYMENTDETAIL="temp_paymentdetail";
    public static final String TEMP_TABLECLIENT="temp_client";

    private String databaseName;
    /**
     * This holds the connection opened by the constructor.
     */
    private SQLiteDatabase database;

    /**
     * Opens (creating if needed) the database file "databaseName.db" with the given version.
     */
    public DataBaseManager(Context contx, int idVersionSO, String databaseName) {
        // The file name is databaseName plus ".db". A version higher than the one stored in the
        // file makes SQLiteOpenHelper call onUpgrade, and onCreate runs only when the file does
        // not exist yet.
        super(contx,databaseName+".db",null,idVersionSO);
        this.databaseName=databaseName;
        // Opening here creates the file and runs onCreate during construction on first use. It
        // throws SQLiteException if the database cannot be opened for writing, so constructing
        // this class does disk I/O.
        database = this.getWritableDatabase();
    }



    /**
     * This method is called by the Android Operating system whenever the database is created.
     * */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Utility.eldaRexLog("w","OnCreateDataBase","Creating database and tables");

        // With AUTOINCREMENT, SQLite never reuses an id, even after the row with the highest id is
        // deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEIMAGE +" (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, lastseen TEXT, expiration TEXT, image BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLECOMPANY +" (identity TEXT, name TEXT, address TEXT, phone TEXT, mail TEXT, web TEXT, image TEXT, imagebitmap TEXT, imagebitmapPath TEXT, ftphost TEXT, ftpport INTEGER, ftpuser TEXT, ftppassword TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEWHEREHOUSE +" (id TEXT, title TEXT, active INTEGER)");
        // Each index must follow the statement that creates its table. These statements have no IF
        // NOT EXISTS, so they rely on onCreate running once per new file.
        db.execSQL("CREATE UNIQUE INDEX warehouse_pk_id ON " + TABLEWHEREHOUSE + "(id)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEPAYMENTTYPE +" (id TEXT, title TEXT , active INTEGER, duedays INTEGER, duerewardpercent FLOAT, duerewarddays INTEGER, factor FLOAT, documents TEXT, requestdate INTEGER, dueapprovaldays INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENCFTYPE +" (id TEXT, title TEXT , active INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLECURRENCYTYPE +" (id TEXT, title TEXT, rate FLOAT, active INTEGER, format TEXT)");
        db.execSQL(createTableClient(TABLECLIENT));
        // This depends on createTableClient defining an id column. Client inserts with an existing
        // id fail unless they use a conflict strategy.
        db.execSQL("CREATE UNIQUE INDEX client_pk_id ON " + TABLECLIENT + "(id)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLESUPLIER +" (id TEXT, name TEXT, identification TEXT, address TEXT, telephone TEXT, active INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLESELLER +" (id TEXT, name TEXT, active INTEGER)");
        db.execSQL(createTableItem(TABLEITEM));
        // This depends on createTableItem defining an id column. Item ids must be unique.
        db.execSQL("CREATE UNIQUE INDEX item_pk_id ON " + TABLEITEM + "(id)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLESTOCKS +" (warehouseid TEXT, itemid TEXT, stock INTEGER, reserve INTEGER)");
        // This allows one stock row per item per warehouse. SQLite treats NULLs in a unique index
        // as distinct, so rows with a null warehouseid or itemid are not kept unique.
        db.execSQL("CREATE UNIQUE INDEX stocks_uq_stock ON " + TABLESTOCKS + "(warehouseid, itemid)");
        // SQLite has no boolean type, so the allow and flag columns are stored as INTEGER. FLOAT
        // columns get REAL affinity, so rates, discounts and amounts are floating point.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLECONFIGURATION +" (id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, document TEXT, documenttype TEXT, title TEXT, shortsingular TEXT, shortplural TEXT, allowclient INTEGER, defaultclientid TEXT, allowseller INTEGER, defaultsellerid TEXT, allowwherehouse INTEGER, defaultwherehouseid TEXT, allowpaymenttype INTEGER, defaultpaymenttypeid TEXT, allowcurrency INTEGER, defaultcurrencyid TEXT, allowrate INTEGER, defaultrate FLOAT, allowtax INTEGER, defaulttax INTEGER, allowdiscountmoney INTEGER, defaultdiscountmoney FLOAT, allowdiscountpercent INTEGER, defaultdiscountpercent FLOAT, allowchangeitemprice INTEGER, allowchangeitemdiscount INTEGER, allowchangeitemdescription INTEGER, allowedit INTEGER, allowvalidateexist INTEGER, allowfilteruser INTEGER, allowpaymentdiscount INTEGER, discountdocument TEXT, allowadd INTEGER, approvalpaymentdiscount INTEGER, allowapprovalprintcount INTEGER, printcountlimit INTEGER, allowblockrefund INTEGER, blockrefundlimit INTEGER, allowapprovalrefund INTEGER, approvalrefundlimit INTEGER, allowapprovalpaymentincomplete INTEGER, approvalpaymentincompletelimit INTEGER, allowflagcredit INTEGER, allowflagstock INTEGER, allowflagpricerange INTEGER, allowflagpriceless INTEGER, allowfilterseller INTEGER, allowfilterdebt INTEGER, allowshowdocument INTEGER, refunddocuments TEXT, allowduplicateitems INTEGER, allowsearchcontinuity INTEGER, devicegroup TEXT, documentcounter INTEGER, printautomatic INTEGER, printcopies INTEGER, allowcheckfuture INTEGER, paymentdiscounttotalamount INTEGER, needapprovaldelete INTEGER, mustsync INTEGER, checkfuturedays INTEGER, allowdocumentcheck INTEGER, documentcheckdays INTEGER, allowitemdetailcomment INTEGER, allowoldchargepayment INTEGER, showitemreserve INTEGER, allowitemreserve INTEGER, allowpricezero INTEGER)");
        db.execSQL(createTableSale(TABLESALE));
        // The columns document and documentnumber come from createTableSale. Renaming them there
        // breaks this index, and a sale repeating both values is rejected.
        db.execSQL("CREATE UNIQUE INDEX sale_uq_document ON " + TABLESALE + "(document, documentnumber)");
        db.execSQL(createTableSaleDetail(TABLESALEDETAIL));
        db.execSQL(createTableCharges(TABLECHARGES));
        db.execSQL(createTablePayment(TABLEPAYMENT));
        db.execSQL(createTablePaymentDetail(TABLEPAYMENTDETAIL));
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEREMINDER +" (id INTEGER PRIMARY KEY AUTOINCREMENT, remindertypeid TEXT, reminderdatetime TEXT, note TEXT, clientid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENOTES +" (id INTEGER PRIMARY KEY AUTOINCREMENT, notedatetime TEXT, note TEXT, clientid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEEXPENSES +" (id INTEGER PRIMARY KEY AUTOINCREMENT, suplierid TEXT, supliername TEXT, identification TEXT, address TEXT, telephone TEXT, note TEXT, amount FLOAT, datetimeexpense TEXT, image TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEREMINDERTYPE +" (id TEXT, title TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENOTIFICATIONS +" (notificationId INTEGER, notificationDate TEXT, type TEXT, message TEXT, read INTEGER, objectId TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEAPPROVALUSERS +" (user TEXT, token TEXT, approval TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEAPPROVALREQUEST +" (id TEXT, documentreference TEXT, requesttype TEXT, requestdate TEXT, requestuser TEXT, requestreference TEXT, requestdata TEXT, status TEXT, statususer TEXT, statusdate TEXT, comment TEXT, sync INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEPRINTCOUNT +" (documentid TEXT, printdate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEPRINTDEFINITIONS +" (identity INTEGER, document TEXT, header TEXT, detail TEXT, footer TEXT, final INTEGER, temporal INTEGER, type TEXT, descriptionmaxlength INTEGER, linecountpage INTEGER, linecountextrapage INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEENTERPRISEADMIN +" (enterpriseid TEXT, clientid TEXT, clientsecret TEXT, ssl INTEGER, expenses INTEGER, statistics INTEGER, approval INTEGER, center INTEGER, syncautomatic INTEGER, printpdf INTEGER, centerdocuments TEXT, barcodeitemcode INTEGER, barcoderegex TEXT, barcodeindex INTEGER, printble INTEGER, printer TEXT, showitemprice INTEGER, imagewebsource INTEGER, softsync INTEGER, checkin INTEGER, showitemreserve INTEGER, allowcheckin INTEGER, showItemInactive INTEGER, allowSyncWithoutCheckin INTEGER, keepalive INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEITEMIMAGE +" (id TEXT, url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLECATEGORY +" (entity TEXT, category TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEPAYMENTREWARD +" (id INTEGER PRIMARY KEY AUTOINCREMENT, documentreference TEXT, rewardpercent FLOAT, limitdate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEREPORTS +" (id TEXT, reportname TEXT, description TEXT, documents TEXT, url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEREPORTS +" (id TEXT, reportname TEXT, description TEXT, documents TEXT, url TEXT)");


        db.execSQL(createTableMedia(TABLEMEDIA));

    }

}
