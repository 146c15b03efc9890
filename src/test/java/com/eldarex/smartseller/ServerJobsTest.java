/*
 * Drives the screens whose jobs reach the server from TestSupport: testing and saving settings,
 * exporting and importing a configuration, copying the device id, downloading and clearing media,
 * checking in and out at a client, and answering a report page's queries from local data. Shared
 * helpers find a list row by its shown text, press a row's action button, read the newest alert's
 * message, and set the stored client secret. alert waits for a dialog other than the one passed
 * in, so each test hands the previous alert to the next wait to tell a new dialog from one still
 * showing. Most tests begin with syncedMain.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldarex.smartseller.activities.ActivityConfiguration;
import com.eldarex.smartseller.activities.ActivityMain;
import com.eldarex.smartseller.activities.ActivityPayment;
import com.eldarex.smartseller.activities.ActivityReport;
import com.eldarex.smartseller.activities.ActivityShowData;
import com.eldarex.smartseller.activities.ActivitySync;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.MediaObject;
import com.eldarex.smartseller.smartobjects.ReportObject;
import com.eldarex.smartseller.utilities.Utility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J5, J6, J7, J10, J16 and J20: the jobs that reach the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /** Presses the list button with the given title. */
    static void press(Activity activity, int title) {
        // Clicks the action button inside the row, not the row itself.
        rows((ListView) activity.findViewById(R.id.listView)).get(position(activity, activity.getString(title)))
                .findViewById(R.id.buttonAction).performClick();
    }

    /** The first row of the screen's list that shows the text. */
    static int position(Activity activity, String text) {
        // Indexes the views rows yields, which callers also use as list positions for clicks;
        // throws when no row shows the text, so a missing label fails the test at once.
        List<View> rows = rows((ListView) activity.findViewById(R.id.listView));
        for (int i = 0; i < rows.size(); i++) {
            if (texts(rows.get(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Waits for a shown alert other than the given one. */
    static AlertDialog alert(AlertDialog previous) throws Exception {
        // Passing null accepts any showing alert. The same dialog shown again would never satisfy
        // this condition, so a test expecting a repeat of the same dialog would keep waiting here.
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog() != previous && latestDialog().isShowing());
        return (AlertDialog) latestDialog();
    }

    static String message(AlertDialog dialog) {
        // Reads the platform's standard message view of the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static ActivityConfiguration configuration() {
        return start(ActivityConfiguration.class, intent(ActivityConfiguration.class).putExtra("user", "ANA"));
    }

    /**
     * Rows are fixed positions: the tests type the client id in row 2, the secret in row 3 and the
     * keep-alive in row 5.
     */
    private static EditText field(Activity activity, int row) {
        return rows((ListView) activity.findViewById(R.id.listView)).get(row).findViewById(R.id.editTextValue);
    }

    /**
     * Saves straight into the current configuration, so the next job a screen starts reads the new
     * secret.
     */
    static void secret(String secret) {
        ConfigurationObject config = ConfigurationObject.getCurrent(context());
        config.clientsecret = secret;
        config.save(context());
    }

    /**
     * The sync result is not asserted; the main screen is built only after the sync ends.
     */
    private static ActivityMain syncedMain(String company) throws Exception {
        openCompany(company, "ANA");
        syncAll(start(ActivitySync.class, intent(ActivitySync.class)));
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** J5: an empty client id or a wrong secret is told and the screen stays; settings that pass the server test are saved. */
    @Test
    public void settingsSavedAfterServerTestPasses() throws Exception {
        openCompany("Settings Co", "ANA");
        ActivityConfiguration screen = configuration();
        // A value of only spaces counts as empty and is refused with config_error_server.
        field(screen, 2).setText("  ");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        AlertDialog empty = alert(null);
        assertEquals(screen.getString(R.string.config_error_server), message(empty));

        field(screen, 2).setText(server().clientId());
        field(screen, 3).setText("wrong-secret");
        field(screen, 5).setText("15");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // alert(empty) waits for a new dialog, because the first one may still be the latest.
        assertEquals(screen.getString(R.string.config_error_connection), message(alert(empty)));
        // After a failed server test the screen stays open and nothing is saved.
        assertFalse(screen.isFinishing());

        // Only the secret changes; the id and keep-alive typed earlier are still in their fields
        // and are saved with it.
        field(screen, 3).setText(server().clientSecret());
        shadowOf(screen).clickMenuItem(R.id.action_done);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.config_success_new), ShadowToast.getTextOfLatestToast());
        ConfigurationObject saved = ConfigurationObject.getCurrent(context());
        assertEquals(server().clientSecret(), saved.clientsecret);
        // The keep-alive typed as the text 15 is stored as the number 15.
        assertEquals(15, saved.keepalive);
    }

    /** J6: what one company exports, another imports, document types included; without credentials import is refused. */
    @Test
    public void exportedConfigurationComesBackOnImport() throws Exception {
        syncedMain("Export Co");
        // Keep-alive 25 is typed before the screen is recreated, and the import later checks it.
        ActivityController<ActivityConfiguration> turned = Robolectric.buildActivity(ActivityConfiguration.class, intent(ActivityConfiguration.class).putExtra("user", "ANA")).setup();
        field(turned.get(), 5).setText("25");
        // Turned before the export, the screen still sends its document types.
        ActivityConfiguration source = turned.recreate().get();
        shadowOf(source).clickMenuItem(R.id.action_export);
        waitFor(() -> source.getString(R.string.config_serverexport_success).equals(ShadowToast.getTextOfLatestToast()));

        // A second company with blank credentials, so the first import has nothing to authenticate
        // with.
        openCompany("Import Co", "ANA");
        ConfigurationObject blank = ConfigurationObject.getCurrent(context());
        blank.clientid = "";
        blank.clientsecret = "";
        blank.save(context());
        ActivityConfiguration target = configuration();
        shadowOf(target).clickMenuItem(R.id.action_import);
        assertEquals(target.getString(R.string.config_error_mustconfig), message(alert(null)));
        // The refused import leaves the screen without the document types that the import would
        // bring.
        assertFalse(screen(target).contains("Recibo de cobro"));
        field(target, 2).setText(server().clientId());
        field(target, 3).setText(server().clientSecret());
        // The credentials are only typed into the fields, not saved, yet import must use them and
        // bring back keep-alive 25 and the exported document types.
        shadowOf(target).clickMenuItem(R.id.action_import);
        waitFor(() -> target.getString(R.string.config_import_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, ConfigurationObject.getCurrent(context()).keepalive);
        List<String> screen = screen(target);
        assertTrue(screen.toString(), screen.contains("Recibo de cobro") && screen.contains("Factura") && screen.contains("Devolución"));
    }

    /** J7: the device id row shows the id; a tap copies it and tells so, while other rows copy nothing. */
    @Test
    public void deviceIdRowCopiesTheId() throws Exception {
        openCompany("Device Co", "ANA");
        // Robolectric's secure settings supply the id the screen shows.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        ActivityConfiguration screen = configuration();
        ListView list = screen.findViewById(R.id.listView);
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        // Row 2 holds the client id, not the device id, so clicking it must leave the clipboard
        // empty.
        list.performItemClick(null, 2, 0);
        assertFalse(clipboard.hasPrimaryClip());
        list.performItemClick(null, position(screen, "a1b2c3d4e5f60789"), 0);
        assertEquals("a1b2c3d4e5f60789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.config_server_deviceid_copied), ShadowToast.getTextOfLatestToast());
    }

    /** J10: with a wrong secret the media sync fails; then the files come by FTP, and a long press on the media row clears them. */
    @Test
    public void mediaFilesDownloadAndClear() throws Exception {
        syncedMain("Media Co");
        ActivitySync sync = start(ActivitySync.class, intent(ActivitySync.class));
        // With a wrong secret the media job ends in the sync_error alert.
        secret("wrong-secret");
        press(sync, R.string.sync_media_button);
        AlertDialog failed = alert(null);
        assertEquals(sync.getString(R.string.sync_error), message(failed));
        secret(server().clientSecret());
        // alert(failed) skips the error dialog that may still be latest.
        press(sync, R.string.sync_media_button);
        assertEquals(sync.getString(R.string.sync_success), message(alert(failed)));

        DataBaseManager db = Utility.getDataBaseInstance(context());
        List<File> files = new ArrayList<>();
        // Collects each stored media path. After clearing, the list comes back as null rather than
        // as an empty cursor.
        Cursor cursor = db.getMediaList();
        while (cursor.moveToNext()) {
            files.add(new File(new MediaObject(cursor).path));
        }
        cursor.close();
        assertEquals(2, files.size());
        assertTrue(files.get(0).isFile() && files.get(1).isFile());
        ListView list = sync.findViewById(R.id.listView);
        // The media count row is the one right after the media header row.
        int mediaRow = position(sync, sync.getString(R.string.sync_media_header)) + 1;
        assertTrue(texts(rows(list).get(mediaRow)).contains("2"));

        // The long-press listener is called directly with a null view; it must ask with
        // sync_media_clear before anything is deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, mediaRow, 0);
        AlertDialog clear = alert(null);
        assertEquals(sync.getString(R.string.sync_media_clear), message(clear));
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the clearing work run before the files and rows are checked.
        idle();
        assertFalse(files.get(0).exists() || files.get(1).exists());
        assertNull(db.getMediaList());
    }

    /** J16: the device's location reaches the app; a check-in far from the client is refused and offers the client's data; at the client it reaches the server, and leaving sends one check-out. */
    @Test
    public void checkInAtClientAndClientDataOnFailure() throws Exception {
        ActivityMain main = syncedMain("Checkin Co");
        // The main screen asks for fine location when it starts; the grant is then fed back to it
        // by hand.
        assertEquals(Utility.PERMISSION_RESULT_IDENTITY_FINELOCATION, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(Utility.PERMISSION_RESULT_IDENTITY_FINELOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        ConfigurationObject config = ConfigurationObject.getCurrent(context());
        config.allowSyncWithoutCheckin = 1;
        config.save(context());
        ListView menu = main.findViewById(R.id.listView);
        // A payment is opened through the image button of the Recibo de cobro row, and its client
        // picker is answered with C001.
        rows(menu).get(position(main, "Recibo de cobro")).findViewById(R.id.imageButtonAction).performClick();
        ActivityPayment payment = start(ActivityPayment.class, nextStarted(main));
        ClientObject client = new ClientObject(context(), "C001");
        shadowOf(payment).receiveResult(nextStarted(payment), Activity.RESULT_OK, new Intent().putExtra("object", client));

        // A device fix away from the client's stored coordinates.
        fix(19.45, -70.69);
        payment.findViewById(R.id.lineraLayoutCheckin).performClick();
        AlertDialog refused = alert(null);
        // The expected text is formatted with # as its first argument and split there, so only the
        // text around that argument is compared.
        String[] around = payment.getString(R.string.checkin_error_invalid, "#", client.name).split("#");
        assertTrue(message(refused), message(refused).startsWith(around[0]) && message(refused).endsWith(around[1]));
        // The neutral button of the refusal opens the client's data screen.
        refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ActivityShowData data = start(ActivityShowData.class, nextStarted(payment));
        List<String> shown = screen(data);
        assertTrue(shown.toString(), shown.contains(client.name) && shown.contains("001-0000001-1") && shown.contains("809-555-1001"));
        List<View> rows = rows((ListView) data.findViewById(R.id.listView));
        // Sums every bar of each row's chart; the sum must be positive and appear on the screen in
        // currency format.
        float aged = 0;
        for (View row : rows) {
            BarChart chart = row.findViewById(R.id.chartControl);
            BarDataSet bars = chart == null ? null : (BarDataSet) chart.getData().getDataSets().get(0);
            for (int i = 0; bars != null && i < bars.getEntryCount(); i++) {
                aged += bars.getEntryForIndex(i).getY();
            }
        }
        assertTrue(aged > 0);
        assertTrue(shown.contains(Utility.getCurrencyWithFormat(aged)));
        assertTrue(rows.get(rows.size() - 1).findViewById(R.id.imageViewMap) != null);

        // Entries the server holds before this check-in, so the new ones are found by index.
        int before = server().checkins().size();
        // A fix at the client's own coordinates lets the check-in pass.
        fix(client.latitude, client.longitude);
        payment.findViewById(R.id.lineraLayoutCheckin).performClick();
        AlertDialog done = alert(refused);
        assertEquals(payment.getString(R.string.checkin_success, client.name), message(done));
        List<Map<String, String>> checkins = server().checkins();
        assertEquals(before + 1, checkins.size());
        assertEquals("C001", checkins.get(before).get("client"));
        assertEquals("checkin", checkins.get(before).get("action"));
        // The preference holds the checked-in client's id until check-out clears it.
        assertEquals("C001", Utility.getSharedPreference(context(), Utility.CHECKIN_CLIENT));
        System.gc(); // the screen's check-in listener must outlive a collection
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the check-in is accepted, the check-in area hides.
        assertEquals(View.GONE, payment.findViewById(R.id.lineraLayoutCheckin).getVisibility());

        System.gc(); // so is the screen's check-out listener
        // Moving away from the client while checked in triggers one check-out.
        fix(19.45, -70.69);
        waitFor(() -> payment.getString(R.string.checkout_success, client.name).equals(ShadowToast.getTextOfLatestToast()));
        // The check-out is the entry right after the check-in.
        Map<String, String> checkout = server().checkins().get(before + 1);
        assertEquals("checkout", checkout.get("action"));
        assertEquals("C001", checkout.get("client"));
        assertEquals(Utility.getUserLogged(context()).userName, checkout.get("user"));
        assertEquals("", Utility.getSharedPreference(context(), Utility.CHECKIN_CLIENT));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.lineraLayoutCheckin).getVisibility());
        // Moving again with no client checked in must add nothing: after the pause the count is
        // still two over the start.
        fix(19.46, -70.70);
        Thread.sleep(500);
        assertEquals(before + 2, server().checkins().size());
    }

    /** Records what a WebView is posted, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * Static, so the test reads what was last posted without reaching the shadow instance;
         * values persist until the next post.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostedWebView.url = url;
            PostedWebView.data = data;
        }
    }

    /** J20: the report row opens the page posted with the user; its queries are answered from local data and can't change it, a wrong one left out. */
    @Test
    @Config(shadows = PostedWebView.class)
    public void reportPageQueriesLocalData() throws Exception {
        ActivityMain main = syncedMain("Report Co");
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, position(main, "Resumen de documentos"), 0);
        Intent opened = nextStarted(main);
        String url = ((ReportObject) opened.getParcelableExtra("reportObject")).url;
        ActivityReport report = start(ActivityReport.class, opened);
        // The screen must post to the report's own URL, with the user in a form body.
        assertEquals(url, PostedWebView.url);
        assertEquals("smartposuser=ANA", new String(PostedWebView.data));

        WebView web = report.findViewById(R.id.webViewControl);
        // Signalling the page finish makes the screen ask the page for its dataSource through the
        // Android bridge.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("javascript:Android.getData(JSON.stringify(dataSource));", shadowOf(web).getLastLoadedUrl());
        // Fetches the page itself and pulls out its dataSource object literal.
        Matcher page = Pattern.compile("var dataSource = (\\{.*?\\});", Pattern.DOTALL)
                .matcher(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(page.find());
        // Adds a deleting statement and a query on a missing table to the page's own queries.
        JSONObject dataSource = new JSONObject(page.group(1)).put("wipe", "DELETE FROM sale").put("missing", "SELECT x FROM nothing");
        DataBaseManager db = Utility.getDataBaseInstance(context());
        int sales = db.executeQuery("SELECT * FROM sale").getCount();
        Object android = shadowOf(web).getJavascriptInterface("Android");
        // Reached by reflection; setAccessible lets the call through even if the bridge class is
        // not public.
        Method getData = android.getClass().getMethod("getData", String.class);
        getData.setAccessible(true);
        getData.invoke(android, dataSource.toString());
        idle();

        // The answer goes back as a javascript:fillDataSet(...) call carrying one JSON object.
        String sent = shadowOf(web).getLastLoadedUrl();
        assertTrue(sent, sent.startsWith("javascript:fillDataSet(") && sent.endsWith(");"));
        // Strips the fillDataSet( prefix and the trailing ); to leave the JSON argument.
        JSONObject data = new JSONObject(sent.substring("javascript:fillDataSet(".length(), sent.length() - 2));
        // An unchanged sale count shows the DELETE was not carried out.
        assertEquals(sales, db.executeQuery("SELECT * FROM sale").getCount());
        // Each named query must return as many rows as the same SQL run locally.
        for (String name : new String[]{"sales", "payments"}) {
            Cursor local = db.executeQuery(dataSource.getString(name));
            assertEquals(local.getCount(), data.getJSONArray(name).length());
            local.close();
        }
        assertEquals("FAC", data.getJSONArray("sales").getJSONObject(0).getString("document"));
        // The failing query is left out instead of failing the whole answer.
        assertFalse(data.has("missing"));
    }
}
