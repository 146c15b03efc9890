/*
 * Holds one transaction configuration row, which is the per-document settings for quotations,
 * billing, refunds or payment receipts, together with today's activity figures for that document.
 * A cursor row is copied field by field into the object, documenttype is mapped to a transaction
 * type string, and, when a document code is present, today's sales or payments are counted, summed
 * and checked for unsynced entries through DataBaseManager. Instances travel between Android
 * components as Parcels, so writeToParcel and the private Parcel constructor must read and write
 * the same fields in the same order. insertTransaction, updateTransaction and deleteTransaction
 * pass the fields back to DataBaseManager, and the last two key on identity.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

/**
 * The celltype field used throughout is inherited from RootObject and tags how the object is
 * shown; it is set to CELLTYPE_TRANSACTION by both constructors and buildTransaction, and to
 * CELLTYPE_TRANSACTION_CONFIGURATION only by getNewTransactionObjectFromDocument.
 */
public class TransactionObject extends RootObject {

    /**
     * Display title of the configuration, filled from cursor column 25 rather than next to the
     * other text columns.
     */
    public String title = "";
    /**
     * Number of today's sales or payments for this document, filled by buildTransaction; it stays
     * 0 when document is empty or the type is not one of the four known ones.
     */
    public int todayCount = 0;
    /**
     * Count of unsynced sales or payments for this document, as returned by DataBaseManager in
     * buildTransaction.
     */
    public int syncCount = 0;
    /**
     * Sum of the total field of each of today's sales or payments counted in todayCount; it is a
     * float, so large sums may lose cents.
     */
    public float todayTotal = 0;

    /**
     * One of the four TRANSACTION_TYPE constants, derived from documenttype by setTransactionType,
     * or an empty string when the code is unknown.
     */
    public String transactionType = "";

    /**
     * Row key of the configuration, read from cursor column 0; updateTransaction and
     * deleteTransaction use it to find the stored row.
     */
    public int identity = 0;
    public String user = "";
    public String document = "";
    public int documenttype = 0;
    public int allowclient = 0;
    public String defaultclientid = "";
    public int allowseller = 0;
    public String defaultsellerid = "";
    public int allowwherehouse = 0;
    public String defaultwherehouseid = "";
    public int allowpaymenttype = 0;
    public String defaultpaymenttypeid = "";
    public int allowcurrency = 0;
    public String defaultcurrencyid = "";
    public int allowrate = 0;
    public float defaultrate = 0;
    public int allowtax = 0;
    public int defaulttax = 1;
    public int allowdiscountmoney = 0;
    public float defaultdiscountmoney = 0;
    public int allowdiscountpercent = 0;
    public float defaultdiscountpercent = 0;
    public int allowchangeitemprice = 0;
    public int allowchangeitemdiscount = 0;
    public int allowchangeitemdescription = 0;
    public String shortnamesingular = "";
    public String shortnamesplural = "";
    public int allowedit = 0;
    public int allowvalidateexist = 0;
    public int allowfilteruser = 1;
    public int allowpaymentdiscount = 0;
    public String discountdocument = "";
    public int allowadd = 1;
    public int approvalpaymentdiscount = 0;
    public int allowapprovalprintcount = 0;
    public int printcountlimit = 0;
    public int allowblockrefund = 0;
    public int blockrefundlimit = 0;
    public int allowapprovalrefund = 0;
    public int approvalrefundlimit = 0;
    public int allowapprovalpaymentincomplete = 0;
    public int approvalpaymentincompletelimit = 0;
    public int allowflagcredit = 0;
    public int allowflagstock = 0;
    public int allowflagpricerange = 0;
    public int allowflagpriceless = 0;
    public int allowfilterseller = 0;
    public int allowfilterdebt = 0;
    public int allowshowdocument = 0;
    public String refunddocuments = "";
    public int allowduplicateitems = 1;
    public int allowsearchcontinuity = 0;
    public String devicegroup = "";
    public int documentcounter = 0;
    public int printautomatic = 0;
    public int printcopies = 0;
    public int allowcheckfuture = 0;
    public int paymentdiscounttotalamount = 0;
    public int needapprovaldelete = 0;
    public int mustsync = 0;
    public int checkfuturedays = 0;
    public int allowdocumentcheck = 0;
    public int documentcheckdays = 0;
    public int allowitemdetailcomment = 0;
    public int allowoldchargepayment = 0;
    public int showitemreserve = 0;
    public int allowitemreserve = 0;
    public int allowpricezero = 0;

    /**
     * Four transaction types, each matched to a document type code: 101 quotation, 201 billing,
     * 301 refund and 401 payment receipt.
     */
    public static final String TRANSACTION_TYPE_SALE_QUOTATION = "TRANSACTION_TYPE_SALE_QUOTATION";
    public static final String TRANSACTION_TYPE_SALE_BILLING = "TRANSACTION_TYPE_SALE_BILLING";
    public static final String TRANSACTION_TYPE_SALE_REFUND = "TRANSACTION_TYPE_SALE_REFUND";
    public static final String TRANSACTION_TYPE_PAYMENT_RECEIPT = "TRANSACTION_TYPE_PAYMENT_RECEIPT";

    /**
     * Loads the configuration row that DataBaseManager returns for the given type and builds it
     * with no selected client, so the payment figures are not filtered by client. It returns null
     * when the query gives no cursor.
     */
    public static TransactionObject getNewTransactionObjectFromDocument(Context ctx, String type) {

        DataBaseManager databaseInstance = Utility.getDataBaseInstance(ctx);

        Cursor transactionCursor = databaseInstance.getTransactionFromDocument(ctx, type);

        TransactionObject transactionObject = null;

        if (null != transactionCursor) {

            // Only the first row is used; any later rows in the cursor are ignored.
            transactionCursor.moveToFirst();

            transactionObject = new TransactionObject(ctx, transactionCursor);

            // Set after construction because buildTransaction always writes CELLTYPE_TRANSACTION;
            // assigning it before the constructor call would be overwritten.
            transactionObject.celltype = "CELLTYPE_TRANSACTION_CONFIGURATION";

            // The cursor can be closed here because buildTransaction has already copied every
            // column it needs into fields.
            transactionCursor.close();

        }

        return transactionObject;
    }

    /**
     * Builds a blank configuration with the defaults for a new document. Most allow flags that
     * select a client, seller, warehouse, payment type, currency, rate and discounts start at 1,
     * and the rest start at 0. documenttype starts at 101, but transactionType is not derived here
     * and stays an empty string until setTransactionType runs. title and the short names keep
     * their empty field initializers.
     */
    public TransactionObject() {

        this.celltype = "CELLTYPE_TRANSACTION";

        this.identity = 0;
        this.user = "";
        this.document = "";
        this.documenttype = 101;
        this.allowclient = 1;
        this.defaultclientid = "";
        this.allowseller = 1;
        this.defaultsellerid = "";
        this.allowwherehouse = 1;
        this.defaultwherehouseid = "";
        this.allowpaymenttype = 1;
        this.defaultpaymenttypeid = "";
        this.allowcurrency = 1;
        this.defaultcurrencyid = "";
        this.allowrate = 1;
        this.defaultrate = 0;
        this.allowtax = 0;
        this.defaulttax = 1;
        this.allowdiscountmoney = 1;
        this.defaultdiscountmoney = 0;
        this.allowdiscountpercent = 1;
        this.defaultdiscountpercent = 0;
        this.allowchangeitemprice = 0;
        this.allowchangeitemdiscount = 0;
        this.allowchangeitemdescription = 0;
        this.allowedit = 0;
        this.allowvalidateexist = 0;
        this.allowfilteruser = 1;
        this.allowpaymentdiscount = 0;
        this.discountdocument = "";
        this.allowadd = 1;
        this.approvalpaymentdiscount = 0;
        this.allowapprovalprintcount = 0;
        this.printcountlimit = 0;
        this.allowblockrefund = 0;
        this.blockrefundlimit = 0;
        this.allowapprovalrefund = 0;
        this.approvalrefundlimit = 0;
        this.allowapprovalpaymentincomplete = 0;
        this.approvalpaymentincompletelimit = 0;
        this.allowflagcredit = 0;
        this.allowflagstock = 0;
        this.allowflagpricerange = 0;
        this.allowflagpriceless = 0;
        this.allowfilterseller = 0;
        this.allowfilterdebt = 0;
        this.allowshowdocument = 0;
        this.refunddocuments = "";
        this.allowduplicateitems = 1;
        this.allowsearchcontinuity = 0;
        this.devicegroup = "";
        this.documentcounter = 0;
        this.printautomatic = 0;
        this.printcopies = 0;
        this.allowcheckfuture = 0;
        this.paymentdiscounttotalamount = 0;
        this.needapprovaldelete = 0;
        this.mustsync = 0;
        this.checkfuturedays = 0;
        this.allowdocumentcheck = 0;
        this.documentcheckdays = 0;
        this.allowitemdetailcomment = 0;
        this.allowoldchargepayment = 0;
        this.showitemreserve = 0;
        this.allowitemreserve = 0;
        this.allowpricezero = 0;

    }

    /**
     * Builds from the current cursor row with no client filter for payment figures; the caller
     * positions and later closes the cursor.
     */
    public TransactionObject(Context ctx, Cursor transactionCursor) {

        buildTransaction(ctx, transactionCursor, null);

    }

    /**
     * Same as the two-argument form, but when the row is a payment receipt, today's payment
     * figures and the unsynced count are limited to selectedClient's identity.
     */
    public TransactionObject(Context ctx, Cursor transactionCursor, ClientObject selectedClient) {

        buildTransaction(ctx, transactionCursor, selectedClient);

    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; Parcel values carry no
     * names, so one field out of place shifts every value after it. allowvalidateexist comes
     * before allowedit here and in writeToParcel, which differs from the declaration order, so
     * both sides must be changed together.
     */
    private TransactionObject(Parcel in){

        celltype = in.readString();

        title = in.readString();
        todayCount = in.readInt();
        syncCount = in.readInt();
        todayTotal = in.readFloat();
        transactionType = in.readString();

        identity = in.readInt();
        user = in.readString();
        document = in.readString();
        documenttype = in.readInt();
        allowclient = in.readInt();
        defaultclientid = in.readString();
        allowseller = in.readInt();
        defaultsellerid = in.readString();
        allowwherehouse = in.readInt();
        defaultwherehouseid = in.readString();
        allowpaymenttype = in.readInt();
        defaultpaymenttypeid = in.readString();
        allowcurrency = in.readInt();
        defaultcurrencyid = in.readString();
        allowrate = in.readInt();
        defaultrate = in.readFloat();
        allowtax = in.readInt();
        defaulttax = in.readInt();
        allowdiscountmoney = in.readInt();
        defaultdiscountmoney = in.readFloat();
        allowdiscountpercent = in.readInt();
        defaultdiscountpercent = in.readFloat();
        allowchangeitemprice = in.readInt();
        allowchangeitemdiscount = in.readInt();
        allowchangeitemdescription = in.readInt();
        shortnamesingular = in.readString();
        shortnamesplural = in.readString();
        allowvalidateexist = in.readInt();
        allowedit = in.readInt();
        allowfilteruser = in.readInt();
        allowpaymentdiscount = in.readInt();
        discountdocument = in.readString();
        allowadd = in.readInt();
        approvalpaymentdiscount = in.readInt();
        allowapprovalprintcount = in.readInt();
        printcountlimit = in.readInt();
        allowblockrefund = in.readInt();
        blockrefundlimit = in.readInt();
        allowapprovalrefund = in.readInt();
        approvalrefundlimit = in.readInt();
        allowapprovalpaymentincomplete = in.readInt();
        approvalpaymentincompletelimit = in.readInt();
        allowflagcredit = in.readInt();
        allowflagstock = in.readInt();
        allowflagpricerange = in.readInt();
        allowflagpriceless = in.readInt();
        allowfilterseller = in.readInt();
        allowfilterdebt = in.readInt();
        allowshowdocument = in.readInt();
        refunddocuments = in.readString();
        allowduplicateitems = in.readInt();
        allowsearchcontinuity = in.readInt();
        devicegroup = in.readString();
        documentcounter = in.readInt();
        printautomatic = in.readInt();
        printcopies = in.readInt();
        allowcheckfuture = in.readInt();
        paymentdiscounttotalamount = in.readInt();
        needapprovaldelete = in.readInt();
        mustsync = in.readInt();
        checkfuturedays = in.readInt();
        allowdocumentcheck = in.readInt();
        documentcheckdays = in.readInt();
        allowitemdetailcomment = in.readInt();
        allowoldchargepayment = in.readInt();
        showitemreserve = in.readInt();
        allowitemreserve = in.readInt();
        allowpricezero = in.readInt();

    }

    /**
     * Copies the 69 columns, indices 0 to 68, of the cursor's current row into fields, then
     * derives transactionType and today's figures. Column indices are fixed, so the query behind
     * the cursor must return its columns in this order. The cursor is neither moved nor closed
     * here, because the caller owns it. The method is public and may be called again on an
     * existing object, which refreshes all fields.
     */
    public void buildTransaction(Context ctx, Cursor transactionCursor, ClientObject selectedClient) {

        // Reset on every build, so a configuration object rebuilt from a cursor goes back to the
        // plain transaction cell type.
        this.celltype = "CELLTYPE_TRANSACTION";

        this.identity = transactionCursor.getInt(0);
        this.user = transactionCursor.getString(1);
        this.document = transactionCursor.getString(2);
        this.documenttype = transactionCursor.getInt(3);
        this.allowclient = transactionCursor.getInt(4);
        this.defaultclientid = transactionCursor.getString(5);
        this.allowseller = transactionCursor.getInt(6);
        this.defaultsellerid = transactionCursor.getString(7);
        this.allowwherehouse = transactionCursor.getInt(8);
        this.defaultwherehouseid = transactionCursor.getString(9);
        this.allowpaymenttype = transactionCursor.getInt(10);
        this.defaultpaymenttypeid = transactionCursor.getString(11);
        this.allowcurrency = transactionCursor.getInt(12);
        this.defaultcurrencyid = transactionCursor.getString(13);
        this.allowrate = transactionCursor.getInt(14);
        this.defaultrate = transactionCursor.getFloat(15);
        this.allowtax = transactionCursor.getInt(16);
        this.defaulttax = transactionCursor.getInt(17);
        this.allowdiscountmoney = transactionCursor.getInt(18);
        this.defaultdiscountmoney = transactionCursor.getFloat(19);
        this.allowdiscountpercent = transactionCursor.getInt(20);
        this.defaultdiscountpercent = transactionCursor.getFloat(21);
        this.allowchangeitemprice = transactionCursor.getInt(22);
        this.allowchangeitemdiscount = transactionCursor.getInt(23);
        this.allowchangeitemdescription = transactionCursor.getInt(24);
        this.title = transactionCursor.getString(25);
        this.shortnamesingular = transactionCursor.getString(26);
        this.shortnamesplural = transactionCursor.getString(27);
        this.allowedit = transactionCursor.getInt(28);
        this.allowvalidateexist = transactionCursor.getInt(29);
        this.allowfilteruser = transactionCursor.getInt(30);
        this.allowpaymentdiscount = transactionCursor.getInt(31);
        this.discountdocument = transactionCursor.getString(32);
        this.allowadd = transactionCursor.getInt(33);
        this.approvalpaymentdiscount = transactionCursor.getInt(34);
        this.allowapprovalprintcount = transactionCursor.getInt(35);
        this.printcountlimit = transactionCursor.getInt(36);
        this.allowblockrefund = transactionCursor.getInt(37);
        this.blockrefundlimit = transactionCursor.getInt(38);
        this.allowapprovalrefund = transactionCursor.getInt(39);
        this.approvalrefundlimit = transactionCursor.getInt(40);
        this.allowapprovalpaymentincomplete = transactionCursor.getInt(41);
        this.approvalpaymentincompletelimit = transactionCursor.getInt(42);
        this.allowflagcredit = transactionCursor.getInt(43);
        this.allowflagstock = transactionCursor.getInt(44);
        this.allowflagpricerange = transactionCursor.getInt(45);
        this.allowflagpriceless = transactionCursor.getInt(46);
        this.allowfilterseller = transactionCursor.getInt(47);
        this.allowfilterdebt = transactionCursor.getInt(48);
        this.allowshowdocument = transactionCursor.getInt(49);
        this.refunddocuments = transactionCursor.getString(50);
        this.allowduplicateitems = transactionCursor.getInt(51);
        this.allowsearchcontinuity = transactionCursor.getInt(52);
        this.devicegroup = transactionCursor.getString(53);
        this.documentcounter = transactionCursor.getInt(54);
        this.printautomatic = transactionCursor.getInt(55);
        this.printcopies = transactionCursor.getInt(56);
        this.allowcheckfuture = transactionCursor.getInt(57);
        this.paymentdiscounttotalamount = transactionCursor.getInt(58);
        this.needapprovaldelete = transactionCursor.getInt(59);
        this.mustsync = transactionCursor.getInt(60);
        this.checkfuturedays = transactionCursor.getInt(61);
        this.allowdocumentcheck = transactionCursor.getInt(62);
        this.documentcheckdays = transactionCursor.getInt(63);
        this.allowitemdetailcomment = transactionCursor.getInt(64);
        this.allowoldchargepayment = transactionCursor.getInt(65);
        this.showitemreserve = transactionCursor.getInt(66);
        this.allowitemreserve = transactionCursor.getInt(67);
        this.allowpricezero = transactionCursor.getInt(68);

        // Must run after documenttype is read from column 3, because the branches below choose
        // their queries from transactionType.
        this.setTransactionType(documenttype);

        // With an empty document no queries run, and todayCount, todayTotal and syncCount keep
        // their earlier values; for a freshly constructed object those are the 0 initializers.
        if (!Utility.isEmpty(document)) {

            DataBaseManager databaseInstance = Utility.getDataBaseInstance(ctx);

            // Reset before summing so that a rebuild of an existing object does not add onto the
            // previous day's figures.
            todayCount = 0;
            todayTotal = 0;
            syncCount = 0;

            // The filter is derived from allowfilteruser and passed unchanged to today's sales or
            // payments queries; the unsynced counts below are not given it.
            String userFilter = Utility.getUserFilter(ctx, allowfilteruser);

            // Quotations, billing and refunds all count sales; selectedClient plays no part in
            // this branch.
            if (transactionType.equals(TRANSACTION_TYPE_SALE_QUOTATION) || transactionType.equals(TRANSACTION_TYPE_SALE_BILLING) ||
                    transactionType.equals(TRANSACTION_TYPE_SALE_REFUND)) {

                Cursor currentDaySalesWithDocumentType = databaseInstance.getCurrentDaySalesWithDocumentType(document, userFilter);

                if (null != currentDaySalesWithDocumentType) {

                    while (currentDaySalesWithDocumentType.moveToNext()) {

                        // Each row is turned into a SaleObject only to read its total. For
                        // example, two rows with totals 10.5 and 4.5 leave todayCount at 2 and
                        // todayTotal at 15.0.
                        SaleObject saleObject = new SaleObject(ctx, currentDaySalesWithDocumentType);

                        todayCount += 1;
                        todayTotal += saleObject.total;

                    }

                    currentDaySalesWithDocumentType.close();

                }

                // Unsynced sales are counted for the document regardless of user or client.
                syncCount = databaseInstance.getSalesNotSyncedWithDocumentType(document);

            } else if (transactionType.equals(TRANSACTION_TYPE_PAYMENT_RECEIPT)) {

                // A null clientId is passed when no client was selected, so the query and the
                // unsynced count below are not narrowed to one client.
                String clientId = null;
                if (selectedClient != null) {
                    clientId = selectedClient.identity;
                }


                Cursor currentDayPaymentsCursor = databaseInstance.getCurrentDayPaymentsWithDocumentType(document, userFilter, clientId);

                if (null != currentDayPaymentsCursor) {

                    while (currentDayPaymentsCursor.moveToNext()) {

                        // As with sales, each payment row is wrapped only to add its total to
                        // todayTotal.
                        PaymentObject paymentObject = new PaymentObject(ctx, currentDayPaymentsCursor);

                        todayCount += 1;
                        todayTotal += paymentObject.total;

                    }

                    currentDayPaymentsCursor.close();

                }

                syncCount = databaseInstance.getPaymentsNotSyncedWithDocumentType(document, clientId);

            }

        }

    }

    /**
     * Stores the code and maps it to a transaction type string. An unknown code such as 501 leaves
     * transactionType as it was, an empty string on a new object, rather than clearing it; the
     * static getTransactionType returns an empty string for the same case.
     */
    public void setTransactionType(int documentType) {

        this.documenttype = documentType;

        if (documentType == 101) {

            transactionType = TRANSACTION_TYPE_SALE_QUOTATION;

        } else if (documentType == 201) {

            transactionType = TRANSACTION_TYPE_SALE_BILLING;

        } else if (documentType == 301) {

            transactionType = TRANSACTION_TYPE_SALE_REFUND;

        } else if (documentType == 401) {

            transactionType = TRANSACTION_TYPE_PAYMENT_RECEIPT;

        }

    }

    /**
     * No file descriptors are written into the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order for the private Parcel constructor, including the
     * derived title, counts, total and transactionType, so a receiver does not need the database
     * to show them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(celltype);

        dest.writeString(title);
        dest.writeInt(todayCount);
        dest.writeInt(syncCount);
        dest.writeFloat(todayTotal);
        dest.writeString(transactionType);

        dest.writeInt(identity);
        dest.writeString(user);
        dest.writeString(document);
        dest.writeInt(documenttype);
        dest.writeInt(allowclient);
        dest.writeString(defaultclientid);
        dest.writeInt(allowseller);
        dest.writeString(defaultsellerid);
        dest.writeInt(allowwherehouse);
        dest.writeString(defaultwherehouseid);
        dest.writeInt(allowpaymenttype);
        dest.writeString(defaultpaymenttypeid);
        dest.writeInt(allowcurrency);
        dest.writeString(defaultcurrencyid);
        dest.writeInt(allowrate);
        dest.writeFloat(defaultrate);
        dest.writeInt(allowtax);
        dest.writeInt(defaulttax);
        dest.writeInt(allowdiscountmoney);
        dest.writeFloat(defaultdiscountmoney);
        dest.writeInt(allowdiscountpercent);
        dest.writeFloat(defaultdiscountpercent);
        dest.writeInt(allowchangeitemprice);
        dest.writeInt(allowchangeitemdiscount);
        dest.writeInt(allowchangeitemdescription);
        dest.writeString(shortnamesingular);
        dest.writeString(shortnamesplural);
        dest.writeInt(allowvalidateexist);
        dest.writeInt(allowedit);
        dest.writeInt(allowfilteruser);
        dest.writeInt(allowpaymentdiscount);
        dest.writeString(discountdocument);
        dest.writeInt(allowadd);
        dest.writeInt(approvalpaymentdiscount);
        dest.writeInt(allowapprovalprintcount);
        dest.writeInt(printcountlimit);
        dest.writeInt(allowblockrefund);
        dest.writeInt(blockrefundlimit);
        dest.writeInt(allowapprovalrefund);
        dest.writeInt(approvalrefundlimit);
        dest.writeInt(allowapprovalpaymentincomplete);
        dest.writeInt(approvalpaymentincompletelimit);
        dest.writeInt(allowflagcredit);
        dest.writeInt(allowflagstock);
        dest.writeInt(allowflagpricerange);
        dest.writeInt(allowflagpriceless);
        dest.writeInt(allowfilterseller);
        dest.writeInt(allowfilterdebt);
        dest.writeInt(allowshowdocument);
        dest.writeString(refunddocuments);
        dest.writeInt(allowduplicateitems);
        dest.writeInt(allowsearchcontinuity);
        dest.writeString(devicegroup);
        dest.writeInt(documentcounter);
        dest.writeInt(printautomatic);
        dest.writeInt(printcopies);
        dest.writeInt(allowcheckfuture);
        dest.writeInt(paymentdiscounttotalamount);
        dest.writeInt(needapprovaldelete);
        dest.writeInt(mustsync);
        dest.writeInt(checkfuturedays);
        dest.writeInt(allowdocumentcheck);
        dest.writeInt(documentcheckdays);
        dest.writeInt(allowitemdetailcomment);
        dest.writeInt(allowoldchargepayment);
        dest.writeInt(showitemreserve);
        dest.writeInt(allowitemreserve);
        dest.writeInt(allowpricezero);

    }

    /**
     * Required by Parcelable; Android calls createFromParcel to rebuild a single object and
     * newArray to allocate typed arrays.
     */
    public static final Parcelable.Creator<TransactionObject> CREATOR = new Parcelable.Creator<TransactionObject>()
    {
        public TransactionObject createFromParcel(Parcel in)
        {
            return new TransactionObject(in);
        }

        public TransactionObject[] newArray(int size)
        {
            return new TransactionObject[size];
        }
    };

    /**
     * Stores this configuration as a new row. identity is not passed, and the arguments follow the
     * parameter order of insertConfiguration, not the cursor column order; title, for instance,
     * comes right after documenttype. Today's figures and transactionType are derived values and
     * are not stored.
     */
    public void insertTransaction(Context ctx) {

        DataBaseManager databaseInstance = Utility.getDataBaseInstance(ctx);

        databaseInstance.insertConfiguration(
                user, document, documenttype, title, shortnamesingular, shortnamesplural, allowclient,
                defaultclientid, allowseller, defaultsellerid, allowwherehouse, defaultwherehouseid,
                allowpaymenttype, defaultpaymenttypeid, allowcurrency, defaultcurrencyid, allowrate,
                defaultrate, allowtax, defaulttax, allowdiscountmoney, defaultdiscountmoney,
                allowdiscountpercent, defaultdiscountpercent, allowchangeitemprice,
                allowchangeitemdiscount, allowchangeitemdescription, allowedit, allowvalidateexist,
                allowfilteruser, allowpaymentdiscount, discountdocument, allowadd,
                approvalpaymentdiscount, allowapprovalprintcount, printcountlimit, allowblockrefund,
                blockrefundlimit, allowapprovalrefund, approvalrefundlimit,
                allowapprovalpaymentincomplete, approvalpaymentincompletelimit, allowflagcredit,
                allowflagstock, allowflagpricerange, allowflagpriceless, allowfilterseller,
                allowfilterdebt, allowshowdocument, refunddocuments, allowduplicateitems,
                allowsearchcontinuity, devicegroup, documentcounter, printautomatic, printcopies,
                allowcheckfuture, paymentdiscounttotalamount, needapprovaldelete,
                mustsync, checkfuturedays, allowdocumentcheck, documentcheckdays,
                allowitemdetailcomment, allowoldchargepayment, showitemreserve, allowitemreserve,
                allowpricezero
        );

    }

    /**
     * Overwrites the stored row whose key is identity with every configuration field, in
     * updateConfiguration's parameter order. An object built by the no-argument constructor still
     * has identity 0.
     */
    public void updateTransaction(Context ctx) {

        DataBaseManager databaseInstance = Utility.getDataBaseInstance(ctx);

        databaseInstance.updateConfiguration(
                identity, user, document, documenttype, title, shortnamesingular,
                shortnamesplural, allowclient, defaultclientid, allowseller, defaultsellerid,
                allowwherehouse, defaultwherehouseid, allowpaymenttype, defaultpaymenttypeid,
                allowcurrency, defaultcurrencyid, allowrate, defaultrate, allowtax, defaulttax,
                allowdiscountmoney, defaultdiscountmoney, allowdiscountpercent, defaultdiscountpercent,
                allowchangeitemprice, allowchangeitemdiscount, allowchangeitemdescription, allowedit,
                allowvalidateexist, allowfilteruser, allowpaymentdiscount, discountdocument,
                allowadd, approvalpaymentdiscount, allowapprovalprintcount, printcountlimit, allowblockrefund,
                blockrefundlimit, allowapprovalrefund, approvalrefundlimit,
                allowapprovalpaymentincomplete, approvalpaymentincompletelimit, allowflagcredit,
                allowflagstock, allowflagpricerange, allowflagpriceless, allowfilterseller, allowfilterdebt,
                allowshowdocument, refunddocuments, allowduplicateitems, allowsearchcontinuity,
                devicegroup, documentcounter, printautomatic, printcopies, allowcheckfuture,
                paymentdiscounttotalamount, needapprovaldelete, mustsync, checkfuturedays,
                allowdocumentcheck, documentcheckdays, allowitemdetailcomment, allowoldchargepayment,
                showitemreserve, allowitemreserve, allowpricezero
        );

    }

    /**
     * Removes the stored configuration whose key is identity; the object's fields are left
     * unchanged.
     */
    public void deleteTransaction(Context ctx) {

        DataBaseManager databaseInstance = Utility.getDataBaseInstance(ctx);

        databaseInstance.deleteConfiguration(identity);

    }

    /**
     * Stateless mapping from a document type code to a transaction type constant, with the same
     * four codes as setTransactionType. It returns an empty string for any other code, for example
     * 0 or 501, and sets no field.
     */
    public static String getTransactionType(int documentType) {

        String transactionType = "";

        if (documentType == 101) {

            transactionType = TransactionObject.TRANSACTION_TYPE_SALE_QUOTATION;

        } else if (documentType == 201) {

            transactionType = TransactionObject.TRANSACTION_TYPE_SALE_BILLING;

        } else if (documentType == 301) {

            transactionType = TransactionObject.TRANSACTION_TYPE_SALE_REFUND;

        } else if (documentType == 401) {

            transactionType = TransactionObject.TRANSACTION_TYPE_PAYMENT_RECEIPT;

        }

        return transactionType;

    }

}
