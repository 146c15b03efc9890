/*
 * Shows a report web page and answers the page's requests for data from the local database.
 * loadData posts the logged-in user's name to the report URL. When the page finishes loading, the
 * activity asks it to pass its dataSource object back through the "Android" bridge. retrieveData
 * runs each query in that object, and the combined rows go back to the page through fillDataSet.
 * The busy flag is set when a post starts and cleared in onPageFinished.
 */
package com.eldarex.smartseller.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.ReportObject;
import com.eldarex.smartseller.utilities.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ActivityReport extends ActivityBaseEldaRex {

    private ReportObject reportObject;
    private String reference;

    private WebView webView;

    private Toolbar toolbar;
    private Menu menu;

    private boolean busy = false;
    private CustomJavaScriptInterface customJavaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        setBackToHome(true);
        loadFromIntent(getIntent());

        initialize();
        // On recreation onRestoreInstanceState calls loadFromSavedInstanceState again, and the
        // busy guard in loadData makes that second call return early if the first page is still
        // loading.
        if (savedInstanceState != null)
            loadFromSavedInstanceState(savedInstanceState);
        else
            loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("reportObject", reportObject);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loadFromSavedInstanceState(savedInstanceState);
    }

    private void loadFromSavedInstanceState(Bundle savedInstanceState) {
        reportObject = savedInstanceState.getParcelable("reportObject");
        loadData();
    }

    private void loadFromIntent(Intent intent) {
        try {
            // If the intent has no extras or parcel, the exception is logged and reportObject
            // keeps its previous value.
            reportObject = intent.getExtras().getParcelable("reportObject");
        } catch (Exception ex) {
            Utility.logException("loadSavedInstance", ex);
        }
    }

    private void initialize() {
        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        toolbar.setSubtitle(R.string.module_statistics_title);
        toolbar.setLogo(null);

        //WebView
        webView = (WebView) findViewById(R.id.webViewControl);
        // The bridge is built once per activity and reused each time loadData registers it.
        customJavaScriptInterface = new CustomJavaScriptInterface(webView.getContext());
    }

    private void loadData() {
        // Refresh requests are ignored until onPageFinished clears busy, so posts never overlap.
        if (busy)
            return;

        setTitle(reportObject.reportname);
        toolbar.setTitle(reportObject.reportname);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The page is asked for its data only after it has loaded, so its global
                // dataSource variable already exists.
                getDataFromScript();

                busy = false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // The name "Android" must match the object getDataFromScript calls from the page.
        webView.addJavascriptInterface(customJavaScriptInterface, "Android");

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        // Caching is disabled and the cache is cleared below, so every load or refresh fetches the
        // report again from the server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.zoomOut();

        // This is a form-encoded body; for a user named "ana maria" it becomes
        // "smartposuser=ana+maria". If encoding fails, the body stays empty or holds only the user
        // field.
        String postData = "";
        try {
            postData = "smartposuser=" + URLEncoder.encode(Utility.getUserLogged(getApplicationContext()).userName, "UTF-8");

            // The reference parameter is appended only when reference is non-null.
            if (reference != null) {
                String t;
                t = URLEncoder.encode(reference, "UTF-8");
                postData += "&" + "smartposreference=" + t;
            }
        } catch (Exception ex) {
            Utility.logException("loadData - POSTDATA", ex);
        }

        busy = true;
        webView.postUrl(reportObject.url, postData.getBytes());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns RESULT_CANCELED and closes; refresh reloads the page; every item still
        // reaches the superclass handler.
        switch ((item.getItemId())) {
            case android.R.id.home:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.action_refresh:
                loadData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getDataFromScript() {
        // The page must define a global dataSource whose values are SQL strings; the page hands it
        // back stringified to the bridge's getData.
        String o = "javascript:Android.getData(JSON.stringify(dataSource));";
        webView.loadUrl(o);
    }

    private void sendDataToScript(String json) {
        // The JSON is inserted unquoted, so the page receives it as an object literal argument to
        // fillDataSet.
        String o = String.format("javascript:fillDataSet(%s);", json);
        webView.loadUrl(o);
    }

    //This is called by javascript
    private class CustomJavaScriptInterface {
        Context cont;

        CustomJavaScriptInterface(Context c) {
            cont = c;
        }

        /**
         * WebView runs bridge methods on a thread of its own, so the work is posted to the UI
         * thread, where retrieveData may call webView.loadUrl.
         */
        @android.webkit.JavascriptInterface
        public void getData(final String json) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    retrieveData(json);
                }
            });
        }
    }

    /**
     * Each key of the page's JSON names a data set and its value is the query. For
     * {"sales":"SELECT ..."} the result is {"sales":[row maps]}, and a query that returns no rows
     * maps its name to null.
     */
    private void retrieveData(String json) {
        final Map<String, Object> dataSet = new HashMap<String, Object>();
        SQLiteDatabase readOnlyDatabase = null;

        try {
            // The page's queries run on a read-only connection, so they can read the data but not
            // change it.
            readOnlyDatabase = SQLiteDatabase.openDatabase(Utility.getDataBaseInstance(getApplicationContext()).getReadableDatabase().getPath(), null, SQLiteDatabase.OPEN_READONLY);
            JSONObject dataSource = new JSONObject(json);
            Iterator<String> dataSetKeys = dataSource.keys();

            while (dataSetKeys.hasNext()) {

                String dataSetName = dataSetKeys.next();
                String query = dataSource.getString(dataSetName);
                Cursor dataSetToFill = null;
                ArrayList<Map<String, String>> resultSet = null;

                dataSetToFill = readOnlyDatabase.rawQuery(query, null);
                if (dataSetToFill.getCount() > 0)
                    resultSet = Utility.transformCursorToMap(dataSetToFill);
                // Each cursor is closed before the next query runs, so only one is open at a time.
                dataSetToFill.close();

                dataSet.put(dataSetName, resultSet);
            }
        } catch (Exception ex) {
            Utility.logException("retrieveData", ex);
        } finally {
            if (readOnlyDatabase != null)
                readOnlyDatabase.close();
        }

        // If nothing was collected, because dataSource was empty or the first query failed,
        // fillDataSet is never called.
        if (dataSet.size() > 0) {
            Gson gson = new Gson();
            String jsonToSent = gson.toJson(dataSet);
            sendDataToScript(jsonToSent);
        }
    }

}
