/*
 * Shows one item image in a WebView. The content extra is loaded as the URL, and the item supplies
 * the toolbar title when it is present. onCreate reads the extras, then sets up the toolbar and
 * finds the WebView, and then configures and loads it, in that order.
 */
package com.eldarex.smartseller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.utilities.Utility;

/**
 * Shows one image of an item, given by the "content" extra as a path or URL such as file://...
 */
public class ActivityViewer extends ActivityBaseEldaRex {

    private String content = "";
    private ItemObject itemObject;

    private Toolbar toolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        setBackToHome(false);
        loadFromIntent(getIntent());
        initialize();
        loadData();
    }

    /**
     * When the extras cannot be read, the error is only logged. itemObject then stays null and
     * loadData skips the title.
     */
    private void loadFromIntent(Intent intent) {
        try {
            content = intent.getExtras().getString("content");
            itemObject = intent.getExtras().getParcelable("itemObject");
        } catch (Exception ex) {
            Utility.logException("loadFromIntent", ex);
        }
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setLogo(null);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorContentTitleMayor));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorContentTitleMinor));
        toolbar.setSubtitle(R.string.document_items);

        webView = (WebView) findViewById(R.id.webViewControl);
    }

    private void loadData() {
        if (itemObject != null) {
            setTitle(itemObject.description);
            toolbar.setTitle(itemObject.description);
        }

        // With a WebViewClient set, pages and links open inside this WebView rather than being
        // handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        // Overview mode together with a wide viewport zooms out so the whole image width fits the
        // screen at first.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Pinch zoom is on, but the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.loadUrl(content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
