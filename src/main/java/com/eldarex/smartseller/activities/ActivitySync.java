/*
 * Builds a screen of synchronization choices, shows them through FieldsAdapter and hands the
 * checked ones to SyncManager. The list customFields is the shared state: loadData fills it, the
 * adapter listeners, menu handlers and long-click dialog read or change it, and
 * loadDataInsideListView pushes it to the adapter. initialize must run before any list load,
 * because it sets listView and syncManager, which the adapter setup and button handler use. When
 * the company record has an FTP host, a media section is appended, and its stats row is rebuilt
 * after each sync ends or after stored media is cleared.
 */
package com.eldarex.smartseller.activities;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.managers.SyncManager;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ButtonObject;
import com.eldarex.smartseller.smartobjects.CompanyObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.MediaObject;
import com.eldarex.smartseller.smartobjects.OptionObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.SpacerObject;
import com.eldarex.smartseller.smartobjects.SyncMediaObject;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.EldaRexAdapterListener;
import com.eldarex.smartseller.utilities.EldaRexOptionsListener;
import com.eldarex.smartseller.utilities.EldaRexSyncListener;
import com.eldarex.smartseller.utilities.Utility;

import java.io.File;
import java.util.ArrayList;

public class ActivitySync extends ActivityBaseEldaRex {

    /**
     * Rows shown in the list, in display order; positions here must match adapter positions
     * because the long-click and option-change handlers index into it directly.
     */
    private ArrayList<RootObject> customFields;
    private FieldsAdapter fieldsAdapter;
    private ListView listView;
    private Toolbar toolbar;
    /**
     * Created in initialize and released in onDestroy; it runs both the data sync and the media
     * sync.
     */
    private SyncManager syncManager;
    private boolean soft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listdocument);

        // Runs first so listView, the toolbar and syncManager exist before any state restore or
        // list load refreshes the adapter.
        initialize();

        if (savedInstanceState != null) {
            loadFromSavedInstanceState(savedInstanceState);
        }

        // Always rebuilds customFields from scratch, clearing whatever loadFromSavedInstanceState
        // just placed in it.
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the rows as a parcelable list under "customFields", the key that
        // loadFromSavedInstanceState reads back.
        outState.putParcelableArrayList("customFields", customFields);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loadFromSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Releases the sync manager's resources before the activity is torn down; the null check
        // covers the case where onCreate did not get far enough to create it.
        if (syncManager != null)
            syncManager.destroy();
        super.onDestroy();
    }

    private void loadFromSavedInstanceState(Bundle savedInstanceState) {
        // Copies the restored rows into a new ArrayList so later set and clear calls change only
        // this activity's list.
        customFields = new ArrayList<RootObject>(savedInstanceState.<RootObject>getParcelableArrayList("customFields"));
        loadDataInsideListView();
    }

    private void initialize() {
        setTitle(R.string.sync_title);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        toolbar.setTitle(this.getApplicationContext().getResources().getString(R.string.sync_title));
        toolbar.setSubtitle(this.getApplicationContext().getResources().getString(R.string.sync_description));

        syncManager = new SyncManager(this);
        // Only completion and failure matter here: both rebuild the media stats row, so its
        // numbers reflect what the sync left behind. Start and duplicate events are ignored.
        syncManager.setEldaRexSyncListener(new EldaRexSyncListener() {
            @Override
            public void OnSyncStart() {

            }

            @Override
            public void OnSyncComplete(ResponseObject responseObject) {
                reloadSyncStats();
            }

            @Override
            public void OnSyncDuplicate(ResponseObject responseObject) {

            }

            @Override
            public void OnSyncFail(ResponseObject responseObject) {
                reloadSyncStats();
            }
        });

        initializeListView();
    }

    /**
     * Replaces only the first media stats row with a freshly built SyncMediaObject, which reads
     * its figures anew, then refreshes the list; without that row, nothing happens.
     */
    private void reloadSyncStats(){
        if(customFields != null) {
            for( int i = 0; i < customFields.size(); i++) {
                if (customFields.get(i).celltype.equals("CELLTYPE_SYNC_MEDIA")) {
                    customFields.set(i, new SyncMediaObject(getApplicationContext()));
                    loadDataInsideListView();
                    return;
                }
            }
        }
    }

    private void initializeListView() {
        listView = findViewById(R.id.listView);
        // The listener returns true for every row, so a long press is always consumed, but only
        // the media stats row opens the clear dialog.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(customFields.get(position).celltype.equals("CELLTYPE_SYNC_MEDIA")){

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySync.this);
                    builder.setTitle(getApplicationContext().getResources().getString(R.string.sync_media_title));
                    builder.setMessage(getApplicationContext().getResources().getString(R.string.sync_media_clear));
                    builder.setPositiveButton(R.string.word_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletes each stored media file whose path is non-empty; a failure on
                            // one file is swallowed so the loop still reaches the rest.
                            Cursor cursor = Utility.getDataBaseInstance(getApplicationContext()).getMediaList();
                            if(cursor != null) {
                                while (cursor.moveToNext()) {
                                    MediaObject mediaObject = new MediaObject(cursor);
                                    try {
                                        if (mediaObject.path != null && mediaObject.path.length() > 0) {
                                            new File(mediaObject.path).delete();
                                        }
                                    }catch (Exception e){}
                                }
                                // The cursor is closed only when the database returned one; a null
                                // cursor skips file deletion but still clears the table below.
                                cursor.close();
                            }

                            // After the files, the media table is emptied and the SYNC_MEDIA
                            // preference key built by SyncManager is set to an empty string; the
                            // stats row is then rebuilt to show the cleared state.
                            Utility.getDataBaseInstance(getApplicationContext()).clearMedia();
                            Utility.setSharedPreference(getApplicationContext(), SyncManager.buildKeyPreference(getApplicationContext(), SyncManager.SYNC_MEDIA), "");
                            reloadSyncStats();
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

                return true;
            }
        });
    }

    /**
     * Resets customFields on every call rather than appending, so calling it twice never
     * duplicates rows.
     */
    private void loadData() {
        if(customFields == null)
            customFields = new ArrayList<RootObject>();

        customFields.clear();

        customFields.add(new HeaderObject(getResources().getString(R.string.sync_select), false));
        // Each option's reflectionField holds a SyncManager constant as a string; the sync button
        // handler parses it back with Integer.parseInt. Only this first option takes its checked
        // state from the stored configuration; the rest start checked (value 1).
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_SOFT), "Sincronización inteligente", "", ConfigurationObject.getCurrent(getApplicationContext()).softsync, true));
        customFields.add(new SpacerObject());
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_COMPANY), "Datos de la compañia", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_WAREHOUSES), "Almacenes", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_CURRENCIES), "Tipos de monedas", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_PAYMENTTYPES), "Métodos de pagos", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_SELLERS), "Vendedores", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_CLIENTS), "Clientes", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_SUPPLIERS), "Suplidores", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_ITEMS), "Mercancias", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_STOCKS), "Existencias de mercancias", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_SALES), "Datos de facturacion", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_CHARGES), "Cargos de clientes", "", 1, true));
        customFields.add(new OptionObject("OPTION_TYPE_CHECK", String.valueOf(SyncManager.SYNC_PAYMENTS), "Recibos y créditos", "", 1, true));
        // Identity 1 marks the button that starts the data sync in the adapter listener.
        customFields.add(new ButtonObject(getApplicationContext().getResources().getString(R.string.sync_button), 1));


        // Any exception while reading the company record is swallowed, so the screen then shows
        // the data section only, without the media section.
        try{
            CompanyObject companyObject =  Utility.getDataBaseInstance(this.getApplicationContext()).getCompany();
            // The media section, whose button has identity 2, is added only when the company has a
            // non-empty FTP host.
            if(companyObject != null && !Utility.isEmpty(companyObject.ftphost)){
                customFields.add(new HeaderObject(getResources().getString(R.string.sync_media_header), false));
                customFields.add(new SyncMediaObject(getApplicationContext()));
                customFields.add(new SpacerObject(20));
                customFields.add(new ButtonObject(getApplicationContext().getResources().getString(R.string.sync_media_button), 2));
            }
        }catch (Exception e){}

        loadDataInsideListView();

    }

    /**
     * The first call creates the adapter and wires its listeners once; later calls only refill it
     * with the current rows, which keeps the listeners from being attached again.
     */
    private void loadDataInsideListView() {
        if (fieldsAdapter == null) {
            fieldsAdapter = new FieldsAdapter<RootObject>(this, customFields);
            listView.setAdapter(fieldsAdapter);

            fieldsAdapter.setEldaRexAdapterListener(new EldaRexAdapterListener() {
                @Override
                public void BoundObjectSelected(BoundObject param) {

                }

                @Override
                public void ActionButtonClicked(Object param) {
                    if(((RootObject)param).celltype.equals("CELLTYPE_BUTTON")) {
                        ButtonObject buttonObject = (ButtonObject) param;
                        // Identity 1 gathers every option row whose intValue is 1, including the
                        // smart-sync row, in list order. For example, if only the smart-sync and
                        // client rows are checked, syncAll receives the SYNC_SOFT and SYNC_CLIENTS
                        // values in that order.
                        if (buttonObject.identity == 1) {
                            ArrayList<Integer> options = new ArrayList<>();
                            for (int i = 0; i < customFields.size(); i++) {
                                if (customFields.get(i).celltype.equals("CELLTYPE_OPTION")) {
                                    OptionObject value = (OptionObject) customFields.get(i);
                                    if (value.intValue == 1)
                                        options.add(Integer.parseInt(value.reflectionField));
                                }
                            }
                            syncManager.syncAll(options);
                        } else if(buttonObject.identity == 2){
                            // Identity 2 starts the media sync, whose result reaches the sync
                            // listener set in initialize.
                            syncManager.syncMedia();
                        }
                    }
                }

                @Override
                public void itemRefundSelected(DetailSaleObject param) {

                }

                @Override
                public void PaymentTypeObjectSelected(PaymentTypeObject param) {

                }

                @Override
                public void ScannerButtonClicked(RootObject param) {

                }

                @Override
                public void RateObjectSelected(RateObject param) {

                }
            });

            fieldsAdapter.setEldaRexOptionsListener(new EldaRexOptionsListener() {
                @Override
                public void OptionValueChanged(int index, OptionObject option) {
                    // Stores a copy made with OptionObject's copy constructor at the
                    // adapter-supplied index, so the checked state the sync button reads stays in
                    // step with the UI. This relies on the index being the row's position in
                    // customFields.
                    customFields.set(index, new OptionObject(option));
                }
            });
        }else{
            fieldsAdapter.refill(customFields);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sync_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_selectall) {
            // Sets every option row to checked, including the smart-sync row; the list is then
            // refilled so the checkboxes show the change.
            for (int i = 0; i < customFields.size(); i++)
                if (customFields.get(i).celltype.equals("CELLTYPE_OPTION"))
                    ((OptionObject)customFields.get(i)).intValue=1;

            loadDataInsideListView();
        } else if (itemId == R.id.action_unselectall) {
            // Clears every option row the same way; pressing the sync button afterwards passes an
            // empty list to syncAll.
            for (int i = 0; i < customFields.size(); i++)
                if (customFields.get(i).celltype.equals("CELLTYPE_OPTION"))
                    ((OptionObject)customFields.get(i)).intValue=0;

            loadDataInsideListView();
        }
        // Every branch falls through to the superclass result, including home after finish has
        // been called.
        return super.onOptionsItemSelected(item);
    }
}
