/*
 * Base activity that the app's screens extend, shown here with ActivityCharges as a subclass.
 * onCreate styles the window and registers a local broadcast receiver for checkout events, which
 * onDestroy unregisters. onResume fills a shared footer with the current enterprise, the logged
 * user and the app version, and wires its control icon back to ActivityMain. The class also keeps
 * a single progress dialog that any thread can open, update or close through methods that post to
 * the UI thread. Flags and listener fields set by subclasses change how the footer and the
 * receiver behave.
 */
package com.eldarex.smartseller.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.UserObject;
import com.eldarex.smartseller.utilities.EldaRexCheckOutListener;
import com.eldarex.smartseller.utilities.Utility;

/**
 * Clase base para centralizar el comportamiento del pie de página
 */
public class ActivityBaseEldaRex extends AppCompatActivity
{
    /**
     * When false, a tap on the footer control does nothing, and setBackToHome also hides that
     * control.
     */
    private boolean backToHome=true;
    /**
     * The one open progress dialog, or null when none is shown; it is only read or written inside
     * runOnUiThread blocks.
     */
    private ProgressDialog progress;
    /**
     * Held strongly, as screens hand in anonymous listeners that nothing else keeps.
     */
    private EldaRexCheckOutListener eldaRexCheckOutListener;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, and subclasses call
        // setContentView only after super.onCreate, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Bar colour calls exist only from API 21, so older devices keep their default bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window=getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and translucent status cleared, for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initializeBroadcastReceivers();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate; the dialog is also closed so it is not left
        // attached to a finishing window.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkOutReceiver);
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only layouts that include the footer go through this block; other screens skip all
        // footer work.
        if(findViewById(R.id.footerImageViewControl)!=null)
        {
            ImageView imageViewControl=(ImageView)findViewById(R.id.footerImageViewControl);
            if(imageViewControl!=null)
            {
                imageViewControl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The flag is read at click time, so a later setBackToHome call works
                        // without binding a new listener.
                        if(!backToHome)
                        {
                            return;
                        }
                        Intent intent=new Intent(getApplicationContext(),ActivityMain.class);
                        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                        // ActivityMain and hands this intent to that instance instead of stacking
                        // a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(Utility.INTENT_BACKHOME,Utility.BOOLEAN_TRUE);
                        startActivity(intent);
                    }
                });
                String enterpriseName="";
                String userName="";

                // Walks the enterprise rows for the one whose identity equals the stored
                // enterprise preference; the first match wins, and the name stays empty if none
                // matches.
                Cursor cursor=Utility.getDataBaseEnterpriseInstance(getApplicationContext()).getEnterpriseList();
                if(cursor!=null)
                {
                    while(cursor.moveToNext())
                    {
                        EnterpriseObject enterpriseObject=new EnterpriseObject(getApplicationContext(),cursor);
                        if(enterpriseObject.identity.equals(Utility.getSharedPreference(getApplicationContext(),Utility.PREFERENCES_DATABASE_ENTERPRISE)))
                        {
                            enterpriseName=enterpriseObject.name;
                            break;
                        }
                    }
                    cursor.close();
                }
                // The logged user is looked up only when an enterprise preference is set;
                // otherwise the user row is hidden.
                if(!Utility.isEmpty(Utility.getSharedPreference(getApplicationContext(),Utility.PREFERENCES_DATABASE_ENTERPRISE)))
                {
                    UserObject userObject=Utility.getUserLogged(getApplicationContext());
                    userName=userObject!=null?userObject.userName:"";
                }
                // Version name and code, for example name 2.3 with code 41 gives "v2.3 (41)".
                String versionString=String.format("v%s (%d)",Utility.getVersionName(getApplicationContext()),Utility.getVersion(getApplicationContext()));
                TextView textViewBuilding=(TextView)findViewById(R.id.footerTextViewBuilding);
                TextView textViewUser=(TextView)findViewById(R.id.footerTextViewUser);
                TextView textViewVersion=(TextView)findViewById(R.id.footerTextViewVersion);
                // Each footer pair, icon and text, is shown only when its text is non-empty and
                // hidden with GONE otherwise.
                if(enterpriseName.length()>0)
                {
                    findViewById(R.id.footerImageViewBuilding).setVisibility(View.VISIBLE);
                    textViewBuilding.setVisibility(View.VISIBLE);
                    textViewBuilding.setText(enterpriseName);
                }
                else
                {
                    textViewBuilding.setVisibility(View.GONE);
                    findViewById(R.id.footerImageViewBuilding).setVisibility(View.GONE);
                }
                if(userName.length()>0)
                {
                    findViewById(R.id.footerImageViewUser).setVisibility(View.VISIBLE);
                    textViewUser.setVisibility(View.VISIBLE);
                    textViewUser.setText(userName);
                }
                else
                {
                    textViewUser.setVisibility(View.GONE);
                    findViewById(R.id.footerImageViewUser).setVisibility(View.GONE);
                }
                if(versionString.length()>0)
                {
                    findViewById(R.id.footerImageViewVersion).setVisibility(View.VISIBLE);
                    textViewVersion.setVisibility(View.VISIBLE);
                    textViewVersion.setText(versionString);
                }
                else
                {
                    textViewVersion.setVisibility(View.GONE);
                    findViewById(R.id.footerImageViewVersion).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    public void updateProgressDialog(int iTitle,int iMessage)
    {
        this.updateProgressDialog(this.getApplicationContext().getResources().getString(iTitle),this.getApplicationContext().getResources().getString(iMessage));
    }

    public void updateProgressDialog(int iTitle,int iMessage,int iProgress,int iMax)
    {
        // The sync_progress resource is formatted with the two counts and placed on a line above
        // the message, for example progress 3 of 10 followed by a newline and the message text.
        String stringProgress=this.getApplicationContext().getResources().getString(R.string.sync_progress,iProgress,iMax);
        String stringMessage=this.getApplicationContext().getResources().getString(iMessage);
        this.updateProgressDialog(this.getApplicationContext().getResources().getString(iTitle),String.format("%s\n%s",stringProgress,stringMessage));
    }

    /**
     * Can be called from a worker thread. The first call shows an indeterminate dialog and keeps
     * the screen on; later calls change only the message, so a new title is ignored while a dialog
     * is open.
     */
    public void updateProgressDialog(final String title , final String message)
    {
        try
        {
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(progress==null)
                    {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        progress=ProgressDialog.show(ActivityBaseEldaRex.this,title,message,true);
                    }
                    else
                    {
                        progress.setMessage(message);
                    }
                }
            });
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Undoes updateProgressDialog: it clears keep-screen-on, dismisses, and nulls the field so the
     * next update creates a new dialog; it does nothing when no dialog is open.
     */
    public void closeProgressDialog()
    {
        try
        {
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if(progress!=null)
                        {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            progress.dismiss();
                            progress=null;
                        }
                    }
                    catch(Exception ex)
                    {
                    }
                }
            });
        }
        catch(Exception ex)
        {
        }
    }

    public boolean isBackToHome()
    {
        return backToHome;
    }

    public void setBackToHome(boolean backToHome)
    {
        this.backToHome=backToHome;
        if(findViewById(R.id.footerImageViewControl)!=null)
        {
            ((ImageView)findViewById(R.id.footerImageViewControl)).setVisibility(backToHome?View.VISIBLE:View.GONE);
        }
    }

    private void initializeBroadcastReceivers()
    {
        // The action string must match the one on the intent the sender broadcasts, or this
        // receiver never fires.
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .registerReceiver(checkOutReceiver,new IntentFilter("checkOutReceiver"));
    }

    private BroadcastReceiver checkOutReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context,Intent intent)
        {
            try
            {
                // The listener is notified before the toast. It is skipped when it was never set.
                if(eldaRexCheckOutListener!=null)
                {
                    eldaRexCheckOutListener.OnCheckOut();
                }
                // Expects a "clientId" extra; a failure here, or while loading the client, is
                // logged, and by then the listener has already been notified.
                String clientIdentity=intent.getExtras().getString("clientId");
                ClientObject clientObject=new ClientObject(context,clientIdentity);
                Toast.makeText(context,context.getResources().getString(R.string.checkout_success,clientObject.name),Toast.LENGTH_LONG).show();
            }
            catch(Exception ex)
            {
                Utility.logException("checkOutReceiver",ex);
            }
        }
    };

    /**
     * Holds one listener; each call replaces the previous one.
     */
    protected void setEldaRexCheckOutListener(EldaRexCheckOutListener eldaRexCheckOutListener)
    {
        this.eldaRexCheckOutListener=eldaRexCheckOutListener;
    }
}
