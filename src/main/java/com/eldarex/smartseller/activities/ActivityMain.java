package com.eldarex.smartseller.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.managers.DataBaseEnterpriseManager;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ButtonObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.ReportObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.smartobjects.UserObject;
import com.eldarex.smartseller.utilities.Connection;
import com.eldarex.smartseller.utilities.EldaRexAdapterListener;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;

/**
 * The program's start. It has a company chosen (or created), a local user logged in, then shows
 * the main list: the payment receipt documents with their saved receipts, the reports, and the
 * sync, configuration and change company buttons. The footer's home icon brings the user back here.
 */
public class ActivityMain extends ActivityBaseEldaRex {

    private static final int BUTTON_SYNC = 1;
    private static final int BUTTON_CONFIGURATION = 2;
    private static final int BUTTON_COMPANY = 3;

    private Toolbar toolbar;
    private ListView listView;
    private FieldsAdapter fieldsAdapter;
    private ArrayList<RootObject> customFields = new ArrayList<>();
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listdocument);

        Utility.initialize(getApplicationContext());
        initialize();

        // A recreated screen already has its company and user; onResume shows the list.
        if (savedInstanceState == null) {
            start();
        } else if (isSessionOpen() && ConfigurationObject.getCurrent(getApplicationContext()) != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            listenLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, so the document counts stay current.
        if (isSessionOpen()) {
            loadData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (Utility.BOOLEAN_TRUE.equals(intent.getStringExtra(Utility.INTENT_BACKHOME))) {
            start();
        }
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        setTitle(R.string.app_name);
        toolbar.setTitle(R.string.app_name);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (customFields.get(i).celltype.equals(RootObject.CELLTYPE_REPORT)) {
                    Intent intent = new Intent(getApplicationContext(), ActivityReport.class);
                    intent.putExtra("reportObject", customFields.get(i));
                    startActivity(intent);
                } else if (customFields.get(i).celltype.equals(RootObject.CELLTYPE_DOCUMENT_PAYMENT)) {
                    PaymentObject paymentObject = (PaymentObject) customFields.get(i);
                    Intent intent = new Intent(getApplicationContext(), ActivityPayment.class);
                    intent.putExtra("transactionObject", TransactionObject.getNewTransactionObjectFromDocument(getApplicationContext(), paymentObject.document));
                    intent.putExtra("paymentObject", paymentObject);
                    intent.putExtra("action", Utility.ACTION_READONLY);
                    startActivity(intent);
                }
            }
        });
    }

    private boolean isSessionOpen() {
        return !Utility.isEmpty(Utility.getSharedPreference(getApplicationContext(), Utility.PREFERENCES_DATABASE_ENTERPRISE))
                && Utility.getUserLogged(getApplicationContext()) != null;
    }

    /**
     * Takes the next step that the session lacks: a company, a logged user, the company's server
     * settings, and finally the main list.
     */
    private void start() {
        if (Utility.isEmpty(Utility.getSharedPreference(getApplicationContext(), Utility.PREFERENCES_DATABASE_ENTERPRISE))) {
            startActivityForResult(new Intent(getApplicationContext(), ActivitySelector.class), Utility.REQUEST_CODE_SELECTOR);
        } else if (Utility.getUserLogged(getApplicationContext()) == null) {
            showLogin();
        } else if (ConfigurationObject.getCurrent(getApplicationContext()) == null) {
            openConfiguration();
        } else {
            requestLocation();
            loadData();
        }
    }

    /**
     * Check-in and the nearby clients read the device's location from the MONITORS_ preferences;
     * they are filled once the user grants the fine-location permission.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Utility.PERMISSION_RESULT_IDENTITY_FINELOCATION);
        } else {
            listenLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utility.PERMISSION_RESULT_IDENTITY_FINELOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listenLocation();
        }
    }

    /** Listens to the GPS, and to the network where the GPS is off, while this screen lives. */
    @SuppressLint("MissingPermission")
    private void listenLocation() {
        if (locationListener != null) {
            return;
        }
        final Context context = getApplicationContext();
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Utility.setSharedPreference(context, Utility.MONITORS_LATITUDE, String.valueOf(location.getLatitude()));
                Utility.setSharedPreference(context, Utility.MONITORS_LONGITUDE, String.valueOf(location.getLongitude()));
                Utility.setSharedPreference(context, Utility.MONITORS_ACCURACY, String.valueOf(location.getAccuracy()));
                Utility.setSharedPreference(context, Utility.MONITORS_LASTGPS, Utility.getCurrentDate());
                Utility.setSharedPreference(context, Utility.MONITORS_GPSSTATE, Utility.BOOLEAN_TRUE);
                final String client = Utility.getSharedPreference(context, Utility.CHECKIN_CLIENT);
                if (!Utility.isEmpty(client) && !Utility.isInsideCheckin(context, client)) {
                    // The device has left the checked-in client: tell the server once, then the open screens.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (Connection.processLocationCheckoutClient(context, client).responseCode == Utility.RESPONSE_TASK_SUCCESS) {
                                Utility.setSharedPreference(context, Utility.CHECKIN_CLIENT, "");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("checkOutReceiver").putExtra("clientId", client));
                            }
                        }
                    });
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                Utility.setSharedPreference(context, Utility.MONITORS_GPSSTATE, Utility.BOOLEAN_FALSE);
            }
        };
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 10000, 10, locationListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (locationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    private void showLogin() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utility.transformToDIP(getApplicationContext(), 16);
        layout.setPadding(padding, padding, padding, 0);
        final EditText editTextUser = new EditText(this);
        editTextUser.setHint(R.string.login_username);
        editTextUser.setSingleLine(true);
        layout.addView(editTextUser);
        final EditText editTextPassword = new EditText(this);
        editTextPassword.setHint(R.string.login_password);
        editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(editTextPassword);

        new AlertDialog.Builder(this)
                .setTitle(R.string.login_title)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestLogin(editTextUser.getText().toString().trim(), editTextPassword.getText().toString());
                    }
                })
                .show();
    }

    /**
     * Logs the local user in. A user name that does not exist yet is created with the password
     * entered. A wrong password is told to the user, who is asked again.
     */
    private void requestLogin(String userName, String password) {
        DataBaseEnterpriseManager dataBaseEnterpriseManager = Utility.getDataBaseEnterpriseInstance(getApplicationContext());
        if (!Utility.isEmpty(userName) && !Utility.isEmpty(password) && !dataBaseEnterpriseManager.userNameExist(userName)) {
            UserObject userObject = new UserObject();
            userObject.name = userName;
            userObject.userName = userName;
            userObject.password = password;
            userObject.insertUser(getApplicationContext());
        }
        if (dataBaseEnterpriseManager.requestLocalLogin(userName, password) == null) {
            Toast.makeText(getApplicationContext(), R.string.login_wrong, Toast.LENGTH_LONG).show();
            showLogin();
            return;
        }
        start();
    }

    private void openConfiguration() {
        Intent intent = new Intent(getApplicationContext(), ActivityConfiguration.class);
        intent.putExtra("user", Utility.getUserLogged(getApplicationContext()).userName);
        startActivityForResult(intent, Utility.REQUEST_CODE_CONFIGURATION);
    }

    private void loadData() {
        customFields.clear();
        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(getApplicationContext());

        customFields.add(new HeaderObject(getResources().getString(R.string.word_documents), false));
        Cursor cursor = dataBaseManager.getAllTransactions();
        while (cursor != null && cursor.moveToNext()) {
            TransactionObject transactionObject = new TransactionObject(getApplicationContext(), cursor);
            if (transactionObject.transactionType.equals(TransactionObject.TRANSACTION_TYPE_PAYMENT_RECEIPT)) {
                customFields.add(transactionObject);
                // Its saved receipts, the logged user's, newest first.
                Cursor payments = dataBaseManager.getPaymentsWithDocumentType(new String[]{transactionObject.document}, Utility.FETCH_LIMIT_NORMAL, 0, "", Utility.getUserLogged(getApplicationContext()).userName, null);
                while (payments != null && payments.moveToNext()) {
                    customFields.add(new PaymentObject(getApplicationContext(), payments));
                }
                if (payments != null) {
                    payments.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = dataBaseManager.getReportsList();
        if (cursor != null) {
            customFields.add(new HeaderObject(getResources().getString(R.string.module_statistics_title), false));
            while (cursor.moveToNext()) {
                customFields.add(new ReportObject(cursor));
            }
            cursor.close();
        }

        customFields.add(new HeaderObject());
        customFields.add(new ButtonObject(getResources().getString(R.string.sync_button), BUTTON_SYNC));
        customFields.add(new ButtonObject(getResources().getString(R.string.config_title), BUTTON_CONFIGURATION));
        customFields.add(new ButtonObject(getResources().getString(R.string.word_companies), BUTTON_COMPANY));

        if (fieldsAdapter == null) {
            fieldsAdapter = new FieldsAdapter(this, customFields);
            listView.setAdapter(fieldsAdapter);
            fieldsAdapter.setEldaRexAdapterListener(new EldaRexAdapterListener() {
                @Override
                public void ActionButtonClicked(Object objectSelected) {
                    if (objectSelected instanceof TransactionObject) {
                        Intent intent = new Intent(getApplicationContext(), ActivityPayment.class);
                        intent.putExtra("transactionObject", (TransactionObject) objectSelected);
                        startActivity(intent);
                    } else if (objectSelected instanceof ButtonObject) {
                        buttonClicked(((ButtonObject) objectSelected).identity);
                    }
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

    private void buttonClicked(int identity) {
        if (identity == BUTTON_SYNC) {
            startActivity(new Intent(getApplicationContext(), ActivitySync.class));
        } else if (identity == BUTTON_CONFIGURATION) {
            openConfiguration();
        } else if (identity == BUTTON_COMPANY) {
            Utility.closeSesion(getApplicationContext());
            customFields.clear();
            fieldsAdapter.refill(customFields);
            start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Utility.REQUEST_CODE_SELECTOR) {
            if (resultCode == RESULT_OK) {
                EnterpriseObject enterpriseObject = data.getParcelableExtra("enterpriseObject");
                Utility.initializeEnterprise(getApplicationContext(), enterpriseObject.identity);
                start();
            } else {
                // No company yet, or the selector's config button: a new company is created.
                Intent intent = new Intent(getApplicationContext(), ActivityEnterprise.class);
                intent.putExtra("enterpriseObject", new EnterpriseObject());
                startActivityForResult(intent, Utility.REQUEST_CODE_ENTERPRISE);
            }
        } else if (requestCode == Utility.REQUEST_CODE_ENTERPRISE) {
            if (resultCode == RESULT_OK) {
                EnterpriseObject enterpriseObject = data.getParcelableExtra("enterpriseObject");
                Utility.initializeEnterprise(getApplicationContext(), enterpriseObject.identity);
                start();
            } else {
                // Without any company the app cannot go on.
                Cursor cursor = Utility.getDataBaseEnterpriseInstance(getApplicationContext()).getEnterpriseList();
                if (cursor == null) {
                    finish();
                    return;
                }
                cursor.close();
                start();
            }
        } else if (requestCode == Utility.REQUEST_CODE_CONFIGURATION) {
            if (ConfigurationObject.getCurrent(getApplicationContext()) == null) {
                // The company cannot work without its server settings.
                finish();
                return;
            }
            start();
        }
    }
}
