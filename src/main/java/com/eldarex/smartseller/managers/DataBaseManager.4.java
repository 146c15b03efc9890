package com.eldarex.smartseller.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.eldarex.smartseller.utilities.Utility;
import java.util.ArrayList;

/**
 * Every query method reads through database, so it must hold an open database before any method is
 * called. Query methods return null instead of an empty cursor, and a returned cursor belongs to
 * the caller, who must close it.
 */
public class DataBaseManager extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    /**
     * byseller and bytag must be non-null, since both are dereferenced before any check. limit is
     * passed to SQLite as text, so it must be a plain number.
     */
    public Cursor getClientList(
            String filter,
            int limit,
            int onlyactive,
            String byseller,
            ArrayList<String> bytag) {

        // The first placeholder gets filter + "%" as an id prefix match. The second gets filter
        // itself, so an empty filter makes the clause true for every row.
        String where = "(id LIKE ?) OR (? = '') ";

        if (!Utility.isEmpty(filter))
            where = where + "OR " + formatFilterString("name", filter);

        // The parentheses keep the AND from binding only to the last OR term. SQL gives AND higher
        // precedence than OR, so without them an id match would ignore the active flag.
        if (onlyactive == 1)
            where = "(" + where + ") AND (active = " + String.valueOf(onlyactive) + ")";

        // Seller list is stored as ",id1,id2,"
        if (byseller.length() > 0)
            where = where + " AND (INSTR(seller, ?) > 0)";

        // Each tag adds its own LIKE joined with AND, so a client must carry every requested tag.
        // An empty list adds no condition.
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
        // Arguments must be added in the same order as the placeholders appear in where: id
        // prefix, empty-filter check, name values, seller, then one per tag.
        arguments.add(filter + "%");
        arguments.add(filter);
        arguments.addAll(formatValuesString("name", filter));
        // The commas make INSTR match whole ids only. With seller ",12,34,", byseller "34"
        // searches ",34," and matches, but byseller "3" searches ",3," and does not.
        if (byseller.length() > 0)
            arguments.add("," + byseller + ",");
        for (int i = 0; i < bytag.size(); i++) {
            // The tag is wrapped in % so it matches anywhere inside the stored tags text.
            arguments.add("%" + bytag.get(i) + "%");
        }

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

        // A coordinate of 0 is treated the same as an unset one, so a client whose latitude or
        // longitude is exactly 0 is not listed. Only active clients are returned, with no row
        // limit.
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

    public void updateClientLocation(String id, float latitude, float longitude) {
        // The float arguments are widened to double when bound, so the stored values carry only
        // float precision. An unknown id updates no row and raises no error.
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

    public void insertSupplier(ContentValues values) {
        // SQLiteDatabase.insert reports a failed insert by returning -1 rather than by throwing,
        // and that result is not passed back to the caller.
        database.insert(
                "suplier",
                null,
                values);
    }

    /**
     * bindString throws on null, so every String argument must be non-null.
     */
    public void insertSupplier(
            String id,
            String name,
            String identification,
            String address,
            String telephone,
            int active) {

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

    /**
     * No order is given, so which rows fall inside limit is up to SQLite.
     */
    public Cursor getSupplierList(String filter, int limit, int onlyactive) {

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

    /**
     * Keyset paging: pass the id of the last row of one page to get the next page. Rows come in
     * ascending id order and the comparison is strict, so the row equal to lastid is not repeated.
     * lastid must be non-null, because it is passed as a selection argument.
     */
    public Cursor getSupplierListPaginated(String lastid, int limit, int onlyactive) {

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
        // temp_item must keep the same columns in the same order as item, since
        // processItemsSoftSync copies rows with INSERT INTO item SELECT *.
        dropTableIfExist("temp_item");
        database.execSQL(createTableItem("temp_item"));
    }

    /**
     * The order of these steps matters. Step one runs before empty descriptions are dropped, so an
     * incoming item with an empty description still counts as present. Its local row then survives
     * steps one and three unchanged. If temp_item is empty, step one deletes every local item. If
     * any temp_item id is NULL, NOT IN yields NULL for every row and step one deletes nothing.
     * Images of synced items are deleted, so they must be inserted again afterwards.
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

        // Dropping temp_item here means prepareItemTemporalTables must run again before the next
        // sync.
        dropTableIfExist("temp_item");
    }

    public void clearItems() {

        database.execSQL("DELETE FROM item");
    }

    public void clearItemsImage() {
        database.execSQL("DELETE FROM itemimage");
    }

    public void clearItemsImage(String id) {
        database.execSQL("DELETE FROM itemimage where id = ?", new Object[]{ id });
    }

    /**
     * Every String argument must be non-null, because bindString throws on null. Float prices are
     * stored as doubles with float precision.
     */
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

    public void insertItem(ContentValues values, boolean ontemp) {

        // ontemp sends the row to temp_item, where it waits for processItemsSoftSync instead of
        // going straight into item.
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

    public void insertItemImage(ContentValues values) {

            database.insert(
                    "itemimage",
                    null,
                    values
            );
    }

    public Cursor getItemWithId(String id) {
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
        // LIKE with no added wildcards still treats % and _ inside id as wildcards and ignores
        // ASCII case. An id containing _ can therefore match other ids.
        Cursor images = database.query(
                "itemimage",
                new String[] {"url"},
                "(id LIKE ?)",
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
        // only descriptions that sort after "0" are returned.
        return getItemList(filter, limit, "0", onlyactive, bytag, warehouseid);
    }

    /**
     * The query is assembled by text substitution rather than bind arguments, so every value
     * placed inside quotes must have its single quotes doubled first. filter and warehouseid must
     * be non-null.
     */
    public Cursor getItemList(String filter, int limit, String lastid, int onlyactive, ArrayList<String> bytag, String warehouseid) {

        // Comillas escapadas para los literales SQL
        String quotedfilter = filter.replace("'", "''");

        // Each single quote is doubled before insertion. For example, O'Neil becomes 'O''Neil'
        // inside the SQL.
        String exactcodition_id = "id = '" + quotedfilter + "'";
        String exactcodition_barcode = "barcode = '" + quotedfilter + "'";
        String exactcodition_reference = "reference = '" + quotedfilter + "'";
        String exactcodition_description = "description = '" + quotedfilter + "'";

        String likecondition_id = formatLikeString("id", filter);
        String likecondition_reference = formatLikeString("reference", filter);
        String likecondition_description = formatLikeString("description", filter);

        // With an empty filter, every like condition turns into 1 = 1 and matches every row. Items
        // then rank 4 and are ordered by description alone.
        if (Utility.isEmpty(filter)) {
            likecondition_id = "1 = 1";
            likecondition_reference = "1 = 1";
            likecondition_description = "1 = 1";
        }

        // ordermatch: exact matches first, then partial matches
        String sql = "select *, " +
                "(case when <eid> then 0 else (case when <ebarcode> then 1 else (case when <ereference> then 2 else (case when <edescription> then 3 else (case when <lid> then 4 else (case when <lreference> then 5 else (case when <ldescription> then 6 else 7 end) end) end) end) end) end) end) as ordermatch " +
                "from " +
                "(select i.*, " +
                "(case when t.stock IS NULL then 0 else t.stock end) as stock, " +
                "(case when t.reserve IS NULL then 0 else t.reserve end) as reserve " +
                "from item i " +
                "left join " +
                "(select s.itemid, s.stock, s.reserve from stocks s LEFT JOIN wherehouse w on s.warehouseid = w.id where w.id = <werehouse> ) t on i.id = t.itemid) aux " +
                "where (description > <lastid>) " +
                "AND ((<ebarcode>) or (<lid>) or (<lreference>) or (<ldescription>) or ('<searchtext>' = '')) <active> <tags>" +
                "order by ordermatch, description " +
                "limit <limit>";

        // ordermatch ranks each item by its first matching test: exact id 0, exact barcode 1,
        // exact reference 2, exact description 3, id like 4, reference like 5, description like 6,
        // no match 7. String.replace substitutes every occurrence, which covers <ebarcode>
        // appearing in both the ranking and the filter.
        sql = sql.replace("<eid>", exactcodition_id);
        sql = sql.replace("<ebarcode>", exactcodition_barcode);
        sql = sql.replace("<ereference>", exactcodition_reference);
        sql = sql.replace("<edescription>", exactcodition_description);

        sql = sql.replace("<lid>", likecondition_id);
        sql = sql.replace("<lreference>", likecondition_reference);
        sql = sql.replace("<ldescription>", likecondition_description);

        // Only stock rows for this warehouse join in. Items without one still appear through the
        // left join, with stock and reserve of 0 from the CASE expressions.
        sql = sql.replace("<werehouse>", "'" + warehouseid.replace("'", "''") + "'");
        sql = sql.replace("<searchtext>", quotedfilter);

        String tags = "";

        // The value 1 is the only one that filters; any other value returns active and inactive
        // items alike.
        if (onlyactive == 1)
            sql = sql.replace("<active>", " AND (active = " + String.valueOf(onlyactive) + ")");
        else
            sql = sql.replace("<active>", "");


        // Every tag must be present, since the tag conditions are joined with AND. The clause ends
        // in ")", so it can run straight into "order by" without a space.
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

        sql = sql.replace("<limit>", String.valueOf(limit));

        // Paging compares descriptions strictly, so an item whose description equals lastid is not
        // returned on the next page. The next call should pass the description of the last row
        // received.
        sql = sql.replace("<lastid>", (Utility.isEmpty(lastid)) ? "''" : String.format("'%s'", String.valueOf(lastid).replace("'", "''")));

        Cursor items = database.rawQuery(sql, null);

        if (items.getCount() == 0) {
            items.close();
            items = null;
        }

        return items;
    }

    /**
     * documenttypes must have at least one element, because index 0 is read unconditionally.
     * Returns up to 10 items this client bought on the given document types, with the largest
     * summed quantity first.
     */
    public Cursor getItemGroupForClient(String clientid, String[] documenttypes) {

        // The loop builds one parenthesized OR group. For example, {"F","B"} gives (document = 'F'
        // OR document = 'B'), and the parentheses keep the OR from escaping the clientid
        // condition.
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
     * No uniqueness is enforced here, so calling this twice for the same warehouse and item stores
     * two rows.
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
     * Returns 0 when no row exists for this warehouse and item. If several rows exist, only the
     * first one returned is read.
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
     * Returns 0 when no row exists for this warehouse and item. If several rows exist, only the
     * first one returned is read.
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

        // There are 68 columns and 68 placeholders. Their order follows this column list, not the
        // parameter list: title, shortsingular and shortplural come fourth to sixth as parameters
        // but bind at 25 to 27. Adding a column means adding a placeholder and renumbering every
        // bind after it.
        SQLiteStatement sqlStatement = database.compileStatement("INSERT INTO configuration (user, document, documenttype, allowclient, defaultclientid, allowseller, defaultsellerid, allowwherehouse, defaultwherehouseid, allowpaymenttype, defaultpaymenttypeid, allowcurrency, defaultcurrencyid, allowrate, defaultrate, allowtax, defaulttax, allowdiscountmoney, defaultdiscountmoney, allowdiscountpercent, defaultdiscountpercent, allowchangeitemprice, allowchangeitemdiscount, allowchangeitemdescription, title, shortsingular , shortplural, allowedit, allowvalidateexist, allowfilteruser, allowpaymentdiscount, discountdocument, allowadd, approvalpaymentdiscount, allowapprovalprintcount, printcountlimit, allowblockrefund, blockrefundlimit, allowapprovalrefund, approvalrefundlimit, allowapprovalpaymentincomplete, approvalpaymentincompletelimit, allowflagcredit, allowflagstock, allowflagpricerange, allowflagpriceless, allowfilterseller, allowfilterdebt, allowshowdocument, refunddocuments, allowduplicateitems, allowsearchcontinuity, devicegroup, documentcounter, printautomatic , printcopies, allowcheckfuture, paymentdiscounttotalamount, needapprovaldelete, mustsync, checkfuturedays, allowdocumentcheck , documentcheckdays , allowitemdetailcomment, allowoldchargepayment, showitemreserve, allowitemreserve, allowpricezero)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        sqlStatement.clearBindings();

        // Every String argument must be non-null, because bindString throws on null.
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

}
