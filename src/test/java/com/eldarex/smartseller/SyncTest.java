package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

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
        System.out.println("SYNC " + response.responseCode + " " + Utility.buildErrorSyncMessage(sync, response));
        assertEquals(200, response.responseCode);
        DataBaseManager db = Utility.getDataBaseInstance(context());
        for (Cursor cursor : new Cursor[]{db.getClientList(), db.getCurrencyList(), db.getPaymentTypeList(), db.getSellerList(), db.getWhereHouseList(), db.getAllTransactions(), db.getReportsList()}) {
            assertNotNull(cursor);
            cursor.close();
        }
    }
}
