/*
 * Shared setup for the Robolectric tests. openCompany clears the app's cached static state,
 * creates and selects a company, and logs a user in. It then stores the test server's credentials
 * and, through server(), points the app at that server. syncAll and waitFor run work on the main
 * looper until a sync listener reports back. The view helpers build list rows from adapters and
 * gather the visible text of a screen. fix enables GPS and delivers one location.
 */
package com.eldarex.smartseller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.eldarex.smartseller.managers.SyncManager;
import com.eldarex.smartseller.server.StubServer;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.UserObject;
import com.eldarex.smartseller.utilities.EldaRexSyncListener;
import com.eldarex.smartseller.utilities.Utility;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the tests: a clean app, a company with a logged user, the server stand-in. */
public final class TestSupport {

    /**
     * Kept in a static field, so the first call starts the server and later calls reuse it.
     */
    private static StubServer server;

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the app's cached managers and user, which outlive a test in the same sandbox. */
    public static void resetApp() throws Exception {
        // These names must match static fields of Utility; a renamed field makes getDeclaredField
        // throw NoSuchFieldException.
        for (String name : new String[]{"dataBase", "dataBaseEnterprise", "printDocumentManager", "imageDownloader", "syncManager", "userObject"}) {
            Field field = Utility.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Builds the app's state again after the cached fields are cleared.
        Utility.initialize(context());
    }

    /** The server stand-in, started once, with the app pointed at it. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0, 0);
        }
        // Set on every call, not only the first, so an app whose preferences start empty still
        // reaches the running server.
        Utility.setSharedPreference(context(), Utility.PREFERENCES_SERVER_URL, server.host());
        return server;
    }

    /** A new company, chosen, with a logged user and the server stand-in's credentials. */
    public static EnterpriseObject openCompany(String name, String user) throws Exception {
        // Resets first, so managers and the user from an earlier company are not reused.
        resetApp();
        EnterpriseObject enterpriseObject = new EnterpriseObject();
        enterpriseObject.name = name;
        enterpriseObject.insertEnterprise(context());
        // Selects the new company by the identity that insertEnterprise leaves on the object.
        Utility.initializeEnterprise(context(), enterpriseObject.identity);
        UserObject userObject = new UserObject();
        userObject.name = user;
        userObject.userName = user;
        userObject.password = "1234";
        userObject.insertUser(context());
        // Logs in with the same name and password just stored.
        Utility.getDataBaseEnterpriseInstance(context()).requestLocalLogin(user, "1234");
        ConfigurationObject configurationObject = new ConfigurationObject();
        // Each server() call also sets the server URL preference; the saved id and secret are what
        // the sync authenticates with.
        configurationObject.clientid = server().clientId();
        configurationObject.clientsecret = server().clientSecret();
        configurationObject.save(context());
        return enterpriseObject;
    }

    /** Runs a full sync from the given screen and returns how it ended. */
    public static ResponseObject syncAll(Activity activity) throws Exception {
        // A one-element array, so the anonymous listener can store its result.
        final ResponseObject[] result = new ResponseObject[1];
        SyncManager syncManager = new SyncManager(activity);
        syncManager.setEldaRexSyncListener(new EldaRexSyncListener() {
            public void OnSyncStart() {
            }

            // Failure, duplicate and completion each store the response and so end the wait, while
            // OnSyncStart stores nothing.
            public void OnSyncFail(ResponseObject responseObject) {
                result[0] = responseObject;
            }

            public void OnSyncDuplicate(ResponseObject responseObject) {
                result[0] = responseObject;
            }

            public void OnSyncComplete(ResponseObject responseObject) {
                result[0] = responseObject;
            }
        });
        // All twelve sections, in the order the app lists them.
        syncManager.syncAll(new ArrayList<>(Arrays.asList(SyncManager.SYNC_COMPANY, SyncManager.SYNC_WAREHOUSES, SyncManager.SYNC_CURRENCIES,
                SyncManager.SYNC_PAYMENTTYPES, SyncManager.SYNC_SELLERS, SyncManager.SYNC_CLIENTS, SyncManager.SYNC_SUPPLIERS, SyncManager.SYNC_ITEMS,
                SyncManager.SYNC_STOCKS, SyncManager.SYNC_SALES, SyncManager.SYNC_CHARGES, SyncManager.SYNC_PAYMENTS)));
        // Each pass of waitFor runs the main looper, which lets listener callbacks posted there
        // run.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static Intent intent(Class<?> activityClass) {
        return new Intent(context(), activityClass);
    }

    public static Intent nextStarted(Activity activity) {
        // Takes the next started intent off the queue; it is null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle() {
        // Runs only the main-looper tasks that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 seconds and throws an AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            // The short sleep gives background threads time to post their results.
            Thread.sleep(20);
        }
    }

    /** The row views of a list, as the adapter builds them. */
    public static List<View> rows(ListView listView) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        // A list without an adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row each time, apart from
            // any rows on screen.
            rows.add(adapter.getView(i, null, listView));
        }
        return rows;
    }

    /** Every visible text under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // ListView is checked before ViewGroup because its children are only the rows laid out so
        // far; the adapter gives every row.
        if (view instanceof ListView) {
            for (View row : rows((ListView) view)) {
                texts.addAll(texts(row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The device's GPS, turned on, reports a fix; the app hears it once it may use the location. */
    public static void fix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the app takes a fix every 10 s at most
        // The times are set after the clock moves on, so the fix carries the current clock values.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Runs the looper so the location reaches the app's listeners.
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
