/*
 * Exercises sale documents under Robolectric against one local database. newSale builds a two-line
 * document, createDocument and updateDocument write it, stored reads it back by reference and
 * reloads its lines, and sync runs a SyncManager until one of its listener callbacks fires. The
 * quotation test runs its steps in a fixed order, each depending on the state the previous one
 * left: full sync, create, edit, sync, re-sync, delete, then a refused sync after the stored
 * secret is changed. The second test inserts items directly and reads an item search one row at a
 * time.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.eldarex.smartseller.activities.ActivitySync;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.managers.SyncManager;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.utilities.EldaRexSyncListener;
import com.eldarex.smartseller.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    /**
     * Passed both when writing a document and when reloading its lines, so stored reads lines back
     * under the same type they were written with.
     */
    private static final String QUOTATION = "TRANSACTION_TYPE_SALE_QUOTATION";

    /** A document for client C002 with 3 x item 1001 (250) and 2 x item 1003 (100), taxed. */
    private static SaleObject newSale(String document) {
        SaleObject sale = new SaleObject();
        sale.document = document;
        sale.client = new ClientObject(context(), "C002");
        sale.seller = new BoundObject(context(), "1", "BOUND_TYPE_SELLER");
        sale.wherehouse = new BoundObject(context(), "01", "BOUND_TYPE_WHEREHOUSE");
        sale.paymentType = new PaymentTypeObject(context(), "CO");
        sale.currencyType = new BoundObject(context(), "DOP", "BOUND_TYPE_CURRENCY");
        sale.currencyRate.value = 1;
        sale.taxRate.value = 1;
        // Each row is an item code and a quantity as text, parsed below.
        for (String[] line : new String[][]{{"1001", "3"}, {"1003", "2"}}) {
            DetailSaleObject detail = new DetailSaleObject(new ItemObject(context(), line[0]));
            detail.quantity = Integer.parseInt(line[1]);
            // Must follow the quantity assignment, since the line total is computed from it; the
            // edit step in the test repeats the same pair.
            detail.calculateTotal();
            sale.details.add(detail);
        }
        return sale;
    }

    /**
     * Returns null when getSaleDocument gives no cursor, which the delete step relies on.
     * Otherwise it reads the first row into a SaleObject, closes the cursor, and then fills the
     * lines through loadDetails rather than from the header row.
     */
    private static SaleObject stored(String reference) {
        Cursor cursor = Utility.getDataBaseInstance(context()).getSaleDocument("", reference);
        if (cursor == null) return null;
        cursor.moveToFirst();
        SaleObject sale = new SaleObject(context(), cursor);
        cursor.close();
        sale.loadDetails(context(), QUOTATION);
        return sale;
    }

    /** Syncs the sale as a caller would and returns which listener call ended it, and its response. */
    private static Object[] sync(Activity host, SaleObject sale, boolean isNew) throws Exception {
        // Slot 0 receives the outcome ("fail", "duplicate" or "complete") and slot 1 the response;
        // OnSyncStart sets neither, so only an ending callback releases the wait below.
        Object[] result = new Object[2];
        SyncManager syncManager = new SyncManager(host);
        syncManager.setEldaRexSyncListener(new EldaRexSyncListener() {
            public void OnSyncStart() {
            }

            public void OnSyncFail(ResponseObject response) {
                // The response is stored before the outcome because waitFor watches only slot 0,
                // so the response is already in place when the wait ends.
                result[1] = response;
                result[0] = "fail";
            }

            public void OnSyncDuplicate(ResponseObject response) {
                result[1] = response;
                result[0] = "duplicate";
            }

            public void OnSyncComplete(ResponseObject response) {
                result[1] = response;
                result[0] = "complete";
            }
        });
        syncManager.syncSale(sale, isNew);
        waitFor(() -> result[0] != null);
        return result;
    }

    /** J23: a quotation is stored, edited, synced (id, number), re-synced as a duplicate and deleted; a wrong secret fails and keeps it local. */
    @Test
    public void j23QuotationIsStoredEditedSyncedAndDeleted() throws Exception {
        openCompany("Sales Co", "SARA");
        ActivitySync host = start(ActivitySync.class, intent(ActivitySync.class));
        assertEquals(200, syncAll(host).responseCode);

        SaleObject sale = newSale("COT");
        sale.createDocument(context(), QUOTATION);
        SaleObject saved = stored(sale.reference);
        // 3 x 250 + 2 x 100 gives 950 before tax; the stored 1121 is 950 x 1.18. A document not
        // yet sent keeps sync at 0.
        assertEquals(1121f, saved.total, 0.01);
        assertEquals(2, saved.details.size());
        assertEquals(0, saved.sync);

        // The second line goes from 2 to 4 units: 750 + 400 = 1150, and 1150 x 1.18 = 1357, which
        // is what the stored copy must show after updateDocument.
        sale.details.get(1).quantity = 4;
        sale.details.get(1).calculateTotal();
        sale.updateDocument(context(), QUOTATION);
        assertEquals(1357f, stored(sale.reference).total, 0.01);

        // isNew is false because the document is already stored. A complete sync must write the
        // server's identity and number into the local row and set sync to 1, leaving the total and
        // both lines as they were.
        Object[] first = sync(host, sale, false);
        assertEquals("complete", first[0]);
        SaleObject onServer = (SaleObject) ((ResponseObject) first[1]).object;
        saved = stored(sale.reference);
        assertFalse(saved.identity.isEmpty());
        assertEquals(onServer.identity, saved.identity);
        assertTrue(saved.number > 0 && saved.number == onServer.number);
        assertEquals(1, saved.sync);
        assertEquals(1357f, saved.total, 0.01);
        assertEquals(2, saved.details.size());

        // Sending the same document again ends in OnSyncDuplicate with code 506, and the response
        // still carries the identity the server gave the first time.
        Object[] again = sync(host, sale, false);
        assertEquals("duplicate", again[0]);
        assertEquals(506, ((ResponseObject) again[1]).responseCode);
        assertEquals(onServer.identity, ((SaleObject) ((ResponseObject) again[1]).object).identity);

        // Deleted through the re-read copy; stored then gets no cursor and returns null.
        saved.deleteDocument(context());
        assertNull(stored(sale.reference));

        // Only the stored secret changes, so the next sync is refused. The new invoice is sent
        // with isNew true.
        ConfigurationObject configuration = ConfigurationObject.getCurrent(context());
        configuration.clientsecret = "wrong-secret";
        configuration.save(context());
        SaleObject refused = newSale("FAC");
        Object[] failed = sync(host, refused, true);
        assertEquals("fail", failed[0]);
        String message = Utility.buildErrorSyncMessage(host, (ResponseObject) failed[1]);
        // The built message starts with the error_610 text and must also carry the server's own
        // refusal text.
        assertTrue(message, message.startsWith(host.getString(R.string.error_610)));
        assertTrue(message, message.contains("Invalid company id or secret"));
        // Even after the refusal, a local copy of the new document exists, still with sync 0.
        assertEquals(0, stored(refused.reference).sync);
    }

    /** An item search read page by page comes in rank order, then by description, with none skipped. */
    @Test
    public void itemSearchPagesFollowTheRanking() throws Exception {
        openCompany("Items Co", "IVAN");
        DataBaseManager db = Utility.getDataBaseInstance(context());
        for (String[] item : new String[][]{{"2", "Harina de trigo"}, {"1002", "Aceite vegetal 1 gal"}, {"1003", "Azúcar crema 2 lb"}}) {
            db.insertItem(item[0], "", item[1], 1, 1, 0, 1, "", 1, 1, 1, 1, "", "1");
        }
        List<String> found = new ArrayList<>();
        // Paging key before any row is read; after each page it becomes that row's description.
        String last = "0";
        // Each call asks for one row after the previous description. The loop stops when
        // getItemList returns null or after five rows, so paging that repeats rows ends instead of
        // looping. page.close runs as the loop update, after the body has read the row.
        for (Cursor page; found.size() < 5 && (page = db.getItemList("2", 1, last, 1, new ArrayList<>(), "01")) != null; page.close()) {
            page.moveToFirst();
            last = page.getString(page.getColumnIndex("description"));
            found.add(last);
        }
        // Code 2 must come first, then the other two by description; a fourth entry would mean a
        // row came back twice.
        assertEquals(Arrays.asList("Harina de trigo", "Aceite vegetal 1 gal", "Azúcar crema 2 lb"), found);
    }
}
