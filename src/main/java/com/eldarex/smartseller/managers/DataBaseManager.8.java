package com.eldarex.smartseller.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.eldarex.smartseller.smartobjects.RewardObject;
import com.eldarex.smartseller.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Wraps the app's SQLite tables. Most getters return null instead of an empty cursor, so callers
 * must check for null, and they must close any cursor they get back. SQLiteStatement.bindString
 * throws on a null value, so every String passed to a compiled-statement method here must be
 * non-null.
 */
public class DataBaseManager extends SQLiteOpenHelper {

    /**
     * Every method reads and writes through this handle, so it must be open before any of them
     * runs.
     */
    private SQLiteDatabase database;

    /**
     * id is bound last because its placeholder is the last one, in WHERE.
     */
    public void updateApprovalRequest(String id, String documentreference, String requesttype, String requestdate, String requestuser, String requestreference, String requestdata, String status, String statususer, String statusdate, String comment, int sync){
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

    /**
     * requestdate is compared as text. Newest-first ordering therefore holds only when every date
     * uses the same zero-padded format.
     */
    public Cursor getApprovalRequestList(){
        Cursor cursor = database.query("approvalsrequest", new String[] { "id", "documentreference", "requesttype", "requestdate", "requestuser", "requestreference", "requestdata", "status", "statususer", "statusdate", "comment", "sync"}, null, null, null, null, "requestdate DESC");
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public Cursor getApprovalRequestWithId(String id){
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

    /**
     * type binds to requesttype and id to documentreference, the reverse of the parameter order.
     * Requests whose status is 'agree' or 'cancel' are left out.
     */
    public Cursor getApprovalRequestWithDocument(String id, String type){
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
        // The fixed-width, zero-padded pattern makes these strings sort in time order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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

    /**
     * Each insertPrintcount call adds one row, so the row count is how many times the document was
     * printed; 0 when it never was.
     */
    public int getPrintcountWithId(String id){
        int result = 0;
        String where = "documentid = ?";

        Cursor cursor = database.query("printcount", new String[] { "documentid", "printdate"}, where, new String[] { id }, null, null, null);
        if(cursor.getCount()>0){
            result = cursor.getCount();
        }
        cursor.close();
        return result;
    }

    /**
     * limitdate receives the insertion time. The float is widened to double for binding.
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

    /**
     * Takes only the row with the highest id for the reference. Returns null when there is none.
     * Column 0 is not read.
     */
    public RewardObject getRewardExtendWithReference(String documentreference){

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

    /**
     * The two ints are concatenated into the SQL; the strings are bound.
     */
    public void insertNotification(int notificationId, String date, String type, String message, int read, String objectId){
        database.execSQL("INSERT INTO notifications (notificationId, notificationDate, type, message, read, objectId) VALUES(" + String.valueOf(notificationId) + ", ?, ?, ?," + String.valueOf(read) + ", ?)", new Object[] { date, type, message, objectId });
    }

    public void updateNotificationsReadStatus(){
        database.execSQL("UPDATE notifications SET read = 1");
    }

    /**
     * All three values must match, and every matching row is deleted.
     */
    public void deleteNotification(String type, String message, String date){
        database.execSQL("DELETE FROM notifications WHERE type = ? and notificationdate = ? and message = ?", new Object[] { type, date, message });
    }

    public void clearNotifications(){
        database.execSQL("DELETE FROM notifications");
    }

    /**
     * Unlike the other getters, this returns the cursor even when empty; it is never null.
     */
    public Cursor getAllNotifications(){
        Cursor cursor = database.query("notifications", new String[] { "notificationId", "notificationDate", "type", "message", "read", "objectId"}, null, null, null, null, "notificationDate DESC");
        return cursor;
    }

    public boolean existNotification(int id) {

        boolean exist = false;
        Cursor cursor = database.query("notifications", new String[] { "notificationId" }, "notificationId = ?", new String[] { String.valueOf(id) }, null, null, null);

        if (cursor.getCount() > 0) {
            // Record exist.
            exist = true;
        }
        cursor.close();

        return exist;
    }

    /**
     * The 25 binds follow the column list. The insert, the update and both selects must list these
     * columns in the same order.
     */
    public void insertEnterpriseadmin(String enterpriseid, String clientid, String clientsecret, int ssl, int expenses, int statistics, int approval, int center, int syncautomatic, int printpdf, String centerdocuments, int barcodeitemcode, String barcoderegex, int barcodeindex, int printble, String printer, int showitemprice, int imagewebsource, int softsync, int checkin, int showitemreserve, int allowcheckin, int showItemInactive, int allowSyncWithoutCheckin, int keepalive){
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

    /**
     * enterpriseid is bound both as the new value and in WHERE, so this can only rewrite the row
     * with that id; it cannot change the key.
     */
    public void updateEnterpriseadmin(String enterpriseid, String clientid, String clientsecret, int ssl, int expenses, int statistics, int approval, int center, int syncautomatic, int printpdf, String centerdocuments, int barcodeitemcode, String barcoderegex, int barcodeindex, int printble, String printer, int showitemprice, int imagewebsource, int softsync, int checkin, int showitemreserve, int allowcheckin, int showItemInactive, int allowSyncWithoutCheckin, int keepalive){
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
        database.execSQL("DELETE FROM enterpriseadmin WHERE enterpriseid = ?", new Object[] { enterpriseid });
    }

    /**
     * Returns null when no row has this enterpriseid.
     */
    public Cursor getEnterpriseadminWithId(String enterpriseid){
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
        database.execSQL(createTableMedia("temp_media"));
    }

    /**
     * Order matters. Marking runs before the purge, so rows from temp_media with an empty
     * entity_ref still count as present: their media rows are neither marked deleted nor replaced.
     * The delete-then-insert replaces each synced id. INSERT ... SELECT * needs temp_media to have
     * the same columns in the same order as media. Rows must have been loaded with
     * insertMedia(values, true) after prepareMediaTemporalTables.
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

        // Dropping the table here means the next soft sync has to call prepareMediaTemporalTables
        // again before inserting.
        dropTableIfExist("temp_media");
    }

    // Limpia de la tabla media las referencias marcadas como eliminadas
    public void deleteMediaMarked(){
        database.execSQL("DELETE FROM media WHERE deleted = 1");
    }

    public void insertMedia(String id, String entity_ref, String entity_id, String type, String file_name,
                            String file_size, String source_url, String destination_url, String file_modified,
                            String path, int deleted){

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

    /**
     * With softsync true the row goes to temp_media, which exists only between
     * prepareMediaTemporalTables and processMediaSoftSync.
     */
    public void insertMedia(ContentValues values, boolean softsync){
        if(softsync)
            database.insert("temp_media", null, values);
        else
            database.insert("media", null, values);
    }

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

    /**
     * path = '' is what getMediaStats counts as remote, meaning not yet stored locally.
     */
    public Cursor getMediaDownloadList(){
        Cursor cursor = database.query("media", new String[] { "id", "entity_ref", "entity_id",
                "type", "file_name", "file_size", "source_url", "destination_url",
                "file_modified", "path", "deleted"}, "path = ''", null, null, null, null);
        if(cursor.getCount()==0){
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Rows marked deleted stay readable here until deleteMediaMarked removes them.
     */
    public Cursor getMediaForDelete(){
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
        // The query aggregates without GROUP BY, so it always yields one row and never returns
        // null. The sums are NULL when media is empty. A NULL path matches neither branch.
        // Example: sizes 100 with path '' and 50 with a path give remotesize 100, localsize 50,
        // remotecount 1, localcount 1.
        return executeQuery("select sum((case when path='' then file_size else 0 end)) as remotesize," +
                " sum((case when path<>'' then file_size else 0 end)) as localsize," +
                " sum((case when path='' then 1 else 0 end)) as remotecount," +
                " sum((case when path<>'' then 1 else 0 end)) as localcount from media");
    }


    public int getNextIdentityForTable(String table){
        return getNextIdentityForTable(null, table);
    }

    /**
     * Returns the highest value of fieldId plus one, or 1 when the table is empty. Example: a
     * highest id of 41 returns 42. The number is not reserved; nothing is written here.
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
     * Joins the clauses with OR. An empty list gives "".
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
     * Inline form of the filter. Each whitespace-separated word becomes (value LIKE '%word%'),
     * escaped with sqlEscapeString. Words are ANDed and wrapped in parentheses when there is more
     * than one. Example: "name" with "red car" gives ((name LIKE '%red%') AND (name LIKE
     * '%car%')). A blank value gives "".
     */
    private String formatLikeString(String value, String filter){

        StringBuilder result = new StringBuilder();

        if(value.length()==0 || value.equals(" ")){
            return "";
        }
        else if(Utility.isEmpty(value)){
            return "";
        }

        // Leading whitespace makes split yield an empty first token; the isEmpty checks skip it.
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
                // The builder starts as "(" (length 1), so the first word gets no AND. After that
                // it ends with ")", so each later word gets one.
                if(items>1 && formatvalue.toString().length()>=5){
                    if(!formatvalue.substring(formatvalue.length() - 5).equals(" AND ")){
                        formatvalue.append(" AND ");
                    }
                }
                formatvalue.append("(");
                formatvalue.append(value);
                formatvalue.append(" LIKE ");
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
     * Builds the parameterized form of the filter. There is one "(field LIKE ?)" per field per
     * word. Words are ANDed within a field and fields are ORed. Example: "name,code" with "red
     * car" gives ((name LIKE ?) AND (name LIKE ?)) OR ((code LIKE ?) AND (code LIKE ?)).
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

            // indexOf("?") > 0 only holds once a placeholder was written, so skipped blank fields
            // never produce a leading OR.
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
                    // Same test inside one field: the first word gets no AND, and each later word
                    // does.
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
     * Produces the arguments for formatFilterString in the same order, fields outer and words
     * inner. The example there gives %red%, %car%, %red%, %car%. The list length must equal the
     * number of placeholders.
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

    /**
     * Only unsynced rows are deleted, and only for references that appear more than once. A lone
     * unsynced row and every synced copy are kept. The "sync is null" test is needed because NULL
     * != 1 is not true in SQL.
     */
    public void cleanLocalPaymentDocuments(){
        database.execSQL("DELETE FROM " + "payment" + " WHERE (sync != 1 or sync is null) and (reference in (SELECT reference from payment GROUP BY reference HAVING COUNT(*) > 1))");
    }

    /**
     * Same rule as cleanLocalPaymentDocuments, applied to sale.
     */
    public void cleanLocalSaleDocuments(){
        database.execSQL("DELETE FROM " + "sale" + " WHERE (sync != 1 or sync is null) and (reference in (SELECT reference from sale GROUP BY reference HAVING COUNT(*) > 1))");
    }

    /**
     * Runs raw SQL with no arguments. Returns null when the result has no rows.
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
