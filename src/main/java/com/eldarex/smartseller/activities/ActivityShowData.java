/*
 * Shows one client, read-only, as a list of cells that FieldsAdapter draws. onCreate must run
 * three steps in order: loadFromIntent reads the client, module and data objects from the extras;
 * initialize titles the toolbar with them and finds the list; loadData builds the cells and
 * attaches them. The charge loop in loadData reads each open charge once. It adds the charge's
 * pending amount to the balance cell and to one age group of the graphic. The cells are added in
 * display order: a header and five client rows, then a charges header, the balance, the graphic,
 * and a map cell last when there is one.
 */
package com.eldarex.smartseller.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.BalanceObject;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.DataObject;
import com.eldarex.smartseller.smartobjects.DataShowObject;
import com.eldarex.smartseller.smartobjects.GraphicObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.MapObject;
import com.eldarex.smartseller.smartobjects.ModuleObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;

/**
 * Shows a client read-only: its data, the balance of its open charges split into pending and
 * expired, their balance by age, and a map cell when the client has a location.
 */
public class ActivityShowData extends ActivityBaseEldaRex {

    /** Upper day limit of each age group of the seniority graphic; the last group has no limit. */
    private static final int[] SENIORITY_DAYS = {30, 60, 90};

    private ClientObject clientObject;
    private ModuleObject moduleObject;
    private DataObject dataObject;

    private Toolbar toolbar;
    private ListView listView;
    private ArrayList<RootObject> customFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        setBackToHome(false);

        // The extras must be read before initialize, because the toolbar title and subtitle come
        // from clientObject and moduleObject.
        loadFromIntent(getIntent());
        initialize();
        loadData();
    }

    private void loadFromIntent(Intent intent) {
        try {
            clientObject = intent.getExtras().getParcelable("clientObject");
            moduleObject = intent.getExtras().getParcelable("moduleObject");
            dataObject = intent.getExtras().getParcelable("dataObject");
        } catch (Exception ex) {
            Utility.logException("loadFromIntent", ex);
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
        setTitle(clientObject.name);
        toolbar.setTitle(clientObject.name);
        toolbar.setSubtitle(moduleObject.title);

        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * Rebuilds customFields from scratch each time, so calling it again replaces every cell rather
     * than adding to them.
     */
    private void loadData() {
        customFields = new ArrayList<>();

        customFields.add(new HeaderObject(dataObject.title, false));
        customFields.add(new DataShowObject(getResources().getString(R.string.document_clientcode), clientObject.identity));
        customFields.add(new DataShowObject(getResources().getString(R.string.document_clientName), clientObject.name));
        customFields.add(new DataShowObject(getResources().getString(R.string.data_identification), clientObject.identification));
        customFields.add(new DataShowObject(getResources().getString(R.string.data_address), clientObject.address));
        customFields.add(new DataShowObject(getResources().getString(R.string.data_phone), clientObject.telephone));

        // Open charges: pending while within their due days, expired after them.
        BalanceObject balanceObject = new BalanceObject();
        GraphicObject graphicObject = new GraphicObject(GraphicObject.DATA_TYPE_BAR_SENIORITYBALANCE);
        // The loop runs one step past the end of SENIORITY_DAYS, which gives four groups. With
        // {30, 60, 90} the labels are "0-30", "31-60", "61-90" and "+90", and each value starts at
        // 0.
        for (int i = 0; i <= SENIORITY_DAYS.length; i++) {
            graphicObject.labelsHorizontal.add(i < SENIORITY_DAYS.length ? String.format("%d-%d", i == 0 ? 0 : SENIORITY_DAYS[i - 1] + 1, SENIORITY_DAYS[i]) : String.format("+%d", SENIORITY_DAYS[i - 1]));
            graphicObject.values.add(0f);
        }
        // Fetches every charge of this client by its identity. A null cursor leaves all totals at
        // zero.
        Cursor cursor = Utility.getDataBaseInstance(getApplicationContext()).getCharges(clientObject.identity, Utility.FETCH_LIMIT_MAX, 0, "", "");
        while (cursor != null && cursor.moveToNext()) {
            ChargesObject chargesObject = new ChargesObject(getApplicationContext(), cursor);
            float pending = chargesObject.getPending();
            balanceObject.balance += pending;
            // A charge goes to expired when its due days are above zero, and to pending when they
            // are zero or negative. Each pending amount lands in exactly one of the two, so
            // balance always equals expired plus pending.
            if (chargesObject.getDueDays() > 0) {
                balanceObject.expired += pending;
            } else {
                balanceObject.pending += pending;
            }
            // Finds the first limit the elapsed days do not exceed. For example, 45 days passes
            // 30, stops at 60 and lands in group 1 ("31-60"), while exactly 30 days stays in group
            // 0. More than 90 days runs off the end into the last group, "+90".
            int group = 0;
            while (group < SENIORITY_DAYS.length && chargesObject.getElapsedDays() > SENIORITY_DAYS[group]) {
                group++;
            }
            graphicObject.values.set(group, graphicObject.values.get(group) + pending);
        }
        // The cursor is closed only after the loop has read all rows.
        if (cursor != null) {
            cursor.close();
        }
        customFields.add(new HeaderObject(getResources().getString(R.string.payment_charges), false));
        customFields.add(balanceObject);
        customFields.add(graphicObject);

        // The map cell needs both coordinates to be non-zero, so a location with a latitude or
        // longitude of exactly 0 shows no map.
        if (clientObject.latitude != 0 && clientObject.longitude != 0) {
            customFields.add(new MapObject());
        }

        listView.setAdapter(new FieldsAdapter(this, customFields));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen. The call then still falls through to the superclass
        // handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
