/*
 * Shows an enterprise as a list of editable rows and inserts, updates or deletes it when the user
 * leaves. The caller passes an EnterpriseObject under "enterpriseObject", and an empty identity
 * marks it as new. loadData builds the rows, a HeaderObject and one text option bound to the
 * "name" field, and FieldsAdapter displays them. Each change the adapter reports is written into
 * enterpriseObject by reflection on the option's reflectionField. The menu drives the exit paths,
 * each of which returns the object under the same extra key, and both the row list and the edited
 * object are kept across recreation.
 */
package com.eldarex.smartseller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.OptionObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.EldaRexOptionsListener;
import com.eldarex.smartseller.utilities.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ActivityEnterprise extends ActivityBaseEldaRex{

    /**
     * Log tag passed to every eldaRexLog call here.
     */
    private String TAG = "ActivityEnterprise";

    private ListView listView;
    private Toolbar toolbar;
    private Menu menu;

    private FieldsAdapter fieldsAdapter;

    /**
     * Rows shown by fieldsAdapter; a row's position in this list is the indexField the adapter
     * reports back.
     */
    private ArrayList<RootObject> customFields;
    private EnterpriseObject enterpriseObject;

    /**
     * Set only for an empty identity; it decides between insert and update and hides delete.
     */
    private boolean newDocument = false;
    /**
     * Starts true and is only ever set to true in this class, so rows are built with it true and
     * refreshMenu always takes its editing branch.
     */
    private boolean isEditing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuration);
        Utility.eldaRexLog("d", TAG,"onCreate");

        // Must come before initialize, which reads enterpriseObject.identity and name.
        loadFromIntent(getIntent());
        initialize();

        setBackToHome(false);

        // With a saved bundle, the rows and the edited object come from it instead of being
        // rebuilt from the intent's object.
        if(savedInstanceState != null){
            loadFromSavedInstanceState(savedInstanceState);
        }else{
            loadData();
        }
    }

    private void loadFromIntent(Intent intent){
        Utility.eldaRexLog("d", TAG,"loadFromIntent");
        try {
            enterpriseObject = intent.getExtras().getParcelable("enterpriseObject");
        }catch (Exception ex){
            Utility.logException("loadFromIntent", ex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        Utility.eldaRexLog("d", TAG,"onSaveInstanceState");
        // The field list and the edited enterpriseObject are both saved, so edits survive
        // recreation.
        outState.putParcelableArrayList("customFields", customFields);
        outState.putParcelable("enterpriseObject", enterpriseObject);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        Utility.eldaRexLog("d", TAG,"onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already restored from this bundle and built the adapter, so this second
        // pass goes through the refill branch.
        loadFromSavedInstanceState(savedInstanceState);
    }

    private void loadFromSavedInstanceState(Bundle savedInstance){
        Utility.eldaRexLog("d", TAG,"loadFromSavedInstanceState");
        customFields = savedInstance.getParcelableArrayList("customFields");
        EnterpriseObject savedEnterprise = savedInstance.getParcelable("enterpriseObject");
        // A bundle without the object keeps the one read from the intent.
        if(savedEnterprise != null){
            enterpriseObject = savedEnterprise;
        }
        loadDataInsideListView();
    }


    private void initialize(){
        Utility.eldaRexLog("d", TAG,"initialize");
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));

        // An empty identity means the enterprise is not yet stored: the title shows the
        // new-enterprise text, and closeAndSave will insert it.
        if(Utility.isEmpty(enterpriseObject.identity)){
            setTitle(R.string.admin_enterprise_new);
            toolbar.setTitle(R.string.admin_enterprise_new);

            newDocument = true;
            isEditing = true;
        }else{
            setTitle(enterpriseObject.name);
            toolbar.setTitle(enterpriseObject.name);
        }
        toolbar.setSubtitle(getApplicationContext().getResources().getString(R.string.admin_enterprise_title));

        initializeListView();
    }
    private void initializeListView(){
        Utility.eldaRexLog("d", TAG,"initializeListView");
        listView = (ListView) findViewById(R.id.listView);
    }
    private void loadDataInsideListView(){
        Utility.eldaRexLog("d", TAG,"loadDataInsideListView");
        // The adapter and its listener are created once; later calls only refill it with the
        // current list.
        if(fieldsAdapter == null) {
            fieldsAdapter = new FieldsAdapter(this, customFields);
            listView.setAdapter(fieldsAdapter);

            fieldsAdapter.setEldaRexOptionsListener(new EldaRexOptionsListener() {
                @Override
                public void OptionValueChanged(final int indexField,OptionObject optionObject) {
                    try {
                        EnterpriseObject object = enterpriseObject;
                        // The option's reflectionField names the EnterpriseObject field to write;
                        // for example, the name row has reflectionField "name" and type
                        // OPTION_TYPE_EXTENDEDTEXT, so the final else branch stores its textValue
                        // into enterpriseObject.name.
                        Field field = object.getClass().getDeclaredField(optionObject.reflectionField);
                        field.setAccessible(true);

                        if (optionObject.optionType.equals("OPTION_TYPE_FLOAT")) {
                            field.setFloat(object, optionObject.floatValue);
                        } else if (optionObject.optionType.equals("OPTION_TYPE_INT")) {
                            field.setInt(object, optionObject.intValue);
                        } else if(optionObject.optionType.equals("OPTION_TYPE_SWITCH")){
                            // Switch values are stored as ints, the same as OPTION_TYPE_INT.
                            field.setInt(object, optionObject.intValue);
                        } else {
                            field.set(object, optionObject.textValue);
                        }
                    }catch (Exception ex){

                    }
                    // Runs whether or not the reflective write succeeded; the row at indexField (1
                    // for the name row, after the header at 0) is replaced by a copy, and the list
                    // is passed back through pasiveRefill.
                    customFields.set(indexField, new OptionObject(optionObject));
                    fieldsAdapter.pasiveRefill(customFields);
                }
            });
        }else{
            fieldsAdapter.refill(customFields);
        }
    }

    private void refreshMenu(){
        Utility.eldaRexLog("d", TAG,"refreshMenu");
        // onCreateOptionsMenu may not have run yet; it calls this method itself once the menu
        // exists.
        if(menu == null){return;}

        if(isEditing){
            // A new enterprise has nothing stored to delete, so the delete item is hidden.
            if(newDocument){
                Utility.hideOption(menu, R.id.action_delete);
            }else{
                Utility.showOption(menu, R.id.action_delete);
            }
            Utility.hideOption(menu, R.id.action_edit);
            Utility.showOption(menu, R.id.action_done);
        }else{
            Utility.showOption(menu, R.id.action_edit);
            Utility.showOption(menu, R.id.action_delete);
            Utility.hideOption(menu, R.id.action_done);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        Utility.eldaRexLog("d", TAG,"onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.transaction_configurations, menu);
        this.menu = menu;
        refreshMenu();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Utility.eldaRexLog("d", TAG,"onOptionsItemSelected");
        switch (item.getItemId()){
            case R.id.action_edit:
                // Rebuilds the rows so that they take the current isEditing value.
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
        }

        return super.onOptionsItemSelected(item);
    }
    private void loadData(){
        Utility.eldaRexLog("d", TAG,"loadData");
        // Empties the previous list object, which the adapter was built on, before a new list
        // replaces it and is passed to refill.
        if(customFields != null){
            customFields.clear();
        }
        customFields = new ArrayList<>();

        customFields.add(new HeaderObject());

        customFields.add(new OptionObject(
                "OPTION_TYPE_EXTENDEDTEXT",
                "name",
                getApplicationContext().getResources().getString(R.string.admin_enterprise_data_title),
                getApplicationContext().getResources().getString(R.string.admin_enterprise_data_title_text),
                enterpriseObject.name, isEditing));

        // Without a saved bundle this is the first call, so it creates the adapter.
        loadDataInsideListView();
    }

    private void closeWithoutSave(){
        Utility.eldaRexLog("d", TAG,"closeWithoutSave");
        setResult(RESULT_CANCELED,new Intent());
        finish();
    }

    private void closeAndDelete(){
        Utility.eldaRexLog("d", TAG,"closeAndDelete");
        enterpriseObject.deleteEnterprise(getApplicationContext());

        // Returns the object with RESULT_OK, the same code and extra key that closeAndSave uses.
        Intent intent = new Intent();
        intent.putExtra("enterpriseObject",enterpriseObject);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void closeAndSave(){
        Utility.eldaRexLog("d", TAG,"closeAndSave");
        // newDocument takes priority; since isEditing is always true here, an existing enterprise
        // is always updated.
        if(newDocument){
            enterpriseObject.insertEnterprise(getApplicationContext());
        }else if(isEditing){
            enterpriseObject.updateEnterprise(getApplicationContext());
        }

        // The same success toast follows both an insert and an update.
        Toast.makeText(getApplicationContext(), R.string.admin_enterprise_success_new, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.putExtra("enterpriseObject",enterpriseObject);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
