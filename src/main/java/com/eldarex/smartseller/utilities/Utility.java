/*
 * Collects the app's shared static helpers: a string-only SharedPreferences wrapper keyed by the
 * constants below, lazily built manager instances tied to the active enterprise database, logging,
 * storage paths, bitmap decoding, number and date formatting, a XOR-plus-Base64 string transform,
 * sale failover storage in preferences, and a GPS distance check for client check-ins. initialize
 * seeds first-launch preferences. initializeEnterprise writes the enterprise database name that
 * getDataBaseInstance later reads, then seeds that database. logoutEnterprise clears that name
 * along with the cached dataBase, dataBaseEnterprise and userObject, so the next getter calls
 * rebuild them. The check-in methods read the last GPS fix and the check-in coordinates from the
 * same preference file.
 */
package com.eldarex.smartseller.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.activities.ActivityShowData;
import com.eldarex.smartseller.managers.DataBaseEnterpriseManager;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.managers.PrintDocumentManager;
import com.eldarex.smartseller.managers.SyncManager;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.DataObject;
import com.eldarex.smartseller.smartobjects.ModuleObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.smartobjects.UserObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Holds only static members, so its cached managers and logged-in user act as process-wide state
 * shared by every caller until logoutEnterprise resets them.
 */
public class Utility {

    //region VARIABLES
    public static boolean DEVELOPER_DEBUG;
    /**
     * Used as the file name by both getSharedPreference and setSharedPreference, so all the keys
     * declared here live in one private preference file; changing this value would leave values
     * stored under the old name unread.
     */
    public static String PREFERENCES_PATH_NAME = "PREFERENCES_PATH_NAME";
    public static String PRINTER_LOGO = "logo.png";
    public static String INTENT_TIMEOUT = "INTENT_TIMEOUT";
    public static String INTENT_BACKHOME = "INTENT_BACKHOME";
    public static String SEARCH_BEHAVIOR_MULTI_CATEGORY = "SEARCH_BEHAVIOR_MULTI_CATEGORY";
    public static String SEARCH_BEHAVIOR_MULTI_ITEM = "SEARCH_BEHAVIOR_MULTI_ITEM";
    public static String SEARCH_CONTINUITY_TEXT = "SEARCH_CONTINUITY_TEXT";
    public static String SEARCH_CONTINUITY_FILTERS = "SEARCH_CONTINUITY_FILTERS";
    public static String PREFERENCES_LAST_ACCESS = "PREFERENCES_LAST_ACCESS";
    public static String PREFERENCES_NEED_SYNC = "PREFERENCES_NEED_SYNC";
    public static String LOGIN_USERNAME = "LOGIN_USERNAME";
    public static String LOGIN_PASSWORD = "LOGIN_PASSWORD";
    /**
     * Name of the database given to DataBaseEnterpriseManager in getDataBaseEnterpriseInstance;
     * unlike the per-enterprise database, this name is fixed and not read from preferences.
     */
    public static String PREFERENCES_DATABASE = "smartpos";
    public static String PREFERENCES_DATABASE_ENTERPRISE = "";
    /**
     * Flags are stored as these strings because the preference helpers only read and write
     * strings; initialize, for example, compares the first-launch value with BOOLEAN_TRUE using
     * equals.
     */
    public static String BOOLEAN_TRUE = "TRUE";
    public static String BOOLEAN_FALSE = "FALSE";
    public static String PREFERENCES_ADMIN_LOG = "PREFERENCES_ADMIN_LOG";
    public static String PREFERENCES_ADMIN_PIN = "PREFERENCES_ADMIN_PIN";
    public static String PREFERENCES_ADMIN_PINERRORCOUNT = "PREFERENCES_ADMIN_PINERRORCOUNT";
    /**
     * Permission request codes occupy 3001–3007, a range apart from the 1001–1023 activity request
     * codes further down, so one result handler can tell the two kinds apart by number.
     */
    public static final int PERMISSION_RESULT_IDENTITY_READ = 3001;
    public static final int PERMISSION_RESULT_IDENTITY_WRITE = 3002;
    public static final int PERMISSION_RESULT_IDENTITY_CAMERA = 3003;
    public static final int PERMISSION_RESULT_IDENTITY_BLUETOOTH = 3004;
    public static final int PERMISSION_RESULT_IDENTITY_FINELOCATION = 3005;
    public static final int PERMISSION_RESULT_IDENTITY_COARSELOCATION = 3006;
    public static final int PERMISSION_RESULT_IDENTITY_NETWORKSTATE = 3007;
    public static String PREFERENCES_PRINTER_ADDRESS = "PREFERENCES_PRINTER_ADDRESS";
    /**
     * Authority passed to FileProvider.getUriForFile in getUriFromFile; it has to match the
     * provider authority declared for the app, otherwise that call throws IllegalArgumentException
     * on Android N and later.
     */
    public static final String FILEPROVIDER_NAME = "com.smartpos.provider";
    /** Key of the configuration that is exported to and imported from the server. */
    private static final String CONFIGURATION_KEY = "eldarex-configuration";

    public static int    FETCH_LIMIT_NORMAL = 2000;
    public static int    FETCH_LIMIT_MAX = 999999;
    public static int    CACHE_PERSIST_SUPERHIGH = 30;
    public static int    CACHE_PERSIST_HIGH = 15;
    public static int    CACHE_PERSIST_NORMAL = 8;
    public static int    CACHE_PERSIST_LOW = 3;
    public static int    CACHE_PERSIST_SUPERLOW = 1;

    public static String CHECKIN_CLIENT = "CHECKIN_CLIENT";
    public static String CHECKIN_LATITUDE = "CHECKIN_LATITUDE";
    public static String CHECKIN_LONGITUDE = "CHECKIN_LONGITUDE";

    public static String MONITORS_LATITUDE = "MONITORS_LATITUDE";
    public static String MONITORS_LONGITUDE = "MONITORS_LONGITUDE";
    public static String MONITORS_ACCURACY = "MONITORS_ACCURACY";
    public static String MONITORS_LASTGPS = "MONITORS_LASTGPS";
    public static String MONITORS_GPSSTATE = "MONITORS_GPSSTATE";
    public static String MONITORS_SMARTSYNC = "MONITORS_SMARTSYNC";
    public static String MONITORS_DOWNSTREAM = "MONITORS_DOWNSTREAM";
    public static String MONITORS_UPSTREAM = "MONITORS_UPSTREAM";
    public static String MONITORS_LASTACTIVE = "MONITORS_LASTACTIVE";
    public static String MONITORS_FULLSYNC = "MONITORS_FULLSYNC";
    public static String MONITORS_BATTERY = "MONITORS_BATTERY";
    public static String BACK_HOME_ENABLE= "BACK_HOME_ENABLE";
    public static String BACK_HOME_WARNING = "BACK_HOME_WARNING";

    /**
     * Activity request codes run 1001–1023 with no repeats; a new code needs a value not already
     * used here so onActivityResult can still tell the results apart.
     */
    public static int REQUEST_CODE_LOGIN = 1001;
    public static int REQUEST_CODE_CREATEDOCUMENT = 1002;
    public static int REQUEST_CODE_EDITDOCUMENT = 1003;
    public static int REQUEST_CODE_SEARCH = 1004;
    public static int REQUEST_CODE_RATE = 1005;
    public static int REQUEST_CODE_ITEM = 1006;
    public static int REQUEST_CODE_CHARGES = 1007;
    public static int REQUEST_CODE_NOTES = 1008;
    public static int REQUEST_CODE_REMINDERS = 1009;
    public static int REQUEST_CODE_EXPENSES = 1010;
    public static int REQUEST_CODE_CONFIGURATION = 1011;
    public static int REQUEST_CODE_TRANSACTION = 1012;
    public static int REQUEST_CODE_PIN = 1013;
    public static int REQUEST_CODE_USERCREATE = 1014;
    public static int REQUEST_CODE_IMPORT = 1015;
    public static int REQUEST_CODE_COMMENT = 1016;
    public static int REQUEST_CODE_SCANNER = 1017;
    public static int REQUEST_CODE_APPROVAL = 1018;
    public static int REQUEST_CODE_PHOTO = 1019;
    public static int REQUEST_CODE_ENTERPRISE = 1020;
    public static int REQUEST_CODE_ADMIN = 1021;
    public static int REQUEST_CODE_SELECTOR = 1022;
    public static int REQUEST_CODE_POSTDOCUMENTS = 1023;

    //region private static variables
    private static DataBaseManager dataBase;
    /**
     * Built lazily by getDataBaseEnterpriseInstance and then reused; logoutEnterprise nulls it
     * together with dataBase and userObject, so the next getter call builds a fresh instance.
     */
    private static DataBaseEnterpriseManager dataBaseEnterprise;
    private static PrintDocumentManager printDocumentManager;
    private static ImageDownloader imageDownloader;
    private static SyncManager syncManager;
    /**
     * Cached logged-in user filled by getUserLogged on first success and cleared only by
     * logoutEnterprise.
     */
    private static UserObject userObject;
    //endregion

    public static String FLAG_STOCK = "NOSTOCK";
    public static String FLAG_PRICERANGE = "PRICE_";
    public static String FLAG_PRICELESS = "PRICELOW";
    public static String FLAG_CREDIT = "CREDIT";

    public static String PREFERENCES_SERVER_URL = "PREFERENCES_SERVER";
    public static String PREFERENCES_DATA_FISRTLAUNCH = "PREFERENCES_DATA_FISRTLAUNCH";
    public static String PREFERENCES_DATA_BITMAP = "PREFERENCES_DATA_BITMAP";
    public static String PREFERENCES_LASTVERSION_CODE = "PREFERENCES_LASTVERSION_CODE";
    public static String PREFERENCES_LASTVERSION_NAME = "PREFERENCES_LASTVERSION_NAME";
    public static String PREFERENCES_FAILOVER_SALE = "PREFERENCES_FAILOVER_SALE";

    public static String PREFERENCES_DATA_STYLE = "PREFERENCES_DATA_STYLE";
    public static String STYLE_NORMAL = "STYLE_NORMAL";
    public static String STYLE_ROUTES = "STYLE_ROUTES";

    public static int RESPONSE_TASK_SUCCESS = 200;
    public static int RESPONSE_TASK_CANCELLED = 902;
    public static int RESPONSE_TASK_BUSY = 901;
    public static int RESPONSE_TASK_ERROR = 500;

    public static String ACTION_ADD = "ACTION_ADD";
    public static String ACTION_EDIT = "ACTION_EDIT";
    public static String ACTION_DELETE = "ACTION_DELETE";
    public static String ACTION_READONLY = "ACTION_READONLY";
    //endregion

    /**
     * Inicializar variables.
     */
    public static void initialize(Context context){
        // getSharedPreference returns "" for a missing key, so on a fresh install the flag is not
        // TRUE and the defaults get written; the flag is written last, so if the process dies
        // partway through, the block runs again on the next launch.
        if (!Utility.getSharedPreference(context, Utility.PREFERENCES_DATA_FISRTLAUNCH).equals(Utility.BOOLEAN_TRUE)) {
            // Default server address and display style are written only on first launch, so values
            // the user changes later are not overwritten by later calls to initialize.
            Utility.setSharedPreference(context, Utility.PREFERENCES_SERVER_URL, "api.pos-backend.example");
            Utility.setSharedPreference(context, Utility.PREFERENCES_DATA_STYLE, Utility.STYLE_NORMAL);
            Utility.setSharedPreference(context, Utility.PREFERENCES_DATA_FISRTLAUNCH, Utility.BOOLEAN_TRUE);
        }
        // Refreshed on every call, unlike the first-launch values above.
        Utility.setSharedPreference(context, Utility.MONITORS_LASTACTIVE, Utility.getCurrentDate());
        // When DEVELOPER_DEBUG is set, the stored check-in coordinates are cleared: putString with
        // a null value removes the key, so later reads return "" and the string-reading
        // isInsideCheckin overloads return false until new coordinates are written.
        if(Utility.DEVELOPER_DEBUG){
            Utility.setSharedPreference(context, Utility.CHECKIN_LATITUDE, null);
            Utility.setSharedPreference(context, Utility.CHECKIN_LONGITUDE, null);
        }
    }

    /**
     * Inicializar data de la empresa.
     */
    public static void initializeEnterprise(Context context, String database){
        // Has to be written before getDataBaseInstance is called, because that method reads this
        // preference to name the database. If a DataBaseManager from a previous enterprise is
        // still cached, it is returned regardless of the new name, so logoutEnterprise must run
        // before switching enterprises.
        Utility.setSharedPreference(context, Utility.PREFERENCES_DATABASE_ENTERPRISE, database);
        // getDataBaseInstance returns null when the stored name is empty or "-", and the result is
        // used here without a check, so database must be a real name.
        DataBaseManager dbManager = Utility.getDataBaseInstance(context);
        dbManager.clearExpiredImage();
        // The nine fiscal document types are inserted only when getNcfTypeList reports null, so
        // repeated calls for the same enterprise do not insert duplicates.
        if(dbManager.getNcfTypeList() == null){
            dbManager.insertNcfType("01", "COMPROBANTE CREDITO FISCAL", 1);
            dbManager.insertNcfType("02", "COMPROBANTE CONSUMIDOR FINAL", 1);
            dbManager.insertNcfType("03", "NOTA DE DEBITO", 1);
            dbManager.insertNcfType("04", "NOTA DE CREDITO", 1);
            dbManager.insertNcfType("11", "PROVEEDORES INFORMALES", 1);
            dbManager.insertNcfType("12", "REGISTRO UNICO DE INGRESOS", 1);
            dbManager.insertNcfType("13", "GASTOS MENORES", 1);
            dbManager.insertNcfType("14", "COMPROBANTE REGIMEN ESPECIAL", 1);
            dbManager.insertNcfType("15", "COMPROBANTE GUBERNAMENTAL", 1);
        }

        // Same guard for the three reminder types: they are seeded once per enterprise database.
        if (dbManager.getReminderTypeList() == null) {
            dbManager.insertReminderType("1", "Enviar correo");
            dbManager.insertReminderType("2", "Llamada");
            dbManager.insertReminderType("3", "Reunión");
        }

        // Clears the saved search text and filters so a newly opened enterprise does not start
        // with the previous session's search.
        Utility.setSharedPreference(context, Utility.SEARCH_CONTINUITY_TEXT, "");
        Utility.setSharedPreference(context, Utility.SEARCH_CONTINUITY_FILTERS, "");
        Utility.setSharedPreference(context, Utility.PREFERENCES_LAST_ACCESS, Utility.getCurrentDate());

        // Marks users logged out in the enterprise database, so getUserLogged finds no user there
        // until a new login is recorded.
        DataBaseEnterpriseManager dbEnterpriseManager = Utility.getDataBaseEnterpriseInstance(context);
        dbEnterpriseManager.logoutUsers();
    }

    /**
     * Cerrar sesion y remover el database activo de la empresa.
     */
    public static void closeSesion(Context context){
        // logoutEnterprise runs first and nulls the cached managers; the following
        // getDataBaseEnterpriseInstance call therefore builds a new enterprise manager before
        // logging users out through it.
        logoutEnterprise(context);
        Utility.getDataBaseEnterpriseInstance(context).logoutUsers();
    }

    /**
     * Eliminar referencia del database activo de la empresa.
     */
    public static void logoutEnterprise(Context context) {
        // With the name set to "", getDataBaseInstance returns null until initializeEnterprise
        // stores a new name.
        Utility.setSharedPreference(context, Utility.PREFERENCES_DATABASE_ENTERPRISE, "");
        dataBaseEnterprise = null;
        dataBase = null;
        userObject = null;
    }

    /**
     * MONITOREAR LOGGINGS EN EL APP
     * crashHandler tipo de registro del mensaje.
     */
    private static void eldaRexLog(String crashHandler, String methodName, String message, Throwable throwable, Exception exception) {
        try {
            Utility.getSharedPreference(SmartPOSApplication.getInstance().getApplicationContext(), Utility.PREFERENCES_ADMIN_LOG).equals(Utility.BOOLEAN_TRUE);
        }catch (Exception ex) {}
        // Every branch writes to both android.util.Log and the Log class resolved from this
        // package. Where a throwable is attached, it uses whichever of throwable or exception is
        // non-null. Only the error branch also sends that throwable to Crashlytics.
        if (crashHandler.equals("")) {
            android.util.Log.d(methodName, message, throwable != null ? throwable : exception);
            Log.d(methodName, message);
        }else if (crashHandler.equals("") || crashHandler.equals("")) {
            android.util.Log.w(methodName, message, throwable != null ? throwable : exception);
            Log.w(methodName, message);
            Log.d(methodName, message);
        }else if (crashHandler.equals("")){
            android.util.Log.i(methodName, message, throwable != null ? throwable : exception);
            Log.i(methodName, message);
        }else if (crashHandler.equals("")) {
            android.util.Log.e(methodName, message, throwable != null ? throwable : exception);
            FirebaseCrashlytics.getInstance().recordException(throwable != null ? throwable : exception);
            Log.e(methodName, message);
        }else if (crashHandler.equals("")) {
            android.util.Log.v(methodName, message, throwable != null ? throwable : exception);
            Log.v(methodName, message);
        }else{
            android.util.Log.w(methodName, message, throwable != null ? throwable : exception);
            Log.w(methodName, message);
        }
    }

    /**
     * The public overloads fill the missing argument with null, so the private method's
     * throwable-else-exception choice picks whichever one the caller supplied.
     */
    public static void eldaRexLog(String crashHandler, String methodName, String message) {
        eldaRexLog(crashHandler, methodName, message, null, null);
    }

    public static void eldaRexLog(String crashHandler, String methodName, String message, Exception exception) {
        eldaRexLog(crashHandler, methodName, message, null, exception);
    }

    public static void eldaRexLog(String crashHandler, String methodName, String message, Throwable throwable) {
        eldaRexLog(crashHandler, methodName, message, throwable, null);
    }

    /**
     * Registrar excepcion en log.
     */
    public static void logException(String methodName, Throwable ex) {
        // Writes the exception up to three times: its toString, the full printStackTrace text
        // captured through a StringWriter, and a frame-by-frame list. Each step has its own catch,
        // so a failure in one still lets the later ones run.
        if (ex != null) {
            if (ex.toString() != null) {
                eldaRexLog("", methodName, ex.toString());
                try {
                    ex.printStackTrace();
                } catch (Exception exc) {
                }
            }
            try {
                StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                eldaRexLog("", methodName, writer.toString());
            } catch (Exception exc) {
            }
            try {
                String stackTrace = "";
                if (ex.getStackTrace() != null) {
                    // Builds one line per stack frame; nothing is logged when the trace has no
                    // frames.
                    for (int i = 0; i < ex.getStackTrace().length; i++) {
                        stackTrace += ex.getStackTrace()[i].toString() + "\n";
                    }
                }
                if (stackTrace.length() > 0) {
                    eldaRexLog("", methodName, stackTrace);
                }
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Registrar excepcion en log.
     */
    public static void logException(String methodName, Exception ex) {
        // Java picks the most specific overload at compile time, so a caller holding an Exception
        // lands here and gets only the toString and full-trace entries, without the frame-by-frame
        // list.
        if (ex != null) {
            if (ex.toString() != null) {
                eldaRexLog("", methodName, ex.toString());
                try {
                    ex.printStackTrace();
                } catch (Exception exc) {
                }
            }
            try {
                StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                eldaRexLog("", methodName, writer.toString());
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Registrar excepcion en log.
     */
    public static void logException(String methodName, OutOfMemoryError ex) {
        // Catching OutOfMemoryError as that type selects this overload instead of the Throwable
        // one.
        if (ex != null) {
            if (ex.toString() != null) {
                eldaRexLog("", methodName, ex.toString());
                try {
                    eldaRexLog("", methodName, ex.getStackTrace().toString());
                } catch (Exception exc) {
                }
            }
            // Captures the complete trace, including causes, as one string for a single log entry.
            try {
                StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                eldaRexLog("", methodName, writer.toString());
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Mostrar teclado.
     */
    public static void requestShowKeyboard(Activity activity, EditText editText) {
        try {
            // Any failure, such as a missing input service, is swallowed, so the keyboard simply
            // does not appear.
            InputMethodManager input = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            input.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
        }
    }

    /**
     * Ocultar teclado.
     */
    public static void requestHideKeyboard(Activity activity) {
        try {
            InputMethodManager input = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow needs a window token, which only the focused view supplies;
            // with nothing focused the call is skipped.
            if (activity.getWindow().getCurrentFocus() != null) {
                input.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Obtener version del programa.
     */
    public static int getVersion(Context context) {
        // Returns 0 when the package cannot be found. This value is also passed as the database
        // version in getDataBaseInstance and getDataBaseEnterpriseInstance, so a new versionCode
        // reaches both managers.
        int versionCode = 0;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return versionCode;
    }

    /**
     * Obtener version del programa, nombre publico.
     */
    public static String getVersionName(Context context) {
        // Starts at "0" so a lookup failure still yields a string.
        String versionName = "0";
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return versionName;
    }

    /**
     * Obtener valor del privateSharedPreferences.
     */
    public static String getSharedPreference(Context context, String key) {
        // A missing key yields "", not null, so callers such as initialize call equals on the
        // result without a null check.
        SharedPreferences privateSharedPreferences = context.getSharedPreferences(PREFERENCES_PATH_NAME, Context.MODE_PRIVATE);
        return privateSharedPreferences.getString(key, "");
    }

    /**
     * Asignar valor al privateSharedPreferences.
     */
    public static void setSharedPreference(Context context, String key, String Value) {
        SharedPreferences privateSharedPreferences = context.getSharedPreferences(PREFERENCES_PATH_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = privateSharedPreferences.edit();
        // putString with a null Value removes the key, and commit writes synchronously on the
        // calling thread, so an immediate getSharedPreference call sees the change.
        editor.putString(key, Value);
        editor.commit();
    }

    /**
     * Reads the logged-in user from the enterprise database only while the cache is empty. If no
     * user is logged in, it returns null and queries again on the next call; once found, the
     * cached user is returned until logoutEnterprise clears it.
     */
    public static UserObject getUserLogged(Context context) {
        UserObject userLogged = null;
        if (userObject == null) {
            DataBaseEnterpriseManager dbEnterprise = getDataBaseEnterpriseInstance(context);
            userLogged = dbEnterprise.getLoggedUser();
            if (userLogged != null) {
                userObject = new UserObject(userLogged);
            }
        }
        userLogged = userObject;
        return userLogged;
    }

    /**
     * Returns the logged-in user's userName only when allowfilteruser is 1; any other value, such
     * as 0 or 2, yields "". With no logged-in user, a default-constructed UserObject supplies the
     * name.
     */
    public static String getUserFilter(Context context1, int allowfilteruser) {
        String result = "";
        UserObject userLogged = Utility.getUserLogged(context1);
        if (userLogged == null) {
            userLogged = new UserObject();
        }
        if (allowfilteruser == 1) {
            result = userLogged.userName;
        }
        return result;
    }


    /**
     * Same rule as getUserFilter: the userName is returned only when allowfilter is 1, otherwise
     * "".
     */
    public static String getClientSellerFilter(Context context, int allowfilter) {
        String result = "";
        UserObject user = getUserLogged(context);
        if (user == null) {
            user = new UserObject();
        }
        if (allowfilter == 1) {
            result = user.userName;
        }
        return result;
    }

    /**
     * Creates one manager for the fixed PREFERENCES_DATABASE name on first use and logs whether a
     * new or cached instance is returned; the context and version passed on later calls are
     * ignored.
     */
    public static DataBaseEnterpriseManager getDataBaseEnterpriseInstance(Context context) {
        if (dataBaseEnterprise == null) {
            dataBaseEnterprise = new DataBaseEnterpriseManager(context, getVersion(context), Utility.PREFERENCES_DATABASE);
            Utility.eldaRexLog("", "getDataBaseEnterpriseInstance", "New instance");
        } else {
            Utility.eldaRexLog("", "getDataBaseEnterpriseInstance", "Using common instance");
        }
        return dataBaseEnterprise;
    }

    public static DataBaseManager getDataBaseInstance(Context context) {
        // The enterprise name is read and logged on every call but is only used when a new
        // instance has to be built; once dataBase is cached, a changed preference has no effect
        // until logoutEnterprise clears it.
        String databaseEnterpriseName = getSharedPreference(context, PREFERENCES_DATABASE_ENTERPRISE);
        Utility.eldaRexLog("", "getDataBaseInstance", "" + databaseEnterpriseName);
        if (dataBase == null) {
            // An empty name or "-" returns null, matching the way isEmpty treats "-", so callers
            // have to handle null before an enterprise has been initialized.
            if (databaseEnterpriseName.length() == 0 || databaseEnterpriseName.equals("-")) {
                return null;
            } else {
                dataBase = new DataBaseManager(context, getVersion(context), databaseEnterpriseName);
                Utility.eldaRexLog("", "getDataBaseInstance", "New instance");
            }
        } else {
            Utility.eldaRexLog("", "getDataBaseInstance", "Using common instance");
        }
        return dataBase;
    }

    /**
     * The context from the first call is used to build the downloader; contexts passed on later
     * calls are ignored.
     */
    public static ImageDownloader getImageDownloaderInstance(Context context) {
        if (imageDownloader == null) {
            imageDownloader = new ImageDownloader(context, false);
            Utility.eldaRexLog("", "getImageDownloaderInstance", "New instance");
        } else {
            Utility.eldaRexLog("", "getImageDownloaderInstance", "Using common instance");
        }
        return imageDownloader;
    }

    /**
     * The context argument is not used; the manager is created without it and cached for later
     * calls.
     */
    public static PrintDocumentManager getPrintDocumentManagerInstance(Context context) {
        if (printDocumentManager == null) {
            printDocumentManager = new PrintDocumentManager();
            Utility.eldaRexLog("", "getPrintDocumentManagerInstance", "New instance");
        } else {
            Utility.eldaRexLog("", "getPrintDocumentManagerInstance", "Using common instance");
        }
        return printDocumentManager;
    }

    public static SyncManager getSyncManagerInstance(Context context) {
        if (syncManager == null) {
            syncManager = new SyncManager();
            Utility.eldaRexLog("", "getSyncManagerInstance", "New instance");
        } else {
            Utility.eldaRexLog("", "getSyncManagerInstance", "Using common instance");
        }
        return syncManager;
    }

    /**
     * Ocultar menus.
     */
    public static void hideOption(Menu menu, int id) {
        // A null menu is ignored, but the id has to exist in the menu, because findItem's result
        // is used directly and an absent id causes a NullPointerException.
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    /**
     * Mostrar menus.
     */
    public static void showOption(Menu menu, int id) {
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    /**
     * Validar si es vacio.
     */
    public static boolean isEmpty(String value) {
        // null, "" and the "-" placeholder all count as empty, so isEmpty("-") is true while
        // isEmpty(" ") is false.
        if (value == null) {
            return true;
        }
        if (value.equals("")) {
            return true;
        }
        if (value.length() == 0) {
            return true;
        }
        if (value.equals("-")) {
            return true;
        }
        return false;
    }

    /**
     * Obtener string sin acentos.
     */
    public static String replaceAccentsOfString(String value) {
        String convert = value;
        String accents = "";
        String withoutAccents = "";
        for (int i = 0; i < 5; i++) {
            convert = convert.replace(accents.charAt(i), withoutAccents.charAt(i));
        }
        return convert;
    }

    /**
     * Normalizar un numero flotante.
     */
    public static float normalizeStringNumberToFloat(String value) {
        float result = 0;
        String normalizeText = "0";
        // Strips thousands separators and dollar signs before parsing, for example "$1,234.50"
        // becomes "1234.50" and parses to 1234.5. A null value throws NullPointerException, and
        // any other leftover non-numeric text throws NumberFormatException to the caller.
        normalizeText = value.replaceAll(",", "").replaceAll("\\$", "");
        if (normalizeText.length() > 0) {
            // A leading dot gets a zero in front, so ".5" becomes "0.5"; an input that is empty
            // after stripping, such as "$", becomes "0".
            if (normalizeText.indexOf(".") == 0) {
                normalizeText = "0" + normalizeText;
            }
        } else {
            normalizeText = "0";
        }
        result = Float.parseFloat(normalizeText);
        return result;
    }

    /**
     * Normalizar un numero entero.
     */
    public static int normalizeStringNumberToInteger(String value) {
        int result = 0;
        // The cast truncates toward zero: "12.9" gives 12 and "-3.7" gives -3.
        result = (int) normalizeStringNumberToFloat(value);
        return result;
    }

    /**
     * Obtener path publico.
     */
    public static File getFilePublicExternalPath(String name) {
        // Creates the public Documents directory if needed, then the SmartPOS/<name> subfolder
        // inside it, and returns that subfolder.
        File filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!filename.exists()) {
            filename.mkdirs();
        }
        File filenameenterprise = new File(filename.getAbsolutePath() + "/SmartPOS/" + name + "/");
        if (!filenameenterprise.exists()) {
            filenameenterprise.mkdirs();
        }
        return filenameenterprise;
    }

    /**
     * Obtener path privado.
     */
    public static File getMediaPrivateExternalPath(Context context, String databaseenterprise, String name, String file) {
        // Creates the three levels SmartPOS, SmartPOS/<databaseenterprise> and
        // SmartPOS/<databaseenterprise>/<name> in the app-specific external directory one after
        // another; the returned File for the document itself is not created.
        File filename = new File(context.getExternalFilesDir(null), "/SmartPOS/");
        if (!filename.exists()) {
            filename.mkdirs();
        }
        File filenameenterprise = new File(context.getExternalFilesDir(null), "/SmartPOS/" + databaseenterprise + "/");
        if (!filenameenterprise.exists()) {
            filenameenterprise.mkdirs();
        }
        File fileDocumentName = new File(context.getExternalFilesDir(null), "/SmartPOS/" + databaseenterprise + "/" + name + "/");
        if (!fileDocumentName.exists()) {
            fileDocumentName.mkdirs();
        }
        File documentName = new File(fileDocumentName, file);
        return documentName;
    }

    /**
     * Obtener el directorio privado externo de la empresa.
     */
    public static File getMediaPrivateExternalDir(Context context, String databaseenterprise) {
        // Same first two directory levels as getMediaPrivateExternalPath, returning the enterprise
        // folder itself.
        File filename = new File(context.getExternalFilesDir(null), "/SmartPOS/");
        if (!filename.exists()) {
            filename.mkdirs();
        }
        File filenameenterprise = new File(context.getExternalFilesDir(null), "/SmartPOS/" + databaseenterprise + "/");
        if (!filenameenterprise.exists()) {
            filenameenterprise.mkdirs();
        }
        return filenameenterprise;
    }

    /**
     * Borrar archivos y carpetas de forma recursiva.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            // Children are deleted first because File.delete fails on a non-empty directory. Any
            // exception, for example listFiles returning null for an unreadable directory, is
            // logged and that branch stops.
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    for (File child : fileOrDirectory.listFiles()) {
                        deleteRecursive(child);
                    }
                }
            }
            //noinspection ResultOfMethodCallIgnored
            fileOrDirectory.delete();
        } catch (Exception e) {
            logException("deleteRecursive", e);
        }
    }

    /**
     * Obtener archivo dentro del path publico.
     */
    public static File getFilePublicExternalPathFile(String file, String name) {
        File filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!filename.exists()) {
            filename.mkdirs();
        }
        File filenameenterprise = new File(filename.getAbsolutePath() + "/SmartPOS/" + name + "/");
        if (!filenameenterprise.exists()) {
            filenameenterprise.mkdirs();
        }
        File pathFile = new File(filenameenterprise, file);
        return pathFile;
    }

    /**
     * Obtener arreglos de FILE desde el externalpath.
     */
    public static File[] getFilesFromDirectory(String name) {
        // Returns null when the Documents directory or the named folder is missing, or when the
        // folder is empty, so callers get either null or a non-empty array.
        File filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!filename.exists()) {
            return null;
        }
        File filenameenterprise = new File(filename.getAbsolutePath() + "/SmartPOS/" + name + "/");
        if (!filenameenterprise.exists()) {
            return null;
        }

        File[] list = filenameenterprise.listFiles();
        if (list.length == 0){
            return null;
        }else{
            return list;
        }
    }

    /**
     * Obtener ruta desde el smartpos para un archivo en la subcarpeta indicada.
     */
    private static File getFilePath(Context context, String filename, String subfolder) {
        File path = null;
        // Below Android 10 this first tries the shared external folder smartpos/<subfolder>. On
        // Android 10 and later, when storage is not mounted, or when that attempt fails, it falls
        // back to the app-private directory from getDir.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String files = Environment.getExternalStorageDirectory().toString() + "/smartpos/" + subfolder;
                    File f = new File(files);
                    f.mkdirs();
                    if (f.isDirectory()) {
                        path = new File(f, filename);
                        if (path.exists()) {
                            // An existing file at the shared path is deleted before the path is
                            // returned, so the caller writes to a fresh location; the private
                            // fallback path does not delete anything.
                            path.delete();
                        }
                        return path;
                    }
                }
            } catch (Exception e) {
                logException("getFilePath", e);
            }
        }
        return new File(context.getDir(subfolder, Context.MODE_PRIVATE) + "/" + filename);
    }

    /**
     * Obtener ruta desde el smartpos para un archivo.
     */
    public static File getFilePath(Context context, String filename) {
        // Plain files go under the "raw" subfolder.
        return getFilePath(context, filename, "raw");
    }

    /**
     * Obtener ruta desde el smartpos para una imagen
     */
    public static File getImagePath(Context context, String filename) {
        // Images go under the "images" subfolder, separate from the "raw" files.
        return getFilePath(context, filename, "images");
    }

    /**
     * cortar y escalar.
     */
    public static Bitmap cropAndScale(Bitmap source, int scale) {
        // Takes the largest centred square, then scales it. Example: a 400-wide, 300-high bitmap
        // gives factor 300 and longer 400, so x = (400-300)/2 = 50 and y = 0; the 300x300 crop at
        // (50,0) is then resized to scale x scale.
        int factor = source.getHeight() <= source.getWidth() ? source.getHeight() : source.getWidth();
        int longer = source.getHeight() >= source.getWidth() ? source.getHeight() : source.getWidth();
        int x = source.getHeight() >= source.getWidth() ? 0 : (longer - factor) / 2;
        int y = source.getHeight() <= source.getWidth() ? 0 : (longer - factor) / 2;
        source = Bitmap.createBitmap(source, x, y, factor, factor);
        // Filtering is off, so scaling uses nearest-neighbour sampling.
        source = Bitmap.createScaledBitmap(source, scale, scale, false);
        return source;
    }

    /**
     * rotar y recuperar la imagen del path.
     */
    public static Bitmap rotateImage(Bitmap source, String path) {
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Only the 90, 180 and 270 degree EXIF orientations produce a rotated bitmap. Any
            // other orientation, including normal or undefined, and any failure to read the EXIF
            // data return null, so a null result does not mean the source bitmap was bad.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    source = rotateImage(source, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    source = rotateImage(source, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    source = rotateImage(source, 270);
                    break;
                default:
                    source = null;
                    break;
            }
        } catch (Exception ex) {
            source = null;
        }
        return source;
    }

    /**
     * eliminar el archivo del path.
     */
    public static void deleteFile(String path) {
        try {
            // Any failure is swallowed, and File.delete returns false instead of throwing when the
            // file is missing.
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * rotar la imagen con una matriz.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        // createBitmap applies the rotation with filtering on; for 90 and 270 degrees the result
        // swaps width and height, for example 400x300 becomes 300x400.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * obtener archivo desde la carpeta RAW.
     */
    public static String getFileFromRawFolder(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringbuilder = new StringBuilder();
        String line;
        try {
            // Appends '\n' after every line, including the last one, so the text ends with a
            // newline whatever line endings the resource used; a read error keeps the text read so
            // far.
            while ((line = reader.readLine()) != null) {
                stringbuilder.append(line);
                stringbuilder.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String fileContent = stringbuilder.toString();
        return fileContent;
    }

    /**
     * obtener el contenido de un archivo desde una ruta.
     */
    public static String getFileFromPath(Context context, String path) {
        // Starts as "" so a missing or unreadable file returns an empty string after the failure
        // is logged.
        String fileContent = "";
        try {
            File rawFile = new File(path);
            FileInputStream inputStream = new FileInputStream(rawFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringbuilder = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    stringbuilder.append(line);
                    stringbuilder.append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileContent = stringbuilder.toString();
        } catch (Exception ex) {
            logException("getFileFromPath", ex);
        }
        return fileContent;
    }

    /**
     * obtener los bytes de un archivo desde una ruta.
     */
    public static byte[] getFileBytesFromPath(Context context, String path) {
        // Delegates to the File overload below.
        return getFileBytesFromPath(context, new File(path));
    }

    /**
     * obtener los bytes de un archivo.
     */
    public static byte[] getFileBytesFromPath(Context context, File rawFile) {
        byte[] fileContent = null;
        try {
            // Returns null after logging when the file cannot be opened or read, so callers must
            // check for null before using the bytes.
            FileInputStream fis = new FileInputStream(rawFile);
            fileContent = IOUtils.toByteArray(fis);
        } catch (Exception ex) {
            logException("getFileBytesFromPath", ex);
        }
        return fileContent;
    }

    /**
     * Obtener nombre del día
     */
    public static String generateDateDayName() {
        String date = "";
        Date now = Calendar.getInstance().getTime();
        // "EEEE" gives the full weekday name in the device's default locale, so the text changes
        // with the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
        try {
            date = formatter.format(now);
        } catch (Exception e) {
            logException("generateDocumentNumber", e);
        }
        return date;
    }

    /**
     * Generar número del documento
     */
    public static long generateDocumentNumber() {
        long result = 0;
        Date now = Calendar.getInstance().getTime();
        // Produces a 17-digit number from the current time down to milliseconds, for example year,
        // month, day, hour, minute, second and millisecond fields concatenated; this fits in a
        // long, whose maximum has 19 digits. Two calls in the same millisecond return the same
        // number.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        try {
            String date = formatter.format(now);
            result = Long.valueOf(date);
        } catch (Exception ex) {
            logException("generateDocumentNumber", ex);
        }
        return result;
    }

    /**
     * Obtener fecha en formato de número
     */
    public static long generateNumberFromDate() {
        long result = 0;
        Date now = Calendar.getInstance().getTime();
        // Same format and result as generateDocumentNumber, including repeats within one
        // millisecond.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        try {
            String date = formatter.format(now);
            result = Long.valueOf(date);
        } catch (Exception ex) {
            logException("generateDocumentNumber", ex);
        }
        return result;
    }

    /**
     * displaymetrics de la aplicacion
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Returns the resources' own metrics object rather than building a new one.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics;
    }

    /**
     * convertir en un valor de DIP
     */
    public static int transformToDIP(Context context, int dimension) {
        // Converts a dp value to pixels using the screen density: 16 at density 2.0 gives 32, and
        // 10 at density 1.33 gives 13.3, truncated to 13 by the int cast.
        int valueDP = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dimension,
                context.getResources().getDisplayMetrics());
        return valueDP;
    }

    public static String sinceDifference(Context context, String fstrDate) {
        Date dateDestiny = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // An unparseable date leaves dateDestiny null; the four-argument sinceDifference then
            // fails inside its try block and returns "".
            dateDestiny = format.parse(fstrDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        // Formatting the current time and parsing it back drops the milliseconds, so both dates
        // have the same second precision.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        Date dateCurrent = null;
        SimpleDateFormat formatCurrent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dateCurrent = formatCurrent.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This string overload always asks for the abbreviated form.
        String result = sinceDifference(context, dateDestiny, dateCurrent, true);
        return result;
    }

    public static long sinceDifferenceSeconds(Context context, String fstrDate) {
        Date dateDestiny = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // An unparseable input leaves dateDestiny null, so the subtraction below throws
            // NullPointerException to the caller.
            dateDestiny = format.parse(fstrDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        Date dateCurrent = null;
        SimpleDateFormat formatCurrent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dateCurrent = formatCurrent.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Absolute difference, so past and future dates give the same count: 90 seconds ahead or
        // behind both give 90.
        long diffSeconds = Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / 1000;
        return diffSeconds;
    }

    public static String sinceDifference(Context context, Date dateDestiny, Date dateCurrent) {
        // The Date overload without a flag uses the long, non-abbreviated wording.
        return sinceDifference(context, dateDestiny, dateCurrent, false);
    }

    public static String sinceDifference(Context context, Date dateDestiny, Date dateCurrent, boolean abbreviation) {
        String day = "";
        String text = "";
        try {
            // Each value is the absolute gap divided by that unit's length in milliseconds, so
            // past and future dates are treated alike.
            long diffSeconds = Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / 1000;
            long diffMinutes = Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / (60 * 1000);
            long diffHours = Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / (60 * 60 * 1000);
            // The day and week divisors, 86,400,000 and 604,800,000, still fit in an int. The
            // month and year divisors exceed the int range, so they start from 30L and 12L to
            // force long arithmetic. A month is counted as 30 days and a year as 360 days.
            long diffDays = Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / (24 * 60 * 60 * 1000);
            long diffWeeks = Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / (7 * 24 * 60 * 60 * 1000);
            long diffMonths = Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / (30L * 24 * 60 * 60 * 1000);
            long diffYears = Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / (12L * 30 * 24 * 60 * 60 * 1000);
            // The largest non-zero unit wins: a gap of 45 days gives diffMonths 1 and uses
            // date_month with "1"; a gap of 10 days gives diffWeeks 1 and uses date_week.
            if (diffYears > 0) {
                day = String.valueOf(diffYears);
                if (diffYears > 1) {
                    text = context.getResources().getString(R.string.date_years);
                } else {
                    text = context.getResources().getString(R.string.date_year);
                }
            } else if (diffMonths > 0) {
                day = String.valueOf(diffMonths);
                if (diffMonths > 1) {
                    text = context.getResources().getString(R.string.date_months);
                } else {
                    text = context.getResources().getString(R.string.date_month);
                }
            } else if (diffWeeks > 0) {
                day = String.valueOf(diffWeeks);
                if (diffWeeks > 1) {
                    text = context.getResources().getString(R.string.date_weeks);
                } else {
                    text = context.getResources().getString(R.string.date_week);
                }
            } else {
                // For gaps under a week, the abbreviated form steps down through days, hours,
                // minutes and seconds. For example, 3 hours 20 minutes gives "3" with date_hours,
                // and 40 seconds gives "40" with date_second.
                if (abbreviation) {
                    if (diffDays > 0) {
                        day = String.valueOf(diffDays);
                        if (diffDays > 1) {
                            text = context.getResources().getString(R.string.date_days);
                        } else {
                            text = context.getResources().getString(R.string.date_day);
                        }
                    } else if (diffHours > 0) {
                        day = String.valueOf(diffHours);
                        if (diffHours > 1) {
                            text = context.getResources().getString(R.string.date_hours);
                        } else {
                            text = context.getResources().getString(R.string.date_hour);
                        }
                    } else if (diffMinutes > 0) {
                        text = context.getResources().getString(R.string.date_minute);
                        day = String.valueOf(diffMinutes);
                    } else {
                        text = context.getResources().getString(R.string.date_second);
                        day = String.valueOf(diffSeconds);
                    }
                }else{
                    // The long form counts whole 24-hour spans, not calendar days. A gap of 2 to 6
                    // spans gives the count with date_days, exactly one span (24 to 47 hours)
                    // returns date_yesterday, and under 24 hours returns date_today.
                    if (diffDays > 1) {
                        text = context.getResources().getString(R.string.date_days);
                        day = String.valueOf(diffDays);
                    } else if (diffDays == 1) {
                        return context.getResources().getString(R.string.date_yesterday);
                    } else if (diffDays < 1) {
                        return context.getResources().getString(R.string.date_today);
                    } else {
                        if (diffDays <= 1) {
                            text = context.getResources().getString(R.string.date_day);
                        }
                    }
                }

            }
            // The long form fills the count and unit into the date_format resource; the
            // abbreviated form joins them with a single space.
            if(!abbreviation) {
                return context.getResources().getString(R.string.date_format, day, text);
            }else{
                return String.format("%s %s", day, text);
            }
        } catch (Exception ex) {
            // Any failure, such as a null date or a missing string resource, returns "".
            return "";
        }
    }

    public static String secondsFormatter(Context context, long fullseconds){
        String result = "";
        try {
            // Splits the total into fields. Example: 3725 seconds gives hours 3725/3600 = 1,
            // minutes (3725 % 3600)/60 = 2 and seconds 3725 % 60 = 5.
            long minutes = (fullseconds % 3600) / 60;
            long hours = fullseconds / 3600;
            long seconds = fullseconds % 60;
            if (hours > 0) {
                // Each field is padded to two digits, so 3725 is passed to date_format_hour as
                // "01", "02" and "05"; an hour count of 100 or more keeps all its digits.
                return context.getResources().getString(R.string.date_format_hour, String.valueOf(hours).length() < 2 ? "0" + hours : String.valueOf(hours), String.valueOf(minutes).length() < 2 ? "0" + minutes : String.valueOf(minutes), String.valueOf(seconds).length() < 2 ? "0" + seconds : String.valueOf(seconds));
            } else if (minutes > 0 || minutes < 60) {
                return context.getResources().getString(R.string.date_format_minutes, String.valueOf(minutes).length() < 2 ? "0" + minutes : String.valueOf(minutes), String.valueOf(seconds).length() < 2 ? "0" + seconds : String.valueOf(seconds));
            } else if(fullseconds > 0 || fullseconds < 60){
                return context.getResources().getString(R.string.date_format_seconds, String.valueOf(seconds).length() < 2 ? "0" + seconds : String.valueOf(seconds));
            }
        } catch (Resources.NotFoundException ex) {
        }
        return result;
    }

    /**
     * Obtener fecha actual.
     */
    public static String getCurrentDate() {
        String date = "";
        Date now = Calendar.getInstance().getTime();
        // This pattern matches the default pattern of getDifferenceSince and the one parsed by
        // sinceDifference, so stamps written by initialize can be passed straight back to them.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.format(now);
        } catch (Exception e) {
            logException("generateDocumentNumber", e);
        }
        return date;
    }

    /**
     * encryptar el dato.
     */
    public static String encryptData(String data) {
        String newString = null;
        try {
            String key = CONFIGURATION_KEY;
            // XORs each character with the repeating CONFIGURATION_KEY, then Base64-encodes the
            // UTF-8 bytes of the result. Base64.DEFAULT inserts line breaks in long output. Any
            // failure is logged and returns null.
            String result = xorMessage(data, key);
            String stringResult = Base64.encodeToString(result.getBytes("UTF-8"), Base64.DEFAULT);
            newString = new String(stringResult);
        } catch(Exception ex) {
            logException("encryptData", ex);
        }
        return newString;
    }

    /**
     * dencryptar el dato.
     */
    public static String decryptData(String data) {
        // Base64.DEFAULT decoding skips the line breaks added by encryptData; XORing again with
        // the same key restores the text, because (m ^ k) ^ k equals m.
        byte[] decryptedData = Base64.decode(data, Base64.DEFAULT);
        String key = CONFIGURATION_KEY;
        return xorMessage(new String(decryptedData), key);
    }

    /**
     * Aplicar XOR del mensaje con la llave.
     */
    private static String xorMessage(String message, String key) {
        try {
            // Null input returns null instead of throwing.
            if (message == null || key == null) return null;
            char[] keys = key.toCharArray();
            char[] mesg = message.toCharArray();
            int ml = mesg.length;
            int kl = keys.length;
            char[] newmsg = new char[ml];
            for (int i = 0; i < ml; i++) {
                // The key repeats over the message: with a 3-character key, message characters 0,
                // 1, 2 and 3 use key characters 0, 1, 2 and 0. An empty key makes i % kl divide by
                // zero, and the catch turns that into null.
                newmsg[i] = (char) (mesg[i] ^ keys[i % kl]);
            }
            return new String(newmsg);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Obtener ID del dispositivo.
     */
    public static String getDeviceId(Context context) {
        // Returns the platform's ANDROID_ID setting for this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * get bitmap
     */
    public static Bitmap decodeByteArrayWithHandleExceptions(byte[] DATA, ImageDownloader.ImageDescriptor imageDescriptor) {
        try {
            Bitmap bitmap = null;
            // With a positive target size, the first pass reads only the image dimensions, and the
            // second decodes with a power-of-two sample size; without a target size, the full
            // image is decoded.
            if (imageDescriptor.width > 0 && imageDescriptor.height > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(DATA, 0, DATA.length, options);
                options.inSampleSize = calculateInSampleSize(options, imageDescriptor.width, imageDescriptor.height);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(DATA, 0, DATA.length, options);
            } else {
                bitmap = BitmapFactory.decodeByteArray(DATA, 0, DATA.length);
            }
            return bitmap;
        } catch (OutOfMemoryError ex) {
            // An OutOfMemoryError is caught here: garbage collection is requested, the error is
            // logged, and null is returned, so callers must handle a null bitmap.
            System.gc();
            logException("getCachedImage", ex);
            return null;
        }
    }

    /**
     * Calcular el factor de muestreo del bitmap.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Doubles the sample size while both halved dimensions still reach the request. Example:
        // 4000x3000 with a request of 1000x750 gives halves 2000 and 1500; the factor goes 1→2→4
        // and stops at 4 because 1500/4 = 375 is below 750, decoding to 1000x750.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Primer letra en mayuscula.
     */
    public static String capitalizeText(String value) {
        // Upper-cases the first character and lower-cases the rest: "hELLO wORLD" becomes "Hello
        // world". An empty string throws StringIndexOutOfBoundsException, and null throws
        // NullPointerException.
        String result = value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
        return result;
    }

    /**
     * Mostrar divisa con formato.
     */
    public static String getCurrencyWithFormat(float value) {
        // Default pattern with grouping and two decimals: 1234.5 becomes "1,234.50".
        return getCurrencyWithFormat("#,##0.00", value);
    }

    /**
     * Mostrar divisa con formato.
     */
    public static String getCurrencyWithFormat(String format, float value) {
        // An empty pattern falls back to the default format above.
        if (format.length() == 0) {
            return getCurrencyWithFormat(value);
        }
        String newValue = "0";
        try {
            // Fixed US symbols keep '.' as the decimal point and ',' as the grouping separator
            // whatever the device locale is.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            DecimalFormat decimalFormat = new DecimalFormat(format, symbols);
            newValue = decimalFormat.format(value);
        } catch (Exception ex) {
            // A malformed pattern or any other formatting failure yields "0".
            newValue = "0";
        }
        return newValue;
    }

    /**
     * Mostrar el valor de un numero con formato.
     */
    public static String getNumberWithFormat(int value) {
        String newValue = "0";
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            // Grouping without decimals: 1234567 becomes "1,234,567".
            DecimalFormat decimalFormat = new DecimalFormat("#,##0", symbols);
            newValue = decimalFormat.format(value);
        } catch (Exception ex) {
            newValue = "0";
        }
        return newValue;
    }

    /**
     * Mostrar espacio del almacenamiento en MB o KB.
     */
    public static String getSpaceFormat(long value) {
        String result = "";
        // Returns megabytes when there is at least 1 MB, otherwise kilobytes, with no unit
        // attached: 5,242,880 gives "5" and 512,000 gives "500", so callers must work out the unit
        // from the size.
        long valueInK = value / 1024;
        long valueMB = valueInK / 1024;
        if(valueMB > 0) {
            result = String.valueOf(valueMB) + "";
        }else{
            result = String.valueOf(valueInK) + "";
        }
        return result;
    }

    /**
     * Determinar si una fecha es mayor a otra.
     */
    public static boolean isFirstDateMayor(String firstDate, String secondDate) {
        boolean result = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Only the first ten characters, the yyyy-MM-dd part, are compared, so any time of day
            // is ignored.
            if (firstDate.length() > 10) {
                firstDate = firstDate.substring(0, 10);
            }
            if (secondDate.length() > 10) {
                secondDate = secondDate.substring(0, 10);
            }
            Date d1 = sdf.parse(firstDate);
            Date d2 = sdf.parse(secondDate);
            // Strictly greater, so two stamps on the same day return false; any parse failure also
            // returns false.
            if (d1.getTime() > d2.getTime()) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    public static int getDifferenceSince(String date){
        return getDifferenceSince(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static int getDifferenceSince(String date, String pattern){
        int result = 0;
        Date dateDestiny = null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        // Formatting the current time with the caller's pattern and parsing it back truncates it
        // to that pattern's precision; with "yyyy-MM-dd" the current time becomes midnight, so the
        // result counts calendar days.
        String now = new SimpleDateFormat(pattern).format(calendar.getTime());
        Date dateCurrent = null;
        SimpleDateFormat formatCurrent = new SimpleDateFormat(pattern);
        try {
            dateCurrent = formatCurrent.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        format = new SimpleDateFormat(pattern);
        try {
            dateDestiny = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Whole 24-hour spans, absolute: a gap of 2 days 5 hours gives 2. An unparseable date
            // leaves a null, and the catch returns 0.
            result = (int) (Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / (24 * 60 * 60 * 1000));
        }catch (Exception ex){}
        return result;
    }

    public static int getDifferenceSinceSeconds(String date){
        return getDifferenceSinceSeconds(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static int getDifferenceSinceSeconds(String date, String pattern){
        int result = 0;
        Date dateDestiny = null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        String now = new SimpleDateFormat(pattern).format(calendar.getTime());
        Date dateCurrent = null;
        SimpleDateFormat formatCurrent = new SimpleDateFormat(pattern);
        try {
            dateCurrent = formatCurrent.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        format = new SimpleDateFormat(pattern);
        try {
            dateDestiny = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Absolute seconds cast to int, which covers gaps up to 2,147,483,647 seconds, about
            // 68 years; an unparseable date returns 0.
            result = (int) (Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / (1000));
        }catch (Exception ex){}
        return result;
    }

    public static int getDifferenceDateSeconds(Date dateDestiny, Date dateCurrent){
        int diffSeconds = 0;
        try {
            // Absolute seconds between the two dates; a null date is caught and gives 0.
            diffSeconds = (int) (Math.abs(dateCurrent.getTime() - dateDestiny.getTime()) / 1000);
        } catch (Exception ex) {}
        return diffSeconds;
    }

    public static boolean isPrinter_Zebra_320(String printCode){
        boolean result = false;
        // Empty or "-" codes are rejected, and the match is case-insensitive: "zq320" and
        // "Zebra320" both return true.
        if (Utility.isEmpty(printCode)) {
            return false;
        }
        printCode = printCode.toUpperCase();
        if (printCode.equals("ZQ320") || printCode.equals("ZEBRA320")) {
            result = true;
        }
        return result;
    }

    public static String buildErrorMessage(Context context, ResponseObject responseObject) {
        String responseMessage = "";
        String detailError = "";
        // A null response gives ""; otherwise the parts are joined with blank lines. A String
        // payload adds "Respuesta Servidor: ...", then the error's message adds "Mensaje: ...",
        // then its stack trace adds "Detalle: ...".
        if (responseObject == null) {
            return "";
        }
        if (responseObject.object != null) {
            // Only a String payload is shown; payloads of other types are left out of the message.
            if (responseObject.object instanceof String) {
                responseMessage = (String) responseObject.object;
                responseMessage = "Respuesta Servidor: " + responseMessage;
            }
        }
        if (responseObject.error != null) {
            try {
                String message = responseObject.error.getMessage();
                if (!Utility.isEmpty(responseMessage) && !Utility.isEmpty(message)) {
                    responseMessage += "\n\n";
                }
                if (!Utility.isEmpty(message)) {
                    responseMessage += "Mensaje: " + message;
                }
                // The full stack trace of the error is captured as text for the "Detalle" part.
                StringWriter writer = new StringWriter();
                responseObject.error.printStackTrace(new PrintWriter(writer));
                detailError = writer.toString();
                if (!Utility.isEmpty(responseMessage) && !Utility.isEmpty(detailError)) {
                    responseMessage += "\n\n";
                }
                if (!Utility.isEmpty(detailError)) {
                    responseMessage += "Detalle: " + detailError;
                }
            } catch (Exception ex) {
            }
        }
        return responseMessage;
    }

    public static String buildErrorSyncMessage(Context context, ResponseObject responseObject) {
        String result = "";
        String generalError = "";
        String responseMessage = "";
        try {
            // Looks up a string resource named after the code, for example code 500 becomes
            // "error_500". When no such resource exists, getIdentifier returns 0, getString
            // throws, and the catch falls back to the plain message.
            int resId = context.getApplicationContext().getResources().getIdentifier(String.format("error_%d", responseObject.responseCode), "string", context.getPackageName());
            generalError = context.getApplicationContext().getResources().getString(resId);
            responseMessage = buildErrorMessage(context, responseObject);
            result = String.format("%s. Código de error %d.\n\n%s", generalError, responseObject.responseCode, responseMessage);
        } catch (Exception exc) {
            // Also reached for a null responseObject, in which case buildErrorMessage returns "".
            result = buildErrorMessage(context, responseObject);
        }
        return result;
    }

    public static void saveDataFailover(Context context1, Object content){
        SaleObject saleObject = null;
        // The content must be a RootObject, since the cast is not guarded. Only content whose
        // celltype is CELLTYPE_DOCUMENT_SALE is stored; anything else returns without writing.
        RootObject rootObject = (RootObject) content;
        if(rootObject.celltype.equals("CELLTYPE_DOCUMENT_SALE")) {
            saleObject = (SaleObject)content;
        }
        if(saleObject == null){
            return;
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(saleObject);
            // One preference entry per document number, so saving the same document again
            // overwrites the earlier JSON.
            setSharedPreference(context1, Utility.PREFERENCES_FAILOVER_SALE + "_" + saleObject.document, json);
        }catch (Exception ex){
            logException("saveDataFailover", ex);
        }
    }

    public static Object retrieveDataFailover(Context context1,  String modelName, String documentNumber){
        Object result = null;
        // Only the sale model is read back; any other modelName returns null.
        if(modelName.equals("CELLTYPE_DOCUMENT_SALE")) {
            try {
                Gson gson = new Gson();
                SaleObject object = gson.fromJson(Utility.getSharedPreference(context1, Utility.PREFERENCES_FAILOVER_SALE + "_" + documentNumber), SaleObject.class);
                result = object;
            } catch (Exception ex) {
                logException("retrieveDataFailover", ex);
                result = null;
            }
        }
        return result;
    }

    public static void clearDataFailover(Context context1,  String modelName, String documentNumber){
        if(modelName.equals("CELLTYPE_DOCUMENT_SALE")) {
            try {
                // Clearing writes "" rather than removing the key, so the entry is left empty
                // instead of being deleted.
                Utility.setSharedPreference(context1, Utility.PREFERENCES_FAILOVER_SALE + "_" + documentNumber, "");
            } catch (Exception ex) {
                logException("clearDataFailover", ex);
            }
        }
    }

    public static Float roundValue(Float value){
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        // Rounds to two decimals through text: 3.14159 gives "3.14". Because of the "##" part,
        // values below 1 lose their leading zero, for example ".50", which Float.parseFloat still
        // reads as 0.5.
        DecimalFormat decimalFormat = new DecimalFormat( "##.00",symbols);
        String data = decimalFormat.format(value);
        float fdata = Float.parseFloat(data);
        return fdata;
    }

    public static Float substract(Float value1, Float value2){
        // Float.toString keeps the short decimal form instead of the binary expansion, and both
        // operands are rounded half-up to two decimals before subtracting: 10.10 minus 3.333
        // becomes 10.10 minus 3.33, giving 6.77. A null argument throws NullPointerException on
        // unboxing.
        BigDecimal pVal = new BigDecimal(Float.toString(value1)).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal pAVal = new BigDecimal(Float.toString(value2)).setScale(2, BigDecimal.ROUND_HALF_UP);
        pVal = pVal.subtract(pAVal);
        return pVal.floatValue();
    }

    public static boolean equalsValuesWithTolerance(float value1, float value2, float tolerance) {
        // Compares after the two-decimal rounding of substract: 5.00 and 4.996 round to the same
        // value, so the difference is 0 and the check passes even with a tolerance of 0.
        float diff = Math.abs(Utility.substract(value1, value2));
        return (diff <= tolerance);
    }

    public static int generateCheckDigit(String cedula){
        int count = 0;
        int result = 0;
        // Weights the first seven digits alternately by 3 and 1, starting with 3. For "1111111",
        // the sum is 3+1+3+1+3+1+3 = 15.
        for(int i = 0; i < 7; i++){
            int cifra = Integer.parseInt(cedula.substring(i, i + 1));
            count += (i % 2 == 0) ? cifra * 3 : cifra;
        }

        // The result is the distance up to the next multiple of ten: 15 gives (1+1)*10 - 15 = 5,
        // while a sum of 60 gives 0 because 60 is already a multiple of ten.
        count = (count /10 + (count % 10 > 0 ? 1 : 0)) * 10 - count;

        result = count;

        return result;
    }

    public static boolean evaluateCheckDigit(String cedula){
        boolean result = false;
        // Only 8-character input is checked; the eighth character is the written check digit, so
        // "11111115" passes. A non-digit character throws NumberFormatException to the caller.
        if(cedula.length() != 8){
            return result;
        }
        int checkDigit_writed = Integer.parseInt(cedula.substring(7));
        int checkDigit_generated = Utility.generateCheckDigit(cedula);
        if(checkDigit_writed == checkDigit_generated){
            result = true;
        }
        return result;
    }

    public static Uri getUriFromFile(Context context, File file){
        Uri uri = null;
        // From Android N on, a content URI comes from FileProvider using FILEPROVIDER_NAME, and
        // the file must lie under a path that provider exposes. Earlier versions use a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String nameProvider = Utility.FILEPROVIDER_NAME;
            uri = FileProvider.getUriForFile(context, nameProvider, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static ArrayList<Map<String, String>> transformCursorToMap(Cursor cursor){
        ArrayList<Map<String, String>> mapList = new ArrayList<>();
        // Reads from the cursor's current position to the end, one map per row keyed by column
        // name, and closes the cursor afterwards, so the caller must not use it again.
        while (cursor.moveToNext()) {
            int count = cursor.getColumnCount();
            Map<String, String> map = new HashMap<>();
            for (int x = 0; x < count; x++) {
                if (cursor.getColumnName(x) != null) {
                    try {
                        // Each value is read as a string first; the int, double and float getters
                        // are tried only if the previous read throws, and a column that fails
                        // every read is left out of that row's map.
                        String value = cursor.getString(x);
                        map.put(cursor.getColumnName(x), value);
                    } catch (Exception ex) {
                        try {
                            String value = String.valueOf(cursor.getInt(x));
                            map.put(cursor.getColumnName(x), value);
                        } catch (Exception ex1) {
                            try {
                                String value = String.valueOf(cursor.getDouble(x));
                                map.put(cursor.getColumnName(x), value);
                            } catch (Exception ex2) {
                                try {
                                    String value = String.valueOf(cursor.getFloat(x));
                                    map.put(cursor.getColumnName(x), value);
                                } catch (Exception ex3) {
                                }
                            }
                        }
                    }
                }
            }
            mapList.add(map);
        }
        // The cursor is closed even when no rows were read.
        cursor.close();
        return mapList;
    }

    public static void showUpdateDialog(Activity activity, String version_last){
        // The dialog cannot be dismissed by back or an outside touch, so the update button is the
        // only way out.
        final String appname = "com.eldarex.smartseller";
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getApplicationContext().getResources().getString(R.string.update_title));
        builder.setCancelable(false);
        builder.setMessage(String.format("%s %s", activity.getApplicationContext().getResources().getString(R.string.sync_version), version_last));
        builder.setPositiveButton(R.string.word_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(activity != null){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", appname)));
                    // Opens the store listing for this package, then finishAffinity closes every
                    // activity in the task so the old version is no longer in use.
                    activity.startActivity(intent);
                    activity.finishAffinity();
                }
            }
        });
        builder.create();
        builder.show();
    }

    public static double radialDistanceFromLocations(float firstLatitude, float firstLongitude, float secondLatitude, float secondLongitude){
        // Great-circle distance in kilometres using a sphere of radius 6372.8 km. Example: two
        // points one degree of latitude apart on the same meridian are about 6372.8 × π/180 ≈
        // 111.2 km apart.
        double radio = 6372.8;

        double dLat =  ((double)secondLatitude * Math.PI / 180) - ((double)firstLatitude * Math.PI / 180);
        double dLon =  ((double)secondLongitude * Math.PI / 180) - ((double)firstLongitude * Math.PI / 180);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2);
        double b = Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // This is the square root of the haversine term; asin of it is half the central angle,
        // which is then doubled and multiplied by the radius.
        double rectangleWidth = Math.sqrt(a + b * Math.cos(((double)firstLatitude * Math.PI / 180)) * Math.cos(((double)secondLatitude * Math.PI / 180)));
        double diameter = 2 * radio * Math.asin(rectangleWidth);
        return diameter;//unidades de [km]
    }

    public static void showClientData(Activity activity, ClientObject objectclient){
        if (objectclient != null) {
            // Nothing happens for a null client. Otherwise ActivityShowData is started with three
            // extras, "clientObject", "moduleObject" and "dataObject", whose keys must match what
            // that activity reads.
            Intent intent = new Intent(activity.getApplicationContext(), ActivityShowData.class);
            intent.putExtra("clientObject", objectclient);
            ModuleObject moduleObject = new ModuleObject();
            moduleObject.title = activity.getApplicationContext().getResources().getString(R.string.module_data_title);
            moduleObject.description = activity.getApplicationContext().getResources().getString(R.string.module_data_description);
            moduleObject.moduleType = "MODULE_TYPE_DATA";
            intent.putExtra("moduleObject", moduleObject);
            DataObject dataObject = new DataObject("DATA_TYPE_CLIENTS", activity.getApplicationContext().getResources().getString(R.string.data_clients), "");
            intent.putExtra("dataObject", dataObject);
            activity.startActivity(intent);
        }
    }

    public static boolean isInsideCheckin(Context context, String ruc){
        boolean result = false;
        ClientObject clientObject = new ClientObject(context, ruc);
        // Without stored check-in coordinates, the result is false. Stored text that is not a
        // number makes parseFloat throw NumberFormatException before the inner check, which
        // catches exceptions, is reached.
        if(isEmpty(getSharedPreference(context, CHECKIN_LATITUDE)) || isEmpty(getSharedPreference(context, CHECKIN_LONGITUDE))){
            return result;
        }
        result = isInsideCheckin(context,
                                 clientObject,
                                 Float.parseFloat(getSharedPreference(context, CHECKIN_LATITUDE)),
                                 Float.parseFloat(getSharedPreference(context, CHECKIN_LONGITUDE)));
        return result;
    }

    public static boolean isInsideCheckin(Context context, String ruc, float latitude, float longitude){
        // Builds the client from its ruc and checks the given point instead of the stored check-in
        // coordinates.
        ClientObject clientObject = new ClientObject(context, ruc);
        return isInsideCheckin(context, clientObject, latitude, longitude);
    }

    public static boolean isInsideCheckin(Context context, ClientObject clientObject){
        boolean result = false;
        // Same check as the ruc overload, but for a client object the caller already has.
        if(isEmpty(getSharedPreference(context, CHECKIN_LATITUDE)) || isEmpty(getSharedPreference(context, CHECKIN_LONGITUDE))){
            return result;
        }
        result = isInsideCheckin(context,
                clientObject,
                Float.parseFloat(getSharedPreference(context, CHECKIN_LATITUDE)),
                Float.parseFloat(getSharedPreference(context, CHECKIN_LONGITUDE)));
        return result;
    }

    public static boolean isInsideCheckin(Context context, ClientObject clientObject, float latitude, float longitude){
        boolean result = false;
        try {
            // The origin is the last GPS fix saved under the MONITORS keys. Empty values make
            // parseFloat throw, and the catch at the end returns false.
            float latitude_origin = Float.parseFloat(getSharedPreference(context, MONITORS_LATITUDE));
            float longitude_origin = Float.parseFloat(getSharedPreference(context, MONITORS_LONGITUDE));
            float accuracy = Float.parseFloat(getSharedPreference(context, MONITORS_ACCURACY));
            // A zero latitude or longitude in either point counts as no fix and returns false.
            if(latitude_origin == 0 || longitude_origin == 0){
                return result;
            }
            if(latitude == 0 || longitude == 0){
                return result;
            }
            double radialDistanceOrigin = radialDistanceFromLocations(latitude_origin, longitude_origin, latitude, longitude);
            double radialDistanceDestination = radialDistanceFromLocations(latitude_origin, longitude_origin, clientObject.latitude, clientObject.longitude);
            // Tolerance in kilometres is the GPS accuracy in metres divided by 1000, plus 0.025
            // km. An accuracy of 15 m gives 0.015 + 0.025 = 0.040 km, or 40 m.
            double tolerance = ((double) (accuracy / 1000)) + 0.025;
            // The result is true only when both the supplied point and the client's stored
            // location lie within the tolerance of the GPS origin.
            if(radialDistanceOrigin <= tolerance) {
                if (radialDistanceDestination <= tolerance) {
                    result = true;
                }
                return result;
            }
            result = false;
        }catch (Exception ex){}
        return result;
    }

}
