/*
 * Shows a transaction document's settings as an editable list of rows, then saves, deletes or
 * discards them. The TransactionObject arrives as a parcelable intent extra. onCreate reads it,
 * sets up the toolbar, and then either restores the saved row list or builds it in loadData, whose
 * rows depend on the category derived from lastDocumentType. FieldsAdapter renders the rows, and
 * its listener writes each changed value back into the TransactionObject by reflection, rebuilding
 * the list when the document type changes. Toolbar actions insert or update, delete, or cancel,
 * and each finishes the activity with a result for the caller.
 */
package com.eldarex.smartseller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.OptionObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.EldaRexOptionsListener;
import com.eldarex.smartseller.utilities.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Keeps the edited TransactionObject and the row list in step: each option row names, in
 * reflectionField, the TransactionObject field it writes to, and list position i is adapter row i.
 */
public class ActivityTransaction extends ActivityBaseEldaRex {

    //VARIABLES
    private ListView listView;
    /**
     * Created only once, on the first loadDataInsideListView call, which also attaches the options
     * listener; later calls only refill it.
     */
    private FieldsAdapter fieldsAdapter;
    /**
     * Rows in display order: HeaderObject section titles, OptionObject settings and one trailing
     * RootObject or empty header. The listener's selectedPosition indexes into this list, and
     * loadData replaces the whole list rather than editing it in place.
     */
    private ArrayList<RootObject> customFields;
    /**
     * Held from onCreateOptionsMenu so refreshMenu can show and hide actions; it stays null until
     * the menu is first created.
     */
    private Menu menu;
    /**
     * The object being edited. Option changes are written straight into its fields, and this
     * object is what gets inserted, updated, deleted and returned to the caller.
     */
    private TransactionObject transactionObject;
    /**
     * Set only in initialize, when the object has neither a document nor a title. It hides the
     * delete action and makes done insert instead of update.
     */
    private boolean newDocument = false;
    /**
     * Passed to every option row built by loadData and checked by refreshMenu and closeAndSave. It
     * starts true, and action_edit sets it true again before rebuilding the rows.
     */
    private boolean isEditing = true;
    private Toolbar toolbar;

    //CONTROL BEHAVIOR VISIBLE OPTIONS, IF CHANGE TRANSACTION TYPE REDRAW
    private int lastDocumentType = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        setBackToHome(false);
        // loadFromIntent must run before initialize, which reads title and document from
        // transactionObject. It must also run before loadData, whose row set depends on
        // lastDocumentType.
        loadFromIntent(getIntent());
        initialize();
        // On recreation the rows come from the saved bundle, so unsaved edits are kept instead of
        // being rebuilt from the object.
        if (savedInstanceState != null) {
            loadFromSavedInstanceState(savedInstanceState);
        } else {
            //Just load data when not saved, else load data from saved
            loadData();
        }
    }

    /**
     * Reads the parcelable extra into transactionObject. A documenttype of 7 would set
     * lastDocumentType to 7, while 0 leaves it at its current value. Any exception, such as
     * missing extras, is logged and not rethrown.
     */
    private void loadFromIntent(Intent intent){
        try {
            Bundle extras = intent.getExtras();
            transactionObject = extras.getParcelable("transactionObject");
            if (transactionObject.documenttype != 0){
                lastDocumentType = transactionObject.documenttype;
            }
        } catch (Exception exception) {
            Utility.logException("loadFromIntent", exception);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The row list, the edited transaction and the layout type are saved, so the edits
        // survive when the activity is recreated.
        outState.putParcelableArrayList("customFields", customFields);
        outState.putParcelable("transactionObject", transactionObject);
        // Without this, a rebuild after recreation would use the type from the intent instead of
        // the last type chosen in the list.
        outState.putInt("lastDocumentType", lastDocumentType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so on recreation the bundle is loaded again after
        // onCreate already loaded it. The adapter exists by then, so the list is refilled rather
        // than recreated.
        super.onRestoreInstanceState(savedInstanceState);
        loadFromSavedInstanceState(savedInstanceState);
    }

    /**
     * Replaces the object, the type and the row list from the bundle, then shows the rows. The
     * type falls back to its current value if the key is absent.
     */
    private void loadFromSavedInstanceState(Bundle savedInstanceState){
        transactionObject = savedInstanceState.getParcelable("transactionObject");
        lastDocumentType = savedInstanceState.getInt("lastDocumentType", lastDocumentType);
        customFields = savedInstanceState.getParcelableArrayList("customFields");
        loadDataInsideListView();
    }

    /**
     * Makes the toolbar the action bar with an up button, then titles it. An empty document and an
     * empty title mark the screen as a new document; otherwise the object's title is shown.
     */
    private void initialize() {
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        if (Utility.isEmpty(transactionObject.document) && Utility.isEmpty(transactionObject.title)) {
            setTitle(R.string.transaction_document_new);
            toolbar.setTitle(R.string.transaction_document_new);
            newDocument = true;
            isEditing = true;
        } else {
            setTitle(transactionObject.title);
            toolbar.setTitle(transactionObject.title);
        }

        // loadData later replaces this subtitle with the logged user's name when one exists.
        toolbar.setSubtitle(getApplicationContext().getResources().getString(R.string.transaction_document_title));
        initializeListView();
    }

    private void initializeListView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * The first call creates the adapter over customFields, binds it to the list view and attaches
     * the change listener. Later calls hand the current list to refill, which matters because
     * loadData and restore replace customFields with a new list instance.
     */
    private void loadDataInsideListView() {
        if (fieldsAdapter == null) {
            fieldsAdapter = new FieldsAdapter(this, customFields);
            listView.setAdapter(fieldsAdapter);

            //Writes each changed option back into the matching field of the transaction via reflection
            fieldsAdapter.setEldaRexOptionsListener(new EldaRexOptionsListener() {
                @Override
                public void OptionValueChanged(int selectedPosition, OptionObject optionObject) { //SetValue
                    try {
                        Field field;
                        Object transactionObjectToTearch = transactionObject;
                        field = transactionObjectToTearch.getClass().getDeclaredField(optionObject.reflectionField);
                        field.setAccessible(true);
                        if (optionObject.optionType.equals("OPTION_TYPE_FLOAT")) {
                            field.setFloat(transactionObjectToTearch, optionObject.floatValue);
                        } else if (optionObject.optionType.equals("OPTION_TYPE_INT")) {
                            field.setInt(transactionObjectToTearch, optionObject.intValue);
                        } else if (optionObject.optionType.equals("OPTION_TYPE_SWITCH")) {
                            field.setInt(transactionObjectToTearch, optionObject.intValue);
                        } else {
                            field.set(transactionObjectToTearch, optionObject.textValue);
                        }

                        // A documenttype change goes through setTransactionType only when
                        // getTransactionType knows the new number. If the number also differs from
                        // lastDocumentType, loadData rebuilds the rows for the new category; going
                        // from a sale type to a payment type, for example, swaps the seller rows
                        // for payment rows.
                        if (optionObject.reflectionField.equals("documenttype") && !Utility.isEmpty(TransactionObject.getTransactionType(optionObject.intValue))) {
                            //Special case
                            transactionObject.setTransactionType(optionObject.intValue);
                            if (optionObject.intValue != lastDocumentType) {
                                lastDocumentType = optionObject.intValue;
                                loadData();
                            }
                        }
                    } catch (Exception ex) {
                        //Nothing to do, if fails set nothing and list will refresh as before.
                    }

                    // Runs even when reflection failed, so the row shows the new value either way.
                    // After a type change, loadData has already replaced customFields, but the
                    // documenttype row is at position 5 in every layout (after the header and four
                    // text rows), so the copy lands on the right row.
                    customFields.set(selectedPosition, new OptionObject(optionObject));
                    // Hands the adapter the list after only this one row has changed.
                    fieldsAdapter.pasiveRefill(customFields);
                }
            });
        } else {
            fieldsAdapter.refill(customFields);
        }
    }

    /**
     * Shows and hides actions by state. While editing, edit is hidden, done is shown, and delete
     * is shown only for an existing document; otherwise edit and delete are shown and done is
     * hidden. Returns early before the menu exists.
     */
    private void refreshMenu() {
        if (menu == null) {
            return;
        }
        if (isEditing) {
            if (newDocument) {
                Utility.hideOption(menu, R.id.action_delete);
            } else {
                Utility.showOption(menu, R.id.action_delete);
            }
            Utility.hideOption(menu, R.id.action_edit);
            Utility.showOption(menu, R.id.action_done);
        } else {
            Utility.showOption(menu, R.id.action_edit);
            Utility.showOption(menu, R.id.action_delete);
            Utility.hideOption(menu, R.id.action_done);
        }
    }

    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the transaction actions; refreshMenu then decides which of them are visible for
        // the current state.
        menuInflater.inflate(R.menu.transaction_configurations, menu);
        this.menu = menu;
        refreshMenu(); //Need this because first time menu is null
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Edit switches to editing, updates the actions and rebuilds the rows so each one gets the
        // new editable flag. Delete, done and home each finish the activity. The item is always
        // passed on to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case R.id.action_edit:
                isEditing = true;
                refreshMenu();
                loadData();
                break;
            case R.id.action_delete:
                closeAndDelete();
                break;
            case R.id.action_done:
                refreshMenu();
                closeAndSave();
                break;
            case android.R.id.home:
                closeWithoutSave();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the whole row list from transactionObject's current values, choosing rows by
     * category, then shows it. The first thirteen rows, indices 0 to 12, have the same count in
     * every category: a header, nine settings, one filter switch, mustsync and the next header.
     */
    private void loadData() {
        if (customFields != null) {
            customFields.clear();
        }
        // The old list is emptied and replaced by a new one, which loadDataInsideListView then
        // passes to the adapter.
        customFields = new ArrayList<>();

        // The three flags come from lastDocumentType, not the object's field, so a newly chosen
        // type takes effect as soon as the listener updates it. A type that matches none of the
        // three gets the shared rows plus every row guarded by not being a payment.
        boolean isSale = false;
        boolean isRefund = false;
        boolean isPayment = false;

        customFields.add(new HeaderObject(getResources().getString(R.string.transaction_document_data), false));
        customFields.add(new OptionObject("OPTION_TYPE_EXTENDEDTEXT", "title", getApplicationContext().getResources().getString(R.string.transaction_data_title), getApplicationContext().getResources().getString(R.string.transaction_data_title_text), transactionObject.title, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_EXTENDEDTEXT", "shortnamesingular", getApplicationContext().getResources().getString(R.string.transaction_data_shorttitle_s), getApplicationContext().getResources().getString(R.string.transaction_data_shorttitle_s_text), transactionObject.shortnamesingular, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_EXTENDEDTEXT", "shortnamesplural", getApplicationContext().getResources().getString(R.string.transaction_data_shorttitle_p), getApplicationContext().getResources().getString(R.string.transaction_data_shorttitle_p_text), transactionObject.shortnamesplural, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "document", getApplicationContext().getResources().getString(R.string.transaction_data_document), getApplicationContext().getResources().getString(R.string.transaction_data_document_text), transactionObject.document, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_INT", "documenttype", getApplicationContext().getResources().getString(R.string.transaction_data_documenttype), getApplicationContext().getResources().getString(R.string.transaction_data_documenttype_text), transactionObject.documenttype, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowshowdocument", getApplicationContext().getResources().getString(R.string.transaction_header_allowshowdocument), getApplicationContext().getResources().getString(R.string.transaction_header_allowshowdocument_text), transactionObject.allowshowdocument, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowadd", getApplicationContext().getResources().getString(R.string.transaction_header_allowadd), getApplicationContext().getResources().getString(R.string.transaction_header_allowadd_text), transactionObject.allowadd, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowedit", getApplicationContext().getResources().getString(R.string.transaction_header_allowedit), getApplicationContext().getResources().getString(R.string.transaction_header_allowedit_text), transactionObject.allowedit, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowfilteruser", getApplicationContext().getResources().getString(R.string.transaction_header_allowfilteruser), getApplicationContext().getResources().getString(R.string.transaction_header_allowfilteruser_text), transactionObject.allowfilteruser, isEditing));

        // If lastDocumentType maps to TRANSACTION_TYPE_SALE_REFUND, only isRefund is set. The list
        // then gets the seller filter, client, tax and discount rows, the refund documents row and
        // the refund approval rows, but no seller, warehouse or item rows.
        if (TransactionObject.getTransactionType(lastDocumentType).equals("TRANSACTION_TYPE_SALE_QUOTATION") || TransactionObject.getTransactionType(lastDocumentType).equals("TRANSACTION_TYPE_SALE_BILLING")) {
            isSale = true;
        }
        if (TransactionObject.getTransactionType(lastDocumentType).equals("TRANSACTION_TYPE_SALE_REFUND")) {
            isRefund = true;
        }
        if (TransactionObject.getTransactionType(lastDocumentType).equals("TRANSACTION_TYPE_PAYMENT_RECEIPT")) {
            isPayment = true;
        }

        // Payment receipts filter by debt instead of by seller; every other category gets the
        // seller filter in the same position.
        if (!isPayment) {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowfilterseller", getApplicationContext().getResources().getString(R.string.transaction_header_allowfilterseller), getApplicationContext().getResources().getString(R.string.transaction_header_allowfilterseller_text), transactionObject.allowfilterseller, isEditing));
        } else {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowfilterdebt", getApplicationContext().getResources().getString(R.string.transaction_header_allowfilterdebt), getApplicationContext().getResources().getString(R.string.transaction_header_allowfilterdebt_text), transactionObject.allowfilterdebt, isEditing));
        }

        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "mustsync", getApplicationContext().getResources().getString(R.string.transaction_header_mustsync), getApplicationContext().getResources().getString(R.string.transaction_header_mustsync_text), transactionObject.mustsync, isEditing));

        customFields.add(new HeaderObject(getResources().getString(R.string.transaction_header_title), false));

        // Client rows are left out only for payment receipts.
        if (!isPayment) {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowclient", getApplicationContext().getResources().getString(R.string.transaction_header_client), getApplicationContext().getResources().getString(R.string.transaction_header_client_text), transactionObject.allowclient, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "defaultclientid", getApplicationContext().getResources().getString(R.string.transaction_header_client_default), getApplicationContext().getResources().getString(R.string.transaction_header_client_default_text), transactionObject.defaultclientid, isEditing));
        }

        // Seller and warehouse rows, each with its default id, appear only for quotation and
        // billing.
        if (isSale) {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowseller", getApplicationContext().getResources().getString(R.string.transaction_header_vendor), getApplicationContext().getResources().getString(R.string.transaction_header_vendor_text), transactionObject.allowseller, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "defaultsellerid", getApplicationContext().getResources().getString(R.string.transaction_header_vendor_default), getApplicationContext().getResources().getString(R.string.transaction_header_vendor_default_text), transactionObject.defaultsellerid, isEditing));

            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowwherehouse", getApplicationContext().getResources().getString(R.string.transaction_header_werehouse), getApplicationContext().getResources().getString(R.string.transaction_header_werehouse_text), transactionObject.allowwherehouse, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "defaultwherehouseid", getApplicationContext().getResources().getString(R.string.transaction_header_werehouse_default), getApplicationContext().getResources().getString(R.string.transaction_header_werehouse_default_text), transactionObject.defaultwherehouseid, isEditing));
        }

        // Payment type, currency and rate rows appear in every category. defaultrate is a float
        // option, so the listener writes it with setFloat.
        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowpaymenttype", getApplicationContext().getResources().getString(R.string.transaction_header_paymenttype), getApplicationContext().getResources().getString(R.string.transaction_header_paymenttype_text), transactionObject.allowpaymenttype, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "defaultpaymenttypeid", getApplicationContext().getResources().getString(R.string.transaction_header_paymenttype_default), getApplicationContext().getResources().getString(R.string.transaction_header_paymenttype_default_text), transactionObject.defaultpaymenttypeid, isEditing));

        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowcurrency", getApplicationContext().getResources().getString(R.string.transaction_header_currency), getApplicationContext().getResources().getString(R.string.transaction_header_currency_text), transactionObject.allowcurrency, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "defaultcurrencyid", getApplicationContext().getResources().getString(R.string.transaction_header_currency_default), getApplicationContext().getResources().getString(R.string.transaction_header_currency_default_text), transactionObject.defaultcurrencyid, isEditing));

        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowrate", getApplicationContext().getResources().getString(R.string.transaction_header_rate), getApplicationContext().getResources().getString(R.string.transaction_header_rate_text), transactionObject.allowrate, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_FLOAT", "defaultrate", getApplicationContext().getResources().getString(R.string.transaction_header_rate_default), getApplicationContext().getResources().getString(R.string.transaction_header_rate_default_text), transactionObject.defaultrate, isEditing));

        // Tax and discount rows are left out for payment receipts; both default discount values
        // are float options.
        if (!isPayment) {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowtax", getApplicationContext().getResources().getString(R.string.transaction_header_tax), getApplicationContext().getResources().getString(R.string.transaction_header_tax_text), transactionObject.allowtax, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "defaulttax", getApplicationContext().getResources().getString(R.string.transaction_header_tax_default), getApplicationContext().getResources().getString(R.string.transaction_header_tax_default_text), transactionObject.defaulttax, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowdiscountmoney", getApplicationContext().getResources().getString(R.string.transaction_header_discountmoney), getApplicationContext().getResources().getString(R.string.transaction_header_discountmoney_text), transactionObject.allowdiscountmoney, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_FLOAT", "defaultdiscountmoney", getApplicationContext().getResources().getString(R.string.transaction_header_discountmoney_default), getApplicationContext().getResources().getString(R.string.transaction_header_discountmoney_default_text), transactionObject.defaultdiscountmoney, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowdiscountpercent", getApplicationContext().getResources().getString(R.string.transaction_header_discountpercent), getApplicationContext().getResources().getString(R.string.transaction_header_discountpercent_text), transactionObject.allowdiscountpercent, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_FLOAT", "defaultdiscountpercent", getApplicationContext().getResources().getString(R.string.transaction_header_discountpercent_default), getApplicationContext().getResources().getString(R.string.transaction_header_discountpercent_default_text), transactionObject.defaultdiscountpercent, isEditing));
        }

        // Sale types get an item section header followed by the item entry rules.
        if (isSale) {
            customFields.add(new HeaderObject(getResources().getString(R.string.transaction_item_title), false));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowchangeitemprice", getApplicationContext().getResources().getString(R.string.transaction_item_price), getApplicationContext().getResources().getString(R.string.transaction_item_price_text), transactionObject.allowchangeitemprice, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowvalidateexist", getApplicationContext().getResources().getString(R.string.transaction_item_validate), getApplicationContext().getResources().getString(R.string.transaction_item_validate_text), transactionObject.allowvalidateexist, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowpricezero", getApplicationContext().getResources().getString(R.string.transaction_item_pricezero), getApplicationContext().getResources().getString(R.string.transaction_item_pricezero_text), transactionObject.allowpricezero, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowduplicateitems", getApplicationContext().getResources().getString(R.string.transaction_item_duplicate), getApplicationContext().getResources().getString(R.string.transaction_item_duplicate_text), transactionObject.allowduplicateitems, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowsearchcontinuity", getApplicationContext().getResources().getString(R.string.transaction_item_continuity), getApplicationContext().getResources().getString(R.string.transaction_item_continuity_text), transactionObject.allowsearchcontinuity, isEditing));
        }

        // Rows only for payment receipts; documentcounter is an int option, so the listener writes
        // it with setInt.
        if (isPayment) {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowpaymentdiscount", getApplicationContext().getResources().getString(R.string.transaction_header_allowdiscountpayment), getApplicationContext().getResources().getString(R.string.transaction_header_allowdiscountpayment_text), transactionObject.allowpaymentdiscount, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "discountdocument", getApplicationContext().getResources().getString(R.string.transaction_header_discountdocument), getApplicationContext().getResources().getString(R.string.transaction_header_discountdocument_text), transactionObject.discountdocument, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "paymentdiscounttotalamount", getApplicationContext().getResources().getString(R.string.transaction_header_paymentdiscounttotalamount), getApplicationContext().getResources().getString(R.string.transaction_header_paymentdiscounttotalamount_text), transactionObject.paymentdiscounttotalamount, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "devicegroup", getApplicationContext().getResources().getString(R.string.transaction_header_devicegroup), getApplicationContext().getResources().getString(R.string.transaction_header_devicegroup_text), transactionObject.devicegroup, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_INT", "documentcounter", getApplicationContext().getResources().getString(R.string.transaction_header_devicecounter), getApplicationContext().getResources().getString(R.string.transaction_header_devicecounter_text), transactionObject.documentcounter, isEditing));
        }

        if (isRefund) {
            customFields.add(new OptionObject("OPTION_TYPE_EXTENDEDTEXT", "refunddocuments", getApplicationContext().getResources().getString(R.string.transaction_refund_documents), getApplicationContext().getResources().getString(R.string.transaction_refund_documents_text), transactionObject.refunddocuments, isEditing));
        }

        // Printing and item comment rows are shared by all categories.
        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "printautomatic", getApplicationContext().getResources().getString(R.string.transaction_header_printautomatic), getApplicationContext().getResources().getString(R.string.transaction_header_printautomatic_text), transactionObject.printautomatic, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_INT", "printcopies", getApplicationContext().getResources().getString(R.string.transaction_header_printcopies), getApplicationContext().getResources().getString(R.string.transaction_header_printcopies_text), transactionObject.printcopies, isEditing));

        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowitemdetailcomment", getApplicationContext().getResources().getString(R.string.transaction_approval_allowitemdetailcomment_title), getApplicationContext().getResources().getString(R.string.transaction_approval_allowitemdetailcomment_text), transactionObject.allowitemdetailcomment, isEditing));

        // The approval section, with its print count and delete approval rows, appears in every
        // category.
        customFields.add(new HeaderObject(getResources().getString(R.string.transaction_approval_title), false));

        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowapprovalprintcount", getApplicationContext().getResources().getString(R.string.transaction_approval_allowapprovalprintcount), getApplicationContext().getResources().getString(R.string.transaction_approval_allowapprovalprintcount_text), transactionObject.allowapprovalprintcount, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_INT", "printcountlimit", getApplicationContext().getResources().getString(R.string.transaction_approval_printcountlimit), getApplicationContext().getResources().getString(R.string.transaction_approval_printcountlimit_text), transactionObject.printcountlimit, isEditing));
        customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "needapprovaldelete", getApplicationContext().getResources().getString(R.string.transaction_approval_needapprovaldelete), getApplicationContext().getResources().getString(R.string.transaction_approval_needapprovaldelete_text), transactionObject.needapprovaldelete, isEditing));

        // Because of the else-if, a type gets at most one of the payment and refund approval
        // groups, and it gets neither when it is some other type.
        if (isPayment) {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "approvalpaymentdiscount", getApplicationContext().getResources().getString(R.string.transaction_approval_paymentdiscount), getApplicationContext().getResources().getString(R.string.transaction_approval_paymentdiscount_text), transactionObject.approvalpaymentdiscount, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowapprovalpaymentincomplete", getApplicationContext().getResources().getString(R.string.transaction_approval_allowapprovalpaymentincomplete), getApplicationContext().getResources().getString(R.string.transaction_approval_allowapprovalpaymentincomplete_text), transactionObject.allowapprovalpaymentincomplete, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_INT", "approvalpaymentincompletelimit", getApplicationContext().getResources().getString(R.string.transaction_approval_approvalpaymentincompletelimit), getApplicationContext().getResources().getString(R.string.transaction_approval_approvalpaymentincompletelimit_text), transactionObject.approvalpaymentincompletelimit, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowcheckfuture", getApplicationContext().getResources().getString(R.string.transaction_approval_allowcheckfuture), getApplicationContext().getResources().getString(R.string.transaction_approval_allowcheckfuture_text), transactionObject.allowcheckfuture, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_INT", "checkfuturedays", getApplicationContext().getResources().getString(R.string.transaction_approval_checkfuturedays), getApplicationContext().getResources().getString(R.string.transaction_approval_checkfuturedays_text), transactionObject.checkfuturedays, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowdocumentcheck", getApplicationContext().getResources().getString(R.string.transaction_approval_allowdocumentcheck), getApplicationContext().getResources().getString(R.string.transaction_approval_allowdocumentcheck_text), transactionObject.allowdocumentcheck, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowoldchargepayment", getApplicationContext().getResources().getString(R.string.transaction_approval_allowoldchargepayment), getApplicationContext().getResources().getString(R.string.transaction_approval_allowoldchargepayment_text), transactionObject.allowoldchargepayment, isEditing));
        } else if (isRefund) {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowapprovalrefund", getApplicationContext().getResources().getString(R.string.transaction_approval_allowapprovalrefund), getApplicationContext().getResources().getString(R.string.transaction_approval_allowapprovalrefund_text), transactionObject.allowapprovalrefund, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_INT", "approvalrefundlimit", getApplicationContext().getResources().getString(R.string.transaction_approval_approvalrefundlimit), getApplicationContext().getResources().getString(R.string.transaction_approval_approvalrefundlimit_text), transactionObject.approvalrefundlimit, isEditing));
        }

        // Sale types also get reservation and the four approval flags.
        if (isSale) {
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowitemreserve", getApplicationContext().getResources().getString(R.string.transaction_item_allowitemreserve), getApplicationContext().getResources().getString(R.string.transaction_item_allowitemreserve_text), transactionObject.allowitemreserve, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowflagcredit", getApplicationContext().getResources().getString(R.string.transaction_approval_allowcredit_title), getApplicationContext().getResources().getString(R.string.transaction_approval_allowcredit_text), transactionObject.allowflagcredit, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowflagstock", getApplicationContext().getResources().getString(R.string.transaction_approval_allowstock_title), getApplicationContext().getResources().getString(R.string.transaction_approval_allowstock_text), transactionObject.allowflagstock, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowflagpricerange", getApplicationContext().getResources().getString(R.string.transaction_approval_allowpricerange_title), getApplicationContext().getResources().getString(R.string.transaction_approval_allowpricerange_text), transactionObject.allowflagpricerange, isEditing));
            customFields.add(new OptionObject("OPTION_TYPE_SWITCH", "allowflagpriceless", getApplicationContext().getResources().getString(R.string.transaction_approval_allowpriceless_title), getApplicationContext().getResources().getString(R.string.transaction_approval_allowpriceless_text), transactionObject.allowflagpriceless, isEditing));
        }

        // The list always ends with one extra row: a keyboard-space cell while editing, and an
        // empty header otherwise.
        if (isEditing) {
            customFields.add(new RootObject("CELLTYPE_KEYBOARDSPACE"));
        } else {
            customFields.add(new HeaderObject());
        }

        loadDataInsideListView();
        // When a user is logged in, their name replaces the subtitle set in initialize.
        if (Utility.getUserLogged(this) != null) {
           toolbar.setSubtitle(Utility.getUserLogged(this).name);
        }
    }

    /**
     * Returns RESULT_CANCELED with an empty intent. Nothing is persisted, so edits made to
     * transactionObject are not sent back to the caller.
     */
    private void closeWithoutSave() {
        setResult(RESULT_CANCELED, new Intent());
        finish(); //go back
    }

    /**
     * Deletes through the object, then returns RESULT_OK with the object so the caller can react
     * to the removal.
     */
    private void closeAndDelete() {
        transactionObject.deleteTransaction(getApplicationContext());
        Intent data = new Intent();
        data.putExtra("transactionObject", transactionObject);
        setResult(RESULT_OK, data); //There are changes.
        finish();
    }

    /**
     * A new document is inserted, and an existing one is updated only while editing. When neither
     * applies, nothing is written, but the same success toast and RESULT_OK with the object are
     * still sent.
     */
    private void closeAndSave() {
        if (newDocument) {
            transactionObject.insertTransaction(getApplicationContext());
        } else {
            if (isEditing) {
                transactionObject.updateTransaction(getApplicationContext());
            }
        }


        Toast.makeText(getApplicationContext(), R.string.transaction_success_new, Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.putExtra("transactionObject", transactionObject);
        setResult(RESULT_OK, data); //There are changes.
        finish();
    }
}
