/*
 * Models one charge document with its amounts, client, payment type and currency, and derives its
 * pending balance, due dates and an early-payment reward discount. Instances are built from a
 * server JSONObject, a streaming Jackson parser or a local database Cursor; the parser path also
 * writes the row through DataBaseManager.insertBulkCharges. calculateRewardDiscount fills the
 * shared reward fields (totalReward, projectedReward, currentPercent, hasRewardEnabled), which
 * fillView reads and the Parcel keeps. So it must run before a row is drawn. The object also goes
 * out as Gson JSON, as a Parcel and into ChargeHolder views of a list row.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.gson.Gson;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every constructor sets celltype to "CELLTYPE_CHARGES", and the Parcel constructor restores it
 * from the stream.
 */
public class ChargesObject extends RootObject {
    public String identity = "";
    public String document = "";//Documento
    public String reference="";
    public ClientObject client = new ClientObject();
    public PaymentTypeObject paymentType = new PaymentTypeObject();
    public BoundObject currencyType = new BoundObject("BOUND_TYPE_CURRENCY");
    /**
     * Starts with a rate value of 0 until a constructor or the parser supplies the real rate.
     */
    public RateObject currencyRate = new RateObject("RATE_TYPE_CURRENCY", 0);
    public String documentdateTime = "";
    public String duedatetime = "";
    /**
     * Raw amounts; getPending combines them as total minus paid and refund, and normalizeDecimals
     * rounds all of them in place.
     */
    public float total = 0;
    public float taxtotal = 0;
    public float refund = 0;
    public float paid = 0;
    /**
     * Set to 1 by both JSONObject constructors and by the parser when a total is read; the Cursor
     * constructor keeps the stored column value.
     */
    public int sync = 0;
    public long number = 0;
    public String ncf = "";
    public String ncfType = "";
    public String comment = "";
    public String user = "";
    /**
     * These four reward fields are computed by calculateRewardDiscount and are never written to
     * the database or to the Gson JSON, only to the Parcel.
     */
    public float totalReward = 0;
    public float projectedReward = 0;
    public float currentPercent = 0;
    public boolean hasRewardEnabled = false;

    public ApprovalObject approval = new ApprovalObject();

    /**
     * Replaces the current approval with one built from the context, this charge's identity and
     * the request type.
     */
    public void refreshApproval(Context context, String requesttype ) {
        this.approval = new ApprovalObject( context, this.identity , requesttype );
    }
    /**
     * Builds an approval without a context first, then checks whether it is already generated;
     * only a "rewardextend" request triggers generateApprovalRewardExtent. Any request that is not
     * yet generated then gets refreshApproval, which replaces the approval again.
     */
    public void requestApproval( Context context, String requesttype ) {
        this.approval = new ApprovalObject( this.identity , requesttype );
        if ( !this.approval.isGenerated() ) {
            if ( this.approval.requesttype.equals( "rewardextend" ) ) {
                this.approval.generateApprovalRewardExtent( context, this );
            }
            refreshApproval( context, requesttype );
        }
    }

    /**
     * Removes the local row keyed by identity; the in-memory fields are left as they are.
     */
    public void deleteCharge(Context context){
        DataBaseManager dataBaseManager=Utility.getDataBaseInstance(context);
        dataBaseManager.deleteCharge(identity);
    }



    public ChargesObject()
    {
        this.celltype="CELLTYPE_CHARGES";
    }

    /**
     * Uses only the first ten characters, the yyyy-MM-dd part, so documentdateTime must have at
     * least that length whenever it is non-empty. An empty value returns 0.
     */
    public int getElapsedDays() {
        if (Utility.isEmpty(documentdateTime))
        {
            return 0;
        }
        return Utility.getDifferenceSince(documentdateTime.substring(0,10),"yyyy-MM-dd");
    }

    /**
     * Subtracts the payment type's reward period from the elapsed count; for example, 20 elapsed
     * with duerewarddays 15 gives 5. A result of zero or less is what calculateRewardDiscount
     * treats as still inside the reward window.
     */
    private int getDueRewardDays() {
        if (Utility.isEmpty(documentdateTime))
        {
            return 0;
        }
        return Utility.getDifferenceSince(documentdateTime.substring(0,10),"yyyy-MM-dd") - paymentType.duerewarddays;
    }

    /**
     * Same shape as getDueRewardDays but measured against paymentType.duedays; for example, 40
     * elapsed with 30 due days gives 10.
     */
    public int getDueDays() {
        if (Utility.isEmpty(documentdateTime))
        {
            return 0;
        }
        return Utility.getDifferenceSince(documentdateTime.substring(0,10),"yyyy-MM-dd") - paymentType.duedays;
    }

    /**
     * Adds paymentType.duedays to the document date with Calendar, so month and year rollover are
     * handled. On any exception the method returns whatever date held at that point: an empty
     * string if the substring failed, or the raw ten-character date if parsing failed.
     */
    public String getExpiredDate() {
        String date = "";
        try {
            date = documentdateTime.substring(0,10);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(formatter.parse(date));
            c.add(Calendar.DATE, paymentType.duedays);
            date = formatter.format(c.getTime());
        }
        catch (Exception e)
        {}
        return date;
    }

    /**
     * Example: total 100, paid 30, refund 10 gives a pending of 60, rounded by Utility.roundValue.
     */
    public float getPending() {
        return Utility.roundValue(total - (paid + refund));
    }

    // Public pending with discount applied
    public float getPendingWithDiscount() {
        if ((getPending() - totalReward) > 0) {
            return Utility.substract(getPending(), totalReward);
        }
        return getPending();
    }

    // Pending with projected discount applied
    public float getProjectedPendingWithDiscount() {
        if ((getPending() - projectedReward) > 0) {
            return Utility.substract(getPending(), projectedReward);
        }
        return getPending();
    }

    /**
     * currentPercent is set before the null check, so fillView can show the payment type's percent
     * even when no transaction is given. When neither discount branch below applies, totalReward
     * keeps its previous value, which is 0 on a fresh object.
     */
    public void calculateRewardDiscount(Context context, TransactionObject transaction) {
        currentPercent = paymentType.duerewardpercent;

        if (transaction == null) {
            return;
        }

        int rewardDueDays = getDueRewardDays();
        if (transaction.allowpaymentdiscount == 1) {
            hasRewardEnabled = true;
            // The projected amount is always computed with the payment type's percent once
            // discounts are allowed, so the row can show the struck-through price the client would
            // have paid in time.
            calculateProjectedDiscount(transaction, paymentType.duerewardpercent);
            DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
            RewardObject extendReward = dataBaseManager.getRewardExtendWithReference(identity);
            boolean hasExtend = extendReward != null;
            // An extension counts only when it exists and carries a non-empty limitdate; otherwise
            // extendDays stays 0 and the extension branch is skipped.
            hasExtend = hasExtend ? !Utility.isEmpty(extendReward.limitdate) : false;
            int extendDays = hasExtend ? Utility.getDifferenceSince(extendReward.limitdate.substring(0, 10), "yyyy-MM-dd") : 0;
            // A valid reward extension takes precedence over the payment type's reward period
            if (extendDays <= 0 && hasExtend) {
                currentPercent = extendReward.rewardpercent;
                calculateDiscount( transaction, extendReward.rewardpercent );
            }
            else if (rewardDueDays <= 0) {
                calculateDiscount( transaction, paymentType.duerewardpercent );
            }
        }
    }

    // Generate Discount
    private void calculateDiscount( TransactionObject transaction, float rewardPercent ) {
        // The base is the pending amount when paymentdiscounttotalamount is 0, otherwise total
        // minus refund. With total 100, refund 10, paid 30 and 5 percent, this gives 60 × 0.05 = 3
        // or 90 × 0.05 = 4.5.
        totalReward = Utility.roundValue( ( transaction.paymentdiscounttotalamount == 0 ? getPending() : total - refund ) * ( rewardPercent / 100f ) );
    }

    // Generate projected discount
    private void calculateProjectedDiscount( TransactionObject transaction, float rewardPercent ) {
        // Uses the same base rule as calculateDiscount but stores the result in projectedReward
        // instead of totalReward.
        projectedReward = Utility.roundValue( ( transaction.paymentdiscounttotalamount == 0 ? getPending() : total - refund ) * ( rewardPercent / 100f ) );
    }

    /**
     * Flat view of a charge for Gson: its field names become the JSON keys, client and payment
     * type are reduced to ids plus names, and the reward fields are left out.
     */
    private class ChargesObjectJSON {
        public String id = "";
        public String document = "";
        public String type = "";
        public String reference = "";
        public String clientid = "";
        public String clientName = "";
        public String paymenttypeid = "";
        public String paymentTypeName = "";
        public String currencytypeid = "";
        public float currencyrate = 0;
        public String documentdateTime = "";
        public String duedatetime = "";
        public float total = 0;
        public float taxtotal = 0;
        public float paid = 0;
        public int sync = 0;
        public long number = 0;
        public String ncf = "";
        public String ncfType = "";
        public String comment = "";
        public String user = "";
        public float refund = 0;
        public float paymentTypeRewardPercent = 0;

        public ChargesObjectJSON( ChargesObject charge ) {
            this.id = charge.identity;
            this.document = charge.document;
            // Fixed marker so the receiver can tell this payload is a charge.
            this.type = "charge";
            this.reference = charge.reference;
            this.clientid = charge.client.identity;
            // Names are copied only when non-empty, so the JSON carries "" rather than an empty or
            // missing client name.
            if (!Utility.isEmpty(charge.client.name)) { this.clientName = charge.client.name; }
            this.paymenttypeid = charge.paymentType.identity;
            if (!Utility.isEmpty(charge.paymentType.title)) { this.paymentTypeName = charge.paymentType.title; }
            // Reads paymentType from the enclosing instance rather than from charge;
            // getChargerJSON passes this, so both are the same object there.
            this.paymentTypeRewardPercent = paymentType.duerewardpercent;
            this.currencytypeid = charge.currencyType.identity;
            this.currencyrate = charge.currencyRate.value;
            this.documentdateTime = charge.documentdateTime;
            this.duedatetime = charge.duedatetime;
            this.total = charge.total;
            this.taxtotal = charge.taxtotal;
            this.refund = charge.refund;
            this.paid = charge.paid;
            this.sync = charge.sync;
            this.number = charge.number;
            this.ncf = charge.ncf;
            this.ncfType = charge.ncfType;
            this.comment = charge.comment;
            this.user = charge.user;
        }
    }

    /**
     * Rounds the fields in place first, so both the JSON and the object itself carry the rounded
     * amounts afterwards.
     */
    public String getChargerJSON() {
        normalizeDecimals();
        Gson gson = new Gson();
        return gson.toJson( new ChargesObjectJSON( this ) );
    }

    /**
     * Mutates the fields with Utility.roundValue, so every later getPending or insert works on
     * rounded amounts.
     */
    public void normalizeDecimals() {
        total = Utility.roundValue( total );
        taxtotal = Utility.roundValue( taxtotal );
        refund = Utility.roundValue( refund );
        paid = Utility.roundValue( paid );
        totalReward = Utility.roundValue( totalReward );
        projectedReward = Utility.roundValue( projectedReward );
        currentPercent = Utility.roundValue( currentPercent );
    }

    /**
     * Writes only the paid amount for this identity; other changed fields are not saved by this
     * call.
     */
    public void updatePaid( Context context ) {
        Utility.getDataBaseInstance( context ).updateCharges( identity, paid );
    }


    /**
     * Every key read with getString, getLong or getDouble is required, and a missing one throws
     * JSONException; only refund is optional and stays 0 when absent. Client, payment type and
     * currency are built from their ids alone, without a context.
     */
    public ChargesObject (JSONObject item) throws JSONException
    {
        this.celltype="CELLTYPE_CHARGES";
        identity=item.getString("id");
        document=item.getString("document");

        number=item.getLong("documentnumber");
        reference=item.getString("reference");
        client=new ClientObject(item.getString("clientid"));//solo tenemos el id
        paymentType=new PaymentTypeObject(item.getString("paymenttypeid"));
        currencyType=new BoundObject(item.getString("currencytypeid"),"BOUND_TYPE_CURRENCY");
        currencyRate=new RateObject("RATE_TYPE_CURRENCY",(float) item.getDouble("currencyrate"));
        documentdateTime=item.getString("documentdatetime");
        duedatetime=item.getString("duedatetime");
        total=(float) item.getDouble("total");
        taxtotal=(float)item.getDouble("taxtotal");
        paid=(float)item.getDouble("paid");
        sync=1;
        ncf=item.getString("ncf");
        ncfType=item.getString("ncftype");
        comment=item.getString("comment");
        user=item.getString("user");
        if ( item.has( "refund" ) ) {
            refund = (float) item.getDouble("refund");
        }
        normalizeDecimals();
    }

    /**
     * Same keys and rules as the JSONObject constructor, but passes the context to ClientObject,
     * PaymentTypeObject and BoundObject when building the related objects from their ids.
     */
    public ChargesObject(Context context,JSONObject item) throws JSONException
    {
        this.celltype="CELLTYPE_CHARGES";
        identity=item.getString("id");
        document=item.getString("document");
        number=item.getLong("documentnumber");
        reference=item.getString("reference");
        client=new ClientObject(context,item.getString("clientid"));//solo tenemos el id
        paymentType=new PaymentTypeObject(context,item.getString("paymenttypeid"));

        currencyType=new BoundObject(context,item.getString("currencytypeid"),"BOUND_TYPE_CURRENCY");
        currencyRate=new RateObject("RATE_TYPE_CURRENCY",(float) item.getDouble("currencyrate"));
        documentdateTime=item.getString("documentdatetime");
        duedatetime=item.getString("duedatetime");
        total=(float) item.getDouble("total");
        taxtotal=(float)item.getDouble("taxtotal");
        paid=(float)item.getDouble("paid");
        sync=1;
        ncf=item.getString("ncf");
        ncfType=item.getString("ncftype");
        comment=item.getString("comment");
        user=item.getString("user");
        if ( item.has( "refund" ) ) {
            refund = (float) item.getDouble("refund");
        }
        normalizeDecimals();
    }

    /**
     * Reads columns by position, so the query must return them in exactly this order, with
     * taxtotal at 17 and refund at 18 after user. Unlike the JSON constructors, it does not call
     * normalizeDecimals.
     */
    public ChargesObject(Context context,Cursor item)
    {
        this.celltype="CELLTYPE_CHARGES";
        identity=item.getString(0);
        document=item.getString(1);
        reference=item.getString(2);
        client=new ClientObject(context,item.getString(3));//solo tenemos el id
        paymentType=new PaymentTypeObject(context,item.getString(4));
        currencyType=new BoundObject(context,item.getString(5),"BOUND_TYPE_CURRENCY");
        currencyRate=new RateObject("RATE_TYPE_CURRENCY",item.getFloat(6));
        documentdateTime=item.getString(7);
        duedatetime=item.getString(8);
        total=item.getFloat(9);
        paid=item.getFloat(10);
        sync=item.getInt(11);
        number=item.getLong(12);
        ncf=item.getString(13);
        ncfType=item.getString(14);
        comment=item.getString(15);
        user=item.getString(16);
        taxtotal=item.getFloat(17);
        refund=item.getFloat(18);

    }


    /**
     * Expects the parser to sit on the START_OBJECT of one charge; each matched branch advances to
     * its value token, and the nextToken at the end of the loop moves on to the next field name.
     * Numbers are parsed from their text, so a malformed number throws NumberFormatException out
     * of the loop. sync becomes 1 only when a total field is present.
     */
    public JsonParser loadFromParser(JsonParser parser, DataBaseManager dataBaseManager, boolean isSoftSyncing) throws IOException {

        this.celltype="CELLTYPE_CHARGES";
        //Comezamos a leer
        JsonToken token = parser.nextToken();

        while ( token != JsonToken.END_OBJECT )
        {

            String fieldName = parser.getCurrentName();

            if("id".equals(fieldName))
            {
                token = parser.nextToken();
                identity=parser.getText();

            }
            if("document".equals(fieldName))
            {
                token = parser.nextToken();
                document=parser.getText();
            }
            if("documentnumber".equals(fieldName))
            {
                token = parser.nextToken();
                number=Long.parseLong(parser.getText());
            }
            if("reference".equals(fieldName))
            {
                token = parser.nextToken();
                reference=parser.getText();
            }
            if("clientid".equals(fieldName))
            {
                token = parser.nextToken();
                client=new ClientObject(parser.getText());//solo tenemos el id
            }
            if("paymenttypeid".equals(fieldName))
            {
                token = parser.nextToken();
                paymentType=new PaymentTypeObject(parser.getText());
            }
            if("currencytypeid".equals(fieldName))
            {
                token = parser.nextToken();
                currencyType=new BoundObject(parser.getText(),"BOUND_TYPE_CURRENCY");
            }
            if("currencyrate".equals(fieldName))
            {
                token = parser.nextToken();
                currencyRate=new RateObject("RATE_TYPE_CURRENCY",Float.parseFloat(parser.getText()));
            }
            if("documentdatetime".equals(fieldName))
            {
                token = parser.nextToken();
                documentdateTime=parser.getText();
            }
            if("duedatetime".equals(fieldName))
            {
                token = parser.nextToken();
                duedatetime=parser.getText();
            }
            if("total".equals(fieldName))
            {
                token = parser.nextToken();
                total=Float.parseFloat(parser.getText());
                sync=1;
            }
            if("taxtotal".equals(fieldName))
            {
                token = parser.nextToken();
                taxtotal=Float.parseFloat(parser.getText());
            }
            if("paid".equals(fieldName))
            {
                token = parser.nextToken();
                paid=Float.parseFloat(parser.getText());
            }
            if("ncf".equals(fieldName))
            {
                token = parser.nextToken();
                ncf=parser.getText();
            }
            if("ncftype".equals(fieldName))
            {
                token = parser.nextToken();
                ncfType=parser.getText();
            }
            if("comment".equals(fieldName))
            {
                token = parser.nextToken();
                comment=parser.getText();
            }
            if("user".equals(fieldName))
            {
                token = parser.nextToken();
                user=parser.getText();
            }
            if ( "refund".equals( fieldName ) ) {
                token = parser.nextToken();
                refund = Float.parseFloat( parser.getText() );
            }
            token = parser.nextToken();
        }

        // A failed insert is logged and swallowed, so one bad charge does not stop the surrounding
        // parse, and the parser is still returned at this object's END_OBJECT.
        try {
            insertBulkCharges( dataBaseManager , isSoftSyncing );
        } catch ( Exception e ) {
            Utility.logException( "SyncTask - SALE", e );
        }

        return parser;
    }


    /**
     * A charge with an empty document stores only its id and document; otherwise the amounts are
     * rounded and the full row goes to insertCharges. The isSoftSyncing flag is passed through to
     * insertCharges unchanged.
     */
    public void insertBulkCharges(DataBaseManager dataBaseManager, boolean isSoftSyncing)
    {
        ContentValues value = new ContentValues();

        value.put("id", this.identity);

        value.put("document", this.document);


            if(Utility.isEmpty(this.document))
            {
                dataBaseManager.insertCharges(value,isSoftSyncing);
            }else
            {
                normalizeDecimals();

                value.put("reference", this.reference);
                value.put("clientid", this.client.identity);
                value.put("paymenttypeid", this.paymentType.identity);
                value.put("currencytypeid", this.currencyType.identity);
                // The column key here is "currencyRate", while every other key in this row is
                // lower-case.
                value.put("currencyRate", this.currencyRate.value);
                value.put("documentdatetime", this.documentdateTime);
                value.put("duedatetime", this.duedatetime);
                value.put("total", this.total);
                value.put("taxtotal", this.taxtotal);
                value.put("refund", this.refund);
                value.put("paid", this.paid);
                value.put("sync", this.sync);
                value.put("documentnumber", this.number);
                value.put("ncf", this.ncf);
                value.put("ncftype", this.ncfType);
                value.put("comment", this.comment);
                value.put("user", this.user);

                dataBaseManager.insertCharges(value,isSoftSyncing);
            }



    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field by field;
     * adding a field means adding it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(celltype);
        dest.writeString(identity);
        dest.writeString(document);
        dest.writeString(reference);
        dest.writeParcelable(client, 0);
        dest.writeParcelable(paymentType, 0);
        dest.writeParcelable(currencyType, 0);
        dest.writeParcelable(currencyRate, 0);
        dest.writeString(documentdateTime);
        dest.writeString(duedatetime);
        dest.writeFloat(total);
        dest.writeFloat(taxtotal);
        dest.writeFloat(refund);
        dest.writeFloat(paid);
        dest.writeInt(sync);
        dest.writeLong(number);
        dest.writeString(ncf);
        dest.writeString(ncfType);
        dest.writeString(comment);
        dest.writeString(user);
        dest.writeFloat(totalReward);
        dest.writeFloat(projectedReward);
        // Booleans are written as int 1 or 0, and the constructor reads only 1 as true.
        dest.writeInt(hasRewardEnabled ? 1 : 0);
        dest.writeFloat(currentPercent);
        dest.writeParcelable(approval,0);
    }

    /**
     * The approval created first is replaced by the one read at the end of the stream.
     */
    private ChargesObject(Parcel in)
    {
        this.approval = new ApprovalObject();
        this.celltype=in.readString();
        identity=in.readString();
        document=in.readString();
        reference=in.readString();
        // Nested parcelables are read with this class's loader so their own CREATOR can be found.
        client=in.readParcelable(getClass().getClassLoader());
        paymentType=in.readParcelable(getClass().getClassLoader());
        currencyType=in.readParcelable(getClass().getClassLoader());
        currencyRate=in.readParcelable(getClass().getClassLoader());
        documentdateTime=in.readString();
        duedatetime=in.readString();
        total=in.readFloat();
        taxtotal=in.readFloat();
        refund=in.readFloat();
        paid=in.readFloat();
        sync=in.readInt();
        number=in.readLong();
        ncf=in.readString();
        ncfType=in.readString();
        comment=in.readString();
        user=in.readString();
        totalReward=in.readFloat();
        projectedReward=in.readFloat();
        hasRewardEnabled=in.readInt()==1?true:false;
        currentPercent=in.readFloat();
        approval=in.readParcelable(getClass().getClassLoader());

    }

    /**
     * Parcelable requires this static CREATOR so Android can rebuild ChargesObject instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<ChargesObject> CREATOR = new Parcelable.Creator<ChargesObject>() {
        @Override
        public ChargesObject createFromParcel(Parcel in) {
            return new ChargesObject(in);
        }

        @Override
        public ChargesObject[] newArray(int size) {
            return new ChargesObject[size];
        }
    };


    /**
     * Relies on calculateRewardDiscount having run, because hasRewardEnabled, totalReward and
     * currentPercent come from it. Each branch sets text colour, strike-through and alignment
     * explicitly, so a reused row does not keep styling from an earlier charge.
     */
    public void fillView(Context context, ChargeHolder holder, Object extra) {

        holder.indiceDoc.setText(this.identity);
        holder.dateTime.setText(this.documentdateTime);
        holder.expiredDate.setText(getExpiredDate());//Fecha vencida, a partir de la Fecha del Documento + Días de Vencimiento
        holder.days.setText(String.valueOf(getElapsedDays()));
        holder.total.setText(Utility.getCurrencyWithFormat(currencyType.boundStyle,total));
        holder.refund.setText(Utility.getCurrencyWithFormat(currencyType.boundStyle,refund));
        holder.payments.setText(Utility.getCurrencyWithFormat(currencyType.boundStyle,paid));
        holder.balance.setText(Utility.getCurrencyWithFormat(currencyType.boundStyle,getPending()));
        if ( hasRewardEnabled) {
            holder.linearLayoutReward.setVisibility(View.VISIBLE);
            // With a reward shown, the balance block moves to the left edge; removing the opposite
            // rule first keeps both alignment rules from being set at once.
            RelativeLayout.LayoutParams layoutParamsReward = (RelativeLayout.LayoutParams)holder.linearLayoutBalance.getLayoutParams();
            layoutParamsReward.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsReward.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.linearLayoutBalance.setLayoutParams(layoutParamsReward);
            // The cast truncates, so a reward below one unit, such as 0.75, counts as none and the
            // row shows the struck-through projected amount instead.
            if ((int)totalReward > 0) { // reward
                holder.reward.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.reward.setText(Utility.getCurrencyWithFormat(currencyType.boundStyle, getPendingWithDiscount()));
                holder.reward.setPaintFlags(holder.reward.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                // %.0f rounds the percent half-up to a whole number, so 2.5 shows as "3%".
                holder.rewardPercent.setText(String.format("%.0f%%", currentPercent));
                holder.rewardPercent.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.linearLayoutReward.setBackgroundColor(context.getResources().getColor(R.color.colorAccentClear));
            }
            else {
                holder.reward.setTextColor(context.getResources().getColor(R.color.colorContentTitleMinor));
                holder.reward.setText(Utility.getCurrencyWithFormat(currencyType.boundStyle, getProjectedPendingWithDiscount()));
                holder.reward.setPaintFlags(holder.reward.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.rewardPercent.setText(String.format("%.0f%%", currentPercent));
                holder.rewardPercent.setTextColor(context.getResources().getColor(R.color.colorContentTitleMinor));
                holder.linearLayoutReward.setBackgroundColor(context.getResources().getColor(R.color.colorBoxClear));
            }
        }
        else {
            // Without a reward the reward box is removed from layout and the balance returns to
            // the right edge.
            holder.linearLayoutReward.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParamsNoReward = (RelativeLayout.LayoutParams)holder.linearLayoutBalance.getLayoutParams();
            layoutParamsNoReward.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsNoReward.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.linearLayoutBalance.setLayoutParams(layoutParamsNoReward);
        }
    }

    /**
     * Looks up every view once per row so fillView can reuse them without further findViewById
     * calls.
     */
    public static ChargeHolder loadHolder(View rowView) {
        ChargeHolder holder = new ChargeHolder();
        holder.indiceDoc = (TextView) rowView.findViewById(R.id.textViewIndiceDoc);
        holder.dateTime = (TextView) rowView.findViewById(R.id.textViewDate);
        holder.expiredDate = (TextView) rowView.findViewById(R.id.textViewExpireDate);
        holder.total = (TextView) rowView.findViewById(R.id.textViewTotal);
        holder.payments = (TextView) rowView.findViewById(R.id.textViewPayments);
        holder.days = (TextView) rowView.findViewById(R.id.textViewDays);
        holder.balance = (TextView) rowView.findViewById(R.id.textViewBalance);
        holder.refund = (TextView) rowView.findViewById(R.id.textViewRefund);
        holder.linearLayoutReward = (LinearLayout) rowView.findViewById(R.id.layoutContainerReward);
        holder.linearLayoutBalance = (LinearLayout)rowView.findViewById(R.id.linearLayoutBalanceContainer);
        holder.rewardPercent = (TextView)rowView.findViewById(R.id.textViewPercent);
        holder.reward = (TextView)rowView.findViewById(R.id.textViewReward);
        return holder;
    }
    /**
     * Its fields have package access, so only code in this package fills or reads them.
     */
    public static class ChargeHolder {
        TextView expiredDate,indiceDoc,dateTime,total,refund,payments,days,balance,rewardPercent,reward;
        LinearLayout linearLayoutReward,linearLayoutBalance;

    }
}
