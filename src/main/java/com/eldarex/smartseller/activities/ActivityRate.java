package com.eldarex.smartseller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.OptionObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.utilities.EldaRexOptionsListener;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;

/**
 * Edits the value of the RateObject given in the "object" extra. Done returns RESULT_OK with the
 * same rate type and the new value under "object".
 */
public class ActivityRate extends ActivityBaseEldaRex {

    private Toolbar toolbar;
    private ListView listView;
    private FieldsAdapter fieldsAdapter;
    private ArrayList<RootObject> customFields;

    private RateObject rateObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        setBackToHome(false);

        // Saved state carries the value being edited, so it replaces the one from the intent.
        rateObject = savedInstanceState != null ? savedInstanceState.getParcelable("object") : getIntent().getParcelableExtra("object");
        initialize();
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("object", rateObject);
        super.onSaveInstanceState(outState);
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        setTitle(getRateTitle());
        toolbar.setTitle(getRateTitle());

        listView = (ListView) findViewById(R.id.listView);
    }

    private int getRateTitle() {
        if (rateObject.rateType.equals(RateObject.RATE_TYPE_CURRENCY)) {
            return R.string.document_currencyrate;
        } else if (rateObject.rateType.equals(RateObject.RATE_TYPE_TAX)) {
            return R.string.document_tax;
        } else if (rateObject.rateType.equals(RateObject.RATE_TYPE_DISCOUNTMONEY)) {
            return R.string.document_discountmoney;
        } else if (rateObject.rateType.equals(RateObject.RATE_TYPE_DISCOUNTPERCENT)) {
            return R.string.document_discountpercent;
        }
        return R.string.rate_additionaltotal;
    }

    private void loadData() {
        customFields = new ArrayList<>();
        customFields.add(new HeaderObject(getResources().getString(getRateTitle()), false));
        customFields.add(new OptionObject("OPTION_TYPE_FLOAT", "value", getResources().getString(getRateTitle()), "", rateObject.value, true));

        fieldsAdapter = new FieldsAdapter(this, customFields);
        listView.setAdapter(fieldsAdapter);
        fieldsAdapter.setEldaRexOptionsListener(new EldaRexOptionsListener() {
            @Override
            public void OptionValueChanged(int index, OptionObject optionObject) {
                rateObject.value = optionObject.floatValue;
                customFields.set(index, new OptionObject(optionObject));
                fieldsAdapter.pasiveRefill(customFields);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                Utility.requestHideKeyboard(this);
                Intent intent = new Intent();
                intent.putExtra("object", rateObject);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case android.R.id.home:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
