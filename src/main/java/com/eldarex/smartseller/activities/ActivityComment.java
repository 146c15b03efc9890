/*
 * Lets the user view, edit or clear a single comment string and hands it back to the caller. The
 * intent supplies "comment" and "action"; ACTION_READONLY blocks typing, and the delete menu item
 * turns the action into ACTION_DELETE so the returned comment is blank. Enter, the done item and
 * delete all finish through closeWithObjects with RESULT_OK, while the up arrow returns
 * RESULT_CANCELED. Both values survive recreation through the saved-state bundle.
 */
package com.eldarex.smartseller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.utilities.Utility;

public class ActivityComment extends ActivityBaseEldaRex{

    private Toolbar toolbar;
    private Menu menu;

    private EditText editTextNote;

    /**
     * Both start empty but are replaced from the intent; loadData calls length and equals on them,
     * so the intent must carry both extras.
     */
    private String comment = "";
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note);
        loadFromIntent(getIntent());
        initialize();

        setBackToHome(false);

        // With a saved bundle, the restored text takes precedence over the intent's original
        // comment.
        if(savedInstanceState != null){
            loadFromSavedInstanceState(savedInstanceState);
        }else{
            loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Saves the field's current text rather than the comment variable, so text typed but not
        // yet returned survives rotation.
        outState.putString("comment",editTextNote.getText().toString());
        outState.putString("action",action);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already loaded this same bundle, so loadData runs a second time here and
        // sets the text and listener to the same values again.
        loadFromSavedInstanceState(savedInstanceState);
    }

    private void loadFromSavedInstanceState(Bundle savedInstance){
        comment = savedInstance.getString("comment");
        action = savedInstance.getString("action");

        loadData();
    }

    private void loadFromIntent(Intent intent){
        try {
            comment = intent.getExtras().getString("comment");
            action = intent.getExtras().getString("action");
        }catch (Exception ex){
            Utility.logException("loadSavedInstance", ex);
        }
    }

    private void initialize(){
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        toolbar.setLogo(null);

        editTextNote = (EditText) findViewById(R.id.editTextNote);
    }

    private void loadData(){
        setTitle(R.string.word_comment);
        this.toolbar.setTitle(getTitle());
        editTextNote.setText(comment);
        // Puts the cursor after the last character; for example, a 12-character comment places it
        // at index 12.
        editTextNote.setSelection(comment.length());

        editTextNote.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)){
                   // Enter finishes the screen with the current text; returning false still lets
                   // the EditText handle the key.
                   closeWithObjects();
                }
                return false;
            }
        });

        if(action.equals(Utility.ACTION_READONLY)){
            // TYPE_NULL turns off keyboard input, but the enter-key listener stays attached.
            editTextNote.setInputType(InputType.TYPE_NULL);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.item_new, menu);

        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){
            case android.R.id.home:
                // Cancel returns an empty intent and no comment.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.action_delete:
                // Setting the action before closing makes closeWithObjects return an empty comment
                // together with ACTION_DELETE.
                action = Utility.ACTION_DELETE;
                closeWithObjects();
                break;
            case R.id.action_done:
                closeWithObjects();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeWithObjects(){
        // Reads the field at close time, so the returned comment is whatever is shown, unless the
        // action is delete.
        comment = editTextNote.getText().toString();

        if(action.equals(Utility.ACTION_DELETE)){
            comment = "";
        }

        Intent intent = new Intent();
        intent.putExtra("comment", comment);
        intent.putExtra("action", action);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
