/*
 * Tests that JSON record lists streamed through the app's loaders for clients, items, sales,
 * charges and payments land whole in the database, and that a sync later removes records the
 * server does not list. feed walks the array with Jackson and passes the parser to one loader call
 * per record. It also checks that each call leaves the parser on that record's closing brace. row
 * then reads back the first row of a query as one pipe-joined string. Each test first opens a new
 * company with openCompany, so it starts from a fresh app state. The last test drives ActivitySync
 * twice, once as a full sync and once with a list row ticked.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.ServerJobsTest.alert;
import static com.eldarex.smartseller.ServerJobsTest.message;
import static com.eldarex.smartseller.ServerJobsTest.press;
import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldarex.smartseller.activities.ActivitySync;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.utilities.Utility;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Rules of the streamed lists (clients, items, sales, charges, payments) that J9, J11 and J23 rest on. */
@RunWith(RobolectricTestRunner.class)
public class StreamParsingTest {

    /**
     * A loader may hand back a different parser from the one it got; feed carries the returned one
     * on to the next record.
     */
    interface Record {
        JsonParser load(JsonParser parser, DataBaseManager db) throws Exception;
    }

    /** Streams a list (single quotes for double) through a record loader; each record must end on its own END_OBJECT. */
    private static void feed(String list, Record record) throws Exception {
        // Swapping quotes lets the JSON be written in Java strings without escapes, but it turns
        // every apostrophe into a double quote, so test values cannot contain one.
        JsonParser parser = new JsonFactory().createParser(list.replace('\'', '"'));
        assertEquals(JsonToken.START_ARRAY, parser.nextToken());
        // The loop runs once per record; after the last record the next token is END_ARRAY, which
        // ends it.
        while (parser.nextToken() == JsonToken.START_OBJECT) {
            parser = record.load(parser, Utility.getDataBaseInstance(context()));
            // This fails if a loader stops inside its record or reads on into the next one, for
            // example by leaving a nested location or detail array unclosed.
            assertEquals(JsonToken.END_OBJECT, parser.currentToken());
        }
        // Together with the next check, this requires the input to be exactly one array with
        // nothing after it.
        assertEquals(JsonToken.END_ARRAY, parser.currentToken());
        assertNull(parser.nextToken());
    }

    /** The first row of a query, its columns joined by "|"; null without rows. */
    private static String row(String sql) {
        Cursor cursor = Utility.getDataBaseInstance(context()).executeQuery(sql);
        // A null cursor from executeQuery yields null rather than a string.
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // StringBuilder writes a null column as the text "null", so the columns "a" and null
            // give "a|null".
            row.append(i == 0 ? "" : "|").append(cursor.getString(i));
        }
        cursor.close();
        return row.toString();
    }

    /** Clients keep the fields after their nested location; items those after their images, and each item its own images. */
    @Test
    public void recordsAreReadAroundNestedLocationAndImages() throws Exception {
        openCompany("Parse Co", "ANA");
        // Collects the tags the client loader is given; the category check further down expects
        // the loaded tags to reach the category table.
        ArrayList<String> tags = new ArrayList<>();
        // K1 puts its nested location before all its other fields, so the loader must leave that
        // object and still read name and the fields after it; K2 has no location at all.
        feed("[{'id':'K1','location':{'address':'Calle 1','latitude':18.5,'longitude':-69.75},'name':'Despues','identification':'X-1',"
                + "'phone':'555','active':1,'seller':' 1, 2','preferredPaymentType':'CR30','taxExemption':12.5,'tags':'Norte, Sur,Norte'},"
                + "{'id':'K2','name':'Sin ubicacion','active':0,'seller':'','tags':'Sur'}]",
                (parser, db) -> new ClientObject().loadFromParser(parser, db, tags, false));
        // The seller value ' 1, 2' is expected back as ',1,2,', with spaces dropped and commas
        // around every entry; phone lands in the telephone column, and address and coordinates
        // come from the location.
        assertEquals("Despues|X-1|Calle 1|555|1|18.5|-69.75|,1,2,|CR30|12.5", row("SELECT name, identification, address, telephone, active, "
                + "latitude, longitude, seller, preferredPaymentType, taxExemption FROM client WHERE id = 'K1'"));
        // Without a location the latitude is expected as 0, and active 0 is kept rather than
        // defaulted.
        assertEquals("Sin ubicacion|0|0", row("SELECT name, active, latitude FROM client WHERE id = 'K2'"));
        // The tags 'Norte, Sur,Norte' and 'Sur' must give exactly two categories, Norte and Sur,
        // so tags are trimmed and duplicates dropped across both clients.
        assertEquals("2|Norte,Sur", row("SELECT COUNT(*), GROUP_CONCAT(category) FROM category WHERE entity = 'CELLTYPE_CLIENT'"));

        // I1's images array comes before description, price and active; I2 has an empty array.
        feed("[{'id':'I1','reference':'R1','images':['https://x/a.png','https://x/b.png'],'description':'Despues','price':10.5,'active':1,'tags':'G'},"
                + "{'id':'I2','images':[],'description':'Sin imagenes','price':2,'active':1}]",
                (parser, db) -> new ItemObject().loadFromParser(parser, db, new ArrayList<>(), false));
        assertEquals("R1|Despues|10.5|1", row("SELECT reference, description, price, active FROM item WHERE id = 'I1'"));
        assertEquals("Sin imagenes", row("SELECT description FROM item WHERE id = 'I2'"));
        // Both of I1's URLs are stored, and MIN picks a.png; the next line checks that none of
        // them were attached to I2.
        assertEquals("2|https://x/a.png", row("SELECT COUNT(*), MIN(url) FROM itemimage WHERE id = 'I1'"));
        assertEquals("0", row("SELECT COUNT(*) FROM itemimage WHERE id = 'I2'"));
    }

    /** Sales and payments keep every line of their detail and the fields after it; charges keep their balance fields. */
    @Test
    public void documentsAreReadWithTheirDetail() throws Exception {
        openCompany("Documents Co", "ANA");
        // S1's detail array sits between total and the comment and user fields, so those last two
        // prove that reading resumes after the array.
        feed("[{'id':'S1','document':'FAC','documentnumber':7,'reference':'FAC-A-7','clientid':'C001','total':118,"
                + "'detail':[{'id':1,'documentid':'S1','itemid':'1001','quantity':2,'price':50,'total':100},"
                + "{'id':2,'documentid':'S1','itemid':'1002','quantity':1,'price':18,'total':18}],'comment':'tras detalle','user':'ANA'},"
                + "{'id':'S2','document':'COT','documentnumber':8,'total':5,'detail':[],'comment':'vacia'}]",
                (parser, db) -> new SaleObject().loadFromParser(parser, db, false));
        // A record loaded here is expected with sync 1.
        assertEquals("FAC|7|C001|118|1|tras detalle|ANA", row("SELECT document, documentnumber, clientid, total, sync, comment, user FROM sale WHERE id = 'S1'"));
        // The two detail lines total 100 + 18 = 118, which matches the sale's total.
        assertEquals("2|118", row("SELECT COUNT(*), SUM(total) FROM saledetail WHERE documentid = 'S1'"));
        assertEquals("COT|vacia", row("SELECT document, comment FROM sale WHERE id = 'S2'"));

        // D2 has no comment or refund, so a record may omit trailing fields.
        feed("[{'id':'D1','document':'FAC','documentnumber':7,'clientid':'C001','total':118,'paid':18,'comment':'c','refund':10},"
                + "{'id':'D2','document':'FAC','documentnumber':9,'clientid':'C002','total':50,'paid':0}]",
                (parser, db) -> new ChargesObject().loadFromParser(parser, db, false));
        assertEquals("C001|118|18|10|1", row("SELECT clientid, total, paid, refund, sync FROM charges WHERE id = 'D1'"));
        assertEquals("C002|50", row("SELECT clientid, total FROM charges WHERE id = 'D2'"));

        feed("[{'id':'P1','document':'REC','documentnumber':3,'clientid':'C001','paymenttypeid':'CO','total':60,"
                + "'detail':[{'primarydocumentid':'P1','relateddocumentid':'D1','total':40,'discount':2},"
                + "{'primarydocumentid':'P1','relateddocumentid':'D2','total':20}],'editable':true,'comment':'tras detalle'},"
                + "{'id':'P2','document':'REC','documentnumber':4,'clientid':'C002','total':5,'detail':[]}]",
                (parser, db) -> new PaymentObject().loadFromParser(parser, db, false));
        // editable true is stored as 1.
        assertEquals("REC|3|60|1|1|tras detalle", row("SELECT document, documentnumber, total, sync, editable, comment FROM payment WHERE id = 'P1'"));
        // The lines total 40 + 20 = 60, and the discount sum is 2 because the second line has no
        // discount.
        assertEquals("2|60|2", row("SELECT COUNT(*), SUM(total), SUM(discount) FROM paymentdetail WHERE primaryDocumentId = 'P1'"));
        assertEquals("C002", row("SELECT clientid FROM payment WHERE id = 'P2'"));
    }

    /** Documents numbered on a device (yyyyMMddHHmmssSSS, past the int range) are read, and a receipt line keeps its tax. */
    @Test
    public void deviceNumberedDocumentsAndReceiptTaxAreRead() throws Exception {
        openCompany("Numbers Co", "ANA");
        // 20261218102548123 is far above the int maximum of 2147483647, so each loader must read
        // the number as a long.
        feed("[{'id':'S9','document':'FAC','documentnumber':20261218102548123,'total':5,'detail':[]}]",
                (parser, db) -> new SaleObject().loadFromParser(parser, db, false));
        feed("[{'id':'D9','document':'FAC','documentnumber':20261218102548123,'clientid':'C001','total':5}]",
                (parser, db) -> new ChargesObject().loadFromParser(parser, db, false));
        feed("[{'id':'P9','document':'REC','documentnumber':20261218102548123,'clientid':'C001','total':5,"
                + "'detail':[{'primarydocumentid':'P9','relateddocumentid':'D9','total':5,'tax':0.75}]}]",
                (parser, db) -> new PaymentObject().loadFromParser(parser, db, false));
        for (String table : new String[]{"sale", "charges", "payment"}) {
            // LIKE '_9' matches S9, D9 and P9 in their own tables; the table name is the assertion
            // message, so a failure names the table.
            assertEquals(table, "20261218102548123", row("SELECT documentnumber FROM " + table + " WHERE id LIKE '_9'"));
        }
        assertEquals("0.75", row("SELECT tax FROM paymentdetail WHERE primaryDocumentId = 'P9'"));
    }

    /** Records the server no longer lists go, by a full and by a smart sync; an unsent local sale stays. */
    @Test
    public void recordsLeftOutByTheServerAreRemoved() throws Exception {
        openCompany("Removal Co", "ANA");
        // L1 is the local sale whose reference and sync 0 must survive both rounds.
        feed("[{'id':'L1','document':'FAC','reference':'FAC-ANA-1','clientid':'C001'}]",
                (parser, db) -> new SaleObject().loadFromParser(parser, db, false));
        // Carries each round's result dialog into the next call to alert.
        AlertDialog last = null;
        // The first round syncs everything; the second ticks a row of the sync list first.
        for (boolean smart : new boolean[]{false, true}) {
            // The ZZ9 records are seeded again in every round, because the round before is
            // expected to have removed them.
            feed("[{'id':'ZZ9','name':'Viejo','active':1}]", (parser, db) -> new ClientObject().loadFromParser(parser, db, new ArrayList<>(), false));
            feed("[{'id':'ZZ9','description':'Viejo','images':['https://x/z.png']}]", (parser, db) -> new ItemObject().loadFromParser(parser, db, new ArrayList<>(), false));
            feed("[{'id':'ZZ9','document':'FAC','clientid':'C001','total':9}]", (parser, db) -> new ChargesObject().loadFromParser(parser, db, false));
            feed("[{'id':'ZZ9','document':'FAC','reference':'FAC-old','total':9}]", (parser, db) -> new SaleObject().loadFromParser(parser, db, false));
            feed("[{'id':'ZZ9','document':'REC','clientid':'C001','total':9}]", (parser, db) -> new PaymentObject().loadFromParser(parser, db, false));

            ActivitySync sync = start(ActivitySync.class, intent(ActivitySync.class));
            if (smart) {
                // Clicks the check control of the second row (index 1) of the sync screen's list.
                rows((ListView) sync.findViewById(R.id.listView)).get(1).findViewById(R.id.checkControl).performClick();
            }
            press(sync, R.string.sync_button);
            last = alert(last);
            assertEquals(sync.getString(R.string.sync_success), message(last));
            for (String table : new String[]{"client", "item", "charges", "sale", "payment"}) {
                // ZZ9 must be gone from all five tables.
                assertEquals(table, "0", row("SELECT COUNT(*) FROM " + table + " WHERE id = 'ZZ9'"));
            }
            // Client C001 and sale 5001 with its two detail lines must still be there after the
            // sync.
            assertEquals("Colmado La Esquina", row("SELECT name FROM client WHERE id = 'C001'"));
            assertEquals("5001|2", row("SELECT documentid, COUNT(*) FROM saledetail WHERE documentid = '5001'"));
            assertEquals("FAC-ANA-1|0", row("SELECT reference, sync FROM sale WHERE id = 'L1'"));
        }
    }
}
