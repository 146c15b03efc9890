/*
 * Screen for adding or editing one charge line, a payment applied to a document, inside a larger
 * transaction. The line, the action, the transaction, the position index and two lookup objects
 * arrive as intent extras, and the same keys are saved and restored across recreation. On an add
 * the screen opens ActivitySearch at once, and the chosen document becomes the line's related
 * document. The user types an amount or checks an early-payment box that applies the document's
 * reward as a discount and fills in the pending amount with that discount. Done checks the amount,
 * derives tax and balance, and returns the line with its action and index. Delete returns the line
 * marked ACTION_DELETE, and back returns RESULT_CANCELED.
 */
package com.eldarex.smartseller.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.NumberTextWatcher;
import com.eldarex.smartseller.utilities.Utility;

/**
 * Activity que gestiona los cobros
 */
public class ActivityCharges extends ActivityBaseEldaRex
{
    private Menu menu;
    private Toolbar toolbar;
    /**
     * Views inside relativeLayoutContainer that relatedDocument.fillView writes the document
     * details into.
     */
    private ChargesObject.ChargeHolder chargeView;
    private EditText editTextPay;
    private CheckBox checkBox;

    /**
     * The payment line being edited; its fields are changed by the checkbox, the button and
     * closeWithObjects, and it is returned in the result.
     */
    private DetailPaymentObject currentObject;
    private TransactionObject transactionObject;
    /**
     * ACTION_ADD or another action; it picks the menu, and on an add it opens the search first and
     * closes the screen when that search is cancelled.
     */
    private String action= "";
    /**
     * Position of the line, passed back unchanged in every RESULT_OK intent.
     */
    private int index=0;
    /**
     * True when the screen is recreated from saved state.
     */
    private boolean restored=false;

    /**
     * Initial values only; loadFromIntent and saved state overwrite both.
     */
    private BoundObject currencyObject=new BoundObject("BOUND_TYPE_CURRENCY");
    private PaymentTypeObject paymenttypeObject=new PaymentTypeObject();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charges);
        // Must come before initialize, which reads transactionObject.title and currentObject.
        this.loadFromIntent(this.getIntent());
        // Set before initialize so that an add being recreated does not open the search again.
        this.restored=savedInstanceState!=null;
        this.initialize();
        if(savedInstanceState!=null)
        {
            // Saved values replace those from the intent. On recreation this also runs again from
            // onRestoreInstanceState, which reads the same keys.
            this.loadFromSavedInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Copies the typed amount into total so that an edit shows it again when initialize sets
        // the field from total.
        this.currentObject.total=Utility.normalizeStringNumberToInteger(this.editTextPay.getText().toString());
        // These keys match those read in loadFromIntent and loadFromSavedInstanceState.
        outState.putParcelable("object",this.currentObject);
        outState.putString("action",this.action);
        outState.putParcelable("transactionObject",this.transactionObject);
        outState.putInt("index",this.index);
        outState.putParcelable("currencyObject",this.currencyObject);
        outState.putParcelable("paymenttypeObject",this.paymenttypeObject);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.loadFromSavedInstanceState(savedInstanceState);
    }

    private void loadFromSavedInstanceState(Bundle savedInstanceState)
    {
        this.currentObject=(DetailPaymentObject)savedInstanceState.getParcelable("object");
        this.action=savedInstanceState.getString("action");
        this.transactionObject=((TransactionObject)savedInstanceState.getParcelable("transactionObject"));
        this.index=savedInstanceState.getInt("index");
        this.currencyObject=savedInstanceState.getParcelable("currencyObject");
        this.paymenttypeObject=savedInstanceState.getParcelable("paymenttypeObject");
        // Redraws the document views from the restored related document.
        this.loadData();
    }

    private void loadFromIntent(Intent intent)
    {
        // If any line throws, that field and the ones after it keep their previous values, and the
        // error is only logged.
        try
        {
            this.currentObject=intent.getExtras().getParcelable("object");
            this.action=intent.getExtras().getString("action");
            this.transactionObject=intent.getExtras().getParcelable("transactionObject");
            this.index=intent.getExtras().getInt("index");
            this.currencyObject=intent.getExtras().getParcelable("currencyObject");
            this.paymenttypeObject=intent.getExtras().getParcelable("paymenttypeObject");
        }
        catch(Exception ex)
        {
            Utility.logException("loadSavedInstance",ex);
        }
    }

    /**
     * Este método gestiona los controles
     */
    private void initialize()
    {
        this.toolbar=(Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.toolbar.setLogo(null);
        this.toolbar.setTitleTextColor(this.getResources().getColor(R.color.colorContentTitleMayor));
        this.toolbar.setSubtitleTextColor(this.getResources().getColor(R.color.colorContentTitleMinor));
        // Needs transactionObject from the intent, so it fails if loadFromIntent could not set it.
        this.toolbar.setSubtitle(this.transactionObject.title);
        this.toolbar.setLogo(null);
        this.setTitle(R.string.payment_charges);
        this.toolbar.setTitle(this.getTitle());

        this.chargeView=ChargesObject.loadHolder(this.findViewById(R.id.relativeLayoutContainer));
        this.editTextPay=(EditText)this.findViewById(R.id.editTextPay);
        this.checkBox=(CheckBox)this.findViewById(R.id.checkControl);

        // Tapping the document area reopens the search so another document can be chosen.
        this.findViewById(R.id.relativeLayoutContainer).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ActivityCharges.this.requestSearchItem();
            }
        });

        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
            {
                // Checked: the amount is locked, the discount is set to the whole reward, and the
                // rounded pending-with-discount is filled in. Unchecked: the field is unlocked and
                // emptied, and the discount goes back to zero.
                if(isChecked)
                {
                    ActivityCharges.this.editTextPay.setEnabled(false);
                    ActivityCharges.this.currentObject.discount=ActivityCharges.this.currentObject.relatedDocument.totalReward;
                    ActivityCharges.this.editTextPay.setText(String.valueOf(Utility.roundValue(ActivityCharges.this.currentObject.relatedDocument.getPendingWithDiscount())));
                }
                else
                {
                    ActivityCharges.this.editTextPay.setEnabled(true);
                    ActivityCharges.this.editTextPay.setText("");
                    ActivityCharges.this.currentObject.discount=0.0f;
                }
            }
        });

        // Runs before the text watchers are added, so filling the views does not trigger them.
        this.loadData();

        // Two watchers run on each edit: one formats the number, and the second may check the
        // early-payment box.
        this.editTextPay.addTextChangedListener(new NumberTextWatcher(this.editTextPay,true));
        this.editTextPay.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    // Typing exactly the pending-with-discount amount on a document with a reward
                    // checks the box, which then applies the discount. For example, a
                    // pending-with-discount of 95 and a reward of 5 means typing 95 checks it.
                    float value=Utility.normalizeStringNumberToFloat(s.toString());
                    if(!ActivityCharges.this.checkBox.isChecked())
                    {
                        if(value==ActivityCharges.this.currentObject.relatedDocument.getPendingWithDiscount())
                        {
                            if(ActivityCharges.this.currentObject.relatedDocument.totalReward>0.0f)
                            {
                                ActivityCharges.this.checkBox.setChecked(true);
                            }
                        }
                    }

                }
                catch(Exception ex)
                {
                    Utility.logException("afterTextChanged",ex);
                }
            }
        });

        // A line whose document has no client identity closes the screen as cancelled. The return
        // skips the rest of setup, so the action button is never wired.
        if(Utility.isEmpty(this.currentObject.primaryDocument.client.identity))
        {
            this.setResult(RESULT_CANCELED);
            this.finish();
            return;
        }

        // A new line goes straight to the document search, unless the screen is being recreated.
        // An edit restores either the early-payment state, when the saved discount covers the
        // whole reward, or the saved amount.
        if(this.action.equals(Utility.ACTION_ADD))
        {
            if(!this.restored)
            {
                this.requestSearchItem();
            }
        }
        else
        {
            // Checking the box here applies the discount again and overwrites the amount with
            // pending-with-discount, so the saved total is not shown in this case.
            if((this.currentObject.relatedDocument.totalReward>0.0f)&&(this.currentObject.discount>=this.currentObject.relatedDocument.totalReward))
            {
                this.checkBox.setChecked(true);
            }
            else
            {
                this.editTextPay.setText(String.valueOf(this.currentObject.total));
                this.focusPay();
            }
        }
        AppCompatButton buttonControl=(AppCompatButton)this.findViewById(R.id.buttonAction);
        // When the early-payment panel is visible, which loadData allows only for a positive
        // reward, full pay checks the box. Otherwise it clears the discount and fills in the
        // rounded pending-with-discount.
        buttonControl.setText(R.string.word_fullpay);
        buttonControl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(findViewById(R.id.relativeLayoutSoonPayment).getVisibility()==View.VISIBLE)
                {
                    checkBox.setChecked(true);
                }
                else
                {
                    ActivityCharges.this.currentObject.discount=0.0f;
                    ActivityCharges.this.editTextPay.setText(String.valueOf(Utility.roundValue(ActivityCharges.this.currentObject.relatedDocument.getPendingWithDiscount())));
                    ActivityCharges.this.focusPay();
                }
            }
        });
    }

    /**
     * Sends the current line and transaction; the chosen document comes back in onActivityResult
     * under REQUEST_CODE_SEARCH.
     */
    private void requestSearchItem()
    {
        Intent intent=new Intent(this.getApplicationContext(),ActivitySearch.class);
        intent.putExtra("object",this.currentObject);
        intent.putExtra("transactionObject",this.transactionObject);
        this.startActivityForResult(intent,Utility.REQUEST_CODE_SEARCH);
    }

    private void loadData()
    {
        // The early-payment panel is shown only when the document has a positive reward; the
        // full-pay button reads this visibility.
        this.currentObject.relatedDocument.fillView(this.getApplicationContext(),this.chargeView,null);
        this.findViewById(R.id.relativeLayoutSoonPayment).setVisibility(this.currentObject.relatedDocument.totalReward>0.0f?View.VISIBLE:View.GONE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater=this.getMenuInflater();
        // Adds get the item_new menu and every other action gets item_edit.
        if(this.action.equals(Utility.ACTION_ADD))
        {
            menuInflater.inflate(R.menu.item_new,menu);
        }
        else
        {
            menuInflater.inflate(R.menu.item_edit,menu);
        }
        this.menu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_done:
            {
                // May finish the screen, or keep it open behind an error dialog.
                this.closeWithObjects();
                break;
            }
            case R.id.action_search:
            {
                this.requestSearchItem();
                break;
            }
            case R.id.action_delete:
            {
                // Returns the line under ACTION_DELETE with its index and closes the screen
                // without validating the amount.
                Intent intent=new Intent();
                intent.putExtra("object",this.currentObject);
                intent.putExtra("action",Utility.ACTION_DELETE);
                intent.putExtra("index",this.index);
                this.setResult(RESULT_OK,intent);
                this.finish();
                break;
            }
            case android.R.id.home:
            {
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeWithObjects()
    {
        // Two checks: total minus discount may not exceed the pending amount, and total must be
        // positive. For example, with pending 100 and discount 5, a total of 104 gives 99 and
        // passes, while 106 gives 101 and is rejected.
        this.currentObject.total=Utility.normalizeStringNumberToFloat(this.editTextPay.getText().toString());
        if((this.currentObject.total-this.currentObject.discount)>this.currentObject.relatedDocument.getPending())
        {
            this.showErrorPaymentAmount();
        }
        else
        {
            if(this.currentObject.total<=0)
            {
                this.showErrorPaymentAmount();
            }
            else
            {
                //Tax proportional to the paid share of the document
                float factor=this.currentObject.total/this.currentObject.relatedDocument.total;
                // Paying 50 of a document with total 200 and taxtotal 38 gives a factor of 0.25,
                // which sets the line's tax to 9.5.
                this.currentObject.tax=Utility.roundValue(factor*this.currentObject.relatedDocument.taxtotal);
                //Recalculate the balance
                this.currentObject.chargebalance=this.currentObject.relatedDocument.getPending();

                Intent intent=new Intent();
                intent.putExtra("object",this.currentObject);
                intent.putExtra("action",this.action);
                intent.putExtra("index",this.index);
                this.setResult(RESULT_OK,intent);
                this.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if((requestCode==Utility.REQUEST_CODE_SEARCH)&&(resultCode==RESULT_OK))
        {
            // Only a result with celltype CELLTYPE_CHARGES replaces the related document; other
            // cell types leave the line as it was.
            RootObject rootObject=data.getParcelableExtra("object");
            if(rootObject.celltype.equals("CELLTYPE_CHARGES"))
            {
                this.currentObject.relatedDocument=data.getParcelableExtra("object");
                this.loadData();
                this.focusPay();
            }
        }
        // A cancelled search on an add leaves the line without a chosen document, so the screen
        // closes as cancelled; an edit keeps its current document.
        if((requestCode==Utility.REQUEST_CODE_SEARCH)&&(resultCode==RESULT_CANCELED))
        {
            if(this.action.equals(Utility.ACTION_ADD))
            {
                this.setResult(RESULT_CANCELED);
                this.finish();
            }
        }
    }

    /**
     * Selecting the whole text means the next keystroke replaces the amount, and the keyboard is
     * opened for it.
     */
    private void focusPay()
    {
        this.editTextPay.requestFocus();
        this.editTextPay.setSelection(0,this.editTextPay.getText().length());
        Utility.requestShowKeyboard(this,this.editTextPay);
    }

    /**
     * Este método muestra los mensajes de error
     */
    private void showErrorPaymentAmount()
    {
        // A single accept button that only dismisses the dialog, so the user stays on the screen
        // to correct the amount.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.document_error_payvalue_title);
        builder.setMessage(this.getApplicationContext().getResources().getString(R.string.document_error_payvalue_content));
        builder.setPositiveButton(R.string.word_accept,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                    }
                });
        AlertDialog alert=builder.create();
        alert.show();
    }
}
