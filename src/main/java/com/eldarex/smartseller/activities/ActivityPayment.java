/*
 * Runs one payment document on a single screen: creating, editing, approving, syncing, deleting
 * and printing it. The intent supplies the transaction settings and, optionally, a client, an
 * existing payment and an action string. With no payment, a new editable draft is built from the
 * transaction defaults. Otherwise the screen opens read-only. A flat row list mirrors fields of
 * paymentObject for a FieldsAdapter, and rows open other activities whose results onActivityResult
 * writes back into both. A new document passes a fixed chain of approval checks before it is
 * synced or created locally. Sync callbacks and print settings then decide the menu and automatic
 * printing.
 */
package com.eldarex.smartseller.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.managers.PrintDocumentManager;
import com.eldarex.smartseller.managers.SyncManager;
import com.eldarex.smartseller.smartobjects.ApprovalObject;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.CollectionObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.PrintDefinitionsObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.CheckInTask;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.EldaRexAdapterListener;
import com.eldarex.smartseller.utilities.EldaRexCheckInListener;
import com.eldarex.smartseller.utilities.EldaRexCheckOutListener;
import com.eldarex.smartseller.utilities.EldaRexSyncListener;
import com.eldarex.smartseller.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps two mode flags that decide what the screen allows. A new document has isNewDocument and
 * canEdit both true. beginNoEditionMode sets both false. The edit menu action sets canEdit alone
 * back to true, so an existing document being edited has canEdit true and isNewDocument false.
 * Most handlers below check canEdit before opening an editor.
 */
public class ActivityPayment extends ActivityBaseEldaRex {

    private Toolbar toolbar;
    private ListView listView;

    /**
     * Null until onCreateOptionsMenu stores it; optionsRefresh shows and hides items on this menu.
     */
    private Menu menu;
    /**
     * Holds the intent's "action" extra when one is given, otherwise the empty initial value, and
     * is carried across recreation in the saved state.
     */
    private String action;
    /**
     * Created the first time loadDataInsideListView runs with a list view present; later calls
     * refill this same adapter instead of replacing it.
     */
    private FieldsAdapter fieldsAdapter;
    /**
     * Rows shown in the list, in the order loadData builds them: a header, the payment type, a
     * currency-and-rate collection, the comment, a charges header, every payment detail, and a
     * trailing header with an empty title that reloadDetail uses as an insertion marker.
     */
    private ArrayList<RootObject> customFields;
    /**
     * Comes from the intent and is read throughout, for example for the subtitle, the allow flags,
     * approval rules and print settings; initialize dereferences it without a null check.
     */
    private TransactionObject transactionObject;
    /**
     * When the intent fixes a client, the new payment gets a copy of it, and requestSearchClient
     * refuses to open the client search.
     */
    private ClientObject currentClientObject;
    /**
     * The document being shown; a new one is built in initialize, and sync callbacks replace it
     * with the copy returned by SyncManager.
     */
    private PaymentObject paymentObject;
    /**
     * Copy of the payment type last picked through the search screen; it is saved and restored
     * with the instance state.
     */
    private PaymentTypeObject userPaymentTypeObject;
    // values
    private TextView textViewClientRNC;
    /**
     * The five text views are filled only by refreshTextValues and stay null until initialize
     * runs.
     */
    private TextView textViewClientName;
    private TextView textViewTotal;
    private TextView textViewAdditional;
    private TextView textViewDiscounts;
    // sync manager
    private SyncManager syncManager;
    /**
     * True only while the document has never been saved; it selects the "new" menu layout and the
     * local or server sync error wording.
     */
    private boolean isNewDocument;
    private boolean canEdit;
    /**
     * Set by showDatePicker and completed by onDateSet with the picked day before it is formatted.
     */
    private Calendar currentCalendar;
    /**
     * Raised when the date picker opens and cleared by the first onDateSet call, so later date
     * callbacks are ignored until the picker is shown again.
     */
    private boolean mutexDate;
    /**
     * Extra payments returned by a successful sync after the first one; they are printed one by
     * one once the main document's copies are done.
     */
    private ArrayList<PaymentObject> pendingPrints;
    /**
     * Replaced whenever a print or PDF run starts, so it always belongs to the most recent print
     * request.
     */
    private PrintDocumentManager printDocument;

    public ActivityPayment(){
        action = "";
        mutexDate = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before initialize because initialize needs transactionObject and
        // decides between a new and an existing document from paymentObject. The views exist
        // before any saved state is applied, so the refresh calls inside
        // loadFromSavedInstanceState find them. onRestoreInstanceState later applies the same
        // bundle again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        loadFromIntent(getIntent());
        initialize();
        if(savedInstanceState != null){
            loadFromSavedInstanceState(savedInstanceState);
        }else{
            loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores every piece of document state needed to rebuild the screen, so recreation does
        // not fall back to the intent's original payment.
        outState.putParcelable("paymentObject", paymentObject);
        outState.putParcelable("transactionObject", transactionObject);
        outState.putParcelableArrayList("customFields", customFields);
        outState.putParcelableArrayList("pendingPrints", pendingPrints);
        outState.putString("action", action);
        outState.putBoolean("isNewDocument", isNewDocument);
        outState.putBoolean("canEdit", canEdit);
        outState.putParcelable("userPaymentTypeObject", userPaymentTypeObject);
        // The client is written only when the intent supplied one, which keeps
        // requestSearchClient's early return working after recreation.
        if(currentClientObject != null){
            outState.putParcelable("currentClientObject", currentClientObject);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loadFromSavedInstanceState(savedInstanceState);
    }

    /**
     * Reads back what onSaveInstanceState wrote. The flags and the optional objects are taken only
     * when their keys exist, so values set by initialize survive a bundle without them. The views
     * are then refreshed from the restored rows and payment.
     */
    private void loadFromSavedInstanceState(Bundle savedInstanceState){
        paymentObject = savedInstanceState.getParcelable("paymentObject");
        transactionObject = savedInstanceState.getParcelable("transactionObject");
        customFields = savedInstanceState.getParcelableArrayList("customFields");
        pendingPrints = savedInstanceState.getParcelableArrayList("pendingPrints");
        action = savedInstanceState.getString("action");
        if(savedInstanceState.containsKey("canEdit")){
            canEdit = savedInstanceState.getBoolean("canEdit");
        }
        if(savedInstanceState.containsKey("isNewDocument")){
            isNewDocument = savedInstanceState.getBoolean("isNewDocument");
        }
        if(savedInstanceState.containsKey("userPaymentTypeObject")){
            userPaymentTypeObject = savedInstanceState.getParcelable("userPaymentTypeObject");
        }
        if(savedInstanceState.containsKey("currentClientObject")){
            currentClientObject = savedInstanceState.getParcelable("currentClientObject");
        }
        // refresh elements
        refreshTextValues();
        loadDataInsideListView();
    }

    /**
     * The transaction is always read, while client, payment and action are read only when present.
     * Any exception, such as a missing extras bundle, is logged and swallowed, and the affected
     * fields keep their earlier values.
     */
    private void loadFromIntent(final Intent intent){
        try {
            transactionObject = intent.getExtras().getParcelable("transactionObject");
            if(intent.getExtras().containsKey("clientObject")){
                currentClientObject = intent.getExtras().getParcelable("clientObject");
            }
            if(intent.getExtras().containsKey("paymentObject")){
                paymentObject = intent.getExtras().getParcelable("paymentObject");
            }
            if(intent.getExtras().containsKey("action")){
                action = intent.getExtras().getString("action");
            }
        }catch (Exception ex){
            Utility.logException("loadSavedInstance", ex);
        }
    }

    /**
     * Sets up the toolbar, text views and click handlers, then picks the mode. With no payment it
     * builds a new editable draft from the transaction defaults; with a payment it shows the saved
     * title and goes read-only. The sync manager and list are wired after the mode is chosen, and
     * the check-in banner is evaluated last.
     */
    private void initialize() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        toolbar.setSubtitle(transactionObject.title);

        textViewClientRNC = findViewById(R.id.textViewRNC);
        textViewClientName = findViewById(R.id.textViewClientName);
        textViewTotal = findViewById(R.id.textViewGrandTotal);
        textViewAdditional = findViewById(R.id.textViewAdditional);
        textViewDiscounts = findViewById(R.id.textViewDiscount);

        findViewById(R.id.linearLayoutClient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSearchClient();
            }
        });

        findViewById(R.id.linearLayoutAdditional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the additional-total area are ignored in read-only mode; otherwise the
                // rate editor opens on the payment's additional total, and onActivityResult stores
                // the returned rate directly on the payment instead of in a row.
                if(!canEdit){
                    return;
                }
                Intent i = new Intent(getApplicationContext(), ActivityRate.class);
                i.putExtra("object", paymentObject.additionaltotal);
                i.putExtra("transactionObject", transactionObject);
                startActivityForResult(i, Utility.REQUEST_CODE_RATE);
            }
        });

        // A missing payment means a new document: it gets the transaction's document name and
        // default client, currency, rate and payment type.
        if(paymentObject == null){
            canEdit = true;
            isNewDocument = true;

            toolbar.setTitle(getApplicationContext().getResources().getString(R.string.transaction_new, transactionObject.shortnamesingular));
            setTitle(getApplicationContext().getResources().getString(R.string.transaction_new, transactionObject.shortnamesingular));

            paymentObject = new PaymentObject();
            paymentObject.document = transactionObject.document;

            // A client passed in the intent is copied; otherwise the client is looked up from the
            // transaction's default client id.
            if(currentClientObject != null){
                paymentObject.client = new ClientObject(currentClientObject);
            }else{
                paymentObject.client = new ClientObject(getApplicationContext(), transactionObject.defaultclientid);
            }
            // set currency
            paymentObject.currencyType = new BoundObject(getApplicationContext(), transactionObject.defaultcurrencyid, "BOUND_TYPE_CURRENCY");
            // The exchange rate starts from the value carried by the chosen currency bound.
            paymentObject.currencyRate = new RateObject("RATE_TYPE_CURRENCY", paymentObject.currencyType.value);
            // set payment type
            paymentObject.paymentType = new PaymentTypeObject(getApplicationContext(), transactionObject.defaultpaymenttypeid);
            // request the client
            if(Utility.isEmpty(paymentObject.client.identity)){
                requestSearchClient();
            }
            // The title shows the payment identity when it has one and falls back to the document
            // name otherwise, the same rule loadSavedTitles uses.
            String titleName = Utility.isEmpty(paymentObject.identity) ? paymentObject.document : paymentObject.identity;
            toolbar.setTitle(titleName);
            setTitle(titleName);

        }else{
            loadSavedTitles();
            beginNoEditionMode();
        }

        initializeSyncManager();
        initializeListView();

        // Only new or editable documents call setBackToHome(false).
        if(canEdit || isNewDocument){
            setBackToHome(false);
        }

        // A check-out reported by the base activity re-evaluates the check-in banner, as does the
        // first call below.
        super.setEldaRexCheckOutListener(new EldaRexCheckOutListener() {
            @Override
            public void OnCheckOut() {
                loadCheckin();
            }
        });
        loadCheckin();
    }

    /**
     * Shows the check-in banner only for a new document that has a client and still needs the
     * "documentwithoutcheckin" approval. Tapping it runs a CheckInTask on the thread pool and
     * re-evaluates the banner when the task reports back. In every other case the banner is hidden
     * and its click listener removed.
     */
    private void loadCheckin(){

        LinearLayout linearLayoutCheckin = findViewById(R.id.lineraLayoutCheckin);

        if(paymentObject != null && paymentObject.client != null && isNewDocument && checkNeedApproval("documentwithoutcheckin")){
            linearLayoutCheckin.setVisibility(View.VISIBLE);
            linearLayoutCheckin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckInTask checkInTask = new CheckInTask(ActivityPayment.this, paymentObject.client, new EldaRexCheckInListener() {
                        @Override
                        public void OnCheckIn(boolean isOK) {
                            loadCheckin();
                        }
                    });
                    checkInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }else{
            linearLayoutCheckin.setVisibility(View.GONE);
            linearLayoutCheckin.setOnClickListener(null);
        }
    }

    /**
     * Uses the identity when set, otherwise the document name; after a sync or local save the
     * identity may have been filled in.
     */
    private void loadSavedTitles(){
        String titleName = Utility.isEmpty(paymentObject.identity) ? paymentObject.document : paymentObject.identity;
        toolbar.setTitle(titleName);
        setTitle(titleName);
    }

    /**
     * Switches to read-only: both flags become false, the list is re-rendered with a disabled
     * adapter, and a print manager is prepared for the menu's print actions.
     */
    private void beginNoEditionMode(){
        canEdit = false;
        isNewDocument = false;

        loadDataInsideListView();
        printDocument = new PrintDocumentManager(this, transactionObject);
    }

    /**
     * Connects SyncManager callbacks to this screen. Start opens a progress dialog. Complete,
     * duplicate and fail all end in refreshAfterSync, which closes that dialog and leaves the
     * document read-only.
     */
    private void initializeSyncManager(){
        syncManager = new SyncManager(this);
        syncManager.setEldaRexSyncListener(new EldaRexSyncListener() {

            @Override
            public void OnSyncStart() {
                updateProgressDialog(R.string.sync_title, R.string.sync_init);
            }

            @Override
            public void OnSyncComplete(ResponseObject response) {
                // The response carries a list whose first element is this payment as saved; any
                // further elements are queued for printing. For a three-element list,
                // paymentObject is rebuilt from element 0 and pendingPrints receives elements 1
                // and 2.
                ArrayList<PaymentObject> paymentsPrints = (ArrayList<PaymentObject>)response.object;
                PaymentObject paymentObjectSaved = (PaymentObject)(paymentsPrints.get(0));
                pendingPrints = new ArrayList<>();
                if(paymentsPrints.size() > 1){
                    for(int i = 1; i < paymentsPrints.size(); ++i){
                        pendingPrints.add(paymentsPrints.get(i));
                    }
                }
                paymentObject = new PaymentObject(paymentObjectSaved);
                showSuccessSync();
                // Automatic printing runs only when the database has no print count for this
                // reference yet, so a document that was already printed is not printed again.
                if(Utility.getDataBaseInstance(getApplicationContext()).getPrintcountWithId(paymentObject.reference) == 0){
                    requestAutomaticPrint();
                }
                refreshAfterSync();
            }

            @Override
            public void OnSyncDuplicate(ResponseObject response) {
                // A document that already exists on the server replaces the local one, and a toast
                // reports it; unlike the complete path, no success dialog or automatic print
                // follows.
                ArrayList<PaymentObject> paymentsDuplicated = (ArrayList<PaymentObject>)response.object;
                PaymentObject paymentObjectDuplicated = (PaymentObject)(paymentsDuplicated.get(0));
                paymentObject = new PaymentObject(paymentObjectDuplicated);
                String successMessage = "El documento ya existe. Actualizado exitosamente";
                Toast.makeText(getApplicationContext(), successMessage, Toast.LENGTH_LONG).show();
                refreshAfterSync();
            }

            @Override
            public void OnSyncFail(ResponseObject response) {
                // A new document gets the local-error wording and an existing one the server-error
                // wording. Either way the screen goes read-only and automatic printing is
                // attempted, still subject to the print-approval and printautomatic checks in
                // requestAutomaticPrint.
                if(isNewDocument){
                    showErrorSyncLocal(response);
                }else{
                    showErrorSync(response);
                }
                refreshAfterSync();
                requestAutomaticPrint();
            }
        });
    }

    /**
     * Shared end step for sync callbacks and the local-only save path. The titles, read-only mode
     * and menu are refreshed in that order, and the progress dialog is closed last.
     */
    private void refreshAfterSync(){
        // refresh
        loadSavedTitles();
        beginNoEditionMode();
        optionsRefresh();
        // close progress dialog
        closeProgressDialog();
    }

    /**
     * Looks up the client's preferred payment type and returns a copy only when the lookup yields
     * a non-empty identity. It returns null when there is no payment, no client or no match.
     */
    private PaymentTypeObject retrievePreferredPaymentType(){

        if(paymentObject == null){
            return null;
        }

        if(paymentObject.client == null){
            return null;
        }

        PaymentTypeObject paymentTypeObject = new PaymentTypeObject(getApplicationContext(), paymentObject.client.preferredPaymentType);

        if(Utility.isEmpty(paymentTypeObject.identity) == false){
            return new PaymentTypeObject(paymentTypeObject);
        }

        return null;
    }

    /**
     * Opens client search only when the transaction allows choosing a client, the document is
     * editable and no client was fixed by the intent. Otherwise the call does nothing.
     */
    private void requestSearchClient(){
        if(transactionObject.allowclient == 0){
            return;
        }
        if(canEdit == false){
            return;
        }
        if(currentClientObject != null){
            return;
        }
        Intent i = new Intent(getApplicationContext(), ActivitySearch.class);
        i.putExtra("object", paymentObject.client);
        i.putExtra("transactionObject", transactionObject);
        i.putExtra("near", true);
        startActivityForResult(i, Utility.REQUEST_CODE_SEARCH);
    }

    /**
     * Returns early before initialize has found the views. The total is recomputed only in edit
     * mode, so a read-only document shows the totals it was saved with; all amounts are formatted
     * with the currency's bound style.
     */
    private void refreshTextValues(){
        if(textViewTotal == null){
            return;
        }
        // set base texts
        textViewClientRNC.setText(String.valueOf(paymentObject.client.identity));
        textViewClientName.setText(paymentObject.client.name);
        // if i can edit, calculate total
        if(canEdit){
            paymentObject.calculateTotal();
        }
        // set rated values
        textViewTotal.setText(Utility.getCurrencyWithFormat(paymentObject.currencyType.boundStyle, paymentObject.total));
        textViewAdditional.setText(Utility.getCurrencyWithFormat(paymentObject.currencyType.boundStyle, paymentObject.additionaltotal.value));
        textViewDiscounts.setText(Utility.getCurrencyWithFormat(paymentObject.currencyType.boundStyle, paymentObject.discounttotal));
    }

    /**
     * Row taps do nothing in read-only mode. A detail row opens the charges editor in edit mode
     * and a comment row opens the comment editor. Other row types are handled through the adapter
     * listener set in loadDataInsideListView.
     */
    private void initializeListView(){
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(canEdit == false){
                    return;
                }

                // The list position equals the customFields index because the adapter is filled
                // from this same list.
                RootObject itemObject = (RootObject) customFields.get(i);
                if(itemObject.celltype.equals("CELLTYPE_DETAIL_PAYMENT")){

                    DetailPaymentObject detailPaymentObject = (DetailPaymentObject)(customFields.get(i));
                    // The detail's primary document takes the current client identity before the
                    // charges editor opens.
                    detailPaymentObject.primaryDocument.client.identity = paymentObject.client.identity;

                    Intent intentCharges = new Intent(getApplicationContext(), ActivityCharges.class);
                    intentCharges.putExtra("object", detailPaymentObject);
                    intentCharges.putExtra("action", Utility.ACTION_EDIT);
                    intentCharges.putExtra("transactionObject", transactionObject);
                    intentCharges.putExtra("currencyObject", paymentObject.currencyType);
                    intentCharges.putExtra("paymenttypeObject", paymentObject.paymentType);
                    // The charges editor receives the detail's position within
                    // paymentObject.details, found by indexOf, and not its list position. For
                    // example, with five rows before the details, list position 6 is details index
                    // 1; ACTION_EDIT and ACTION_DELETE results use this index.
                    intentCharges.putExtra("index", paymentObject.details.indexOf(customFields.get(i)));
                    startActivityForResult(intentCharges, Utility.REQUEST_CODE_CHARGES);

                }else if(itemObject.celltype.equals("CELLTYPE_BOUND")){

                    BoundObject boundObject = (BoundObject)(customFields.get(i));

                    if(boundObject.boundType.equals("BOUND_TYPE_COMMENT")) {
                        Intent intentComment = new Intent(getApplicationContext(), ActivityComment.class);
                        intentComment.putExtra("action", Utility.ACTION_EDIT);
                        intentComment.putExtra("comment", paymentObject.comment);
                        startActivityForResult(intentComment, Utility.REQUEST_CODE_COMMENT);
                    }

                }
            }
        });
        // Enables long-press menus on the rows; onCreateContextMenu and onContextItemSelected
        // handle only detail rows.
        registerForContextMenu(listView);
    }

    /**
     * Rebuilds the whole row list from paymentObject and then redraws the list and totals. The
     * charges header's action flag follows canEdit, so loadData must run again after canEdit
     * changes, as the edit menu action does. The payment's details are loaded first and the same
     * objects are added as rows.
     */
    private void loadData(){

        if(customFields != null){
            customFields.clear();
        }
        customFields = new ArrayList<>();

        // items
        HeaderObject headerObject = new HeaderObject();
        headerObject.title = "DETALLE DEL DOCUMENTO";
        customFields.add(headerObject);

        customFields.add(paymentObject.paymentType);

        CollectionObject currencyCollection = new CollectionObject("COLLECTION_TYPE_CURRENCY_AND_RATE");
        currencyCollection.objects.add(paymentObject.currencyType);
        currencyCollection.objects.add(paymentObject.currencyRate);
        customFields.add(currencyCollection);

        customFields.add(new BoundObject("", "BOUND_TYPE_COMMENT", paymentObject.comment));

        HeaderObject headerObject2 = new HeaderObject();
        headerObject2.title = "CARGOS Y FACTURAS";
        headerObject2.showAction = canEdit;
        customFields.add(headerObject2);

        // load detail
        paymentObject.loadDetails(getApplicationContext());
        // add the detail items to the list
        customFields.addAll(paymentObject.details);
        // add last headerObject
        customFields.add(new HeaderObject());
        // load data
        loadDataInsideListView();
        refreshTextValues();
    }

    /**
     * Removes every detail row and re-inserts the current paymentObject.details as one block. The
     * index steps back after each removal so the element shifted into that slot is also checked.
     * Example: with details at 5 and 6 and the empty header at 7, removal leaves six rows whose
     * last is the header, and the details go back at index 5.
     */
    private void reloadDetail(){
        int i = 0;
        while (i < customFields.size()){
            if(customFields.get(i).celltype.equals("CELLTYPE_DETAIL_PAYMENT")){
                customFields.remove(i);
                --i;
            }
            ++i;
        }
        // The block goes before the trailing empty-titled header when it is present, otherwise at
        // the end.
        if(customFields.get(customFields.size() - 1).celltype.equals("CELLTYPE_HEADER") && ((HeaderObject)(customFields.get(customFields.size()-1))).title.length() == 0){
            // add at size - 1
            customFields.addAll((customFields.size()-1), paymentObject.details);
        }else{
            // add at size
            customFields.addAll(paymentObject.details);
        }
        // load data
        loadDataInsideListView();
        refreshTextValues();
    }

    /**
     * Does nothing before initializeListView has found the list. The adapter's enabled state
     * follows canEdit on every call, and the listener is set again each time.
     */
    private void loadDataInsideListView(){

        if(listView == null){
            return;
        }

        if(fieldsAdapter == null){
            fieldsAdapter = new FieldsAdapter(this, customFields);
            listView.setAdapter(fieldsAdapter);
        }else{
            fieldsAdapter.refill(customFields);
        }
        fieldsAdapter.setEnable(canEdit);
        fieldsAdapter.setEldaRexAdapterListener(new EldaRexAdapterListener() {
            @Override
            public void ActionButtonClicked(Object object) {

                // The charges header action adds a new charge. It starts from a blank detail that
                // carries the client identity, and the charges editor opens in add mode.
                if(canEdit == false){
                    return;
                }
                DetailPaymentObject detailPaymentObject = new DetailPaymentObject();
                detailPaymentObject.primaryDocument.client.identity = paymentObject.client.identity;

                Intent intentCharges = new Intent(getApplicationContext(), ActivityCharges.class);
                intentCharges.putExtra("object", detailPaymentObject);
                intentCharges.putExtra("action", Utility.ACTION_ADD);
                intentCharges.putExtra("transactionObject", transactionObject);
                intentCharges.putExtra("currencyObject", paymentObject.currencyType);
                intentCharges.putExtra("paymenttypeObject", paymentObject.paymentType);
                // Index 0 is sent only because the editor expects the extra; the ACTION_ADD branch
                // of onActivityResult appends the detail and does not read it.
                intentCharges.putExtra("index", 0);
                startActivityForResult(intentCharges, Utility.REQUEST_CODE_CHARGES);

            }

            @Override
            public void BoundObjectSelected(BoundObject object) {

                if(canEdit == false){
                    return;
                }
                // Currency bounds stay fixed when the transaction does not allow changing
                // currency; other bound types still open the search.
                if(object.boundType.equals("BOUND_TYPE_CURRENCY")
                        && transactionObject.allowcurrency == 0){
                    return;
                }
                Intent intentSearch = new Intent(getApplicationContext(), ActivitySearch.class);
                intentSearch.putExtra("object", object);
                startActivityForResult(intentSearch, Utility.REQUEST_CODE_SEARCH);

            }

            @Override
            public void RateObjectSelected(RateObject object) {

                // The exchange rate cannot be edited when the transaction disallows rate changes,
                // even in edit mode; other rate types only need canEdit.
                if(object.rateType.equals("RATE_TYPE_CURRENCY") && transactionObject.allowrate == 0){
                    return;
                }
                if(canEdit == false){
                    return;
                }
                Intent intentRate = new Intent(getApplicationContext(), ActivityRate.class);
                intentRate.putExtra("object", object);
                intentRate.putExtra("transactionObject", transactionObject);
                startActivityForResult(intentRate, Utility.REQUEST_CODE_RATE);

            }

            @Override
            public void PaymentTypeObjectSelected(PaymentTypeObject object) {
                if(canEdit == false){
                    return;
                }
                // Payment-type changes need both edit mode and the transaction's allowpaymenttype
                // flag.
                if(transactionObject.allowpaymenttype == 0){
                    return;
                }
                Intent intentSearch = new Intent(getApplicationContext(), ActivitySearch.class);
                intentSearch.putExtra("object", object);
                intentSearch.putExtra("transactionObject", transactionObject);
                startActivityForResult(intentSearch, Utility.REQUEST_CODE_SEARCH);
            }

            @Override
            public void itemRefundSelected(DetailSaleObject item) {

            }

            @Override
            public void ScannerButtonClicked(RootObject object) {

            }


        });
    }

    /**
     * Sets menu visibility for three states: new document, read-only document and existing
     * document being edited. Draft is hidden in all three. Print and PDF items are offered only in
     * read-only mode and follow the configuration's printble and printpdf flags.
     */
    private void optionsRefresh(){
        // hide draft always
        Utility.hideOption(menu, R.id.action_draft);

        // A new document offers only the save action.
        if(isNewDocument){

            // hide delete
            Utility.hideOption(menu, R.id.action_delete);
            // hide edit
            Utility.hideOption(menu, R.id.action_edit);
            // hide sync
            Utility.hideOption(menu, R.id.action_sync);
            // hide print
            Utility.hideOption(menu, R.id.action_print);
            // hide generate
            Utility.hideOption(menu, R.id.action_generate);
            // show done
            Utility.showOption(menu, R.id.action_done);

        }else if(canEdit == false){

            // hide delete
            Utility.hideOption(menu, R.id.action_delete);

            // Editing is offered when the transaction allows edits and the document is either
            // unsynced or marked editable. For example, a synced document with editable 1 and
            // allowedit 1 shows edit; with editable 0 it does not.
            if((paymentObject.sync == 0 && transactionObject.allowedit == 1) || (transactionObject.allowedit == 1 && paymentObject.editable == 1)){
                Utility.showOption(menu, R.id.action_edit);
                // hide save
                Utility.hideOption(menu, R.id.action_done);
            }else{
                // hide edit
                Utility.hideOption(menu, R.id.action_edit);
                // hide sync
                Utility.hideOption(menu, R.id.action_sync);
                // hide save
                Utility.hideOption(menu, R.id.action_done);
            }

            // Manual sync is offered for any unsynced read-only document, whether or not editing
            // is allowed.
            if(paymentObject.sync == 0){
                Utility.showOption(menu, R.id.action_sync);
            }

            ConfigurationObject configObject = ConfigurationObject.getCurrent(getApplicationContext());
            if (configObject.printble == 1) {
                Utility.showOption(menu, R.id.action_print);
            } else {
                Utility.hideOption(menu, R.id.action_print);
            }
            if (configObject.printpdf == 1) {
                Utility.showOption(menu, R.id.action_generate);
            } else {
                Utility.hideOption(menu, R.id.action_generate);
            }

        }else{

            // hide edit always
            Utility.hideOption(menu, R.id.action_edit);
            // hide sync always
            Utility.hideOption(menu, R.id.action_sync);
            // hide print always
            Utility.hideOption(menu, R.id.action_print);
            // hide generate always
            Utility.hideOption(menu, R.id.action_generate);
            // show save always
            Utility.showOption(menu, R.id.action_done);

            // While an existing document is being edited, delete is offered only if it has never
            // been synced.
            if(paymentObject.sync == 0){
                // show delete
                Utility.showOption(menu, R.id.action_delete);
            }else{
                // hide delete
                Utility.hideOption(menu, R.id.action_delete);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the menu before optionsRefresh so the visibility rules can act on it.
        getMenuInflater().inflate(R.menu.document, menu);
        this.menu = menu;
        optionsRefresh();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes menu actions. Delete goes through approval first when the transaction requires
        // it. Edit only reopens the rows in edit mode. Print and PDF first check that a definition
        // of the matching kind exists for this document and sync state. Home asks before
        // discarding unsaved work.
        switch (item.getItemId()){
            case R.id.action_done:
                actionDone();
                break;
            case R.id.action_sync:
                requestSync();
                break;
            case R.id.action_delete:
                if(transactionObject.needapprovaldelete == 1){
                    // request approval delete document
                    paymentObject.requestApproval(getApplicationContext(), "documentdelete");
                    requestApprovalDelete();
                }
                else{
                    //show delete dialog
                    showDeleteDocument();
                }
                break;
            case R.id.action_edit:
                // Only canEdit becomes true, so isNewDocument stays false and optionsRefresh picks
                // the edit layout. loadData then rebuilds the rows with editing enabled.
                canEdit = true;
                optionsRefresh();
                loadData();
                break;
            case R.id.action_print:
                // check if i have the print definition
                if(Utility.getDataBaseInstance(getApplicationContext()).getPrintDefinition(paymentObject.document, "ble", paymentObject.sync) == null){
                    showNoPrintDefinition();
                }else{
                    showPrintDialog();
                }
                break;
            case R.id.action_generate:
                // check if i have the pdf definition
                if(Utility.getDataBaseInstance(getApplicationContext()).getPrintDefinition(paymentObject.document, "pdf", paymentObject.sync) == null){
                    showNoPDFDefinition();
                }else{
                    showGeneratePDFDialog();
                }
                break;
            case android.R.id.home:
                if(isNewDocument == true || canEdit == true){
                    showCancelSave();
                }else{
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles save. A new document must have at least one detail or a non-zero additional total,
     * and must pass field validation. It then goes straight to creation when the transaction
     * allows later edits, otherwise only after a confirmation that it cannot be changed
     * afterwards. An edited document is validated, may need approval and is then updated. A
     * read-only document just closes with RESULT_OK.
     */
    private void actionDone(){
        //check if is new document or edit
        if(isNewDocument){
            // check all details
            if(paymentObject.details.size() == 0 && paymentObject.additionaltotal.value == 0.0f){
                // show alert detail empty
                showErrorEmptyDetails();
                return;
            }
            // check all fields
            if(isAllFieldsValid() == false){
                return;
            }
            // check if the transaction allows edition
            if(transactionObject.allowedit == 1){
                continueNewDocumentCreation();
            }else{
                // documents can't be modified, this is a permanent thing
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                // set alert options
                builder.setCancelable(false);
                builder.setTitle(R.string.document_save_dialog_title);
                builder.setMessage(getApplicationContext().getResources().getString(R.string.document_save_dialog_content));
                builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        continueNewDocumentCreation();
                    }
                });
                builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
                // show alert
                AlertDialog alert = builder.create();
                builder.show();

            }
        }else{
            //check if can edit
            if(canEdit){
                // check all fields
                if(isAllFieldsValid() == false){
                    return;
                }
                // check edition approval
                if(transactionObject.needapprovaldelete == 1){
                    paymentObject.requestApproval(getApplicationContext(), "documentedition");
                    requestApprovalEdit();
                }else{
                    continueDocumentEdition();
                }
            }else{
                // nothing to do
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Writes the edit locally through the payment object; the success dialog then closes the
     * screen when accepted.
     */
    private void continueDocumentEdition(){
        paymentObject.updateDocument(getApplicationContext());
        showSuccessSave();
    }

    /**
     * Local references are generated before the approval chain starts, so the payment already
     * carries them whenever an approval is requested or the document is synced or created.
     */
    private void continueNewDocumentCreation(){
        paymentObject.generateLocalReferences(getApplicationContext());
        continueWithNextApproval("incompletepayment");
    }

    /**
     * Walks the approval steps in a fixed order: incompletepayment, oldcharge, checkpayment,
     * checkfuture, then documentwithoutcheckin. A step that needs no approval moves straight to
     * the next one. A step that needs approval records the request on the payment and shows the
     * approval dialog, and onActivityResult resumes at the following step once approved. For
     * example, if only checkpayment applies, the first two pass, its approval is requested, and
     * after approval the last two run before the final save.
     */
    public void continueWithNextApproval(final String currentApproval){

        if(currentApproval.equals("incompletepayment")){
            if(checkNeedApproval("incompletepayment") == false){
                continueWithNextApproval("oldcharge");
            }else{
                paymentObject.requestApproval(getApplicationContext(), "incompletepayment");
                requestApprovalSync();
            }
        }else if(currentApproval.equals("oldcharge")){
            if(checkNeedApproval("oldcharge") == false){
                continueWithNextApproval("checkpayment");
            }else{
                paymentObject.requestApproval(getApplicationContext(), "oldcharge");
                requestApprovalSync();
            }
        }else if(currentApproval.equals("checkpayment")){
            if(checkNeedApproval("checkpayment") == false){
                continueWithNextApproval("checkfuture");
            }else{
                paymentObject.requestApproval(getApplicationContext(), "checkpayment");
                requestApprovalSync();
            }
        }else if(currentApproval.equals("checkfuture")){
            if(checkNeedApproval("checkfuture") == false){
                continueWithNextApproval("documentwithoutcheckin");
            }else {
                paymentObject.requestApproval(getApplicationContext(), "checkfuture");
                requestApprovalSync();
            }
        }else if(currentApproval.equals("documentwithoutcheckin")){
            // The last step calls continueAfterApprovals when no check-in approval is needed;
            // cancelling any approval dialog ends the chain with the document still new.
            if(checkNeedApproval("documentwithoutcheckin")){
                paymentObject.requestApproval(getApplicationContext(), "documentwithoutcheckin");
                requestApprovalSync();
            }else{
                continueAfterApprovals();
            }
        }

    }

    /**
     * With automatic sync on, the document is sent through SyncManager, whose callbacks finish the
     * screen update. Otherwise it is created locally, local charges are refreshed, the screen goes
     * read-only and automatic printing is attempted.
     */
    public void continueAfterApprovals(){

        ConfigurationObject configSyncAutomatic = ConfigurationObject.getCurrent(getApplicationContext());
        if(configSyncAutomatic.syncautomatic == 1){
            requestSync();
        }else{
            // create the document
            paymentObject.createDocument(getApplicationContext());
            // refresh local charges
            paymentObject.refreshLocalCharges(getApplicationContext());
            // refresh
            refreshAfterSync();
            // request automatic print
            requestAutomaticPrint();
        }
    }

    /**
     * Collects one message for each empty required field: client, payment type, currency, and the
     * future date when the payment type requests a date. An exception ends the checks early and is
     * logged; only the messages gathered so far decide the result. When any message exists, they
     * are listed in a dialog and false is returned.
     */
    private boolean isAllFieldsValid(){

        ArrayList<String> listEmptyFields = new ArrayList<>();

        try {
            // check client
            if(paymentObject.client.identity.length() == 0){
                listEmptyFields.add(String.format(getApplicationContext().getResources().getString(R.string.document_empty_fields), getApplicationContext().getResources().getString(R.string.document_clientName)));
            }
            // check payment type
            if(paymentObject.paymentType.identity.length() == 0){
                listEmptyFields.add(String.format(getApplicationContext().getResources().getString(R.string.document_empty_fields), getApplicationContext().getResources().getString(R.string.document_paymenttype)));
            }
            // check currency
            if(paymentObject.currencyType.identity.length() == 0){
                listEmptyFields.add(String.format(getApplicationContext().getResources().getString(R.string.document_empty_fields), getApplicationContext().getResources().getString(R.string.document_currencytype)));
            }
            // check future date
            if(paymentObject.paymentType.requestdate == 1 && Utility.isEmpty(paymentObject.paymentType.futuredate)){
                listEmptyFields.add(String.format(getApplicationContext().getResources().getString(R.string.document_empty_fields), getApplicationContext().getResources().getString(R.string.document_futuredate)));
            }
        }catch (Exception ex){
            Utility.logException("isAllFieldsValid", ex);
        }

        if(listEmptyFields.size() > 0){
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.document_error_saving_title);
            builder.setCancelable(true);
            // insert listview with the issues
            CustomAdapter adapter = new CustomAdapter(getApplicationContext());
            adapter.addAll(listEmptyFields);
            // set the adapter
            builder.setAdapter(adapter, null);
            builder.setNegativeButton(R.string.word_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.create();
            builder.show();
        }

        return (listEmptyFields.size() == 0);
    }

    /**
     * Deletes through the payment object and closes with RESULT_OK so the caller can refresh.
     */
    private void actionDelete(){
        // delete document
        paymentObject.deleteDocument(getApplicationContext());
        // close activity
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The transaction's discount document goes to SyncManager only when payment discounts are
     * allowed. isNewDocument tells the manager whether this is a first send.
     */
    private void requestSync(){
        String paymentDocument = "";
        if(transactionObject.allowpaymentdiscount == 1){
            paymentDocument = transactionObject.discountdocument;
        }
        syncManager.syncPayment(paymentObject, paymentDocument, isNewDocument);
    }

    /**
     * Answers whether a named approval is needed now. The incompletepayment and checkpayment
     * checks test each detail and return true at the first detail that needs approval; with three
     * details where the second matches, the third is not checked. The other types are checked once
     * for the whole payment or its client. Any unknown name returns false.
     */
    private boolean checkNeedApproval(final String sendAproval){
        // check if i need the approval when syncing
        if(sendAproval.equals("incompletepayment")){
            for(int i = 0; i < paymentObject.details.size(); ++i){
                if(ApprovalObject.needsIncompletePaymentApproval(transactionObject, paymentObject.details.get(i))){
                    return true;
                }
            }
        }else if(sendAproval.equals("checkpayment")){
            for(int i = 0; i < paymentObject.details.size(); ++i){
                if(ApprovalObject.needsCheckPaymentApproval(transactionObject, paymentObject, paymentObject.details.get(i))){
                    return true;
                }
            }
        }else if(sendAproval.equals("checkfuture")){
            if(ApprovalObject.needsCheckFutureApproval(transactionObject, paymentObject)){
                return true;
            }
        }else if(sendAproval.equals("oldcharge")){
            if(ApprovalObject.needsCheckOldChargeApproval(getApplicationContext(), transactionObject, paymentObject)){
                return true;
            }
        }else if(sendAproval.equals("documentwithoutcheckin")){
            if(ApprovalObject.needsSyncWithoutCheckin(getApplicationContext(), paymentObject.client)){
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a non-cancelable approval prompt with a comment field for the request recorded on the
     * payment. For a checkpayment request, the payment type title is passed as the account name.
     * Approving opens the PIN screen with the document, request type and comment, and its result
     * comes back as REQUEST_CODE_APPROVAL. Cancel stops the approval chain.
     */
    private void requestApprovalSync(){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.view_commentedit, null);
        final EditText editTextValue = (EditText)view.findViewById(R.id.editTextValue);
        builder.setView(view);

        String accountName = "";
        if(paymentObject.approval.requesttype.equals("checkpayment")){
            accountName = paymentObject.paymentType.title;
        }
        String approvalName = getResources().getString(R.string.approval_need, ApprovalObject.getAppovalName(getApplicationContext(), paymentObject.approval.requesttype, accountName));

        builder.setTitle(approvalName);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.approval_need_sync_text));
        builder.setPositiveButton(R.string.word_approval, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                String comment = editTextValue.getText().toString();
                Intent intent = new Intent(getApplicationContext(), ActivityApprovalPin.class);
                intent.putExtra("document", paymentObject);
                intent.putExtra("requesttype", paymentObject.approval.requesttype);
                intent.putExtra("comment", comment);
                startActivityForResult(intent, Utility.REQUEST_CODE_APPROVAL);
            }
        });

        // Only the check-in approval offers a check-in button. After the check-in task reports
        // back, saving continues past the approvals and the banner is re-evaluated.
        if(paymentObject.approval.requesttype.equals("documentwithoutcheckin")){
            builder.setNeutralButton(R.string.word_checkin, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    CheckInTask checkInTask = new CheckInTask(ActivityPayment.this, paymentObject.client, new EldaRexCheckInListener() {
                        @Override
                        public void OnCheckIn(boolean isOK) {
                            continueAfterApprovals();
                            loadCheckin();
                        }
                    });
                    checkInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Same prompt for a print approval. An approved "printcount" result makes onActivityResult
     * print a single copy.
     */
    private void requestApprovalPrint(){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.view_commentedit, null);
        final EditText editTextValue = (EditText)view.findViewById(R.id.editTextValue);
        builder.setView(view);

        builder.setCancelable(false);
        String approvalName = getResources().getString(R.string.approval_need, ApprovalObject.getAppovalName(getApplicationContext(), paymentObject.approval.requesttype));
        builder.setTitle(approvalName);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.approval_need_print_text));
        builder.setPositiveButton(R.string.word_approval, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                String comment = editTextValue.getText().toString();
                Intent intent = new Intent(getApplicationContext(), ActivityApprovalPin.class);
                intent.putExtra("document", paymentObject);
                intent.putExtra("requesttype", paymentObject.approval.requesttype);
                intent.putExtra("comment", comment);
                startActivityForResult(intent, Utility.REQUEST_CODE_APPROVAL);
            }
        });

        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Approval prompt for saving an edit. An approved "documentedition" result leads to
     * continueDocumentEdition.
     */
    private void requestApprovalEdit(){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.view_commentedit, null);
        final EditText editTextValue = (EditText)view.findViewById(R.id.editTextValue);
        builder.setView(view);

        builder.setCancelable(false);
        String approvalName = getResources().getString(R.string.approval_need, ApprovalObject.getAppovalName(getApplicationContext(), paymentObject.approval.requesttype));
        builder.setTitle(approvalName);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.approval_need_edit_text));
        builder.setPositiveButton(R.string.word_approval, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                String comment = editTextValue.getText().toString();
                Intent intent = new Intent(getApplicationContext(), ActivityApprovalPin.class);
                intent.putExtra("document", paymentObject);
                intent.putExtra("requesttype", paymentObject.approval.requesttype);
                intent.putExtra("comment", comment);
                startActivityForResult(intent, Utility.REQUEST_CODE_APPROVAL);
            }
        });

        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Approval prompt for deletion. An approved "documentdelete" result still shows the delete
     * confirmation before anything is removed.
     */
    private void requestApprovalDelete(){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.view_commentedit, null);
        final EditText editTextValue = (EditText)view.findViewById(R.id.editTextValue);
        builder.setView(view);

        builder.setCancelable(false);
        String approvalName = getResources().getString(R.string.approval_need, ApprovalObject.getAppovalName(getApplicationContext(), paymentObject.approval.requesttype));
        builder.setTitle(approvalName);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.approval_need_delete_text));
        builder.setPositiveButton(R.string.word_approval, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                String comment = editTextValue.getText().toString();
                Intent intent = new Intent(getApplicationContext(), ActivityApprovalPin.class);
                intent.putExtra("document", paymentObject);
                intent.putExtra("requesttype", paymentObject.approval.requesttype);
                intent.putExtra("comment", comment);
                startActivityForResult(intent, Utility.REQUEST_CODE_APPROVAL);
            }
        });

        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Handles results from the editors this screen opens. The menu is refreshed first, and the
     * check-in banner after the search branch because the client may have changed. A single search
     * request code serves clients, bound values and payment types, and the returned object's
     * celltype picks the branch.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        optionsRefresh();

        // Only matters for the forced client search: backing out while the client identity is
        // still empty closes the screen, since a payment needs a client.
        if(requestCode == Utility.REQUEST_CODE_SEARCH && (resultCode == RESULT_CANCELED)){
            if(Utility.isEmpty(paymentObject.client.identity)){
                finish();
                return;
            }
        }

        if(requestCode == Utility.REQUEST_CODE_SEARCH && resultCode == RESULT_OK){
            // The extra is first read as a RootObject only to inspect its celltype, then read
            // again as the concrete type.
            RootObject object = data.getParcelableExtra("object");
            if(object.celltype.equals("CELLTYPE_CLIENT")){
                ClientObject clientObject = data.getParcelableExtra("object");
                paymentObject.client = clientObject;
                // refresh text values
                refreshTextValues();
            }else if(object.celltype.equals("CELLTYPE_BOUND")){
                BoundObject boundObject = data.getParcelableExtra("object");
                // refresh collection
                refreshBoundObjectInsideCollection(boundObject);
                loadDataInsideListView();
                // refresh text values
                refreshTextValues();
            }else if(object.celltype.equals("CELLTYPE_PAYMENTTYPE")){
                PaymentTypeObject paymentTypeObject = data.getParcelableExtra("object");
                // A copy of the chosen payment type is kept separately in userPaymentTypeObject,
                // while the returned object itself becomes the payment's type and row.
                userPaymentTypeObject = new PaymentTypeObject(paymentTypeObject);
                // refresh payment type
                refreshPaymentTypeObjectInsideCollection(paymentTypeObject);
                loadDataInsideListView();
                refreshTextValues();
            }
        }

        // load checkin
        loadCheckin();

        if(requestCode == Utility.REQUEST_CODE_RATE && resultCode == RESULT_OK){
            RootObject object = data.getParcelableExtra("object");
            if(object.celltype.equals("CELLTYPE_RATE")){
                RateObject rateObject = data.getParcelableExtra("object");
                // The additional total has no row of its own, so it is stored on the payment and
                // only the totals are refreshed; other rates replace their rows and the list is
                // redrawn.
                if(rateObject.rateType.equals("RATE_TYPE_ADDITIONALTOTAL")){
                    paymentObject.additionaltotal = new RateObject(rateObject);
                    refreshTextValues();
                }else{
                    refreshRateObjectInsideCollection(rateObject);
                    loadDataInsideListView();
                    refreshTextValues();
                }
            }
        }

        if(requestCode == Utility.REQUEST_CODE_COMMENT && resultCode == RESULT_OK){
            String actionType = data.getStringExtra("action");
            String comment = data.getStringExtra("comment");
            // A read-only result changes nothing. Otherwise the payment comment and the first
            // comment row are updated, and the loop stops after that row.
            if(actionType.equals(Utility.ACTION_READONLY)){
                // nothing to do
            }else{
                // set new comment
                paymentObject.comment = comment;
                // refresh comment listings
                for(int i = 0; i < customFields.size(); i++){
                    if(customFields.get(i).celltype.equals("CELLTYPE_BOUND")){
                        BoundObject boundObject = (BoundObject)(customFields.get(i));
                        if(boundObject.boundType.equals("BOUND_TYPE_COMMENT")){
                            boundObject.title = comment;
                            fieldsAdapter.refill(customFields);
                            break;
                        }
                    }
                }
            }
        }

        if(requestCode == Utility.REQUEST_CODE_CHARGES && resultCode == RESULT_OK){
            RootObject object = data.getParcelableExtra("object");
            if(object.celltype.equals("CELLTYPE_DETAIL_PAYMENT")){
                DetailPaymentObject detailPaymentObject = data.getParcelableExtra("object");
                String actionName = data.getStringExtra("action");
                Integer index = data.getIntExtra("index", 0);
                // An added charge is rejected when a detail with the same related-document
                // identity already exists. The method returns before reloadDetail, so the rows
                // stay as they were.
                if(actionName.equals(Utility.ACTION_ADD)){
                    for(int i = 0; i < paymentObject.details.size(); ++i){
                        if(paymentObject.details.get(i).relatedDocument.identity.equals(detailPaymentObject.relatedDocument.identity)){
                            // show alert
                            showErrorDuplicateDetail();
                            return;
                        }
                    }
                    paymentObject.details.add(detailPaymentObject);
                }else if(actionName.equals(Utility.ACTION_EDIT)){
                    paymentObject.details.set(index, detailPaymentObject);
                }else if(actionName.equals(Utility.ACTION_DELETE)){
                    // The cast makes List.remove(int) run, removing by position; with the boxed
                    // Integer the remove(Object) overload would be chosen instead.
                    paymentObject.details.remove((int)index);
                }
                reloadDetail();
                refreshTextValues();
            }
        }

        if(requestCode == Utility.REQUEST_CODE_APPROVAL && resultCode == RESULT_OK){
            String requestType = data.getStringExtra("requesttype");
            // Each approved step resumes the chain at the following step; print, delete and edit
            // approvals go to their own actions.
            if(requestType.equals("printcount")){
                // send to print
                requestPrint();
            }else if(requestType.equals("incompletepayment")){
                // continue with the next approval
                continueWithNextApproval("oldcharge");
            }else if(requestType.equals("oldcharge")){
                continueWithNextApproval("checkpayment");
            }else if(requestType.equals("checkpayment")){
                continueWithNextApproval("checkfuture");
            }else if(requestType.equals("checkfuture")){
                continueWithNextApproval("documentwithoutcheckin");
            }else if(requestType.equals("documentwithoutcheckin")){
                continueAfterApprovals();
            }else if(requestType.equals("documentdelete")){
                showDeleteDocument();
            }else if(requestType.equals("documentedition")){
                continueDocumentEdition();
            }
        }

    }

    /**
     * A new currency becomes the payment's currency, and the exchange rate is reset to the rate
     * carried by that currency. Every row, and every member of a collection row, holding a bound
     * of the same bound type is then replaced by the new object.
     */
    private void refreshBoundObjectInsideCollection(BoundObject object){
        if(object.boundType.equals("BOUND_TYPE_CURRENCY")){
            // set current currencyID
            paymentObject.currencyType = object;
            // also i should set the default rate
            refreshRateObjectInsideCollection(new RateObject("RATE_TYPE_CURRENCY", object.value));
        }
        for(int i = 0; i < customFields.size(); ++i){
            RootObject root = customFields.get(i);
            if(root.celltype.equals("CELLTYPE_BOUND")){
                BoundObject boundObject = (BoundObject)(customFields.get(i));
                if(boundObject.boundType.equals(object.boundType)){
                    customFields.set(i, object);
                }
            }else if(root.celltype.equals("CELLTYPE_COLLECTION")){
                CollectionObject collectionObject = (CollectionObject)(customFields.get(i));
                for(int j = 0; j < collectionObject.objects.size(); ++j){
                    if(collectionObject.objects.get(j).celltype.equals("CELLTYPE_BOUND")){
                        BoundObject boundObject = (BoundObject)(collectionObject.objects.get(j));
                        if(boundObject.boundType.equals(object.boundType)){
                            collectionObject.objects.set(j, object);
                        }
                    }
                }
            }
        }
    }

    /**
     * A currency rate also becomes the payment's rate. Every rate row or collection member with
     * the same rate type is replaced.
     */
    private void refreshRateObjectInsideCollection(RateObject object){
        if(object.rateType.equals("RATE_TYPE_CURRENCY")){
            // set the rate
            paymentObject.currencyRate = object;
        }
        for(int i = 0; i < customFields.size(); ++i){
            RootObject root = customFields.get(i);
            if(root.celltype.equals("CELLTYPE_RATE")){
                RateObject rateObject = (RateObject)(customFields.get(i));
                if(rateObject.rateType.equals(object.rateType)){
                    customFields.set(i, object);
                }
            }else if(root.celltype.equals("CELLTYPE_COLLECTION")){
                CollectionObject collectionObject = (CollectionObject)(customFields.get(i));
                for(int j = 0; j < collectionObject.objects.size(); ++j){
                    if(collectionObject.objects.get(j).celltype.equals("CELLTYPE_RATE")){
                        RateObject rateObject = (RateObject)(collectionObject.objects.get(j));
                        if(rateObject.rateType.equals(object.rateType)){
                            collectionObject.objects.set(j, object);
                        }
                    }
                }
            }
        }
    }

    /**
     * The new payment type is stored and its rows replaced. When the type asks for a date, the
     * date picker opens, followed by the check-number prompt.
     */
    private void refreshPaymentTypeObjectInsideCollection(PaymentTypeObject object){
        // set payment
        paymentObject.paymentType = object;
        // refresh elements
        refreshPaymentType(object);
        if(paymentObject.paymentType.requestdate == 1){
            showDatePicker();
        }
    }

    private void refreshPaymentType(PaymentTypeObject object){
        // Top-level payment-type rows are replaced with the given object.
        for(int i = 0; i < customFields.size(); ++i){
            RootObject root = customFields.get(i);
            if(root.celltype.equals("CELLTYPE_PAYMENTTYPE")){
                customFields.set(i, object);
            }else if(root.celltype.equals("CELLTYPE_COLLECTION")){
                CollectionObject collectionObject = (CollectionObject)(customFields.get(i));
                for(int j = 0; j < collectionObject.objects.size(); ++j){
                    RootObject collectionItem = collectionObject.objects.get(j);
                    if(collectionItem.celltype.equals("CELLTYPE_PAYMENTTYPE")){
                        collectionObject.objects.set(j, collectionItem);
                    }
                }
            }
        }
    }

    /**
     * Marks a date as pending and opens the picker on today's date. The values go through fragment
     * arguments so DatePickerFragment can read them in onCreateDialog. onDateSet keeps only the
     * calendar day, so the time fields never reach the stored value.
     */
    private void showDatePicker(){
        mutexDate = true;
        // start from today with the time fields reset
        currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.HOUR, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);

        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("year", currentCalendar.get(Calendar.YEAR));
        arguments.putInt("month", currentCalendar.get(Calendar.MONTH));
        arguments.putInt("day", currentCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerFragment.setArguments(arguments);
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Array adapter for the validation dialog that draws each message in gray on the standard
     * dialog-item layout.
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        public CustomAdapter(Context context) {
            super(context, android.R.layout.select_dialog_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = view.findViewById(android.R.id.text1);
            tv.setTextColor(Color.GRAY);
            return view;
        }
    }

    /**
     * Static dialog fragment wrapping the date picker. It reads year, month and day from its
     * arguments and passes the chosen date to the host, which it casts to ActivityPayment.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        private DatePickerDialog datePickerDialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int year = getArguments().getInt("year");
            int month = getArguments().getInt("month");
            int day = getArguments().getInt("day");

            datePickerDialog = new CustomDatePickerDialog(getActivity(), this, year, month, day);

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            ((ActivityPayment)getActivity()).onDateSet(year, month, day);
        }
    }

    /**
     * Date picker dialog that keeps a fixed title. After the base onDateChanged runs, the title is
     * set again, so it stays the same whatever day is picked.
     */
    private static class CustomDatePickerDialog extends DatePickerDialog{

        public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth){
            super(context, listener, year, monthOfYear, dayOfMonth);
            setTitle(R.string.document_futuredate_title);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            setTitle(R.string.document_futuredate_title);
        }
    }

    /**
     * Takes only the first date after showDatePicker and returns for any further call. The
     * DatePicker month is zero-based like Calendar.MONTH, so it is stored unchanged. The date is
     * formatted as a four-digit year, two-digit month and two-digit day joined by hyphens, and
     * written to both the payment type's future date and the payment's due date. The check-number
     * prompt follows.
     */
    public void onDateSet(int year, int month, int day){

        if(mutexDate == false){
            return;
        }
        mutexDate = false;

        currentCalendar.set(Calendar.YEAR, year);
        currentCalendar.set(Calendar.MONTH, month);
        currentCalendar.set(Calendar.DAY_OF_MONTH, day);

        Utility.eldaRexLog("d", "DATE", currentCalendar.getTime().toString());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateValue = simpleDateFormat.format(currentCalendar.getTime());

        paymentObject.paymentType.futuredate = dateValue;
        paymentObject.paymethoddue = dateValue;

        // now show check number
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.view_simpleedit, null);
        final EditText editTextValue = (EditText)view.findViewById(R.id.editTextValue);

        builder.setTitle(R.string.document_checknumber_title);
        builder.setView(view);
        // Accept stores the check number on both the payment type and the payment. Cancel leaves
        // both unchanged. Either button puts the payment type row back and redraws the list.
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String checkNumber = editTextValue.getText().toString();

                paymentObject.paymentType.checknumber = checkNumber;
                paymentObject.checknumber = checkNumber;

                refreshPaymentType(paymentObject.paymentType);
                loadDataInsideListView();
            }
        });
        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                refreshPaymentType(paymentObject.paymentType);
                loadDataInsideListView();
            }
        });
        builder.show();
    }

    /**
     * Asks before building a PDF. At click time the "pdf" definition is read again, and the
     * document is produced only when its type is "pdf".
     */
    private void showGeneratePDFDialog(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_generate_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_generate_content));
        builder.setPositiveButton(R.string.word_build, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                PrintDefinitionsObject printDefinition = Utility.getDataBaseInstance(getApplicationContext()).getPrintDefinition(paymentObject.document, "pdf", paymentObject.sync);
                if(printDefinition.type.equals("pdf")){
                    printDocument = new PrintDocumentManager(ActivityPayment.this, transactionObject);
                    printDocument.printPayment(paymentObject, printDefinition);
                }
            }
        });
        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * The title uses the identity of the payment returned by the sync, which replaced the local
     * object before this dialog is shown.
     */
    private void showSuccessSync(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(String.format("Documento %s", paymentObject.identity));
        builder.setMessage(getApplicationContext().getResources().getString(R.string.sync_single_document));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // nothing to do
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Used for new documents: the local-error wording plus the message built from the sync
     * response.
     */
    private void showErrorSyncLocal(ResponseObject response){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_error_sync_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_error_sync_content_local) + ", " + Utility.buildErrorSyncMessage(getApplicationContext(), response));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // nothing to do
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Used for existing documents: the server-error wording plus the message built from the sync
     * response.
     */
    private void showErrorSync(ResponseObject response){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_error_sync_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_error_sync_content) + ", " + Utility.buildErrorSyncMessage(getApplicationContext(), response));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // nothing to do
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Shown when an added charge's related document is already among the details.
     */
    private void showErrorDuplicateDetail(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_error_detail_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_error_detail_duplicate));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // nothing to do
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Shown when no "ble" print definition exists for this document and sync state.
     */
    private void showNoPrintDefinition(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_print_definition_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_print_definition_content));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // nothing to do
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Shown when no "pdf" definition exists for this document and sync state.
     */
    private void showNoPDFDefinition(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_pdf_definition_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_pdf_definition_content));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // nothing to do
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Shown when a new document has no details and no additional total.
     */
    private void showErrorEmptyDetails(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_error_detail_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_error_detail_content));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // nothing to do
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Dialog reporting that the print file could not be produced.
     */
    private void showErrorGeneratingFile(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_error_print_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_error_print_content));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // nothing to do
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Accepting closes the screen; it is reached after an edited document is updated locally.
     */
    private void showSuccessSave(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_save_localsuccess_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_save_localsuccess_content));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // close done
                finish();
            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Discards unsaved work only when confirmed; cancel keeps the screen open with its changes.
     */
    private void showCancelSave(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_save_cancel_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_save_cancel_content));
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Deletion happens only on the positive button; the negative button does nothing.
     */
    private void showDeleteDocument(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_delete_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_delete_content));
        builder.setPositiveButton(R.string.word_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                actionDelete();
            }
        });
        builder.setNegativeButton(R.string.word_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();
    }

    /**
     * Printing from the menu asks for print approval when this payment's reference needs it, and
     * otherwise prints one copy.
     */
    private void showPrintDialog(){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setTitle(R.string.document_print_title);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.document_print_content));
        builder.setPositiveButton(R.string.word_print, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

                if(ApprovalObject.needsPrintApproval(getApplicationContext(), transactionObject, paymentObject.reference)){
                    paymentObject.requestApproval(getApplicationContext(), "printcount");
                    requestApprovalPrint();
                }else{
                    requestPrint();
                }

            }
        });
        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        // show alert
        AlertDialog alert = builder.create();
        builder.show();

    }

    /**
     * Long-press menus appear only in edit mode and only for detail rows. The header is "identity
     * - reference", or just the reference when the identity is empty, because " - " alone is
     * cleared. Two items are added, with ids 1 and 2.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(canEdit == false){
            return;
        }
        if (v.equals(listView)) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            RootObject rootObject = (RootObject)(listView.getItemAtPosition(info.position));
            if(rootObject.celltype.equals("CELLTYPE_DETAIL_PAYMENT")) {

                DetailPaymentObject detailPaymentObject = (DetailPaymentObject)(listView.getItemAtPosition(info.position));

                String headerContent = detailPaymentObject.relatedDocument.identity + " - ";
                if(headerContent.equals(" - ")){
                    headerContent = "";
                }
                headerContent += detailPaymentObject.relatedDocument.reference;
                menu.setHeaderTitle(headerContent);
                menu.add(0, 1, 1, R.string.approval_need_reward);
                menu.add(0, 2, 2, R.string.menu_delete);
            }
        }
    }

    /**
     * In read-only mode the framework default handles the item. Otherwise only id 2 acts: it
     * removes the pressed detail from the payment by object and rebuilds the detail rows.
     * Exceptions are logged, and true is returned in every edit-mode path.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        if(canEdit == false){
            return super.onContextItemSelected(item);
        }

        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            RootObject rootObject = (RootObject)(listView.getItemAtPosition(info.position));
            if(rootObject.celltype.equals("CELLTYPE_DETAIL_PAYMENT")){
                DetailPaymentObject detailPaymentObject = (DetailPaymentObject)(listView.getItemAtPosition(info.position));
                // only the delete option does something
                if(item.getItemId() == 2){
                    paymentObject.details.remove(detailPaymentObject);
                    reloadDetail();
                }
                return true;
            }
        }catch (Exception ex){
            Utility.logException("onContextItemSelected", ex);
        }

        return true;
    }

    /**
     * One copy, as used by the menu and after print approval.
     */
    private void requestPrint(){
        requestPrint(1);
    }

    /**
     * Looks up this document's "ble" definition and makes a new print manager. A definition of
     * type "pdf" prints the PDF whatever the count. A "ble" definition prints straight to
     * Bluetooth for one copy, and for more copies goes through confirmation dialogs, which also
     * start the pending prints once the last copy is sent. Nothing happens when no usable
     * definition is found.
     */
    private void requestPrint(final int printCount){
        // get the definition
        PrintDefinitionsObject printDefinition = Utility.getDataBaseInstance(getApplicationContext()).getPrintDefinition(paymentObject.document, "ble", paymentObject.sync);

        printDocument = new PrintDocumentManager(this, transactionObject);

        if(printDefinition != null && printDefinition.type != null) {
            if (printDefinition.type.equals("pdf")) {
                // print with the pdf method
                printDocument.printPayment(paymentObject, printDefinition);
            } else if (printDefinition.type.equals("ble")) {
                if(printCount > 1){
                    // show new alert with a reminder
                    showAutomaticDialog(paymentObject, printDefinition, 1, printCount);
                }else{
                    // use bluetooth print method (protocol)
                    printDocument.requestBluetoothPrintPayment(paymentObject, printDefinition);
                }
            }
        }
    }

    /**
     * Prints one copy per confirmation and chains itself until totalCount is reached. For example,
     * with three copies, dialogs 1, 2 and 3 each print, and the third then starts the pending
     * prints. Cancel stops the remaining copies and the pending queue, and the dialog cannot be
     * dismissed by touching outside.
     */
    private void showAutomaticDialog(final PaymentObject object, final PrintDefinitionsObject definition, final int currentCount, final int totalCount){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // set alert options
        builder.setCancelable(false);

        builder.setTitle(getApplicationContext().getResources().getString(R.string.transaction_printautomatic_title) + " " + object.identity);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.transaction_printautomatic_text, currentCount, totalCount));

        builder.setPositiveButton(R.string.word_print, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

                printDocument.requestBluetoothPrintPayment(object, definition);

                if(currentCount < totalCount){
                    // show again
                    showAutomaticDialog(object, definition, currentCount + 1, totalCount);
                }else{
                    // request to print the others
                    requestPrintPending();
                }
            }
        });
        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });

        // show alert
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Takes the next queued payment and looks up its own transaction settings, which are printed
     * with only if they have automatic printing on. A printcopies value of 0 counts as one copy. A
     * "ble" definition goes through showAutomaticDialog, and when that chain ends it calls back
     * here, so the queue drains one payment at a time. A "pdf" definition prints without a dialog.
     */
    private void requestPrintPending(){
        if(pendingPrints != null && pendingPrints.size() > 0){
            PaymentObject printingObject = pendingPrints.get(0);
            pendingPrints.remove(0);
            TransactionObject transactionObject = TransactionObject.getNewTransactionObjectFromDocument(getApplicationContext(), printingObject.document);
            if(transactionObject != null && transactionObject.printautomatic == 1){
                // print here
                int printCount = transactionObject.printcopies != 0 ? transactionObject.printcopies : 1;
                printDocument = new PrintDocumentManager(this, transactionObject);
                // get the definition
                PrintDefinitionsObject printDefinition = Utility.getDataBaseInstance(getApplicationContext()).getPrintDefinition(printingObject.document, "ble", printingObject.sync);
                if(printDefinition != null && printDefinition.type != null) {
                    if (printDefinition.type.equals("pdf")) {
                        // print with the pdf method
                        printDocument.printPayment(printingObject, printDefinition);
                    } else if (printDefinition.type.equals("ble")) {
                        // show new alert with a reminder
                        showAutomaticDialog(printingObject, printDefinition, 1, printCount);
                    }
                }
            }
        }
    }

    /**
     * Prints automatically only when no print approval is needed and the transaction has automatic
     * printing on. A printcopies value of 0 means one copy.
     */
    private void requestAutomaticPrint(){
        if(ApprovalObject.needsPrintApproval(getApplicationContext(), transactionObject, paymentObject.reference) == false){
            if(transactionObject.printautomatic == 1){
                int printCount = transactionObject.printcopies != 0 ? transactionObject.printcopies : 1;
                requestPrint(printCount);
            }

        }
    }

    /**
     * Back behaves like the toolbar home button: unsaved new or edited documents ask before
     * closing.
     */
    @Override
    public void onBackPressed() {
        if(isNewDocument == true || canEdit == true){
            showCancelSave();
        }else{
            super.onBackPressed();
        }
    }

}
