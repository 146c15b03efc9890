/*
 * Shows one picture cell in a grid. The display width, split into slots built from the 100 and 10
 * values passed through Utility.transformToDIP, gives the column count and the side of a square
 * cell. loadContent then sizes a WebView to that side and loads an HTML page whose single img
 * points at content. It also turns a finished touch into a GridView item click. Only celltype and
 * content cross a Parcel, written and read in that order.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.eldarex.smartseller.utilities.Utility;

public class PictureObject extends RootObject {
    /**
     * content is url of image
     */
    public String content            = "";

    public PictureObject() {
        super();
        this.celltype = "CELLTYPE_PICTURE";
    }

    public PictureObject(String content) {
        super();
        this.celltype = "CELLTYPE_PICTURE";
        this.content = content;
    }
    //region Parcelable methods
    private PictureObject(Parcel in) {
        celltype              = in.readString();
        content               = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(celltype);
        parcel.writeString(content);
    }

    public static final Parcelable.Creator<PictureObject> CREATOR = new Parcelable.Creator<PictureObject>() {
        public PictureObject createFromParcel(Parcel in) {
            return new PictureObject(in);
        }

        public PictureObject[] newArray(int size) {
            return new PictureObject[size];
        }
    };
    //endregion

    public static int getColumns(Context context) {
        // Integer division of the screen width by one slot, a cell plus its gap; e.g. if the two
        // conversions give 200 and 20 and the width is 1080, then 1080 / 220 = 4 columns.
        return Utility.getDisplayMetrics(context).widthPixels / (Utility.transformToDIP(context, 100) + Utility.transformToDIP(context, 10));
    }

    public static int getColumns(Context context, int orientation) {
        // Uses the width for portrait and the height for any other orientation, so the same slot
        // size gives a column count for either layout.
        return (orientation == Configuration.ORIENTATION_PORTRAIT ?
                Utility.getDisplayMetrics(context).widthPixels : Utility.getDisplayMetrics(context).heightPixels) /
                (Utility.transformToDIP(context, 100) + Utility.transformToDIP(context, 10));
    }

    public static int getSize(Context context) {
        // Divides the width by the column count and takes off one gap; with the example above,
        // 1080 / 4 - 20 = 250 pixels per side.
        return Utility.getDisplayMetrics(context).widthPixels / getColumns(context) - Utility.transformToDIP(context, 10);
    }

    public void loadContent(final int position, final Context context, final WebView webView, final ViewGroup viewGroup) {
        int size = getSize(context);
        // Width and height both come from getSize, so each cell is square.
        webView.setLayoutParams(new RelativeLayout.LayoutParams(getSize(context), size));
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setPadding(0,0,0,0);
        webView.zoomOut();
        // Content is HTML-encoded and null becomes an empty src, so quotes or angle brackets in
        // the address cannot close the src attribute early.
        webView.loadDataWithBaseURL("", "<style>img{height:100%; maxWidth:100%; padding:0px; margin:0px;}body{padding:0px; margin:0px;}</style>" +
                "<body><html><img src=\"" + TextUtils.htmlEncode(content == null ? "" : content) + "\"></body></html>", "text/html", "UTF-8", "");
        Utility.eldaRexLog("d", "loadContent", content);
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View paramAnonymousView, MotionEvent event) {
                // Cancel is consumed. Touch up is forwarded as a click on viewGroup at this
                // position with id 0, which needs viewGroup to be a GridView. Other actions return
                // false and reach the WebView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((GridView)viewGroup).performItemClick(webView, position, 0);
                        return true;
                }
                return false;
            }
        });
    }
}
