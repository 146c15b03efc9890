/*
 * Shows an item's images as a grid of thumbnails and opens a full viewer when one is tapped.
 * loadThumbsFromItem loads the images and turns each path into a file URL entry. It then sets the
 * grid's columns, and its height once layout is done, and binds the list to one adapter that is
 * created on the first call and refilled after that. The saved-state methods store and restore the
 * list and the item, an orientation change rebuilds the grid, and destroy drops every reference.
 */
package com.eldarex.smartseller.managers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eldarex.smartseller.activities.ActivityViewer;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.smartobjects.PictureObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;

public class ItemsThumbnailManager {

    private Context context;
    private GridView gridView;

    private ArrayList<RootObject> customFields;
    private ItemObject itemObject;

    private FieldsAdapter fieldsAdapter;

    /**
     * The orientation at the last build. onConfigurationChanged compares against it so that other
     * configuration changes don't trigger a rebuild.
     */
    private int orientation = 0;

    public ItemsThumbnailManager(Context context, GridView gridView){
        this.context = context;
        this.gridView = gridView;

        orientation = context.getResources().getConfiguration().orientation;
    }

    public void loadThumbsFromItem(final ItemObject itemObject){
        this.itemObject = itemObject;
        if (customFields == null){customFields = new ArrayList<>();}
        customFields.clear();
        itemObject.loadImages(context);
        for (int index = 0; index < itemObject.images.size(); index++){
            customFields.add(new PictureObject("file://" + itemObject.images.get(index).content));
        }

        gridView.setNumColumns(PictureObject.getColumns(context));
        gridView.setColumnWidth( PictureObject.getSize(context));
        Utility.eldaRexLog("d", "Grid column number", String.valueOf(gridView.getNumColumns()));

        // Runs after pending layout, and the null checks cover destroy having run first. The
        // height is (pictures / columns + 2) rows of 120 dp using integer division, so 7 pictures
        // in 3 columns give (2 + 2) * 120 = 480 dp before conversion to pixels.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                if (customFields == null) return;
                if (gridView == null) return;

                try{
                    if (customFields.size() > 0){
                        if (gridView.getNumColumns() > 0){
                            ViewGroup.LayoutParams params = gridView.getLayoutParams();
                            params.height = ((customFields.size() / gridView.getNumColumns()) + 2 ) * Utility.transformToDIP(context, 120);
                            gridView.setLayoutParams(params);
                            gridView.setVerticalScrollBarEnabled(false);
                            gridView.setHorizontalScrollBarEnabled(false);
                        }
                    }
                }catch (Exception ex){}

            }

        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utility.eldaRexLog("d", "GridView", "onItemClick");
                // Only taps on a WebView cell open the viewer, which gets the picture's file URL
                // and the item.
                if (view instanceof WebView){
                    String filename = ((PictureObject) customFields.get(position)).content;
                    Utility.eldaRexLog("d", "ThumbnailManager", filename);
                    Intent intent = new Intent(context, ActivityViewer.class);
                    intent.putExtra("content", filename);
                    intent.putExtra("itemObject", itemObject);
                    context.startActivity(intent);
                }
            }
        });

        if (fieldsAdapter == null){
            fieldsAdapter = new FieldsAdapter(context, customFields);
            gridView.setAdapter(fieldsAdapter);
        } else {
            fieldsAdapter.refill(customFields);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState){
        savedInstanceState.putParcelableArrayList("customFields", customFields);
        savedInstanceState.putParcelable("itemObject", itemObject);
    }

    /**
     * Restores the fields only and does not rebuild the grid, so loadThumbsFromItem or an
     * orientation change still has to run before the pictures appear.
     */
    public void loadFromSavedInstanceState(Bundle savedInstance){
        customFields = savedInstance.getParcelableArrayList("customFields");
        itemObject = savedInstance.getParcelable("itemObject");
    }

    /**
     * Needs itemObject set, by loadThumbsFromItem or loadFromSavedInstanceState, before an
     * orientation change arrives.
     */
    public void onConfigurationChanged(Configuration newConfig){
        if (orientation != newConfig.orientation){
            orientation = newConfig.orientation;
            loadThumbsFromItem(itemObject);
        }
    }

    /**
     * After this, context and gridView are null, so the load methods can't be used again on this
     * instance.
     */
    public void destroy(){
        if (customFields != null){customFields.clear();}
        customFields = null;
        gridView = null;
        context = null;
        itemObject = null;
        if (fieldsAdapter != null){fieldsAdapter.destroy();}
        fieldsAdapter = null;
    }
}
