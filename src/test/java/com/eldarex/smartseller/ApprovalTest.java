/*
 * Tests receipt approvals under Robolectric: approval by an approver's PIN, approval decided on
 * the server, the PIN check digit, and the rules that open, cancel and require approval requests.
 * Helpers build a receipt PaymentObject and the Intent that starts ActivityApprovalPin. They also
 * derive a current PIN from a token key and count the approvers stored locally. The screen tests
 * open a company first, then drive the screen through its done action and result dialog. The
 * online test also advances the main looper and lets StubServer decide.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.eldarex.smartseller.HOTP.TOTP;
import com.eldarex.smartseller.activities.ActivityApprovalPin;
import com.eldarex.smartseller.server.StubServer;
import com.eldarex.smartseller.smartobjects.ApprovalObject;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.Connection;
import com.eldarex.smartseller.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

    /**
     * Token keys from which pin() derives PINs. In j18 the PIN from the first is accepted and the
     * PIN from the second is refused.
     */
    private static final String SUPERVISOR = "STUB-SUPERVISOR-TOTP-KEY-0001", MANAGER = "STUB-MANAGER-TOTP-KEY-0002";

    /** The Intent ActivityPayment sends for a receipt's approval. */
    private static Intent approvalIntent(String reference, String requestType) {
        // The approval is requested before the Intent is built, so payment.approval exists and its
        // request type can travel in the extras.
        PaymentObject payment = receipt(reference);
        payment.requestApproval(context(), requestType);
        return intent(ActivityApprovalPin.class).putExtra("document", payment)
                .putExtra("requesttype", payment.approval.requesttype).putExtra("comment", "Cliente pide cambio");
    }

    private static PaymentObject receipt(String reference) {
        PaymentObject payment = new PaymentObject();
        payment.document = "REC";
        payment.reference = reference;
        payment.client.name = "Colmado La Esquina";
        return payment;
    }

    /** An approver's PIN: 4 TOTP digits of the token, 3 extras, the check digit. */
    private static String pin(String token, String extras) throws Exception {
        while (System.currentTimeMillis() % 60000 > 57000) Thread.sleep(200);
        // The wait loop above skips the last three seconds of each minute, so the 60-second step
        // cannot roll over between computing the PIN and the screen checking it. The key is
        // repeated until it has at least 64 characters and then cut to 64. A 29-character key, for
        // example, grows to 58 and then 116 before the cut.
        String key = token;
        while (key.length() < 64) key += key;
        // The four TOTP digits, using HMAC-SHA512 and a 60-second step, plus the three extras make
        // seven digits. withCheckDigit then adds the eighth.
        return withCheckDigit(TOTP.key(key.substring(0, 64).getBytes("US-ASCII")).timeStep(60000).digits(4).hmacSha512().build().value() + extras);
    }

    private static String withCheckDigit(String seven) {
        return seven + Utility.generateCheckDigit(seven);
    }

    /**
     * Counts the approvers in the local database and closes the cursor. A null cursor counts as
     * zero.
     */
    private static int approvers() {
        Cursor cursor = Utility.getDataBaseInstance(context()).getApprovalUserList();
        int count = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) cursor.close();
        return count;
    }

    private static List<String> dialogTexts() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /**
     * Builds the result line the dialog is expected to show, the decision word followed by the
     * word for "by" and then "supervisor".
     */
    private static String decidedBySupervisor(int word) {
        return context().getString(word) + " " + context().getString(R.string.word_by) + " supervisor";
    }

    /**
     * Advances the main looper by ten seconds of virtual time, which runs any task posted with a
     * delay up to that long.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** J18: by PIN, with the approvers the screen syncs; wrong PINs are refused, the supervisor's is agreed. */
    @Test
    public void j18PinApprovalRefusesWrongPinsAndAgreesSupervisorPin() throws Exception {
        openCompany("Pin Approval Co", "PABLO");
        ActivityApprovalPin screen = start(ActivityApprovalPin.class, approvalIntent("REC-PABLO-A-7", ApprovalObject.APPROVAL_TYPE_EDITION));
        // The screen syncs the approver list when it opens. A PIN entered before both approvers
        // are stored could not be checked.
        waitFor(() -> approvers() == 2);
        ((CheckBox) screen.findViewById(R.id.checkControl)).setChecked(true);
        EditText code = screen.findViewById(R.id.editTextPin);

        String right = pin(SUPERVISOR, "123");
        // Only the check digit is changed, wrapping 9 to 0. For example, a PIN ending in 4 becomes
        // one ending in 5.
        String badCheck = right.substring(0, 7) + (right.charAt(7) == '9' ? '0' : (char) (right.charAt(7) + 1));
        // Only the first TOTP digit is changed, and a fresh check digit is added, so the check
        // digit passes but the TOTP part is wrong.
        String badTotp = withCheckDigit((right.charAt(0) == '9' ? '0' : (char) (right.charAt(0) + 1)) + right.substring(1, 7));
        // the manager's PIN is valid, but he may not approve document edits
        for (String wrong : new String[]{badCheck, badTotp, pin(MANAGER, "123"), "1234567"}) {
            code.setText(wrong);
            shadowOf(screen).clickMenuItem(R.id.action_done);
            // Each wrong PIN must leave an "incorrect" dialog and keep the screen open. Dismissing
            // it ensures the next latestDialog is the new one.
            assertTrue(wrong, latestDialog().isShowing());
            assertTrue(dialogTexts().contains(screen.getString(R.string.approval_pin_incorrect)));
            latestDialog().dismiss();
        }
        assertFalse(screen.isFinishing());

        // The PIN is computed again, since time may have moved on during the wrong attempts.
        code.setText(pin(SUPERVISOR, "123"));
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(dialogTexts().contains(decidedBySupervisor(R.string.approval_result_approved)));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the dialog's click is processed on the looper.
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ApprovalObject.APPROVAL_TYPE_EDITION, shadowOf(screen).getResultIntent().getStringExtra("requesttype"));
        // The three extras typed after the TOTP digits come back in the result.
        assertEquals("123", shadowOf(screen).getResultIntent().getStringExtra("extras"));
    }

    /** J18: online, the request waits open on the server; agreed there it returns OK, cancelled it shows declined. */
    @Test
    public void j18OnlineApprovalFollowsTheServerDecision() throws Exception {
        StubServer server = server();
        openCompany("Online Approval Co", "OLGA");
        String[] decisions = {ApprovalObject.APPROVAL_STATUS_AGREE, ApprovalObject.APPROVAL_STATUS_CANCEL};
        int[] shown = {R.string.approval_result_approved, R.string.approval_result_declined};
        for (int i = 0; i < 2; i++) {
            Intent request = approvalIntent("REC-OLGA-A-" + i, ApprovalObject.APPROVAL_TYPE_DELETE);
            // This is the approval inside the Intent's document. Its identity is what the server
            // is queried and decided by.
            ApprovalObject approval = ((PaymentObject) request.getParcelableExtra("document")).approval;
            ActivityApprovalPin screen = start(ActivityApprovalPin.class, request);
            // This is the dialog the screen shows while it waits. Any later dialog means the
            // decision arrived.
            Dialog before = latestDialog();
            // Keeps ticking until the screen has sent the request and the server answers for it
            // with 200.
            waitFor(() -> {
                tick();
                return Connection.checkApproval(context(), approval).responseCode == 200;
            });
            assertEquals(ApprovalObject.APPROVAL_STATUS_OPEN, ((ApprovalObject) Connection.checkApproval(context(), approval).object).status);
            // Three rounds of virtual and real time let the screen poll the server while the
            // request is still open. No new dialog may appear during them.
            for (int t = 0; t < 3; t++) {
                tick();
                Thread.sleep(300);
                idle();
            }
            assertSame(before, latestDialog());
            server.decide(approval.identity, decisions[i], "supervisor");
            // After the server decides, the screen's next poll must replace the waiting dialog.
            waitFor(() -> {
                tick();
                return latestDialog() != before;
            });
            assertTrue(dialogTexts().contains(decidedBySupervisor(shown[i])));
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(screen.isFinishing());
            // An agreed request returns RESULT_OK, and a cancelled one returns RESULT_CANCELED.
            assertEquals(i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
    }

    /** J18 rules: the PIN's check digit accepts the right PIN and refuses any single wrong digit or a wrong length. */
    @Test
    public void checkDigitRefusesEveryWrongDigitAndLength() {
        // These two known values fix the check-digit function: "1234567" gives 0 and "0000001"
        // gives 7.
        assertEquals(0, Utility.generateCheckDigit("1234567"));
        assertEquals(7, Utility.generateCheckDigit("0000001"));
        for (String pin : new String[]{"12345670", withCheckDigit("9081726"), withCheckDigit("0000000")}) {
            assertTrue(pin, Utility.evaluateCheckDigit(pin));
            // Shifts each of the eight positions by every step from 1 to 9, modulo 10. A digit 8
            // shifted by 3, for example, becomes 1. All 72 variants of each valid PIN must be
            // refused.
            for (int i = 0; i < 8; i++)
                for (int d = 1; d < 10; d++) {
                    char wrong = (char) ('0' + (pin.charAt(i) - '0' + d) % 10);
                    assertFalse(pin + " " + i + " " + d, Utility.evaluateCheckDigit(pin.substring(0, i) + wrong + pin.substring(i + 1)));
                }
            // Seven digits and nine digits are both refused, whatever their content.
            assertFalse(Utility.evaluateCheckDigit(pin.substring(0, 7)));
            assertFalse(Utility.evaluateCheckDigit(pin + "0"));
        }
    }

    /** J18 rules: a request opens by its requester, a new one cancels earlier undecided ones, and a document type's flags say which approvals it needs, old charges left unpaid among them. */
    @Test
    public void approvalRequestsAndTheFlagsThatAskForThem() throws Exception {
        openCompany("Rules Co", "RUTH");
        PaymentObject agreed = receipt("REC-RUTH-A-1"), lost = receipt("REC-RUTH-A-2"), last = receipt("REC-RUTH-A-3");
        // A new request is OPEN, with the logged-in user as its status user.
        agreed.requestApproval(context(), ApprovalObject.APPROVAL_TYPE_DELETE);
        assertEquals(ApprovalObject.APPROVAL_STATUS_OPEN, agreed.approval.status);
        assertEquals("RUTH", agreed.approval.statususer);
        assertTrue(agreed.approval.isOpenOrCancelled());
        agreed.approval.setStatus(ApprovalObject.APPROVAL_STATUS_AGREE, "supervisor");
        assertFalse(agreed.approval.isOpenOrCancelled());
        // The agreed status is stored, so the later requests below cannot cancel it.
        agreed.approval.updateApproval(context(), false);
        lost.requestApproval(context(), ApprovalObject.APPROVAL_TYPE_PRINTCOUNT);
        // This newer request cancels the earlier one that is still undecided, leaves the agreed
        // one alone, and stays open itself.
        last.requestApproval(context(), ApprovalObject.APPROVAL_TYPE_EDITION);
        assertEquals("supervisor", new ApprovalObject(context(), agreed.approval.identity).statususer);
        assertEquals(ApprovalObject.APPROVAL_STATUS_AGREE, new ApprovalObject(context(), agreed.approval.identity).status);
        assertEquals(ApprovalObject.APPROVAL_STATUS_CANCEL, new ApprovalObject(context(), lost.approval.identity).status);
        assertEquals(ApprovalObject.APPROVAL_STATUS_OPEN, new ApprovalObject(context(), last.approval.identity).status);
        // After a refresh, the cancelled request no longer counts as generated.
        lost.refreshApproval(context(), ApprovalObject.APPROVAL_TYPE_PRINTCOUNT);
        assertFalse(lost.approval.isGenerated());

        TransactionObject type = new TransactionObject();
        type.document = "DVX";
        type.documenttype = 301;
        type.allowapprovalprintcount = 1;
        type.printcountlimit = 2;
        type.allowitemreserve = 1;
        type.allowapprovalrefund = 1;
        type.approvalrefundlimit = 30;
        // The type is stored and read back, so the checks below run against the stored flags.
        type.insertTransaction(context());
        TransactionObject stored = TransactionObject.getNewTransactionObjectFromDocument(context(), "DVX");
        Utility.getDataBaseInstance(context()).insertPrintcount("DVX-1");
        // With a print limit of 2, one recorded print needs no approval and the second one does.
        assertFalse(ApprovalObject.needsPrintApproval(context(), stored, "DVX-1"));
        Utility.getDataBaseInstance(context()).insertPrintcount("DVX-1");
        assertTrue(ApprovalObject.needsPrintApproval(context(), stored, "DVX-1"));
        // With the same first two arguments, 4 needs reserve approval and 3 does not, which marks
        // the boundary.
        assertTrue(ApprovalObject.needsItemReserveApproval(stored, 10, 7, 4));
        assertFalse(ApprovalObject.needsItemReserveApproval(stored, 10, 7, 3));
        // With a refund limit of 30 days, a bill 31 days old needs approval and one exactly 30
        // days old does not.
        assertTrue(ApprovalObject.needsRefundLimitApproval(stored, refundOf(31)));
        assertFalse(ApprovalObject.needsRefundLimitApproval(stored, refundOf(30)));
        TransactionObject plain = TransactionObject.getNewTransactionObjectFromDocument(context(), "DVX");
        // With all three flags at zero, none of the checks asks for approval, even on inputs that
        // needed it above.
        plain.allowapprovalprintcount = plain.allowitemreserve = plain.allowapprovalrefund = 0;
        assertFalse(ApprovalObject.needsPrintApproval(context(), plain, "DVX-1"));
        assertFalse(ApprovalObject.needsItemReserveApproval(plain, 10, 7, 4));
        assertFalse(ApprovalObject.needsRefundLimitApproval(plain, refundOf(31)));

        // Paying an older pending charge of the client together with a newer one needs no approval; skipping it does.
        PaymentObject both = receipt("REC-RUTH-A-4");
        both.client.identity = "CX";
        // Inserts two pending charges of client CX, one older and one newer, and adds each as a
        // detail of the same receipt.
        for (String[] charge : new String[][]{{"OLD-1", "2025-01-10 09:00:00"}, {"NEW-1", "2025-02-10 09:00:00"}}) {
            Utility.getDataBaseInstance(context()).insertCharges(charge[0], "FAC", charge[0], "CX", "CR30", "DOP", 1, charge[1], charge[1], 100, 0, 1, 1, "", "", "", "RUTH", 0, 0);
            DetailPaymentObject detail = new DetailPaymentObject();
            detail.relatedDocument = new ChargesObject();
            detail.relatedDocument.identity = charge[0];
            detail.relatedDocument.documentdateTime = charge[1];
            both.details.add(detail);
        }
        stored.allowoldchargepayment = 1;
        assertFalse(ApprovalObject.needsCheckOldChargeApproval(context(), stored, both));
        // Removing the older charge leaves only the newer one being paid, which now needs
        // approval.
        both.details.remove(0);
        assertTrue(ApprovalObject.needsCheckOldChargeApproval(context(), stored, both));
    }

    /**
     * Builds a refund whose related billing is dated daysOld days before now. The refund-limit
     * check measures this age against the limit.
     */
    private static SaleObject refundOf(int daysOld) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysOld);
        SaleObject billing = new SaleObject(), refund = new SaleObject();
        billing.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime());
        refund.relatedDocuments.add(billing);
        return refund;
    }
}
