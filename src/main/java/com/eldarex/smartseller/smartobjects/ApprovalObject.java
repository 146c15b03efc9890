/*
 * Models one approval request: a request of a given type tied to a document reference, with who
 * asked and when, a JSON snapshot of the source document, and who last set its status and when.
 * Instances are loaded from a database cursor (by identity or by document plus type), copied, read
 * from server JSON or restored from a Parcel. Each generate method fills the fields from a sale,
 * payment, charge, client or sale line and marks the request open and unsynced. It then asks the
 * database to cancel lost requests for the logged user and inserts the row under a new identity.
 * Status changes are made with setStatus and saved with updateApproval. The static needs methods
 * decide from transaction or configuration flags whether an operation requires a request.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalObject extends RootObject {
    /**
     * Default for comment, so an object that was never loaded or received from the server carries
     * this marker instead of an empty string.
     */
    public final static String COMMENT_EMPTY = "<%empty%>";

    /**
     * Values stored in requesttype; each generate method writes one of them, and getAppovalName
     * maps each one to a title resource.
     */
    public final static String APPROVAL_TYPE_REWARDEXTEND="rewardextend";
    public final static String APPROVAL_TYPE_PRINTCOUNT="printcount";
    public final static String APPROVAL_TYPE_REFUNDLIMIT="refundlimit";
    public final static String APPROVAL_TYPE_INCOMPLETEPAYMENT="incompletepayment";
    public final static String APPROVAL_TYPE_OLDCHARGE="oldcharge";
    public final static String APPROVAL_TYPE_CHECKFUTURE="checkfuture";
    public final static String APPROVAL_TYPE_CHECKPAYMENT="checkpayment";
    public final static String APPROVAL_TYPE_EDITION="documentedition";
    public final static String APPROVAL_TYPE_DELETE="documentdelete";
    public final static String APPROVAL_TYPE_SENDCHECKIN="sendcheckin";
    public final static String APPROVAL_TYPE_ITEMRESERVE="itemreserve";
    public final static String APPROVAL_TYPE_DOCUMENTWITHOUTCHECKIN="documentwithoutcheckin";

    /**
     * Values stored in status: a new object starts at NONE, every generate method sets OPEN, and
     * isOpenOrCancelled accepts OPEN or CANCEL.
     */
    public final static String APPROVAL_STATUS_AGREE="agree";
    public final static String APPROVAL_STATUS_CANCEL="cancel";
    public final static String APPROVAL_STATUS_OPEN="open";
    public final static String APPROVAL_STATUS_NONE="none";

    /**
     * Row key for the database calls; insertApproval overwrites it, and the JSON constructor fills
     * it from the "requestid" key.
     */
    public String identity="";
    public String documentreference="";
    public String requesttype="";
    public String requestdate="";
    public String requestuser="";
    public String requestreference="";
    /**
     * JSON text of the source document, taken from that document's own JSON getter when the
     * request is generated.
     */
    public String requestdata="";
    public String status=APPROVAL_STATUS_NONE;
    public String statususer="";
    public String statusdate="";
    public String comment=COMMENT_EMPTY;
    /**
     * 0 after a local generate or setStatus, 1 when built from server JSON, otherwise whatever the
     * cursor row or parcel holds.
     */
    public int sync=0;
    /**
     * Filled only from JSON, a parcel or a copy; buildApproval(Cursor), insertApproval and
     * updateApproval neither read nor write it.
     */
    public String extras="";

    public ApprovalObject(){
        this.celltype="CELLTYPE_APPROVAL";
    }

    //Constructors
    public ApprovalObject(String identity){
        // Only identity is set here; every other field keeps its declared default until it is
        // loaded or generated.
        buildApproval(identity,"","");
    }
    public ApprovalObject(String documentreference, String requesttype){
        // Sets the document and type pair with an empty identity; requestreference stays empty, so
        // isGenerated returns false until a generate method runs.
        buildApproval("",documentreference,requesttype);
    }

    /**
     * Reads the first row the identity lookup returns; with an empty identity, or a null cursor,
     * the object keeps its defaults apart from celltype.
     */
    public ApprovalObject(Context context, String identity){
        this.celltype="CELLTYPE_APPROVAL";
        if(Utility.isEmpty(identity)) return;
        Cursor cApproval=Utility.getDataBaseInstance(context).getApprovalRequestWithId(identity);
        if(cApproval!=null){
            cApproval.moveToFirst();
            buildApproval(cApproval);
            cApproval.close();
        }
    }
    public ApprovalObject(Context context, String documentreference, String requesttype){
        this.celltype="CELLTYPE_APPROVAL";
        // Set before the empty check so the type survives even when no lookup runs; if a row is
        // found, buildApproval replaces it with the stored value.
        this.requesttype=requesttype;
        if(Utility.isEmpty(documentreference)) return;

        // Looks up the request for this document and type; when found, every column field comes
        // from the stored row.
        Cursor cApproval=Utility.getDataBaseInstance(context).getApprovalRequestWithDocument(documentreference, requesttype);
        if(cApproval!=null){
            cApproval.moveToFirst();
            buildApproval(cApproval);
            cApproval.close();
        }
    }

    public ApprovalObject(Cursor c){
        // The cursor must already be positioned on a row, since buildApproval reads columns
        // without moving it.
        buildApproval(c);
    }

    /**
     * Field-by-field copy; the String fields point to the same immutable strings as the source.
     */
    public ApprovalObject(ApprovalObject a){
        this.celltype="CELLTYPE_APPROVAL";
        this.identity=a.identity;
        this.documentreference=a.documentreference;
        this.requesttype=a.requesttype;
        this.requestdate=a.requestdate;
        this.requestuser=a.requestuser;
        this.requestreference=a.requestreference;
        this.requestdata=a.requestdata;
        this.status=a.status;
        this.statususer=a.statususer;
        this.statusdate=a.statusdate;
        this.comment=a.comment;
        this.sync=a.sync;
        this.extras=a.extras;
    }

    /**
     * Maps server keys to fields; every key except "extras" is required and a missing one throws
     * JSONException. documentreference is not read and stays empty.
     */
    public ApprovalObject(JSONObject json) throws JSONException {
        this.celltype="CELLTYPE_APPROVAL";
        this.identity=json.getString("requestid");
        this.requesttype=json.getString("requesttype");
        this.requestdate=json.getString("requestdate");
        this.requestuser=json.getString("requestuser");
        this.requestreference=json.getString("requestreference");
        this.requestdata=json.getString("requestdata");
        this.status=json.getString("status");
        this.statususer=json.getString("statususer");
        this.statusdate=json.getString("statusdate");
        this.comment=json.getString("comment");
        // Marked synced because the data came from the server.
        this.sync=1;
        if(json.has("extras"))
            this.extras=json.getString("extras");
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; sync is the only int and sits
     * between comment and extras.
     */
    private ApprovalObject(Parcel in){
        celltype=in.readString();
        identity=in.readString();
        documentreference=in.readString();
        requesttype=in.readString();
        requestdate=in.readString();
        requestuser=in.readString();
        requestreference=in.readString();
        requestdata=in.readString();
        status=in.readString();
        statususer=in.readString();
        statusdate=in.readString();
        comment=in.readString();
        sync=in.readInt();
        extras=in.readString();
    }

    private void buildApproval(String identity,String documentreference, String requesttype){
        this.identity=identity;
        this.documentreference=documentreference;
        this.requesttype=requesttype;
    }

    /**
     * Columns are read by position, in the order identity, document reference, type, request date,
     * request user, request reference, request data, status, status user, status date, comment,
     * sync. A query that returns them in another order would fill the wrong fields, and extras is
     * not read.
     */
    private void buildApproval(Cursor c){
        this.celltype="CELLTYPE_APPROVAL";
        int pos=0;
        this.identity=c.getString(pos++);
        this.documentreference=c.getString(pos++);
        this.requesttype=c.getString(pos++);
        this.requestdate=c.getString(pos++);
        this.requestuser=c.getString(pos++);
        this.requestreference=c.getString(pos++);
        this.requestdata=c.getString(pos++);
        this.status=c.getString(pos++);
        this.statususer=c.getString(pos++);
        this.statusdate=c.getString(pos++);
        this.comment=c.getString(pos++);
        this.sync=c.getInt(pos++);
    }

    /**
     * Lets Android rebuild instances from a Parcel by way of the private Parcel constructor.
     */
    public static final Parcelable.Creator<ApprovalObject> CREATOR=new Parcelable.Creator<ApprovalObject>() {
        @Override
        public ApprovalObject createFromParcel(Parcel in) {
            return new ApprovalObject(in);
        }

        @Override
        public ApprovalObject[] newArray(int size) {
            return new ApprovalObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay the same as the read order in the Parcel constructor.
        dest.writeString(celltype);
        dest.writeString(identity);
        dest.writeString(documentreference);
        dest.writeString(requesttype);
        dest.writeString(requestdate);
        dest.writeString(requestuser);
        dest.writeString(requestreference);
        dest.writeString(requestdata);
        dest.writeString(status);
        dest.writeString(statususer);
        dest.writeString(statusdate);
        dest.writeString(comment);
        dest.writeInt(sync);
        dest.writeString(extras);
    }

    //Database functions
    public void insertApproval(Context context){
        // Each insert gets a new key from the logged user's name and a number produced from the
        // current date, for example "seller1_" followed by that number.
        this.identity=Utility.getUserLogged(context).userName+"_"+String.valueOf(Utility.generateNumberFromDate());
        // Stores the current field values under the new identity; extras is not passed.
        Utility.getDataBaseInstance(context).insertApprovalRequest(identity, documentreference, requesttype, requestdate, requestuser,
                requestreference, requestdata, status, statususer, statusdate, comment, sync);
    }

    public void updateApproval(Context context){
        // Defaults to also starting an approval sync after the local update.
        updateApproval(context, true);
    }

    /**
     * Rewrites the row found by identity, so the object must already carry the identity it was
     * inserted or loaded with.
     */
    public void updateApproval(Context context, boolean synchronous){
        Utility.getDataBaseInstance(context).updateApprovalRequest(identity, documentreference, requesttype, requestdate, requestuser,
                requestreference, requestdata, status, statususer, statusdate, comment, sync);
        // With synchronous false only the local row changes; with true the sync manager is asked
        // to send approvals right after the write.
        if(synchronous)
            Utility.getSyncManagerInstance(context).syncApprovals(context);
    }

    public void deleteApproval(Context context){
        // Deletes by identity alone; the other fields play no part.
        Utility.getDataBaseInstance(context).deleteApprovalRequest(identity);
    }

    //Delegates---------------------------------------------------------------------------
    public void generateApprovalRewardExtent(Context context, ChargesObject c){
        // Request time as a local timestamp in the pattern "yyyy-MM-dd HH:mm:ss"; every generate
        // method and setStatus build it the same way.
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        // The charge's identity becomes the document reference, with no fallback.
        this.documentreference= c.identity;
        this.requesttype=ApprovalObject.APPROVAL_TYPE_REWARDEXTEND;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        // The request reference is a resource message formatted with the client's name.
        this.requestreference=context.getResources().getString(R.string.approval_reference_rewardextent,c.client.name);
        this.requestdata=c.getChargerJSON();
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        // Status user and status date start as the requester and request time; setStatus replaces
        // them later.
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        // Runs before insertApproval, so the cancellation cannot include the request that is about
        // to be inserted.
        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalPrintCount(Context context, Object o){
        // The argument is cast to RootObject to read celltype and pick the sale or payment branch;
        // a non-RootObject argument throws ClassCastException here.
        RootObject r=(RootObject)o;

        // Any other celltype matches neither branch, so documentreference, requestreference and
        // requestdata keep their current values and the request is still inserted.
        if(r.celltype.equals("CELLTYPE_DOCUMENT_SALE")){
            //Sale object
            SaleObject s=(SaleObject)o;
            this.documentreference=s.reference;
            // Falls back to the sale's identity when it has no reference yet.
            if(Utility.isEmpty(this.documentreference))
                this.documentreference=s.identity;

            this.requestreference=context.getResources().getString(R.string.approval_reference_printcount,s.client.name);
            this.requestdata=s.getSaleJSON();
        }
        else if(r.celltype.equals("CELLTYPE_DOCUMENT_PAYMENT")){
            //Payment object
            PaymentObject p=(PaymentObject)o;
            this.documentreference=p.reference;
            // Same fallback as the sale branch: the payment identity is used when its reference is
            // empty.
            if(Utility.isEmpty(this.documentreference))
                this.documentreference=p.identity;

            this.requestreference=context.getResources().getString(R.string.approval_reference_printcount,p.client.name);
            this.requestdata=p.getPaymentJSON();
        }

        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        this.requesttype=ApprovalObject.APPROVAL_TYPE_PRINTCOUNT;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    /**
     * Same flow as generateApprovalPrintCount, but with the document-without-checkin type and a
     * reference message that takes no client name.
     */
    public void generateApprovalSyncDocumentsWithoutCheckin(Context context, Object o){
        RootObject r=(RootObject)o;

        // Unlike the edition and delete methods, an unmatched celltype leaves the document fields
        // as they were instead of treating the argument as a payment.
        if(r.celltype.equals("CELLTYPE_DOCUMENT_SALE")){
            //Sale object
            SaleObject s=(SaleObject)o;
            this.documentreference=s.reference;
            if(Utility.isEmpty(this.documentreference))
                this.documentreference=s.identity;

            this.requestreference=context.getResources().getString(R.string.approval_reference_syncwithoutcheckin);
            this.requestdata=s.getSaleJSON();
        }
        else if(r.celltype.equals("CELLTYPE_DOCUMENT_PAYMENT")){
            //Payment object
            PaymentObject p=(PaymentObject)o;
            this.documentreference=p.reference;
            if(Utility.isEmpty(this.documentreference))
                this.documentreference=p.identity;

            this.requestreference=context.getResources().getString(R.string.approval_reference_syncwithoutcheckin);
            this.requestdata=p.getPaymentJSON();
        }

        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        this.requesttype=ApprovalObject.APPROVAL_TYPE_DOCUMENTWITHOUTCHECKIN;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalRefundLimit(Context context, Object o){
        // The argument must be a SaleObject with at least one related document, since the message
        // reads the first one.
        SaleObject s=(SaleObject)o;
        this.documentreference=s.reference;
        if(Utility.isEmpty(this.documentreference))
            this.documentreference=s.identity;

        // Only the first ten characters of the related document's dateTime, the "yyyy-MM-dd" part,
        // are used. The day difference from that date and the client name fill the message.
        this.requestreference=context.getResources().getString(R.string.approval_reference_refundlimit,Utility.getDifferenceSince(s.relatedDocuments.get(0).dateTime.substring(0,10),"yyyy-MM-dd"),s.client.name);
        this.requestdata=s.getSaleJSON();

        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        this.requesttype=ApprovalObject.APPROVAL_TYPE_REFUNDLIMIT;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalIncompletePayment(Context context, PaymentObject p){
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        // The payment reference is used as is; there is no fallback to its identity here.
        this.documentreference=p.reference;
        this.requesttype=ApprovalObject.APPROVAL_TYPE_INCOMPLETEPAYMENT;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.requestreference=context.getResources().getString(R.string.approval_reference_incompletepayment,p.client.name);
        this.requestdata=p.getPaymentJSON();
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalOldChargePayment(Context context, PaymentObject p){
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        // Same field setup as the incomplete payment request, differing only in type and message.
        this.documentreference=p.reference;
        this.requesttype=ApprovalObject.APPROVAL_TYPE_OLDCHARGE;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.requestreference=context.getResources().getString(R.string.approval_reference_oldchargepayment,p.client.name);
        this.requestdata=p.getPaymentJSON();
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalCheckFuture(Context context, PaymentObject p){
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        // The payment's client name fills the message; the future date itself is carried in the
        // payment JSON in requestdata.
        this.documentreference=p.reference;
        this.requesttype=ApprovalObject.APPROVAL_TYPE_CHECKFUTURE;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.requestreference=context.getResources().getString(R.string.approval_reference_checkfuture,p.client.name);
        this.requestdata=p.getPaymentJSON();
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalCheckPayment(Context context, PaymentObject p){
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        this.documentreference=p.reference;
        this.requesttype=ApprovalObject.APPROVAL_TYPE_CHECKPAYMENT;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        // This message has two arguments, the payment type title and the client name.
        this.requestreference=context.getResources().getString(R.string.approval_reference_checkpayment,p.paymentType.title,p.client.name);
        this.requestdata=p.getPaymentJSON();
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalEdition(Context context, Object o){
        String reference, data, owner;
        RootObject r=(RootObject)o;

        // Only a sale celltype takes the first branch; every other object is cast to
        // PaymentObject.
        if(r.celltype.equals("CELLTYPE_DOCUMENT_SALE")){
            SaleObject s=(SaleObject) o;
            reference=s.reference;
            data= s.getSaleJSON();
            owner=s.client.name;
        }
        else{
            PaymentObject p=(PaymentObject) o;
            reference=p.reference;
            data=p.getPaymentJSON();
            owner=p.client.name;
        }

        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        // The reference is taken as is, so an empty sale or payment reference stays empty, unlike
        // in the print count method.
        this.documentreference=reference;
        this.requesttype=ApprovalObject.APPROVAL_TYPE_EDITION;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.requestreference=context.getResources().getString(R.string.approval_reference_edition,owner);
        this.requestdata=data;
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalDelete(Context context, Object o){
        String reference, data, owner;
        RootObject r=(RootObject)o;

        // Same sale-or-payment choice as generateApprovalEdition; a non-sale, non-payment object
        // throws ClassCastException at the payment cast.
        if(r.celltype.equals("CELLTYPE_DOCUMENT_SALE")){
            SaleObject s=(SaleObject) o;
            reference=s.reference;
            data= s.getSaleJSON();
            owner=s.client.name;
        }
        else{
            PaymentObject p=(PaymentObject) o;
            reference=p.reference;
            data=p.getPaymentJSON();
            owner=p.client.name;
        }

        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        this.documentreference=reference;
        this.requesttype=ApprovalObject.APPROVAL_TYPE_DELETE;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.requestreference=context.getResources().getString(R.string.approval_reference_delete,owner);
        this.requestdata=data;
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalSendCheckin(Context context, ClientObject c){
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        // The client supplies its own approval reference instead of a document reference.
        this.documentreference=c.getApprovalReference();
        this.requesttype=ApprovalObject.APPROVAL_TYPE_SENDCHECKIN;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.requestreference=context.getResources().getString(R.string.approval_reference_sendcheckin,c.name);
        this.requestdata=c.getClientJSON();
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }

    public void generateApprovalItemReserve(Context context, DetailSaleObject d){
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());

        // The sale line supplies its own approval reference, and its description fills the
        // message.
        this.documentreference=d.getApprovalReference();
        this.requesttype=ApprovalObject.APPROVAL_TYPE_ITEMRESERVE;
        this.requestdate=datetime;
        this.requestuser= Utility.getUserLogged(context).userName;
        this.requestreference=context.getResources().getString(R.string.approval_reference_itemreserve,d.description);
        this.requestdata=d.getDetailSaleObjectJSON();
        this.status=ApprovalObject.APPROVAL_STATUS_OPEN;
        this.statususer=this.requestuser;
        this.statusdate=this.requestdate;
        this.sync=0;

        Utility.getDataBaseInstance(context).cancelLostApprovalRequests(Utility.getUserLogged(context).name);
        this.insertApproval(context);
    }


    //Others functions
    public void setStatus(String status, String user){
        // Changes the object in memory only; a later updateApproval call writes it to the
        // database.
        this.status=status;
        this.statususer=user;
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime=sdf.format(cal.getTime());
        this.statusdate=datetime;
        // Reset to 0 so the changed status counts as unsynced.
        this.sync=0;
    }

    /**
     * Returns the localized label for the four known statuses and an empty string for any other
     * value; a null status throws.
     */
    public String getStatus(Context context){
        if(this.status.equals(ApprovalObject.APPROVAL_STATUS_NONE))
            return context.getResources().getString(R.string.approval_status_none);
        if(this.status.equals(ApprovalObject.APPROVAL_STATUS_AGREE))
            return context.getResources().getString(R.string.approval_status_agree);
        if(this.status.equals(ApprovalObject.APPROVAL_STATUS_CANCEL))
            return context.getResources().getString(R.string.approval_status_cancel);
        if(this.status.equals(ApprovalObject.APPROVAL_STATUS_OPEN))
            return context.getResources().getString(R.string.approval_status_open);
        else
            return "";
    }

    public boolean isOpenOrCancelled(){
        // True for open or cancelled requests; agree, none and any other value give false.
        return (status.equals(ApprovalObject.APPROVAL_STATUS_OPEN) || status.equals(ApprovalObject.APPROVAL_STATUS_CANCEL));
    }

    public boolean isGenerated(){
        // True once a generate method has stored a reference message. For example, a print count
        // request built from an object that is neither a sale nor a payment keeps an empty
        // reference and stays false.
        return requestreference.length()>0;
    }

    public String getApprovalObjectJSON(){
        // Gson writes the instance's fields by reflection; the static constants are left out.
        return new Gson().toJson(this);
    }

    /**
     * optional is used only by the check payment title, as its format argument; any unknown type
     * gives an empty string.
     */
    public static String getAppovalName(Context context, String type, String optional){
        if(type.equals(ApprovalObject.APPROVAL_TYPE_REWARDEXTEND))
            return context.getResources().getString(R.string.approval_rewardextent_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_PRINTCOUNT))
            return context.getResources().getString(R.string.approval_printcount_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_REFUNDLIMIT))
            return context.getResources().getString(R.string.approval_refund_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_INCOMPLETEPAYMENT))
            return context.getResources().getString(R.string.approval_incompletepayment_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_CHECKFUTURE))
            return context.getResources().getString(R.string.approval_checkfuture_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_CHECKPAYMENT))
            return context.getResources().getString(R.string.approval_checkpayment_title,optional);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_EDITION))
            return context.getResources().getString(R.string.approval_edition_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_DELETE))
            return context.getResources().getString(R.string.approval_delete_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_OLDCHARGE))
            return context.getResources().getString(R.string.approval_oldcharge_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_SENDCHECKIN))
            return context.getResources().getString(R.string.approval_sendchecking_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_ITEMRESERVE))
            return context.getResources().getString(R.string.approval_itemreserve_title);
        else if(type.equals(ApprovalObject.APPROVAL_TYPE_DOCUMENTWITHOUTCHECKIN))
            return context.getResources().getString(R.string.approval_documentsyncwithoutcheckin_title);
        else
            return "";
    }

    public static String getAppovalName(Context context, String type){
        // Passes an empty optional, so a check payment title is formatted with "".
        return getAppovalName(context, type,"");
    }

    public static boolean needsPrintApproval(Context context, TransactionObject t, String documentreference){
        // The stored print count is checked only when print-count approval is on. Example: with a
        // limit of 2, a count of 2 needs approval and a count of 1 does not.
        if(t.allowapprovalprintcount==1){
            int count=Utility.getDataBaseInstance(context).getPrintcountWithId(documentreference);
            if(count>=t.printcountlimit)
                return true;
        }
        return false;
    }

    public static boolean needsRewardExtendApproval(Context context, TransactionObject t, ChargesObject c){
        // The reward discount calculation runs on every call; the returned value depends only on
        // t.allowpaymentdiscount.
        c.calculateRewardDiscount(context,t);
        return t.allowpaymentdiscount==1;
    }

    public static boolean needsIncompletePaymentApproval(TransactionObject t, DetailPaymentObject d){
        if(t.allowapprovalpaymentincomplete==1){
            // Days since the related document's date. Example: with a limit of 30, a partial
            // payment at 31 days needs approval, while 30 days or a full payment does not.
            int days= Utility.getDifferenceSince(d.relatedDocument.documentdateTime,"yyyy-MM-dd");
            return (days>t.approvalpaymentincompletelimit && !d.isFullPayment());
        }
        return false;
    }

    public static boolean needsCheckFutureApproval(TransactionObject t, PaymentObject p){
        // All three must hold: the future-check option is on, the payment type asks for a date,
        // and a future date is filled in; otherwise no approval is needed.
        if(t.allowcheckfuture==1 && p.paymentType.requestdate==1 && !Utility.isEmpty(p.paymentType.futuredate)){
            int days= Utility.getDifferenceSince(p.paymentType.futuredate,"yyyy-MM-dd");
            return days>t.checkfuturedays;
        }
        return false;
    }

    public static boolean needsCheckOldChargeApproval(Context context, TransactionObject t, PaymentObject p){
        // Only checked when old-charge payments need approval; otherwise the method returns false
        // without a query.
        if(t.allowoldchargepayment==1){
            ArrayList<String> filter=new ArrayList<>();
            // The ids of the charges this payment pays, which the query skips; with no details
            // the list stays empty.
            for(int i=0;i<p.details.size();i++){
                filter.add(p.details.get(i).relatedDocument.identity);
            }
            // Returns the client's charges except those paid by this payment, so a paid charge is
            // never compared with itself.
            Cursor cCharges=Utility.getDataBaseInstance(context).getClientChargesSkipping(p.client.identity,filter);
            if(cCharges!=null){
                boolean needsApproval=false;
                // needsApproval ends the scan after the first match, and the inner break stops the
                // detail loop for that charge.
                while(cCharges.moveToNext() && !needsApproval){
                    ChargesObject c=new ChargesObject(context, cCharges);
                    // Only charges with an amount still pending count. For these,
                    // Utility.isFirstDateMayor compares each paid document's date with the
                    // charge's date.
                    if(c.getPending()>0){
                        for(int i=0;i<p.details.size();i++){
                            if(Utility.isFirstDateMayor(p.details.get(i).relatedDocument.documentdateTime,c.documentdateTime)){
                                needsApproval=true;
                                break;
                            }
                        }

                    }
                }
                // The cursor is closed before returning on both the match and no-match paths; a
                // null cursor falls through to false.
                cCharges.close();
                return needsApproval;
            }
        }
        return false;
    }

    public static boolean needsCheckPaymentApproval(TransactionObject t, PaymentObject p, DetailPaymentObject d){
        // A negative dueapprovaldays turns the check off for that payment type. Example: with 15,
        // a document 16 days old needs approval and one 15 days old does not.
        if(t.allowdocumentcheck==1 && p.paymentType.dueapprovaldays>=0){
            int days= Utility.getDifferenceSince(d.relatedDocument.documentdateTime,"yyyy-MM-dd");
            if(days>p.paymentType.dueapprovaldays)
                return true;
        }
        return false;
    }

    public static boolean needsSendCheckinApproval(Context context){
        ConfigurationObject config=ConfigurationObject.getCurrent(context);
        // Depends only on the current configuration's check-in flag, with no per-client test.
        return(config.allowcheckin==1);
    }

    public static boolean needsItemReserveApproval(TransactionObject t, int stock, int reserve, int itemsRequired){
        if(t.allowitemreserve==1){
            // Free stock is stock minus reserve. Example: stock 10, reserve 4 leaves 6, so 7
            // required needs approval and 6 does not.
            return (stock-reserve<itemsRequired);
        }
        return false;
    }

    public static boolean needsSyncWithoutCheckin(Context context, ClientObject c){
        ConfigurationObject config=ConfigurationObject.getCurrent(context);
        if(config.allowSyncWithoutCheckin==1){
            // When the option is on, approval is needed only when Utility.isInsideCheckin reports
            // the client is not inside a check-in.
            return !Utility.isInsideCheckin(context,c);
        }
        return false;
    }

    public static boolean needsRefundLimitApproval(TransactionObject t, SaleObject s){
        if(t.allowapprovalrefund==1){
            int days=t.approvalrefundlimit;
            // Needs at least one related document whose dateTime has ten or more characters.
            // Example: with a limit of 7 days, a document 8 days old needs approval.
            int daysDoc= Utility.getDifferenceSince(s.relatedDocuments.get(0).dateTime.substring(0,10),"yyyy-MM-dd");
            if(daysDoc>days) return true;
        }

        return false;
    }
}
