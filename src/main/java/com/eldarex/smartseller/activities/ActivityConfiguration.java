/*
 * Shows the administrator configuration screen as one list of rows: option rows for server
 * credentials and app settings, stored transaction documents and the device identifier. loadData
 * builds the ordered row list `source` from `config` and the database, and FieldsAdapter renders
 * it. Option edits come back through the options listener, which writes the value into the
 * matching ConfigurationObject field by reflection. Saving, importing and exporting each save
 * `config` and then run a background task; all three share the `busy` flag. Document rows open
 * ActivityTransaction for a result, and an OK result rebuilds the list.
 */
package com.eldarex.smartseller.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.DeviceIdObject;
import com.eldarex.smartseller.smartobjects.ExportConfigObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.MessageObject;
import com.eldarex.smartseller.smartobjects.OptionObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.Connection;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.EldaRexAdapterListener;
import com.eldarex.smartseller.utilities.EldaRexOptionsListener;
import com.eldarex.smartseller.utilities.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Finishes with RESULT_OK only after the credentials pass a server connection test and are saved,
 * and with RESULT_CANCELED on back or home.
 */
public class ActivityConfiguration extends ActivityBaseEldaRex {
    private Toolbar toolbar;
    /**
     * Settings being edited; the options listener writes into it by reflection, and save, import
     * and export read or persist it.
     */
    private ConfigurationObject config;
    private ListView list;
    private FieldsAdapter adForm;
    /**
     * Starts true and is set to true again by loadInitialValues and the edit action. It decides
     * whether option rows are editable, what the documents header receives and which menu items
     * show.
     */
    private boolean isEditing = true;
    /**
     * Shared by the three AsyncTasks: set in doInBackground and cleared in onPostExecute. A task
     * that starts while it is set returns a BUSY result, which its onPostExecute ignores.
     */
    private boolean busy = false;
    private Menu menu;
    private String user = "";
    /**
     * Rows in adapter order; click and option callbacks index straight into this list by position.
     */
    private ArrayList<RootObject> source; //customFields
    /**
     * The transaction rows of source, kept apart so the export task can send them without
     * filtering rows.
     */
    private ArrayList<TransactionObject> documents;

    //LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        // The user extra is read first because every server call in the connection tasks passes it
        // along.
        loadFromIntent(getIntent());
        initialize();
        setBackToHome(false);

        // On recreation the saved rows and config replace the database values that initialize just
        // loaded, so edits not yet saved survive a rotation; otherwise the rows are built from
        // scratch.
        if (savedInstanceState != null)
            loadFromSavedInstanceState(savedInstanceState);
        else
            loadData();
    }
    /**
     * A missing extras bundle throws here; the exception is logged and user keeps its initial
     * value.
     */
    private void loadFromIntent(Intent intent) {
        try {
            user = intent.getExtras().getString("user");
        }
        catch (Exception e){
            Utility.logException("loadFromIntent", e);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in loadFromSavedInstanceState, and the stored rows
        // and config must be Parcelable.
        outState.putParcelableArrayList("customFields", source);
        outState.putParcelable("config", config);
        outState.putString("user", user);

        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loadFromSavedInstanceState(savedInstanceState);
    }
    /**
     * documents is not saved in the bundle, so it is rebuilt by filtering the restored rows on
     * their celltype before the adapter is refilled.
     */
    private void loadFromSavedInstanceState(Bundle savedInstanceState){
        source = savedInstanceState.getParcelableArrayList("customFields");
        config = savedInstanceState.getParcelable("config");
        user = savedInstanceState.getString("user");
        documents = new ArrayList<>();
        // For example, restored rows made of headers, options and three transaction rows leave
        // documents holding those three, in list order.
        for (RootObject obj : source)
            if ("CELLTYPE_TRANSACTION_CONFIGURATION".equals(obj.celltype)) documents.add((TransactionObject) obj);
        loadDataInsideListView();
    }

    //INITIALIZATION
    private void initialize() {
        // Config is read from the database before the toolbar and the list are set up.
        loadInitialValues();

// Modify toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        setTitle(R.string.config_title);
        toolbar.setTitle(R.string.config_title);
        toolbar.setSubtitle(R.string.config_admin_title);

        initializeListView();
    }
    /**
     * Reads the admin row for the enterprise id kept in shared preferences. When the database
     * returns no cursor, a default ConfigurationObject is used. The import task calls this again
     * after a successful import to pick up the imported values.
     */
    private void loadInitialValues(){
        isEditing = true;
        Cursor cur = Utility.getDataBaseInstance(getApplicationContext()).getEnterpriseadminWithId(Utility.getSharedPreference(getApplicationContext(), Utility.PREFERENCES_DATABASE_ENTERPRISE));
        if (cur != null){
            // Only the first row of the cursor is used to build the configuration.
            cur.moveToFirst();
            config = new ConfigurationObject(getApplicationContext(), cur);
            cur.close();
        }
        else config = new ConfigurationObject();
    }
    /**
     * Dispatches taps by the row's celltype. A transaction row opens ActivityTransaction with that
     * object, an enterprise row does nothing, and a device id row copies the id to the clipboard.
     * Any other row type is ignored.
     */
    private void initializeListView(){
        list = (ListView) findViewById(R.id.listView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (source.get(position).celltype.equals("CELLTYPE_TRANSACTION_CONFIGURATION"))
                    showTransactionActivity((TransactionObject)source.get(position));
                else if (source.get(position).celltype.equals("CELLTYPE_ENTERPRISE"));
                else if (source.get(position).celltype.equals("CELLTYPE_DEVICEID")){
                    DeviceIdObject obj = (DeviceIdObject)source.get(position);
                    //Copy DeviceId code
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label and the toast text use the same string resource.
                    ClipData clip = ClipData.newPlainText(getApplicationContext().getResources().getString(R.string.config_server_deviceid_copied), obj.deviceid);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), R.string.config_server_deviceid_copied, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * The adapter and its listeners are created only on the first call; later calls just refill it
     * with the new list. The listeners read the source field when they fire, so they always see
     * the current list.
     */
    private void loadDataInsideListView(){
        if (adForm == null) {
            adForm = new FieldsAdapter(this, source);
            list.setAdapter(adForm);
            adForm.setEldaRexAdapterListener(new EldaRexAdapterListener() {
                @Override
                public void ActionButtonClicked(Object obj){
                    if (((RootObject)obj).celltype.equals("CELLTYPE_HEADER"))
                        showTransactionActivity();
                    else
                        loadData();
                }
                @Override
                public void BoundObjectSelected(BoundObject obj) {}
                @Override
                public void RateObjectSelected(RateObject obj) {}
                @Override
                public void PaymentTypeObjectSelected(PaymentTypeObject obj) {}
                @Override
                public void itemRefundSelected(DetailSaleObject obj){}
                @Override
                public void ScannerButtonClicked(RootObject obj){}
            });
            adForm.setEldaRexOptionsListener(new EldaRexOptionsListener() {
                @Override
                public void OptionValueChanged(int sequence, OptionObject obj){
                    try {
                        Class appClass = config.getClass();
                        Field fieldField = appClass.getDeclaredField(obj.reflectionField);
                        // Lets the field be written even if it is not public.
                        fieldField.setAccessible(true);

                        if (obj.optionType.equals("OPTION_TYPE_FLOAT")) fieldField.setFloat(config, obj.floatValue);
                        else if (obj.optionType.equals("OPTION_TYPE_INT")) fieldField.setInt(config, obj.intValue);
                        else if (obj.optionType.equals("OPTION_TYPE_SWITCH")) fieldField.setInt(config, obj.intValue);
                        else fieldField.set(config, obj.textValue);
                    }
                    catch (Exception e){ }

                    // The row at sequence is replaced with a copy, so sequence must be that row's
                    // index in source.
                    source.set(sequence, new OptionObject(obj));
                }
            });

        }
        else adForm.refill(source);
    }
    /**
     * Does nothing until the menu exists; onCreateOptionsMenu calls it again once the menu is
     * inflated. In edit mode it hides edit and shows done and import, and shows backup only when
     * the developer debug flag is set. Export is not touched here.
     */
    private void refreshMenu(){
        if (menu == null) return;

        if (isEditing) {
            Utility.hideOption(menu, R.id.action_edit);
            Utility.showOption(menu, R.id.action_done);
            Utility.showOption(menu, R.id.action_import);
            if (Utility.DEVELOPER_DEBUG) Utility.showOption(menu, R.id.action_backup);
            else Utility.hideOption(menu, R.id.action_backup);
        }
        else {
            Utility.showOption(menu, R.id.action_edit);
            Utility.hideOption(menu, R.id.action_done);
        }
    }

    //MENU
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.admin_enterprise, menu);
        // Kept so refreshMenu can toggle items after edit-mode changes.
        this.menu = menu;
        refreshMenu();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Copies the enterprise's database file, named after the enterprise id in preferences
            // plus ".db", into a folder on external storage. Any earlier copy is deleted first. If
            // the folder is not a directory, externalDb stays null and nothing is copied.
            case R.id.action_backup:
                String dbName = Utility.getSharedPreference(getApplicationContext(), Utility.PREFERENCES_DATABASE_ENTERPRISE) +".db";
                String sdcardPath = Environment.getExternalStorageDirectory().toString();
                File folder = new File(sdcardPath + "/com.eldarex.smartpos/raw");
                folder.mkdirs();
                File externalDb = null;
                if (folder.isDirectory()) {
                    externalDb = new File(folder, dbName);
                    if (externalDb.exists()) externalDb.delete();
                }

                if (externalDb != null){
                    FileInputStream fis = null;
                    FileOutputStream fos = null;
                    try {
                        File inData = new File("/data/data/" + getPackageName() + "/databases/"+dbName);
                        fis = new FileInputStream(inData);
                        FileChannel src = fis.getChannel();
                        fos = new FileOutputStream(externalDb);
                        FileChannel dst = fos.getChannel();
                        // Copies src.size() bytes into the destination starting at position 0.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();

                    }
                    catch (Exception e){
                        Utility.logException("Backup",e);
                    }
                    finally {
                        // Closing the streams in finally also covers the exception path, where the
                        // channels above are not reached.
                        try { if (fis != null) fis.close(); } catch (Exception e) { }
                        try { if (fos != null) fos.close(); } catch (Exception e) { }
                    }
                }
                break;
            // Switches to edit mode and rebuilds the rows so the options are created as editable.
            case R.id.action_edit:
                isEditing = true;
                refreshMenu();
                loadData();
                break;
            // Does not close at once: the credentials are checked and the server is tested first.
            case R.id.action_done:
                requestCloseAndSave();
                break;
            case R.id.action_import:
                // The check uses the in-memory config, which holds any option edits not yet saved;
                // it is written to the database before the task starts.
                if ((Utility.isEmpty(config.clientid)) || (Utility.isEmpty(config.clientsecret))) showErrorDialog(R.string.config_error_mustconfig);
                else {
                    config.save(getApplicationContext());
                    new ServerImportConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.action_export:
                // Same credential check as import; the edited config is saved before the export
                // task runs.
                if ((Utility.isEmpty(config.clientid)) || (Utility.isEmpty(config.clientsecret))) showErrorDialog(R.string.config_error_mustconfig);
                else {
                    config.save(getApplicationContext());
                    new ServerExportConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // The toolbar home arrow behaves like back and discards the result.
            case android.R.id.home:
                closeWithoutSave();
                break;
        }
        // super runs for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When ActivityTransaction returns OK, the rows are rebuilt so added or edited documents
        // appear.
        if (requestCode == Utility.REQUEST_CODE_TRANSACTION && resultCode == Activity.RESULT_OK)
            loadData();
    }

    //DATA LOGIC
    private void loadData(){
        // The old list is cleared and replaced with a new instance; the adapter gets the new list
        // at the end.
        if (source != null) source.clear();
        source = new ArrayList<>();

        source.add(new HeaderObject("HEADER_TYPE_DESCRIPTION", getResources().getString(R.string.config_description_normal), false));

        //SERVER
        source.add(new HeaderObject(getResources().getString(R.string.config_server_title), false));
        // The second argument is the reflection field name; "clientid" maps back to
        // config.clientid when the row is edited.
        source.add(new OptionObject("OPTION_TYPE_EXTENDEDTEXT", "clientid", getApplicationContext().getResources().getString(R.string.config_server_clientid), getApplicationContext().getResources().getString(R.string.config_server_clientid_text), config.clientid, isEditing));
        source.add(new OptionObject("OPTION_TYPE_EXTENDEDTEXT", "clientsecret", getApplicationContext().getResources().getString(R.string.config_server_clientsecret), getApplicationContext().getResources().getString(R.string.config_server_clientsecret_text), config.clientsecret, isEditing));

        //GENERAL
        source.add(new HeaderObject(getResources().getString(R.string.config_server_general), false));
        // INT rows carry an int value; the options listener also writes SWITCH rows as ints.
        source.add(new OptionObject("OPTION_TYPE_INT", "keepalive", getApplicationContext().getResources().getString(R.string.config_admin_keepalive), getApplicationContext().getResources().getString(R.string.config_admin_keepalive_text), config.keepalive, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "syncautomatic", getApplicationContext().getResources().getString(R.string.config_admin_automatic_sync), getApplicationContext().getResources().getString(R.string.config_admin_automatic_sync_text), config.syncautomatic, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "softsync", getApplicationContext().getResources().getString(R.string.config_admin_soft_sync), getApplicationContext().getResources().getString(R.string.config_admin_soft_sync_text), config.softsync, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "printpdf", getApplicationContext().getResources().getString(R.string.config_admin_printer_pdf), getApplicationContext().getResources().getString(R.string.config_admin_printer_pdf_text), config.printpdf, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "printble", getApplicationContext().getResources().getString(R.string.config_admin_printer), getApplicationContext().getResources().getString(R.string.config_admin_printer_text), config.printble, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SHORTTEXT", "printer", getApplicationContext().getResources().getString(R.string.config_admin_printer_select), getApplicationContext().getResources().getString(R.string.config_admin_printer_select_text), config.printer, isEditing));

        //CENTER
        source.add(new HeaderObject(getResources().getString(R.string.config_admin_center), false));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "center", getApplicationContext().getResources().getString(R.string.config_admin_center), getApplicationContext().getResources().getString(R.string.config_admin_center_text), config.center, isEditing));
        source.add(new OptionObject("OPTION_TYPE_EXTENDEDTEXT", "centerdocuments", getApplicationContext().getResources().getString(R.string.config_admin_centerdocuments), getApplicationContext().getResources().getString(R.string.config_admin_centerdocumentes_text), config.centerdocuments, isEditing));

        //LOCATION
        source.add(new HeaderObject(getResources().getString(R.string.config_admin_location), false));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "checkin", getApplicationContext().getResources().getString(R.string.config_admin_checkin), getApplicationContext().getResources().getString(R.string.config_admin_checkin_text), config.checkin, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "allowcheckin", getApplicationContext().getResources().getString(R.string.config_admin_allowcheckin), getApplicationContext().getResources().getString(R.string.config_admin_allowcheckin_text), config.allowcheckin, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "allowSyncWithoutCheckin", getApplicationContext().getResources().getString(R.string.config_admin_allowSyncWithoutCheckin), getApplicationContext().getResources().getString(R.string.config_admin_allowSyncWithoutCheckin_text), config.allowSyncWithoutCheckin, isEditing));

        //ITEMS
        source.add(new HeaderObject(getResources().getString(R.string.config_admin_items_header), false));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "showitemprice", getApplicationContext().getResources().getString(R.string.config_admin_items_price), getApplicationContext().getResources().getString(R.string.config_admin_items_price_text), config.showitemprice, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "showitemreserve", getApplicationContext().getResources().getString(R.string.config_admin_items_showitemreserve), getApplicationContext().getResources().getString(R.string.config_admin_items_showitemreserve_text), config.showitemreserve, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "showItemInactive", getApplicationContext().getResources().getString(R.string.config_admin_items_showiteminactive), getApplicationContext().getResources().getString(R.string.config_admin_items_showiteminactive_text), config.showItemInactive, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "imagewebsource", getApplicationContext().getResources().getString(R.string.config_admin_image_source), getApplicationContext().getResources().getString(R.string.config_admin_image_source_text), config.imagewebsource, isEditing));

        //BARCODE
        source.add(new HeaderObject(getResources().getString(R.string.config_admin_barcode_header), false));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "barcodeitemcode", getApplicationContext().getResources().getString(R.string.config_admin_barcodeitemcode), getApplicationContext().getResources().getString(R.string.config_admin_barcodeitemcode_text), config.barcodeitemcode, isEditing));
        source.add(new OptionObject("OPTION_TYPE_EXTENDEDTEXT", "barcoderegex", getApplicationContext().getResources().getString(R.string.config_admin_barcoderegex), getApplicationContext().getResources().getString(R.string.config_admin_barcoderegex_text), config.barcoderegex, isEditing));
        source.add(new OptionObject("OPTION_TYPE_INT", "barcodeindex", getApplicationContext().getResources().getString(R.string.config_admin_barcoderegexindex), getApplicationContext().getResources().getString(R.string.config_admin_barcoderegexindex_text), config.barcodeindex, isEditing));

        //OTHERS
        source.add(new HeaderObject(getResources().getString(R.string.config_admin_others), false));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "expenses", getApplicationContext().getResources().getString(R.string.config_admin_expenses), getApplicationContext().getResources().getString(R.string.config_admin_expenses_text), config.expenses, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "statistics", getApplicationContext().getResources().getString(R.string.config_admin_statistics), getApplicationContext().getResources().getString(R.string.config_admin_statistics_text), config.statistics, isEditing));
        source.add(new OptionObject("OPTION_TYPE_SWITCH", "approval", getApplicationContext().getResources().getString(R.string.config_admin_approval), getApplicationContext().getResources().getString(R.string.config_admin_approval_text), config.approval, isEditing));

        //TRANSACTIONS
        source.add(new HeaderObject(getResources().getString(R.string.word_documents), isEditing));
        // Refilled together with source, so export sends exactly the documents that are listed.
        if(documents == null) documents = new ArrayList<>();
        documents.clear();
        Cursor cur = Utility.getDataBaseInstance(getApplicationContext()).getAllTransactions();
        // With no cursor, a message row is shown instead; an empty but non-null cursor adds no
        // document rows.
        if (cur == null) {
            source.add(new MessageObject(getApplicationContext().getResources().getString(R.string.transaction_document_empty)));
        }
        else {
            while (cur.moveToNext()){
                TransactionObject obj = new TransactionObject(getApplicationContext(), cur);
                // The celltype is overwritten so the click handler and the restore filter treat
                // these rows as documents.
                obj.celltype = "CELLTYPE_TRANSACTION_CONFIGURATION";
                source.add(obj);
                documents.add(obj);
            }
            cur.close();
            // Outside edit mode, an extra empty header follows the document rows.
            if (!isEditing) source.add(new HeaderObject());
        }

        //DEVICEID
        source.add(new HeaderObject(getResources().getString(R.string.config_device_title), false));
        // Tapping this row copies the id to the clipboard.
        source.add(new DeviceIdObject(Utility.getDeviceId(getApplicationContext())));

        //KEYBOARD Space
        if(isEditing) source.add(new RootObject("CELLTYPE_KEYBOARDSPACE"));

        loadDataInsideListView();
    }

    //DOCUMENTS LOGIC
    private void showTransactionActivity(){ showTransactionActivity(new TransactionObject()); }
    private void showTransactionActivity(TransactionObject trans){
        Intent newIntent = new Intent(getApplicationContext(), ActivityTransaction.class);
        // The object travels as an intent extra, and the result comes back to onActivityResult
        // under REQUEST_CODE_TRANSACTION.
        newIntent.putExtra("transactionObject", trans);
        startActivityForResult(newIntent, Utility.REQUEST_CODE_TRANSACTION);
    }

    //DIALOGS
    private void showErrorDialog(int mensaje) { showErrorDialog(getApplicationContext().getResources().getString(mensaje)); }
    /**
     * One-button dialog titled with the configuration title; the accept button only closes it.
     */
    private void showErrorDialog(String mensaje){
        //1.   Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //2.   Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.config_title);
        builder.setMessage(mensaje);
        builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        //3.   Get the AlertDialog from create()
        builder.create();
        builder.show();
    }

    //EVENTS
    @Override
    public void onBackPressed () { closeWithoutSave(); }
    /**
     * In-memory option edits are not written here, though an import or export in this session will
     * already have saved config.
     */
    private void closeWithoutSave(){
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }
    private void requestCloseAndSave(){
        // Both credentials must be non-blank after trimming; for example, a clientid of three
        // spaces shows the server error dialog.
        if ((config.clientsecret.trim().length() == 0) || (config.clientid.trim().length() == 0)) {
            showErrorDialog(R.string.config_error_server);
        }
        else {
            // Config is saved before the connection test, so it stays saved even if the test fails
            // and the screen stays open.
            config.save(getApplicationContext());
            new ServerTestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    private void closeAndSave(){
        if (isEditing){
            // The confirmation toast appears only in edit mode.
            Toast.makeText(getApplicationContext(), R.string.config_success_new, Toast.LENGTH_SHORT).show();
        }
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    //CONNECTION
    private class ServerTestTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progress;
        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(ActivityConfiguration.this, getApplicationContext().getResources().getString(R.string.config_server_connection_title), getApplicationContext().getResources().getString(R.string.config_server_connection_text), true);
        }
        @Override
        protected Integer doInBackground(Void... args) {
            // A second task that starts while another holds busy stops here without calling the
            // server.
            if (busy) return Utility.RESPONSE_TASK_BUSY;
            busy = true;

            try{
                ResponseObject response = Connection.serverConnectionTest(getApplicationContext(), user);
                // Success needs HTTP 200 and a response object that is Boolean true; an object of
                // another type throws and is handled as an error.
                if ((response.responseCode != 200) || !((Boolean)response.object)) return Utility.RESPONSE_TASK_ERROR;
            }
            catch (Exception e){
                Utility.logException("ServerTestTask",e);
                return Utility.RESPONSE_TASK_ERROR;
            }

            return Utility.RESPONSE_TASK_SUCCESS;
        }
        @Override
        protected void onPostExecute(Integer response) {
            //a busy result is ignored silently
            busy = false;
            progress.dismiss();
            if (response == Utility.RESPONSE_TASK_BUSY) return;

            // Only a successful test ends the activity; any failure leaves it open with an error
            // dialog.
            if (response == Utility.RESPONSE_TASK_SUCCESS) closeAndSave();
            else showErrorDialog(R.string.config_error_connection);
        }
    }
    /**
     * Downloads the encrypted configuration, decrypts it, parses it with Gson into an
     * ExportConfigObject, and replaces the stored admin configurations and transaction documents
     * with the imported ones.
     */
    private class ServerImportConfigTask extends AsyncTask<Void, Void, ResponseObject> {
        private ProgressDialog progress;
        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(ActivityConfiguration.this, getApplicationContext().getResources().getString(R.string.config_serverimport_title), getApplicationContext().getResources().getString(R.string.config_serverimport_text), true);
        }
        @Override
        protected ResponseObject doInBackground(Void... args) {
            if (busy) return new ResponseObject(Utility.RESPONSE_TASK_BUSY);
            busy = true;
            try{
                ResponseObject response = Connection.serverImportConfiguration(getApplicationContext(), user);
                // A non-200 status or an empty payload returns an error with no exception, so
                // onPostExecute shows only the generic message.
                if ((response.responseCode != 200) || Utility.isEmpty((String)response.object)) return new ResponseObject(Utility.RESPONSE_TASK_ERROR);

                String strEncrypted = (String)response.object;
                String strPlain = Utility.decryptData(strEncrypted);
                Gson gson = new Gson();
                ExportConfigObject importedConfig = gson.fromJson(strPlain, ExportConfigObject.class);

                // Existing admin rows are cleared, and each imported configuration is stamped with
                // the current enterprise id from preferences before it is inserted.
                Utility.getDataBaseInstance(getApplicationContext()).clearEnterpriseadmin();
                ConfigurationObject tmpConfig;
                for (int i = 0; i < importedConfig.configurations.size(); i++){
                    tmpConfig = importedConfig.configurations.get(i);
                    tmpConfig.enterpriseid = Utility.getSharedPreference(getApplicationContext(), Utility.PREFERENCES_DATABASE_ENTERPRISE);
                    tmpConfig.insertConfiguration(getApplicationContext());
                }

                // Stored documents are cleared, then each imported document is inserted through
                // its own insertTransaction.
                Utility.getDataBaseInstance(getApplicationContext()).clearConfigurations();
                for (int i = 0; i < importedConfig.documents.size(); i++)
                    importedConfig.documents.get(i).insertTransaction(getApplicationContext());

            }
            catch (Exception e){
                Utility.logException("ServerImportConfigTask",e);
                ResponseObject response = new ResponseObject(Utility.RESPONSE_TASK_ERROR);
                // The exception is attached so onPostExecute can build a detailed message from it.
                response.error = e;
                return response;
            }

            return new ResponseObject(Utility.RESPONSE_TASK_SUCCESS);
        }
        @Override
        protected void onPostExecute(ResponseObject response) {
            //a busy result is ignored silently
            busy = false;
            progress.dismiss();
            if (response.responseCode == Utility.RESPONSE_TASK_BUSY) return;

            // On success, config is reloaded from the database and the rows are rebuilt, so the
            // screen shows the imported values and documents.
            if (response.responseCode == Utility.RESPONSE_TASK_SUCCESS){
                Toast.makeText(getApplicationContext(), R.string.config_import_success, Toast.LENGTH_LONG).show();
                loadInitialValues();
                loadData();
            }
            else if ((response.responseCode == Utility.RESPONSE_TASK_ERROR) && (response.error != null)){
                //try to get the errors package
                String message = Utility.buildErrorMessage(getApplicationContext(), response);
                // When a detailed message exists, it goes on a second line after this prefix; an
                // empty message leaves the prefix alone.
                String prefixMessage = getApplicationContext().getResources().getString(R.string.config_serverimport_error);

                if (Utility.isEmpty(message)) showErrorDialog(prefixMessage);
                else showErrorDialog(String.format("%s \n%s", prefixMessage, message));
            }
            else showErrorDialog(R.string.config_serverimport_error);
        }
    }
    /**
     * Packs the current config and the listed documents into an ExportConfigObject, turns it into
     * JSON with Gson, encrypts it and sends it to the server. It is the reverse of the import
     * task.
     */
    private class ServerExportConfigTask extends AsyncTask<Void, Void, ResponseObject> {
        private ProgressDialog progress;
        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(ActivityConfiguration.this, getApplicationContext().getResources().getString(R.string.config_serverexport_title), getApplicationContext().getResources().getString(R.string.config_serverexport_text), true);
        }
        @Override
        protected ResponseObject doInBackground(Void... args) {
            if (busy) return new ResponseObject(Utility.RESPONSE_TASK_BUSY);
            busy = true;

            try{
                //Prepare the object
                ExportConfigObject exportConfig = new ExportConfigObject();
                // The in-memory config is sent; it matches what was saved just before the task
                // started.
                exportConfig.configurations.add(config);
                // documents comes from the last loadData or state restore.
                exportConfig.documents.addAll(documents);

                //Serialize the Object
                Gson gson = new Gson();
                String strPlain = gson.toJson(exportConfig);
                String strEncrypted = Utility.encryptData(strPlain);

                ResponseObject response = Connection.serverExportConfiguration(getApplicationContext(), user, strEncrypted);
                // Any non-200 status gives an error with no exception attached, so the generic
                // export error is shown.
                if (response.responseCode != 200) return new ResponseObject(Utility.RESPONSE_TASK_ERROR);
                return new ResponseObject(Utility.RESPONSE_TASK_SUCCESS);
            }
            catch (Exception e){
                Utility.logException("ServerExportConfigTask",e);
                ResponseObject response = new ResponseObject(Utility.RESPONSE_TASK_ERROR);
                response.error = e;
                return response;
            }
        }
        @Override
        protected void onPostExecute(ResponseObject response) {
            //a busy result is ignored silently
            busy = false;
            progress.dismiss();
            if (response.responseCode == Utility.RESPONSE_TASK_BUSY) return;

            if (response.responseCode == Utility.RESPONSE_TASK_SUCCESS){
                // On success only a toast is shown; the activity stays open and the rows are not
                // rebuilt.
                Toast.makeText(getApplicationContext(), R.string.config_serverexport_success, Toast.LENGTH_LONG).show();
            }
            else if ((response.responseCode == Utility.RESPONSE_TASK_ERROR) && (response.error != null)){
                //try to get the errors package
                String message = Utility.buildErrorMessage(getApplicationContext(), response);
                String prefixMessage = getApplicationContext().getResources().getString(R.string.config_serverexport_error);

                if (Utility.isEmpty(message)) showErrorDialog(prefixMessage);
                else showErrorDialog(String.format("%s \n%s", prefixMessage, message));
            }
            else showErrorDialog(R.string.config_serverexport_error);
        }
    }
}
