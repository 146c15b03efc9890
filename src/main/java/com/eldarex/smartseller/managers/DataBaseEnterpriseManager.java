/*
 * Keeps the app's users and enterprise records in a local SQLite file whose name is the given
 * database name plus ".db". The constructor opens the writable database at once, so onCreate or
 * onUpgrade has already run before any other method is called, and all table methods share that
 * one handle. The login path clears the logged flag on every user and then sets it on the matching
 * row, which is the row getLoggedUser reads back later. Enterprise rows are returned as cursors
 * that the caller must close, and the current enterprise is the row whose identity matches a
 * stored preference. Several writes can be grouped by calling beginBulkTransaction,
 * successBulkTransaction and endBulkTransaction in that order.
 */
package com.eldarex.smartseller.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.UserObject;
import com.eldarex.smartseller.utilities.Utility;

public class DataBaseEnterpriseManager extends SQLiteOpenHelper {

    //DATABASE TABLES NAMES

    public static final String TABLEENTERPRISE = "enterprise";
    public static final String TABLEUSERS = "users";
    private SQLiteDatabase database;
    private String databaseName;

    public DataBaseEnterpriseManager(Context context, int version, String databaseName){
        super(context, databaseName + ".db", null, version);
        this.databaseName = databaseName;
        // Calling getWritableDatabase here creates the file, or upgrades it when the version
        // passed in is newer than the stored one, so schema work happens during construction and
        // not on the first query.
        database = getWritableDatabase();
    }


    //**************************************************************************************************************************************
    //                                                  SYSTEM STRUCTURE METHODS
    //**************************************************************************************************************************************

    @Override
    public void onCreate(SQLiteDatabase db) {
        Utility.eldaRexLog("w", "OnCreateDataBase", "Creating database and tables");
        //DATABASE TABLES
        db.execSQL("CREATE TABLE IF NOT EXISTS enterprise (identity TEXT, name TEXT, device TEXT)");
        // The logged column holds 1 for the signed-in user and 0 otherwise, and getLoggedUser and
        // requestLocalLogin depend on that.
        db.execSQL("CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, password TEXT, logged INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Utility.eldaRexLog("w", "onUpgrade", "Actualizando la base de datos y las tablas");

        // Databases older than version 149 get the device column added and set to an empty string
        // on existing rows. Each statement has its own try, so a failure, such as the column
        // already existing, is ignored and the next statement still runs.
        if (oldVersion < 149){
            try{db.execSQL("ALTER TABLE enterprise ADD COLUMN device TEXT");}catch(Exception ex){}
            try{db.execSQL("UPDATE enterprise SET device = ''");}catch(Exception ex){}

        }
    }

    public void clearDataBase(){
        clearUsers();
        clearEnterprise();
    }

    /**
     * Call successBulkTransaction and then endBulkTransaction after this one; if
     * endBulkTransaction runs without the success call, SQLite rolls back every write made since
     * the begin.
     */
    public void beginBulkTransaction(){
        database.beginTransaction();
    }
    public void successBulkTransaction(){
        database.setTransactionSuccessful();
    }
    public void endBulkTransaction(){
        database.endTransaction();
    }

    //**************************************************************************************************************************************
    //                                                  USERS TABLE METHODS
    //**************************************************************************************************************************************

    public UserObject getLoggedUser(){
        Cursor mCursor = database.query(TABLEUSERS, new String[] {
                        "id",
                        "name",
                        "username",
                        "password"
                }, "logged = ?", new String[] { "1" }, null, null,
                null);

        UserObject userObject = null; //null means no user is logged in
        // If more than one row has logged = 1, only the first row the query returns is used.
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            userObject = new UserObject();
            userObject.identity = mCursor.getInt(0);
            userObject.name = mCursor.getString(1);
            userObject.userName = mCursor.getString(2);
            userObject.password = mCursor.getString(3);
        }
        mCursor.close();

        return userObject;
    }

    /**
     * Compares usernames ignoring case and passwords exactly, so stored "Ana"/"abc" matches input
     * "ANA"/"abc" but not "ana"/"ABC". On a match it clears every logged flag before flagging the
     * matched id, so afterwards getLoggedUser returns this user.
     */
    public UserObject requestLocalLogin(String userName, String password){
        Cursor mCursor = database.query(TABLEUSERS, new String[] {
                        "id",
                        "name",
                        "username",
                        "password"
                }, null, null, null, null,
                null);

        UserObject userObject = null;
        if (mCursor.getCount() > 0) {
            while (mCursor.moveToNext()){
                userObject = new UserObject();
                userObject.identity = mCursor.getInt(0);
                userObject.name = mCursor.getString(1);
                userObject.userName = mCursor.getString(2);
                userObject.password = mCursor.getString(3);

                if (userObject.userName.toUpperCase().equals(userName.toUpperCase()) && userObject.password.equals(password)){
                    logoutUsers();
                    setLoggedUserFlag(userObject.identity);
                    break;
                }

                // Resetting here means that when no row matches, the method returns null and not
                // the last user read.
                userObject = null;
            }
        }
        mCursor.close();

        return userObject;
    }

    /**
     * Case-insensitive, so "seller" and "SELLER" count as the same name. The loop keeps going
     * after a hit, so it always reads the whole table once.
     */
    public boolean userNameExist(String userName){
        Cursor mCursor = database.query(TABLEUSERS, new String[] {
                        "id",
                        "name",
                        "username",
                        "password"
                }, null, null, null, null,
                null);

        UserObject userObject = null;
        boolean exist = false;
        if (mCursor.getCount() > 0) {
            while (mCursor.moveToNext()){
                userObject = new UserObject();
                userObject.identity = mCursor.getInt(0);
                userObject.name = mCursor.getString(1);
                userObject.userName = mCursor.getString(2);
                userObject.password = mCursor.getString(3);

                if (userObject.userName.toUpperCase().equals(userName.toUpperCase())){
                    exist = true;
                }
            }
        }
        mCursor.close();

        return exist;
    }


    /**
     * After this getLoggedUser returns null until some user is flagged again.
     */
    public void logoutUsers(){
        String query = "UPDATE " + TABLEUSERS + " SET logged = 0";
        database.execSQL(query);
    }

    private void setLoggedUserFlag(int identity){
        String query = "UPDATE " + TABLEUSERS + " SET logged = 1 WHERE id =" + String.valueOf(identity);
        database.execSQL(query);
    }

    public void clearUsers() {
        database.execSQL("DELETE FROM " + TABLEUSERS);
    }

    /**
     * The logged value is stored as given, so passing 1 here does not clear the flag on other
     * users the way requestLocalLogin does. Android's bindString rejects null, so name, username
     * and password must be non-null.
     */
    public void insertUser(String name, String username, String password, int logged){
        SQLiteStatement stmt = database.compileStatement("INSERT INTO users (name, username, password, logged) VALUES(?,?,?,?)");
        stmt.clearBindings();
        stmt.bindString(1, name);
        stmt.bindString(2, username);
        stmt.bindString(3, password);
        stmt.bindLong(4, logged);
        stmt.executeInsert();
    }

    public void updateUser(int id, String name, String username, String password, int logged){
        SQLiteStatement stmt = database.compileStatement("UPDATE users SET name = ?, username = ?, password = ?, logged = ? WHERE id = ?");
        stmt.clearBindings();
        stmt.bindString(1, name);
        stmt.bindString(2, username);
        stmt.bindString(3, password);
        stmt.bindLong(4, logged);
        stmt.bindLong(5, id);
        stmt.executeUpdateDelete();
    }



    //**************************************************************************************************************************************
    //                                                  ENTERPRISE TABLE METHODS
    //**************************************************************************************************************************************

    public void clearEnterprise() {
        database.execSQL("DELETE FROM " + TABLEENTERPRISE);
    }

    public void deleteEnterprise(String identity) {
        database.execSQL("DELETE FROM " + TABLEENTERPRISE + " WHERE identity = ?", new Object[]{identity});
    }

    public void insertEnterprise(String identity, String name, String device){
        String sql = "INSERT INTO " + TABLEENTERPRISE +  " (identity, name, device) VALUES(?,?,?)";
        SQLiteStatement stmt = database.compileStatement(sql);
        stmt.clearBindings();
        stmt.bindString(1, identity);
        stmt.bindString(2, name);
        stmt.bindString(3, device);
        stmt.executeInsert();
    }

    public void updateEnterprise(String identity, String name){
        String sql = "UPDATE " + TABLEENTERPRISE +  " SET name = ? WHERE identity = ?";
        SQLiteStatement stmt = database.compileStatement(sql);
        stmt.clearBindings();
        stmt.bindString(1, name);
        if (identity == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, identity);
        }
        stmt.executeInsert();
    }

    /**
     * Returns every enterprise sorted by name ascending, or null when the table is empty, in which
     * case the cursor has already been closed here. The caller owns a non-null cursor and must
     * close it.
     */
    public Cursor getEnterpriseList() {
        Cursor mCursor = database.query(TABLEENTERPRISE, new String[] {
                "identity",
                "name",
                "device"
        }, null, null, null, null,
                "name asc");
        if (mCursor.getCount() == 0) {
            mCursor.close();
            return null;
        }
        return mCursor;
    }

    /**
     * Same contract as getEnterpriseList, but only rows whose identity equals the bound argument
     * are returned.
     */
    public Cursor getEnterpriseWithId(String identity) {
        Cursor mCursor = database.query(TABLEENTERPRISE, new String[] {
                        "identity",
                        "name",
                        "device"
                }, "identity = ?", new String[]{identity}, null, null,
                "name asc");
        if (mCursor.getCount() == 0) {
            mCursor.close();
            return null;
        }
        return mCursor;
    }

    /**
     * Returns the device of the first row whose identity equals the identity saved in shared
     * preferences under the enterprise key. It returns an empty string when the table is empty or
     * nothing matches, and it closes the cursor whenever it gets one.
     */
    public String getCurrentEnterpriseDevice(Context context){
        String result = "";
        Cursor enterpriseList = getEnterpriseList();
        if (enterpriseList != null) {
            while (enterpriseList.moveToNext()) {
                EnterpriseObject enterpriseObject = new EnterpriseObject(context, enterpriseList);
                if (enterpriseObject.identity.equals(Utility.getSharedPreference(context, Utility.PREFERENCES_DATABASE_ENTERPRISE))) {
                    result = enterpriseObject.device;
                    break;
                }
            }
            enterpriseList.close();
        }

        return result;
    }

}
