/*
 * Tests that run the app's sync against the shared test server. The first test calls SyncManager
 * directly through syncAll and checks that every list query then returns a cursor. The other two
 * press the sync button on ActivitySync and follow the dialogs. One checks that a higher server
 * version stops the sync and opens the store. The other checks that a wrong secret fails with
 * error 601 and that a retry with the right secret succeeds.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.ServerJobsTest.alert;
import static com.eldarex.smartseller.ServerJobsTest.message;
import static com.eldarex.smartseller.ServerJobsTest.press;
import static com.eldarex.smartseller.ServerJobsTest.secret;
import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import com.eldarex.smartseller.activities.ActivitySync;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** J9: a full sync fills every table from the server. */
    @Test
    public void fullSyncFillsEveryTable() throws Exception {
        openCompany("Sync Co", "ANA");
        ActivitySync sync = start(ActivitySync.class, intent(ActivitySync.class));
        ResponseObject response = syncAll(sync);
        // Prints the response code and error text, so a failing run shows why before the assertion
        // below trips.
        System.out.println("SYNC " + response.responseCode + " " + Utility.buildErrorSyncMessage(sync, response));
        assertEquals(200, response.responseCode);
        DataBaseManager db = Utility.getDataBaseInstance(context());
        for (Cursor cursor : new Cursor[]{db.getClientList(), db.getCurrencyList(), db.getPaymentTypeList(), db.getSellerList(), db.getWhereHouseList(), db.getAllTransactions(), db.getReportsList()}) {
            assertNotNull(cursor);
            cursor.close();
        }
    }

    /** J9: a server announcing a newer version stops the sync with the update dialog; its button opens the store. */
    @Test
    public void newerServerVersionForcesUpdateDialog() throws Exception {
        openCompany("Version Co", "ANA");
        // The server is shared by every test, so the finally block puts its version back to 585
        // even if an assertion fails.
        server().setVersionCode(999);
        try {
            ActivitySync sync = start(ActivitySync.class, intent(ActivitySync.class));
            press(sync, R.string.sync_button);
            AlertDialog dialog = alert(null);
            assertEquals(sync.getString(R.string.sync_version) + " v5.8.5 (999)", message(dialog));
            // A null client list shows that the sync stopped before loading any data.
            assertNull(Utility.getDataBaseInstance(context()).getClientList());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent store = nextStarted(sync);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link must end with the app's package id.
            assertTrue(store.getDataString().endsWith("id=com.eldarex.smartseller"));
        } finally {
            server().setVersionCode(585);
        }
    }

    /** J9: a wrong company secret fails the sync with the error message; once fixed, the retry completes. */
    @Test
    public void wrongSecretFailsSyncAndRetryCompletes() throws Exception {
        openCompany("Secret Co", "LUIS");
        secret("wrong-secret");
        ActivitySync sync = start(ActivitySync.class, intent(ActivitySync.class));
        press(sync, R.string.sync_button);
        AlertDialog failed = alert(null);
        // The message must begin with the error_601 text followed by ". Código de error 601."; the
        // full message is the assertion message.
        assertTrue(message(failed), message(failed).startsWith(sync.getString(R.string.error_601) + ". Código de error 601."));
        assertNull(Utility.getDataBaseInstance(context()).getClientList());

        // The correct secret is restored before the retry button is pressed, so the retry can
        // authenticate.
        secret(server().clientSecret());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(sync.getString(R.string.sync_success), message(alert(failed)));
        assertNotNull(Utility.getDataBaseInstance(context()).getClientList());
    }
}
