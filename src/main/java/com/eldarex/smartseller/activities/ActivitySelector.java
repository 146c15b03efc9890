/*
 * Lists the companies stored in the enterprise database under a header row and lets the user pick
 * one. Tapping a company row returns it to the caller with RESULT_OK, and the config button
 * cancels. A row's action button opens ActivityEnterprise, and when that screen returns, loadData
 * rebuilds the list. customFields holds the rows the adapter shows and is saved across recreation.
 */
package com.eldarex.smartseller.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.utilities.EldaRexAdapterListener;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;

public class ActivitySelector extends ActivityBaseEldaRex {

    private ListView listView;
    private FieldsAdapter fieldsAdapter;
    private ArrayList<RootObject> customFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector);

        setBackToHome(false);

        initialize();

        // A restored instance reuses the saved rows instead of querying the database again.
        if (savedInstanceState != null)
            loadFromSavedInstanceState(savedInstanceState);
        else
            loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("customFields", customFields);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loadFromSavedInstanceState(savedInstanceState);
    }

    private void loadFromSavedInstanceState(Bundle savedInstanceState) {
        customFields = savedInstanceState.getParcelableArrayList("customFields");
        loadDataInsideListView();
    }

    private void initialize() {
        initializeListView();
        findViewById(R.id.buttonConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initializeListView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only rows whose celltype is CELLTYPE_ENTERPRISE respond to a tap; any other row
                // does nothing.
                if (customFields.get(i).celltype.equals("CELLTYPE_ENTERPRISE")) {
                    requestCloseAndSave((EnterpriseObject) customFields.get(i));
                }
            }
        });
    }

    private void loadDataInsideListView() {
        // The adapter is created and given its listener once; later calls hand it the new list
        // through refill.
        if (fieldsAdapter == null) {
            fieldsAdapter = new FieldsAdapter(this, customFields);
            listView.setAdapter(fieldsAdapter);
            // A company row's action button opens that company to rename or delete it.
            fieldsAdapter.setEldaRexAdapterListener(new EldaRexAdapterListener() {
                @Override
                public void ActionButtonClicked(Object objectSelected) {
                    Intent intent = new Intent(getApplicationContext(), ActivityEnterprise.class);
                    intent.putExtra("enterpriseObject", (EnterpriseObject) objectSelected);
                    // Whatever ActivityEnterprise returns, onActivityResult reloads the list for
                    // this request code.
                    startActivityForResult(intent, Utility.REQUEST_CODE_ADMIN);
                }

                @Override
                public void BoundObjectSelected(BoundObject objectSelected) {
                }

                @Override
                public void RateObjectSelected(RateObject objectSelected) {
                }

                @Override
                public void PaymentTypeObjectSelected(PaymentTypeObject paymentTypeObject) {
                }

                @Override
                public void ScannerButtonClicked(RootObject rootObject) {
                }

                @Override
                public void itemRefundSelected(DetailSaleObject detailSaleObject) {
                }
            });
        } else {
            fieldsAdapter.refill(customFields);
        }
    }

    private void loadData() {
        // The old list is emptied before a new one replaces it, so an adapter still holding it
        // shows no stale rows.
        if (customFields != null)
            customFields.clear();
        this.customFields = new ArrayList<>();

        //region /*Companies list*/
        RootObject empresa = new HeaderObject(
                getResources().getString(R.string.word_companies),
                false);
        customFields.add(empresa);

        Cursor cursor = Utility.getDataBaseEnterpriseInstance(getApplicationContext()).getEnterpriseList();
        // Without a cursor there is nothing to list, so the screen closes with RESULT_CANCELED.
        if (cursor == null) {
            closeWithoutSave();
            return;
        }

        while (cursor.moveToNext()) {
            empresa = new EnterpriseObject(getApplicationContext(), cursor);
            ((EnterpriseObject) empresa).showAction = true;
            customFields.add(empresa);
        }
        cursor.close();

        // A header built with no arguments is appended after the last company row.
        customFields.add(new HeaderObject());
        loadDataInsideListView();

        //endregion
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so no result reaches
        // the caller this way.
        moveTaskToBack(true);
    }

    private void closeWithoutSave() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * The chosen company travels back under the "enterpriseObject" extra.
     */
    private void requestCloseAndSave(EnterpriseObject enterpriseObject) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("enterpriseObject", enterpriseObject);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // After a successful PIN result, configuration opens for the logged-in user.
        if (requestCode == Utility.REQUEST_CODE_PIN && resultCode == RESULT_OK) {
            intent = new Intent(getApplicationContext(), ActivityConfiguration.class);
            intent.putExtra("user", Utility.getUserLogged(getApplicationContext()).userName);
            startActivityForResult(intent, Utility.REQUEST_CODE_CONFIGURATION);
        }
        if (requestCode == Utility.REQUEST_CODE_ADMIN) {
            // The list is rebuilt regardless of resultCode, so renamed or deleted companies are
            // shown as they now are.
            loadData();
        }
    }
}
