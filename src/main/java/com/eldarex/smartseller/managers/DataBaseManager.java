/*
 * Wraps one SQLite database file for the app. On first open it creates the schema, and on later
 * version bumps it adds columns and tables step by step. It then offers clear, insert, update and
 * query methods for each table. The constructor opens a single writable handle that all instance
 * methods share, so the schema is already current before any of them runs. Most query methods
 * return a Cursor or null when nothing matched, and the caller owns and closes a non-null cursor.
 * Several tables sync in three stages: a prepare method recreates a temp_ copy, inserts go there
 * while the temporal flag is set, and a process method merges the copy into the real table and
 * drops it.
 */
package com.eldarex.smartseller.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.eldarex.smartseller.smartobjects.CompanyObject;
import com.eldarex.smartseller.smartobjects.PrintDefinitionsObject;
import com.eldarex.smartseller.smartobjects.RewardObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.ImageDownloader;
import com.eldarex.smartseller.utilities.Utility;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Class that allows interaction with the database
 */
public class DataBaseManager extends SQLiteOpenHelper {

    /**
     * Table names used by onCreate. The query methods below write the same names as string
     * literals, so renaming a table means changing the constant and every literal together.
     */
    public static final String TABLECOMPANY="company";
    /**
     * The warehouse table is stored under exactly this spelling. Every query that touches
     * warehouses uses the same spelling, including the stock join in getItemList and
     * getStocksForItem.
     */
    public static final String TABLEWHEREHOUSE="wherehouse";
    public static final String TABLECLIENT="client";
    /**
     * The supplier table keeps this spelling on disk, and the supplier methods query it under the
     * same name.
     */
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
    /**
     * The value differs from the constant's name by one letter. The approval request methods all
     * query the table as approvalsrequest.
     */
    public static final String TABLEAPPROVALREQUEST="approvalsrequest";
    public static final String TABLEPRINTCOUNT="printcount";
    public static final String TABLEPRINTDEFINITIONS="printdefinitions";
    public static final String TABLEENTERPRISEADMIN="enterpriseadmin";
    public static final String TABLEITEMIMAGE="itemimage";
    public static final String TABLECATEGORY="category";
    /**
     * Holds reward percentages per document reference. insertReward adds rows and
     * getRewardExtendWithReference reads the newest one by id.
     */
    public static final String TABLEPAYMENTREWARD="paymentreward";
    public static final String TABLEREPORTS="reports";

    /**
     * Names of the staging tables used during soft sync. onCreate does not create them. Each
     * prepare...TemporalTables method drops and recreates its own copy with the same create helper
     * as the real table. The matching process...SoftSync method merges that copy and then drops
     * it.
     */
    public static final String TEMP_TABLESALE="temp_sale";
    public static final String TEMP_TABLEITEM="temp_item";
    public static final String TEMP_TABLESALEDETAIL="temp_saledetail";
    public static final String TEMP_TABLECHARGES="temp_charges";
    public static final String TEMP_TABLEMEDIA="temp_media";
    public static final String TEMP_TABLEPAYMENT="temp_payment";
    public static final String TEMP_TABLEPAYMENTDETAIL="temp_paymentdetail";
    public static final String TEMP_TABLECLIENT="temp_client";

    /**
     * Base name of the file, without the .db suffix that the constructor appends.
     */
    private String databaseName;
    /**
     * The one writable handle opened in the constructor and used by all instance methods. The bulk
     * transaction methods begin and end transactions on this same handle, so any statement run
     * between them joins that transaction.
     */
    private SQLiteDatabase database;

    /**
     * Opens (creating if needed) the database file "databaseName.db" with the given version.
     */
    public DataBaseManager(Context contx, int idVersionSO, String databaseName) {
        // The file name gets a .db suffix, and idVersionSO is passed as the schema version. No
        // cursor factory is supplied, so default cursors are used.
        super(contx,databaseName+".db",null,idVersionSO);
        this.databaseName=databaseName;
        // Opening writable here makes SQLiteOpenHelper run onCreate for a new file, or onUpgrade
        // when the stored version is lower, before the constructor returns. For example, a file
        // stored at version 500 and opened with 585 runs only the upgrade block guarded by 585.
        database = this.getWritableDatabase();
    }



    /**
     * This method is called by the Android Operating system whenever the database is created.
     * */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Utility.eldaRexLog("w","OnCreateDataBase","Creating database and tables");

        // Image cache looked up by url. lastseen and expiration are stored as yyyy-MM-dd HH:mm:ss
        // text, which sorts in time order, so clearExpiredImage can compare them as strings.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEIMAGE +" (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, lastseen TEXT, expiration TEXT, image BLOB)");
        // Company profile. getCompany reads only the first row the query returns, so the table is
        // expected to hold a single row; ftpport is its only numeric column.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLECOMPANY +" (identity TEXT, name TEXT, address TEXT, phone TEXT, mail TEXT, web TEXT, image TEXT, imagebitmap TEXT, imagebitmapPath TEXT, ftphost TEXT, ftpport INTEGER, ftpuser TEXT, ftppassword TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEWHEREHOUSE +" (id TEXT, title TEXT, active INTEGER)");
        // onCreate runs only for a new file, so this index starts on an empty table. Once it
        // exists, insertWhereHouse with an id already present throws a constraint error from
        // executeInsert.
        db.execSQL("CREATE UNIQUE INDEX warehouse_pk_id ON " + TABLEWHEREHOUSE + "(id)");
        // Payment methods. duerewardpercent and factor are floats; duedays, duerewarddays and
        // dueapprovaldays are whole numbers. getPaymentTypeList matches documents as a substring
        // with LIKE.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEPAYMENTTYPE +" (id TEXT, title TEXT , active INTEGER, duedays INTEGER, duerewardpercent FLOAT, duerewarddays INTEGER, factor FLOAT, documents TEXT, requestdate INTEGER, dueapprovaldays INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENCFTYPE +" (id TEXT, title TEXT , active INTEGER)");
        // Currency rows. insertCurrency substitutes a fallback pattern when format arrives empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLECURRENCYTYPE +" (id TEXT, title TEXT, rate FLOAT, active INTEGER, format TEXT)");
        // createTableClient is reused for temp_client, so both tables get the same column order.
        // processClientSoftSync copies rows with SELECT *, which depends on that.
        db.execSQL(createTableClient(TABLECLIENT));
        // The unique index makes a duplicate client id fail in two different ways.
        // insertClient(ContentValues) returns without adding the row, while the statement-based
        // insertClient throws.
        db.execSQL("CREATE UNIQUE INDEX client_pk_id ON " + TABLECLIENT + "(id)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLESUPLIER +" (id TEXT, name TEXT, identification TEXT, address TEXT, telephone TEXT, active INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLESELLER +" (id TEXT, name TEXT, active INTEGER)");
        // The item table shares its definition with temp_item through createTableItem, which keeps
        // the SELECT * copy in processItemsSoftSync column-aligned.
        db.execSQL(createTableItem(TABLEITEM));
        // A second item with an existing id is rejected, so processItemsSoftSync deletes the
        // stored items that are about to be replaced before copying.
        db.execSQL("CREATE UNIQUE INDEX item_pk_id ON " + TABLEITEM + "(id)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLESTOCKS +" (warehouseid TEXT, itemid TEXT, stock INTEGER, reserve INTEGER)");
        // Allows at most one stock row per warehouse and item pair. That is why the stock and
        // reserve lookups can read the first row as the only one.
        db.execSQL("CREATE UNIQUE INDEX stocks_uq_stock ON " + TABLESTOCKS + "(warehouseid, itemid)");
        // Per-document settings. Each row has an autoincrement id used by updateConfiguration and
        // deleteConfiguration. documenttype is declared TEXT, so the integer that
        // insertConfiguration binds is stored as text: 201 is kept as '201', which still equals
        // the string argument in getConfigurationForTransaction.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLECONFIGURATION +" (id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, document TEXT, documenttype TEXT, title TEXT, shortsingular TEXT, shortplural TEXT, allowclient INTEGER, defaultclientid TEXT, allowseller INTEGER, defaultsellerid TEXT, allowwherehouse INTEGER, defaultwherehouseid TEXT, allowpaymenttype INTEGER, defaultpaymenttypeid TEXT, allowcurrency INTEGER, defaultcurrencyid TEXT, allowrate INTEGER, defaultrate FLOAT, allowtax INTEGER, defaulttax INTEGER, allowdiscountmoney INTEGER, defaultdiscountmoney FLOAT, allowdiscountpercent INTEGER, defaultdiscountpercent FLOAT, allowchangeitemprice INTEGER, allowchangeitemdiscount INTEGER, allowchangeitemdescription INTEGER, allowedit INTEGER, allowvalidateexist INTEGER, allowfilteruser INTEGER, allowpaymentdiscount INTEGER, discountdocument TEXT, allowadd INTEGER, approvalpaymentdiscount INTEGER, allowapprovalprintcount INTEGER, printcountlimit INTEGER, allowblockrefund INTEGER, blockrefundlimit INTEGER, allowapprovalrefund INTEGER, approvalrefundlimit INTEGER, allowapprovalpaymentincomplete INTEGER, approvalpaymentincompletelimit INTEGER, allowflagcredit INTEGER, allowflagstock INTEGER, allowflagpricerange INTEGER, allowflagpriceless INTEGER, allowfilterseller INTEGER, allowfilterdebt INTEGER, allowshowdocument INTEGER, refunddocuments TEXT, allowduplicateitems INTEGER, allowsearchcontinuity INTEGER, devicegroup TEXT, documentcounter INTEGER, printautomatic INTEGER, printcopies INTEGER, allowcheckfuture INTEGER, paymentdiscounttotalamount INTEGER, needapprovaldelete INTEGER, mustsync INTEGER, checkfuturedays INTEGER, allowdocumentcheck INTEGER, documentcheckdays INTEGER, allowitemdetailcomment INTEGER, allowoldchargepayment INTEGER, showitemreserve INTEGER, allowitemreserve INTEGER, allowpricezero INTEGER)");
        db.execSQL(createTableSale(TABLESALE));
        // Rejects a second sale with the same document code and document number.
        db.execSQL("CREATE UNIQUE INDEX sale_uq_document ON " + TABLESALE + "(document, documentnumber)");
        // Sale lines link to their header through documentid and reference. Several delete methods
        // purge lines whose documentid no longer appears in sale.
        db.execSQL(createTableSaleDetail(TABLESALEDETAIL));
        db.execSQL(createTableCharges(TABLECHARGES));
        // Payment headers and their detail lines. Details point back to the header through
        // primaryDocumentId or primaryReference.
        db.execSQL(createTablePayment(TABLEPAYMENT));
        db.execSQL(createTablePaymentDetail(TABLEPAYMENTDETAIL));
        // Reminder ids are autoincrement, and insertReminder returns the new id to its caller.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEREMINDER +" (id INTEGER PRIMARY KEY AUTOINCREMENT, remindertypeid TEXT, reminderdatetime TEXT, note TEXT, clientid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENOTES +" (id INTEGER PRIMARY KEY AUTOINCREMENT, notedatetime TEXT, note TEXT, clientid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEEXPENSES +" (id INTEGER PRIMARY KEY AUTOINCREMENT, suplierid TEXT, supliername TEXT, identification TEXT, address TEXT, telephone TEXT, note TEXT, amount FLOAT, datetimeexpense TEXT, image TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEREMINDERTYPE +" (id TEXT, title TEXT)");
        // Notifications have no key. existNotification checks notificationId, and
        // deleteNotification matches on type, date and message.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENOTIFICATIONS +" (notificationId INTEGER, notificationDate TEXT, type TEXT, message TEXT, read INTEGER, objectId TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEAPPROVALUSERS +" (user TEXT, token TEXT, approval TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEAPPROVALREQUEST +" (id TEXT, documentreference TEXT, requesttype TEXT, requestdate TEXT, requestuser TEXT, requestreference TEXT, requestdata TEXT, status TEXT, statususer TEXT, statusdate TEXT, comment TEXT, sync INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEPRINTCOUNT +" (documentid TEXT, printdate TEXT)");
        // Print layouts per document and printer type. final and temporal are 1/0 flags, and
        // getPrintDefinition picks which one to test.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEPRINTDEFINITIONS +" (identity INTEGER, document TEXT, header TEXT, detail TEXT, footer TEXT, final INTEGER, temporal INTEGER, type TEXT, descriptionmaxlength INTEGER, linecountpage INTEGER, linecountextrapage INTEGER)");
        // Enterprise-level settings, read and written by the enterpriseadmin methods and matched
        // on enterpriseid.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEENTERPRISEADMIN +" (enterpriseid TEXT, clientid TEXT, clientsecret TEXT, ssl INTEGER, expenses INTEGER, statistics INTEGER, approval INTEGER, center INTEGER, syncautomatic INTEGER, printpdf INTEGER, centerdocuments TEXT, barcodeitemcode INTEGER, barcoderegex TEXT, barcodeindex INTEGER, printble INTEGER, printer TEXT, showitemprice INTEGER, imagewebsource INTEGER, softsync INTEGER, checkin INTEGER, showitemreserve INTEGER, allowcheckin INTEGER, showItemInactive INTEGER, allowSyncWithoutCheckin INTEGER, keepalive INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEITEMIMAGE +" (id TEXT, url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLECATEGORY +" (entity TEXT, category TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEPAYMENTREWARD +" (id INTEGER PRIMARY KEY AUTOINCREMENT, documentreference TEXT, rewardpercent FLOAT, limitdate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEREPORTS +" (id TEXT, reportname TEXT, description TEXT, documents TEXT, url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLEREPORTS +" (id TEXT, reportname TEXT, description TEXT, documents TEXT, url TEXT)");


        // The media table is created last. onUpgrade creates the same table for files older than
        // version 160.
        db.execSQL(createTableMedia(TABLEMEDIA));

    }




    /**
     * Each block is guarded by oldVersion < N and none returns early, so blocks run cumulatively
     * in source order. A file at version 100 passes through every block with N above 100, up to
     * 585. If an exception escapes this method, SQLiteOpenHelper does not raise the stored
     * version, and the whole upgrade runs again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Utility.eldaRexLog("w", "onUpgrade", "Actualizando la base de datos y las tablas");
        // Logs both numbers, so the log shows which range of blocks below ran.
        Utility.eldaRexLog("w", "onUpgrade", String.format("old: %d, new: %d", oldVersion, newVersion));

        /**
         * version 17: se agregan los precios a, b, c y d a los articulos
         */
        if (oldVersion < 17) {
            // SQLite appends added columns at the end of the table, so these four land after
            // barcode, in the same order createTableItem lists them. The SELECT * copy from
            // temp_item relies on that match.
            db.execSQL("ALTER TABLE item ADD COLUMN price_a FLOAT");
            db.execSQL("ALTER TABLE item ADD COLUMN price_b FLOAT");
            db.execSQL("ALTER TABLE item ADD COLUMN price_c FLOAT");
            db.execSQL("ALTER TABLE item ADD COLUMN price_d FLOAT");
        }

        if (oldVersion < 18) {
            // New columns start as NULL on existing configuration rows; this block does not seed
            // them.
            db.execSQL("ALTER TABLE configuration ADD COLUMN allowflagcredit INTEGER");
            db.execSQL("ALTER TABLE configuration ADD COLUMN allowflagstock INTEGER");
            db.execSQL("ALTER TABLE configuration ADD COLUMN allowflagpricerange INTEGER");
            db.execSQL("ALTER TABLE configuration ADD COLUMN allowflagpriceless INTEGER");
        }
        /**
         * version 19: se agrega el campo banderas a las ventas
         */
        if (oldVersion < 19) {
            // flags lands right after user, and draft is added later at version 43. That matches
            // the tail of createTableSale, so temp_sale and an upgraded sale keep one column
            // order.
            db.execSQL("ALTER TABLE sale ADD COLUMN flags TEXT");
        }
        /**
         * version 28: factor de cobro para formas de cobro
         */
        if (oldVersion < 28) {
            // Existing payment types get factor NULL until a new row is inserted with a value.
            db.execSQL("ALTER TABLE paymenttype ADD COLUMN factor FLOAT");
        }
        /**
         * version 43: modificacion en la configuracion de impresion para
         * max linea descripcion y maximo lineas por pagina;
         * las columnas solo se agregan si aun no existen
         */
        if (oldVersion < 43) {
            try {
                // Probes the table only to read its column names; column names are available even
                // when no row comes back. getColumnIndex returns -1 for a missing column, so each
                // ALTER runs only when needed, and this block also works on a file that already
                // has the columns.
                String query = "SELECT * FROM printdefinitions LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getColumnIndex("descriptionmaxlength") == -1) {
                        query = "ALTER TABLE printdefinitions ADD COLUMN descriptionmaxlength INTEGER";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("linecountpage") == -1) {
                        query = "ALTER TABLE printdefinitions ADD COLUMN linecountpage INTEGER";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("linecountextrapage") == -1) {
                        query = "ALTER TABLE printdefinitions ADD COLUMN linecountextrapage INTEGER";
                        db.execSQL(query);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // A failure while probing or altering this table is logged and swallowed, so the
                // remaining tables in this version 43 block are still checked.
                Utility.logException("onupgrade TABLEPRINTDEFINITIONS", e);
            }
            try {
                String query = "SELECT * FROM enterpriseadmin LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getColumnIndex("printble") == -1) {
                        db.execSQL("ALTER TABLE enterpriseadmin" +
                                " ADD COLUMN printble INTEGER");
                    }
                    if (cursor.getColumnIndex("printer") == -1) {
                        db.execSQL("ALTER TABLE enterpriseadmin" +
                                " ADD COLUMN printer TEXT");
                    }

                    // Sets printpdf to 1 on every enterpriseadmin row, whether or not a column was
                    // just added.
                    query = "UPDATE enterpriseadmin SET printpdf = 1";
                    db.execSQL(query);
                    cursor.close();
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLEENTERPRISEADMIN", e);
            }
            try {
                String query = "SELECT * FROM configuration LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getColumnIndex("allowfilterseller") == -1) {
                        query = "ALTER TABLE configuration" +
                                " ADD COLUMN allowfilterseller INTEGER";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("allowfilterdebt") == -1) {
                        query = "ALTER TABLE configuration" +
                                " ADD COLUMN allowfilterdebt INTEGER";
                        db.execSQL(query);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLECONFIGURATION", e);
            }
            try {
                String query = "SELECT * FROM client LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    // Location and seller columns are appended in the same order that
                    // createTableClient lists them after active.
                    if (cursor.getColumnIndex("latitude") == -1) {
                        query = "ALTER TABLE client ADD COLUMN latitude FLOAT";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("longitude") == -1) {
                        query = "ALTER TABLE client ADD COLUMN longitude FLOAT";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("seller") == -1) {
                        query = "ALTER TABLE client ADD COLUMN seller TEXT";
                        db.execSQL(query);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLECLIENT", e);
            }
            // se agrega el campo draft a la tabla sale
            try {
                String query = "SELECT * FROM sale LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    // draft is appended after flags, matching the last two columns of
                    // createTableSale.
                    if (cursor.getColumnIndex("draft") == -1) {
                        query = "ALTER TABLE sale ADD COLUMN draft INTEGER";
                        db.execSQL(query);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLESALE", e);
            }
        }
        /*
      Se agregan los campos tipo de pago preferido y exencion de impuestos del cliente
     */
        if (oldVersion < 44) {
            String query = "ALTER TABLE client" +
                    " ADD COLUMN preferredPaymentType TEXT";
            db.execSQL(query);
            query = "ALTER TABLE client" +
                    " ADD COLUMN taxExemption FLOAT";
            db.execSQL(query);
            // ALTER ADD COLUMN leaves existing rows NULL. This UPDATE and the next give every
            // current client '0' as preferred payment type and 0.0 as tax exemption.
            query = "UPDATE client" +
                    " SET preferredPaymentType = '0'";
            db.execSQL(query);
            query = "UPDATE client" +
                    " SET taxExemption = 0.0";
            db.execSQL(query);
        }
    /*
      Se agrega la tabla itemimage para las url de las imagenes de los
      articulos
    */
        if (oldVersion < 45) {
            // Holds any number of image urls per item id; the table has no key.
            String query = "CREATE TABLE IF NOT EXISTS itemimage (id TEXT, url TEXT)";
            db.execSQL(query);
        }
    /*
    Se agregan la tabla category y las columnas tags en
    las tablas de cliente y articulos
    */
        if (oldVersion < 50) {
            String query = "CREATE TABLE IF NOT EXISTS category (entity TEXT, category TEXT)";
            db.execSQL(query);

            // tags is appended last on client and on item at this step, after taxExemption and
            // after price_d respectively.
            query = "ALTER TABLE client" +
                    " ADD COLUMN tags TEXT";
            db.execSQL(query);
            query = "ALTER TABLE item" +
                    " ADD COLUMN tags TEXT";
            db.execSQL(query);
        }
    /*
    Se agregan las columnas allowshowdocument y refunddocuments
    en configuration y se les asigna su valor inicial
    */
        if (oldVersion < 51) {
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN allowshowdocument INTEGER";
            db.execSQL(query);
            query = "ALTER TABLE configuration" +
                    " ADD COLUMN refunddocuments TEXT";
            db.execSQL(query);

            // Existing configurations get allowshowdocument = 1, so they still appear when
            // getConfigurationForTransaction filters with filterDocumentsAllowed.
            query = "UPDATE configuration" +
                    " SET allowshowdocument = 1";
            db.execSQL(query);
            query = "UPDATE configuration" +
                    " SET refunddocuments = ''";
            db.execSQL(query);
        }
    /*
    Se agrega la columna showitemprice en enterpriseadmin
    */
        if (oldVersion < 53) {
            String query = "ALTER TABLE enterpriseadmin" +
                    " ADD COLUMN showitemprice INTEGER";
            db.execSQL(query);

            // Existing enterpriseadmin rows start with item prices hidden (0).
            query = "UPDATE enterpriseadmin" +
                    " SET showitemprice = 0";
            db.execSQL(query);
        }
    /*
    Se agrega la tabla stocks para la funcion de stocks por almacen
     */
        if (oldVersion < 56) {
            // stocks is created here with three columns. reserve is appended at version 260 and
            // the unique index at 77, so a file upgraded from before 56 ends with the same layout
            // onCreate builds.
            String query = "CREATE TABLE IF NOT EXISTS stocks " +
                    "(warehouseid TEXT, itemid TEXT, stock INTEGER)";
            db.execSQL(query);
        }
    /*
    Se agregan la configuracion para permitir o no duplicar articulos en un documento
    y para continuar con la busqueda despues del primer resultado en agregar articulos
     */
        if (oldVersion < 61) {
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN allowduplicateitems INTEGER";
            db.execSQL(query);

            query = "ALTER TABLE configuration" +
                    " ADD COLUMN allowsearchcontinuity INTEGER";
            db.execSQL(query);

            // Existing configurations start with duplicate items allowed (1) and search continuity
            // off (0).
            query = "UPDATE configuration" +
                    " SET allowduplicateitems = 1";
            db.execSQL(query);

            query = "UPDATE configuration" +
                    " SET allowsearchcontinuity = 0";
            db.execSQL(query);
        }
    /*
      Se agrega la tabla approvalsrequest para las solicitudes de aprobacion
      version 70
    * */
        if (oldVersion < 70) {
            // Same columns and order as in onCreate.
            String query = "CREATE TABLE IF NOT EXISTS approvalsrequest (" +
                    "id TEXT, " +
                    "documentreference TEXT, " +
                    "requesttype TEXT, " +
                    "requestdate TEXT, " +
                    "requestuser TEXT, " +
                    "requestreference TEXT, " +
                    "requestdata TEXT, " +
                    "status TEXT, " +
                    "statususer TEXT, " +
                    "statusdate TEXT, " +
                    "comment TEXT, " +
                    "sync INTEGER)";
            db.execSQL(query);
        }
        /*
      Se agrega la columna imagewebsource en enterpriseadmin
      version 71
    * */
        if (oldVersion < 71) {
            String query = "ALTER TABLE enterpriseadmin" +
                    " ADD COLUMN imagewebsource INTEGER";
            db.execSQL(query);

            // Existing enterpriseadmin rows start with imagewebsource 0.
            query = "UPDATE enterpriseadmin" +
                    " SET imagewebsource = 0";
            db.execSQL(query);
        }
        /*
      Se agrega la columna "chargebalance" al detalle del pago
      version 72
    * */
        if (oldVersion < 72) {
            String query = "ALTER TABLE paymentdetail" +
                    " ADD COLUMN chargebalance FLOAT";
            db.execSQL(query);

            // Existing detail lines get a chargebalance of 0 instead of NULL.
            query = "UPDATE paymentdetail" +
                    " SET chargebalance = 0";
            db.execSQL(query);
        }
        // Index creation sits in one try. CREATE UNIQUE INDEX has no IF NOT EXISTS here, so it
        // fails when the index already exists or the data holds duplicate keys. A failure in the
        // version 75 part also skips the version 77 statements, since both are inside this try.
        try {
        /*
            Se agregan los indices para las tablas de clientes y ventas
            version 75
        * */
            if (oldVersion < 75) {
                String query = "CREATE UNIQUE INDEX client_pk_id ON " +
                        "client(id)";
                db.execSQL(query);

                query = "CREATE UNIQUE INDEX sale_uq_document ON " +
                        "sale(document, documentnumber)";
                db.execSQL(query);
            }
        /*
            Se agregan los indices para las tablas de almacenes, articulos y stocks
            version 77
        * */
            if (oldVersion < 77) {
                // Same indexes as onCreate builds for a new file.
                String query = "CREATE UNIQUE INDEX warehouse_pk_id ON " +
                        "wherehouse(id)";
                db.execSQL(query);

                query = "CREATE UNIQUE INDEX item_pk_id ON " +
                        "item(id)";
                db.execSQL(query);

                query = "CREATE UNIQUE INDEX stocks_uq_stock ON " +
                        "stocks(warehouseid, itemid)";
                db.execSQL(query);
            }
        } catch (Exception e) {
            Utility.logException("onupgrade", e);
        }
        /*
            Se agregan los campos devicegroup y documentcounter a configuration
            version 90
        * */
        if (oldVersion < 90) {
            // The two ALTERs run outside the try; only the UPDATE that seeds devicegroup '00' and
            // documentcounter 0 is guarded.
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN devicegroup TEXT";
            db.execSQL(query);
            query = "ALTER TABLE configuration" +
                    " ADD COLUMN documentcounter INTEGER";
            db.execSQL(query);

            try {
                query = "UPDATE configuration" +
                        " SET devicegroup = '00', documentcounter = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
            Se agrega el campo documents a paymenttype
            version 91
        * */
        if (oldVersion < 91) {
            // Existing payment types get documents NULL. Only '' passes the documents = '' test in
            // getPaymentTypeList, so NULL rows pass only where that test is not applied.
            String query = "ALTER TABLE paymenttype" +
                    " ADD COLUMN documents TEXT";
            db.execSQL(query);
        }
        /*
            Se agregan los campos a configuration
            printautomatic (imprimir en automatico)
            printcopies (Numero de copias a imprimir)
            version 92
        * */
        if (oldVersion < 92) {
            // Both print settings are seeded to 0 by the guarded UPDATE that follows.
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN printautomatic INTEGER";
            db.execSQL(query);
            query = "ALTER TABLE configuration" +
                    " ADD COLUMN printcopies INTEGER";
            db.execSQL(query);

            try {
                query = "UPDATE configuration" +
                        " SET printautomatic = 0, printcopies = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
            Se agrega la tabla de bonificaciones
            version 93
        * */
        if (oldVersion < 93) {
            // Same definition as in onCreate.
            String query = "CREATE TABLE IF NOT EXISTS paymentreward " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " documentreference TEXT," +
                    " rewardpercent FLOAT," +
                    " limitdate TEXT)";
            db.execSQL(query);
        }
        /*
            Se agrega el campo para si un tipo de pago requiere aprobacion de fecha
            version 102
        * */
        if (oldVersion < 102) {
            // Existing payment types keep requestdate NULL; this step does not seed it.
            String query = "ALTER TABLE paymenttype" +
                    " ADD COLUMN requestdate INTEGER";
            db.execSQL(query);
        }
        /*
            Se agrega el campo para revisar cheques futuros
            version 109
        * */
        if (oldVersion < 109) {
            // The column is added at 109; version 110 seeds it separately. A file already at 109
            // therefore gets only that UPDATE.
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN allowcheckfuture INTEGER";
            db.execSQL(query);
        }
        /*
            Se asigna el valor inicial al campo allowcheckfuture
            version 110
        * */
        if (oldVersion < 110) {
            try {
                // Seeds allowcheckfuture with 0 for every configuration row.
                String query = "UPDATE configuration" +
                        " SET allowcheckfuture = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
            Se agrega el campo paymentdiscounttotalamount a configuration
            version 116
        * */
        if (oldVersion < 116) {
            // Added and then seeded to 0 in the guarded UPDATE.
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN paymentdiscounttotalamount INTEGER";
            db.execSQL(query);

            try {
                query = "UPDATE configuration" +
                        " SET paymentdiscounttotalamount = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
            Se agrega el campo refund a los cargos
        * */
        if (oldVersion < 118) {
            // refund becomes the last column of charges, matching createTableCharges.
            String query = "ALTER TABLE charges" +
                    " ADD COLUMN refund FLOAT";
            db.execSQL(query);
        }

        /*
            Se agrega el campo paymethoddue en los cobros
        * */
        if (oldVersion < 125) {
            // paymethoddue and then checknumber at version 126 end the payment table, as in
            // createTablePayment.
            String query = "ALTER TABLE payment" +
                    " ADD COLUMN paymethoddue TEXT";
            db.execSQL(query);
        }
        /*
            Se agregan needapprovaldelete a configuration y checknumber a los cobros
        * */
        if (oldVersion < 126) {
            try {
                // From this block on, each ALTER sits in its own or a shared try, so a column that
                // already exists does not stop the later steps.
                String query = "ALTER TABLE configuration" +
                        " ADD COLUMN needapprovaldelete INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE configuration" +
                        " SET needapprovaldelete = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                // checknumber is appended after paymethoddue, matching the end of
                // createTablePayment.
                String query = "ALTER TABLE payment" +
                        " ADD COLUMN checknumber TEXT";
                db.execSQL(query);

            } catch (Exception ignored) {
            }
        }
        /*
         * Se agrega el campo mustsync a configuration
         */
        if (oldVersion < 127) {
            try {
                // mustsync is added and then seeded with 0 in a separate guarded UPDATE.
                String query = "ALTER TABLE configuration" +
                        " ADD COLUMN mustsync INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE configuration" +
                        " SET mustsync = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
         * Se agrega la tabla para los reportes
         */
        if (oldVersion < 128) {
            try {
                // IF NOT EXISTS makes this harmless on a file that already has reports.
                db.execSQL("CREATE TABLE IF NOT EXISTS reports (id TEXT, reportname TEXT, description TEXT, documents TEXT, url TEXT)");
            } catch (Exception ignored) {
            }
        }
        /*
         * Se agregan los campos checkfuturedays y softsync
         */
        if (oldVersion < 129) {
            try {
                // Both ALTERs share one try. If the configuration column already exists, the
                // enterpriseadmin column is not added at this step.
                db.execSQL("ALTER TABLE configuration" +
                        " ADD COLUMN checkfuturedays INTEGER");
                db.execSQL("ALTER TABLE enterpriseadmin" +
                        " ADD COLUMN softsync INTEGER");
            } catch (Exception ignored) {
            }

            try {
                db.execSQL("UPDATE configuration" +
                        " SET checkfuturedays = 0");

                db.execSQL("UPDATE enterpriseadmin" +
                        " SET softsync = 0");
            } catch (Exception ignored) {
            }
        }
        /*
         * Se agregan los campos permitir y cantidad de dias
         * para la revision de documentos
         */
        if (oldVersion < 139) {
            try {
                // Both columns are in one try, so a failure on the first skips the second; the
                // UPDATEs below seed both with 0.
                db.execSQL("ALTER TABLE configuration" +
                        " ADD COLUMN allowdocumentcheck INTEGER");
                db.execSQL("ALTER TABLE configuration" +
                        " ADD COLUMN documentcheckdays INTEGER");
            } catch (Exception ignored) {
            }

            try {
                db.execSQL("UPDATE configuration" +
                        " SET allowdocumentcheck = 0");

                db.execSQL("UPDATE configuration" +
                        " SET documentcheckdays = 0");
            } catch (Exception ignored) {
            }
        }
        /*
         * Se agrega el campo dueapprovaldays a paymenttype para
         * la aprobacion por fecha de vencimiento
         */
        if (oldVersion < 142) {
            try {
                // Existing payment types are given 0 days in the UPDATE that follows.
                db.execSQL("ALTER TABLE paymenttype" +
                        " ADD COLUMN dueapprovaldays INTEGER");
            } catch (Exception ignored) {
            }

            try {
                db.execSQL("UPDATE paymenttype" +
                        " SET dueapprovaldays = 0");
            } catch (Exception ignored) {
            }
        }

        /*
         * Se agrega el campo para guardar la ruta de la imagen como bitmap
         * de la compañia
         */
        if (oldVersion < 143) {
            try {
                // Existing company rows get imagebitmapPath '' in the next statement, so readers
                // get an empty string rather than NULL.
                String query = "ALTER TABLE company" +
                        " ADD COLUMN imagebitmapPath TEXT";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {

                String query = "UPDATE company" +
                        " SET imagebitmapPath = ''";
                db.execSQL(query);

            } catch (Exception ignored) {
            }


        }
        if (oldVersion < 153) {
            try {
                // All four FTP columns share one try, so the first failure skips the remaining
                // ALTERs.
                String query = "ALTER TABLE " +
                        "company ADD COLUMN " +
                        "ftphost TEXT";
                db.execSQL(query);
                query = "ALTER TABLE " +
                        "company ADD COLUMN " +
                        "ftpport INTEGER";
                db.execSQL(query);
                query = "ALTER TABLE " +
                        "company ADD COLUMN " +
                        "ftpuser TEXT";
                db.execSQL(query);
                query = "ALTER TABLE " +
                        "company ADD COLUMN " +
                        "ftppassword TEXT";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 160) {
            // IF NOT EXISTS in createTableMedia makes this a no-op when the table is already
            // present.
            db.execSQL(createTableMedia("media"));
        }
        //se crea el campo para el comentario de un articulo en un
        //documento de venta
        if (oldVersion < 165) {
            try {
                // comment becomes the last column of saledetail, matching createTableSaleDetail.
                String query = "ALTER TABLE " +
                        "saledetail ADD COLUMN " +
                        "comment TEXT";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        //se crea el campo en la configuracion para permitir o no agregar
        //un comentario cuando se agrega un articulo a un documento
        if (oldVersion < 166) {
            try {
                // This column is not seeded, so existing configurations read NULL here until
                // rewritten.
                String query = "ALTER TABLE " +
                        "configuration ADD COLUMN " +
                        "allowitemdetailcomment INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 219) {
            try {
                // The configuration and enterpriseadmin columns share one try, and the two seeding
                // UPDATEs share another.
                String query = "ALTER TABLE configuration" +
                        " ADD COLUMN allowoldchargepayment INTEGER";
                db.execSQL(query);

                query = "ALTER TABLE enterpriseadmin" +
                        " ADD COLUMN checkin INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE " +
                        "configuration SET allowoldchargepayment = 0";
                db.execSQL(query);
                query = "UPDATE " +
                        "enterpriseadmin SET checkin = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 260) {
            try {
                // reserve is appended last on stocks, matching onCreate, and the two reserve
                // settings are added to configuration.
                String query = "ALTER TABLE stocks" +
                        " ADD COLUMN reserve INTEGER";
                db.execSQL(query);

                query = "ALTER TABLE configuration" +
                        " ADD COLUMN showitemreserve INTEGER";
                db.execSQL(query);

                query = "ALTER TABLE configuration" +
                        " ADD COLUMN allowitemreserve INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                // Existing stock rows get reserve 0, so getReserveWithWarehouseForItem reads 0 for
                // them.
                String query = "UPDATE stocks"
                        + " SET reserve = 0";
                db.execSQL(query);

                query = "UPDATE configuration"
                        + " SET showitemreserve = 0";
                db.execSQL(query);

                query = "UPDATE configuration"
                        + " SET allowitemreserve = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 263) {
            try {
                // Adds the enterprise-level counterpart of the configuration showitemreserve
                // column, seeded with 0 below.
                String query = "ALTER TABLE " +
                        "enterpriseadmin ADD COLUMN " +
                        "showitemreserve INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE " +
                        "enterpriseadmin SET " +
                        "showitemreserve = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 301) {
            try {
                // allowcheckin and showItemInactive share one try; both are seeded with 0 below.
                String query = "ALTER TABLE " +
                        "enterpriseadmin ADD COLUMN " +
                        "allowcheckin INTEGER";
                db.execSQL(query);
                query = "ALTER TABLE " +
                        "enterpriseadmin ADD COLUMN " +
                        "showItemInactive INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
            try {
                String query = "UPDATE " +
                        "enterpriseadmin SET " +
                        "allowcheckin = 0";
                db.execSQL(query);

                query = "UPDATE " +
                        "enterpriseadmin SET " +
                        "showItemInactive = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 347) {
            try {
                // Existing enterpriseadmin rows get 0 in the next guarded UPDATE.
                String query = "ALTER TABLE " +
                        "enterpriseadmin ADD COLUMN " +
                        "allowSyncWithoutCheckin INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE enterpriseadmin SET " +
                        "allowSyncWithoutCheckin = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }

        // Agrega el campo packagesize en la tabla items
        if (oldVersion < 442) {
            try {
                // packagesize is appended last on item, matching createTableItem.
                String query = "ALTER TABLE item" +
                        " ADD COLUMN packagesize TEXT";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }

        // Agrega el campo keepalive en la tabla enterpriseadmin
        if (oldVersion < 471) {
            try {
                // keepalive is added and then seeded with 0.
                String query = "ALTER TABLE enterpriseadmin" +
                        " ADD COLUMN keepalive INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE enterpriseadmin" +
                        " SET keepalive = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }

        // Agrega el campo allowpricezero en la tabla configuration
        if (oldVersion < 585) {
            try {
                // Last upgrade step; existing configurations start with allowpricezero 0.
                String query = "ALTER TABLE configuration" +
                           " ADD COLUMN allowpricezero INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE configuration" +
                        " SET allowpricezero = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Column order in these create helpers must match the order in which onUpgrade appends
     * columns, because real and temp_ tables are merged with INSERT ... SELECT *. For sale, flags
     * then draft close the list, just as versions 19 and 43 add them. A new column therefore goes
     * at the end, both here and in a new upgrade block.
     */
    private String createTableSale(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, document TEXT, reference TEXT, clientid INTEGER, sellerid INTEGER, wherehouseid INTEGER, paymenttypeid INTEGER, currencytypeid INTEGER, currencyRate FLOAT, taxRate FLOAT, discountpercent FLOAT, discountmoney FLOAT, documentdatetime TEXT, subtotal FLOAT, discounttotal FLOAT, taxtotal FLOAT, total FLOAT, sync INTEGER, documentnumber LONG, relatedDocumentId TEXT, relatedReference TEXT, ncf TEXT, ncftype TEXT, editable INTEGER, comment TEXT, user TEXT, flags TEXT, draft INTEGER)";
    }

    /**
     * comment closes the list, matching the column added at version 165.
     */
    private String createTableSaleDetail(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (documentid TEXT, reference TEXT, itemid TEXT, itemdescription TEXT, quantity INTEGER, cost FLOAT, price FLOAT, total FLOAT, refund INTEGER, tax FLOAT, sync INTEGER, identity INTEGER, refundid INTEGER, comment TEXT)";
    }

    /**
     * The columns from latitude onward follow the order of upgrade steps 43, 44 and 50.
     */
    private String createTableClient(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, name TEXT, identification TEXT, address TEXT, telephone TEXT, active INTEGER, latitude FLOAT, longitude FLOAT, seller TEXT, preferredPaymentType TEXT, taxExemption FLOAT, tags TEXT)";

    }

    /**
     * price_a to price_d, then tags, then packagesize close the list in the order versions 17, 50
     * and 442 append them.
     */
    private String createTableItem(String tableName) {

        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, reference TEXT, description TEXT, price FLOAT, cost FLOAT, tax FLOAT, active INTEGER, barcode TEXT, price_a FLOAT, price_b FLOAT, price_c FLOAT, price_d FLOAT, tags TEXT, packagesize TEXT)";
    }


    /**
     * refund is last, as version 118 appends it.
     */
    private String createTableCharges(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, document TEXT, reference TEXT, clientid INTEGER, paymenttypeid INTEGER, currencytypeid INTEGER, currencyRate FLOAT, documentdatetime TEXT, duedatetime TEXT, total FLOAT, paid FLOAT, sync INTEGER, documentnumber LONG, ncf TEXT, ncftype TEXT, comment TEXT, user TEXT, taxtotal FLOAT, refund FLOAT)";
    }

    /**
     * paymethoddue and checknumber are last, as versions 125 and 126 append them.
     */
    private String createTablePayment(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, document TEXT, reference TEXT, clientid INTEGER, paymenttypeid INTEGER, currencytypeid INTEGER, currencyRate FLOAT, documentdatetime TEXT, total FLOAT, sync INTEGER, documentnumber LONG, ncf TEXT, ncftype TEXT, editable INTEGER, comment TEXT, user TEXT, taxtotal FLOAT, additionaltotal FLOAT, discounttotal FLOAT, paymethoddue TEXT, checknumber TEXT)";
    }

    /**
     * chargebalance is last, as version 72 appends it.
     */
    private String createTablePaymentDetail(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (primaryDocumentId TEXT, primaryReference TEXT, relatedDocumentId TEXT, relatedReference TEXT, total FLOAT, sync INTEGER, discount FLOAT, tax FLOAT, chargebalance FLOAT)";
    }

    /**
     * Used for both media and temp_media. deleted is the flag set by processMediaSoftSync and read
     * by getMediaForDelete.
     */
    private String createTableMedia(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, entity_ref TEXT, entity_id TEXT, type TEXT, file_name TEXT, file_size TEXT, source_url TEXT, destination_url TEXT, file_modified TEXT, path TEXT, deleted INTEGER)";
    }

    /**
     * Runs on the shared handle rather than on the db passed to onCreate or onUpgrade. It is used
     * by the soft-sync prepare and process methods.
     */
    private void dropTableIfExist(String tableName) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Limpia todo los registros de la base de datos
     */
    public void clearDataBase() {

        clearCompany();
        clearWherehouse();
        clearCurrency();
        clearPaymentTypes();
        clearClients();
        clearSeller();
        clearItems();
        clearConfigurations();
        clearSales();
        clearSaleDetails();
        clearPayments();
        clearPaymentDetails();
        clearReminderTypes();
        clearNotes();
        clearEnterpriseadmin();
    }


    /**
     * Inicia un nuevo bloque de transacciones en la base de datos
     */
    public void beginBulkTransaction() {
        // Starts a transaction on the shared handle. The sequence is: begin, do the writes,
        // successBulkTransaction, then endBulkTransaction in a finally block. If the success call
        // is skipped, endBulkTransaction rolls all the writes back.
        this.database.beginTransaction();
    }

    /**
     * Marca como exitoso el bloque de transacciones en curso
     */
    public void successBulkTransaction() {
        // Only marks the open transaction as good; nothing is committed until endBulkTransaction.
        this.database.setTransactionSuccessful();
    }

    /**
     * Finaliza el bloque de transacciones, comprometiendo o cancelando los cambios segun
     * el resultado de successBulkTransaction
     */
    public void endBulkTransaction() {
        // Commits when successBulkTransaction was called after begin, otherwise rolls back. With
        // nested begins, the commit happens only when the outermost end runs.
        this.database.endTransaction();
    }




	/**
	 * Se inserta una nueva imagen en caché.
	 * @param url URL de la imagen, o path del archivo local, por el cual se reconocerá el identificador
	 * @param image Imagen en array de bytes
	 * @param amountDayExpiration Cantidad de días (7,30,60,etc) de expiración para esta imagen.
	 */
	public void insertImage(String url, byte[] image, int amountDayExpiration)
	{
		//Obtenemos la fecha de hoy
		Calendar today = Calendar.getInstance();
		// Uses the device's default time zone. The fixed-width, zero-padded pattern keeps string
		// order equal to time order, which the expiration comparison in clearExpiredImage needs.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastseen = sf.format(today.getTime());

		//Obtenemos la fecha de expiración para guardar la imagen
		today.add(Calendar.DATE, amountDayExpiration);
		// Calendar.add moves the same calendar forward, so expiration is lastseen plus
		// amountDayExpiration days at the same clock time. With 30, it is thirty days after
		// lastseen; with 0, the two values are equal.
		String expiration = sf.format(today.getTime());

		//Insertamos la imagen en el caché
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO image (url, lastseen, expiration, image) VALUES(?,?,?,?)");
		sqlStatement.clearBindings();
		// bindString throws IllegalArgumentException on null, so url must be non-null. The same
		// holds for every text value bound with bindString in this class.
		sqlStatement.bindString(1, url);
		sqlStatement.bindString(2, lastseen);
		sqlStatement.bindString(3, expiration);
		sqlStatement.bindBlob(4, image);

		// Rows are never replaced here. Inserting a url that is already cached adds a second row,
		// and getCachedImage then reads whichever matching row the query returns first.
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de obtener una imagen en caché, si existe.
	 * @param imageDescriptor Descriptor de la imagen.
	 * @return Bitmap de la imagen extraída de la BD, o null.
	 */
	public Bitmap getCachedImage(ImageDownloader.ImageDescriptor imageDescriptor)
	{
		Bitmap bitmapResult = null;

		//Buscamos en caché
		Cursor cursor = this.database.query("image", new String[] {"image"}, "url = ?", new String[] {imageDescriptor.url}, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
		}
		else
		{
			cursor.moveToFirst();
			// The result is whatever the decode helper returns for the blob and the descriptor.
			bitmapResult = Utility.decodeByteArrayWithHandleExceptions(cursor.getBlob(0), imageDescriptor);
			// The cursor is closed before updateCachedImage runs its UPDATE. Each hit moves
			// lastseen to now and expiration to now plus the descriptor's days, so the expiry
			// slides forward with use.
			cursor.close();

			//Actualizamos los días de expiración
			this.updateCachedImage(imageDescriptor.url, imageDescriptor.amountDayExpiration);
		}

		return bitmapResult;
	}

	/**
	 * Se encarga de actualizar una imagen en caché.
	 * @param url URL de la imagen a actualizar.
	 * @param amountDayExpiration Cantidad de días de expiración para esta imagen.
	 */
	public void updateCachedImage(String url, int amountDayExpiration)
	{
		//Obtenemos la fecha de hoy
		Calendar today = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastseen = sf.format(today.getTime());

		//Obtenemos la fecha de expiración para guardar la imagen
		today.add(Calendar.DATE, amountDayExpiration);
		// Same date arithmetic as insertImage. Every row stored under this url gets the new pair
		// of dates.
		String expiration = sf.format(today.getTime());

		//Actualizamos la imagen en el caché con los nuevos días
		this.database.execSQL("UPDATE image SET lastseen = ?, expiration = ? WHERE url = ?", new Object[] { lastseen, expiration, url });
	}

	/**
	 * Se encarga de limpiar de la caché las imágenes expiradas.
	 */
	public void clearExpiredImage()
	{
		//Obtenemos la fecha de hoy
		Calendar today = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastseen = sf.format(today.getTime());

		// Datetime() of the formatted time returns the same yyyy-MM-dd HH:mm:ss text, so both
		// sides of the comparison share one format. Rows whose expiration is earlier than now are
		// deleted; a row that expires this very second is kept.
		this.database.execSQL("DELETE FROM image WHERE expiration < Datetime('" + lastseen + "')");
	}

	/**
	 * Se encarga de limpiar una imagen específica de la caché.
	 * @param url URL de la imagen a limpiar.
	 */
	public void clearImage(String url)
	{
		this.database.execSQL("DELETE FROM image WHERE url = ?", new Object[] { url });
	}

	/**
	 * Se encarga de limpiar todas las imagenes guardadas a través de la clase Cache.
	 */
	public void clearAllImages()
	{
		this.database.execSQL("DELETE FROM image");
	}

	/**
	 * Devuelve un objeto  CompanyObject.
	 * @return CompanyObject.
	 */
	public CompanyObject getCompany()
	{
		CompanyObject companyObject = null;

		// This projection order fixes the indexes 0 to 12 read below.
		Cursor cursor = this.database.query("company", new String[] {"identity","name", "address","phone","mail","web","image","imagebitmap","imagebitmapPath","ftphost","ftpport","ftpuser","ftppassword"}, null, null, null, null, null);
		// An empty company table leaves companyObject null, which is what the caller receives.
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			companyObject = new CompanyObject();
			companyObject.identity = cursor.getString(0);
			companyObject.name = cursor.getString(1);
			companyObject.address = cursor.getString(2);
			companyObject.phone = cursor.getString(3);
			companyObject.mail = cursor.getString(4);
			companyObject.web = cursor.getString(5);
			companyObject.image = cursor.getString(6);
			companyObject.imagebitmap = cursor.getString(7);
			companyObject.imagebitmapPath = cursor.getString(8);
			companyObject.ftphost = cursor.getString(9);
			// getInt reads a NULL ftpport, as left by the version 153 upgrade, as 0.
			companyObject.ftpport = cursor.getInt(10);
			companyObject.ftpuser = cursor.getString(11);
			companyObject.ftppassword = cursor.getString(12);
		}

		cursor.close();
		return companyObject;
	}

	/**
	 * Se encarga de limpiar datos la tabla company
	 */
	public void 	clearCompany()
	{
		this.database.execSQL("DELETE FROM company");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla company en la BD
	 * @param identity
	 * @param name
	 * @param address
	 * @param phone
	 * @param mail
	 * @param web
	 * @param image
	 * @param imagebitmap
	 * @param imagebitmapPath
	 * @param ftphost
	 * @param ftpport
	 * @param ftpuser
	 * @param ftppassword
	 */
	public void insertCompany(String identity, String name, String address,String phone,String mail,String web,String image,String imagebitmap,String imagebitmapPath,String ftphost,int ftpport,String ftpuser,String ftppassword)
	{
		// Adds a row without clearing first. A second insert without clearCompany leaves two rows,
		// and getCompany returns whichever the query yields first.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO company (identity, name, address,phone,mail,web,image,imagebitmap,imagebitmapPath,ftphost,ftpport,ftpuser,ftppassword) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, identity);
		sqlStatement.bindString(2, name);
		sqlStatement.bindString(3, address);
		sqlStatement.bindString(4, phone);
		sqlStatement.bindString(5, mail);
		sqlStatement.bindString(6, web);
		sqlStatement.bindString(7, image);
		sqlStatement.bindString(8, imagebitmap);
		sqlStatement.bindString(9, imagebitmapPath);
		sqlStatement.bindString(10, ftphost);
		sqlStatement.bindLong(11, ftpport);
		sqlStatement.bindString(12, ftpuser);
		sqlStatement.bindString(13, ftppassword);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver el objeto definicion de impresión
	 * @param document
	 * @param printerType
	 * @param printRequestType
	 * @return
	 */
	public PrintDefinitionsObject getPrintDefinition(String document,String printerType,int printRequestType)
	{
		PrintDefinitionsObject printDefinitionsObject = null;
		// A request type of 1 tests the final flag; any other value tests the temporal flag.
		// Either way the flag is compared with the third argument, '1'.
		String filterOption = printRequestType == 1 ? "final = ?" : "temporal = ?";

		// Document, printer type and the chosen flag must all match; only the first matching row
		// is read.
		Cursor cursor = this.database.query("printdefinitions", new String[] { "identity","document","header","detail","footer","final","temporal","type","descriptionmaxlength","linecountpage","linecountextrapage" },  "document = ? AND type = ? and " + filterOption,new String[] { document,printerType,"1" }, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			printDefinitionsObject = new PrintDefinitionsObject();
			printDefinitionsObject.identity = cursor.getInt(0);
			printDefinitionsObject.document = cursor.getString(1);
			printDefinitionsObject.header = cursor.getString(2);
			printDefinitionsObject.detail = cursor.getString(3);
			printDefinitionsObject.footer = cursor.getString(4);
			printDefinitionsObject.finalprint = cursor.getInt(5);
			printDefinitionsObject.temporalprint = cursor.getInt(6);
			printDefinitionsObject.type = cursor.getString(7);
			printDefinitionsObject.descriptionmaxlength = cursor.getInt(8);
			printDefinitionsObject.linecountpage = cursor.getInt(9);
			printDefinitionsObject.linecountextrapage = cursor.getInt(10);
		}

		cursor.close();

		//Si no hay definición para BLE, se intenta con la de PDF
		if (printDefinitionsObject == null && printerType.equals("ble"))
		{
			// When no ble layout exists, the same document and request type are looked up for pdf.
			// The recursion stops after one level because the type is then pdf, so a missing pdf
			// layout returns null.
			printDefinitionsObject = getPrintDefinition(document,"pdf",printRequestType);
		}

		return printDefinitionsObject;
	}

	/**
	 * Se encarga de limpiar datos la tabla printdefinitions
	 */
	public void clearPrintDefinitions()
	{
		this.database.execSQL("DELETE FROM printdefinitions");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla printdefinitions en la BD
	 * @param identity
	 * @param document
	 * @param header
	 * @param detail
	 * @param footer
	 * @param finalprint
	 * @param temporalprint
	 * @param type
	 */
	public void insertPrintDefinition(int identity, String document,String header,String detail,String footer,int finalprint,int temporalprint,String type,int descriptionmaxlength, int linecountpage, int linecountextrapage)
	{
		// Bind positions follow the column list: identity first and the three line limits last.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO printdefinitions (identity, document, header, detail, footer, final, temporal, type, descriptionmaxlength, linecountpage, linecountextrapage) VALUES(?,?,?,?,?,?,?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindLong(1, identity);
		sqlStatement.bindString(2, document);
		sqlStatement.bindString(3, header);
		sqlStatement.bindString(4, detail);
		sqlStatement.bindString(5, footer);
		sqlStatement.bindLong(6, finalprint);
		sqlStatement.bindLong(7, temporalprint);
		sqlStatement.bindString(8, type);
		sqlStatement.bindLong(9, descriptionmaxlength);
		sqlStatement.bindLong(10, linecountpage);
		sqlStatement.bindLong(11, linecountextrapage);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de limpiar datos la tabla de wherehouse
	 */
	public void clearWherehouse()
	{
		this.database.execSQL("DELETE FROM wherehouse");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla wherehouses
	 * @param id
	 * @param title
	 * @param active
	 */
	public void insertWhereHouse(String id, String title, int active)
	{
		// Duplicate ids throw here because of the warehouse_pk_id index.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO wherehouse (id, title, active) VALUES(?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, title);
		sqlStatement.bindLong(3, active);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo wherehouse filtrado por su id
	 * @param id Identificador 
	 * @return Cursor
	 */
	public Cursor getWhereHouseWithId(String id)
	{
		// The second projection entry holds two names, but the SELECT built from it still lists
		// id, title and active in that order.
		Cursor cursor = this.database.query("wherehouse", new String[] { "id","title, active" },  "id = ?",new String[] { id }, null, null, null);
		// Empty results are closed and reported as null. A non-null cursor therefore holds at
		// least one row, and the caller must close it. The other getters in this class that end
		// this way follow the same rule.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de todos los elementos del tipo wherehouse
	 * @return Cursor.
	 */
	public Cursor getWhereHouseList()
	{
		Cursor cursor = this.database.query("wherehouse", new String[] { "id","title", "active" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo wherehouse
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @return Cursor
	 */
	public Cursor getWhereHouseList(String filter,int maxresult,int activeOnly)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '') " : "(id LIKE ?) OR (? = '') OR " + formatFilterString("title",filter);
		// With an empty filter the second argument is '', so (? = '') is true and every warehouse
		// passes. With text, a row passes when its id starts with the filter or its title contains
		// every word. activeOnly 1 wraps that in parentheses before AND, so the ORs cannot bypass
		// the active test.
		String filterOption = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ")" : basefilter;

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		// Arguments follow the placeholder order: the id prefix, the raw filter for (? = ''), then
		// one %word% per title word. For filter 'main st' they are 'main st%', 'main st',
		// '%main%', '%st%'. A null filter fails in formatValuesString, so pass '' for no filter.
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("title",filter));

		// maxresult becomes the LIMIT of the query.
		Cursor cursor = this.database.query("wherehouse", new String[] { "id","title","active" },filterOption, arrayValues.toArray(new String[arrayValues.size()]),null, null, null,String.valueOf(maxresult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}
	
	/**
	 * Se encarga de limpiar datos la tabla de tipo de pagos
	 */
	public void clearPaymentTypes()
	{
		this.database.execSQL("DELETE FROM paymenttype");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla paymenttype
	 * @param id
	 * @param title
	 * @param active
	 */
	public void insertPaymentType(String id,String title,int active,int duedays,float duerewardpercent,int duerewarddays,float factor,String documents,int requestdate,int dueApprovalDays)
	{
		// Ten binds, in the same order as the column list.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO paymenttype (id, title, active, duedays, duerewardpercent, duerewarddays, factor, documents, requestdate, dueapprovaldays) VALUES(?,?,?,?,?,?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, title);
		sqlStatement.bindLong(3, active);
		sqlStatement.bindLong(4,duedays);
		sqlStatement.bindDouble(5,duerewardpercent);
		sqlStatement.bindLong(6,duerewarddays);
		sqlStatement.bindDouble(7,factor);
		sqlStatement.bindString(8,documents);
		sqlStatement.bindLong(9,requestdate);
		sqlStatement.bindLong(10,dueApprovalDays);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo paymenttype filtrado por su id
	 * @param id Identificador 
	 * @return Cursor
	 */
	public Cursor getPaymentTypeWithId(String id)
	{
		// The column order here matches the other paymenttype queries, so readers can use the same
		// indexes for any of them.
		Cursor cursor = this.database.query("paymenttype", new String[] { "id","title","active","duedays","duerewardpercent","duerewarddays","factor","documents","requestdate","dueapprovaldays" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver todos los elementos del tipo paymenttype sin filtrar
	 * @return Cursor
	 */
	public Cursor getPaymentTypeList()
	{
		Cursor cursor = this.database.query("paymenttype", new String[] { "id","title","active","duedays","duerewardpercent","duerewarddays","factor","documents","requestdate","dueapprovaldays" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver la lista de tipo de pago
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @param activeOnly SI sólo se incluyen los tipos de pagos activos
	 * @return Cursor.
	 */
	public Cursor getPaymentTypeList(String filter,String documentType,int maxresult,int activeOnly)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '')" : "(id LIKE ?) OR (? = '')" + "OR " + formatFilterString("title",filter);
		// The documents test is added only when activeOnly is 1. A row passes it when documents is
		// empty or contains documentType as a substring: documents 'FA,NC' with documentType 'NC'
		// passes. With activeOnly 0, documentType is ignored.
		String filterOption = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ") AND ((documents = '') or (documents LIKE ?))" : basefilter;

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		// The raw filter is placed ahead of the title words because (? = '') comes before the
		// title LIKE terms in basefilter.
		arrayValues.addAll(formatValuesString("title",filter));

		//Valor del filtro por documento, sólo presente cuando se filtran los activos
		if (activeOnly == 1)
		{
			// Added last because the documents LIKE placeholder is the last one in filterOption.
			arrayValues.add("%" + documentType + "%");
		}

		Cursor cursor = this.database.query("paymenttype", new String[] { "id","title","active","duedays","duerewardpercent","duerewarddays","factor","documents","requestdate","dueapprovaldays" },filterOption, arrayValues.toArray(new String[arrayValues.size()]),null, null, null,String.valueOf(maxresult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de borrar la tabla currencytype
	 */
	public void clearCurrency()
	{
		this.database.execSQL("DELETE FROM currencytype");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla currencytype
	 * @param id
	 * @param title
	 * @param active
	 */
	public void insertCurrency(String id,String title,float rate,int active,String format)
	{
		// format must be non-null. An empty value is replaced with the fallback pattern below
		// before binding.
		if (format.length() == 0)
		{
			//Formato por defecto: peso dominicano
			format = "RD$ #,##0.00";
		}

		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO currencytype (id, title, rate, active, format) VALUES(?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, title);
		sqlStatement.bindDouble(3, rate);
		sqlStatement.bindLong(4, active);
		sqlStatement.bindString(5, format);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo currencytype filtrado por su id
	 * @param id Identificador 
	 * @return Cursor
	 */
	public Cursor getCurrencyWithId(String id)
	{
		// Returns id, title, rate, active and format, in the same order as getCurrencyList.
		Cursor cursor = this.database.query("currencytype", new String[] { "id","title","rate","active","format" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo currencytype
	 * @return Cursor
	 */
	public Cursor getCurrencyList()
	{
		Cursor cursor = this.database.query("currencytype", new String[] { "id","title","rate","active","format" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo currencytype filtrados
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @param maxResult El total máximo de resultados a devolver
	 * @param activeOnly Si sólo se incluyen las monedas activas
	 * @return Cursor.
	 */
	public Cursor getCurrencyList(String filter, int maxResult,int activeOnly)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '') " : "(id LIKE ?) OR (? = '') OR " + formatFilterString("title",filter);
		// Same filter shape as getWhereHouseList, applied to the currency title.
		String filterOption = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ")" : basefilter;

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("title",filter));

		Cursor cursor = this.database.query("currencytype", new String[] { "id","title","rate","active","format" },filterOption, arrayValues.toArray(new String[arrayValues.size()]),null, null, null,String.valueOf(maxResult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de limpiar la tabla de sellers
	 */
	public void clearSeller()
	{
		this.database.execSQL("DELETE FROM seller");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla sellers
	 * @param id
	 * @param name
	 */
	public void insertSeller(String id, String name, int active)
	{
		// Seller ids have no index, so inserting an existing id adds a second row.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO seller (id, name, active) VALUES(?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, name);
		sqlStatement.bindLong(3, active);

		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo seller filtrado por su id
	 * @param id Identificador
	 * @return Cursor
	 */
	public Cursor getSellerWithId(String id)
	{
		Cursor cursor = this.database.query("seller", new String[] { "id","name","active" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo seller
	 * @return Cursor
	 */
	public Cursor getSellerList()
	{
		Cursor cursor = this.database.query("seller", new String[] { "id","name","active" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo seller filtrados
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @param maxResult El total máximo de resultados a devolver
	 * @param activeOnly Si sólo se incluyen los vendedores activos
	 * @return Cursor
	 */
	public Cursor getSellerList(String filter,int maxResult,int activeOnly)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '') " : "(id LIKE ?) OR (? = '') OR " + formatFilterString("name",filter);
		// Same filter shape as the warehouse list, but the words are matched against name.
		String filterOption = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ")" : basefilter;

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("name",filter));

		Cursor cursor = this.database.query("seller", new String[] { "id","name","active" },filterOption, arrayValues.toArray(new String[arrayValues.size()]),null, null, null,String.valueOf(maxResult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de limpiar la tabla de tipos de NCF
	 */
	public void clearNcfType()
	{
		this.database.execSQL("DELETE FROM ncftype");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla ncftypes
	 * @param id
	 * @param name
	 * @param active
	 */
	public void insertNcfType(String id, String name, int active)
	{
		// The name parameter is stored in the title column.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO ncftype (id, title, active) VALUES(?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, name);
		sqlStatement.bindLong(3, active);

		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo ncftype filtrado por su id
	 * @param id Identificador
	 * @return Cursor
	 */
	public Cursor getNcfTypeWithId(String id)
	{
		Cursor cursor = this.database.query("ncftype", new String[] { "id","title","active" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo ncftype
	 * @return Cursor
	 */
	public Cursor getNcfTypeList()
	{
		Cursor cursor = this.database.query("ncftype", new String[] { "id","title","active" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Dropping and recreating gives an empty temp_client with the client layout each time a soft
	 * sync starts, and discards rows left from an earlier run. insertClient(cv, true) needs this
	 * to have run first. processClientSoftSync then drops local clients missing from the sync,
	 * discards incoming rows with an empty name (a stored client with such an id keeps its old
	 * data), deletes the clients to be replaced, copies and drops temp_client.
	 */
	public void prepareClientTemporalTables()
	{
		//Destruimos cualquier tabla temporal
		this.dropTableIfExist("temp_client");

		//Creamos la tabla temporal
		this.database.execSQL(createTableClient("temp_client"));
	}

	/**
	 * Procesar los datos de la tabla temporal al terminar la sincronización completa.
	 */
	public void processClientSoftSync()
	{
		//Eliminamos los clientes en la tabla real que NO estén en la tabla temporal
		this.database.execSQL("DELETE FROM client WHERE (id not in (select id from temp_client))");

		//Eliminamos los clientes en la tabla temporal que tengan campo [name] mal formado y podría afectar la BD
		this.database.execSQL("DELETE FROM temp_client WHERE name = ''");

		//Eliminamos todos los clientes en la tabla real que estén en la tabla temporal
		this.database.execSQL("DELETE FROM client WHERE (id in (select id from temp_client))");

		//Copiamos todos los clientes de la tabla temporal a los reales
		this.database.execSQL("INSERT INTO client SELECT * FROM temp_client");

		//Destruimos la tabla temporal para terminar
		this.dropTableIfExist("temp_client");
	}

	/**
	 * Se encarga de borrar la tabla client
	 */
	public void clearClients()
	{
		// Empties client only. temp_client, if present, is untouched.
		this.database.execSQL("DELETE FROM client");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla client
	 * @param cv ContentValues de entrada para agregar a la DB de manera eficiente.
	 */
	public void insertClient(ContentValues cv,boolean softSyncing)
	{
		// softSyncing true sends the row to temp_client, which has no unique index. insert()
		// reports failure through its return value, which is not checked, so a duplicate id into
		// client is dropped without an exception.
		String destTable = softSyncing ? "temp_client" : "client";
		this.database.insert(destTable,null,cv);
		return;
	}

	/**
	 * Método encargado de cargar un elemento en la tabla client
	 * @param id
	 * @param name
	 * @param identification
	 * @param address
	 * @param telephone
	 * @param active
	 * @param latitude
	 * @param longitude
	 */
	public void insertClient(String id,String name,String identification,String address,String telephone,int active,float latitude,float longitude,String seller,String preferredPaymentType,float taxExemption,String tags)
	{
		// Twelve binds in column order. A duplicate id throws here because of client_pk_id.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO client (id, name, identification, address, telephone, active, latitude, longitude, seller, preferredPaymentType, taxExemption, tags) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, name);
		sqlStatement.bindString(3, identification);
		sqlStatement.bindString(4, address);
		sqlStatement.bindString(5, telephone);
		sqlStatement.bindLong(6, active);
		// The float coordinates are stored through bindDouble.
		sqlStatement.bindDouble(7, latitude);
		sqlStatement.bindDouble(8, longitude);
		sqlStatement.bindString(9, seller);
		sqlStatement.bindString(10, preferredPaymentType);
		sqlStatement.bindDouble(11, taxExemption);
		sqlStatement.bindString(12, tags);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo client filtrado por su id
	 * @param id Identificaor
	 * @return Cursor
	 */
	public Cursor getClientWithId(String id)
	{
		// The projection order here is shared with the other client queries, so the same column
		// indexes work for all of them.
		Cursor cursor = this.database.query("client", new String[] { "id","name","identification","address","telephone","active","latitude", "longitude","seller","preferredPaymentType","taxExemption","tags" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo client como un Cursos
	 * @return Cursor
	 */
	public Cursor getClientList()
	{
		Cursor cursor = this.database.query("client", new String[] { "id","name","identification","address","telephone","active","latitude", "longitude","seller","preferredPaymentType","taxExemption","tags" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo client filtrados
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @param identity Id del último cliente obtenido; se devuelven los que le siguen
	 * @param maxResult El total máximo de resultados a devolver
	 * @param activeOnly Si sólo se incluyen los clientes activos
	 * @param sellerFilter El vendedor que se aplica a manera de filtro.
	 * @param arTags Tags que deben estar presentes en el cliente
	 * @return Cursor
	 */
	public Cursor getClientListPaginated(String filter, String identity, int maxResult,int activeOnly, String sellerFilter, ArrayList<String> arTags)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '') " : "(id LIKE ?) OR (? = '') OR " + formatFilterString("name",filter);
		// Same search shape as the warehouse list, matched on client name; activeOnly 1 is added
		// with AND outside the ORs.
		basefilter = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ")" : basefilter;
		// seller holds comma-wrapped ids, and the argument is wrapped in commas in SQL to match a
		// whole entry. With seller ',12,7,' and filter '7', ',7,' is found; with filter '2', ',2,'
		// is not found, so the client is excluded.
		basefilter = sellerFilter.length() > 0 ? "(" + basefilter + ") AND (INSTR(seller, ',' || ? || ',') > 0)" : basefilter;

		// Each tag adds a tags LIKE term joined by AND, so a client must carry every tag.
		if (arTags.size() > 0)
		{
			basefilter = "(" + basefilter + ") AND (";
			for (int i = 0; i < arTags.size(); i++)
			{
				basefilter = basefilter + "(tags LIKE ?)";
				basefilter = i + 1 < arTags.size() ? basefilter + " AND " : basefilter;
			}
			basefilter = basefilter + ")";
		}

		//Verificamos identity
		basefilter = "(" + basefilter + ") AND (id > ?)";

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		// Arguments follow the order of the placeholders: filter prefix, raw filter, name words,
		// seller, one %tag% per tag, and finally the paging id.
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("name",filter));

		//Valor del filtro por vendedor
		if (sellerFilter.length() > 0)
		{
			arrayValues.add(sellerFilter);
		}

		//Agregamos cada tag
		for (int i = 0; i < arTags.size(); i++)
		{
			arrayValues.add('%' + arTags.get(i) + '%');
		}

		//Valor del id de paginación
		arrayValues.add(String.valueOf(identity));

		// id is TEXT, so both the ordering and id > ? compare text, and '10' sorts before '9'.
		// Passing the last id of a page returns the next page. '' starts from the beginning,
		// because any non-empty id is greater.
		Cursor cursor = this.database.query("client", new String[] { "id","name","identification","address","telephone","active","latitude", "longitude","seller","preferredPaymentType","taxExemption","tags" },basefilter, arrayValues.toArray(new String[arrayValues.size()]),null, null, "id ASC",String.valueOf(maxResult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}



    /**
     * Same filters as getClientListPaginated without the id cursor, so each call returns the first
     * limit matches in id order.
     */
    public Cursor getClientList(
            String filter,
            int limit,
            int onlyactive,
            String byseller,
            ArrayList<String> bytag) {

        String where = "(id LIKE ?) OR (? = '') ";

        if (!Utility.isEmpty(filter))
            where = where + "OR " + formatFilterString("name", filter);

        if (onlyactive == 1)
            where = "(" + where + ") AND (active = " + String.valueOf(onlyactive) + ")";

        // Seller list is stored as ",id1,id2,"
        if (byseller.length() > 0)
            where = "(" + where + ") AND (INSTR(seller, ?) > 0)";

        if (bytag.size() > 0) {

            where = "(" + where + ") AND (";

            for (int i = 0; i < bytag.size(); i++) {
                where = where + "(tags LIKE ?)";

                if (i + 1 < bytag.size())
                    where = where + " AND ";
            }
            where = where + ")";
        }

        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(filter + "%");
        arguments.add(filter);
        arguments.addAll(formatValuesString("name", filter));
        // Here the seller id is wrapped in commas in Java instead of in SQL, which gives the same
        // whole-entry match: '7' searches for ',7,'.
        if (byseller.length() > 0)
            arguments.add("," + byseller + ",");
        for (int i = 0; i < bytag.size(); i++) {
            arguments.add("%" + bytag.get(i) + "%");
        }

        // arguments.toArray(new String[0]) yields the values in the order they were appended,
        // which is the placeholder order.
        Cursor clients = database.query(
                "client",
                new String[] {"id", "name", "identification", "address", "telephone", "active", "latitude", "longitude", "seller", "preferredPaymentType", "taxExemption", "tags"},
                where,
                arguments.toArray(new String[0]),
                null,
                null,
                "id ASC",
                String.valueOf(limit)
        );

        if (clients.getCount() == 0) {
            clients.close();
            clients = null;
        }

        return clients;
    }

    public Cursor getClientLocatedList() {

        // A coordinate of exactly 0 counts as not located, the same as NULL. Only active clients
        // are listed.
        String where = "latitude is not null AND latitude <> 0 AND longitude is not null and longitude <> 0 and active = 1";


        Cursor clients = database.query(
                "client",
                new String[]{"id", "name", "identification", "address", "telephone", "active", "latitude", "longitude", "seller", "preferredPaymentType", "taxExemption", "tags"},
                where,
                null,
                null,
                null,
                "id ASC"
        );

        if (clients.getCount() == 0) {
            clients.close();
            clients = null;
        }

        return clients;

    }

    /**
     * Updates every client row with this id. Thanks to client_pk_id that is at most one row.
     */
    public void updateClientLocation(String id, float latitude, float longitude) {
        SQLiteStatement sqlStatement = database.compileStatement("UPDATE client SET latitude = ?, longitude = ? where id = ?");
        sqlStatement.clearBindings();

        sqlStatement.bindDouble(1, latitude);
        sqlStatement.bindDouble(2, longitude);
        sqlStatement.bindString(3, id);

        sqlStatement.executeUpdateDelete();
    }

    /*================================================================================================================

        SUPPLIER METHODS

    ================================================================================================================*/

    public void clearSupplier() {
        database.execSQL("DELETE FROM suplier");
    }

    /**
     * The supplier table has no index, so duplicate ids are stored as separate rows.
     */
    public void insertSupplier(ContentValues values) {
        database.insert(
                "suplier",
                null,
                values);
    }

    public void insertSupplier(
            String id,
            String name,
            String identification,
            String address,
            String telephone,
            int active) {

        // Six binds in column order; a null text argument throws in bindString.
        SQLiteStatement sqlStatement = database.compileStatement("INSERT INTO suplier (id, name, identification, address, telephone, active) VALUES(?,?,?,?,?,?)");

        sqlStatement.clearBindings();

        sqlStatement.bindString(1, id);                  // id
        sqlStatement.bindString(2, name);                // name
        sqlStatement.bindString(3, identification);      // identification
        sqlStatement.bindString(4, address);             // address
        sqlStatement.bindString(5, telephone);           // telephone
        sqlStatement.bindLong(6, active);                // active

        sqlStatement.executeInsert();
    }

    public Cursor getSupplierWithId(String id) {
        // Returns every supplier row with this id, or null when none exists.
        Cursor suppliers = database.query(
                "suplier",
                new String[]{
                        "id",
                        "name",
                        "identification",
                        "address",
                        "telephone",
                        "active"
                },
                "id = ?",
                new String[]{id},
                null,
                null,
                null
        );

        if (suppliers.getCount() == 0) {
            suppliers.close();
            suppliers = null;
        }

        return suppliers;
    }

    public Cursor getSupplierList() {
        Cursor suppliers = database.query(
                "suplier",
                new String[]{
                        "id",
                        "name",
                        "identification",
                        "address",
                        "telephone",
                        "active"
                },
                null,
                null,
                null,
                null,
                null
        );

        if (suppliers.getCount() == 0) {
            suppliers.close();
            suppliers = null;
        }

        return suppliers;
    }

    public Cursor getSupplierList(String filter, int limit, int onlyactive) {

        // Same search shape as the client list, matched on supplier name.
        String where = "(id LIKE ?) OR (? = '') ";

        if (!Utility.isEmpty(filter))
            where = where + "OR " + formatFilterString("name", filter);

        if (onlyactive == 1)
            where = "(" + where + ") AND (active = " + String.valueOf(onlyactive) + ")";

        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(filter + "%");
        arguments.add(filter);
        arguments.addAll(formatValuesString("name", filter));

        Cursor suppliers = database.query(
                "suplier",
                new String[] {"id", "name", "identification", "address", "telephone", "active" },
                where,
                arguments.toArray(new String[0]),
                null,
                null,
                null,
                String.valueOf(limit)
        );

        if (suppliers.getCount() == 0) {
            suppliers.close();
            suppliers = null;
        }

        return suppliers;
    }

    public Cursor getSupplierListPaginated(String lastid, int limit, int onlyactive) {

        // No text filter here, only the id cursor and the active flag. lastid '' starts at the
        // first id, and ids compare as text.
        String where = "(id > ?)";

        if (onlyactive == 1)
            where = where + " AND (active = " + String.valueOf(onlyactive) + ")";

        Cursor suppliers = database.query(
                "suplier",
                new String[] {"id", "name", "identification", "address", "telephone", "active" },
                where,
                new String[]{lastid},
                null,
                null,
                "id ASC",
                String.valueOf(limit)
        );

        if (suppliers.getCount() == 0) {
            suppliers.close();
            suppliers = null;
        }

        return suppliers;
    }

    /*================================================================================================================

        ITEM METHODS

    ================================================================================================================*/

    public void prepareItemTemporalTables() {
        // Drop and recreate give an empty temp_item with the item layout before a sync starts.
        dropTableIfExist("temp_item");
        database.execSQL(createTableItem("temp_item"));
    }

    /**
     * Runs the same four steps as the client merge. It drops local items missing from the sync and
     * discards incoming rows with an empty description; a stored item with such an id keeps its
     * old row. It deletes the items to be replaced so item_pk_id does not reject the copy, then
     * copies. It then clears itemimage rows for the synced ids, so this sync's image rows must be
     * inserted after this call or they are removed.
     */
    public void processItemsSoftSync() {

        // Eliminar item locales que ya no vienen dentro de los items sincronizados
        database.execSQL("DELETE FROM item WHERE (id not in (select id from temp_item))");

        // Por si se viene un item con description vacio
        database.execSQL("DELETE FROM temp_item WHERE description = ''");

        // Eliminar item locales que ya se actualizarán con los items sincronizados
        database.execSQL("DELETE FROM item WHERE (id in (select id from temp_item))");

        // Insertar items locales
        database.execSQL("INSERT INTO item SELECT * FROM temp_item");

        // Eliminar imágenes de los items sincronizados
        database.execSQL("DELETE FROM itemimage WHERE (id in (select id from temp_item))");

        dropTableIfExist("temp_item");
    }

    public void clearItems() {

        // Empties item but leaves itemimage and stocks.
        database.execSQL("DELETE FROM item");
    }

    public void clearItemsImage() {
        database.execSQL("DELETE FROM itemimage");
    }

    public void clearItemsImage(String id) {
        // Deletes the image urls of one item, matched exactly on id.
        database.execSQL("DELETE FROM itemimage where id = ?", new Object[]{ id });
    }

    public void insertItem(
            String id,
            String reference,
            String description,
            float price,
            float cost,
            float tax,
            int active,
            String barcode,
            float price_a,
            float price_b,
            float price_c,
            float price_d,
            String tags,
            String packagesize)  {

        // Fourteen binds in column order. A duplicate id throws because of item_pk_id.
        SQLiteStatement sqlStatement = database.compileStatement("INSERT INTO item (id, reference, description, price, cost, tax, active,barcode, price_a, price_b, price_c, price_d, tags, packagesize) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        sqlStatement.clearBindings();

        sqlStatement.bindString(1, id);
        sqlStatement.bindString(2, reference);
        sqlStatement.bindString(3, description);
        sqlStatement.bindDouble(4, price);
        sqlStatement.bindDouble(5, cost);
        sqlStatement.bindDouble(6, tax);
        sqlStatement.bindLong(7, active);
        sqlStatement.bindString(8, barcode);
        sqlStatement.bindDouble(9, price_a);
        sqlStatement.bindDouble(10, price_b);
        sqlStatement.bindDouble(11, price_c);
        sqlStatement.bindDouble(12, price_d);
        sqlStatement.bindString(13, tags);
        sqlStatement.bindString(14, packagesize);

        sqlStatement.executeInsert();
    }

    /**
     * ontemp requires prepareItemTemporalTables to have run. The result of insert is not checked,
     * so a duplicate id into item is skipped without an error.
     */
    public void insertItem(ContentValues values, boolean ontemp) {

        if (ontemp) {
            database.insert(
                    "temp_item",
                    null,
                    values
            );
        }
        else {
            database.insert(
                    "item",
                    null,
                    values
            );
        }
    }

    /**
     * itemimage has no key, so one item can have many urls and the same url can be stored twice.
     */
    public void insertItemImage(ContentValues values) {

            database.insert(
                    "itemimage",
                    null,
                    values
            );
    }

    public Cursor getItemWithId(String id) {
        // Returns the item with this id, or null. item_pk_id allows at most one row.
        Cursor items = database.query(
                "item",
                new String[] {"id", "reference", "description", "price", "cost", "tax", "active", "barcode", "price_a", "price_b", "price_c", "price_d", "tags", "packagesize" },
                "id = ?",
                new String[]{ id },
                null,
                null,
                null
        );

        if (items.getCount() == 0) {
            items.close();
            items = null;
        }

        return items;
    }

    public Cursor getItemWithBarcode(String barcode) {
        // barcode has no unique index, so the cursor can hold more than one item.
        Cursor items = database.query(
                "item",
                new String[] {"id", "reference", "description", "price", "cost", "tax", "active", "barcode", "price_a", "price_b", "price_c", "price_d", "tags", "packagesize" },
                "barcode = ?",
                new String[]{ barcode },
                null,
                null,
                null
        );

        if (items.getCount() == 0) {
            items.close();
            items = null;
        }

        return items;
    }

    public Cursor getItemList() {
        // All items, in no stated order.
        Cursor items = database.query(
                "item",
                new String[] {"id", "reference", "description", "price", "cost", "tax", "active", "barcode", "price_a", "price_b", "price_c", "price_d", "tags", "packagesize" },
                null,
                null,
                null,
                null,
                null
        );

        if (items.getCount() == 0) {
            items.close();
            items = null;
        }

        return items;
    }

    public Cursor getItemImagesList(String id) {
        // The id is compared exactly, so only the images of this item are returned.
        Cursor images = database.query(
                "itemimage",
                new String[] {"url"},
                "(id = ?)",
                new String[]{ id },
                null,
                null,
                null
        );

        if (images.getCount() == 0) {
            images.close();
            images = null;
        }

        return images;
    }

    public Cursor getItemList(String filter, int limit, int onlyactive, ArrayList<String> bytag, String warehouseid) {
        // The first page starts from lastid "0". Because description > '0' is a text comparison,
        // only descriptions that sort after "0" are returned among the exact id matches.
        return getItemList(filter, limit, "0", onlyactive, bytag, warehouseid);
    }

    /**
     * Builds one raw SQL statement by replacing <marker> tokens. The filter text is placed in the
     * SQL as quoted literals rather than bound. Rows carry stock and reserve for the given
     * warehouse, plus the rank column ordermatch; they are filtered by match, active flag and
     * every tag, sorted, and cut to limit. filter, lastid, warehouseid and bytag must be non-null.
     */
    public Cursor getItemList(String filter, int limit, String lastid, int onlyactive, ArrayList<String> bytag, String warehouseid) {

        // Comillas escapadas para los literales SQL
        String quotedfilter = filter.replace("'", "''");

        // Doubling single quotes lets a filter such as it's sit inside quotes as the literal
        // 'it''s'.
        String exactcodition_id = "id = '" + quotedfilter + "'";
        String exactcodition_barcode = "barcode = '" + quotedfilter + "'";
        String exactcodition_reference = "reference = '" + quotedfilter + "'";
        String exactcodition_description = "description = '" + quotedfilter + "'";

        // formatLikeString quotes each word itself with sqlEscapeString, so it receives the raw
        // filter rather than quotedfilter.
        String likecondition_id = formatLikeString("id", filter);
        String likecondition_reference = formatLikeString("reference", filter);
        String likecondition_description = formatLikeString("description", filter);

        // An empty filter makes formatLikeString return '', which would leave a case when with no
        // condition. '1 = 1' keeps the SQL valid and gives rank 4 to every row that does not equal
        // '' on one of the exact tests.
        if (Utility.isEmpty(filter)) {
            likecondition_id = "1 = 1";
            likecondition_reference = "1 = 1";
            likecondition_description = "1 = 1";
        }

        // ordermatch: exact matches first, then partial matches
        String ordermatch = "(case when <eid> then 0 else (case when <ebarcode> then 1 else (case when <ereference> then 2 else (case when <edescription> then 3 else (case when <lid> then 4 else (case when <lreference> then 5 else (case when <ldescription> then 6 else 7 end) end) end) end) end) end) end)";
        // SQLite lets the WHERE clause use the outer SELECT's ordermatch alias, which the page
        // condition relies on. The inner join keeps a stock row only when its warehouse row exists
        // with the requested id, and the CASE turns a missing row into 0 stock and 0 reserve.
        // Items pass the search when the barcode equals the filter, any LIKE condition holds, or
        // the search text is empty.
        String sql = "select *, " +
                ordermatch + " as ordermatch " +
                "from " +
                "(select i.*, " +
                "(case when t.stock IS NULL then 0 else t.stock end) as stock, " +
                "(case when t.reserve IS NULL then 0 else t.reserve end) as reserve " +
                "from item i " +
                "left join " +
                "(select s.itemid, s.stock, s.reserve from stocks s LEFT JOIN wherehouse w on s.warehouseid = w.id where w.id = <werehouse> ) t on i.id = t.itemid) aux " +
                "where ((ordermatch > <lastrank>) or (ordermatch = <lastrank> and description > <lastid>)) " +
                "AND ((<ebarcode>) or (<lid>) or (<lreference>) or (<ldescription>) or ('<searchtext>' = '')) <active> <tags>" +
                "order by ordermatch, description " +
                "limit <limit>";

        // ordermatch ranks each item by its first matching test: exact id 0, exact barcode 1,
        // exact reference 2, exact description 3, id like 4, reference like 5, description like 6,
        // no match 7. String.replace substitutes every occurrence, which covers <ebarcode>
        // appearing in both the ranking and the filter. A page goes on after the rank of the
        // item described lastid, 0 when there is none, the first page.
        sql = sql.replace("<lastrank>", "(select coalesce(min(" + ordermatch + "), 0) from item where description = <lastid>)");
        // The <lastrank> text inserted just above itself contains ordermatch's markers and
        // <lastid>, so it has to be replaced before these. If it were replaced later, those
        // markers would stay in the SQL.
        sql = sql.replace("<eid>", exactcodition_id);
        sql = sql.replace("<ebarcode>", exactcodition_barcode);
        sql = sql.replace("<ereference>", exactcodition_reference);
        sql = sql.replace("<edescription>", exactcodition_description);

        sql = sql.replace("<lid>", likecondition_id);
        sql = sql.replace("<lreference>", likecondition_reference);
        sql = sql.replace("<ldescription>", likecondition_description);

        // The warehouse id has its quotes doubled and is wrapped in quotes, so it compares as text
        // against stocks.warehouseid.
        sql = sql.replace("<werehouse>", "'" + warehouseid.replace("'", "''") + "'");
        // <searchtext> already sits between quotes in the template, so the quoted filter goes in
        // without extra quotes.
        sql = sql.replace("<searchtext>", quotedfilter);

        String tags = "";

        // The active test is plain SQL appended after the search condition with AND.
        if (onlyactive == 1)
            sql = sql.replace("<active>", " AND (active = " + String.valueOf(onlyactive) + ")");
        else
            sql = sql.replace("<active>", "");


        // Each tag adds a LIKE term joined by AND, so an item must carry every tag. For red and
        // sale the clause is AND ((tags LIKE '%red%') AND (tags LIKE '%sale%')).
        if (bytag.size() > 0) {

            tags = " AND (";

            for (int i = 0; i < bytag.size(); i++) {
                tags = tags + "(tags LIKE '%" + String.valueOf(bytag.get(i)).replace("'", "''") + "%')";

                if (i + 1 < bytag.size())
                    tags = tags + " AND ";
            }
            tags = tags + ")" ;
        }

        sql = sql.replace("<tags>", tags);

        // The limit is written into the SQL as a number.
        sql = sql.replace("<limit>", String.valueOf(limit));

        // Paging follows the order, rank then description, and compares descriptions strictly, so
        // an item of the same rank whose description equals lastid is not returned on the next
        // page. The next call should pass the description of the last row received.
        sql = sql.replace("<lastid>", (Utility.isEmpty(lastid)) ? "''" : String.format("'%s'", String.valueOf(lastid).replace("'", "''")));

        // Example with filter 'cola': an item with id 'cola' ranks 0, and one with id 'D1'
        // described 'Diet cola' ranks 6; LIKE ignores ASCII case, so 'Diet Cola' ranks 6 as well.
        // After a page ending on 'Diet cola', the next call passes that description. lastrank
        // becomes 6, and only rank-6 items described after it, or higher ranks, follow.
        Cursor items = database.rawQuery(sql, null);

        if (items.getCount() == 0) {
            items.close();
            items = null;
        }

        return items;
    }

    /**
     * documenttypes needs at least one entry, because the first one is read before the loop.
     * Document codes go into the SQL as quoted literals with quotes doubled, while the client id
     * is bound. Returns up to 10 item ids with their summed quantity across the client's sales of
     * those documents, largest first: lines of 3 and 2 for the same item give totalcount 5.
     */
    public Cursor getItemGroupForClient(String clientid, String[] documenttypes) {

        String condition = String.format("(document = '%s'", String.valueOf(documenttypes[0]).replace("'", "''"));

        for (int i = 1; i < documenttypes.length; i++) {
            condition = String.format("%s OR document = '%s'", condition, String.valueOf(documenttypes[i]).replace("'", "''"));
        }
        condition = String.format("%s)", condition);

        String sql = "SELECT * FROM (SELECT d.itemid as itemid, SUM(d.quantity) as totalcount FROM sale s " +
                "INNER JOIN saledetail d ON s.id = d.documentid WHERE s.clientid = ? and " + condition + " GROUP BY d.itemid)" +
                " as t ORDER BY totalcount DESC LIMIT 10";

        Cursor items = database.rawQuery(sql, new String[] {clientid});

        if (items.getCount() == 0) {
            items.close();
            items = null;
        }

        return items;
    }

    /*================================================================================================================

        STOCK METHODS

    ================================================================================================================*/

    public void clearStocks() {
        database.execSQL("DELETE FROM stocks");
    }

    /**
     * A second row for the same warehouse and item throws because of stocks_uq_stock.
     */
    public void insertStock(String wherehouseid, String itemid, int stock, int reserve) {

        SQLiteStatement sqlStatement = database.compileStatement("INSERT INTO stocks (warehouseid, itemid, stock, reserve) VALUES(?,?,?,?)");

        sqlStatement.clearBindings();

        sqlStatement.bindString(1, wherehouseid);       // wherehouse id
        sqlStatement.bindString(2, itemid);             // item id
        sqlStatement.bindLong(3, stock);                // stock
        sqlStatement.bindLong(4, reserve);                // reserve

        sqlStatement.executeInsert();
    }

    /**
     * Returns 0 both when no row exists and when the stored stock is 0 or NULL, so the result
     * cannot tell these cases apart.
     */
    public int getStockWithWarehouseForItem(String warehouseid, String itemid) {

        Cursor wherehousestock = database.query(
                "stocks",
                new String[] {"stock" },
                "warehouseid = ? AND itemid = ?",
                new String[]{ warehouseid, itemid },
                null,
                null,
                null
        );

        if (wherehousestock.getCount() == 0) {
            wherehousestock.close();
            return 0;
        }

        wherehousestock.moveToFirst();
        int result = wherehousestock.getInt(0);
        wherehousestock.close();

        return result;
    }

    /**
     * Same lookup as the stock one. A NULL reserve, as on rows from before version 260 that were
     * not seeded, reads as 0.
     */
    public int getReserveWithWarehouseForItem(String warehouseid, String itemid) {

        Cursor wherehousereserve = database.query(
                "stocks",
                new String[] {"reserve" },
                "warehouseid = ? AND itemid = ?",
                new String[]{ warehouseid, itemid },
                null,
                null,
                null
        );

        if (wherehousereserve.getCount() == 0) {
            wherehousereserve.close();
            return 0;
        }

        wherehousereserve.moveToFirst();
        int result = wherehousereserve.getInt(0);
        wherehousereserve.close();

        return result;
    }

    /**
     * The active = 1 test in WHERE applies to the joined warehouse. Stock in inactive warehouses,
     * or in warehouses missing from the warehouse table, is left out even though the join is a
     * LEFT JOIN.
     */
    public Cursor getStocksForItem(String itemid) {

        String sql =
                "SELECT warehouseid, itemid, stock, reserve " +
                        "FROM stocks s LEFT JOIN wherehouse w on " +
                        "warehouseid = w.id " +
                        "WHERE itemid = ? AND active = 1";

        Cursor wherehousestock = database.rawQuery(sql, new String[]{itemid});

        if (wherehousestock.getCount() == 0) {
            wherehousestock.close();
            wherehousestock = null;
        }

        return wherehousestock;

    }

    /**
     * Unlike insertStock, a duplicate pair here is skipped without an exception, because insert()
     * reports the failure through its return value.
     */
    public void insertStock(ContentValues values) {
        database.insert(
                "stocks",
                null,
                values
        );
    }

    /*================================================================================================================

        CONFIGURATION METHODS

    ================================================================================================================*/

    public void clearConfigurations() {
        database.execSQL("DELETE FROM configuration");
    }

    /**
     * Binds 68 values, and the bind indexes follow the column list in the SQL, not the parameter
     * order. For example, title, shortsingular and shortplural are parameters 4 to 6 but bind at
     * positions 25 to 27. Adding a setting means adding the column, a placeholder and a bind at
     * the same position here, and the same in updateConfiguration and the three configuration
     * projections.
     */
    public void insertConfiguration(
            String user,
            String document,
            int documenttype,
            String title,
            String shortsingular,
            String shortplural,
            int allowclient,
            String defaultclientid,
            int allowseller,
            String defaultsellerid,
            int allowwherehouse,
            String defaultwherehouseid,
            int allowpaymenttype,
            String defaultpaymenttypeid,
            int allowcurrency,
            String defaultcurrencyid,
            int allowrate,
            float defaultrate,
            int allowtax,
            int defaulttax,
            int allowdiscountmoney,
            float defaultdiscountmoney,
            int allowdiscountpercent,
            float defaultdiscountpercent,
            int allowchangeitemprice,
            int allowchangeitemdiscount,
            int allowchangeitemdescription,
            int allowedit,
            int allowvalidateexist,
            int allowfilteruser,
            int allowpaymentdiscount,
            String discountdocument,
            int allowadd,
            int approvalpaymentdiscount,
            int allowapprovalprintcount,
            int printcountlimit,
            int allowblockrefund,
            int blockrefundlimit,
            int allowapprovalrefund,
            int approvalrefundlimit,
            int allowapprovalpaymentincomplete,
            int approvalpaymentincompletelimit,
            int allowflagcredit,
            int allowflagstock,
            int allowflagpricerange,
            int allowflagpriceless,
            int allowfilterseller,
            int allowfilterdebt,
            int allowshowdocument,
            String refunddocuments,
            int allowduplicateitems,
            int allowsearchcontinuity,
            String devicegroup,
            int documentcounter,
            int printautomatic ,
            int printcopies,
            int allowcheckfuture,
            int paymentdiscounttotalamount,
            int needapprovaldelete,
            int mustsync,
            int checkfuturedays,
            int allowdocumentcheck,
            int documentcheckdays,
            int allowitemdetailcomment,
            int allowoldchargepayment,
            int showitemreserve,
            int allowitemreserve,
            int allowpricezero)
    {

        // documenttype is bound as an integer into a TEXT column. SQLite stores it as text, 201 as
        // '201', and getConfigurationForTransaction later compares it with a string.
        SQLiteStatement sqlStatement = database.compileStatement("INSERT INTO configuration (user, document, documenttype, allowclient, defaultclientid, allowseller, defaultsellerid, allowwherehouse, defaultwherehouseid, allowpaymenttype, defaultpaymenttypeid, allowcurrency, defaultcurrencyid, allowrate, defaultrate, allowtax, defaulttax, allowdiscountmoney, defaultdiscountmoney, allowdiscountpercent, defaultdiscountpercent, allowchangeitemprice, allowchangeitemdiscount, allowchangeitemdescription, title, shortsingular , shortplural, allowedit, allowvalidateexist, allowfilteruser, allowpaymentdiscount, discountdocument, allowadd, approvalpaymentdiscount, allowapprovalprintcount, printcountlimit, allowblockrefund, blockrefundlimit, allowapprovalrefund, approvalrefundlimit, allowapprovalpaymentincomplete, approvalpaymentincompletelimit, allowflagcredit, allowflagstock, allowflagpricerange, allowflagpriceless, allowfilterseller, allowfilterdebt, allowshowdocument, refunddocuments, allowduplicateitems, allowsearchcontinuity, devicegroup, documentcounter, printautomatic , printcopies, allowcheckfuture, paymentdiscounttotalamount, needapprovaldelete, mustsync, checkfuturedays, allowdocumentcheck , documentcheckdays , allowitemdetailcomment, allowoldchargepayment, showitemreserve, allowitemreserve, allowpricezero)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        sqlStatement.clearBindings();

        sqlStatement.bindString(1, user);                       // user
        sqlStatement.bindString(2, document);                   // document
        sqlStatement.bindLong(3, documenttype);                 // documenttype
        sqlStatement.bindLong(4, allowclient);                  // allowclient
        sqlStatement.bindString(5, defaultclientid);            // defaultclientid
        sqlStatement.bindLong(6, allowseller);                  // allowseller
        sqlStatement.bindString(7, defaultsellerid);            // defaultsellerid
        sqlStatement.bindLong(8, allowwherehouse);              // allowwherehouse
        sqlStatement.bindString(9, defaultwherehouseid);        // defaultwherehouseid
        sqlStatement.bindLong(10, allowpaymenttype);            // allowpaymenttype
        sqlStatement.bindString(11, defaultpaymenttypeid);      // defaultpaymenttypeid
        sqlStatement.bindLong(12, allowcurrency);               // allowcurrency
        sqlStatement.bindString(13, defaultcurrencyid);         // defaultcurrencyid
        sqlStatement.bindLong(14, allowrate);                   // allowrate
        sqlStatement.bindDouble(15, defaultrate);                 // defaultrate
        sqlStatement.bindLong(16, allowtax);                    // allowtax
        sqlStatement.bindLong(17, defaulttax);                  // defaulttax
        sqlStatement.bindLong(18, allowdiscountmoney);          // allowdiscountmoney
        sqlStatement.bindDouble(19, defaultdiscountmoney);        // defaultdiscountmoney
        sqlStatement.bindLong(20, allowdiscountpercent);        // allowdiscountpercent
        sqlStatement.bindDouble(21, defaultdiscountpercent);      // defaultdiscountpercent
        sqlStatement.bindLong(22, allowchangeitemprice);        // allowchangeitemprice
        sqlStatement.bindLong(23, allowchangeitemdiscount);     // allowchangeitemdiscount
        sqlStatement.bindLong(24, allowchangeitemdescription);  // allowchangeitemdescription
        sqlStatement.bindString(25, title);                     // title
        sqlStatement.bindString(26, shortsingular);             // shortsingular
        sqlStatement.bindString(27, shortplural);               // shortplural
        sqlStatement.bindLong(28, allowedit);                   // allowedit
        sqlStatement.bindLong(29, allowvalidateexist);          // allowvalidateexist
        sqlStatement.bindLong(30, allowfilteruser);             // allowfilteruser
        sqlStatement.bindLong(31, allowpaymentdiscount);        // allowpaymentdiscount
        sqlStatement.bindString(32, discountdocument);          // discountdocument
        sqlStatement.bindLong(33, allowadd);                    // allowadd
        sqlStatement.bindLong(34, approvalpaymentdiscount);     // approvalpaymentdiscount
        sqlStatement.bindLong(35, allowapprovalprintcount);     // allowapprovalprintcount
        sqlStatement.bindLong(36, printcountlimit);             // printcountlimit
        sqlStatement.bindLong(37, allowblockrefund);            // allowblockrefund
        sqlStatement.bindLong(38, blockrefundlimit);            // blockrefundlimit
        sqlStatement.bindLong(39, allowapprovalrefund);         // allowapprovalrefund
        sqlStatement.bindLong(40, approvalrefundlimit);         // approvalrefundlimit
        sqlStatement.bindLong(41, allowapprovalpaymentincomplete); // allowapprovalpaymentincomplete
        sqlStatement.bindLong(42, approvalpaymentincompletelimit); // approvalpaymentincompletelimit
        sqlStatement.bindLong(43, allowflagcredit);             // allowflagcredit
        sqlStatement.bindLong(44, allowflagstock);              // allowflagstock
        sqlStatement.bindLong(45, allowflagpricerange);         // allowflagpricerange
        sqlStatement.bindLong(46, allowflagpriceless);          // allowflagpriceless
        sqlStatement.bindLong(47, allowfilterseller);           // allowfilterseller
        sqlStatement.bindLong(48, allowfilterdebt);             // allowfilterdebt
        sqlStatement.bindLong(49, allowshowdocument);           // allowshowdocument
        sqlStatement.bindString(50, refunddocuments);           // refunddocuments
        sqlStatement.bindLong(51, allowduplicateitems);         // allowduplicateitems
        sqlStatement.bindLong(52, allowsearchcontinuity);       // allowsearchcontinuity
        sqlStatement.bindString(53, devicegroup);               // devicegroup
        sqlStatement.bindLong(54, documentcounter);             // documentcounter
        sqlStatement.bindLong(55, printautomatic);              // printautomatic
        sqlStatement.bindLong(56, printcopies);                 // printcopies
        sqlStatement.bindLong(57, allowcheckfuture);            // allowcheckfuture
        sqlStatement.bindLong(58, paymentdiscounttotalamount);  // paymentdiscounttotalamount
        sqlStatement.bindLong(59, needapprovaldelete);          // needapprovaldelete
        sqlStatement.bindLong(60, mustsync);                    // mustsync
        sqlStatement.bindLong(61, checkfuturedays);             // checkfuturedays
        sqlStatement.bindLong(62, allowdocumentcheck);          // allowdocumentcheck
        sqlStatement.bindLong(63, documentcheckdays);           // documentcheckdays
        sqlStatement.bindLong(64, allowitemdetailcomment);      // allowitemdetailcomment
        sqlStatement.bindLong(65, allowoldchargepayment);       // allowoldchargepayment
        sqlStatement.bindLong(66, showitemreserve);             // showitemreserve
        sqlStatement.bindLong(67, allowitemreserve);            // allowitemreserve
        sqlStatement.bindLong(68, allowpricezero);              // allowpricezero
        sqlStatement.executeInsert();
    }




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
		// The SET list follows insertConfiguration's column order, and id is bound last at
		// position 69 for the WHERE. Shifting any bind shifts every later column.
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
		sqLiteStatement.bindLong(69, id);
		
		
		// Changes only the row with this id. An unknown id changes nothing and raises no error.
		sqLiteStatement.executeUpdateDelete();

	}

	public void deleteConfiguration(int id)
	{

		// id is an int, so concatenating it into the SQL always gives a plain number.
		database.execSQL("DELETE FROM configuration WHERE id = " + String.valueOf(id));

	}

	public Cursor getConfigurationForTransaction(Context context,
			String TRANSACTION_TYPE)
	{

		// Without the document filter, hidden configurations are returned as well.
		return getConfigurationForTransaction(context, TRANSACTION_TYPE, false);

	}

	/**
	 * Queries one column order that getAllTransactions and getTransactionFromDocument also use:
	 * id, user, document, documenttype and so on. Index 3 is documenttype in all three cursors,
	 * and code reading by position works with any of them.
	 */
	public Cursor getConfigurationForTransaction(Context context,
			String TRANSACTION_TYPE, boolean filterDocumentsAllowed)
	{

		// Map the transaction type to its document type code
		int transactionType = 0;

		// Transaction type names map to numeric document type codes: quotation 101, billing 201,
		// refund 301, payment receipt 401. Any other name leaves 0, which matches no configuration
		// unless a row was stored with documenttype 0.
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
			// Appended to the WHERE so that only configurations with allowshowdocument = 1 are
			// returned. Version 51 set that value to 1 for the rows that existed then.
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
			cursor.close();
			cursor = null;
		}

		// Return cursor
		return cursor;

	}

	public boolean isConfigurationForUserExist(String USER)
	{

		// Check if any configuration exists
		Cursor cursor = database.query("configuration",
				("id").split(","),
				null,
				null, null, null, null);

		// True when the configuration table holds any row at all; the query has no WHERE clause.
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
	 * Returns '' when no configuration uses this document code; otherwise returns the type name
	 * derived from the first match.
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
			// Index 3 is documenttype in the shared projection. Only the first matching
			// configuration is read.
			int transaction = transactionCursor.getInt(3);

			// Close cursor
			transactionCursor.close();

			// Get transaction object
			TransactionObject transactionObject = new TransactionObject();
			// TransactionObject turns the numeric code into the transactionType string returned
			// below.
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
	 * Configuration rows for one document code, with the same projection as the other
	 * configuration queries; null when the code is unknown.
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

	/**
	 * The increment happens in SQL, so no read is needed, and every configuration row with this
	 * document moves up by one. A NULL counter stays NULL, because NULL + 1 is NULL.
	 */
	public void updateDocumentCounter(TransactionObject transactionObject)
	{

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
	 * Unlike payments and sales, this merge keeps no local-only charges: any charge whose id is
	 * missing from temp_charges is deleted, whatever its sync value. Incoming rows with an empty
	 * document are dropped, and a stored charge with that id keeps its old row. Matching stored
	 * charges are deleted, and the remaining temp rows are copied with SELECT *, which relies on
	 * createTableCharges giving both tables one layout.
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

		// Empties charges only; temp_charges, if present, is untouched.
		database.execSQL("DELETE FROM charges");

	}

	public void deleteCharge(String documentid) {

		// Deletes every charge with this id.
		database.execSQL("DELETE FROM charges WHERE id = ?", new Object[] { documentid });

	}

	/**
	 * softSync true needs prepareChargesTemporalTables to have created temp_charges.
	 */
	public void insertCharges(ContentValues contentValues, boolean softSync) {
		if (softSync) {
			database.insert("temp_charges", null, contentValues);
		} else {
			database.insert("charges", null, contentValues);
		}
	}

	public void insertCharges(String id, String document, String reference, String clientid, String paymenttypeid,
							  String currencytypeid, float currencyRate, String documentdatetime, String duedatetime, float total,
							  float paid, int sync, long documentnumber, String ncf, String ncftype, String comment, String user,
							  float taxtotal, float refund) {
		// Nineteen binds in column order. Text ids are bound as strings even where the column is
		// declared INTEGER.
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
	 * Sets the paid amount outright rather than adding to it. getCharges treats a charge as open
	 * while total differs from paid.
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

	public Cursor getCharges(String clientid, int limit, long lastDocumentNumber, String searchText, String userFilter) {

		String conditionSql = "";
		// Arguments are collected into one comma-separated string and split at the end, so
		// clientid, searchText and userFilter must not contain commas or the argument count no
		// longer matches the placeholders. With lastDocumentNumber 0, clientid 'C1', searchText
		// 'ab' and no user, the arguments are C1, %ab%, ab%, ab.
		String conditionArgs = String.format("%d,%s", lastDocumentNumber, clientid);
		if (lastDocumentNumber == 0)
		{
			conditionSql = "(clientid = ?)";
			conditionArgs = clientid;
		}
		else
		{
			// A non-zero lastDocumentNumber adds documentnumber < ?. Its value was placed first in
			// conditionArgs by the format above, in the same position as this placeholder.
			conditionSql = "(documentnumber < ?) AND (clientid = ?)";
		}
		if (searchText.length() > 0)
		{
			conditionSql += " AND ((id LIKE ?) OR (clientid LIKE ?) OR (? = ''))";
			// Builds the three search values: %text% for id, text% for clientid, and the raw text
			// for (? = '').
			conditionArgs += ",%" + searchText + "%," + searchText + "%," + searchText;
		}
		if (userFilter.length() > 0)
		{
			conditionSql += " AND (user = ?)";
			conditionArgs += "," + userFilter;
		}
		// Keeps open charges only. The != test compares floats exactly, so a charge drops out once
		// paid equals total.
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

	/**
	 * Returns all charges with this id, or null.
	 */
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
	 * Each id in identifiersInPayment is bound to its own placeholder, so every charge already in
	 * the payment is skipped.
	 */
	public Cursor getClientChargesSkipping(String customerId, ArrayList<String> identifiersInPayment)
	{
		// The customer id goes to index 0 so it binds the clientid placeholder ahead of the id
		// placeholders. With an empty list the clause becomes id NOT IN (), which SQLite accepts
		// and treats as true, so all of the client's charges come back.
		ArrayList<String> arguments = new ArrayList<>(identifiersInPayment);
		arguments.add(0, customerId);

		// Get the client charges except the skipped ones
		Cursor cursor = database
				.query("charges", (
						"id, document, reference, clientid, paymenttypeid, currencytypeid, " +
						"currencyRate, documentdatetime, duedatetime, total, paid, sync, " +
						"documentnumber, ncf, ncftype, comment, user, taxtotal, refund")
						.split(","),
						"clientid = ? AND id NOT IN (" + TextUtils.join(",", Collections.nCopies(identifiersInPayment.size(), "?")) + ")",
						arguments.toArray(new String[0]), null, null,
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
		// Headers and details are staged together, and processPaymentSoftSync expects both temp
		// tables to exist.
		dropTableIfExist("temp_paymentdetail");

		// Create temp tables
		database.execSQL(createTablePayment("temp_payment"));
		database.execSQL(createTablePaymentDetail("temp_paymentdetail"));

	}

	/**
	 * Only rows with sync = 1 are removed or replaced, so payments still waiting to upload survive
	 * the merge. Synced headers missing from the server go first, incoming headers with an empty
	 * document are discarded, and synced headers about to be replaced are deleted. Then any detail
	 * without a header is purged, which clears the replaced headers' old details before the new
	 * ones are copied; purging earlier would leave those old details next to the copied ones.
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

		// Empties payment only; paymentdetail keeps its rows.
		database.execSQL("DELETE FROM payment");

	}

	public void deletePaymentsSynced() {

		// Removes uploaded payments, then every detail whose header no longer exists.
		database.execSQL("DELETE FROM payment WHERE sync = 1");
		database.execSQL("DELETE FROM paymentdetail WHERE primaryDocumentId not in (select id from payment)");

	}

	public void deletePaymentsSynced(String document) {

		// An empty document code falls back to deleting all synced payments.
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
	 * Deletes header and details by reference, whatever their sync state.
	 */
	public void deletePayment(String reference) {
		
		// Delete payment header
		database.execSQL("DELETE FROM payment WHERE reference = ?", new Object[] { reference });

		// Delete payment detail
		database.execSQL("DELETE FROM paymentdetail WHERE primaryReference = ?", new Object[] { reference });

	}


    /**
     * Database routines for payments and sales: inserts, updates, queries and deletes against the
     * payment and sale tables and their detail tables.
     */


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
        // Twenty-one binds in column order; documentnumber is a long and the amounts are floats
        // bound as doubles.
        String sql = "INSERT INTO payment (id, document, reference, clientid, paymenttypeid, currencytypeid, currencyRate, documentdatetime, total, sync, documentnumber, ncf, ncftype, editable, comment, user, taxtotal, additionaltotal, discounttotal, paymethoddue, checknumber)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement insertStmt = this.database.compileStatement(sql);
        insertStmt.clearBindings();
        insertStmt.bindString(1, id);
        insertStmt.bindString(2, document);
        insertStmt.bindString(3, reference);
        insertStmt.bindString(4, clientid);
        insertStmt.bindString(5, paymenttypeid);
        insertStmt.bindString(6, currencytypeid);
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
        // temporal true needs preparePaymentsTemporalTables to have run.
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
        // Matches a row by non-empty id or by non-empty reference. The != '' guards stop an empty
        // id or reference from matching every row where that field is empty.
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

        // id and reference are also written, so a row matched by reference takes on the new id. A
        // local row with id '' and reference 'R1', updated with id 'P9' and reference 'R1',
        // becomes id 'P9'.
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
        // Without a client, the payments of all clients for today are returned.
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
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd. The LIKE 'date%' below matches documentdatetime values that
        // start with it, so stored dates must begin in that format.
        String currentDate = dateFormat.format(calendar.getTime());

        String[] columns = "id, document, reference, clientid, paymenttypeid, currencytypeid, currencyRate, documentdatetime, total, sync, documentnumber, ncf, ncftype, editable, comment, user, taxtotal, additionaltotal, discounttotal, paymethoddue, checknumber".split(",");

        String where = "";
        List<String> whereArgs = new ArrayList<String>();
        // The client condition goes first so its argument leads whereArgs, with user, document and
        // the date following in placeholder order. user must be non-null; '' drops the user
        // condition.
        if(clientid != null){
            where = "clientid = ? AND ";
            whereArgs.add(clientid);
        }

        if (user.length() == 0) {
            where += "document = ? AND documentdatetime LIKE ?";
            whereArgs.add(document);
            whereArgs.add(currentDate + "%");

            // Newest first within the day.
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
        // sync = 0 does not match NULL, so payments with no sync value are not counted.
        whereArgs.add(document);

        Cursor data = database.
                query("payment", columns, where, whereArgs.toArray(new String[0]), null,
                        null, null);

        // The count of matching rows; the cursor is closed before returning.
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

        // Uses the same comma-joined argument scheme as getCharges, so document codes, filter
        // text, user and clientid must not contain commas. For documents RC and RX,
        // lastdocumentnumber 0 and filtertext '5', the arguments are RC, RX, %5%, 5%, 5%, 5.
        String sequalwherearguements = String.format("%d,%s",lastdocumentnumber,documents[0]);
        String sequalwhere;
        // A non-zero lastdocumentnumber adds documentnumber < ?. With the DESC order below,
        // passing the smallest number of the previous page returns the next older page.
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
        // Closes the group of document alternatives, so the ORs do not mix with the AND conditions
        // added after it.
        sequalwhere = String.format("%s)",sequalwhere);//close the grouping
        if(filtertext.length() > 0){
            sequalwhere = String.format("%s AND ((id LIKE ?) OR (documentdatetime LIKE ?) OR (clientid LIKE ?) OR (? = ''))",sequalwhere);
            // In String.format, %% is a literal percent sign, so this yields %text%, then text%
            // twice, then the raw text.
            sequalwherearguements = String.format("%s,%%%s%%,%s%%,%s%%,%s",sequalwherearguements,filtertext,filtertext,filtertext,filtertext);
        }

        if(user.length() > 0){
            sequalwhere = String.format("%s AND (user = ?)",sequalwhere);
            sequalwherearguements = String.format("%s,%s",sequalwherearguements,user);
        }

        if(clientid != null){
            sequalwhere = String.format("%s AND (clientid = ?)",sequalwhere);
            sequalwherearguements = String.format("%s,%s",sequalwherearguements,clientid);
        }

        // documents needs at least one entry, because documents[0] is read first.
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
        // getDocumentsWithType yields [''] when no payment receipt configuration exists, so empty
        // entries are skipped. If nothing remains, documents is [''] and the query looks for
        // document = ''.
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
        String[] documents = joineddocuments.split(",");
        Cursor data = null;

        String[] columns = "id, document, reference, clientid, paymenttypeid, currencytypeid, currencyRate, documentdatetime, total, sync, documentnumber, ncf, ncftype, editable, comment, user, taxtotal, additionaltotal, discounttotal, paymethoddue, checknumber".split(",");

        // sync != 1 with the literal 1 as the first argument; rows with NULL sync do not satisfy
        // it. Ordered by ascending document number, oldest first.
        String sequalwherearguements = String.format("%d,%s",1,documents[0]);
        String sequalwhere = "(sync != ?) AND (document = ?";
        for(int i=1;i<documents.length;i++){
            sequalwhere = String.format("%s OR document = ?",sequalwhere);
            sequalwherearguements = String.format("%s,%s",sequalwherearguements,documents[i]);
        }
        sequalwhere = String.format("%s)",sequalwhere);//close the grouping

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

        // id takes precedence over reference. When both are empty, result stays null.
        if(!Utility.isEmpty(id)){
            result = database.
                    query("payment", columns, "id = ?", new String[] {id}, null,
                            null, null);
        }
        else if(!Utility.isEmpty(reference)){
            // Several rows can share a reference, so the newest by date comes first.
            result = database.query("payment", columns, "reference = ?", new String[] {reference}, null,
                    null, "documentdatetime DESC");
        }

        if (result != null && result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

    public void clearPaymentDetails() {
        // Empties paymentdetail only.
        database.execSQL("DELETE FROM paymentdetail");
    }

    /**
     * Deletes the details of a payment fetch by its document id or its reference
     * @param id The document id of the payment
     * @param reference The reference of the payment
     */
    public void clearPaymentDetails(String id, String reference){
        if(!Utility.isEmpty(id)){
            // SQLite column names ignore case, so primaryDocumentid matches primaryDocumentId. id
            // wins over reference, and with both empty nothing is deleted.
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
        // temporal true needs temp_paymentdetail from preparePaymentsTemporalTables.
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
        // Nine binds in column order.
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
        // Lookup by document id takes precedence over reference; with both empty the result is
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
        // Returns one total per detail line that points at the sale, and the caller adds them up.
        // Document id takes precedence over reference.
        Cursor result = null;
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

    public void clearSales() {
        // Empties sale only; saledetail keeps its rows.
        database.execSQL("DELETE FROM sale");
    }

    /**
     * Removes uploaded sales, then every line whose header no longer exists.
     */
    public void deleteSalesSynced() {
        database.execSQL("DELETE FROM sale WHERE sync = 1");
        database.execSQL("DELETE FROM saledetail WHERE documentid not in (select id from sale)");
    }

    public void deleteSalesSynced(String document) {
        // An empty document code falls back to deleting all synced sales.
        if (document.length() == 0) {
            deleteSalesSynced();
            return;
        }

        database.execSQL("DELETE FROM sale WHERE document = ? AND sync = 1", new Object[]{document});
        database.execSQL("DELETE FROM saledetail WHERE documentid not in (select id from sale)");
    }

    /**
     * Deletes header and lines by reference, whatever their sync state.
     */
    public void deleteSale(String reference){
        database.execSQL("DELETE FROM sale WHERE reference = ?", new Object[]{reference});
        database.execSQL("DELETE FROM saledetail WHERE reference = ?", new Object[]{reference});
    }

    public void removeDraftFlag(String reference){
        // Clears the draft flag on every sale with this reference.
        database.execSQL("UPDATE sale SET draft = 0 WHERE reference = ?", new Object[]{reference});
    }

    public void prepareSalesTemporalTables(){
        // Header and line tables are staged together; processSaleSoftSync expects both.
        dropTableIfExist("temp_sale");
        dropTableIfExist("temp_saledetail");
        database.execSQL(createTableSale("temp_sale"));
        database.execSQL(createTableSaleDetail("temp_saledetail"));
    }

    public void insertSale(ContentValues values, boolean temporal){
        // temporal true needs prepareSalesTemporalTables to have run.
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
        // The column list order differs from the parameter order: reference binds at 2, document
        // at 17, and flags and draft close the list at 27 and 28.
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
        // documentdatetime is not in the SET list, so an update keeps the original date. Matching
        // works as in updatePayment: by non-empty id or non-empty reference. id and reference are
        // rewritten, so a row found by reference picks up the id.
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

        updateStmt.bindString(26, id);
        updateStmt.bindString(27, reference);

        updateStmt.bindString(28, id);
        updateStmt.bindString(29, reference);

        updateStmt.executeUpdateDelete();
    }

    public Cursor getCurrentDaySalesWithDocumentType(String document) {
        // '' means no user condition, so every user's sales for today are returned.
        return getCurrentDaySalesWithDocumentType(document,"");
    }

    public Cursor getCurrentDaySalesWithDocumentType(String document, String user) {
        Cursor result = null;

        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date prefix, matched with LIKE against documentdatetime as in the payment query.
        String currentDate = dateFormat.format(calendar.getTime());

        String[] columns = "id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft".split(",");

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
        if (result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }

    public int getSalesNotSyncedWithDocumentType(String document) {
        String[] columns = "document".split(",");

        // sync = 0 does not match NULL, so sales with no sync value are not counted.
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

        // The ten most recent sales of the client across the given document codes, newest first by
        // date. The same comma-joining applies, so the client id and codes must not contain
        // commas, and at least one code is required.
        String whereargs = String.format("%s,%s",clientid,documenttypes[0]);
        String where = "(clientid = ?) AND (document = ?";
        for(int i=1;i<documenttypes.length;i++){
            where = String.format("%s OR document = ?",where);
            whereargs = String.format("%s,%s",whereargs,documenttypes[i]);
        }
        where = String.format("%s)",where);//close the grouping

        result = database.
                query("sale", columns, where, whereargs.split(","), null,
                        null, "documentdatetime DESC", "10");
        if (result.getCount() == 0) {
            result.close();
            result = null;
        }
        return result;
    }




    /**
     * rawQuery joins the client table with an inner join, so sales whose clientid has no client
     * row are not returned. types needs at least one entry, and the comma-joined argument rule
     * applies to all text values.
     */
    public Cursor getSalesWithDocumentType(String[] types, int count, long lastSale, String filterText, String userName)
    {
        String filterParams = "(documentnumber < ?) AND (document = ?";
        String filterValues = String.format("%d,%s", lastSale, types[0]);
        // A zero lastSale means the first page, so the document number condition and its argument
        // are dropped.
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
            // With filterText '45' this appends AND ((? = '') OR (documentnumber LIKE ?) OR
            // (clientid LIKE ?)), with values 45, %45%, %45%. Since filterText is non-empty, (? =
            // '') is false and the LIKE terms decide.
            filterParams = String.format("%s AND ((? = '') OR %s)", filterParams, formatFilterString("documentnumber,clientid", filterText));

            ArrayList<String> values = new ArrayList<String>();
            values.add(filterText);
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
        // ORDER BY and LIMIT are part of the statement text because rawQuery takes the full SQL.
        // The count is added as the last argument, for LIMIT ?.
        filterParams = String.format("%s ORDER BY documentnumber DESC LIMIT ?", filterParams);
        filterValues = String.format("%s,%s", filterValues, String.valueOf(count));

        Cursor c = database.rawQuery("SELECT id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft FROM sale s INNER JOIN (SELECT id as c_clientid, name as clientname FROM client) c ON s.clientid = c.c_clientid WHERE " + filterParams, filterValues.split(","));
        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    /**
     * Gathers the document codes of billing, quotation and refund configurations and returns their
     * unsynced sales, lowest document number first.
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

        // If no sales configuration exists, the list is [''] and the query looks for document =
        // ''.
        String[] salesDocumentsSplited = salesDocuments.split(",");
        String filterParams = "(sync != ?) AND (document = ?";
        String filterValues = String.format("%d,%s", 1, salesDocumentsSplited[0]);
        for (int position = 1; position < salesDocumentsSplited.length; position++)
        {
            filterParams = String.format("%s OR document = ?", filterParams);
            filterValues = String.format("%s,%s", filterValues, salesDocumentsSplited[position]);
        }
        filterParams = String.format("%s)", filterParams);

        // sync != 1 also excludes rows with NULL sync.
        Cursor c = database.query("sale", "id, document, reference, clientid, sellerid, wherehouseid, paymenttypeid, currencytypeid, currencyRate, taxRate, discountpercent, discountmoney, documentdatetime, subtotal, discounttotal, taxtotal, total, sync, documentnumber, relatedDocumentId, relatedReference, ncf, ncftype, editable, comment, user, flags, draft".split(","), filterParams, filterValues.split(","), null, null, "documentnumber ASC");
        if (c.getCount() == 0)
        {
            c.close();
            c = null;
        }

        return c;
    }

    /**
     * Joins the document code of each configuration of this transaction type with commas, then
     * splits again. With no configuration the result is a one-element array holding '', which
     * callers skip.
     */
    public String[] getDocumentsWithType(Context context, String transactionType)
    {

        String result = "";
        Cursor c = getConfigurationForTransaction(context, transactionType);
        if (c != null)
        {

            while (c.moveToNext())
            {
                // TransactionObject reads the document code from the current cursor row.
                TransactionObject t = new TransactionObject(context, c);
                result = result.length() == 0 ? t.document : String.format("%s,%s", result, t.document);
            }
            c.close();
        }
        String[] progress = result.split(",");

        return progress;
    }

    public Cursor getSaleDocument(String documentId, String reference)
    {
        Cursor c = null;

        if (!Utility.isEmpty(documentId))
        {
            // documentId takes precedence over reference; with both empty the result is null.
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
     * Keeps unsynced local sales and removes or replaces only those with sync = 1. Lines whose
     * header is gone are purged after the header deletes, so the replaced headers' old lines are
     * cleared before the new lines are copied.
     */
    public void processSaleSoftSync()
    {
        database.execSQL("DELETE FROM sale WHERE (sync = 1) AND (id not in (select id from temp_sale))");
        database.execSQL("DELETE FROM temp_sale WHERE document = ''");
        database.execSQL("DELETE FROM sale WHERE (sync = 1) AND (id in (select id from temp_sale))");
        database.execSQL("DELETE FROM saledetail WHERE documentid not in (select id from sale)");

        // Both copies use SELECT *, so each temp table must keep the column layout of its real
        // table.
        database.execSQL("INSERT INTO sale SELECT * FROM temp_sale");
        database.execSQL("INSERT INTO saledetail SELECT * FROM temp_saledetail");


        dropTableIfExist("temp_sale");
        dropTableIfExist("temp_saledetail");
    }

    public void clearSaleDetails()
    {
        // Empties saledetail only.
        database.execSQL("DELETE FROM saledetail");
    }
    public void clearSaleDetails(String documentId, String reference) {
        // documentId takes precedence over reference; with both empty nothing is deleted.
        if (!Utility.isEmpty(documentId)) {
            database.execSQL("DELETE FROM saledetail WHERE documentid = ?", new Object[] { documentId });
        } else if (!Utility.isEmpty(reference)) {
            database.execSQL("DELETE FROM saledetail WHERE reference = ?", new Object[] { reference });
        }
    }

    public void insertSaleDetail(ContentValues values, boolean softSyncing)
    {
        // softSyncing true needs temp_saledetail from prepareSalesTemporalTables.
        if (softSyncing)
        {
            database.insert("temp_saledetail", null, values);
        }
        else
        {
            database.insert("saledetail", null, values);
        }
    }

    public void insertSaleDetail(String documentid, String reference, String itemid, String itemdescription, int quantity, float cost, float price, float total, int refund, float tax, int sync, int identity, int refundid, String comment)
    {
        // Fourteen binds in column order. quantity and refund are whole numbers, and the amounts
        // are floats bound as doubles.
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

    public Cursor getDetailForSaleDocument(String documentId, String reference)
    {
        Cursor c = null;

        if (!Utility.isEmpty(documentId))
        {
            // Lines for one sale, looked up by document id first and by reference otherwise.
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
        // noteid is an int, so it enters the SQL as a plain number.
        database.execSQL("DELETE FROM notes WHERE id = " + String.valueOf(noteid));
    }

    public void insertNote(String clientId, String note)
    {
        Calendar calendar = Calendar.getInstance();
        // Stamps the note with the current local time as yyyy-MM-dd HH:mm:ss, the text that
        // getNoteList sorts on.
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
        // Editing a note also moves its timestamp to now, so an edited note rises to the top of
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
        // Newest notes first, by text comparison of the timestamp.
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
        // Reminder types have no key, so reinserting an id adds a second row.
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
        // Returns the type rows with this id, or null.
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

    public Cursor getReminderTypeList(String filterText, int countRows)
    {
        String filterParams = "(id LIKE ?)";
        // filterText must be non-null. With '', the second argument makes (? = '') true and every
        // type is returned, up to countRows. With 'call back', the title must contain both words
        // or the id must start with the whole text.
        if (!Utility.isEmpty(filterText))
            filterParams = String.format(filterParams + " OR (? = '') OR %s", formatFilterString("title", filterText));
        else
            filterParams = String.format(filterParams + " OR (? = '') ");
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
        // reminderid is an int, so it enters the SQL as a plain number.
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
        // Returns the new autoincrement id, narrowed to int.
        return  (int) sqLiteStatement.executeInsert();
    }

    public void updateReminder(int reminderId, String reminderTypeId, String note, String reminderDateTime)
    {
        // Updates type, date and note of the reminder with this id; clientid is not changed.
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
        // Sorted by reminderdatetime text, earliest first.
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
        // Removes every category row of one entity, ready for a fresh set of inserts.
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
     * The text filter is wrapped in parentheses so its ORs stay under entity = ?. entity binds
     * first, then the prefix, the raw text and one %word% per word.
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
        // The concept parameter is stored in the note column.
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
        // Updates supplier data, note, amount and image for this id; datetimeexpense is not part
        // of the SET list.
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
        // id is an int, so it enters the SQL as a plain number.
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
        // The 30 latest expenses by datetimeexpense text, newest first.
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
        // Five binds; reports has no key, so inserting an existing id adds a second row.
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
        // id is rewritten with the same value it is matched on, so the row keeps its id.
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
        // String.format has no specifiers here, so the selection stays documents LIKE ?. The code
        // is matched as a substring, so 'FA' also matches a documents value that contains 'FAC'.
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
        // Stores user, token and approval level as text, in that order.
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
        // Every request that is not agreed is marked cancel and stamped with this user, including
        // ones already cancelled. Agreed requests are left as they are.
        database.execSQL("UPDATE approvalsrequest SET statususer = ?, status = 'cancel' WHERE status <> 'agree'", new Object[] { user });
    }

    public void insertApprovalRequest(String id, String documentReference, String requestType, String requestDate, String requestUser, String requestReference, String requestData, String status, String statusUser, String statusDate, String comment, int sync)
    {
        // id is the last column in this list, so it binds at position 12, after sync.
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



    public void updateApprovalRequest(String id, String documentreference, String requesttype, String requestdate, String requestuser, String requestreference, String requestdata, String status, String statususer, String statusdate, String comment, int sync){
        // Rewrites every field of the request with this id; the id itself stays.
        SQLiteStatement sql = database.compileStatement("UPDATE approvalsrequest SET documentreference = ?, requesttype = ?, requestdate = ?, requestuser = ?, requestreference = ?, requestdata = ?, status = ?, statususer = ?, statusdate = ?, comment = ?, sync = ? WHERE id = ?");
        sql.clearBindings();
        sql.bindString(1,documentreference);
        sql.bindString(2,requesttype);
        sql.bindString(3,requestdate);
        sql.bindString(4,requestuser);
        sql.bindString(5,requestreference);
        sql.bindString(6,requestdata);
        sql.bindString(7,status);
        sql.bindString(8,statususer);
        sql.bindString(9,statusdate);
        sql.bindString(10,comment);
        sql.bindLong(11, sync);
        sql.bindString(12,id);
        sql.executeUpdateDelete();
    }

    public Cursor getApprovalRequestList(){
        // Newest request date first.
        Cursor cursor = database.query("approvalsrequest", new String[] { "id", "documentreference", "requesttype", "requestdate", "requestuser", "requestreference", "requestdata", "status", "statususer", "statusdate", "comment", "sync"}, null, null, null, null, "requestdate DESC");
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public Cursor getApprovalRequestWithId(String id){
        // Returns the request with this id, or null.
        Cursor cursor = database.query("approvalsrequest", new String[] { "id", "documentreference", "requesttype", "requestdate", "requestuser", "requestreference", "requestdata", "status", "statususer", "statusdate", "comment", "sync"}, "id" + " = ?", new String[] { String.valueOf(id) }, null, null, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public void deleteApprovalRequest(String id){
        database.execSQL("DELETE FROM approvalsrequest WHERE id = ?", new Object[] { id });
    }

    public Cursor getApprovalRequestWithDocument(String id, String type){
        // Placeholders are requesttype then documentreference, so type binds first and id second.
        // Only pending requests, neither agree nor cancel, are returned, newest first.
        Cursor cursor = database.query("approvalsrequest", new String[] { "id", "documentreference", "requesttype", "requestdate", "requestuser", "requestreference", "requestdata", "status", "statususer", "statusdate", "comment", "sync"}, "requesttype = ? AND documentreference = ? AND status <> 'agree' AND status <> 'cancel'", new String[] { type, id }, null, null, "requestdate DESC");
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public void insertPrintcount(String documentid){

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each print adds one row with the current time; getPrintcountWithId counts those rows.
        String enterprisedate = dateFormat.format(date);

        SQLiteStatement sql = database.compileStatement("INSERT INTO printcount (documentid, printdate) VALUES (?, ?)");
        sql.clearBindings();
        sql.bindString(1,documentid);
        sql.bindString(2,enterprisedate);
        sql.executeInsert();
    }

    public void clearPrintcount(){
        database.execSQL("DELETE FROM printcount");
    }

    public int getPrintcountWithId(String id){
        int result = 0;
        String where = "documentid = ?";

        Cursor cursor = database.query("printcount", new String[] { "documentid", "printdate"}, where, new String[] { id }, null, null, null);
        // The row count is the number of prints recorded for the document; 0 when none.
        if(cursor.getCount()>0){
            result = cursor.getCount();
        }
        cursor.close();
        return result;
    }

    /**
     * limitdate is set to the moment of insertion, in the same text format as the other
     * timestamps.
     */
    public void insertReward(String documentreference, float rewardpercent){

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String enterprisedate = dateFormat.format(date);

        SQLiteStatement sql = database.compileStatement("INSERT INTO paymentreward (documentreference, rewardpercent, limitdate) VALUES (?, ?, ?)");
        sql.clearBindings();
        sql.bindString(1,documentreference);
        sql.bindDouble(2,rewardpercent);
        sql.bindString(3,enterprisedate);
        sql.executeInsert();
    }

    public void clearRewards(){
        database.execSQL("DELETE FROM paymentreward");
    }

    public RewardObject getRewardExtendWithReference(String documentreference){

        // Takes only the newest reward for the reference, by descending autoincrement id.
        Cursor cursor = database.query("paymentreward", new String[] { "documentreference", "rewardpercent", "limitdate"}, "documentreference" + " = ?", new String[] { documentreference }, null, null, "id DESC", "1");
        if(cursor.getCount()==0){
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        RewardObject rewardObject = new RewardObject();
        rewardObject.rewardpercent = (float)cursor.getDouble(1);
        rewardObject.limitdate = cursor.getString(2);
        cursor.close();
        return rewardObject;
    }

    public void insertNotification(int notificationId, String date, String type, String message, int read, String objectId){
        // The two integers are concatenated as numbers, while the text values are bound.
        database.execSQL("INSERT INTO notifications (notificationId, notificationDate, type, message, read, objectId) VALUES(" + String.valueOf(notificationId) + ", ?, ?, ?," + String.valueOf(read) + ", ?)", new Object[] { date, type, message, objectId });
    }

    public void updateNotificationsReadStatus(){
        // Marks all notifications as read.
        database.execSQL("UPDATE notifications SET read = 1");
    }

    public void deleteNotification(String type, String message, String date){
        // SQLite column names ignore case, so notificationdate refers to notificationDate. Every
        // notification with these three values is deleted.
        database.execSQL("DELETE FROM notifications WHERE type = ? and notificationdate = ? and message = ?", new Object[] { type, date, message });
    }

    public void clearNotifications(){
        database.execSQL("DELETE FROM notifications");
    }

    public Cursor getAllNotifications(){
        // Unlike most getters here, this returns the cursor even when it is empty, so callers
        // always get a non-null cursor to close.
        Cursor cursor = database.query("notifications", new String[] { "notificationId", "notificationDate", "type", "message", "read", "objectId"}, null, null, null, null, "notificationDate DESC");
        return cursor;
    }

    public boolean existNotification(int id) {

        boolean exist = false;
        // True when at least one notification carries this id.
        Cursor cursor = database.query("notifications", new String[] { "notificationId" }, "notificationId = ?", new String[] { String.valueOf(id) }, null, null, null);

        if (cursor.getCount() > 0) {
            // Record exist.
            exist = true;
        }
        cursor.close();

        return exist;
    }

    public void insertEnterpriseadmin(String enterpriseid, String clientid, String clientsecret, int ssl, int expenses, int statistics, int approval, int center, int syncautomatic, int printpdf, String centerdocuments, int barcodeitemcode, String barcoderegex, int barcodeindex, int printble, String printer, int showitemprice, int imagewebsource, int softsync, int checkin, int showitemreserve, int allowcheckin, int showItemInactive, int allowSyncWithoutCheckin, int keepalive){
        // Twenty-five binds in column order.
        SQLiteStatement sql = database.compileStatement("INSERT INTO enterpriseadmin (enterpriseid, clientid, clientsecret, ssl, expenses, statistics, approval, center, syncautomatic, printpdf, centerdocuments, barcodeitemcode, barcoderegex, barcodeindex, printble, printer, showitemprice, imagewebsource, softsync, checkin, showitemreserve, allowcheckin, showItemInactive, allowSyncWithoutCheckin, keepalive) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        sql.clearBindings();
        sql.bindString(1, enterpriseid);
        sql.bindString(2, clientid);
        sql.bindString(3, clientsecret);
        sql.bindLong(4, ssl);
        sql.bindLong(5, expenses);
        sql.bindLong(6, statistics);
        sql.bindLong(7, approval);
        sql.bindLong(8, center);
        sql.bindLong(9, syncautomatic);
        sql.bindLong(10, printpdf);
        sql.bindString(11,centerdocuments);
        sql.bindLong(12,barcodeitemcode);
        sql.bindString(13,barcoderegex);
        sql.bindLong(14,barcodeindex);
        sql.bindLong(15, printble);
        sql.bindString(16,printer);
        sql.bindLong(17, showitemprice);
        sql.bindLong(18, imagewebsource);
        sql.bindLong(19, softsync);
        sql.bindLong(20, checkin);
        sql.bindLong(21, showitemreserve);
        sql.bindLong(22, allowcheckin);
        sql.bindLong(23, showItemInactive);
        sql.bindLong(24, allowSyncWithoutCheckin);
        sql.bindLong(25, keepalive);
        sql.executeInsert();
    }

    public void updateEnterpriseadmin(String enterpriseid, String clientid, String clientsecret, int ssl, int expenses, int statistics, int approval, int center, int syncautomatic, int printpdf, String centerdocuments, int barcodeitemcode, String barcoderegex, int barcodeindex, int printble, String printer, int showitemprice, int imagewebsource, int softsync, int checkin, int showitemreserve, int allowcheckin, int showItemInactive, int allowSyncWithoutCheckin, int keepalive){
        // Matched on enterpriseid, which is bound again at position 26 for the WHERE.
        SQLiteStatement sql = database.compileStatement("UPDATE enterpriseadmin SET enterpriseid = ?, clientid = ?, clientsecret = ?, ssl = ?, expenses = ?, statistics = ?, approval = ?, center = ?, syncautomatic = ?, printpdf = ?, centerdocuments = ?, barcodeitemcode = ?, barcoderegex = ?, barcodeindex = ?, printble = ?, printer = ?, showitemprice = ?, imagewebsource = ?, softsync = ?, checkin = ?, showitemreserve = ?, allowcheckin = ?, showItemInactive = ?, allowSyncWithoutCheckin = ?, keepalive = ? WHERE enterpriseid = ?");
        sql.clearBindings();
        sql.bindString(1, enterpriseid);
        sql.bindString(2, clientid);
        sql.bindString(3, clientsecret);
        sql.bindLong(4, ssl);
        sql.bindLong(5, expenses);
        sql.bindLong(6, statistics);
        sql.bindLong(7, approval);
        sql.bindLong(8, center);
        sql.bindLong(9, syncautomatic);
        sql.bindLong(10, printpdf);
        sql.bindString(11, centerdocuments);
        sql.bindLong(12, barcodeitemcode);
        sql.bindString(13,barcoderegex);
        sql.bindLong(14,barcodeindex);
        sql.bindLong(15, printble);
        sql.bindString(16,printer);
        sql.bindLong(17, showitemprice);
        sql.bindLong(18, imagewebsource);
        sql.bindLong(19, softsync);
        sql.bindLong(20, checkin);
        sql.bindLong(21, showitemreserve);
        sql.bindLong(22, allowcheckin);
        sql.bindLong(23, showItemInactive);
        sql.bindLong(24, allowSyncWithoutCheckin);
        sql.bindLong(25, keepalive);
        sql.bindString(26,enterpriseid);
        sql.executeUpdateDelete();
    }

    public void clearEnterpriseadmin(){
        database.execSQL("DELETE FROM enterpriseadmin");
    }

    public void deleteEnterpriseadmin(String enterpriseid){
        // Deletes every enterpriseadmin row with this id.
        database.execSQL("DELETE FROM enterpriseadmin WHERE enterpriseid = ?", new Object[] { enterpriseid });
    }

    public Cursor getEnterpriseadminWithId(String enterpriseid){
        // Returns the settings row for one enterprise, or null.
        Cursor cursor = database.query("enterpriseadmin", new String[] { "enterpriseid", "clientid", "clientsecret", "ssl", "expenses", "statistics", "approval", "center", "syncautomatic", "printpdf", "centerdocuments", "barcodeitemcode", "barcoderegex", "barcodeindex", "printble", "printer", "showitemprice", "imagewebsource", "softsync", "checkin", "showitemreserve", "allowcheckin", "showItemInactive", "allowSyncWithoutCheckin", "keepalive"}, "enterpriseid = ?", new String[] { enterpriseid }, null, null, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public Cursor getEnterpriseadminList(){
        Cursor cursor = database.query("enterpriseadmin", new String[] { "enterpriseid", "clientid", "clientsecret", "ssl", "expenses", "statistics", "approval", "center", "syncautomatic", "printpdf", "centerdocuments", "barcodeitemcode", "barcoderegex", "barcodeindex", "printble", "printer", "showitemprice", "imagewebsource", "softsync", "checkin", "showitemreserve", "allowcheckin", "showItemInactive", "allowSyncWithoutCheckin", "keepalive"}, null, null, null, null, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public void prepareMediaTemporalTables(){
        dropTableIfExist("temp_media");
        // Drop and recreate give an empty temp_media with the media layout before a sync starts.
        database.execSQL(createTableMedia("temp_media"));
    }

    /**
     * Media missing from the sync is marked deleted = 1 instead of being removed, so
     * getMediaForDelete can still list it, path included, before deleteMediaMarked drops the rows.
     * Incoming rows with an empty entity_ref are discarded, and a stored row with that id stays
     * unmarked. Matching stored rows are replaced by the incoming ones, path and deleted values
     * included.
     */
    public void processMediaSoftSync(){
        // marca las imágenes que no están en la lista de modificados dela tabla temporal
        database.execSQL("UPDATE media SET deleted = 1 WHERE (id not in (select id from temp_media))");

        // purga la tabla temporal aquellas entidades que no leguen con clave
        database.execSQL("DELETE FROM temp_media WHERE entity_ref = ''");

        // elimina de la tabla permanente las imagenes modificadas
        database.execSQL("DELETE FROM media WHERE (id in (select id from temp_media))");

        // inserta en la tabla permanente todos los registros sincronizados
        database.execSQL("INSERT INTO media SELECT * FROM temp_media");

        dropTableIfExist("temp_media");
    }

    // Limpia de la tabla media las referencias marcadas como eliminadas
    public void deleteMediaMarked(){
        // Purges the rows flagged by processMediaSoftSync. Once it runs, getMediaForDelete no
        // longer lists them, so the files it named should be handled first.
        database.execSQL("DELETE FROM media WHERE deleted = 1");
    }

    public void insertMedia(String id, String entity_ref, String entity_id, String type, String file_name,
                            String file_size, String source_url, String destination_url, String file_modified,
                            String path, int deleted){

        // Eleven binds in column order; deleted is the 0/1 flag.
        SQLiteStatement sql = database.compileStatement("INSERT INTO media (id, entity_ref, entity_id, " +
                "type, file_name, file_size, source_url, " +
                "destination_url, file_modified, path, deleted)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        sql.clearBindings();
        sql.bindString(1, id);
        sql.bindString(2, entity_ref);
        sql.bindString(3, entity_id);
        sql.bindString(4, type);
        sql.bindString(5, file_name);
        sql.bindString(6, file_size);
        sql.bindString(7, source_url);
        sql.bindString(8, destination_url);
        sql.bindString(9, file_modified);
        sql.bindString(10, path);
        sql.bindLong(11, deleted);
        sql.executeInsert();
    }

    public void insertMedia(ContentValues values, boolean softsync){
        // softsync true needs prepareMediaTemporalTables to have run.
        if(softsync)
            database.insert("temp_media", null, values);
        else
            database.insert("media", null, values);
    }

    /**
     * Records where a file was stored. getMediaDownloadList treats rows with path '' as not yet
     * downloaded, so setting a non-empty path takes the row off that list.
     */
    public void updateMedia(String id, String path){
        SQLiteStatement sql = database.compileStatement("UPDATE media SET path = ? " +
                "WHERE id = ?");
        sql.clearBindings();
        sql.bindString(1, path);
        sql.bindString(2, id);
        sql.executeUpdateDelete();
    }

    public void clearMedia(){
        database.execSQL("DELETE FROM media");
    }

    public void deleteMedia(String id){
        database.execSQL("DELETE FROM media WHERE id = ?", new Object[] { id });
    }

    public Cursor getMediaWithId(String entity, String id){
        // Placeholders are entity_id then entity_ref, so id binds first and entity second.
        Cursor cursor = database.query("media", new String[] { "id", "entity_ref", "entity_id",
                "type", "file_name", "file_size", "source_url", "destination_url",
                "file_modified", "path", "deleted"}, "entity_id = ? AND " +
                "entity_ref = ?", new String[] { String.valueOf(id), String.valueOf(entity) }, null, null, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public Cursor getMediaList(){
        Cursor cursor = database.query("media", new String[] { "id", "entity_ref", "entity_id",
                "type", "file_name", "file_size", "source_url", "destination_url",
                "file_modified", "path", "deleted"}, null, null, null, null, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public Cursor getMediaDownloadList(){
        // Only rows whose path is exactly '' are listed; a NULL path does not match.
        Cursor cursor = database.query("media", new String[] { "id", "entity_ref", "entity_id",
                "type", "file_name", "file_size", "source_url", "destination_url",
                "file_modified", "path", "deleted"}, "path = ''", null, null, null, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public Cursor getMediaForDelete(){
        // Rows flagged by processMediaSoftSync, for the caller to remove their files.
        Cursor cursor = database.query("media", new String[] { "id", "entity_ref", "entity_id",
                "type", "file_name", "file_size", "source_url", "destination_url",
                "file_modified", "path", "deleted"}, "deleted = 1", null, null, null, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    // Obtiene datos estadísticos de la tabla media
    public Cursor getMediaStats(){
        // file_size is TEXT. sum() converts numeric text and counts non-numeric text as 0. An
        // aggregate without GROUP BY yields one row even for an empty table, with NULL sums, so
        // executeQuery returns a cursor rather than null.
        return executeQuery("select sum((case when path='' then file_size else 0 end)) as remotesize," +
                " sum((case when path<>'' then file_size else 0 end)) as localsize," +
                " sum((case when path='' then 1 else 0 end)) as remotecount," +
                " sum((case when path<>'' then 1 else 0 end)) as localcount from media");
    }


    public int getNextIdentityForTable(String table){
        // Looks up the column named id.
        return getNextIdentityForTable(null, table);
    }

    /**
     * Returns the largest value of the field plus one, or 1 for an empty table. The ordering
     * follows the column's type: in an INTEGER column, 9 then 10 gives 11, but with TEXT ids '9'
     * sorts after '10', giving 10. The table and field names are written into the SQL as given.
     */
    public int getNextIdentityForTable(String fieldId, String tableName){
        if(fieldId == null){
            fieldId = "id";
        }
        int number = 0;
        Cursor cursor = database.query(tableName, new String[]{fieldId}, null, null, null, null, fieldId + " DESC", "1");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            number = cursor.getInt(0);
        }
        cursor.close();
        number++;
        return number;
    }


    /**
     * Joins the conditions with OR: ['a', 'b'] gives 'a OR b', and an empty list gives ''.
     */
    private String formatFilters(ArrayList<String> filters){
        StringBuilder result = new StringBuilder();
        for(int i=0; i<filters.size(); i++){
            if(i>0){
                result.append(" OR ");
            }
            result.append(filters.get(i));
        }
        return result.toString();
    }

    /**
     * Returns LIKE conditions with each word embedded as a quoted literal, for use in raw SQL.
     * ('description', 'red shoe') gives ((description LIKE '%red%') AND (description LIKE
     * '%shoe%')), a single word gives one condition without the outer parentheses, and an empty
     * filter gives ''.
     */
    private String formatLikeString(String value, String filter){

        StringBuilder result = new StringBuilder();

        // These checks test the column name, not the filter; a blank column name yields ''.
        if(value.length()==0 || value.equals(" ")){
            return "";
        }
        else if(Utility.isEmpty(value)){
            return "";
        }

        // Splitting on runs of whitespace produces a leading '' when the filter starts with a
        // space. Such entries are skipped both in the count and in the loop.
        String[] entities = filter.split("\\s+");
        int items = 0;

        for(int i=0; i<entities.length; i++){
            if(!Utility.isEmpty(entities[i])){
                items++;
            }
        }

        StringBuilder formatvalue = new StringBuilder();

        if(items>1){
            formatvalue.append("(");
        }
        for (int i = 0; i < entities.length; i++) {
            if(!Utility.isEmpty(entities[i])) {
                // With two or more words, AND goes before each condition after the first. By then
                // the buffer already holds '(' plus a condition, more than five characters.
                if(items>1 && formatvalue.toString().length()>=5){
                    if(!formatvalue.substring(formatvalue.length() - 5).equals(" AND ")){
                        formatvalue.append(" AND ");
                    }
                }
                formatvalue.append("(");
                formatvalue.append(value);
                formatvalue.append(" LIKE ");
                // sqlEscapeString wraps the pattern in single quotes and doubles any quote inside
                // it.
                formatvalue.append(DatabaseUtils.sqlEscapeString("%" + entities[i] + "%"));
                formatvalue.append(")");
            }
        }
        if(items>1){
            formatvalue.append(")");
        }

        result.append(formatvalue.toString());

        return result.toString();
    }

    /**
     * Returns LIKE conditions with ? placeholders, one per word per field, ANDed within a field
     * and ORed across fields. ('documentnumber,clientid', '45') gives (documentnumber LIKE ?) OR
     * (clientid LIKE ?).
     */
    private String formatFilterString(String fieldstring, String filter){

        StringBuilder query = new StringBuilder();

        String[] fields = fieldstring.split(",");

        for(int g=0; g<fields.length; g++){

            String value = fields[g];

            if(value.length()==0 || value.equals(" ")){
                continue;
            }
            else if(Utility.isEmpty(value)){
                continue;
            }

            // indexOf('?') > 0 holds once a field's conditions are in the buffer, so OR goes
            // between fields but not before the first.
            if(query.toString().indexOf("?")>0){
                query.append(" OR ");
            }

            String[] entities = filter.split("\\s+");
            int items = 0;

            for(int i=0; i<entities.length; i++){
                if(!Utility.isEmpty(entities[i])){
                    items++;
                }
            }

            StringBuilder result = new StringBuilder();

            if(items>1){
                result.append("(");
            }
            for (int i = 0; i < entities.length; i++) {
                if(!Utility.isEmpty(entities[i])) {
                    // Within one field the words are ANDed, so all of them must occur: 'red shoe'
                    // on title gives ((title LIKE ?) AND (title LIKE ?)).
                    if(items>1 && result.toString().indexOf("?")>0){
                        result.append(" AND ");
                    }
                    result.append("(");
                    result.append(value);
                    result.append(" LIKE ?)");
                }
            }
            if(items>1){
                result.append(")");
            }

            query.append(result.toString());
        }

        return query.toString();

    }

    /**
     * Produces the arguments for formatFilterString in the same order: for each field, one %word%
     * per non-empty word. For the same fields and filter, the number of values equals the number
     * of placeholders, which the callers rely on. An empty filter gives no values, matching the
     * callers that then skip formatFilterString.
     */
    private ArrayList<String> formatValuesString(String fieldstring, String filter){

        ArrayList<String> values = new ArrayList<String>();

        String[] fields = fieldstring.split(",");

        for(int g=0; g<fields.length; g++) {

            String value = fields[g];

            if(value.length()==0 || value.equals(" ")){
                continue;
            }

            String[] entities = filter.split("\\s+");

            for(int i=0; i<entities.length; i++){
                if(!Utility.isEmpty(entities[i])) {
                    values.add("%" + entities[i] + "%");
                }
            }
        }

        return values;
    }

    public void cleanLocalPaymentDocuments(){
        // Deletes unsynced payments, where sync is not 1 or is NULL, whose reference occurs more
        // than once; synced rows are kept. If R1 has one synced and one unsynced row, the unsynced
        // one goes; two unsynced rows sharing a reference are both deleted.
        database.execSQL("DELETE FROM " + "payment" + " WHERE (sync != 1 or sync is null) and (reference in (SELECT reference from payment GROUP BY reference HAVING COUNT(*) > 1))");
    }

    public void cleanLocalSaleDocuments(){
        // Same rule for sales: unsynced rows go when their reference appears on more than one row.
        database.execSQL("DELETE FROM " + "sale" + " WHERE (sync != 1 or sync is null) and (reference in (SELECT reference from sale GROUP BY reference HAVING COUNT(*) > 1))");
    }

    /**
     * Runs any SQL text as given and returns the cursor, or null when it has no rows.
     */
    public Cursor executeQuery(String statement){
        Cursor cursor = database.rawQuery(statement, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }
}
