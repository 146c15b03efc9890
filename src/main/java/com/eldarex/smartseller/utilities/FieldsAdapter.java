/*
 * Binds a mixed list of RootObject rows to Android list views, picking a layout for each row from
 * its celltype string and, for some cell types, from a second field such as detailType, optionType
 * or selected. getItemViewType turns each row into one of 49 view type numbers. getView then
 * inflates the matching layout or reuses the recycled view, keeps its child views in a holder
 * stored as the view's tag, and copies the row's values in. Taps, toggles and edits go back
 * through three optional listeners, and option rows also write the new value into their own
 * OptionObject.
 */
package com.eldarex.smartseller.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.managers.ItemsThumbnailManager;
import com.eldarex.smartseller.smartobjects.ApprovalObject;
import com.eldarex.smartseller.smartobjects.BalanceObject;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ButtonObject;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.CollectionObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.DataObject;
import com.eldarex.smartseller.smartobjects.DataShowObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.DeviceIdObject;
import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.ExpenseObject;
import com.eldarex.smartseller.smartobjects.GraphicObject;
import com.eldarex.smartseller.smartobjects.HeaderObject;
import com.eldarex.smartseller.smartobjects.ItemGroupObject;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.smartobjects.LogoObject;
import com.eldarex.smartseller.smartobjects.MapObject;
import com.eldarex.smartseller.smartobjects.MessageObject;
import com.eldarex.smartseller.smartobjects.ModuleObject;
import com.eldarex.smartseller.smartobjects.NoteObject;
import com.eldarex.smartseller.smartobjects.OptionObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.PictureObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.ReminderObject;
import com.eldarex.smartseller.smartobjects.ReportObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.smartobjects.SearchObject;
import com.eldarex.smartseller.smartobjects.SpacerObject;
import com.eldarex.smartseller.smartobjects.StockObject;
import com.eldarex.smartseller.smartobjects.SupplierObject;
import com.eldarex.smartseller.smartobjects.SyncMediaObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;

import java.util.ArrayList;

/**
 * T only names the list element type. getItemViewType and getView cast every element to RootObject
 * and then to the concrete class that matches its celltype. Each element must therefore be a
 * RootObject subclass of the right class; for example, a row whose celltype is CELLTYPE_NOTE must
 * be a NoteObject.
 */
public class FieldsAdapter<T> extends BaseAdapter {

    //region Fields
    private Context context;
    /**
     * Set only by the Fragment constructor; the two Context constructors pass null. destroy clears
     * it along with the other references.
     */
    private Fragment fragment;
    /**
     * Taken from the context's system service in initializeAdapter and used by every getView case
     * that builds a new cell. It stays null when the adapter was created with a null context.
     */
    private LayoutInflater inflater;
    /**
     * The adapter's own list. Constructors and refills add the caller's elements into it instead
     * of keeping the caller's list, so adding or removing rows in the caller's list later does not
     * change what is shown. Positions passed to getView and getItemViewType index this list.
     * destroy sets it to null; after that getCount reports 0 and getItem returns null.
     */
    private ArrayList<T> customFields = new ArrayList<T>();
    /**
     * Receives taps on action buttons, header buttons, the bound, rate and payment-type pickers,
     * and refund rows. Each click handler reads this field when the tap happens, not when the cell
     * was bound. A listener set or cleared after the list is drawn therefore takes effect on the
     * next tap, and a null field makes the tap do nothing.
     */
    private EldaRexAdapterListener eldaRexAdapterListener;
    /**
     * Notified with the row position and the OptionObject after a switch or check box row has
     * written its new intValue. Option text rows hand it to their OptionTextWatcher when their
     * cell is first inflated.
     */
    private EldaRexOptionsListener eldaRexOptionsListener;
    /**
     * Stored by its setter and cleared by destroy.
     */
    private EldaRexSearchSelectionListener eldaRexSearchSelectionListener;
    /**
     * The constructor's render argument, or an empty string when it is null or not given. The
     * field is never null after initializeAdapter runs with a non-null context.
     */
    private String renderType;
    /**
     * Created by the thumbs case (type 39) each time that case inflates a new grid cell, and that
     * replaces any earlier manager held here. destroy calls the manager's own destroy before
     * dropping it.
     */
    private ItemsThumbnailManager itemsThumbnailManager;
    /**
     * Downloader obtained from Utility. The logo case uses it to fetch any logo URL other than the
     * bundled one into the cell's ImageView.
     */
    private ImageDownloader imageDownloader;
    /**
     * Read once at construction. The picture case checks imagewebsource == 1 before loading into
     * the WebView, and the stock case checks showitemreserve == 1 before showing the reserve row.
     */
    private ConfigurationObject config;
    /**
     * Shared gate for interaction. isEnabled returns it for every position, and the collection,
     * bound option and payment type cases use it to decide clickability and whether to attach
     * click listeners. It starts as true. A change reaches cells already drawn only when they are
     * bound again, for example after notifyDataSetChanged.
     */
    private boolean enable = true;
    private TransactionObject transactionObject;

    /**
     * initializeBroadcastReceivers registers this for the local broadcast action
     * playerStateChangeReceiver. Its onReceive has an empty body, so a delivered broadcast changes
     * nothing in the adapter.
     */
    private BroadcastReceiver playerStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    //endregion

    //region Constructor
    public FieldsAdapter(Context ctx, ArrayList<T> fields) {
        // Adapter with no fragment and an empty render type. fields may be null, which gives an
        // empty list.
        initializeAdapter(ctx, null, fields, null);
    }

    public FieldsAdapter(Context ctx, ArrayList<T> fields, String render) {
        // Same as the two-argument form, but keeps render as the render type, with null turned
        // into an empty string.
        initializeAdapter(ctx, null, fields, render);
    }

    public FieldsAdapter(Fragment frag, ArrayList<T> fields) {
        // Takes its context from the fragment, so frag must not be null. If the fragment is not
        // attached, getContext returns null and initializeAdapter returns at once, leaving the
        // adapter with no inflater and no rows.
        initializeAdapter(frag.getContext(), frag, fields, null);
    }

    /**
     * Shared setup for all three constructors. Every step after the first check needs a non-null
     * context, because the inflater, the image downloader and the configuration are all fetched
     * from it.
     */
    private void initializeAdapter(Context ctx, Fragment frag, ArrayList<T> fields, String render) {
        // With a null context every field below keeps its default value: the list stays empty, and
        // inflater, imageDownloader, config and renderType stay null.
        if (ctx == null)
            return;

        context = ctx;
        fragment = frag;

        // A null fields argument is replaced by an empty list, so addAll adds nothing instead of
        // throwing. With a non-null list, each element is added in order, duplicates included.
        ArrayList<T> arrayList = new ArrayList<T>();
        if (fields != null)
            arrayList = fields;

        customFields.addAll(arrayList);

        Utility.eldaRexLog("d", "FieldsAdapter", "initializeAdapter");

        renderType = render;
        if (renderType == null)
            renderType = "";

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = Utility.getImageDownloaderInstance(context);
        config = ConfigurationObject.getCurrent(context);
    }
    //endregion

    //region Utilities
    public void refill(ArrayList<T> fields) {
        // Replaces every row with the elements of fields, in order, then calls
        // notifyDataSetChanged so the list redraws. fields must not be null, because
        // ArrayList.addAll throws NullPointerException for a null collection. This must not be
        // called after destroy, which sets the list to null.
        customFields.clear();
        customFields.addAll(fields);
        Utility.eldaRexLog("d", "FieldsAdapter", "refill");
        this.notifyDataSetChanged();
    }

    /**
     * Same replacement as refill but without notifyDataSetChanged. The caller must notify the
     * adapter before the list view next lays itself out. A ListView that finds the adapter's row
     * count changed without a notification throws IllegalStateException.
     */
    public void pasiveRefill(ArrayList<T> fields) {
        customFields.clear();
        customFields.addAll(fields);
        Utility.eldaRexLog("d", "pasiveRefill", "refill");
    }

    public void setEldaRexAdapterListener(EldaRexAdapterListener eldaRexAdapterListener) {
        this.eldaRexAdapterListener = eldaRexAdapterListener;
    }

    public void setEldaRexOptionsListener(EldaRexOptionsListener eldaRexOptionsListener) {
        this.eldaRexOptionsListener = eldaRexOptionsListener;
    }

    public void setEldaRexSearchSelectionListener(EldaRexSearchSelectionListener eldaRexSearchSelectionListener) {
        this.eldaRexSearchSelectionListener = eldaRexSearchSelectionListener;
    }

    /**
     * Returns the live internal list, not a copy. Adding, removing or reordering through it
     * changes what getView binds, and the caller must then call notifyDataSetChanged. After
     * destroy it returns null.
     */
    public ArrayList<T> getCustomFields() {
        return customFields;
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException. The new value applies to isEnabled at once, but reaches the
     * clickability set inside cells only when those cells are bound again.
     */
    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    /**
     * One flag serves every position. Disabling the adapter makes the list treat all rows, headers
     * and spacers included, as not selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return enable;
    }

    /**
     * Registers playerStateChangeReceiver with the LocalBroadcastManager for the action
     * playerStateChangeReceiver. It needs a non-null context, so it cannot run after destroy.
     */
    private void initializeBroadcastReceivers() {
        LocalBroadcastManager.getInstance(context).registerReceiver(playerStateChangeReceiver, new IntentFilter("playerStateChangeReceiver"));
    }

    /**
     * The rows are cleared before the list reference is dropped. Any exception thrown during the
     * release is caught and ignored. After this call getCount returns 0 and getItem returns null.
     * getItemViewType and getView need the list, inflater and context, which are now null, so the
     * adapter should be detached from its list view first.
     */
    public void destroy() {
        try {
            // Release every reference held by the adapter
            if (customFields != null)
                customFields.clear();
            customFields = null;

            eldaRexAdapterListener = null;
            eldaRexOptionsListener = null;
            eldaRexSearchSelectionListener = null;

            // A manager exists only if a thumbs cell was inflated. It is destroyed before the
            // field is cleared.
            if (itemsThumbnailManager != null)
                itemsThumbnailManager.destroy();
            itemsThumbnailManager = null;

            imageDownloader = null;
            config = null;
            inflater = null;
            fragment = null;
            context = null;
        } catch (Exception ex) {
        }
    }
    //endregion

    //region Override Functions
    @Override
    public int getViewTypeCount() {
        // Must be larger than every number getItemViewType can return. The highest is 48, for
        // selected item search rows, so 49 covers 0 to 48. A new cell type with number 49 or above
        // needs this count raised, because the list's view recycler indexes its scrap arrays by
        // view type.
        return 49;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable, which matches getItemId returning 0 for every row.
        return false;
    }

    /**
     * Maps a row to its view type by comparing celltype against a fixed chain of strings; several
     * cell types also look at a subtype field. Some numbers are shared by different rows: 1 covers
     * payments and non-pending sales, 10 and 11 cover sale and payment search rows, 24 covers
     * OPTION_TYPE_NONE and OPTION_TYPE_SWITCH, 32 covers both progress rows, and 33 covers charges
     * rows and unselected charges search rows. getView relies on a row always mapping to the same
     * number, because it casts recycled views to that number's holder.
     */
    @Override
    public int getItemViewType(int position) {
        if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_TRANSACTION")) {
            return 0;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DOCUMENT_SALE")) {
            // A sale with showPending set gets the pending layout, 19. Every other sale shares 1
            // with payments, which is why case 1 checks celltype again before casting.
            if (((SaleObject) customFields.get(position)).showPending) {
                return 19;
            } else
                return 1;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DOCUMENT_PAYMENT")) {
            return 1;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_COLLECTION")) {
            return 2;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_MESSAGE")) {
            return 3;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DETAIL_SALE")) {
            // Only DETAIL_TYPE_SALE (4) and DETAIL_TYPE_REFUND (13) return here. Any other
            // detailType leaves this branch and reaches the log line and the default 0 below.
            if (((DetailSaleObject) customFields.get(position)).detailType.equals("DETAIL_TYPE_SALE")) {
                return 4;
            } else if (((DetailSaleObject) customFields.get(position)).detailType.equals("DETAIL_TYPE_REFUND")) {
                return 13;
            }
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_HEADER")) {
            // HEADER_TYPE_DESCRIPTION rows use the plain text layout, 23. Every other header type,
            // filter headers included, uses the header layout with buttons, 5.
            if (((HeaderObject) customFields.get(position)).headerType.equals("HEADER_TYPE_DESCRIPTION"))
                return 23;
            else
                return 5;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_BUTTON")) {
            return 6;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_MODULE")) {
            return 7;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_SEARCH")) {
            // Search rows first pick a pair of numbers from the wrapped object's type, then one
            // number of the pair from selected: 0 gives the normal layout and any other value
            // gives the selected one. For example, realObjectType CELLTYPE_ITEM with selected 2
            // gives 48, and CELLTYPE_CHARGES with selected 0 gives 33.
            if (((SearchObject) customFields.get(position)).realObjectType.equals("CELLTYPE_DOCUMENT_SALE")) {
                if (((SearchObject) customFields.get(position)).selected == 0)
                    return 10;
                else
                    return 11;
            } else if (((SearchObject) customFields.get(position)).realObjectType.equals("CELLTYPE_DOCUMENT_PAYMENT")) {
                if (((SearchObject) customFields.get(position)).selected == 0)
                    return 10;
                else
                    return 11;
            } else if (((SearchObject) customFields.get(position)).realObjectType.equals("CELLTYPE_CHARGES")) {
                if (((SearchObject) customFields.get(position)).selected == 0)
                    return 33;
                else
                    return 34;
            } else if (((SearchObject) customFields.get(position)).realObjectType.equals("CELLTYPE_ITEM")) {
                if (((SearchObject) customFields.get(position)).selected == 0)
                    return 47;
                else
                    return 48;
            } else {
                // Any other wrapped type, including clients, bounds, suppliers and options, uses
                // the generic search layouts 8 and 9.
                if (((SearchObject) customFields.get(position)).selected == 0)
                    return 8;
                else
                    return 9;
            }
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_BOUND")) {
            // Comment bounds (BOUND_TYPE_COMMENT) use the note layout through 30. Every other
            // bound type uses the one-sided option layout, 12.
            if (((BoundObject) customFields.get(position)).boundType.equals("BOUND_TYPE_COMMENT"))
                return 30;
            else
                return 12;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DETAIL_PAYMENT")) {
            return 14;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DATA")) {
            return 15;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DATA_SHOW")) {
            return 16;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_MAP")) {
            return 17;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_PICTURE")) {
            return 18;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_NOTE")) {
            return 20;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_REMINDER")) {
            return 21;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_EXPENSES")) {
            return 22;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_OPTION")) {
            // NONE and SWITCH both map to 24, and case 24 hides the switch for NONE. CHECK maps to
            // 29. Every other option type, including the short text, extended text, int and float
            // kinds, uses the text entry layout, 25.
            if (((OptionObject) customFields.get(position)).optionType.equals("OPTION_TYPE_NONE"))
                return 24;
            else if (((OptionObject) customFields.get(position)).optionType.equals("OPTION_TYPE_SWITCH"))
                return 24;
            else if (((OptionObject) customFields.get(position)).optionType.equals("OPTION_TYPE_CHECK"))
                return 29;
            else
                return 25;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_TRANSACTION_CONFIGURATION")) {
            return 26;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_KEYBOARDSPACE")) {
            return 27;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DEVICEID")) {
            return 28;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_STOCK")) {
            return 31;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_PROGRESS")) {
            // Both progress cell types share 32, and case 32 picks the layout from celltype again.
            return 32;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_PROGRESS2")) {
            return 32;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_CHARGES")) {
            return 33;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_SELECTOR")) {
            return 35;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_ITEM_GROUP")) {
            return 36;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_GRAPHIC")) {
            // Only DATA_TYPE_BAR_SENIORITYBALANCE returns here. Any other graphicType falls
            // through to the default below.
            if (((GraphicObject) customFields.get(position)).graphicType.equals("DATA_TYPE_BAR_SENIORITYBALANCE"))
                return 37;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_APPROVAL")) {
            return 38;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_THUMBS")) {
            return 39;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_ENTERPRISE")) {
            return 40;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_BALANCE")) {
            return 41;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_LOGO")) {
            return 42;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_PAYMENTTYPE")) {
            return 43;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_REPORT")) {
            return 44;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_SPACER")) {
            return 45;
        } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_SYNC_MEDIA")) {
            return 46;
        }
        // Reached by a celltype not in the chain above, or by a detail sale or graphic row whose
        // subtype did not match. Such a row is logged and given 0, the transaction layout.
        Utility.eldaRexLog("d", "getItemViewType", "Not found type for: " + ((RootObject) customFields.get(position)).celltype);

        //Default
        return 0;
    }

    @Override
    public int getCount() {
        // Checks for the null list left by destroy, so an adapter still attached to a list reports
        // no rows instead of throwing.
        if (customFields != null)
            return customFields.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a negative or too-large position, and after destroy, instead of letting
        // ArrayList throw IndexOutOfBoundsException.
        if (customFields != null && position >= 0 && position < customFields.size())
            return customFields.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers that need to tell rows apart must use the position or
        // getItem.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Any exception thrown while binding a row, such as a failed cast or a null field, is
        // caught at the end and logged with the position, and that row gets a null view.
        try {
            int type = getItemViewType(position);
            Utility.eldaRexLog("d", "FieldsAdapter/getView", "[Position = " + String.valueOf(position) + "] [Type = " + String.valueOf(type) + "]");

            switch (type) {
                // Transaction summary row: title, today's count with a singular or plural short
                // name, today's total, the count not yet synced, and an optional add button.
                case 0: //Transaction
                    View cellView = null;
                    TransactionHolder transactionHolder;

                    if (convertView == null) {
                        cellView = inflater.inflate(R.layout.cell_transaction_option, null);
                        transactionHolder = new TransactionHolder();
                        transactionHolder.title = (TextView) cellView.findViewById(R.id.textViewTitle);
                        transactionHolder.todayCount = (TextView) cellView.findViewById(R.id.textViewCount);
                        transactionHolder.todayTotal = (TextView) cellView.findViewById(R.id.textViewTotal);
                        transactionHolder.syncCount = (TextView) cellView.findViewById(R.id.textViewSyncCount);
                        transactionHolder.buttonAction = (ImageButton) cellView.findViewById(R.id.imageButtonAction);
                        cellView.setTag(transactionHolder);
                    } else {
                        cellView = convertView;
                        transactionHolder = (TransactionHolder) cellView.getTag();
                    }

                    final TransactionObject transactionObject = ((TransactionObject) customFields.get(position));

                    String name = transactionObject.shortnamesingular;
                    // The singular short name is used only for exactly one. For example,
                    // todayCount 3 fills transaction_today with 3 and shortnamesplural, and
                    // todayCount 0 also takes the plural.
                    if (transactionObject.todayCount != 1) {
                        name = transactionObject.shortnamesplural;
                    }

                    transactionHolder.title.setText(transactionObject.title);

                    transactionHolder.todayCount.setText(context.getResources().getString(R.string.transaction_today, transactionObject.todayCount, name));
                    transactionHolder.todayTotal.setText(Utility.getCurrencyWithFormat(transactionObject.todayTotal));

                    // The not-synced word is lower-cased and placed after the number. For example,
                    // syncCount 2 shows "2 " followed by that word. At 0 the label is INVISIBLE
                    // rather than GONE, so it still takes its place in the row.
                    String sync = context.getResources().getString(R.string.word_notsync).toLowerCase();
                    transactionHolder.syncCount.setText(String.format("%d %s", transactionObject.syncCount, sync));
                    transactionHolder.syncCount.setVisibility(transactionObject.syncCount > 0 ? View.VISIBLE : View.INVISIBLE);

                    // The button shows only when allowadd is exactly 1. The other branch hides the
                    // button and also removes its listener, so a recycled cell that had a button
                    // for another transaction cannot fire for this one. The listener captures this
                    // bind's TransactionObject.
                    if (transactionObject.allowadd == 1) {
                        transactionHolder.buttonAction.setVisibility(View.VISIBLE);
                        transactionHolder.buttonAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (eldaRexAdapterListener != null)
                                    eldaRexAdapterListener.ActionButtonClicked(transactionObject);
                            }
                        });
                    } else {
                        transactionHolder.buttonAction.setVisibility(View.GONE);
                        transactionHolder.buttonAction.setOnClickListener(null);
                    }
                    return cellView;
                // Shared by sales and payments; the celltype check below decides which class the
                // row is cast to. A sale with showPending set never reaches this case, because it
                // uses case 19.
                case 1: //Document
                    View original = null;
                    final DocumentHolder documentHolder;

                    if (convertView == null) {
                        original = inflater.inflate(R.layout.cell_document, null);
                        documentHolder = new DocumentHolder();
                        documentHolder.indiceDoc = (TextView) original.findViewById(R.id.textViewIndiceDoc);
                        documentHolder.clientName = (TextView) original.findViewById(R.id.textViewClientName);
                        documentHolder.dateTime = (TextView) original.findViewById(R.id.textViewDateTime);
                        documentHolder.total = (TextView) original.findViewById(R.id.textViewTotal);
                        documentHolder.reference = (TextView) original.findViewById(R.id.textViewReference);
                        documentHolder.approval = (TextView) original.findViewById(R.id.textViewApproval);
                        original.setTag(documentHolder);
                    } else {
                        original = convertView;
                        documentHolder = (DocumentHolder) original.getTag();
                    }

                    if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DOCUMENT_SALE")) {
                        final SaleObject saleObject = (SaleObject) customFields.get(position);

                        documentHolder.indiceDoc.setText(saleObject.identity);
                        documentHolder.clientName.setText(saleObject.client.name);
                        documentHolder.dateTime.setText(saleObject.dateTime);

                        // An empty identity marks a document not yet synced. The index shows the
                        // not-synced word, or the draft word when draft is 1, in normal weight and
                        // the destructive colour, and the reference is always shown. With an
                        // identity, the index is bold in the title colour and the reference shows
                        // only when it is not empty.
                        if (Utility.isEmpty(saleObject.identity)) {
                            documentHolder.indiceDoc.setText(R.string.word_notsync);
                            if (saleObject.draft == 1)
                                documentHolder.indiceDoc.setText(R.string.word_draft);

                            documentHolder.reference.setText(saleObject.reference);
                            documentHolder.reference.setVisibility(View.VISIBLE);

                            documentHolder.indiceDoc.setTypeface(null, Typeface.NORMAL);
                            documentHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorDestructiveDark));
                        } else {
                            documentHolder.reference.setText(saleObject.reference);
                            documentHolder.reference.setVisibility(Utility.isEmpty(saleObject.reference) ? View.GONE : View.VISIBLE);
                            documentHolder.indiceDoc.setTypeface(null, Typeface.BOLD);
                            documentHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorBoxContentTitle));
                        }

                        // The approval label shows only when isOpenOrCancelled is true, with the
                        // text from getStatus. Otherwise it is GONE, so a recycled cell does not
                        // keep an earlier label.
                        if (saleObject.approval.isOpenOrCancelled()) {
                            documentHolder.approval.setText(saleObject.approval.getStatus(context));
                            documentHolder.approval.setVisibility(View.VISIBLE);
                        } else
                            documentHolder.approval.setVisibility(View.GONE);

                        // The total goes through Utility with the document currency's boundStyle
                        // string.
                        documentHolder.total.setText(Utility.getCurrencyWithFormat(saleObject.currencyType.boundStyle, saleObject.total));
                    } else {
                        // Same steps as the sale branch, except that payments have no draft check
                        // here.
                        final PaymentObject paymentObject = (PaymentObject) customFields.get(position);

                        documentHolder.indiceDoc.setText(paymentObject.identity);
                        documentHolder.clientName.setText(paymentObject.client.name);
                        documentHolder.dateTime.setText(paymentObject.dateTime);

                        if (Utility.isEmpty(paymentObject.identity)) {
                            documentHolder.indiceDoc.setText(R.string.word_notsync);

                            documentHolder.reference.setText(paymentObject.reference);
                            documentHolder.reference.setVisibility(View.VISIBLE);

                            documentHolder.indiceDoc.setTypeface(null, Typeface.NORMAL);
                            documentHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorDestructiveDark));
                        } else {
                            documentHolder.reference.setText(paymentObject.reference);
                            documentHolder.reference.setVisibility(Utility.isEmpty(paymentObject.reference) ? View.GONE : View.VISIBLE);
                            documentHolder.indiceDoc.setTypeface(null, Typeface.BOLD);
                            documentHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorBoxContentTitle));
                        }

                        if (paymentObject.approval.isOpenOrCancelled()) {
                            documentHolder.approval.setText(paymentObject.approval.getStatus(context));
                            documentHolder.approval.setVisibility(View.VISIBLE);
                        } else
                            documentHolder.approval.setVisibility(View.GONE);

                        documentHolder.total.setText(Utility.getCurrencyWithFormat(paymentObject.currencyType.boundStyle, paymentObject.total));
                    }

                    return original;
                // Two-sided option row built from a CollectionObject. Its objects list must hold
                // at least two entries: index 0 fills the left side and index 1 the right side.
                // Each side is a payment type, a bound, or otherwise a RateObject, chosen by that
                // entry's celltype.
                case 2: //Collection
                    View originaltwo = null;
                    final CollectionHolder collectionHolder;

                    if (convertView == null) {
                        originaltwo = inflater.inflate(R.layout.cell_document_options, null);
                        collectionHolder = new CollectionHolder();
                        collectionHolder.left = (TextView) originaltwo.findViewById(R.id.textViewLeft);
                        collectionHolder.right = (TextView) originaltwo.findViewById(R.id.textViewRight);
                        collectionHolder.exemtion = (TextView) originaltwo.findViewById(R.id.textViewTitleExemtion);
                        collectionHolder.titleLeft = (TextView) originaltwo.findViewById(R.id.textViewTitleLeft);
                        collectionHolder.titleRight = (TextView) originaltwo.findViewById(R.id.textViewTitleRight);
                        collectionHolder.layoutLeft = (LinearLayout) originaltwo.findViewById(R.id.linearLayoutContainerLeft);
                        collectionHolder.layoutRight = (LinearLayout) originaltwo.findViewById(R.id.linearLayoutContainerRight);
                        collectionHolder.layoutTax = (LinearLayout) originaltwo.findViewById(R.id.linearLayoutExemtion);
                        collectionHolder.layoutContainer = (LinearLayout) originaltwo.findViewById(R.id.linearLayoutContainer);
                        collectionHolder.switchCompat = (Switch) originaltwo.findViewById(R.id.switchControl);
                        originaltwo.setTag(collectionHolder);
                    } else {
                        originaltwo = convertView;
                        collectionHolder = (CollectionHolder) originaltwo.getTag();
                    }

                    // Clickability follows enable. The listeners below are attached only when
                    // enable is true, because setOnClickListener would make the view clickable
                    // again.
                    collectionHolder.layoutRight.setClickable(enable);
                    collectionHolder.layoutLeft.setClickable(enable);

                    // These three are reset on every bind because a recycled cell may come from a
                    // tax row, which hides the right value and title and shows the switch.
                    collectionHolder.right.setVisibility(View.VISIBLE);
                    collectionHolder.titleRight.setVisibility(View.VISIBLE);
                    collectionHolder.switchCompat.setVisibility(View.INVISIBLE);

                    final CollectionObject collectionObject = (CollectionObject) customFields.get(position);

                    if (collectionObject.objects.get(0).celltype.equals("CELLTYPE_PAYMENTTYPE")) {
                        final PaymentTypeObject paymentType = (PaymentTypeObject) collectionObject.objects.get(0);

                        collectionHolder.left.setText(paymentType.title);
                        collectionHolder.titleLeft.setText(context.getResources().getString(R.string.document_paymenttype));

                        if (enable)
                            collectionHolder.layoutLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (eldaRexAdapterListener != null)
                                        eldaRexAdapterListener.PaymentTypeObjectSelected(paymentType);
                                }
                            });

                    } else if (collectionObject.objects.get(0).celltype.equals("CELLTYPE_BOUND")) {
                        final BoundObject boundObject = (BoundObject) collectionObject.objects.get(0);

                        collectionHolder.left.setText(boundObject.title);

                        // Only seller, warehouse and currency bounds set a title. For any other
                        // bound type the title keeps the text the view already had.
                        if (boundObject.boundType.equals("BOUND_TYPE_SELLER"))
                            collectionHolder.titleLeft.setText(context.getResources().getString(R.string.document_seller));
                        else if (boundObject.boundType.equals("BOUND_TYPE_WHEREHOUSE"))
                            collectionHolder.titleLeft.setText(context.getResources().getString(R.string.document_wherehouse));
                        else if (boundObject.boundType.equals("BOUND_TYPE_CURRENCY"))
                            collectionHolder.titleLeft.setText(context.getResources().getString(R.string.document_currencytype));

                        if (enable)
                            collectionHolder.layoutLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (eldaRexAdapterListener != null)
                                        eldaRexAdapterListener.BoundObjectSelected(boundObject);
                                }
                            });
                    } else {
                        final RateObject objectRate = (RateObject) collectionObject.objects.get(0);

                        // Money discounts and currency rates are shown as currency. Every other
                        // rate is shown as a percentage with two decimals: value 12.5 becomes
                        // "12.50 %", with the default locale's decimal mark.
                        if (objectRate.rateType.equals("RATE_TYPE_DISCOUNTMONEY") || objectRate.rateType.equals("RATE_TYPE_CURRENCY"))
                            collectionHolder.left.setText(Utility.getCurrencyWithFormat(objectRate.value));
                        else
                            collectionHolder.left.setText(String.format("%.2f %%", objectRate.value));

                        if (objectRate.rateType.equals("RATE_TYPE_CURRENCY"))
                            collectionHolder.titleLeft.setText(context.getResources().getString(R.string.document_currencyrate));
                        else if (objectRate.rateType.equals("RATE_TYPE_TAX"))
                            collectionHolder.titleLeft.setText(context.getResources().getString(R.string.document_tax));
                        else if (objectRate.rateType.equals("RATE_TYPE_DISCOUNTMONEY"))
                            collectionHolder.titleLeft.setText(context.getResources().getString(R.string.document_discountmoney));
                        else if (objectRate.rateType.equals("RATE_TYPE_DISCOUNTPERCENT"))
                            collectionHolder.titleLeft.setText(context.getResources().getString(R.string.document_discountpercent));

                        if (enable)
                            collectionHolder.layoutLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (eldaRexAdapterListener != null)
                                        eldaRexAdapterListener.RateObjectSelected(objectRate);
                                }
                            });
                    }

                    // Repeats the left-side choice for objects.get(1), with an extra path for tax
                    // rates.
                    if (collectionObject.objects.get(1).celltype.equals("CELLTYPE_PAYMENTTYPE")) {
                        final PaymentTypeObject paymentType = (PaymentTypeObject) collectionObject.objects.get(1);

                        collectionHolder.right.setText(paymentType.title);
                        collectionHolder.titleRight.setText(context.getResources().getString(R.string.document_paymenttype));

                        if (enable)
                            collectionHolder.layoutRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (eldaRexAdapterListener != null)
                                        eldaRexAdapterListener.PaymentTypeObjectSelected(paymentType);
                                }
                            });

                    } else if (collectionObject.objects.get(1).celltype.equals("CELLTYPE_BOUND")) {
                        final BoundObject boundObject = (BoundObject) collectionObject.objects.get(1);

                        collectionHolder.right.setText(boundObject.title);

                        if (boundObject.boundType.equals("BOUND_TYPE_SELLER"))
                            collectionHolder.titleRight.setText(context.getResources().getString(R.string.document_seller));
                        else if (boundObject.boundType.equals("BOUND_TYPE_WHEREHOUSE"))
                            collectionHolder.titleRight.setText(context.getResources().getString(R.string.document_wherehouse));
                        else if (boundObject.boundType.equals("BOUND_TYPE_CURRENCY"))
                            collectionHolder.titleRight.setText(context.getResources().getString(R.string.document_currencytype));

                        if (enable)
                            collectionHolder.layoutRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (eldaRexAdapterListener != null)
                                        eldaRexAdapterListener.BoundObjectSelected(boundObject);
                                }
                            });
                    } else {
                        final RateObject objectRate = (RateObject) collectionObject.objects.get(1);

                        if (objectRate.rateType.equals("RATE_TYPE_DISCOUNTMONEY") || objectRate.rateType.equals("RATE_TYPE_CURRENCY"))
                            collectionHolder.right.setText(Utility.getCurrencyWithFormat(objectRate.value));
                        else
                            collectionHolder.right.setText(String.format("%.2f %%", objectRate.value));

                        if (objectRate.rateType.equals("RATE_TYPE_CURRENCY"))
                            collectionHolder.titleRight.setText(context.getResources().getString(R.string.document_currencyrate));
                        else if (objectRate.rateType.equals("RATE_TYPE_TAX")) {
                            collectionHolder.titleRight.setText(context.getResources().getString(R.string.document_tax));
                            // A non-zero extra shows the exemption block in place of the switch
                            // container. For example, extra 5 shows the exemption word followed by
                            // "5.00 %". With extra 0, the container is shown and the switch is
                            // labelled with the tax word.
                            if (objectRate.extra != 0) {
                                collectionHolder.layoutTax.setVisibility(View.VISIBLE);
                                collectionHolder.layoutContainer.setVisibility(View.INVISIBLE);
                                String exemtion = context.getString(R.string.document_exemtion);
                                collectionHolder.exemtion.setText(exemtion + " " + String.format("%.2f %%", objectRate.extra));
                                collectionHolder.switchCompat.setText("");
                            } else {
                                collectionHolder.layoutTax.setVisibility(View.INVISIBLE);
                                collectionHolder.layoutContainer.setVisibility(View.VISIBLE);
                                collectionHolder.switchCompat.setText(R.string.document_tax);
                            }

                            // For a tax rate the right side becomes a switch: the plain value and
                            // title are hidden, the block is not clickable, and the switch is on
                            // whenever value is not 0.
                            collectionHolder.layoutRight.setClickable(false);
                            collectionHolder.right.setVisibility(View.INVISIBLE);
                            collectionHolder.titleRight.setVisibility(View.INVISIBLE);
                            collectionHolder.switchCompat.setVisibility(View.VISIBLE);
                            // The old listener is removed before setChecked because setChecked
                            // calls any attached OnCheckedChangeListener. Without this step,
                            // binding a recycled cell would report a tax change the user never
                            // made.
                            collectionHolder.switchCompat.setOnCheckedChangeListener(null);
                            collectionHolder.switchCompat.setChecked(objectRate.value != 0);
                            collectionHolder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // A toggle reports a new RateObject of type RATE_TYPE_TAX,
                                    // with 1.0 when switched on and 0.0 when off, not the row's
                                    // own RateObject.
                                    if (eldaRexAdapterListener != null)
                                        eldaRexAdapterListener.RateObjectSelected(new RateObject("RATE_TYPE_TAX", isChecked ? 1.0f : 0.0f));
                                }
                            });
                        } else if (objectRate.rateType.equals("RATE_TYPE_DISCOUNTMONEY"))
                            collectionHolder.titleRight.setText(context.getResources().getString(R.string.document_discountmoney));
                        else if (objectRate.rateType.equals("RATE_TYPE_DISCOUNTPERCENT"))
                            collectionHolder.titleRight.setText(context.getResources().getString(R.string.document_discountpercent));


                        // Tax rates get no click listener because the switch handles them. Other
                        // rate types open the rate picker, but only when enable is true.
                        if (!objectRate.rateType.equals("RATE_TYPE_TAX") && enable)
                            collectionHolder.layoutRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (eldaRexAdapterListener != null)
                                        eldaRexAdapterListener.RateObjectSelected(objectRate);
                                }
                            });
                    }
                    return originaltwo;
                // Message row: a HeaderHolder with only its title view looked up, showing the
                // message title.
                case 3: //Message
                    View originalfive = null;
                    HeaderHolder headerHolder;

                    if (convertView == null) {
                        originalfive = inflater.inflate(R.layout.cell_message, null);
                        headerHolder = new HeaderHolder();
                        headerHolder.title = (TextView) originalfive.findViewById(R.id.textViewTitle);
                        originalfive.setTag(headerHolder);
                    } else {
                        originalfive = convertView;
                        headerHolder = (HeaderHolder) originalfive.getTag();
                    }

                    final MessageObject messageObject = (MessageObject) customFields.get(position);

                    headerHolder.title.setText(messageObject.title);
                    return originalfive;
                // Normal sale detail line: a code label with itemid, description, quantity, price,
                // total, a tax marker and an optional comment.
                case 4: //Detail Item - Normal
                    View originalsix = null;
                    final DetailItemHolder detailItemHolder;

                    if (convertView == null) {
                        originalsix = inflater.inflate(R.layout.cell_detail_item, null);
                        detailItemHolder = new DetailItemHolder();
                        detailItemHolder.code = (TextView) originalsix.findViewById(R.id.textViewCode);
                        detailItemHolder.description = (TextView) originalsix.findViewById(R.id.textViewDescription);
                        detailItemHolder.quantity = (TextView) originalsix.findViewById(R.id.textViewQuantity);
                        detailItemHolder.price = (TextView) originalsix.findViewById(R.id.textViewPrice);
                        detailItemHolder.tax = (TextView) originalsix.findViewById(R.id.textViewTax);
                        detailItemHolder.total = (TextView) originalsix.findViewById(R.id.textViewTotal);
                        detailItemHolder.comment = (TextView) originalsix.findViewById(R.id.textViewComment);
                        originalsix.setTag(detailItemHolder);
                    } else {
                        originalsix = convertView;
                        detailItemHolder = (DetailItemHolder) originalsix.getTag();
                    }

                    final DetailSaleObject detailSaleObject = (DetailSaleObject) customFields.get(position);

                    String code = context.getResources().getString(R.string.document_clientcode);
                    detailItemHolder.code.setText(code + ": " + detailSaleObject.itemid);
                    detailItemHolder.description.setText(detailSaleObject.description);
                    detailItemHolder.quantity.setText(String.format("%d", detailSaleObject.quantity));
                    // The tax marker is INVISIBLE rather than GONE when the item's tax is 0, so it
                    // keeps its space in the layout.
                    detailItemHolder.tax.setVisibility(detailSaleObject.itemObject.tax == 0 ? View.INVISIBLE : View.VISIBLE);
                    detailItemHolder.price.setText(Utility.getCurrencyWithFormat(detailSaleObject.price));
                    detailItemHolder.total.setText(Utility.getCurrencyWithFormat(detailSaleObject.total));

                    // A comment of "0" is treated like an empty one and hides the comment line.
                    if (detailSaleObject.comment.equals("0") || Utility.isEmpty(detailSaleObject.comment)) {
                        detailItemHolder.comment.setVisibility(View.GONE);
                    } else {
                        detailItemHolder.comment.setVisibility(View.VISIBLE);
                        detailItemHolder.comment.setText(detailSaleObject.comment);
                    }

                    return originalsix;
                // Header row with a title, a count badge, an action button and a scanner button.
                case 5: //Header
                    View originalseven = null;
                    final HeaderHolder readHeaderHolder;

                    if (convertView == null) {
                        originalseven = inflater.inflate(R.layout.cell_header, null);
                        readHeaderHolder = new HeaderHolder();
                        readHeaderHolder.title = (TextView) originalseven.findViewById(R.id.textViewTitle);
                        readHeaderHolder.count = (TextView) originalseven.findViewById(R.id.textViewCount);
                        readHeaderHolder.imageButton = (ImageButton) originalseven.findViewById(R.id.imageButtonAction);
                        readHeaderHolder.imageButtonCode = (ImageButton) originalseven.findViewById(R.id.imageButtonCode);
                        originalseven.setTag(readHeaderHolder);
                    } else {
                        originalseven = convertView;
                        readHeaderHolder = (HeaderHolder) originalseven.getTag();
                    }

                    final HeaderObject headerObject = (HeaderObject) customFields.get(position);

                    // Filter headers show the filtro drawable on the action button; every other
                    // header shows agregarlistaverde.
                    if (headerObject.headerType.equals("HEADER_TYPE_FILTER")) {
                        readHeaderHolder.imageButton.setImageResource(R.drawable.filtro);
                    } else {
                        readHeaderHolder.imageButton.setImageResource(R.drawable.agregarlistaverde);
                    }

                    readHeaderHolder.title.setText(headerObject.title);
                    // The badge is GONE at 0 or below. For example, count 0 hides it and count 4
                    // shows "4".
                    readHeaderHolder.count.setText(String.valueOf(headerObject.count));
                    readHeaderHolder.count.setVisibility(headerObject.count > 0 ? View.VISIBLE : View.GONE);
                    readHeaderHolder.imageButton.setVisibility(headerObject.showAction ? View.VISIBLE : View.GONE);
                    // The scanner button's visibility is updated only when showAction is true.
                    // When showAction is false, it keeps whatever visibility it had from an
                    // earlier bind.
                    if (headerObject.showAction)
                        readHeaderHolder.imageButtonCode.setVisibility(headerObject.showCode ? View.VISIBLE : View.GONE);

                    // Both listeners are set on every bind, even when the buttons are hidden. Each
                    // reports the HeaderObject of this bind, so the receiver can tell which header
                    // was tapped.
                    readHeaderHolder.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eldaRexAdapterListener != null)
                                eldaRexAdapterListener.ActionButtonClicked(headerObject);
                        }
                    });

                    readHeaderHolder.imageButtonCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eldaRexAdapterListener != null)
                                eldaRexAdapterListener.ScannerButtonClicked(headerObject);
                        }
                    });
                    return originalseven;
                // Button row: the title goes on the button, and a tap reports the ButtonObject
                // through ActionButtonClicked.
                case 6: //Button
                    View originaleight = null;
                    final ButtonHolder buttonHolder;

                    if (convertView == null) {
                        originaleight = inflater.inflate(R.layout.cell_button, null);
                        buttonHolder = new ButtonHolder();
                        buttonHolder.button = (AppCompatButton) originaleight.findViewById(R.id.buttonAction);
                        originaleight.setTag(buttonHolder);
                    } else {
                        originaleight = convertView;
                        buttonHolder = (ButtonHolder) originaleight.getTag();
                    }

                    final ButtonObject buttonObject = (ButtonObject) customFields.get(position);

                    buttonHolder.button.setText(buttonObject.title);

                    buttonHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eldaRexAdapterListener != null)
                                eldaRexAdapterListener.ActionButtonClicked(buttonObject);
                        }
                    });

                    return originaleight;
                // Module menu row with title, description and an icon chosen from moduleType.
                case 7: //Module menu

                    View originalnine = null;
                    final ModuleHolder moduleHolder;

                    if (convertView == null) {
                        originalnine = inflater.inflate(R.layout.cell_module_option, null);
                        moduleHolder = new ModuleHolder();
                        moduleHolder.title = (TextView) originalnine.findViewById(R.id.textViewTitle);
                        moduleHolder.description = (TextView) originalnine.findViewById(R.id.textViewDescription);
                        moduleHolder.image = (ImageView) originalnine.findViewById(R.id.imageViewControl);
                        originalnine.setTag(moduleHolder);
                    } else {
                        originalnine = convertView;
                        moduleHolder = (ModuleHolder) originalnine.getTag();
                    }

                    final ModuleObject moduleObject = (ModuleObject) customFields.get(position);

                    moduleHolder.title.setText(moduleObject.title);

                    moduleHolder.description.setText(moduleObject.description);

                    moduleHolder.image.setVisibility(View.VISIBLE);

                    // Each known moduleType has its own drawable, except that MODULE_TYPE_ROUTE
                    // uses aprobaciones like MODULE_TYPE_APPROVAL. An unknown type sets no image,
                    // so a recycled cell keeps its previous icon.
                    if (moduleObject.moduleType.equals("MODULE_TYPE_SALES"))
                        moduleHolder.image.setImageResource(R.drawable.ventas);
                    else if (moduleObject.moduleType.equals("MODULE_TYPE_PAYMENT"))
                        moduleHolder.image.setImageResource(R.drawable.cobros);
                    else if (moduleObject.moduleType.equals("MODULE_TYPE_DATA"))
                        moduleHolder.image.setImageResource(R.drawable.datos);
                    else if (moduleObject.moduleType.equals("MODULE_TYPE_EXPENSES"))
                        moduleHolder.image.setImageResource(R.drawable.gastos);
                    else if (moduleObject.moduleType.equals("MODULE_TYPE_STATISTICS"))
                        moduleHolder.image.setImageResource(R.drawable.estadisticas);
                    else if (moduleObject.moduleType.equals("MODULE_TYPE_APPROVAL"))
                        moduleHolder.image.setImageResource(R.drawable.aprobaciones);
                    else if (moduleObject.moduleType.equals("MODULE_TYPE_ROUTE"))
                        moduleHolder.image.setImageResource(R.drawable.aprobaciones);

                    return originalnine;
                // Generic search row, not selected. identity goes through String.valueOf, so it
                // prints whatever its type is.
                case 8: //Search - Normal
                    View cellsearchnormal = null;
                    final SearchHolder searchNormalHolder;

                    if (convertView == null) {
                        cellsearchnormal = inflater.inflate(R.layout.cell_search_normal, null);
                        searchNormalHolder = new SearchHolder();
                        searchNormalHolder.identity = (TextView) cellsearchnormal.findViewById(R.id.textViewIdentity);
                        searchNormalHolder.name = (TextView) cellsearchnormal.findViewById(R.id.textViewTitle);
                        searchNormalHolder.active = (TextView) cellsearchnormal.findViewById(R.id.textViewActive);
                        searchNormalHolder.linearLayoutCode = (LinearLayout) cellsearchnormal.findViewById(R.id.linearLayoutCode);
                        searchNormalHolder.linearLayoutAddress = (LinearLayout) cellsearchnormal.findViewById(R.id.linearLayoutAddress);
                        searchNormalHolder.address = (TextView) cellsearchnormal.findViewById(R.id.textViewAddress);
                        searchNormalHolder.linearLayoutPrices = (LinearLayout) cellsearchnormal.findViewById(R.id.linearLayoutPrice);
                        searchNormalHolder.priceNormal = (TextView) cellsearchnormal.findViewById(R.id.textViewNormalPrice);
                        searchNormalHolder.priceCalc = (TextView) cellsearchnormal.findViewById(R.id.textViewCalcPrice);
                        searchNormalHolder.linearLayoutExist = (LinearLayout) cellsearchnormal.findViewById(R.id.linearLayoutExist);
                        searchNormalHolder.exist = (TextView) cellsearchnormal.findViewById(R.id.textViewExist);
                        cellsearchnormal.setTag(searchNormalHolder);
                    } else {
                        cellsearchnormal = convertView;
                        searchNormalHolder = (SearchHolder) cellsearchnormal.getTag();
                    }

                    final SearchObject searchObject = (SearchObject) customFields.get(position);

                    searchNormalHolder.identity.setText(String.valueOf(searchObject.identity));
                    searchNormalHolder.name.setText(searchObject.name);

                    // activo starts as true, so the inactive label stays hidden for wrapped types
                    // that have no active flag. Clients, bounds and suppliers count as active only
                    // when their active field is exactly 1.
                    boolean activo = true;

                    // Clients also show their address row, and option rows hide the code row.
                    if (searchObject.realObjectType.equals("CELLTYPE_CLIENT")) {
                        activo = ((ClientObject) searchObject.realObject).active == 1;
                        searchNormalHolder.linearLayoutAddress.setVisibility(View.VISIBLE);
                        searchNormalHolder.address.setText(((ClientObject) searchObject.realObject).address);

                    } else if (searchObject.realObjectType.equals("CELLTYPE_BOUND")) {
                        activo = ((BoundObject) searchObject.realObject).active == 1;
                    } else if (searchObject.realObjectType.equals("CELLTYPE_SUPPLIER")) {
                        activo = ((SupplierObject) searchObject.realObject).active == 1;
                    } else if (searchObject.realObjectType.equals("CELLTYPE_OPTION")) {
                        searchNormalHolder.linearLayoutCode.setVisibility(View.GONE);
                    }
                    searchNormalHolder.active.setVisibility(activo ? View.GONE : View.VISIBLE);
                    return cellsearchnormal;
                // Same binding as case 8, on the cell_search_selected layout.
                case 9: //Search - Selected
                    View cellsearchselected = null;
                    final SearchHolder searchSelectedHolder;

                    if (convertView == null) {
                        cellsearchselected = inflater.inflate(R.layout.cell_search_selected, null);
                        searchSelectedHolder = new SearchHolder();
                        searchSelectedHolder.identity = (TextView) cellsearchselected.findViewById(R.id.textViewIdentity);
                        searchSelectedHolder.name = (TextView) cellsearchselected.findViewById(R.id.textViewTitle);
                        searchSelectedHolder.active = (TextView) cellsearchselected.findViewById(R.id.textViewActive);
                        searchSelectedHolder.linearLayoutCode = (LinearLayout) cellsearchselected.findViewById(R.id.linearLayoutCode);
                        searchSelectedHolder.linearLayoutAddress = (LinearLayout) cellsearchselected.findViewById(R.id.linearLayoutAddress);
                        searchSelectedHolder.address = (TextView) cellsearchselected.findViewById(R.id.textViewAddress);
                        searchSelectedHolder.linearLayoutPrices = (LinearLayout) cellsearchselected.findViewById(R.id.linearLayoutPrice);
                        searchSelectedHolder.priceNormal = (TextView) cellsearchselected.findViewById(R.id.textViewNormalPrice);
                        searchSelectedHolder.priceCalc = (TextView) cellsearchselected.findViewById(R.id.textViewCalcPrice);
                        searchSelectedHolder.linearLayoutExist = (LinearLayout) cellsearchselected.findViewById(R.id.linearLayoutExist);
                        searchSelectedHolder.exist = (TextView) cellsearchselected.findViewById(R.id.textViewExist);
                        cellsearchselected.setTag(searchSelectedHolder);
                    } else {
                        cellsearchselected = convertView;
                        searchSelectedHolder = (SearchHolder) cellsearchselected.getTag();
                    }

                    final SearchObject searchObjectSelected = (SearchObject) customFields.get(position);

                    searchSelectedHolder.identity.setText(String.valueOf(searchObjectSelected.identity));
                    searchSelectedHolder.name.setText(searchObjectSelected.name);

                    boolean activo2 = true;

                    if (searchObjectSelected.realObjectType.equals("CELLTYPE_CLIENT")) {
                        activo2 = ((ClientObject) searchObjectSelected.realObject).active == 1;
                        searchSelectedHolder.linearLayoutAddress.setVisibility(View.VISIBLE);
                        searchSelectedHolder.address.setText(((ClientObject) searchObjectSelected.realObject).address);
                    } else if (searchObjectSelected.realObjectType.equals("CELLTYPE_BOUND")) {
                        activo2 = ((BoundObject) searchObjectSelected.realObject).active == 1;
                    } else if (searchObjectSelected.realObjectType.equals("CELLTYPE_SUPPLIER")) {
                        activo2 = ((SupplierObject) searchObjectSelected.realObject).active == 1;
                    } else if (searchObjectSelected.realObjectType.equals("CELLTYPE_OPTION")) {
                        searchSelectedHolder.linearLayoutCode.setVisibility(View.GONE);
                    }
                    searchSelectedHolder.active.setVisibility(activo2 ? View.GONE : View.VISIBLE);
                    return cellsearchselected;
                // Sale or payment shown inside a search list, not selected. Values are first
                // copied from the wrapped realObject into locals, so the display code below serves
                // both kinds. Any realObjectType other than CELLTYPE_DOCUMENT_SALE is cast to
                // PaymentObject.
                case 10: //Document - Normal
                    View originalten = null;
                    final DocumentHolder documentTenHolder;

                    if (convertView == null) {
                        originalten = inflater.inflate(R.layout.cell_document, null);
                        documentTenHolder = new DocumentHolder();
                        documentTenHolder.indiceDoc = (TextView) originalten.findViewById(R.id.textViewIndiceDoc);
                        documentTenHolder.clientName = (TextView) originalten.findViewById(R.id.textViewClientName);
                        documentTenHolder.dateTime = (TextView) originalten.findViewById(R.id.textViewDateTime);
                        documentTenHolder.total = (TextView) originalten.findViewById(R.id.textViewTotal);
                        documentTenHolder.reference = (TextView) originalten.findViewById(R.id.textViewReference);
                        originalten.setTag(documentTenHolder);
                    } else {
                        originalten = convertView;
                        documentTenHolder = (DocumentHolder) originalten.getTag();
                    }

                    final SearchObject documentSearchObjectNormal = (SearchObject) customFields.get(position);

                    String iddoc = "";
                    String client = "";
                    String datetime = "";
                    String ref = "";
                    String currency = "";
                    float total = 0;

                    if (documentSearchObjectNormal.realObjectType.equals("CELLTYPE_DOCUMENT_SALE")) {
                        final SaleObject saleObject = (SaleObject) documentSearchObjectNormal.realObject;
                        iddoc = saleObject.identity;
                        client = saleObject.client.name;
                        datetime = saleObject.dateTime;
                        ref = saleObject.reference;
                        currency = saleObject.currencyType.boundStyle;
                        total = saleObject.total;
                    } else {
                        final PaymentObject paymentObject = (PaymentObject) documentSearchObjectNormal.realObject;
                        iddoc = paymentObject.identity;
                        client = paymentObject.client.name;
                        datetime = paymentObject.dateTime;
                        ref = paymentObject.reference;
                        currency = paymentObject.currencyType.boundStyle;
                        total = paymentObject.total;
                    }

                    documentTenHolder.indiceDoc.setText(iddoc);
                    documentTenHolder.clientName.setText(client);
                    documentTenHolder.dateTime.setText(datetime);

                    // Same not-synced rules as case 1: an empty identity shows the not-synced
                    // word, or the draft word for a draft sale, and always shows the reference. No
                    // approval label is bound here.
                    if (Utility.isEmpty(iddoc)) {
                        documentTenHolder.indiceDoc.setText(R.string.word_notsync);

                        if (documentSearchObjectNormal.realObjectType.equals("CELLTYPE_DOCUMENT_SALE")) {
                            final SaleObject saleObject = (SaleObject) documentSearchObjectNormal.realObject;
                            if (saleObject.draft == 1)
                                documentTenHolder.indiceDoc.setText(R.string.word_draft);
                        }

                        documentTenHolder.reference.setText(ref);
                        documentTenHolder.reference.setVisibility(View.VISIBLE);

                        documentTenHolder.indiceDoc.setTypeface(null, Typeface.NORMAL);
                        documentTenHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorDestructiveDark));
                    } else {
                        documentTenHolder.reference.setText(ref);
                        documentTenHolder.reference.setVisibility(Utility.isEmpty(ref) ? View.GONE : View.VISIBLE);
                        documentTenHolder.indiceDoc.setTypeface(null, Typeface.BOLD);
                        documentTenHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorBoxContentTitle));
                    }

                    documentTenHolder.total.setText(Utility.getCurrencyWithFormat(currency, total));
                    return originalten;
                // Same as case 10, on the cell_document_selected layout.
                case 11: //Document - Selected
                    View originaleleven = null;
                    final DocumentHolder documentElevenHolder;

                    if (convertView == null) {
                        originaleleven = inflater.inflate(R.layout.cell_document_selected, null);
                        documentElevenHolder = new DocumentHolder();
                        documentElevenHolder.indiceDoc = (TextView) originaleleven.findViewById(R.id.textViewIndiceDoc);
                        documentElevenHolder.clientName = (TextView) originaleleven.findViewById(R.id.textViewClientName);
                        documentElevenHolder.dateTime = (TextView) originaleleven.findViewById(R.id.textViewDateTime);
                        documentElevenHolder.total = (TextView) originaleleven.findViewById(R.id.textViewTotal);
                        documentElevenHolder.reference = (TextView) originaleleven.findViewById(R.id.textViewReference);
                        originaleleven.setTag(documentElevenHolder);
                    } else {
                        originaleleven = convertView;
                        documentElevenHolder = (DocumentHolder) originaleleven.getTag();
                    }

                    final SearchObject documentSearchObjectSelected = (SearchObject) customFields.get(position);

                    String iddoc2 = "";
                    String client2 = "";
                    String datetime2 = "";
                    String ref2 = "";
                    String currency2 = "";
                    float total2 = 0;

                    if (documentSearchObjectSelected.realObjectType.equals("CELLTYPE_DOCUMENT_SALE")) {
                        final SaleObject saleObject = (SaleObject) documentSearchObjectSelected.realObject;
                        iddoc2 = saleObject.identity;
                        client2 = saleObject.client.name;
                        datetime2 = saleObject.dateTime;
                        ref2 = saleObject.reference;
                        currency2 = saleObject.currencyType.boundStyle;
                        total2 = saleObject.total;
                    } else {
                        final PaymentObject paymentObject = (PaymentObject) documentSearchObjectSelected.realObject;
                        iddoc2 = paymentObject.identity;
                        client2 = paymentObject.client.name;
                        datetime2 = paymentObject.dateTime;
                        ref2 = paymentObject.reference;
                        currency2 = paymentObject.currencyType.boundStyle;
                        total2 = paymentObject.total;
                    }

                    documentElevenHolder.indiceDoc.setText(iddoc2);
                    documentElevenHolder.clientName.setText(client2);
                    documentElevenHolder.dateTime.setText(datetime2);

                    if (Utility.isEmpty(iddoc2)) {
                        documentElevenHolder.indiceDoc.setText(R.string.word_notsync);

                        if (documentSearchObjectSelected.realObjectType.equals("CELLTYPE_DOCUMENT_SALE")) {
                            final SaleObject saleObject = (SaleObject) documentSearchObjectSelected.realObject;
                            if (saleObject.draft == 1)
                                documentElevenHolder.indiceDoc.setText(R.string.word_draft);
                        }

                        documentElevenHolder.reference.setText(ref2);
                        documentElevenHolder.reference.setVisibility(View.VISIBLE);

                        documentElevenHolder.indiceDoc.setTypeface(null, Typeface.NORMAL);
                        documentElevenHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorDestructiveDark));
                    } else {
                        documentElevenHolder.reference.setText(ref2);
                        documentElevenHolder.reference.setVisibility(Utility.isEmpty(ref2) ? View.GONE : View.VISIBLE);
                        documentElevenHolder.indiceDoc.setTypeface(null, Typeface.BOLD);
                        documentElevenHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorBoxContentTitle));
                    }

                    documentElevenHolder.total.setText(Utility.getCurrencyWithFormat(currency2, total2));
                    return originaleleven;
                // A single BoundObject shown as a one-sided option. Only left, titleLeft and
                // layoutLeft are looked up, so the other CollectionHolder fields stay null for
                // this layout.
                case 12: //Bound option
                    View originaltwelve = null;
                    final CollectionHolder optionHolder;

                    if (convertView == null) {
                        originaltwelve = inflater.inflate(R.layout.cell_document_option, null);
                        optionHolder = new CollectionHolder();
                        optionHolder.left = (TextView) originaltwelve.findViewById(R.id.textViewLeft);

                        optionHolder.titleLeft = (TextView) originaltwelve.findViewById(R.id.textViewTitleLeft);

                        optionHolder.layoutLeft = (LinearLayout) originaltwelve.findViewById(R.id.linearLayoutContainerLeft);

                        originaltwelve.setTag(optionHolder);
                    } else {
                        originaltwelve = convertView;
                        optionHolder = (CollectionHolder) originaltwelve.getTag();
                    }

                    final BoundObject boundObject = (BoundObject) customFields.get(position);

                    optionHolder.left.setText(boundObject.title);

                    // Clickability follows enable, and the picker listener is attached only when
                    // enable is true; setOnClickListener would otherwise turn clickability back
                    // on.
                    optionHolder.layoutLeft.setClickable(enable);

                    if (boundObject.boundType.equals("BOUND_TYPE_SELLER"))
                        optionHolder.titleLeft.setText(context.getResources().getString(R.string.document_seller));
                    else if (boundObject.boundType.equals("BOUND_TYPE_WHEREHOUSE"))
                        optionHolder.titleLeft.setText(context.getResources().getString(R.string.document_wherehouse));
                    else if (boundObject.boundType.equals("BOUND_TYPE_CURRENCY"))
                        optionHolder.titleLeft.setText(context.getResources().getString(R.string.document_currencytype));

                    if (enable)
                        optionHolder.layoutLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (eldaRexAdapterListener != null)
                                    eldaRexAdapterListener.BoundObjectSelected(boundObject);
                            }
                        });

                    return originaltwelve;
                // Refund detail line. It is like case 4, except that the quantity view shows
                // relatedQuantity and three counters are added: the view named refunded shows
                // refund, the view named refund shows quantity, and available shows available.
                // Tapping the refund block reports the detail through itemRefundSelected.
                case 13: //Refund
                    View originalthirteen = null;
                    final DetailItemHolder detailItemThirteenHolder;

                    if (convertView == null) {
                        originalthirteen = inflater.inflate(R.layout.cell_detail_item_refund, null);
                        detailItemThirteenHolder = new DetailItemHolder();
                        detailItemThirteenHolder.code = (TextView) originalthirteen.findViewById(R.id.textViewCode);
                        detailItemThirteenHolder.description = (TextView) originalthirteen.findViewById(R.id.textViewDescription);
                        detailItemThirteenHolder.quantity = (TextView) originalthirteen.findViewById(R.id.textViewQuantity);
                        detailItemThirteenHolder.price = (TextView) originalthirteen.findViewById(R.id.textViewPrice);
                        detailItemThirteenHolder.tax = (TextView) originalthirteen.findViewById(R.id.textViewTax);
                        detailItemThirteenHolder.total = (TextView) originalthirteen.findViewById(R.id.textViewTotal);
                        detailItemThirteenHolder.refund = (TextView) originalthirteen.findViewById(R.id.textViewRefund);
                        detailItemThirteenHolder.refunded = (TextView) originalthirteen.findViewById(R.id.textViewRefunded);
                        detailItemThirteenHolder.available = (TextView) originalthirteen.findViewById(R.id.textViewAvailable);
                        detailItemThirteenHolder.refundContainer = (LinearLayout) originalthirteen.findViewById(R.id.layoutContainerRefund);
                        originalthirteen.setTag(detailItemThirteenHolder);
                    } else {
                        originalthirteen = convertView;
                        detailItemThirteenHolder = (DetailItemHolder) originalthirteen.getTag();
                    }

                    final DetailSaleObject documentDetailSaleObject = (DetailSaleObject) customFields.get(position);

                    String strCode = context.getResources().getString(R.string.document_clientcode);
                    detailItemThirteenHolder.code.setText(strCode + ": " + documentDetailSaleObject.itemid);
                    detailItemThirteenHolder.description.setText(documentDetailSaleObject.description);
                    detailItemThirteenHolder.quantity.setText(String.format("%d", documentDetailSaleObject.relatedQuantity));
                    detailItemThirteenHolder.tax.setVisibility(documentDetailSaleObject.itemObject.tax == 0 ? View.INVISIBLE : View.VISIBLE);
                    detailItemThirteenHolder.price.setText(Utility.getCurrencyWithFormat(documentDetailSaleObject.price));
                    detailItemThirteenHolder.total.setText(Utility.getCurrencyWithFormat(documentDetailSaleObject.total));

                    detailItemThirteenHolder.refunded.setText(String.valueOf(documentDetailSaleObject.refund));
                    detailItemThirteenHolder.refund.setText(String.valueOf(documentDetailSaleObject.quantity));
                    detailItemThirteenHolder.available.setText(String.valueOf(documentDetailSaleObject.available));

                    // Set on every bind, so a recycled cell reports the detail it now shows.
                    detailItemThirteenHolder.refundContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eldaRexAdapterListener != null)
                                eldaRexAdapterListener.itemRefundSelected(documentDetailSaleObject);
                        }
                    });
                    return originalthirteen;
                // Payment detail row. The paid document comes from relatedDocument, a
                // ChargesObject, while the paid amount and the discount come from the
                // DetailPaymentObject itself.
                case 14: //Payment Detail
                    View cellPaymentDetail = null;
                    final DocumentHolder paymentDetailHolder;

                    if (convertView == null) {
                        cellPaymentDetail = inflater.inflate(R.layout.cell_payment_detail, null);
                        paymentDetailHolder = new DocumentHolder();
                        paymentDetailHolder.indiceDoc = (TextView) cellPaymentDetail.findViewById(R.id.textViewIndiceDoc);
                        paymentDetailHolder.dateTime = (TextView) cellPaymentDetail.findViewById(R.id.textViewDateTime);
                        paymentDetailHolder.total = (TextView) cellPaymentDetail.findViewById(R.id.textViewTotal);
                        paymentDetailHolder.reference = (TextView) cellPaymentDetail.findViewById(R.id.textViewReference);
                        paymentDetailHolder.type = (TextView) cellPaymentDetail.findViewById(R.id.textViewPaymentType);
                        paymentDetailHolder.linearLayout = (LinearLayout) cellPaymentDetail.findViewById(R.id.linearLayoutDiscount);
                        paymentDetailHolder.discount = (TextView) cellPaymentDetail.findViewById(R.id.textViewDiscount);
                        paymentDetailHolder.discountTitle = (TextView) cellPaymentDetail.findViewById(R.id.textViewDiscountTitle);
                        cellPaymentDetail.setTag(paymentDetailHolder);
                    } else {
                        cellPaymentDetail = convertView;
                        paymentDetailHolder = (DocumentHolder) cellPaymentDetail.getTag();
                    }

                    final DetailPaymentObject paymentDetailObject = (DetailPaymentObject) customFields.get(position);
                    final ChargesObject chargesObject = paymentDetailObject.relatedDocument;

                    paymentDetailHolder.indiceDoc.setText(chargesObject.identity);
                    paymentDetailHolder.dateTime.setText(chargesObject.documentdateTime);

                    if (Utility.isEmpty(chargesObject.identity)) {
                        paymentDetailHolder.indiceDoc.setText(R.string.word_notsync);

                        paymentDetailHolder.reference.setText(chargesObject.reference);
                        paymentDetailHolder.reference.setVisibility(View.VISIBLE);
                    } else {
                        paymentDetailHolder.reference.setText(chargesObject.reference);
                        paymentDetailHolder.reference.setVisibility(Utility.isEmpty(chargesObject.reference) ? View.GONE : View.VISIBLE);
                    }

                    // isFullPayment picks the full-payment word or the partial-payment word.
                    paymentDetailHolder.type.setText(paymentDetailObject.isFullPayment() ? R.string.word_fullpayment : R.string.word_midpayment);
                    paymentDetailHolder.total.setText(Utility.getCurrencyWithFormat(chargesObject.currencyType.boundStyle, paymentDetailObject.total));
                    // The discount row appears only for a positive discount. Its title adds the
                    // percentage rounded to a whole number when currentPercent is not 0; for
                    // example, 12.4 gives the discount word followed by "12%".
                    if (paymentDetailObject.discount > 0) {
                        paymentDetailHolder.linearLayout.setVisibility(View.VISIBLE);

                        if (chargesObject.currentPercent != 0) {
                            String strDiscount = String.format("%s %s", context.getResources().getString(R.string.word_discount), String.format("%.0f%%", chargesObject.currentPercent));
                            paymentDetailHolder.discountTitle.setText(strDiscount);
                        } else
                            paymentDetailHolder.discountTitle.setText(context.getResources().getString(R.string.word_discount));

                        paymentDetailHolder.discount.setText(Utility.getCurrencyWithFormat(chargesObject.currencyType.boundStyle, paymentDetailObject.discount));
                    } else {
                        paymentDetailHolder.linearLayout.setVisibility(View.GONE);
                    }

                    return cellPaymentDetail;
                // Data row reusing the module layout, with title and description only. The icon is
                // not set, so it shows whatever the layout or an earlier bind left.
                case 15: //Data

                    View cellData = null;
                    final ModuleHolder cellDataHolder;

                    if (convertView == null) {
                        cellData = inflater.inflate(R.layout.cell_module_option, null);
                        cellDataHolder = new ModuleHolder();
                        cellDataHolder.title = (TextView) cellData.findViewById(R.id.textViewTitle);
                        cellDataHolder.description = (TextView) cellData.findViewById(R.id.textViewDescription);
                        cellDataHolder.image = (ImageView) cellData.findViewById(R.id.imageViewControl);
                        cellData.setTag(cellDataHolder);
                    } else {
                        cellData = convertView;
                        cellDataHolder = (ModuleHolder) cellData.getTag();
                    }

                    final DataObject dataObject = (DataObject) customFields.get(position);

                    cellDataHolder.title.setText(dataObject.title);
                    cellDataHolder.description.setText(dataObject.description);
                    return cellData;
                // Title and value pair. Here ModuleHolder.description holds the value view, and
                // image stays null.
                case 16: //Data Show
                    View cellDataShow = null;
                    final ModuleHolder showDataHolder;

                    if (convertView == null) {
                        cellDataShow = inflater.inflate(R.layout.cell_showdata_simple, null);
                        showDataHolder = new ModuleHolder();
                        showDataHolder.title = (TextView) cellDataShow.findViewById(R.id.textViewTitle);
                        showDataHolder.description = (TextView) cellDataShow.findViewById(R.id.textViewValue);
                        cellDataShow.setTag(showDataHolder);
                    } else {
                        cellDataShow = convertView;
                        showDataHolder = (ModuleHolder) cellDataShow.getTag();
                    }

                    final DataShowObject dataShowObject = (DataShowObject) customFields.get(position);

                    showDataHolder.title.setText(dataShowObject.title);
                    showDataHolder.description.setText(dataShowObject.value);
                    return cellDataShow;
                // Map row. The image height is set to the screen width in pixels minus
                // transformToDIP(context, 16).
                case 17: //Map
                    View cellMap = null;
                    final MapHolder cellMapHolder;

                    if (convertView == null) {
                        cellMap = inflater.inflate(R.layout.cell_map, null);
                        cellMapHolder = new MapHolder();
                        cellMapHolder.imageViewMap = (ImageView) cellMap.findViewById(R.id.imageViewMap);
                        cellMap.setTag(cellMapHolder);
                    } else {
                        cellMap = convertView;
                        cellMapHolder = (MapHolder) cellMap.getTag();
                    }

                    final MapObject mapObject = (MapObject) customFields.get(position);

                    // The new LinearLayout params take width and height from the image's current
                    // params; only the height is then replaced.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellMapHolder.imageViewMap.getLayoutParams());
                    params.height = Utility.getDisplayMetrics(context).widthPixels - Utility.transformToDIP(context, 16);

                    cellMapHolder.imageViewMap.setLayoutParams(params);

                    return cellMap;
                // Picture row. When config.imagewebsource is 1, the WebView is shown, the
                // ImageView is hidden, and the PictureObject loads its content into the WebView
                // using the position and parent. For any other value, the two views keep the
                // visibility the layout or an earlier bind gave them.
                case 18: //Picture
                    View cellPicture = null;
                    final PictureHolder cellPictureHolder;

                    if (convertView == null) {
                        cellPicture = inflater.inflate(R.layout.cell_picture, null);
                        cellPictureHolder = new PictureHolder();
                        cellPictureHolder.webViewControl = (WebView) cellPicture.findViewById(R.id.webViewControl);
                        cellPictureHolder.imageViewControl = (ImageView) cellPicture.findViewById(R.id.imageViewControl);
                        cellPicture.setTag(cellPictureHolder);
                    } else {
                        cellPicture = convertView;
                        cellPictureHolder = (PictureHolder) cellPicture.getTag();
                    }

                    final PictureObject pictureObject = (PictureObject) customFields.get(position);
                    if (config.imagewebsource == 1) {
                        cellPictureHolder.webViewControl.setVisibility(View.VISIBLE);
                        cellPictureHolder.imageViewControl.setVisibility(View.INVISIBLE);

                        pictureObject.loadContent(position, context, cellPictureHolder.webViewControl, parent);
                    }

                    return cellPicture;
                // Pending sale. It uses the same identity, reference and total rules as the sale
                // branch of case 1, plus the pending amount formatted with the sale's currency
                // style.
                case 19: //Document - Pending
                    View cellDocumentPending = null;
                    final DocumentHolder cellDocumentPendingHolder;

                    if (convertView == null) {
                        cellDocumentPending = inflater.inflate(R.layout.cell_document_pending, null);
                        cellDocumentPendingHolder = new DocumentHolder();
                        cellDocumentPendingHolder.indiceDoc = (TextView) cellDocumentPending.findViewById(R.id.textViewIndiceDoc);
                        cellDocumentPendingHolder.clientName = (TextView) cellDocumentPending.findViewById(R.id.textViewClientName);
                        cellDocumentPendingHolder.dateTime = (TextView) cellDocumentPending.findViewById(R.id.textViewDateTime);
                        cellDocumentPendingHolder.total = (TextView) cellDocumentPending.findViewById(R.id.textViewTotal);
                        cellDocumentPendingHolder.reference = (TextView) cellDocumentPending.findViewById(R.id.textViewReference);
                        cellDocumentPendingHolder.pending = (TextView) cellDocumentPending.findViewById(R.id.textViewPending);
                        cellDocumentPending.setTag(cellDocumentPendingHolder);
                    } else {
                        cellDocumentPending = convertView;
                        cellDocumentPendingHolder = (DocumentHolder) cellDocumentPending.getTag();
                    }

                    if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_DOCUMENT_SALE")) {

                        final SaleObject saleObject = (SaleObject) customFields.get(position);

                        cellDocumentPendingHolder.indiceDoc.setText(saleObject.identity);
                        cellDocumentPendingHolder.clientName.setText(saleObject.client.name);
                        cellDocumentPendingHolder.dateTime.setText(saleObject.dateTime);

                        if (Utility.isEmpty(saleObject.identity)) {
                            cellDocumentPendingHolder.indiceDoc.setText(R.string.word_notsync);

                            if (saleObject.draft == 1)
                                cellDocumentPendingHolder.indiceDoc.setText(R.string.word_draft);


                            cellDocumentPendingHolder.reference.setText(saleObject.reference);
                            cellDocumentPendingHolder.reference.setVisibility(View.VISIBLE);

                            cellDocumentPendingHolder.indiceDoc.setTypeface(null, Typeface.NORMAL);
                            cellDocumentPendingHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorDestructiveDark));
                        } else {
                            cellDocumentPendingHolder.reference.setText(saleObject.reference);
                            cellDocumentPendingHolder.reference.setVisibility(Utility.isEmpty(saleObject.reference) ? View.GONE : View.VISIBLE);
                            cellDocumentPendingHolder.indiceDoc.setTypeface(null, Typeface.BOLD);
                            cellDocumentPendingHolder.indiceDoc.setTextColor(context.getResources().getColor(R.color.colorBoxContentTitle));
                        }

                        cellDocumentPendingHolder.total.setText(Utility.getCurrencyWithFormat(saleObject.currencyType.boundStyle, saleObject.total));

                        cellDocumentPendingHolder.pending.setText(Utility.getCurrencyWithFormat(saleObject.currencyType.boundStyle, saleObject.pending));
                    }
                    return cellDocumentPending;
                // Note row. The date line shows Utility.sinceDifference of notedatetime rather
                // than the raw value.
                case 20: //Note
                    View cellNote = null;
                    final NoteHolder noteHolder;

                    if (convertView == null) {
                        cellNote = inflater.inflate(R.layout.cell_note, null);
                        noteHolder = new NoteHolder();
                        noteHolder.date = (TextView) cellNote.findViewById(R.id.textViewDate);
                        noteHolder.note = (TextView) cellNote.findViewById(R.id.textViewNote);
                        cellNote.setTag(noteHolder);
                    } else {
                        cellNote = convertView;
                        noteHolder = (NoteHolder) cellNote.getTag();
                    }

                    final NoteObject noteObject = (NoteObject) customFields.get(position);

                    noteHolder.date.setText(Utility.sinceDifference(context, noteObject.notedatetime));
                    noteHolder.note.setText(noteObject.note);

                    return cellNote;
                // Reminder row: the reminder type's title, the note, and the date and time strings
                // the ReminderObject produces.
                case 21: //Reminder
                    View cellReminder = null;
                    final ReminderHolder reminderHolder;

                    if (convertView == null) {
                        cellReminder = inflater.inflate(R.layout.cell_reminder, null);
                        reminderHolder = new ReminderHolder();
                        reminderHolder.dateText = (TextView) cellReminder.findViewById(R.id.textViewDate);
                        reminderHolder.timeText = (TextView) cellReminder.findViewById(R.id.textViewTime);
                        reminderHolder.reminderType = (TextView) cellReminder.findViewById(R.id.textViewReminderType);
                        reminderHolder.note = (TextView) cellReminder.findViewById(R.id.textViewNote);
                        cellReminder.setTag(reminderHolder);
                    } else {
                        cellReminder = convertView;
                        reminderHolder = (ReminderHolder) cellReminder.getTag();
                    }

                    final ReminderObject reminderObject = (ReminderObject) customFields.get(position);

                    reminderHolder.reminderType.setText(reminderObject.reminderType.title);
                    reminderHolder.note.setText(reminderObject.note);
                    reminderHolder.dateText.setText(reminderObject.getDateString());
                    reminderHolder.timeText.setText(reminderObject.getTimeString());

                    return cellReminder;
                // Expense row: supplier name, note, the date and time strings from the
                // ExpenseObject, and the amount as currency.
                case 22: //Expenses
                    View cellExpenses = null;
                    final ExpenseHolder expenseHolder;

                    if (convertView == null) {
                        cellExpenses = inflater.inflate(R.layout.cell_expense, null);
                        expenseHolder = new ExpenseHolder();
                        expenseHolder.dateText = (TextView) cellExpenses.findViewById(R.id.textViewDate);
                        expenseHolder.timeText = (TextView) cellExpenses.findViewById(R.id.textViewTime);
                        expenseHolder.supplier = (TextView) cellExpenses.findViewById(R.id.textViewSupplier);
                        expenseHolder.note = (TextView) cellExpenses.findViewById(R.id.textViewNote);
                        expenseHolder.total = (TextView) cellExpenses.findViewById(R.id.textViewTotal);
                        cellExpenses.setTag(expenseHolder);
                    } else {
                        cellExpenses = convertView;
                        expenseHolder = (ExpenseHolder) cellExpenses.getTag();
                    }

                    final ExpenseObject expenseObject = (ExpenseObject) customFields.get(position);

                    expenseHolder.supplier.setText(expenseObject.suppliername);

                    expenseHolder.note.setText(expenseObject.note);
                    expenseHolder.dateText.setText(expenseObject.getDateString());
                    expenseHolder.timeText.setText(expenseObject.getTimeString());
                    expenseHolder.total.setText(Utility.getCurrencyWithFormat(expenseObject.amount));

                    return cellExpenses;
                // Description header: a HeaderHolder with only the title view, showing the
                // header's title.
                case 23: //Text Top
                    View cellTop = null;
                    final HeaderHolder topHolder;

                    if (convertView == null) {
                        cellTop = inflater.inflate(R.layout.cell_toptext, null);
                        topHolder = new HeaderHolder();
                        topHolder.title = (TextView) cellTop.findViewById(R.id.textViewTitle);
                        cellTop.setTag(topHolder);
                    } else {
                        cellTop = convertView;
                        topHolder = (HeaderHolder) cellTop.getTag();
                    }

                    final HeaderObject topObject = (HeaderObject) customFields.get(position);

                    topHolder.title.setText(topObject.title);
                    return cellTop;
                // Switch option row. It is also used for OPTION_TYPE_NONE, where the switch is
                // hidden and only the title and description show.
                case 24: //Option - Switch
                    View cellOptionSwitch = null;
                    final OptionSwitchHolder optionSwitchHolder;

                    if (convertView == null) {
                        cellOptionSwitch = inflater.inflate(R.layout.cell_optionswitch, null);
                        optionSwitchHolder = new OptionSwitchHolder();
                        optionSwitchHolder.title = (TextView) cellOptionSwitch.findViewById(R.id.textViewTitle);
                        optionSwitchHolder.description = (TextView) cellOptionSwitch.findViewById(R.id.textViewDescription);
                        optionSwitchHolder.switchControl = (Switch) cellOptionSwitch.findViewById(R.id.switchControl);
                        cellOptionSwitch.setTag(optionSwitchHolder);
                    } else {
                        cellOptionSwitch = convertView;
                        optionSwitchHolder = (OptionSwitchHolder) cellOptionSwitch.getTag();
                    }

                    final OptionObject optionObject = (OptionObject) customFields.get(position);

                    optionSwitchHolder.title.setText(optionObject.title);
                    optionSwitchHolder.description.setText(optionObject.description);
                    // The switch shows on only when intValue is exactly 1.
                    optionSwitchHolder.switchControl.setChecked(optionObject.intValue == 1);

                    if (optionObject.optionType.equals("OPTION_TYPE_NONE"))
                        optionSwitchHolder.switchControl.setVisibility(View.GONE);
                    else
                        optionSwitchHolder.switchControl.setVisibility(View.VISIBLE);

                    // An OnClickListener is used rather than an OnCheckedChangeListener, so the
                    // setChecked above reports nothing during binding. Only a user tap writes 1 or
                    // 0 into intValue and calls OptionValueChanged with this position.
                    optionSwitchHolder.switchControl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Switch aux = (Switch) v;
                            optionObject.intValue = aux.isChecked() ? 1 : 0;
                            if (eldaRexOptionsListener != null)
                                eldaRexOptionsListener.OptionValueChanged(position, optionObject);
                        }
                    });

                    // Must come after setOnClickListener, which makes the view clickable; this
                    // line then applies the option's own enable flag, not the adapter's.
                    optionSwitchHolder.switchControl.setClickable(optionObject.enable);

                    return cellOptionSwitch;
                // Text entry option. On every bind the EditText is first reset to plain text
                // input, no filters, visible characters and a width of transformToDIP(context,
                // 120). It is then adjusted for the option's type and reflectionField, so settings
                // from a recycled cell do not carry over.
                case 25: //Option - Text
                    View cellOptionText = null;
                    final OptionTextHolder optionTextHolder;

                    if (convertView == null) {
                        cellOptionText = inflater.inflate(R.layout.cell_optionstext, null);
                        optionTextHolder = new OptionTextHolder();
                        optionTextHolder.title = (TextView) cellOptionText.findViewById(R.id.textViewTitle);
                        optionTextHolder.description = (TextView) cellOptionText.findViewById(R.id.textViewDescription);
                        // The watcher is created once per inflated cell, with the options listener
                        // held at that moment, and added to the EditText. Later binds only
                        // retarget it.
                        optionTextHolder.watcher = new OptionTextWatcher(eldaRexOptionsListener);
                        optionTextHolder.editText = (EditText) cellOptionText.findViewById(R.id.editTextValue);
                        optionTextHolder.editText.addTextChangedListener(optionTextHolder.watcher);
                        cellOptionText.setTag(optionTextHolder);
                    } else {
                        cellOptionText = convertView;
                        optionTextHolder = (OptionTextHolder) cellOptionText.getTag();
                    }

                    final OptionObject optionObjectText = (OptionObject) customFields.get(position);

                    // The watcher is pointed at this row's option and position and switched off
                    // before any setText below. It is switched back on only at the end, so all
                    // text written during binding happens while it is inactive.
                    optionTextHolder.watcher.setOptionObject(optionObjectText);
                    optionTextHolder.watcher.setActive(false);
                    optionTextHolder.watcher.setIndex(position);

                    optionTextHolder.title.setText(optionObjectText.title);
                    optionTextHolder.description.setText(optionObjectText.description);

                    optionTextHolder.editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    optionTextHolder.editText.setFilters(new InputFilter[]{});
                    optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The cast requires the EditText's parent in cell_optionstext to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) optionTextHolder.editText.getLayoutParams();
                    layoutParams.width = Utility.transformToDIP(context, 120);
                    optionTextHolder.editText.setLayoutParams(layoutParams);

                    if (optionObjectText.optionType.equals("OPTION_TYPE_SHORTTEXT")) {
                        // PIN fields (lastpin, newpin, confirmpin, userpin) become numeric, are
                        // masked by PasswordTransformationMethod, and are limited to 6 characters.
                        // Any other short text stays plain text.
                        if (optionObjectText.reflectionField.equals("lastpin") || optionObjectText.reflectionField.equals("newpin") || optionObjectText.reflectionField.equals("confirmpin") || optionObjectText.reflectionField.equals("userpin")) {
                            optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            optionTextHolder.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            optionTextHolder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                        } else
                            optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT);

                        optionTextHolder.editText.setText(optionObjectText.textValue);
                    } else if (optionObjectText.optionType.equals("OPTION_TYPE_EXTENDEDTEXT")) {
                        optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        RelativeLayout.LayoutParams layoutParamsExtended = (RelativeLayout.LayoutParams) optionTextHolder.editText.getLayoutParams();
                        // Extended text widens the field to the screen width minus
                        // transformToDIP(context, 158).
                        layoutParamsExtended.width = Utility.getDisplayMetrics(context).widthPixels - Utility.transformToDIP(context, 158);
                        optionTextHolder.editText.setLayoutParams(layoutParamsExtended);

                        optionTextHolder.editText.setText(optionObjectText.textValue);
                    } else if (optionObjectText.optionType.equals("OPTION_TYPE_INT")) {
                        optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                        // Numbers are shown with String.valueOf; for example, intValue 7 shows "7"
                        // and floatValue 2.5 shows "2.5".
                        optionTextHolder.editText.setText(String.valueOf(optionObjectText.intValue));
                    } else if (optionObjectText.optionType.equals("OPTION_TYPE_FLOAT")) {
                        optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                        optionTextHolder.editText.setText(String.valueOf(optionObjectText.floatValue));
                    } else {
                        optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        optionTextHolder.editText.setText(optionObjectText.textValue);
                    }

                    // Runs after the type branches, so its filters replace any set above. The
                    // listed document and user fields get only an AllCaps filter. title and name
                    // get no filter, and their input type replaces the one set above with text
                    // that capitalises sentences or words, even for a numeric option type.
                    if (optionObjectText.reflectionField.equals("document"))
                        optionTextHolder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    else if (optionObjectText.reflectionField.equals("centerdocuments"))
                        optionTextHolder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    else if (optionObjectText.reflectionField.equals("refunddocuments"))
                        optionTextHolder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    else if (optionObjectText.reflectionField.equals("discountdocument"))
                        optionTextHolder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    else if (optionObjectText.reflectionField.equals("user"))
                        optionTextHolder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    else if (optionObjectText.reflectionField.equals("username"))
                        optionTextHolder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    else if (optionObjectText.reflectionField.equals("title")) {
                        optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        optionTextHolder.editText.setFilters(new InputFilter[]{});
                    } else if (optionObjectText.reflectionField.equals("name")) {
                        optionTextHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        optionTextHolder.editText.setFilters(new InputFilter[]{});
                    }

                    // Editability follows the option's own enable flag, not the adapter's.
                    optionTextHolder.editText.setEnabled(optionObjectText.enable);
                    optionTextHolder.watcher.setActive(true);

                    return cellOptionText;
                // Document configuration row: title, document and user from the TransactionObject.
                // The type label shows the payments module title for
                // TRANSACTION_TYPE_PAYMENT_RECEIPT and the sales module title for every other
                // transactionType.
                case 26: //Document Configuration
                    View cellDocumentConfiguration = null;
                    final TransactionHolder transactionSettingHolder;

                    if (convertView == null) {
                        cellDocumentConfiguration = inflater.inflate(R.layout.cell_document_configuration, null);
                        transactionSettingHolder = new TransactionHolder();
                        transactionSettingHolder.title = (TextView) cellDocumentConfiguration.findViewById(R.id.textViewTitle);
                        transactionSettingHolder.document = (TextView) cellDocumentConfiguration.findViewById(R.id.textViewDocument);
                        transactionSettingHolder.documenttype = (TextView) cellDocumentConfiguration.findViewById(R.id.textViewDocumentType);
                        transactionSettingHolder.user = (TextView) cellDocumentConfiguration.findViewById(R.id.textViewUser);
                        cellDocumentConfiguration.setTag(transactionSettingHolder);
                    } else {
                        cellDocumentConfiguration = convertView;
                        transactionSettingHolder = (TransactionHolder) cellDocumentConfiguration.getTag();
                    }

                    final TransactionObject settingObject = (TransactionObject) customFields.get(position);

                    transactionSettingHolder.title.setText(settingObject.title);
                    transactionSettingHolder.document.setText(settingObject.document);
                    transactionSettingHolder.user.setText(settingObject.user);

                    if (settingObject.transactionType.equals("TRANSACTION_TYPE_PAYMENT_RECEIPT"))
                        transactionSettingHolder.documenttype.setText(R.string.module_payments_title);
                    else
                        transactionSettingHolder.documenttype.setText(R.string.module_sales_title);
                    return cellDocumentConfiguration;
                // Keyboard spacer. A new cell is inflated on every call and convertView is
                // ignored; nothing is bound.
                case 27: //Keyboard Space
                    View cellKeyboard = inflater.inflate(R.layout.cell_keyboardspace, null);
                    return cellKeyboard;
                // Device id row: the DeviceIdObject's deviceid string goes into the title view.
                case 28: //Device ID
                    View cellDeviceID = null;
                    final HeaderHolder deviceidHolder;

                    if (convertView == null) {
                        cellDeviceID = inflater.inflate(R.layout.cell_deviceid, null);
                        deviceidHolder = new HeaderHolder();
                        deviceidHolder.title = (TextView) cellDeviceID.findViewById(R.id.textViewTitle);
                        cellDeviceID.setTag(deviceidHolder);
                    } else {
                        cellDeviceID = convertView;
                        deviceidHolder = (HeaderHolder) cellDeviceID.getTag();
                    }

                    final DeviceIdObject deviceidObject = (DeviceIdObject) customFields.get(position);

                    deviceidHolder.title.setText(deviceidObject.deviceid);
                    return cellDeviceID;
                // Check box option. It uses the same write-back as the switch row: a tap sets
                // intValue to 1 or 0 and calls OptionValueChanged, and binding reports nothing
                // because a click listener is used.
                case 29: //Option - Check
                    View cellOptionCheck = null;
                    final OptionCheckHolder optionCheckHolder;

                    if (convertView == null) {
                        cellOptionCheck = inflater.inflate(R.layout.cell_optionscheck, null);
                        optionCheckHolder = new OptionCheckHolder();
                        optionCheckHolder.title = (TextView) cellOptionCheck.findViewById(R.id.textViewTitle);
                        optionCheckHolder.checkControl = (CheckBox) cellOptionCheck.findViewById(R.id.checkControl);
                        cellOptionCheck.setTag(optionCheckHolder);
                    } else {
                        cellOptionCheck = convertView;
                        optionCheckHolder = (OptionCheckHolder) cellOptionCheck.getTag();
                    }

                    final OptionObject optionObjectCheck = (OptionObject) customFields.get(position);

                    optionCheckHolder.title.setText(optionObjectCheck.title);
                    optionCheckHolder.checkControl.setChecked(optionObjectCheck.intValue == 1);

                    optionCheckHolder.checkControl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox aux = (CheckBox) v;
                            optionObjectCheck.intValue = aux.isChecked() ? 1 : 0;
                            if (eldaRexOptionsListener != null)
                                eldaRexOptionsListener.OptionValueChanged(position, optionObjectCheck);
                        }
                    });

                    // Applied after setOnClickListener for the same reason as in the switch row.
                    optionCheckHolder.checkControl.setClickable(optionObjectCheck.enable);

                    return cellOptionCheck;
                // Comment bound shown with the note layout. The bound's title is the note text,
                // and the date line holds the fixed comment word.
                case 30: //Note - Comment
                    View cellNoteComment = null;
                    final NoteHolder noteCommentHolder;

                    if (convertView == null) {
                        cellNoteComment = inflater.inflate(R.layout.cell_note, null);
                        noteCommentHolder = new NoteHolder();
                        noteCommentHolder.date = (TextView) cellNoteComment.findViewById(R.id.textViewDate);
                        noteCommentHolder.note = (TextView) cellNoteComment.findViewById(R.id.textViewNote);
                        cellNoteComment.setTag(noteCommentHolder);
                    } else {
                        cellNoteComment = convertView;
                        noteCommentHolder = (NoteHolder) cellNoteComment.getTag();
                    }

                    final BoundObject noteCommentObject = (BoundObject) customFields.get(position);

                    noteCommentHolder.note.setText(noteCommentObject.title);
                    noteCommentHolder.date.setText(R.string.word_comment);
                    return cellNoteComment;
                // Stock per warehouse: the warehouse title and the stock count, plus the reserve
                // row when config.showitemreserve is 1.
                case 31: //Stock for Wherehouse
                    View cellStock = null;
                    final StockHolder stockHolder;

                    if (convertView == null) {
                        cellStock = inflater.inflate(R.layout.cell_stock, null);
                        stockHolder = new StockHolder();
                        stockHolder.title = (TextView) cellStock.findViewById(R.id.textViewTitle);
                        stockHolder.stock = (TextView) cellStock.findViewById(R.id.textViewStock);
                        stockHolder.reserve = (TextView) cellStock.findViewById(R.id.textViewReserve);
                        stockHolder.reserveLayout = (LinearLayout) cellStock.findViewById(R.id.linearLayoutReserve);
                        cellStock.setTag(stockHolder);
                    } else {
                        cellStock = convertView;
                        stockHolder = (StockHolder) cellStock.getTag();
                    }

                    final StockObject stockObject = (StockObject) customFields.get(position);

                    stockHolder.title.setText(stockObject.warehouse.title);
                    stockHolder.stock.setText(String.valueOf(stockObject.stock));

                    if (config.showitemreserve == 1) {
                        stockHolder.reserveLayout.setVisibility(View.VISIBLE);
                        stockHolder.reserve.setText(String.valueOf(stockObject.reserve));
                    } else {
                        stockHolder.reserveLayout.setVisibility(View.GONE);
                    }

                    return cellStock;
                // Both progress cell types share type 32, so the layout is chosen from celltype
                // and inflated again on every call. A recycled convertView could hold the other
                // progress layout.
                case 32: //Progress
                    View cellProgress = null;
                    if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_PROGRESS")) {
                        cellProgress = inflater.inflate(R.layout.cell_progress, null);
                    } else {
                        cellProgress = inflater.inflate(R.layout.cell_progress2, null);
                    }
                    return cellProgress;
                // Charges row, not selected, on the pending document layout. ChargesObject builds
                // the holder with loadHolder and fills it with fillView. The ChargesObject is the
                // row itself for CELLTYPE_CHARGES, or the realObject of a search row.
                case 33: //Charges - Normal
                    View originalChargesNormal = null;
                    final ChargesObject.ChargeHolder chargesNormalHolder;

                    if (convertView == null) {
                        originalChargesNormal = inflater.inflate(R.layout.cell_document_pending, null);
                        chargesNormalHolder = ChargesObject.loadHolder(originalChargesNormal);
                        originalChargesNormal.setTag(chargesNormalHolder);
                    } else {
                        originalChargesNormal = convertView;
                        chargesNormalHolder = (ChargesObject.ChargeHolder) originalChargesNormal.getTag();
                    }

                    ChargesObject aux = null;
                    if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_CHARGES")) {
                        aux = (ChargesObject) customFields.get(position);
                    } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_SEARCH")) {
                        aux = (ChargesObject) ((SearchObject) customFields.get(position)).realObject;
                    }
                    aux.fillView(context, chargesNormalHolder, null);
                    return originalChargesNormal;
                // Same as case 33 on the selected pending layout. Only charges search rows with a
                // non-zero selected reach it.
                case 34: //Charges - Selected
                    View originalChargesSelected = null;
                    final ChargesObject.ChargeHolder chargesSelectedHolder;

                    if (convertView == null) {
                        originalChargesSelected = inflater.inflate(R.layout.cell_document_pending_selected, null);
                        chargesSelectedHolder = ChargesObject.loadHolder(originalChargesSelected);
                        originalChargesSelected.setTag(chargesSelectedHolder);
                    } else {
                        originalChargesSelected = convertView;
                        chargesSelectedHolder = (ChargesObject.ChargeHolder) originalChargesSelected.getTag();
                    }

                    ChargesObject auxSelected = null;
                    if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_CHARGES")) {
                        auxSelected = (ChargesObject) customFields.get(position);
                    } else if (((RootObject) customFields.get(position)).celltype.equals("CELLTYPE_SEARCH")) {
                        auxSelected = (ChargesObject) ((SearchObject) customFields.get(position)).realObject;
                    }
                    auxSelected.fillView(context, chargesSelectedHolder, null);

                    return originalChargesSelected;
                case 35: //Selector
                    // Selector rows bind nothing. The passed view is returned unchanged, or an
                    // empty view when none was recycled.
                    return convertView != null ? convertView : new View(context);
                // Item group row reusing StockHolder. The title comes from the group's itemObject
                // description, and the stock view shows itemCounts formatted by
                // getNumberWithFormat.
                case 36: //Item Group
                    View originalItemGroup = null;
                    final StockHolder itemGroupHolder;

                    if (convertView == null) {
                        originalItemGroup = inflater.inflate(R.layout.cell_itemgroup, null);
                        itemGroupHolder = new StockHolder();
                        itemGroupHolder.title = (TextView) originalItemGroup.findViewById(R.id.textViewTitle);
                        itemGroupHolder.stock = (TextView) originalItemGroup.findViewById(R.id.textViewStock);
                        originalItemGroup.setTag(itemGroupHolder);
                    } else {
                        originalItemGroup = convertView;
                        itemGroupHolder = (StockHolder) originalItemGroup.getTag();
                    }

                    final ItemGroupObject itemGroupObject = (ItemGroupObject) customFields.get(position);

                    itemGroupHolder.title.setText(itemGroupObject.itemObject.description);
                    itemGroupHolder.stock.setText(Utility.getNumberWithFormat(itemGroupObject.itemCounts));

                    return originalItemGroup;
                // Seniority balance bar chart. All chart setup runs only when the cell is first
                // inflated, so a recycled cell keeps the axes, label counts and x formatter of the
                // graphic it was built for.
                case 37: //Graphic - Bar Senority
                    View cellGraphicBar2 = null;
                    final GraphicObject cellGraphicBarObject = (GraphicObject) customFields.get(position);
                    final GraphicHolder cellGraphicBarHolder;

                    if (convertView == null) {
                        cellGraphicBar2 = inflater.inflate(R.layout.cell_graphic_bar, null);
                        cellGraphicBarHolder = new GraphicHolder();
                        cellGraphicBarHolder.barChart = (BarChart) cellGraphicBar2.findViewById(R.id.chartControl);

                        // Touch, drag, zoom and click are all switched off, so the chart only
                        // displays inside the scrolling list.
                        cellGraphicBarHolder.barChart.setDrawBarShadow(false);
                        cellGraphicBarHolder.barChart.setDrawValueAboveBar(true);
                        cellGraphicBarHolder.barChart.getDescription().setEnabled(false);

                        cellGraphicBarHolder.barChart.setMaxVisibleValueCount(100);

                        cellGraphicBarHolder.barChart.setPinchZoom(false);

                        cellGraphicBarHolder.barChart.setTouchEnabled(false);
                        cellGraphicBarHolder.barChart.setDrawGridBackground(false);
                        cellGraphicBarHolder.barChart.setClickable(false);
                        cellGraphicBarHolder.barChart.setFitBars(true);
                        cellGraphicBarHolder.barChart.setDragEnabled(false);
                        cellGraphicBarHolder.barChart.setDoubleTapToZoomEnabled(false);

                        XAxis xAxis = cellGraphicBarHolder.barChart.getXAxis();
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        xAxis.setDrawGridLines(false);
                        xAxis.setGranularity(1.0f);
                        // The x axis asks for one label per horizontal label, and granularity 1
                        // keeps labels on whole x values. The GraphicObject itself formats the x
                        // labels.
                        xAxis.setLabelCount(((GraphicObject) customFields.get(position)).labelsHorizontal.size());
                        xAxis.setValueFormatter(cellGraphicBarObject);

                        IAxisValueFormatter custom = new IAxisValueFormatter() {

                            @Override
                            public String getFormattedValue(float value, AxisBase axis) {
                                return Utility.getCurrencyWithFormat(value);
                            }
                        };

                        YAxis leftAxis = cellGraphicBarHolder.barChart.getAxisLeft();
                        // The left axis asks for twice as many labels, without forcing the count;
                        // for example, 4 horizontal labels ask for 8 value labels. Labels are
                        // formatted as currency, the axis starts at 0, and 15 percent headroom is
                        // left above the tallest bar.
                        leftAxis.setLabelCount(((GraphicObject) customFields.get(position)).labelsHorizontal.size() * 2, false);
                        // Dashed grid lines: 10 pixel dashes with 5 pixel gaps, starting at phase
                        // 5.
                        leftAxis.setGridDashedLine(new DashPathEffect(new float[]{10, 5}, 5));
                        leftAxis.setValueFormatter(custom);
                        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                        leftAxis.setSpaceTop(15f);
                        leftAxis.setAxisMinimum(0f);

                        cellGraphicBarHolder.barChart.getAxisRight().setEnabled(false);

                        LinearLayout.LayoutParams paramsGraphic = new LinearLayout.LayoutParams(cellGraphicBarHolder.barChart.getLayoutParams());
                        // The height is the screen width minus transformToDIP(context, 16), then
                        // reduced by 30 percent with the cut truncated; for example, a base of
                        // 1000 pixels gives 1000 - 300 = 700.
                        paramsGraphic.height = Utility.getDisplayMetrics(context).widthPixels - Utility.transformToDIP(context, 16);
                        paramsGraphic.height -= (int) (paramsGraphic.height * 0.3f);

                        cellGraphicBarHolder.barChart.setLayoutParams(paramsGraphic);

                        cellGraphicBar2.setTag(cellGraphicBarHolder);
                    } else {
                        cellGraphicBar2 = convertView;
                        cellGraphicBarHolder = (GraphicHolder) cellGraphicBar2.getTag();
                    }

                    // Data is set, with an 800 ms vertical animation, only while the chart has
                    // none. A chart therefore keeps and shows its first data set on every later
                    // bind.
                    if (cellGraphicBarHolder.barChart.getData() == null) {
                        cellGraphicBarHolder.barChart.animateY(800);
                        // set data
                        cellGraphicBarHolder.barChart.setData(cellGraphicBarObject.getBalanceSenorityBarData(context));
                    }

                    return cellGraphicBar2;
                // Approval request row: reference, comment, request date, and the status text from
                // getStatus.
                case 38: //Approval
                    View cellApproval = null;
                    final ApprovalHolder approvalHolder;

                    if (convertView == null) {
                        cellApproval = inflater.inflate(R.layout.cell_approvalrequest, null);
                        approvalHolder = new ApprovalHolder();
                        approvalHolder.reference = (TextView) cellApproval.findViewById(R.id.textViewReference);
                        approvalHolder.comment = (TextView) cellApproval.findViewById(R.id.textViewComment);
                        approvalHolder.date = (TextView) cellApproval.findViewById(R.id.textViewDate);
                        approvalHolder.status = (TextView) cellApproval.findViewById(R.id.textViewStatus);
                        cellApproval.setTag(approvalHolder);
                    } else {
                        cellApproval = convertView;
                        approvalHolder = (ApprovalHolder) cellApproval.getTag();
                    }

                    final ApprovalObject approvalObject = (ApprovalObject) customFields.get(position);

                    approvalHolder.reference.setText(approvalObject.requestreference);
                    approvalHolder.comment.setText(approvalObject.comment);
                    approvalHolder.date.setText(approvalObject.requestdate);
                    approvalHolder.status.setText(approvalObject.getStatus(context));

                    return cellApproval;
                // Thumbnail grid for an item. A new ItemsThumbnailManager is created with the grid
                // each time a cell is inflated and stored in the adapter field, replacing any
                // earlier one. Every bind, recycled or not, asks the field's current manager to
                // load the item's thumbnails.
                case 39: //Thumb Grid
                    View cellThumbGrid = null;
                    ThumbsHolder thumbsHolder;

                    if (convertView == null) {
                        cellThumbGrid = inflater.inflate(R.layout.cell_gridthumbs, null);
                        thumbsHolder = new ThumbsHolder();
                        thumbsHolder.gridViewControl = (GridView) cellThumbGrid.findViewById(R.id.gridViewControl);
                        itemsThumbnailManager = new ItemsThumbnailManager(context, thumbsHolder.gridViewControl);
                        cellThumbGrid.setTag(thumbsHolder);
                    } else {
                        cellThumbGrid = convertView;
                        thumbsHolder = (ThumbsHolder) cellThumbGrid.getTag();
                    }

                    final ItemObject itemObject = (ItemObject) customFields.get(position);
                    if (itemsThumbnailManager != null)
                        itemsThumbnailManager.loadThumbsFromItem(itemObject);

                    return cellThumbGrid;
                // Enterprise row. The title shows the first character of the name, so "Riverside"
                // gives "R", and the description shows the whole name. An empty name leaves the
                // title as it was.
                case 40: //Enterprise
                    View cellEnterprise = null;
                    final EnterpriseHolder enterpriseHolder;

                    if (convertView == null) {
                        cellEnterprise = inflater.inflate(R.layout.cell_enterprise, null);
                        enterpriseHolder = new EnterpriseHolder();
                        enterpriseHolder.title = (TextView) cellEnterprise.findViewById(R.id.textViewTitle);
                        enterpriseHolder.description = (TextView) cellEnterprise.findViewById(R.id.textViewValue);
                        enterpriseHolder.imageButton = (ImageButton) cellEnterprise.findViewById(R.id.imageButtonAction);
                        cellEnterprise.setTag(enterpriseHolder);
                    } else {
                        cellEnterprise = convertView;
                        enterpriseHolder = (EnterpriseHolder) cellEnterprise.getTag();
                    }

                    final EnterpriseObject enterpriseObject = (EnterpriseObject) customFields.get(position);

                    if (enterpriseObject.name.length() > 0)
                        enterpriseHolder.title.setText(enterpriseObject.name.substring(0, 1));
                    enterpriseHolder.description.setText(enterpriseObject.name);

                    // With showAction, the action button is shown and reports the enterprise.
                    // Without it, the button is INVISIBLE and keeps its space.
                    if (enterpriseObject.showAction) {
                        enterpriseHolder.imageButton.setVisibility(View.VISIBLE);
                        enterpriseHolder.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (eldaRexAdapterListener != null)
                                    eldaRexAdapterListener.ActionButtonClicked(enterpriseObject);
                            }
                        });
                    } else {
                        enterpriseHolder.imageButton.setVisibility(View.INVISIBLE);
                    }

                    return cellEnterprise;
                // Balance summary: balance, pending and expired amounts, each formatted as
                // currency.
                case 41: //Balance
                    View cellBalance = null;
                    final BalanceHolder balanceHolder;

                    if (convertView == null) {
                        cellBalance = inflater.inflate(R.layout.cell_balances, null);
                        balanceHolder = new BalanceHolder();
                        balanceHolder.balance = (TextView) cellBalance.findViewById(R.id.textViewBalance);
                        balanceHolder.pending = (TextView) cellBalance.findViewById(R.id.textViewPending);
                        balanceHolder.expired = (TextView) cellBalance.findViewById(R.id.textViewExpired);
                        cellBalance.setTag(balanceHolder);
                    } else {
                        cellBalance = convertView;
                        balanceHolder = (BalanceHolder) cellBalance.getTag();
                    }

                    final BalanceObject balanceObject = (BalanceObject) customFields.get(position);

                    balanceHolder.balance.setText(Utility.getCurrencyWithFormat(balanceObject.balance));
                    balanceHolder.pending.setText(Utility.getCurrencyWithFormat(balanceObject.pending));
                    balanceHolder.expired.setText(Utility.getCurrencyWithFormat(balanceObject.expired));

                    return cellBalance;
                case 42: //Logo
                    View cellLogo = null;
                    final LogoHolder logoHolder;

                    if (convertView == null) {
                        cellLogo = inflater.inflate(R.layout.cell_logo, null);
                        logoHolder = new LogoHolder();
                        logoHolder.imageViewControl = (ImageView) cellLogo.findViewById(R.id.imageViewControl);
                        cellLogo.setTag(logoHolder);
                    } else {
                        cellLogo = convertView;
                        logoHolder = (LogoHolder) cellLogo.getTag();
                    }

                    final LogoObject logoObject = (LogoObject) customFields.get(position);

                    if (!Utility.isEmpty(logoObject.url)) {
                        // The literal "eldarex" selects the bundled logo with a fixed height of
                        // transformToDIP of 70. Any other non-empty URL is downloaded with the
                        // CACHE_PERSIST_SUPERHIGH cache level. An empty URL leaves the image as it
                        // was.
                        if (logoObject.url.equals("eldarex")) {
                            logoHolder.imageViewControl.setImageResource(R.drawable.smartteclogo);
                            // The cast requires the logo image's parent in cell_logo to be a
                            // LinearLayout.
                            LinearLayout.LayoutParams layoutParamsLogo = (LinearLayout.LayoutParams) logoHolder.imageViewControl.getLayoutParams();
                            layoutParamsLogo.height = Utility.transformToDIP(context, 70);
                            logoHolder.imageViewControl.setLayoutParams(layoutParamsLogo);
                        } else
                            imageDownloader.download(logoObject.url, logoHolder.imageViewControl, Utility.CACHE_PERSIST_SUPERHIGH);
                    }

                    return cellLogo;
                // Payment method row on the one-sided option layout. When requestdate is 1 and
                // futuredate is not empty, the right block shows the future date as its title and
                // the check number after "#"; for example, checknumber 1234 shows "#1234".
                // Otherwise the block is hidden.
                case 43: //Payment Method
                    View cellPaymentType = null;
                    final CollectionHolder paymentTypeHolder;

                    if (convertView == null) {
                        cellPaymentType = inflater.inflate(R.layout.cell_document_option, null);
                        paymentTypeHolder = new CollectionHolder();
                        paymentTypeHolder.left = (TextView) cellPaymentType.findViewById(R.id.textViewLeft);
                        // In this layout, right is the reference text view and layoutRight is the
                        // right block, which are different ids from the ones case 2 uses for the
                        // same fields.
                        paymentTypeHolder.right = (TextView) cellPaymentType.findViewById(R.id.textViewReference);
                        paymentTypeHolder.titleLeft = (TextView) cellPaymentType.findViewById(R.id.textViewTitleLeft);
                        paymentTypeHolder.layoutLeft = (LinearLayout) cellPaymentType.findViewById(R.id.linearLayoutContainerLeft);
                        paymentTypeHolder.layoutRight = (LinearLayout) cellPaymentType.findViewById(R.id.linearLayoutRight);
                        paymentTypeHolder.titleRight = (TextView) cellPaymentType.findViewById(R.id.textViewTitleRight);
                        cellPaymentType.setTag(paymentTypeHolder);
                    } else {
                        cellPaymentType = convertView;
                        paymentTypeHolder = (CollectionHolder) cellPaymentType.getTag();
                    }

                    final PaymentTypeObject paymentTypeObject = (PaymentTypeObject) customFields.get(position);

                    paymentTypeHolder.left.setText(paymentTypeObject.title);
                    paymentTypeHolder.titleLeft.setText(R.string.document_paymenttype);

                    if (paymentTypeObject.requestdate == 1 && !Utility.isEmpty(paymentTypeObject.futuredate)) {
                        paymentTypeHolder.layoutRight.setVisibility(View.VISIBLE);
                        paymentTypeHolder.titleRight.setText(paymentTypeObject.futuredate);
                        paymentTypeHolder.right.setText(String.format("#%s", paymentTypeObject.checknumber));
                    } else
                        paymentTypeHolder.layoutRight.setVisibility(View.GONE);

                    // Clickability and the picker listener follow enable, as in case 12.
                    paymentTypeHolder.layoutLeft.setClickable(enable);

                    if (enable)
                        paymentTypeHolder.layoutLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (eldaRexAdapterListener != null)
                                    eldaRexAdapterListener.PaymentTypeObjectSelected(paymentTypeObject);
                            }
                        });

                    return cellPaymentType;
                // Report option row: name and description. The image is INVISIBLE, so it keeps its
                // space.
                case 44: //Report
                    View cellReport = null;
                    final ModuleHolder reportHolder;

                    if (convertView == null) {
                        cellReport = inflater.inflate(R.layout.cell_report_option, null);
                        reportHolder = new ModuleHolder();
                        reportHolder.title = (TextView) cellReport.findViewById(R.id.textViewTitle);
                        reportHolder.description = (TextView) cellReport.findViewById(R.id.textViewDescription);
                        reportHolder.image = (ImageView) cellReport.findViewById(R.id.imageViewControl);
                        cellReport.setTag(reportHolder);
                    } else {
                        cellReport = convertView;
                        reportHolder = (ModuleHolder) cellReport.getTag();
                    }

                    final ReportObject reportObject = (ReportObject) customFields.get(position);

                    reportHolder.title.setText(reportObject.reportname);
                    reportHolder.description.setText(reportObject.description);
                    reportHolder.image.setVisibility(View.INVISIBLE);

                    return cellReport;
                // Spacer row. The container height is set to transformToDIP(context, height) of
                // the SpacerObject, with the width taken from the container's current params.
                case 45: //Space
                    View cellSpace = null;
                    final SpaceHolder spaceHolder;

                    if (convertView == null) {
                        cellSpace = inflater.inflate(R.layout.cell_space, null);
                        spaceHolder = new SpaceHolder();
                        spaceHolder.layout = (LinearLayout) cellSpace.findViewById(R.id.linearLayoutContainer);
                        cellSpace.setTag(spaceHolder);
                    } else {
                        cellSpace = convertView;
                        spaceHolder = (SpaceHolder) cellSpace.getTag();
                    }

                    final SpacerObject spacerObject = (SpacerObject) customFields.get(position);

                    LinearLayout.LayoutParams layoutSpacer = new LinearLayout.LayoutParams(spaceHolder.layout.getLayoutParams());
                    layoutSpacer.height = Utility.transformToDIP(context, spacerObject.height);

                    spaceHolder.layout.setLayoutParams(layoutSpacer);

                    return cellSpace;
                // Sync and media counters. The first pair shows local count and size, and the
                // totals add remote to local; for example, localcount 3 and remotecount 5 show 8.
                // Each count is cast to int before the addition, while the sizes are added as they
                // are and passed to getSpaceFormat.
                case 46: //Sync and media
                    View cellSyncMedia = null;
                    SyncMediaHolder syncMediaHolder;

                    if (convertView == null) {
                        cellSyncMedia = inflater.inflate(R.layout.cell_sync_media, null);
                        syncMediaHolder = new SyncMediaHolder();
                        syncMediaHolder.count = (TextView) cellSyncMedia.findViewById(R.id.textViewCount);
                        syncMediaHolder.size = (TextView) cellSyncMedia.findViewById(R.id.textViewSpace);
                        syncMediaHolder.countTotal = (TextView) cellSyncMedia.findViewById(R.id.textViewCountTotal);
                        syncMediaHolder.sizeTotal = (TextView) cellSyncMedia.findViewById(R.id.textViewSpaceTotal);
                        cellSyncMedia.setTag(syncMediaHolder);
                    } else {
                        cellSyncMedia = convertView;
                        syncMediaHolder = (SyncMediaHolder) cellSyncMedia.getTag();
                    }

                    SyncMediaObject syncMediaObject = (SyncMediaObject) customFields.get(position);

                    syncMediaHolder.count.setText(Utility.getNumberWithFormat((int) syncMediaObject.localcount));
                    syncMediaHolder.size.setText(Utility.getSpaceFormat(syncMediaObject.localsize));
                    syncMediaHolder.countTotal.setText(Utility.getNumberWithFormat((int) syncMediaObject.remotecount + (int) syncMediaObject.localcount));
                    syncMediaHolder.sizeTotal.setText(Utility.getSpaceFormat(syncMediaObject.localsize + syncMediaObject.remotesize));

                    return cellSyncMedia;
                // Item search row, not selected: identity, name, optional reference and package
                // size rows, and, from the meta list, a price block and stock counters.
                case 47: //Search - Normal - Item
                    View cellsearchnormalItem = null;
                    final SearchHolder searchNormalItemHolder;

                    if (convertView == null) {
                        cellsearchnormalItem = inflater.inflate(R.layout.cell_search_item_normal, null);
                        searchNormalItemHolder = new SearchHolder();
                        searchNormalItemHolder.identity = (TextView) cellsearchnormalItem.findViewById(R.id.textViewIdentity);
                        searchNormalItemHolder.name = (TextView) cellsearchnormalItem.findViewById(R.id.textViewTitle);
                        searchNormalItemHolder.active = (TextView) cellsearchnormalItem.findViewById(R.id.textViewActive);
                        searchNormalItemHolder.linearLayoutCode = (LinearLayout) cellsearchnormalItem.findViewById(R.id.linearLayoutCode);
                        searchNormalItemHolder.linearLayoutPrices = (LinearLayout) cellsearchnormalItem.findViewById(R.id.linearLayoutPrice);
                        searchNormalItemHolder.linearLayoutStock = (LinearLayout) cellsearchnormalItem.findViewById(R.id.linearLayoutStock);
                        searchNormalItemHolder.priceNormal = (TextView) cellsearchnormalItem.findViewById(R.id.textViewNormalPrice);
                        searchNormalItemHolder.priceCalc = (TextView) cellsearchnormalItem.findViewById(R.id.textViewCalcPrice);

                        searchNormalItemHolder.relativeLayoutAvailable = (RelativeLayout) cellsearchnormalItem.findViewById(R.id.relativeLayoutAvailable);
                        searchNormalItemHolder.relativeLayoutReserve = (RelativeLayout) cellsearchnormalItem.findViewById(R.id.relativeLayoutReserve);
                        searchNormalItemHolder.exist = (TextView) cellsearchnormalItem.findViewById(R.id.textViewExist);
                        searchNormalItemHolder.reserve = (TextView) cellsearchnormalItem.findViewById(R.id.textViewReserve);
                        searchNormalItemHolder.available = (TextView) cellsearchnormalItem.findViewById(R.id.textViewAvailable);
                        searchNormalItemHolder.reference = (TextView) cellsearchnormalItem.findViewById(R.id.textViewReference);
                        searchNormalItemHolder.packages = (TextView) cellsearchnormalItem.findViewById(R.id.textViewPackage);
                        searchNormalItemHolder.linearLayoutReference = (LinearLayout) cellsearchnormalItem.findViewById(R.id.linearLayoutReference);
                        searchNormalItemHolder.linearLayoutPackage = (LinearLayout) cellsearchnormalItem.findViewById(R.id.linearLayoutPackage);
                        cellsearchnormalItem.setTag(searchNormalItemHolder);
                    } else {
                        cellsearchnormalItem = convertView;
                        searchNormalItemHolder = (SearchHolder) cellsearchnormalItem.getTag();
                    }

                    final SearchObject searchObjectItem = (SearchObject) customFields.get(position);

                    searchNormalItemHolder.identity.setText(String.valueOf(searchObjectItem.identity));
                    searchNormalItemHolder.name.setText(searchObjectItem.name);

                    // The inactive label shows when the item's active field is not 1.
                    boolean searchObjectItemActive = (((ItemObject) searchObjectItem.realObject).active == 1);

                    String referenceValue = ((ItemObject) searchObjectItem.realObject).reference;
                    // The reference and package rows show only for non-empty values, and are GONE
                    // otherwise.
                    if (!Utility.isEmpty(referenceValue)) {
                        searchNormalItemHolder.linearLayoutReference.setVisibility(View.VISIBLE);
                        searchNormalItemHolder.reference.setText(referenceValue);
                    } else
                        searchNormalItemHolder.linearLayoutReference.setVisibility(View.GONE);

                    String packageValue = ((ItemObject) searchObjectItem.realObject).packagesize;
                    if (!Utility.isEmpty(packageValue)) {
                        searchNormalItemHolder.linearLayoutPackage.setVisibility(View.VISIBLE);
                        searchNormalItemHolder.packages.setText(packageValue);
                    } else
                        searchNormalItemHolder.linearLayoutPackage.setVisibility(View.GONE);

                    // If meta is null or empty, the price and stock blocks are left untouched.
                    // Otherwise each entry is read in order: a payment type fills the prices, a
                    // stock bound sets the stock count, and a reserve bound sets the reserve and
                    // reveals the reserve and available rows. If the same kind appears twice, the
                    // later entry wins.
                    if (searchObjectItem.meta != null) {
                        ArrayList<RootObject> arrayMeta = searchObjectItem.meta;
                        if (arrayMeta.size() > 0) {
                            int existValue = 0;
                            int reserve = 0;
                            for (int i = 0; i < arrayMeta.size(); i++) {
                                if (arrayMeta.get(i).celltype.equals("CELLTYPE_PAYMENTTYPE")) {
                                    final PaymentTypeObject paymentType = (PaymentTypeObject) arrayMeta.get(i);

                                    // A payment type with duerewardpercent 0 hides the calculated
                                    // price row. That row is looked up by id on each bind rather
                                    // than kept in the holder.
                                    if (paymentType.duerewardpercent == 0)
                                        cellsearchnormalItem.findViewById(R.id.linearLayoutPriceCalc).setVisibility(View.GONE);

                                    searchNormalItemHolder.linearLayoutPrices.setVisibility(View.VISIBLE);

                                    ItemObject auxItem = (ItemObject) searchObjectItem.realObject;

                                    // The normal price adds tax to the list price. The calculated
                                    // price first takes off the due reward percent, then adds tax.
                                    // For example, with float values price 100, tax 16 and
                                    // duerewardpercent 10: normal is 100 x 1.16 = 116, discounted
                                    // is 100 - 10 = 90, and calculated is 90 x 1.16 = 104.4.
                                    float priceNormal = (auxItem.price * ((auxItem.tax / 100) + 1));
                                    float priceDiscount = auxItem.price - (auxItem.price * (paymentType.duerewardpercent / 100));
                                    float priceCalc = (priceDiscount * ((auxItem.tax / 100) + 1));

                                    searchNormalItemHolder.priceNormal.setText(Utility.getCurrencyWithFormat(priceNormal));
                                    searchNormalItemHolder.priceCalc.setText(Utility.getCurrencyWithFormat(priceCalc));
                                } else if (arrayMeta.get(i).celltype.equals("CELLTYPE_BOUND")) {
                                    final BoundObject bound = (BoundObject) arrayMeta.get(i);
                                    if (bound.boundType.equals("BOUND_TYPE_STOCK")) {
                                        searchNormalItemHolder.linearLayoutStock.setVisibility(View.VISIBLE);
                                        existValue = ((BoundObject) arrayMeta.get(i)).quantityValue;
                                        searchNormalItemHolder.exist.setText(Utility.getNumberWithFormat(existValue));
                                    } else if (bound.boundType.equals("BOUND_TYPE_RESERVE")) {
                                        searchNormalItemHolder.linearLayoutStock.setVisibility(View.VISIBLE);
                                        searchNormalItemHolder.relativeLayoutReserve.setVisibility(View.VISIBLE);
                                        searchNormalItemHolder.relativeLayoutAvailable.setVisibility(View.VISIBLE);
                                        reserve = ((BoundObject) arrayMeta.get(i)).quantityValue;
                                        searchNormalItemHolder.reserve.setText(Utility.getNumberWithFormat(reserve));
                                    }
                                }
                            }
                            // Available is the stock minus the reserve; for example, 10 - 4 = 6.
                            // With no reserve bound it equals the stock, and with no stock bound
                            // it is 0 minus the reserve.
                            searchNormalItemHolder.available.setText(Utility.getNumberWithFormat(existValue - reserve));
                        }
                    }
                    searchNormalItemHolder.active.setVisibility(searchObjectItemActive ? View.GONE : View.VISIBLE);
                    return cellsearchnormalItem;
                // Same binding as case 47, on the cell_search_item_selected layout.
                case 48: //Search - Selected - Item
                    View cellsearchSelectedItem = null;
                    final SearchHolder searchSelectedItemHolder;

                    if (convertView == null) {
                        cellsearchSelectedItem = inflater.inflate(R.layout.cell_search_item_selected, null);
                        searchSelectedItemHolder = new SearchHolder();
                        searchSelectedItemHolder.identity = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewIdentity);
                        searchSelectedItemHolder.name = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewTitle);
                        searchSelectedItemHolder.active = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewActive);
                        searchSelectedItemHolder.linearLayoutCode = (LinearLayout) cellsearchSelectedItem.findViewById(R.id.linearLayoutCode);
                        searchSelectedItemHolder.linearLayoutPrices = (LinearLayout) cellsearchSelectedItem.findViewById(R.id.linearLayoutPrice);
                        searchSelectedItemHolder.linearLayoutStock = (LinearLayout) cellsearchSelectedItem.findViewById(R.id.linearLayoutStock);
                        searchSelectedItemHolder.priceNormal = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewNormalPrice);
                        searchSelectedItemHolder.priceCalc = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewCalcPrice);

                        searchSelectedItemHolder.relativeLayoutAvailable = (RelativeLayout) cellsearchSelectedItem.findViewById(R.id.relativeLayoutAvailable);
                        searchSelectedItemHolder.relativeLayoutReserve = (RelativeLayout) cellsearchSelectedItem.findViewById(R.id.relativeLayoutReserve);
                        searchSelectedItemHolder.linearLayoutStock = (LinearLayout) cellsearchSelectedItem.findViewById(R.id.linearLayoutStock);
                        searchSelectedItemHolder.relativeLayoutReserve = (RelativeLayout) cellsearchSelectedItem.findViewById(R.id.relativeLayoutReserve);
                        searchSelectedItemHolder.exist = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewExist);
                        searchSelectedItemHolder.reserve = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewReserve);
                        searchSelectedItemHolder.available = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewAvailable);
                        searchSelectedItemHolder.reference = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewReference);
                        searchSelectedItemHolder.packages = (TextView) cellsearchSelectedItem.findViewById(R.id.textViewPackage);
                        searchSelectedItemHolder.linearLayoutReference = (LinearLayout) cellsearchSelectedItem.findViewById(R.id.linearLayoutReference);
                        searchSelectedItemHolder.linearLayoutPackage = (LinearLayout) cellsearchSelectedItem.findViewById(R.id.linearLayoutPackage);
                        cellsearchSelectedItem.setTag(searchSelectedItemHolder);
                    } else {
                        cellsearchSelectedItem = convertView;
                        searchSelectedItemHolder = (SearchHolder) cellsearchSelectedItem.getTag();
                    }

                    final SearchObject searchObjectItemSelected = (SearchObject) customFields.get(position);

                    searchSelectedItemHolder.identity.setText(String.valueOf(searchObjectItemSelected.identity));
                    searchSelectedItemHolder.name.setText(searchObjectItemSelected.name);

                    boolean selectedItemActive = (((ItemObject) searchObjectItemSelected.realObject).active == 1);

                    String referenceSelectedValue = ((ItemObject) searchObjectItemSelected.realObject).reference;
                    if (!Utility.isEmpty(referenceSelectedValue)) {
                        searchSelectedItemHolder.linearLayoutReference.setVisibility(View.VISIBLE);
                        searchSelectedItemHolder.reference.setText(referenceSelectedValue);
                    } else
                        searchSelectedItemHolder.linearLayoutReference.setVisibility(View.GONE);

                    String packageSelectedValue = ((ItemObject) searchObjectItemSelected.realObject).packagesize;
                    if (!Utility.isEmpty(packageSelectedValue)) {
                        searchSelectedItemHolder.linearLayoutPackage.setVisibility(View.VISIBLE);
                        searchSelectedItemHolder.packages.setText(packageSelectedValue);
                    } else
                        searchSelectedItemHolder.linearLayoutPackage.setVisibility(View.GONE);

                    if (searchObjectItemSelected.meta != null) {
                        ArrayList<RootObject> arrayMeta = searchObjectItemSelected.meta;
                        if (arrayMeta.size() > 0) {
                            int existValue = 0;
                            int reserve = 0;
                            for (int i = 0; i < arrayMeta.size(); i++) {
                                if (arrayMeta.get(i).celltype.equals("CELLTYPE_PAYMENTTYPE")) {
                                    PaymentTypeObject paymentType = (PaymentTypeObject) arrayMeta.get(i);

                                    if (paymentType.duerewardpercent == 0)
                                        cellsearchSelectedItem.findViewById(R.id.linearLayoutPriceCalc).setVisibility(View.GONE);

                                    searchSelectedItemHolder.linearLayoutPrices.setVisibility(View.VISIBLE);

                                    ItemObject auxItem = (ItemObject) searchObjectItemSelected.realObject;

                                    float priceNormal = (auxItem.price * ((auxItem.tax / 100) + 1));
                                    float priceDiscount = auxItem.price - (auxItem.price * (paymentType.duerewardpercent / 100));
                                    float priceCalc = (priceDiscount * ((auxItem.tax / 100) + 1));

                                    searchSelectedItemHolder.priceNormal.setText(Utility.getCurrencyWithFormat(priceNormal));
                                    searchSelectedItemHolder.priceCalc.setText(Utility.getCurrencyWithFormat(priceCalc));
                                } else if (arrayMeta.get(i).celltype.equals("CELLTYPE_BOUND")) {
                                    BoundObject bound = (BoundObject) arrayMeta.get(i);
                                    if (bound.boundType.equals("BOUND_TYPE_STOCK")) {
                                        searchSelectedItemHolder.linearLayoutStock.setVisibility(View.VISIBLE);
                                        existValue = ((BoundObject) arrayMeta.get(i)).quantityValue;
                                        searchSelectedItemHolder.exist.setText(Utility.getNumberWithFormat(existValue));
                                    } else if (bound.boundType.equals("BOUND_TYPE_RESERVE")) {
                                        searchSelectedItemHolder.linearLayoutStock.setVisibility(View.VISIBLE);
                                        searchSelectedItemHolder.relativeLayoutReserve.setVisibility(View.VISIBLE);
                                        searchSelectedItemHolder.relativeLayoutAvailable.setVisibility(View.VISIBLE);
                                        reserve = ((BoundObject) arrayMeta.get(i)).quantityValue;
                                        searchSelectedItemHolder.reserve.setText(Utility.getNumberWithFormat(reserve));
                                    }
                                }
                            }
                            searchSelectedItemHolder.available.setText(Utility.getNumberWithFormat(existValue - reserve));
                        }
                    }
                    searchSelectedItemHolder.active.setVisibility(selectedItemActive ? View.GONE : View.VISIBLE);
                    return cellsearchSelectedItem;
                // No row reaches this, because each number 0 to 48 that getItemViewType returns
                // has its own case. The recycled view, possibly null, would be returned as it is.
                default:
                    return convertView;
            }
        } catch (Exception ex) {
            Utility.logException("FieldsAdapter/getView [Position" + String.valueOf(position) + "]", ex);
        }

        // Only the catch above reaches this line, so a row whose binding threw gets null as its
        // view.
        return null;
    }
    //endregion

    //region Private UI Holders
    static class TransactionHolder {
        /**
         * TransactionHolder is used by case 0 (title, the two counts, the total and the button)
         * and by case 26 (title, document, documenttype and user). Fields a case does not look up
         * stay null in that case's cells.
         */
        TextView title;
        TextView todayCount;
        TextView todayTotal;
        TextView syncCount;
        TextView user;
        TextView document;
        TextView documenttype;
        ImageButton buttonAction;
    }

    /**
     * Shared by the document-like cases, each of which looks up only the views its layout has.
     * Cases 1, 10 and 11 use index, client, date, total and reference, and case 1 adds approval.
     * Case 14 adds type, discount, discountTitle and the discount row in linearLayout, and case 19
     * adds pending.
     */
    static class DocumentHolder {
        TextView indiceDoc;
        TextView clientName;
        TextView dateTime;
        TextView total;
        TextView reference;
        TextView type;
        TextView approval;
        TextView due;
        TextView reward;
        TextView rewardTitle;
        TextView discount;
        TextView discountTitle;
        TextView pending;
        TextView refund;
        LinearLayout linearLayout;

    }

    /**
     * Used by case 2 (both sides, the tax block and the switch), case 12 (left side only) and case
     * 43 (left side and the right block).
     */
    static class CollectionHolder {
        TextView left;
        TextView right;
        TextView exemtion;
        TextView titleLeft;
        TextView titleRight;
        LinearLayout layoutLeft, layoutRight, layoutTax, layoutContainer;
        Switch switchCompat;
    }

    /**
     * Used by cases 3, 23 and 28 with only title filled, and by case 5 with the count and both
     * buttons.
     */
    static class HeaderHolder {
        TextView title;
        ImageButton imageButton, imageButtonCode;
        TextView count;
    }

    /**
     * Used by case 6.
     */
    static class ButtonHolder {
        AppCompatButton button;
    }

    /**
     * Used by cases 7, 15 and 44 with an image view. In case 16, description holds the value view
     * and image is null.
     */
    static class ModuleHolder {
        TextView title;
        TextView description;
        ImageView image;
    }

    /**
     * Used by the generic search rows (cases 8 and 9) and the item search rows (cases 47 and 48).
     * The generic rows add the address and existence views; the item rows add the stock, reserve,
     * available, reference and package views.
     */
    static class SearchHolder {
        TextView identity;
        TextView name;
        TextView active;
        TextView address;
        TextView priceNormal;
        TextView priceCalc;
        TextView exist;
        TextView reserve;
        TextView available;
        TextView reference;
        TextView packages;
        LinearLayout linearLayoutCode, linearLayoutAddress, linearLayoutPrices, linearLayoutStock, linearLayoutPackage;
        LinearLayout linearLayoutReference;
        RelativeLayout relativeLayoutReserve, relativeLayoutAvailable;
        LinearLayout linearLayoutExist;
    }

    /**
     * Used by case 4 for sale lines and case 13 for refund lines. refund, refunded, available and
     * refundContainer are looked up only for refunds.
     */
    static class DetailItemHolder {
        TextView code;
        TextView description;
        TextView quantity;
        TextView price;
        TextView tax;
        TextView total;
        TextView comment;
        TextView refund;
        TextView refunded;
        TextView available;
        LinearLayout refundContainer;
    }

    /**
     * Case 45: the container whose height comes from the SpacerObject.
     */
    static class SpaceHolder {
        LinearLayout layout;
    }

    /**
     * Case 46: count and size show local values, while countTotal and sizeTotal show local plus
     * remote.
     */
    static class SyncMediaHolder {
        TextView count;
        TextView size;
        TextView countTotal;
        TextView sizeTotal;
    }

    /**
     * Case 31 uses all four views; case 36 uses only title and stock.
     */
    static class StockHolder {
        TextView title;
        TextView stock;
        TextView reserve;
        LinearLayout reserveLayout;
    }

    static class MapHolder {
        ImageView imageViewMap;
    }

    /**
     * Used by case 20 for notes and by case 30 for comment bounds.
     */
    static class NoteHolder {
        TextView date;
        TextView note;
    }

    static class ReminderHolder {
        TextView dateText;
        TextView timeText;
        TextView reminderType;
        TextView note;
    }

    static class ExpenseHolder {
        TextView dateText;
        TextView timeText;
        TextView supplier;
        TextView total;
        TextView note;
    }

    /**
     * Case 18: only the WebView receives content, and the ImageView is hidden when web loading is
     * on.
     */
    static class PictureHolder {
        ImageView imageViewControl;
        WebView webViewControl;
    }

    static class OptionSwitchHolder {
        TextView title;
        TextView description;
        Switch switchControl;
    }

    /**
     * Case 25: the watcher lives as long as the cell and is retargeted on every bind.
     */
    static class OptionTextHolder {
        TextView title;
        TextView description;
        EditText editText;
        OptionTextWatcher watcher;
    }

    /**
     * Case 29 fills title and checkControl.
     */
    static class OptionCheckHolder {
        TextView title;
        TextView description;
        CheckBox checkControl;
    }

    /**
     * Case 39: the grid handed to the adapter's ItemsThumbnailManager when the cell is inflated.
     */
    static class ThumbsHolder {
        GridView gridViewControl;
    }

    static class ApprovalHolder {
        TextView reference;
        TextView comment;
        TextView date;
        TextView status;
    }

    static class EnterpriseHolder {
        TextView title;
        TextView description;
        ImageButton imageButton;
    }

    static class BalanceHolder {
        TextView balance;
        TextView pending;
        TextView expired;
    }

    static class LogoHolder {
        ImageView imageViewControl;
    }

    /**
     * Case 37: the chart is configured once at inflation and given data once.
     */
    static class GraphicHolder {
        BarChart barChart;
    }
    //endregion
}
