package com.eldarex.smartseller.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.SearchObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.EldaRexSearchSelectionListener;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;

/**
 * Picker started for result. The "object" extra tells what is searched: a client (with "near",
 * the clients within check-in distance come first), a bound value such as a currency, a payment
 * type, or a DetailPaymentObject, meaning the pending charges of its payment's client. The chosen
 * model comes back under "object" with RESULT_OK; leaving without a choice gives RESULT_CANCELED.
 */
public class ActivitySearch extends ActivityBaseEldaRex implements EldaRexSearchSelectionListener {

    private Toolbar toolbar;
    private ListView listView;
    private FieldsAdapter fieldsAdapter;
    private ArrayList<RootObject> customFields = new ArrayList<>();

    private RootObject searchedObject;
    private TransactionObject transactionObject;
    private boolean near;
    private String filter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setBackToHome(false);

        loadFromIntent(getIntent());
        initialize();
        loadData();
    }

    private void loadFromIntent(Intent intent) {
        try {
            searchedObject = intent.getExtras().getParcelable("object");
            transactionObject = intent.getExtras().getParcelable("transactionObject");
            near = intent.getExtras().getBoolean("near", false);
        } catch (Exception ex) {
            Utility.logException("loadFromIntent", ex);
        }
        if (transactionObject == null) {
            transactionObject = new TransactionObject();
        }
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        setTitle(getSearchTitle());
        toolbar.setTitle(getSearchTitle());

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (customFields.get(i).celltype.equals(RootObject.CELLTYPE_SEARCH)) {
                    SelectionValueChanged(i, (SearchObject) customFields.get(i));
                }
            }
        });

        ((EditText) findViewById(R.id.editTextValue)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter = editable.toString().trim();
                loadData();
            }
        });
    }

    private int getSearchTitle() {
        if (searchedObject.celltype.equals(RootObject.CELLTYPE_CLIENT)) {
            return R.string.document_clientName;
        } else if (searchedObject.celltype.equals(RootObject.CELLTYPE_PAYMENTTYPE)) {
            return R.string.document_paymenttype;
        } else if (searchedObject.celltype.equals(RootObject.CELLTYPE_DETAIL_PAYMENT)) {
            return R.string.payment_charges;
        }
        return R.string.document_currencytype;
    }

    private void loadData() {
        customFields.clear();
        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(getApplicationContext());

        if (searchedObject.celltype.equals(RootObject.CELLTYPE_CLIENT)) {
            if (near && filter.length() == 0) {
                loadNearClients(dataBaseManager);
            }
            customFields.add(new HeaderObject(getResources().getString(R.string.document_clientName), false));
            Cursor cursor = dataBaseManager.getClientListPaginated(filter, "", Utility.FETCH_LIMIT_NORMAL, 1, Utility.getClientSellerFilter(getApplicationContext(), transactionObject.allowfilterseller), new ArrayList<String>());
            while (cursor != null && cursor.moveToNext()) {
                customFields.add(new SearchObject(new ClientObject(cursor)));
            }
            closeCursor(cursor);
        } else if (searchedObject.celltype.equals(RootObject.CELLTYPE_BOUND)) {
            customFields.add(new HeaderObject(getResources().getString(getSearchTitle()), false));
            String boundType = ((BoundObject) searchedObject).boundType;
            Cursor cursor = boundType.equals(BoundObject.BOUND_TYPE_CURRENCY) ? dataBaseManager.getCurrencyList(filter, Utility.FETCH_LIMIT_NORMAL, 1) : null;
            while (cursor != null && cursor.moveToNext()) {
                customFields.add(new SearchObject(new BoundObject(boundType, cursor)));
            }
            closeCursor(cursor);
        } else if (searchedObject.celltype.equals(RootObject.CELLTYPE_PAYMENTTYPE)) {
            customFields.add(new HeaderObject(getResources().getString(R.string.document_paymenttype), false));
            Cursor cursor = dataBaseManager.getPaymentTypeList(filter, transactionObject.document, Utility.FETCH_LIMIT_NORMAL, 1);
            while (cursor != null && cursor.moveToNext()) {
                customFields.add(new SearchObject(new PaymentTypeObject(cursor)));
            }
            closeCursor(cursor);
        } else if (searchedObject.celltype.equals(RootObject.CELLTYPE_DETAIL_PAYMENT)) {
            customFields.add(new HeaderObject(getResources().getString(R.string.payment_charges), false));
            String clientId = ((DetailPaymentObject) searchedObject).primaryDocument.client.identity;
            Cursor cursor = dataBaseManager.getCharges(clientId, Utility.FETCH_LIMIT_NORMAL, 0, filter, Utility.getUserFilter(getApplicationContext(), transactionObject.allowfilterdebt));
            while (cursor != null && cursor.moveToNext()) {
                ChargesObject chargesObject = new ChargesObject(getApplicationContext(), cursor);
                chargesObject.calculateRewardDiscount(getApplicationContext(), transactionObject);
                customFields.add(new SearchObject(chargesObject));
            }
            closeCursor(cursor);
        }

        if (fieldsAdapter == null) {
            fieldsAdapter = new FieldsAdapter(this, customFields);
            listView.setAdapter(fieldsAdapter);
        } else {
            fieldsAdapter.refill(customFields);
        }
    }

    /**
     * Located clients that the device is within check-in distance of, by its last known position.
     */
    private void loadNearClients(DataBaseManager dataBaseManager) {
        String latitude = Utility.getSharedPreference(getApplicationContext(), Utility.MONITORS_LATITUDE);
        String longitude = Utility.getSharedPreference(getApplicationContext(), Utility.MONITORS_LONGITUDE);
        if (Utility.isEmpty(latitude) || Utility.isEmpty(longitude)) {
            return;
        }
        ArrayList<RootObject> nearClients = new ArrayList<>();
        Cursor cursor = dataBaseManager.getClientLocatedList();
        while (cursor != null && cursor.moveToNext()) {
            ClientObject clientObject = new ClientObject(cursor);
            if (Utility.isInsideCheckin(getApplicationContext(), clientObject, Float.parseFloat(latitude), Float.parseFloat(longitude))) {
                nearClients.add(new SearchObject(clientObject));
            }
        }
        closeCursor(cursor);
        if (nearClients.size() > 0) {
            customFields.add(new HeaderObject(getResources().getString(R.string.search_near), false));
            customFields.addAll(nearClients);
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void SelectionValueChanged(int index, SearchObject objectSelected) {
        Intent intent = new Intent();
        intent.putExtra("object", (Parcelable) objectSelected.realObject);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
