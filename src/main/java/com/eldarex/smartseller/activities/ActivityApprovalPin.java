/*
 * Screen that waits for an approval on a sale, payment or charges document, or on a standalone
 * approval record, and settles it either by polling the server or by a typed eight-digit PIN. The
 * celltype of the intent's document picks which ApprovalObject every later step reads and writes.
 * An unmatched or absent document leaves documentType empty, and the code falls back to the
 * approval extra. After loadData stores the comment and requests a sync, a delayed start turns on
 * a 10-second polling loop that runs GetApprovalOnlineTask until an agree or cancel status
 * arrives. Manual mode stops polling and checks the PIN against TOTP codes derived from each
 * locally stored approver token, and every outcome ends through showResult or the cancel dialog,
 * which set answered and finish with RESULT_OK or RESULT_CANCELED.
 */
package com.eldarex.smartseller.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.HOTP.TOTP;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.ApprovalObject;
import com.eldarex.smartseller.smartobjects.ApprovalUsers;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.Connection;
import com.eldarex.smartseller.utilities.Utility;

import java.util.concurrent.TimeUnit;

/**
 * Callers receive RESULT_OK with requesttype and document, plus extras and approval when present,
 * or RESULT_CANCELED with an empty intent.
 */
public class ActivityApprovalPin extends ActivityBaseEldaRex {

    private Toolbar toolbar;
    private Menu menu;

    private AppCompatButton buttonRequest;
    private TextView textViewStatus, textViewReference, textViewComment;

    private CheckBox checkBoxManual;
    private TextView textViewTry;
    private EditText editTextValue;

    private Handler handler;
    private String pin = "";
    /**
     * Length of each TOTP time step in seconds; closeWithObject converts it to 60000 ms for the
     * generator.
     */
    private final int codeDuration = 60; //segundos
    /**
     * Delay between server status checks; timerTick reschedules itself with it, so a check is
     * launched about every 10 s while polling is on.
     */
    private final int checkTimeTick = 10 * 1000; //milisegundos

    /**
     * These defaults keep the objects non-null when the intent carries a different document type,
     * so onSaveInstanceState can parcel all three.
     */
    private PaymentObject paymentObject = new PaymentObject();
    private SaleObject saleObject = new SaleObject();
    private ChargesObject chargesObject = new ChargesObject();
    private TransactionObject transactionObject;

    /**
     * Set only from the intent's approval extra or from saved state; used whenever documentType
     * matches none of the three document celltypes, and added to the result intent on approval
     * when non-null.
     */
    private ApprovalObject approvalObject = null;

    private String requesttype = "";
    private String comment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_approval);

        setBackToHome(false);

        // Intent data must be loaded first because loadData reads documentType, and initialize
        // must run before loadData because it looks up the views loadData writes to.
        loadFromIntent(getIntent());
        initialize();
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        out.putString("pin", pin);
        out.putParcelable("paymentObject", paymentObject);
        out.putParcelable("saleObject", saleObject);
        out.putParcelable("chargesObject", chargesObject);
        out.putString("requesttype", requesttype);
        out.putString("comment", comment);
        out.putBoolean("isManualCode", isManualCode);

        if (approvalObject != null)
            out.putParcelable("approvalObject", approvalObject);

        super.onSaveInstanceState(out);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the views already exist and the PIN field can be refilled; the
        // restored objects replace the ones onCreate loaded from the intent.
        loadFromSavedInstanceState(savedInstanceState);
    }

    private void loadFromSavedInstanceState(Bundle bundle) {
        pin = bundle.getString("pin");
        paymentObject = bundle.getParcelable("paymentObject");
        saleObject = bundle.getParcelable("saleObject");
        chargesObject = bundle.getParcelable("chargesObject");
        requesttype = bundle.getString("requesttype");
        comment = bundle.getString("comment");
        isManualCode = bundle.getBoolean("isManualCode");

        // When the key is absent, the approvalObject loaded from the intent in onCreate is kept.
        if (bundle.containsKey("approvalObject"))
            approvalObject = bundle.getParcelable("approvalObject");

        editTextValue.setText(pin);
    }

    /**
     * Holds the celltype of the intent's document, or stays empty when it matches none of the
     * three known types; all dispatch chains fall back to approvalObject in that case.
     */
    private String documentType = "";

    private void loadFromIntent(Intent intent) {
        try {
            // The base RootObject is read only to inspect celltype, and the same extra is then
            // read again and cast to the concrete type. A missing extras bundle or document
            // throws, is logged, and leaves the defaults, so documentType stays empty.
            RootObject document = intent.getExtras().getParcelable("document");

            if (document.celltype.equals("CELLTYPE_DOCUMENT_SALE")) {
                saleObject = (SaleObject) intent.getExtras().getParcelable("document");
                documentType = saleObject.celltype;
            } else if (document.celltype.equals("CELLTYPE_DOCUMENT_PAYMENT")) {
                paymentObject = (PaymentObject) intent.getExtras().getParcelable("document");
                documentType = paymentObject.celltype;
            } else if (document.celltype.equals("CELLTYPE_CHARGES")) {
                chargesObject = (ChargesObject) intent.getExtras().getParcelable("document");
                documentType = chargesObject.celltype;
            }

            comment = intent.getExtras().getString("comment");
            approvalObject = intent.getExtras().getParcelable("approval");

            // With an approval record, its own requesttype wins and it also receives the comment;
            // otherwise the requesttype extra is used.
            if (approvalObject != null) {
                requesttype = approvalObject.requesttype;
                approvalObject.comment = comment;
            } else {
                requesttype = intent.getExtras().getString("requesttype");
            }

        } catch (Exception ex) {
            Utility.logException("loadSavedInstance", ex);
        }
    }

    @Override
    protected void onPause() {
        // Polling must not keep firing while the screen is in the background.
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        // Removing all callbacks also drops the pending 5-second start posted by loadData, not
        // only timerTick.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns early until the delayed start in loadData has set isInitialized, so the first
        // resume after creation does not poll yet.
        startTimer();
    }

    private boolean isInitialized = false;

    private void initialize() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        toolbar.setSubtitle(getApplicationContext().getResources().getString(R.string.approval_pinsubtitle));
        toolbar.setLogo(null);

        checkBoxManual = (CheckBox) findViewById(R.id.checkControl);

        // Toggling the checkbox switches between typed PIN entry and server polling.
        checkBoxManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isManualCode = b;
                performAutomaticOrManualChange();
            }
        });

        textViewTry = (TextView) findViewById(R.id.textViewTry);
        editTextValue = (EditText) findViewById(R.id.editTextPin);
        editTextValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only an Enter key-down submits; returning false lets the EditText still handle
                // the key.
                if (keyEvent != null) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            closeWithObject();
                        }
                    }
                }

                return false;
            }
        });

        setTitle(getApplicationContext().getResources().getString(R.string.approval_pintitle));
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.approval_pintitle));

        textViewReference = (TextView) findViewById(R.id.textViewReference);
        textViewStatus = (TextView) findViewById(R.id.textViewStatus);
        textViewComment = (TextView) findViewById(R.id.textViewComment);

        buttonRequest = (AppCompatButton) findViewById(R.id.buttonApproval);
    }

    /**
     * True while the user types the PIN; startTimer refuses to poll in this mode.
     */
    private boolean isManualCode = false;

    private void performAutomaticOrManualChange() {
        if (isManualCode) {
            // Manual mode hides the waiting indicator, shows the input and stops polling.
            // Automatic mode reverses this, and its startTimer call still does nothing if the
            // request is already answered or the initial delay has not passed.
            findViewById(R.id.linearLayoutWaiting).setVisibility(View.INVISIBLE);
            findViewById(R.id.textInputLayoutCode).setVisibility(View.VISIBLE);
            editTextValue.setVisibility(View.VISIBLE);

            Utility.requestShowKeyboard(this, editTextValue);

            stopTimer();
        } else {
            findViewById(R.id.linearLayoutWaiting).setVisibility(View.VISIBLE);
            findViewById(R.id.textInputLayoutCode).setVisibility(View.INVISIBLE);
            editTextValue.setVisibility(View.INVISIBLE);

            Utility.requestHideKeyboard(this);

            startTimer();
        }
    }

    private void loadData() {
        // Dispatches on documentType to the approval being handled; with an empty documentType
        // this relies on approvalObject from the intent.
        if (documentType.equals("CELLTYPE_DOCUMENT_SALE")) {
            saleObject.approval.getStatus(getApplicationContext());
        } else if (documentType.equals("CELLTYPE_DOCUMENT_PAYMENT")) {
            paymentObject.approval.getStatus(getApplicationContext());
        } else if (documentType.equals("CELLTYPE_CHARGES")) {
            chargesObject.approval.getStatus(getApplicationContext());
        } else
            approvalObject.getStatus(getApplicationContext());

        String reference = "";

        // The request reference shown to the user comes from the same approval chosen above.
        reference = documentType.equals("CELLTYPE_DOCUMENT_SALE") ? saleObject.approval.requestreference :
                documentType.equals("CELLTYPE_DOCUMENT_PAYMENT") ? paymentObject.approval.requestreference :
                        documentType.equals("CELLTYPE_CHARGES") ? chargesObject.approval.requestreference : approvalObject.requestreference;

        buttonRequest.setVisibility(View.GONE);

        editTextValue.setVisibility(View.INVISIBLE);
        textViewReference.setText(reference);

        //Asiento comentario

        if (documentType.equals("CELLTYPE_DOCUMENT_SALE")) {
            // The intent's comment is stored on the selected approval and persisted through
            // updateApproval with false as the second argument, before the approval sync is
            // requested below.
            saleObject.approval.comment = comment;
            saleObject.approval.updateApproval(getApplicationContext(), false);
        } else if (documentType.equals("CELLTYPE_DOCUMENT_PAYMENT")) {
            paymentObject.approval.comment = comment;
            paymentObject.approval.updateApproval(getApplicationContext(), false);
        } else if (documentType.equals("CELLTYPE_CHARGES")) {
            chargesObject.approval.comment = comment;
            chargesObject.approval.updateApproval(getApplicationContext(), false);
        } else {
            approvalObject.comment = comment;
            approvalObject.updateApproval(getApplicationContext(), false);
        }

        //Muestra comentario.
        if (Utility.isEmpty(comment)) {
            textViewComment.setVisibility(View.GONE);
        } else {
            textViewComment.setVisibility(View.VISIBLE);
            textViewComment.setText(comment);
        }

        //Solicita sincronizacion
        Utility.getSyncManagerInstance(getApplicationContext()).syncApprovals(getApplicationContext());

        //Se aplaza la inicio del check del estado.
        if (handler == null)
            handler = new Handler();

        // Delays the first status check by 5000 ms after the sync request; only then is
        // isInitialized set, which unlocks startTimer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isInitialized = true;
                startTimer();
            }
        }, 5000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rate, menu);
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                showCancelSave();
                break;
            case R.id.action_done:
                closeWithObject();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeWithObject() {

        // These locals shadow the fields of the same names, so the pin and requesttype fields are
        // not changed here.
        String pin = "", requesttype = "";

        requesttype = documentType.equals("CELLTYPE_DOCUMENT_SALE") ? saleObject.approval.requesttype :
                documentType.equals("CELLTYPE_DOCUMENT_PAYMENT") ? paymentObject.approval.requesttype :
                        documentType.equals("CELLTYPE_CHARGES") ? chargesObject.approval.requesttype : approvalObject.requesttype;

        // The required format is exactly eight characters that pass Utility.evaluateCheckDigit;
        // any other length or a failed check shows the wrong-code dialog without reading the
        // database.
        pin = editTextValue.getText().toString();

        if (Utility.DEVELOPER_DEBUG) {
            if (pin.equals("1234")) {
                closeWithSuccessCode("TESTUSER", requesttype, "010");
                return;
            }
        }

        ApprovalUsers approvalUsers = new ApprovalUsers();

        if (pin.length() != 8) {
            showWrongCodeDialog();
            return;
        }

        boolean isCodeCorrect = Utility.evaluateCheckDigit(pin);

        if (!isCodeCorrect) {
            showWrongCodeDialog();
            return;
        }

        // For an input such as 48213907, the extras are 390 (indexes 4 to 6) and the shortPin
        // compared with the TOTP is 4821 (indexes 0 to 3).
        String extras = pin.substring(4, 7);

        String shortPin = pin.substring(0, 4);
        String desPin = "";
        boolean isPinFound = false;

        //loop de usuarios.
        Cursor cursor = null;
        try {
            // Stored approvers are tried in cursor order, and only those whose approvalList
            // contains the request type are checked. The first match stops the loop, so
            // approvalUsers then holds that user; without a match it ends as the last row read but
            // is not used.
            cursor = Utility.getDataBaseInstance(getApplicationContext()).getApprovalUserList();
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    approvalUsers = new ApprovalUsers(cursor);

                    //Se valida si el pedido se encuentra dentro del listado de autorizaciones del usuario.
                    if (approvalUsers.approvalList.contains(requesttype)) {

                        String approvalToken = approvalUsers.token;

                        // The token is doubled until it reaches 64 characters and then cut to
                        // exactly 64: a 20-character token grows to 40, then 80, and keeps its
                        // first 64.
                        while (approvalToken.length() < 64) {

                            approvalToken += approvalToken;

                        }

                        String tokenStr = approvalToken.substring(0, 64);

                        // These 64 characters as US-ASCII bytes are the key for the four-digit
                        // HMAC-SHA512 TOTP computed with the 60000 ms step.
                        byte[] secret = tokenStr.getBytes("US-ASCII");

                        //Se calcula el PIN con los primeros 64 caracteres del token
                        desPin = TOTP.key(secret)
                                .timeStep(TimeUnit.SECONDS.toMillis(codeDuration))
                                .digits(4)
                                .hmacSha512()
                                .build()
                                .value();

                        // On a mismatch the loop moves on to the next eligible approver.
                        isPinFound = shortPin.equals(desPin);

                        if (isPinFound)
                            break;
                    }
                }
            }
        } catch (Exception ignored) {
            // A database or encoding failure is logged and leaves isPinFound false, so the user
            // sees the wrong-code dialog; the cursor is closed either way.
            ignored.printStackTrace();
            Utility.logException("closeWithObject", ignored);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (isPinFound) {
            // The matched approver's user name becomes the status user, and the PIN's middle
            // digits become the extras.
            closeWithSuccessCode(approvalUsers.user, requesttype, extras);
        } else {
            showWrongCodeDialog();
        }
    }

    private void closeWithSuccessCode(String user, String requestType, String extras) {
        ApprovalObject approval = null;

        // Uses the same document-type dispatch as the rest of the screen, so with an empty
        // documentType the standalone approvalObject is updated.
        approval = documentType.equals("CELLTYPE_DOCUMENT_SALE") ? saleObject.approval :
                documentType.equals("CELLTYPE_DOCUMENT_PAYMENT") ? paymentObject.approval :
                        documentType.equals("CELLTYPE_CHARGES") ? chargesObject.approval : approvalObject;

        // Marks the chosen approval as agreed by that user; showResult then persists it and shows
        // the outcome.
        approval.setStatus("agree", user);
        approval.extras = extras;
        approval.requesttype = requestType;

        showResult(approval);
    }

    private void showWrongCodeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.approval_pin);
        builder.setMessage(R.string.approval_pin_incorrect);

        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.create();

        builder.show();
    }


    @Override
    public void onBackPressed() {
        // Back is intercepted so that leaving goes through the confirmation dialog, which cancels
        // the approval.
        showCancelSave();
    }

    private void showCancelSave() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.approval_close_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.approval_close_text));

        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    // On confirmation, the approval is set to cancel in the name of its original
                    // requester and persisted with the one-argument updateApproval. Any exception
                    // is swallowed so the screen still closes.
                    if (documentType.equals("CELLTYPE_DOCUMENT_SALE")) {
                        saleObject.approval.setStatus("cancel", saleObject.approval.requestuser);
                        saleObject.approval.updateApproval(getApplicationContext());
                    } else if (documentType.equals("CELLTYPE_DOCUMENT_PAYMENT")) {
                        paymentObject.approval.setStatus("cancel", paymentObject.approval.requestuser);
                        paymentObject.approval.updateApproval(getApplicationContext());
                    } else if (documentType.equals("CELLTYPE_CHARGES")) {
                        chargesObject.approval.setStatus("cancel", chargesObject.approval.requestuser);
                        chargesObject.approval.updateApproval(getApplicationContext());
                    } else {
                        approvalObject.setStatus("cancel", approvalObject.requestuser);
                        approvalObject.updateApproval(getApplicationContext());
                    }
                } catch (Exception ignored) {

                }

                // answered stops later startTimer calls and makes any check still in flight drop
                // its result.
                answered = true;
                stopTimer();

                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.create();

        builder.show();
    }

    /**
     * Set once a final result is shown or the user cancels; startTimer and onPostExecute both
     * check it.
     */
    private boolean answered = false;

    private void showResult(final ApprovalObject approval) {

        // Persists the final state, passing whether sync is 0 as the second flag. Polled results
        // arrive here as new ApprovalObject instances built from the server response.
        approval.updateApproval(getApplicationContext(), approval.sync == 0);

        answered = true;

        // Any status other than agree, such as cancel from the server, is reported as declined.
        final boolean isApproval = approval.status.equals("agree");

        stopTimer();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog cannot be dismissed by back or an outside touch, so the accept button is the
        // only way to finish.
        builder.setCancelable(false);
        builder.setTitle(R.string.approval_result_title);
        builder.setMessage(String.format("%s %s %s",
                isApproval ? getApplicationContext().getResources().getString(R.string.approval_result_approved) : getApplicationContext().getResources().getString(R.string.approval_result_declined),
                getApplicationContext().getResources().getString(R.string.word_by),
                approval.statususer));

        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isApproval) {

                    Intent intent = new Intent();

                    intent.putExtra("requesttype", approval.requesttype);
                    // Any type other than sale or payment, including the standalone approval case,
                    // sends chargesObject as the document.
                    intent.putExtra("document",
                            documentType.equals("CELLTYPE_DOCUMENT_SALE") ? saleObject :
                                    documentType.equals("CELLTYPE_DOCUMENT_PAYMENT") ? paymentObject :
                                            chargesObject);

                    setResult(RESULT_OK, intent);

                    if (!Utility.isEmpty(approval.extras))
                        intent.putExtra("extras", approval.extras);

                    if (approvalObject != null)
                        intent.putExtra("approval", approvalObject);

                    finish();
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Polling starts only when no result has been shown, automatic mode is on and the initial
     * delay has passed. Stopping first keeps at most one timerTick pending, and the first check
     * runs after 100 ms.
     */
    private void startTimer() {
        if (answered)
            return;

        if (isManualCode)
            return;

        if (!isInitialized)
            return;

        if (handler == null)
            handler = new Handler();

        stopTimer();

        handler.postDelayed(timerTick, 100);
    }

    private void stopTimer() {
        if (handler != null) {
            handler.removeCallbacks(timerTick);
        }
    }

    /*
     * Timer
     * */

    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // The approval is picked again on each tick; the local name shadows the field, hence
            // the explicit outer reference for the fallback.
            ApprovalObject approvalObject = documentType.equals("CELLTYPE_DOCUMENT_SALE") ? saleObject.approval :
                    documentType.equals("CELLTYPE_DOCUMENT_PAYMENT") ? paymentObject.approval :
                            documentType.equals("CELLTYPE_CHARGES") ? chargesObject.approval : ActivityApprovalPin.this.approvalObject;

            GetApprovalOnlineTask getApprovalOnlineTask = new GetApprovalOnlineTask(getApplicationContext(), approvalObject);
            // Runs on the thread pool so a slow check does not hold up the next tick; overlapping
            // checks are handled by the busy flag.
            getApprovalOnlineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Reschedules itself, so checks repeat every checkTimeTick until stopTimer removes it.
            handler.postDelayed(this, checkTimeTick);
        }
    };

    /**
     * Shared by every GetApprovalOnlineTask: set when a check starts in the background and cleared
     * in onPostExecute, so a tick that finds a check running returns RESPONSE_TASK_BUSY instead of
     * sending a second request.
     */
    private boolean busy = false;

    /**
     * Asks the server for the current state of one approval and reacts on the UI thread.
     */
    private class GetApprovalOnlineTask extends AsyncTask<Void, Integer, ResponseObject> {

        private Context context;
        private ApprovalObject approvalObject;

        public GetApprovalOnlineTask(Context context, ApprovalObject approvalObject) {
            this.context = context;
            this.approvalObject = approvalObject;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ResponseObject doInBackground(Void... voids) {
            if (busy)
                return new ResponseObject(Utility.RESPONSE_TASK_BUSY);

            busy = true;
            try {
                return Connection.checkApproval(context, approvalObject);
            } catch (Exception ex) {
                Utility.logException("SyncTask", ex);
                // Failures map to code 614, which onPostExecute treats like any other unhandled
                // code: busy is cleared and polling continues.
                return new ResponseObject(614);
            }
        }

        @Override
        protected void onPostExecute(ResponseObject responseObject) {
            // A busy reply comes from a skipped tick; it must not clear busy, which the running
            // check still owns.
            if (responseObject.responseCode == Utility.RESPONSE_TASK_BUSY)
                return;
            busy = false;

            // A result that arrives after the user answered or cancelled is dropped.
            if (answered)
                return;

            if (responseObject.responseCode == 200) {
                // Only agree and cancel end the wait; any other status leaves polling running.
                ApprovalObject approval = new ApprovalObject((ApprovalObject) responseObject.object);

                if (approval.status.equals("agree")) {
                    showResult(approval);
                }

                if (approval.status.equals("cancel")) {
                    showResult(approval);
                }
            } else if (responseObject.responseCode == 504) {
                // A 504 response triggers another approval sync, and polling continues.
                Utility.getSyncManagerInstance(getApplicationContext()).syncApprovals(getApplicationContext());
            }
        }
    }

}
