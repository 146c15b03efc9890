/*
 * Walks the receipt workflow end to end through Robolectric. Credit sales are posted to the server
 * and synced down as open charges. They are then paid from `ActivityPayment` through its pickers
 * for client, payment type, currency, rate and comment, and through `ActivityCharges` for each
 * charge line. The `drive` helper takes the intent the caller just started, runs that screen, lets
 * a lambda act on it and hands the result back, so nested screens chain as they do on a device.
 * Assertions read the stored payment and charges from the company database and the texts shown on
 * screen and in dialogs.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldarex.smartseller.activities.ActivityCharges;
import com.eldarex.smartseller.activities.ActivityComment;
import com.eldarex.smartseller.activities.ActivityMain;
import com.eldarex.smartseller.activities.ActivityPayment;
import com.eldarex.smartseller.activities.ActivityRate;
import com.eldarex.smartseller.activities.ActivitySearch;
import com.eldarex.smartseller.activities.ActivitySync;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.Connection;
import com.eldarex.smartseller.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/** J11 (take a payment), its pickers, J12 (apply to a charge) and J17 (comment). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** Credit sales booked on the server today by the logged user: each gives the client a charge. */
    private static void creditSales(String client, float... totals) throws Exception {
        // Each sale is sent with the logged user and a reference made of user and total, so two
        // totals never share one; the tax is the 18 percent part of a gross total, e.g. 1180 gives
        // 180 and 590 gives 90.
        String user = Utility.getUserLogged(context()).userName;
        for (float total : totals) {
            SaleObject sale = new SaleObject();
            sale.document = "FAC";
            sale.reference = "FAC-" + user + "-" + total;
            sale.client.identity = client;
            sale.paymentType.identity = "CR30";
            sale.currencyType.identity = "DOP";
            sale.currencyRate.value = 1;
            sale.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            sale.taxTotal = Utility.roundValue(total * 18 / 118);
            sale.total = total;
            sale.user = user;
            // Any answer other than 200 fails the test here, before charges are expected on the
            // device.
            assertEquals(200, Connection.syncSale(context(), sale).responseCode);
        }
    }

    /** The logged user's open charges of a client, oldest first, as the device stores them. */
    private static List<ChargesObject> charges(String client) {
        List<ChargesObject> list = new ArrayList<>();
        // A null cursor from getCharges yields an empty list instead of an error.
        Cursor cursor = Utility.getDataBaseInstance(context()).getCharges(client, 100, 0, "", Utility.getUserLogged(context()).userName);
        while (cursor != null && cursor.moveToNext()) {
            list.add(new ChargesObject(context(), cursor));
        }
        return list;
    }

    private static float paid(String chargeId) {
        // The charge must exist, since moveToFirst is not checked; paid is read from the stored
        // row, not from any object in memory.
        Cursor cursor = Utility.getDataBaseInstance(context()).getCharge(chargeId);
        cursor.moveToFirst();
        return new ChargesObject(context(), cursor).paid;
    }

    /** Starts the screen the caller asked for, lets the user act on it, and hands its result back. */
    private static <T extends Activity> T drive(Activity caller, Class<T> screenClass, Consumer<T> user) {
        // The started intent must target screenClass, so a screen opened in the wrong order fails
        // here.
        Intent asked = nextStarted(caller);
        assertEquals(screenClass.getName(), asked.getComponent().getClassName());
        T screen = start(screenClass, asked);
        user.accept(screen);
        // Every action driven here must end the screen, and its code and result intent go back to
        // the caller just as onActivityResult would on a device.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Taps the first row of a list that shows the text. */
    static void pick(Activity activity, String text) {
        // The row view and its index are passed to performItemClick as view, position and id; when
        // nothing matches, the error lists the texts on screen.
        ListView list = activity.findViewById(R.id.listView);
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (texts(rows.get(i)).contains(text)) {
                list.performItemClick(rows.get(i), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Row 1 of the rate form holds the value, and action_done returns it.
     */
    private static void rate(ActivityRate rate, String value) {
        ((EditText) rows((ListView) rate.findViewById(R.id.listView)).get(1).findViewById(R.id.editTextValue)).setText(value);
        shadowOf(rate).clickMenuItem(R.id.action_done);
    }

    /**
     * Amounts the screen refuses, such as an empty one or more than the balance, leave it open
     * with the payvalue error dialog.
     */
    private static void pay(ActivityCharges charges, String amount) {
        ((EditText) charges.findViewById(R.id.editTextPay)).setText(amount);
        shadowOf(charges).clickMenuItem(R.id.action_done);
    }

    private static List<String> dialog() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PaymentObject storedPayment(String client) {
        // Exactly one REC payment of the logged user for the client must exist today; its lines
        // are loaded separately through loadDetails.
        Cursor cursor = Utility.getDataBaseInstance(context()).getCurrentDayPaymentsWithDocumentType("REC", Utility.getUserLogged(context()).userName, client);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        PaymentObject payment = new PaymentObject(context(), cursor);
        payment.loadDetails(context());
        return payment;
    }

    /** J11: a receipt from the main screen's REC cell, every field picked, saved on the device, then opened from the main list and synced. */
    @Test
    public void receiptIsTakenSavedAndSynced() throws Exception {
        openCompany("Cobros J11", "COBRADOR11");
        // Two credit sales give C003 two charges; location permission and a fixed position are set
        // so the client search shows its near option.
        creditSales("C003", 1180, 590);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        // syncAll pulls the charges down, and pausing and resuming ActivityMain makes its list
        // reload before the charges are read.
        assertEquals(200, syncAll(main).responseCode);
        controller.pause().resume();
        List<ChargesObject> open = charges("C003");
        assertEquals(2, open.size());
        String first = open.get(0).identity, second = open.get(1).identity;
        fix(18.4539, -69.3086);

        // The action button on the main list's receipt row starts ActivityPayment, which opens the
        // client search at once; the typed text narrows the list.
        for (View row : rows((ListView) main.findViewById(R.id.listView))) {
            if (texts(row).contains("Recibo de cobro")) {
                row.findViewById(R.id.imageButtonAction).performClick();
            }
        }
        ActivityPayment payment = start(ActivityPayment.class, nextStarted(main));
        drive(payment, ActivitySearch.class, search -> {
            assertTrue(screen(search).contains(search.getString(R.string.search_near)));
            ((EditText) search.findViewById(R.id.editTextValue)).setText("Farmacia");
            pick(search, "Farmacia Central");
        });
        assertEquals("Farmacia Central", shown(payment, R.id.textViewClientName));
        // Saving with a client but no detail lines must show the missing-detail error.
        shadowOf(payment).clickMenuItem(R.id.action_done);
        assertTrue(dialog().contains(payment.getString(R.string.document_error_detail_content)));

        ListView list = payment.findViewById(R.id.listView);
        // Row 1 holds the payment type: picking a check opens a date picker and then a dialog for
        // the check number, and idle lets each dialog appear before it is read; DatePicker months
        // start at 0, so month 0 becomes 2030-01-15.
        rows(list).get(1).findViewById(R.id.linearLayoutContainerLeft).performClick();
        drive(payment, ActivitySearch.class, search -> pick(search, "Cheque"));
        idle();
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog check = (AlertDialog) latestDialog();
        ((EditText) check.findViewById(R.id.editTextValue)).setText("CK-881");
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Row 2's left side picks the currency and its right side the rate; linearLayoutAdditional
        // sets the additional amount, and row 3 opens the comment.
        rows(list).get(2).findViewById(R.id.linearLayoutContainerLeft).performClick();
        drive(payment, ActivitySearch.class, search -> pick(search, "Dólar estadounidense"));
        rows(list).get(2).findViewById(R.id.linearLayoutContainerRight).performClick();
        drive(payment, ActivityRate.class, rate -> rate(rate, "59.5"));
        payment.findViewById(R.id.linearLayoutAdditional).performClick();
        drive(payment, ActivityRate.class, rate -> rate(rate, "25"));
        list.performItemClick(null, 3, 3);
        drive(payment, ActivityComment.class, comment -> {
            ((EditText) comment.findViewById(R.id.editTextNote)).setText("Abono con cheque");
            shadowOf(comment).clickMenuItem(R.id.action_done);
        });

        // Row 4 adds a charge line: 5000 on the first charge is refused with the payvalue error
        // and 300 is accepted, then the second charge takes 100.
        rows(list).get(4).findViewById(R.id.imageButtonAction).performClick();
        drive(payment, ActivityCharges.class, charges -> {
            drive(charges, ActivitySearch.class, search -> pick(search, first));
            pay(charges, "5000");
            assertTrue(dialog().contains(charges.getString(R.string.document_error_payvalue_content)));
            pay(charges, "300");
        });
        rows(list).get(4).findViewById(R.id.imageButtonAction).performClick();
        drive(payment, ActivityCharges.class, charges -> {
            drive(charges, ActivitySearch.class, search -> pick(search, second));
            pay(charges, "100");
        });
        // 300 + 100 + 25 additional gives 425, shown in the chosen currency.
        assertEquals("US$425.00", shown(payment, R.id.textViewGrandTotal));

        shadowOf(payment).clickMenuItem(R.id.action_done);
        // Saving stores the receipt with sync 0 and raises each charge's paid amount by what was
        // applied to it.
        PaymentObject saved = storedPayment("C003");
        assertEquals(0, saved.sync);
        assertEquals(2, saved.details.size());
        assertEquals(open.get(0).paid + 300, paid(first), 0.001);
        assertEquals(open.get(1).paid + 100, paid(second), 0.001);

        // Back on the main list, the saved receipt is listed; touched, it opens to be synced.
        controller.pause().resume();
        // The saved receipt is found on the main list by its reference and reopened; action_sync
        // sends it, and the test waits for the single-document dialog.
        pick(main, saved.reference);
        ActivityPayment reopened = start(ActivityPayment.class, nextStarted(main));
        shadowOf(reopened).clickMenuItem(R.id.action_sync);
        waitFor(() -> dialog().contains(reopened.getString(R.string.sync_single_document)));
        PaymentObject synced = storedPayment("C003");
        // After sync the stored payment is marked 1, gets a positive number and keeps every picked
        // value; the paid amounts must not move again, so syncing does not apply the payment
        // twice.
        assertEquals(1, synced.sync);
        assertTrue(synced.number > 0);
        assertTrue(dialog().contains("Documento " + synced.identity));
        assertEquals(saved.reference, synced.reference);
        assertEquals(2, synced.details.size());
        assertEquals(425, synced.total, 0.001);
        assertEquals("USD", synced.currencyType.identity);
        assertEquals(59.5, synced.currencyRate.value, 0.001);
        assertEquals(25, synced.additionaltotal.value, 0.001);
        assertEquals("CK", synced.paymentType.identity);
        assertEquals("2030-01-15", synced.paymethoddue);
        assertEquals("CK-881", synced.checknumber);
        assertEquals("Abono con cheque", synced.comment);
        controller.pause().resume();
        assertTrue(screen(main).contains(synced.identity));
        assertEquals(open.get(0).paid + 300, paid(first), 0.001);
        assertEquals(open.get(1).paid + 100, paid(second), 0.001);
    }

    /** J11/J12 pickers: each kind gives back its model by celltype, the search text filters, home cancels. */
    @Test
    public void pickersFilterAndReturnTheModelOrCancel() throws Exception {
        openCompany("Cobros pickers", "COBRADOR13");
        creditSales("C002", 236, 118);
        assertEquals(200, syncAll(start(ActivitySync.class, intent(ActivitySync.class))).responseCode);
        TransactionObject rec = TransactionObject.getNewTransactionObjectFromDocument(context(), "REC");
        DetailPaymentObject line = new DetailPaymentObject();
        line.primaryDocument.client.identity = "C002";
        String charge = charges("C002").get(1).identity;
        // Each row gives the object that sets the picker kind, the search text, a text the match
        // must show, and the celltype the returned object must carry; the charge picker searches
        // by charge identity through a line whose client is C002.
        Object[][] kinds = {{new ClientObject(), "Sol", "C002", "CELLTYPE_CLIENT"},
                {new BoundObject("BOUND_TYPE_CURRENCY"), "Dólar", "USD", "CELLTYPE_BOUND"},
                {new PaymentTypeObject(), "Contado", "CO", "CELLTYPE_PAYMENTTYPE"},
                {line, charge, charge, "CELLTYPE_CHARGES"}};
        for (Object[] kind : kinds) {
            ActivitySearch search = start(ActivitySearch.class, intent(ActivitySearch.class)
                    .putExtra("object", (Parcelable) kind[0]).putExtra("transactionObject", rec));
            ListView list = search.findViewById(R.id.listView);
            // Unfiltered there are more than two rows; filtered, exactly two remain, and the one
            // at position 1 is returned with RESULT_OK.
            assertTrue(list.getAdapter().getCount() > 2);
            ((EditText) search.findViewById(R.id.editTextValue)).setText((String) kind[1]);
            assertEquals(2, list.getAdapter().getCount());
            assertTrue(texts(list).contains(kind[2]));
            list.performItemClick(null, 1, 1);
            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            assertEquals(kind[3], ((RootObject) shadowOf(search).getResultIntent().getParcelableExtra("object")).celltype);
        }
        // A payment started without a client opens the client search at once; leaving it with home
        // cancels the search and the payment finishes as well.
        ActivityPayment payment = start(ActivityPayment.class, intent(ActivityPayment.class).putExtra("transactionObject", rec));
        ActivitySearch search = drive(payment, ActivitySearch.class, s -> shadowOf(s).clickMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertTrue(payment.isFinishing());
        // The rate screen left with home also returns RESULT_CANCELED.
        ActivityRate rate = start(ActivityRate.class, intent(ActivityRate.class).putExtra("object", new RateObject("RATE_TYPE_CURRENCY", 58.5f)));
        shadowOf(rate).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rate).getResultCode());
    }

    /** J12: one charge takes a typed amount, another is paid in full with its early-payment discount. */
    @Test
    public void chargeTakesAnAmountOrFullPayWithReward() throws Exception {
        openCompany("Cobros J12", "COBRADOR12");
        creditSales("C001", 1180, 590);
        assertEquals(200, syncAll(start(ActivitySync.class, intent(ActivitySync.class))).responseCode);
        List<ChargesObject> open = charges("C001");
        TransactionObject rec = TransactionObject.getNewTransactionObjectFromDocument(context(), "REC");
        // Allowing payment discount is what makes the early-payment section visible on the charge
        // screen.
        rec.allowpaymentdiscount = 1;
        ActivityPayment payment = start(ActivityPayment.class, intent(ActivityPayment.class)
                .putExtra("transactionObject", rec).putExtra("clientObject", new ClientObject(context(), "C001")));
        ListView list = payment.findViewById(R.id.listView);

        rows(list).get(4).findViewById(R.id.imageButtonAction).performClick();
        ActivityCharges partial = drive(payment, ActivityCharges.class, charges -> {
            drive(charges, ActivitySearch.class, search -> pick(search, open.get(0).identity));
            assertEquals(View.VISIBLE, charges.findViewById(R.id.relativeLayoutSoonPayment).getVisibility());
            EditText amount = charges.findViewById(R.id.editTextPay);
            // Typing one character at a time checks that the amount field accepts the decimal
            // point and two decimals as entered.
            for (char typed : "10.05".toCharArray()) {
                amount.append(String.valueOf(typed));
            }
            assertEquals("10.05", amount.getText().toString());
            // An empty amount is refused; 100 is then applied to the 1180 charge.
            pay(charges, "");
            assertTrue(dialog().contains(charges.getString(R.string.document_error_payvalue_content)));
            pay(charges, "100");
        });
        DetailPaymentObject line = shadowOf(partial).getResultIntent().getParcelableExtra("object");
        assertEquals(Utility.ACTION_ADD, shadowOf(partial).getResultIntent().getStringExtra("action"));
        assertEquals(open.get(0).identity, line.relatedDocument.identity);
        assertEquals(100, line.total, 0.001);
        assertEquals(0, line.discount, 0.001);
        // Tax follows the share paid: 100 × 180 / 1180 = 15.25.
        assertEquals(15.25, line.tax, 0.001);
        assertEquals(1180, line.chargebalance, 0.001);
        // Opened again and done, the line keeps its tax.
        list.performItemClick(null, 5, 5);
        ActivityCharges edited = drive(payment, ActivityCharges.class, charges -> shadowOf(charges).clickMenuItem(R.id.action_done));
        assertEquals(15.25, ((DetailPaymentObject) shadowOf(edited).getResultIntent().getParcelableExtra("object")).tax, 0.001);

        rows(list).get(4).findViewById(R.id.imageButtonAction).performClick();
        ActivityCharges full = drive(payment, ActivityCharges.class, charges -> {
            drive(charges, ActivitySearch.class, search -> pick(search, open.get(1).identity));
            // buttonAction selects full payment, which ticks the check box and locks the amount
            // field.
            charges.findViewById(R.id.buttonAction).performClick();
            assertTrue(((CheckBox) charges.findViewById(R.id.checkControl)).isChecked());
            assertFalse(charges.findViewById(R.id.editTextPay).isEnabled());
            shadowOf(charges).clickMenuItem(R.id.action_done);
        });
        line = shadowOf(full).getResultIntent().getParcelableExtra("object");
        // The 590 charge paid in full takes an 11.8 discount, so 578.2 is due, with tax 578.2 × 18
        // / 118 = 88.2; the line's balance stays 590.
        assertEquals(578.2, line.total, 0.001);
        assertEquals(11.8, line.discount, 0.001);
        assertEquals(88.2, line.tax, 0.001);
        assertEquals(590, line.chargebalance, 0.001);

        List<String> lines = texts(list);
        assertTrue(lines.contains(payment.getString(R.string.word_midpayment)));
        assertTrue(lines.contains(payment.getString(R.string.word_fullpayment)));
        // The grand total is 100 + 578.2 = 678.20, and the discount 11.80 comes from the
        // full-payment line.
        assertEquals("RD$678.20", shown(payment, R.id.textViewGrandTotal));
        assertEquals("RD$11.80", shown(payment, R.id.textViewDiscount));
    }

    /** J17: a payment's comment is written, then deleted; a read-only comment cannot be typed into. */
    @Test
    public void commentIsWrittenDeletedOrReadOnly() throws Exception {
        openCompany("Notas J17", "COBRADOR17");
        ClientObject client = new ClientObject();
        client.identity = "C001";
        // An empty TransactionObject and a bare client are enough to reach the comment row at
        // position 3.
        ActivityPayment payment = start(ActivityPayment.class, intent(ActivityPayment.class)
                .putExtra("transactionObject", new TransactionObject()).putExtra("clientObject", client));
        ListView list = payment.findViewById(R.id.listView);

        list.performItemClick(null, 3, 3);
        drive(payment, ActivityComment.class, comment -> {
            EditText note = comment.findViewById(R.id.editTextNote);
            // Pressing Enter in the note must save and close the screen, after which row 3 shows
            // the text.
            note.setText("Cobrar el viernes");
            note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        });
        assertTrue(texts(rows(list).get(3)).contains("Cobrar el viernes"));

        list.performItemClick(null, 3, 3);
        ActivityComment deleted = drive(payment, ActivityComment.class, comment -> {
            EditText note = comment.findViewById(R.id.editTextNote);
            assertEquals("Cobrar el viernes", note.getText().toString());
            // Deleting ignores the edited text and returns ACTION_DELETE with an empty comment, so
            // the row loses it.
            note.setText("Cobrar el lunes");
            shadowOf(comment).clickMenuItem(R.id.action_delete);
        });
        assertEquals(Utility.ACTION_DELETE, shadowOf(deleted).getResultIntent().getStringExtra("action"));
        assertEquals("", shadowOf(deleted).getResultIntent().getStringExtra("comment"));
        assertFalse(texts(list).toString().contains("Cobrar"));

        // With ACTION_READONLY the note takes no input (TYPE_NULL), and done returns the original
        // comment with the same action.
        ActivityComment readOnly = start(ActivityComment.class, intent(ActivityComment.class)
                .putExtra("comment", "Nota fija").putExtra("action", Utility.ACTION_READONLY));
        assertEquals(InputType.TYPE_NULL, ((EditText) readOnly.findViewById(R.id.editTextNote)).getInputType());
        shadowOf(readOnly).clickMenuItem(R.id.action_done);
        assertEquals(Utility.ACTION_READONLY, shadowOf(readOnly).getResultIntent().getStringExtra("action"));
        assertEquals("Nota fija", shadowOf(readOnly).getResultIntent().getStringExtra("comment"));
    }
}
