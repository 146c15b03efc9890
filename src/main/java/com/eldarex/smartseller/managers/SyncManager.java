/*
 * Runs background tasks that pull a company's data from the server into the local database, push
 * single sales and payments, sync approval requests, work out which entities are stale, and
 * download media files. Every task shares the manager's activity, listener, progress dialog and
 * busy flag. Each doInBackground sets busy, each onPostExecute clears it, and a task that finds
 * busy already set returns RESPONSE_TASK_BUSY without touching it. SyncWithServerTask compares
 * server timestamps with the per-entity stamps stored by buildKeyPreference and starts a SyncTask
 * for the stale entities. The progress dialog is created or updated on the UI thread and dismissed
 * in onPostExecute.
 */
package com.eldarex.smartseller.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.ApprovalObject;
import com.eldarex.smartseller.smartobjects.ApprovalUsers;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.CompanyObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.smartobjects.MediaObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.PrintDefinitionsObject;
import com.eldarex.smartseller.smartobjects.ReportObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.smartobjects.StockObject;
import com.eldarex.smartseller.smartobjects.SupplierObject;
import com.eldarex.smartseller.smartobjects.SyncMediaObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.Connection;
import com.eldarex.smartseller.utilities.EldaRexStimatedTimeListener;
import com.eldarex.smartseller.utilities.EldaRexSyncListener;
import com.eldarex.smartseller.utilities.Utility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncManager {
	
	/**
	 * Entity ids from 2001 to 2012. Each one is also the suffix of that entity's stored stamp key.
	 * SyncTask handles the ids it is given in the fixed order of its blocks below, not in list
	 * order.
	 */
	public final static Integer SYNC_COMPANY  		= 2001;
	public final static Integer SYNC_WAREHOUSES 	= 2002;
	public final static Integer SYNC_CURRENCIES 	= 2003;
	public final static Integer SYNC_PAYMENTTYPES 	= 2004;
	public final static Integer SYNC_SELLERS 		= 2005;
	public final static Integer SYNC_CLIENTS 		= 2006;
	public final static Integer SYNC_SUPPLIERS 		= 2007;
	public final static Integer SYNC_ITEMS 			= 2008;
	public final static Integer SYNC_STOCKS 		= 2009;
	public final static Integer SYNC_SALES 			= 2010;
	public final static Integer SYNC_CHARGES 		= 2011;
	public final static Integer SYNC_PAYMENTS 		= 2012;

	/**
	 * SYNC_MEDIA keys the media stamp. SYNC_SOFT is not an entity: syncAll reads it as a marker in
	 * the list that turns on soft mode.
	 */
	public final static Integer SYNC_MEDIA 			= 3000;
	public final static Integer SYNC_SOFT 			= 2000;

	/**
	 * Equals the twelve entity ids 2001 to 2012. SyncTask.onPostExecute compares it with
	 * syncCount, so the full-sync or smart-sync monitor date is stored only when a run started
	 * with all twelve entities.
	 */
	private static final Integer SYNC_ENTITIES_COUNT  = 12;

	private int delay = 800;

	/**
	 * With the no-argument constructor this stays null. Every dialog helper and syncAll, syncMedia
	 * and syncWithServer dereference it.
	 */
	private Activity activity;
	private EldaRexSyncListener eldaRexSyncListener;
	private ProgressDialog progress;
	/**
	 * One flag per manager, shared by every task type. Only one task's doInBackground does work at
	 * a time, and later ones bail out with RESPONSE_TASK_BUSY.
	 */
	private boolean busy = false;
	/**
	 * Set by the Stop button of the media progress dialog and polled before each media download.
	 * The SyncMediaTask constructor resets it.
	 */
	private boolean interrupt = false;
	
	public SyncManager() {
		busy = false; 
	}

	public SyncManager(Activity activity) {
		this.activity = activity;
		busy = false;
	}

	/**
	 * Drops the references without dismissing the dialog. After this, SyncTask's progress and
	 * post-execute callbacks see a null activity and skip their UI work.
	 */
	public void destroy(){
		try{
			this.activity = null;
			if (this.eldaRexSyncListener != null )
				this.eldaRexSyncListener = null;
			if ( this.progress != null )
				this.progress = null;
		}catch (Exception ex){}
	}

	/**
	 * Builds the task from the application context. Its constructor clears interrupt before it
	 * starts.
	 */
	public void syncMedia(){
		SyncMediaTask mediaTask = new SyncMediaTask(this.activity.getApplicationContext());
		mediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void syncWithServer(){
		SyncWithServerTask syncWithServerTask = new SyncWithServerTask(this.activity.getApplicationContext());
		syncWithServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * SYNC_SOFT is an Integer, so remove picks remove(Object) and drops the marker rather than an
	 * index. This changes the caller's list. Example: [2000, 2006, 2008] becomes [2006, 2008] and
	 * starts a soft SyncTask. Without the marker, the run fully replaces the data.
	 */
	public void syncAll(ArrayList<Integer> syncs){
		if ( syncs.contains(SyncManager.SYNC_SOFT) ) {
			syncs.remove(SyncManager.SYNC_SOFT);
			SyncTask syncTask = new SyncTask(this.activity.getApplicationContext(), syncs, "", true);
			syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			SyncTask syncTask = new SyncTask(this.activity.getApplicationContext(), syncs);
			syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void sync(Context context, int syncId)
	{
		this.sync(context, syncId, "");
	}

	/**
	 * Runs one entity in replace mode, never soft. documentTypes only filters the sales and
	 * payments requests and the local sales and payments deletions.
	 */
	public void sync(Context context, int syncId, String documentTypes){
		ArrayList<Integer> syncs = new ArrayList<>();
		syncs.add(syncId);

		SyncTask syncTask = new SyncTask(context, syncs, documentTypes);
		syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void syncSale(SaleObject saleObject, boolean isNewDocument){
		SyncSaleTask syncSaleTask = new SyncSaleTask(saleObject, isNewDocument);
		syncSaleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void syncPayment(PaymentObject paymentObject, String discountDocument, boolean isNewDocument){
		SyncPaymentTask syncPaymentTask = new SyncPaymentTask(paymentObject, discountDocument, isNewDocument);
		syncPaymentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void syncApprovals(Context context){
		SyncApprovalsTask approvalsTask = new SyncApprovalsTask(context);
		approvalsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setEldaRexSyncListener(EldaRexSyncListener eldaRexSyncListener){
		this.eldaRexSyncListener = eldaRexSyncListener;
	}
	
	/**
	 * Resolves both string resources and hands them to the String overload.
	 */
	private void updateProgressDialog(int title, int body){
		String suggested_title = activity.getApplicationContext().getResources().getString(title);
		String suggested_body = activity.getApplicationContext().getResources().getString(body);
		updateProgressDialog(suggested_title, suggested_body);
	}
	
	/**
	 * Prefixes the body with the sync_progress string filled with current and max. Example:
	 * current 2 and max 5 give that progress line, a newline, then the body text.
	 */
	private void updateProgressDialog(int title, int body, int current, int max){
		String traslated_message = activity.getApplicationContext().getResources().getString(R.string.sync_progress, current, max);
		String suggested_body = activity.getApplicationContext().getResources().getString(body);
		String final_message = String.format("%s\n%s", traslated_message, suggested_body);

		updateProgressDialog(activity.getApplicationContext().getResources().getString(title), final_message);
	}

	/**
	 * The first call creates an indeterminate dialog with this title. Later calls change only the
	 * message, so the title stays as first shown. Any exception, such as from a null activity, is
	 * swallowed.
	 */
	private void updateProgressDialog(final String title, final String body){
		try {
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (progress==null)
						progress = ProgressDialog.show(activity, title, body, true);
					else
						progress.setMessage(body);
				}
			});
		}catch (Exception ex){}

	}

	/**
	 * Creates a non-cancelable indeterminate dialog. SyncMediaTask calls updateProgressDialog
	 * first from the UI thread, so the dialog already exists by then and only its message changes
	 * here.
	 */
	private void startProgressMediaDialog(final String title, final String body){
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (progress==null){
					progress = ProgressDialog.show(activity, title, body);
					progress.setIndeterminate(true);
					progress.setCancelable(false);
					progress.setCanceledOnTouchOutside(false);
				}else {
					progress.setMessage(body);
				}

			}
		});
	}

	/**
	 * When current is 0, the dialog is replaced with a horizontal bar whose maximum is max and
	 * which has a Stop button. Any other value only moves the bar and changes the message.
	 * Exceptions are swallowed.
	 */
	private void updateProgressMediaDialog(final String title, final String body, final int current , final int max) {
		try {
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					if (current==0) {
						progress.dismiss();
						progress = new ProgressDialog(activity);
						progress.setCancelable(false);
						progress.setCanceledOnTouchOutside(false);
						progress.setTitle(title);
						progress.setMessage(body);
						progress.setIndeterminate(false);
						progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progress.setProgress(0);
						progress.setMax(max);
						progress.setButton(DialogInterface.BUTTON_NEGATIVE,activity.getApplicationContext().getResources().getString(R.string.word_stop), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Only raises the flag. The download loop checks it before each
								// file, so the file in progress still finishes.
								interrupt = true;
							}
						});
						progress.show();
					} else {
						progress.setMessage(body);
						progress.setProgress(current);
					}
				}
			});
		} catch (Exception ex) {}
	}
	
	/**
	 * The key joins the enterprise database preference, "SYNC" and the id. Example: a preference
	 * value db1 and id 2006 give "db1-SYNC-2006", so each enterprise database keeps its own
	 * stamps.
	 */
	public static String buildKeyPreference(Context context, int syncPos){
		return String.format("%s-%s-%d", Utility.getSharedPreference(context, Utility.PREFERENCES_DATABASE_ENTERPRISE), "SYNC", syncPos);
	}
	
	private void showDialog(int title){
		showDialog( activity.getApplicationContext().getResources().getString(title));
	}
	
	private void showDialog(String message){
		showDialog(activity.getApplicationContext().getResources().getString(R.string.sync_title), message);
	}
	
	/**
	 * An information dialog whose Accept button only closes it.
	 */
	private void showDialog(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Retry starts a new SyncTask with the task's syncs list. Entities that succeeded were already
	 * removed from that list, so the retry resumes at the failed entity. This constructor passes
	 * soft as false, so a retry runs in replace mode.
	 */
	private void showDialogRetry(final Context context, ResponseObject response, final ArrayList<Integer> syncs){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(activity.getApplicationContext().getResources().getString(R.string.sync_title));
		builder.setMessage(Utility.buildErrorSyncMessage(context, response));
		builder.setPositiveButton(R.string.word_retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SyncTask syncTask = new SyncTask(context, syncs);
				syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Ends a bulk transaction that a streamed list left open, which rolls it back, and closes the
	 * list's parser. Either may be absent.
	 */
	private static void closeStream(DataBaseManager dataBaseManager, boolean bulkStarted, JsonParser jp) {
		if (bulkStarted)
			dataBaseManager.endBulkTransaction();
		if (jp != null) {
			try {
				jp.close();
			} catch (Exception exe) {}
		}
	}

	/**
	 * Downloads the requested entities in a fixed order and stops at the first failure. It returns
	 * an entity-specific error code, or 200 when every requested entity is done.
	 */
	private class SyncTask extends AsyncTask<Void, Integer, ResponseObject> {
		Context context;
		/**
		 * A private copy of the requested ids. Each id is removed once its entity is stored, so
		 * after a failure it holds only the unfinished work that the retry dialog passes on.
		 */
		ArrayList<Integer> syncs = new ArrayList<Integer>();
		String documentTypes = "";
		/**
		 * Set when the server reports a newer app version. The run then ends right after the
		 * company step.
		 */
		String versionAvailable = null;
		/**
		 * Filled from the first progress update with the number of entities still pending. That
		 * number is the total requested, which is the denominator of "position of total".
		 */
		int syncCount = 0;
		boolean soft = false;

		public SyncTask() {
			syncs.add(SyncManager.SYNC_COMPANY);
			syncs.add(SyncManager.SYNC_WAREHOUSES);
			syncs.add(SyncManager.SYNC_CURRENCIES);
			syncs.add(SyncManager.SYNC_PAYMENTTYPES);
			syncs.add(SyncManager.SYNC_SELLERS);
			syncs.add(SyncManager.SYNC_CLIENTS);
			syncs.add(SyncManager.SYNC_SUPPLIERS);
			syncs.add(SyncManager.SYNC_ITEMS);
			syncs.add(SyncManager.SYNC_STOCKS);
			syncs.add(SyncManager.SYNC_SALES);
			syncs.add(SyncManager.SYNC_CHARGES);
			syncs.add(SyncManager.SYNC_PAYMENTS);
		}

		public SyncTask(Context context, ArrayList<Integer> syncs) {
			buildTask(context, syncs, "", false);
		}
		
		public SyncTask(Context context, ArrayList<Integer> syncs, String documentTypes) {
			buildTask(context, syncs, documentTypes, false);
		}

		public SyncTask(Context context, ArrayList<Integer> syncs, String documentTypes, boolean soft) {
			buildTask(context, syncs, documentTypes, soft);
		}

		/**
		 * Copies the caller's list, so later removals do not change the caller's list.
		 */
		private void buildTask(Context context, ArrayList<Integer> syncs, String documentTypes, boolean soft){
			this.context = context;
			this.syncs.addAll(syncs);
			this.documentTypes = documentTypes;
			this.soft = soft;
		}

		@Override
		protected void onPreExecute() {

			// Without an activity there is no keep-screen-on flag and no dialog. The background
			// work still runs.
			if ( activity == null ) return;

			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			updateProgressDialog(R.string.sync_title, R.string.sync_init);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if ( activity == null) return;

			// The values are the entity id and how many entities were pending when it started, the
			// current one included.
			int syncId = values[0];
			int remaining = values[1];

			if ( syncCount == 0 )
				syncCount = remaining;

			// Example: with syncs [2006, 2008, 2010], clients publishes 3 pending, which sets
			// syncCount to 3 and position to 1. Items then publishes 2, giving position 2, and
			// sales publishes 1, giving position 3 of 3.
			int position = (syncCount - remaining) + 1;

			if ( syncId == SYNC_COMPANY )
				updateProgressDialog(R.string.sync_title, R.string.sync_company, position, syncCount);
			else if ( syncId == SYNC_WAREHOUSES)
				updateProgressDialog(R.string.sync_title, R.string.sync_warehouses, position, syncCount);
			else if ( syncId == SYNC_CURRENCIES )
				updateProgressDialog(R.string.sync_title, R.string.sync_currencies, position, syncCount);
			else if ( syncId == SYNC_PAYMENTTYPES)
				updateProgressDialog(R.string.sync_title, R.string.sync_paymenttypes, position, syncCount);
			else if ( syncId == SYNC_SELLERS)
				updateProgressDialog(R.string.sync_title, R.string.sync_seller, position, syncCount);
			else if ( syncId == SYNC_CLIENTS)
				updateProgressDialog(R.string.sync_title, R.string.sync_client, position, syncCount);
			else if ( syncId == SYNC_SUPPLIERS)
				updateProgressDialog(R.string.sync_title, R.string.sync_supplier, position, syncCount);
			else if ( syncId == SYNC_ITEMS)
				updateProgressDialog(R.string.sync_title, R.string.sync_items, position, syncCount);
			else if ( syncId == SYNC_STOCKS)
				updateProgressDialog(R.string.sync_title, R.string.sync_stock, position, syncCount);
			else if ( syncId == SYNC_SALES)
				updateProgressDialog(R.string.sync_title, R.string.sync_sales, position, syncCount);
			else if ( syncId == SYNC_CHARGES)
				updateProgressDialog(R.string.sync_title, R.string.sync_charges, position, syncCount);
			else if ( syncId == SYNC_CHARGES)
				updateProgressDialog(R.string.sync_title, R.string.sync_charges, position, syncCount);
			else if ( syncId == SYNC_PAYMENTS)
				updateProgressDialog(R.string.sync_title, R.string.sync_payments, position, syncCount);
		}

		/**
		 * Each entity block publishes progress, fetches from the server, and on a non-200 reply
		 * replaces the code with the entity's own code and returns. The codes are 601 company, 602
		 * warehouses, 603 currencies, 604 payment types, 605 sellers, 606 clients, 607 suppliers,
		 * 608 items, 611 stock, 609 sales, 612 charges and 613 payments. On success the id is
		 * removed from syncs and the shared stamp is stored under the entity's key.
		 */
		@Override
		protected ResponseObject doInBackground(Void... arg0) {

			if ( busy ) return new ResponseObject(Utility.RESPONSE_TASK_BUSY);
			busy = true;
			// Taken once before any download and stored for every entity that succeeds. A later
			// soft sync therefore asks for changes since this run began.
			String lastSync = String.valueOf(Utility.generateNumberFromDate());
			ArrayList<?> lista;
			ResponseObject response = new ResponseObject();
			
			DataBaseManager dataBaseManager = Utility.getDataBaseInstance(this.context);
			
			if ( syncs.contains(SYNC_COMPANY)){
				try{

					publishProgress(SYNC_COMPANY, syncs.size());

					response = Connection.getCompanyInformation(this.context);

					// The server's code is replaced with 601, which the error message and the
					// retry dialog use to identify the company step.
					if ( response.responseCode != 200 ) {
						response.responseCode = 601;
						return response;
					}

					// The company response list holds the company at index 0, the print
					// definitions at index 1 and an optional JSONObject of settings at index 2.
					lista = (ArrayList<?>) response.object;
					CompanyObject companyObject = (CompanyObject) lista.get(0);
					// The company row is cleared before the logo download and the insert, so a
					// failure between them leaves no company row stored.
					dataBaseManager.clearCompany();

					// The logo URL is built from the server URL preference, "v1", the
					// configuration's clientid and the logo file name. If the download fails, the
					// company is inserted without a logo path.
					String remoteFile = String.format("https://%s/%s/%s/%s", Utility.getSharedPreference(this.context, Utility.PREFERENCES_SERVER_URL), "v1", ConfigurationObject.getCurrent(this.context).clientid, Utility.PRINTER_LOGO);
					ResponseObject logoResponse = Connection.downloadFile(this.context, Utility.PRINTER_LOGO, remoteFile);

					if ( logoResponse.responseCode == 200 && logoResponse.object != null ){
						String imagebitmapPath = (String) logoResponse.object;
						Utility.eldaRexLog("d", "SYNC", "Logo: " + imagebitmapPath);
						companyObject.imagebitmapPath = imagebitmapPath;
					}

					companyObject.insertCompany(this.context);

					//Verifica si existe una versión nueva de la aplicación
					int versionCode = Utility.getVersion(this.context);
					// A local version of 0 skips the check. When the server's version code is
					// higher, the name and code are saved and the 200 company response is returned
					// at once. The print definitions, settings, reports and every other entity are
					// skipped, and onPostExecute shows the update dialog instead of the result.
					if ( versionCode != 0 && versionCode < companyObject.versioncode ){
						Utility.setSharedPreference(context, Utility.PREFERENCES_LASTVERSION_NAME, String.valueOf(companyObject.versionname));
						Utility.setSharedPreference(context, Utility.PREFERENCES_LASTVERSION_CODE, String.valueOf(companyObject.versioncode));
						this.versionAvailable = String.format("v%s (%d)", companyObject.versionname, companyObject.versioncode);
						return response;
					}
					
					//Borra las definiciones de impresión para poder actualizarlas
					dataBaseManager.clearPrintDefinitions();

					ArrayList<PrintDefinitionsObject> definitionsObjects = (ArrayList<PrintDefinitionsObject>) lista.get(1);
					PrintDefinitionsObject printDefinitionsObject;

					for ( int i = 0; i < definitionsObjects.size(); i++ ){

						printDefinitionsObject = definitionsObjects.get(i);

						// Each non-blank header, detail or footer value is fetched as a remote
						// file and replaced by its local path. A failed download leaves the server
						// value in place. Example: document INV with identity 3 gives the local
						// name "INV-F3-header.smp".
						if ( printDefinitionsObject.header.trim().length() > 0 ) {

							ResponseObject headerResponse = Connection.downloadFile(this.context, String.format("%s-F%d-%s", printDefinitionsObject.document, printDefinitionsObject.identity, "header.smp"), printDefinitionsObject.header);

							if ( headerResponse.responseCode == 200 && headerResponse.object != null )
								printDefinitionsObject.header = (String) headerResponse.object;
						}

						if ( printDefinitionsObject.detail.trim().length() > 0 ) {

							ResponseObject detailResponse = Connection.downloadFile(this.context, String.format("%s-F%d-%s", printDefinitionsObject.document, printDefinitionsObject.identity, "detail.smp"), printDefinitionsObject.detail);

							if ( detailResponse.responseCode == 200 && detailResponse.object != null )
								printDefinitionsObject.detail = (String) detailResponse.object;
						}

						if ( printDefinitionsObject.footer.trim().length() > 0 ) {

							ResponseObject footerResponse = Connection.downloadFile(this.context, String.format("%s-F%d-%s", printDefinitionsObject.document, printDefinitionsObject.identity, "footer.smp"), printDefinitionsObject.footer);

							if (footerResponse.responseCode == 200 && footerResponse.object != null)
								printDefinitionsObject.footer = (String) footerResponse.object;

						}

						printDefinitionsObject.insertPrintDefinition(this.context);

					}
					
					// Settings are applied only when the response has a third element.
					if ( lista.size() >= 3 ){
						JSONObject jsonObject = (JSONObject) lista.get(2);

						if ( jsonObject.has("general") ) {

							JSONObject generalJSONObject = jsonObject.getJSONObject("general");

							ConfigurationObject configurationObject = ConfigurationObject.getCurrent(this.context);

							if ( configurationObject == null ) {} else {
								boolean updateConfiguration = false;

								// Each key of "general" is written to the ConfigurationObject
								// field of the same name by reflection. A key with no matching
								// field, or a value of the wrong type, throws and is skipped. The
								// configuration is saved only if at least one field was set.
								Iterator<String> iter = generalJSONObject.keys();
								while ( iter.hasNext() ) {
									String key = iter.next();
									try {
										Field field = configurationObject.getClass().getDeclaredField(key);
										field.setAccessible(true);
										if ( field != null ) {
											field.set(configurationObject, generalJSONObject.get(key));
											updateConfiguration = true;
										}
									}catch (Exception exe){}
								}

								if ( updateConfiguration )
									configurationObject.updateConfiguration(this.context);

							}
						}

						if ( jsonObject.has("documents") ){
							JSONArray jsonArray = jsonObject.getJSONArray("documents");

							for ( int i = 0; i < jsonArray.length(); i++ ){
								JSONObject documentJSONObject = jsonArray.getJSONObject(i);

								String document = documentJSONObject.getString("document");
								// The action defaults to "edit". A document that already has a
								// local transaction is always edited, so "add" creates a new
								// TransactionObject only when none exists.
								String action = "edit";
								if ( documentJSONObject.has("action") )
									action = documentJSONObject.getString("action");

								TransactionObject transactionObject = null;

								// A non-null cursor is taken to mean the document exists, and its
								// first row is loaded.
								Cursor cursor = dataBaseManager.getTransactionFromDocument(this.context, document);
								if ( cursor != null ) {
									cursor.moveToFirst();
									transactionObject = new TransactionObject(this.context, cursor);
									cursor.close();
									action = "edit";
								}

								if ( action.equals("add") && transactionObject == null )
									transactionObject = new TransactionObject();

								// Option keys are copied onto matching TransactionObject fields
								// the same way as the settings. The row is inserted or updated
								// only if at least one field was set.
								if ( documentJSONObject.has("options") ) {
									JSONObject optionsJSONObject = documentJSONObject.getJSONObject("options");

									boolean updateTransaction = false;

									Iterator<String> iterator = optionsJSONObject.keys();
									while ( iterator.hasNext() ) {
										String key = iterator.next();
										try {
											Field field = transactionObject.getClass().getDeclaredField(key);
											field.setAccessible(true);
											if ( field != null ) {
												field.set(transactionObject, optionsJSONObject.get(key));
												updateTransaction = true;
											}
										}catch (Exception exe){}
									}

									if ( updateTransaction ) {
										if ( action.equals("add") )
											transactionObject.insertTransaction(this.context);
										else
											transactionObject.updateTransaction(this.context);
									}

								}

							}

						}
					}

					// A failed report request does not fail the step: the stored reports are then
					// left as they were.
					ResponseObject reportResponse = Connection.getReportList(this.context);

					if(reportResponse.responseCode == 200){
						lista = (ArrayList<?>) reportResponse.object;
						dataBaseManager.clearReports();

						for ( int i = 0; i < lista.size(); i++ ){
							ReportObject reportObject = (ReportObject) lista.get(i);

							reportObject.insertReport(this.context);
						}

						lista.clear();
					}
					
					syncs.remove(SYNC_COMPANY);
					
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_COMPANY), lastSync);
				}catch (Exception ex){
					Utility.logException("SyncTask", ex);
					// If the fetch already failed, its code is kept. An exception after a 200
					// fetch, such as a cast or parse error, becomes 601 carrying the exception.
					if ( response == null || response.responseCode == 200 ){
						response = new ResponseObject(601);
						response.error = ex;
					}
					return response;
				}
			}
			
			if ( syncs.contains(SYNC_WAREHOUSES)){
				try{

					publishProgress(SYNC_WAREHOUSES, syncs.size());

					response = Connection.getWarehouseList(this.context);

					if ( response.responseCode != 200 ) {
						response.responseCode = 602;
						return response;
					}
					
					lista = (ArrayList<?>) response.object;
					// The table is cleared, then rows are inserted one at a time without a bulk
					// transaction. Currencies, payment types and sellers follow the same pattern.
					dataBaseManager.clearWherehouse();
					for ( int i = 0; i < lista.size(); i++ ){
						BoundObject wherehouseObject = (BoundObject) lista.get(i);
						wherehouseObject.insertBound(this.context);
					}
					
					lista.clear();
					
					syncs.remove(SYNC_WAREHOUSES);
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_WAREHOUSES), lastSync);
				}catch (Exception ex){
					Utility.logException("SyncTask", ex);
					if ( response == null || response.responseCode == 200 ) {
						response = new ResponseObject(602);
						response.error = ex;
					}
					return response;
				}
			}
			
			if ( syncs.contains(SYNC_CURRENCIES)){
				try{

					publishProgress(SYNC_CURRENCIES, syncs.size());

					response = Connection.getCurrencyList(this.context);

					if ( response.responseCode != 200 ) {
						response.responseCode = 603;
						return response;
					}
					
					lista = (ArrayList<?>) response.object;
					dataBaseManager.clearCurrency();
					for ( int i = 0; i < lista.size(); i++ ){
						BoundObject currencyObject = (BoundObject) lista.get(i);
						currencyObject.insertBound(this.context);
					}
					
					lista.clear();
					
					syncs.remove(SYNC_CURRENCIES);
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_CURRENCIES), lastSync);
				}catch (Exception ex){
					Utility.logException("SyncTask", ex);
					if ( response == null || response.responseCode == 200 ) {
						response = new ResponseObject(603);
						response.error = ex;
					}
					return response;
				}
			}
			
			if ( syncs.contains(SYNC_PAYMENTTYPES)){
				try{

					publishProgress(SYNC_PAYMENTTYPES, syncs.size());
					
					response = Connection.getPaymentTypeList(this.context);

					if ( response.responseCode != 200 ) {
						response.responseCode = 604;
						return response;
					}

					
					lista = (ArrayList<?>) response.object;
					dataBaseManager.clearPaymentTypes();
					for ( int i = 0; i < lista.size(); i++ ){
						PaymentTypeObject paymentTypeObject = (PaymentTypeObject) lista.get(i);
						paymentTypeObject.insertPaymentType(this.context);
					}
					
					lista.clear();
					
					syncs.remove(SYNC_PAYMENTTYPES);
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_PAYMENTTYPES), lastSync);
				}catch (Exception ex){
					Utility.logException("SyncTask", ex);
					if ( response == null || response.responseCode == 200 ) {
						response = new ResponseObject(604);
						response.error = ex;
					}
					return response;
				}
			}
			
			if ( syncs.contains(SYNC_SELLERS)){
				try{

					publishProgress(SYNC_SELLERS, syncs.size());
					
					// Sellers are fetched as one page, offset 0 with a limit of 999999.
					response = Connection.getSellerList(this.context, 0, 999999);

					if ( response.responseCode != 200 ) {
						response.responseCode = 605;
						return response;
					}
					
					lista = (ArrayList<?>) response.object;
					dataBaseManager.clearSeller();
					for ( int i = 0; i < lista.size(); i++ ){
						BoundObject boundObject = (BoundObject) lista.get(i);
						boundObject.insertBound(this.context);
					}
					
					lista.clear();
					
					syncs.remove(SYNC_SELLERS);
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_SELLERS), lastSync);



				}catch (Exception ex){
					Utility.logException("SyncTask", ex);
					if ( response == null || response.responseCode == 200 ) {
						response = new ResponseObject(605);
						response.error = ex;
					}
					return response;
				}
			}
			
			// Clients are streamed from a downloaded JSON file instead of being loaded as a list.
			// The parser and the open bulk transaction are tracked so the finally block can
			// release them.
			if ( syncs.contains(SYNC_CLIENTS)){
				JsonParser jp = null;
				boolean bulkStarted = false;
				try {

					publishProgress(SYNC_CLIENTS, syncs.size());

					String lastDateSync = Utility.getSharedPreference(this.context, buildKeyPreference(this.context, SYNC_CLIENTS));

					// Soft mode applies only when the run is soft and a stamp exists. Otherwise
					// lastDateSync is null and the full list is requested. Example: a soft run on
					// a device with no stored clients stamp still clears and reloads every client.
					if ( Utility.isEmpty(lastDateSync) || !soft ) lastDateSync = null;

					boolean softsync = false;

					if ( soft && lastDateSync != null ) softsync = true;

					response = Connection.getClientList(this.context, 0, Utility.FETCH_LIMIT_MAX, lastDateSync, true);

					if (response.responseCode != 200) {
						response.responseCode = 606;
						return response;
					}


					// inData becomes true once a 200 responseCode has been read, and inArray once
					// the "clients" key has been reached. Records are parsed only when both are
					// set, so responseCode must come before the array in the file.
					boolean inData = false;
					boolean inArray = false;
					boolean tablesPrepared = false;

					int sAcumulated = 0;

					ArrayList<String> inDataBaseClients = new ArrayList<>();

					JsonFactory f = new JsonFactory();
					// On a 200 reply the response object is the downloaded file, not a parsed
					// list.
					File file = (File) response.object;
					jp = f.createParser(file);

					// start processing tokens
					JsonToken token;
					token = jp.nextToken();

					// The loop stops at the first END_ARRAY it reads itself. Each record's nested
					// content is consumed inside loadFromParser, so that token closes the clients
					// array.
					while (token != JsonToken.END_ARRAY) {
						String fieldName = jp.getCurrentName();

						if ("responseCode".equals(fieldName)) {
							token = jp.nextToken();

							// The value after the responseCode key is read as an int. A non-200
							// value returns 606 with the server code in the error.
							int responseCode = Integer.parseInt(jp.getText());
							if (responseCode != 200) {
								response.responseCode = 606;
								response.object = null;
								response.error = new Exception("Status code = " + String.valueOf(responseCode));
								return response;

							}

							inData = true;

							if ( !tablesPrepared ) {

								// Soft mode prepares temporary tables and collects the stored
								// client category names from column 1, which each record receives.
								// Replace mode deletes all clients and their categories instead.
								if ( softsync ) {
									dataBaseManager.prepareClientTemporalTables();

									DataBaseManager dataBaseManager2 = Utility.getDataBaseInstance(activity.getApplicationContext());
									Cursor cursor = dataBaseManager2.getCategoryList("CELLTYPE_CLIENT");
									if (cursor != null) {
										while (cursor.moveToNext()) {
											inDataBaseClients.add(cursor.getString(1));
										}

										cursor.close();
									}
								} else {
									dataBaseManager.clearClients();
									dataBaseManager.deleteCategories("CELLTYPE_CLIENT");
								}

								tablesPrepared = true;

							}

							// The bulk transaction starts only after the tables are prepared.
							// bulkStarted tells closeStream to end it if anything later throws.
							dataBaseManager.beginBulkTransaction();
							bulkStarted = true;
						}

						if ("clients".equals(fieldName)) {
							inArray = true;
						}

						if (inData && inArray) {
							if (token.equals(JsonToken.START_OBJECT)) {
								sAcumulated++;
								if (sAcumulated % 100 == 0)
									Utility.eldaRexLog("d", "SYNC CLIENTS", "records " + String.valueOf(sAcumulated));

								ClientObject auxClientsObject = new ClientObject();

								// The record reads its own fields and writes itself through the
								// bulk transaction, then hands back the parser so the loop can
								// continue after the record.
								jp = auxClientsObject.loadFromParser(jp, dataBaseManager, inDataBaseClients, softsync);
								jp.currentToken();
							}

						}

						token = jp.nextToken();
					}

					// The transaction is marked successful only if the array was actually reached.
					if (inData && inArray) {
						dataBaseManager.successBulkTransaction();
					}
					// The flag is reset so that closeStream in finally does not end the
					// transaction a second time.
					if (bulkStarted) {
						bulkStarted = false;
						dataBaseManager.endBulkTransaction();
					}

					// The temporary file is deleted only on this success path.
					file.delete();
					Utility.eldaRexLog("d", "SYNC CLIENTS", "records " + String.valueOf(sAcumulated));

					syncs.remove(SYNC_CLIENTS);
					// In soft mode the temporary rows are merged after the transaction is
					// committed, and the stamp is written afterwards.
					if ( softsync ) dataBaseManager.processClientSoftSync();
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_CLIENTS), lastSync);

				} catch (Exception ex) {
					Utility.logException("SyncTask", ex);
					if (response == null || response.responseCode == 200) {
						response = new ResponseObject(606);
						response.error = ex;
					}
					return response;
				} finally {
					closeStream(dataBaseManager, bulkStarted, jp);
				}
			}
			
			if ( syncs.contains(SYNC_SUPPLIERS)){
				try{

					publishProgress(SYNC_SUPPLIERS, syncs.size());

					response = Connection.getSupplierList(this.context, 0, Utility.FETCH_LIMIT_MAX);

					if ( response.responseCode != 200 ) {
						response.responseCode = 607;
						return response;
					}

					lista = (ArrayList<?>) response.object;
					dataBaseManager.clearSupplier();
					// Suppliers are inserted inside one bulk transaction. It is ended in finally
					// whether or not it was marked successful. Stock below works the same way.
					try {
						dataBaseManager.beginBulkTransaction();
						for (int i = 0; i < lista.size(); i++) {
							SupplierObject supplierObject = (SupplierObject) lista.get(i);
							supplierObject.insertBulkSupplier(dataBaseManager);
						}

						dataBaseManager.successBulkTransaction();
					} finally {
						dataBaseManager.endBulkTransaction();
						lista.clear();
					}
					
					syncs.remove(SYNC_SUPPLIERS);
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_SUPPLIERS), lastSync);
				}catch (Exception ex){
					Utility.logException("SyncTask", ex);
					if ( response == null || response.responseCode == 200 ) {
						response = new ResponseObject(607);
						response.error = ex;
					}
					return response;
				}
			}
			
			// Items follow the client path: a soft or full request, streaming from the file,
			// temporary tables or a full delete of items and item categories, then a merge in soft
			// mode. The error code is 608.
			if ( syncs.contains(SYNC_ITEMS)){
				JsonParser jp = null;
				boolean bulkStarted = false;
				try{

					publishProgress(SYNC_ITEMS, syncs.size());

					String lastDateSync = Utility.getSharedPreference(this.context, buildKeyPreference(this.context, SYNC_ITEMS));

					if ( Utility.isEmpty(lastDateSync) || !soft ) lastDateSync = null;

					boolean softsync = false;

					if ( soft && lastDateSync != null ) softsync = true;

					response = Connection.getItemList(this.context, 0, Utility.FETCH_LIMIT_MAX, lastDateSync, true);

					if ( response.responseCode != 200 ) {
						response.responseCode = 608;
						return response;
					}

					boolean inData = false;
					boolean inArray = false;
					boolean tablesPrepared = false;

					int sAcumulated = 0;

					ArrayList<String> inDataBaseItems = new ArrayList<>();

					JsonFactory f = new JsonFactory();
					File file = (File) response.object;
					jp = f.createParser(file);

					// start processing tokens
					JsonToken token;
					token = jp.nextToken();

					while (token != JsonToken.END_ARRAY) {
						String fieldName = jp.getCurrentName();

						if ("responseCode".equals(fieldName)) {
							token = jp.nextToken();

							int responseCode = Integer.parseInt(jp.getText());
							if (responseCode != 200) {
								response.responseCode = 608;
								response.object = null;
								response.error = new Exception("Status code = " + String.valueOf(responseCode));
								return response;

							}

							inData = true;

							if ( !tablesPrepared ) {

								if ( softsync ) {
									dataBaseManager.prepareItemTemporalTables();

									DataBaseManager dataBaseManager2 = Utility.getDataBaseInstance(activity.getApplicationContext());
									Cursor cursor = dataBaseManager2.getCategoryList("CELLTYPE_ITEM");
									if (cursor != null) {
										while (cursor.moveToNext()) {
											inDataBaseItems.add(cursor.getString(1));
										}

										cursor.close();
									}
								} else {
									dataBaseManager.clearItems();
									dataBaseManager.deleteCategories("CELLTYPE_ITEM");
								}

								tablesPrepared = true;

							}

							dataBaseManager.beginBulkTransaction();
							bulkStarted = true;
						}

						if ("items".equals(fieldName)) {
							inArray = true;
						}

						if (inData && inArray) {
							if (token.equals(JsonToken.START_OBJECT)) {
								sAcumulated++;
								if (sAcumulated % 100 == 0)
									Utility.eldaRexLog("d", "SYNC ITEMS", "records " + String.valueOf(sAcumulated));

								ItemObject auxItemObject = new ItemObject();

								jp = auxItemObject.loadFromParser(jp, dataBaseManager, inDataBaseItems, softsync);
								jp.currentToken();
							}

						}

						token = jp.nextToken();
					}

					if (inData && inArray) {
						dataBaseManager.successBulkTransaction();
					}
					if (bulkStarted) {
						bulkStarted = false;
						dataBaseManager.endBulkTransaction();
					}

					file.delete();
					Utility.eldaRexLog("d", "SYNC ITEMS", "records " + String.valueOf(sAcumulated));

					syncs.remove(SYNC_ITEMS);
					if ( softsync ) dataBaseManager.processItemsSoftSync();
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_ITEMS), lastSync);

				} catch (Exception ex) {
					Utility.logException("SyncTask", ex);
					if ( response == null || response.responseCode == 200 ) {
						response = new ResponseObject(608);
						response.error = ex;
					}
					return response;
				} finally {
					closeStream(dataBaseManager, bulkStarted, jp);
				}
			}

			if ( syncs.contains(SYNC_STOCKS)){
				try{

					publishProgress(SYNC_STOCKS, syncs.size());
					
					response = Connection.getStockList(this.context, 0, Utility.FETCH_LIMIT_MAX);

					if ( response.responseCode != 200 ) {
						response.responseCode = 611;
						return response;
					}
					
					lista = (ArrayList<?>) response.object;
					dataBaseManager.clearStocks();
					try {
						dataBaseManager.beginBulkTransaction();
						for (int i = 0; i < lista.size(); i++) {
							StockObject stockObject = (StockObject) lista.get(i);
							stockObject.insertBulkStock(dataBaseManager);
						}

						dataBaseManager.successBulkTransaction();
					}finally {
						dataBaseManager.endBulkTransaction();
						lista.clear();
					}
					
					syncs.remove(SYNC_STOCKS);
					Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_STOCKS), lastSync);
				}catch (Exception ex){
					Utility.logException("SyncTask", ex);
					if ( response == null || response.responseCode == 200 ) {
						response = new ResponseObject(611);
						response.error = ex;
					}
					return response;
				}
			}
			
			// Sales are paged. Each request starts at offset sAcumulated with limit L, and a page
			// with fewer than L records ends the loop. Example: pages of L, L and fewer than L
			// records request offsets 0, L and 2L, then stop. A page of exactly L records leads to
			// one more request, which returns none and ends the loop.
			if ( syncs.contains(SYNC_SALES)){

				int sLimit = Utility.FETCH_LIMIT_MAX;

				boolean allLoaded = false;
				boolean tablesPrepared = false;
				int sAcumulated = 0;

				// Progress is published once for the whole sales step, before paging starts and
				// outside the try.
				publishProgress(SYNC_SALES, syncs.size());

				String lastDateSync = Utility.getSharedPreference(this.context, buildKeyPreference(this.context, SYNC_SALES));

				if ( Utility.isEmpty(lastDateSync) || !soft ) lastDateSync = null;

				boolean softsync = false;

				if ( soft && lastDateSync != null ) softsync = true;

				while (!allLoaded) {
					JsonParser jp = null;
					boolean bulkStarted = false;
					try {
						Utility.eldaRexLog("d", "SYNC SALES", "offset " + String.valueOf(sAcumulated));
						// documentTypes filters the request. An empty string is passed when a run
						// was not started by sync with document types.
						response = Connection.getSaleList(this.context, "", this.documentTypes, sAcumulated, sLimit, lastDateSync, true);

						if (response.responseCode != 200){
							response.responseCode = 609;
							return response;
						}


						boolean inData = false;
						boolean inArray = false;

						JsonFactory f = new JsonFactory();
						File file = (File) response.object;
						jp = f.createParser(file);

						// start processing tokens
						JsonToken token;
						token = jp.nextToken();

						// Counts this page's records only. The count decides whether another page
						// is needed.
						int auxIndex = 0;

						while (token != JsonToken.END_ARRAY) {
							String fieldName = jp.getCurrentName();

							if ("responseCode".equals(fieldName)) {
								token = jp.nextToken();

								int responseCode = Integer.parseInt(jp.getText());
								if (responseCode != 200) {
									response.responseCode = 609;
									response.object = null;
									response.error = new Exception("Status code = " + String.valueOf(responseCode));
									return response;
								}

								inData = true;

								// Las tablas se preparan una sola vez para todas las páginas
								if (!tablesPrepared) {

									// Replace mode deletes only the synced sales of the requested
									// document types, once before the first page. Soft mode stages
									// the pages in temporary tables.
									if (softsync) dataBaseManager.prepareSalesTemporalTables();
									else dataBaseManager.deleteSalesSynced(this.documentTypes);

									tablesPrepared = true;
								}

								// Each page gets its own bulk transaction, committed before the
								// next page is requested.
								dataBaseManager.beginBulkTransaction();
								bulkStarted = true;
							}

							if ("sales".equals(fieldName)) {
								inArray = true;
							}

							if (inData && inArray) {
								if (token.equals(JsonToken.START_OBJECT)) {
									auxIndex++;
									if (auxIndex % 100 == 0)
										Utility.eldaRexLog("d", "SYNC SALES", "records " + String.valueOf(auxIndex));

									SaleObject auxSaleObject = new SaleObject();

									jp = auxSaleObject.loadFromParser(jp, dataBaseManager, softsync);
									jp.currentToken();
								}

							}

							token = jp.nextToken();
						}

						if (inData && inArray) {
							dataBaseManager.successBulkTransaction();
						}
						if (bulkStarted) {
							bulkStarted = false;
							dataBaseManager.endBulkTransaction();
						}

						file.delete();

						Utility.eldaRexLog("d", "SYNC SALES", "records " + String.valueOf(auxIndex));

						sAcumulated += sLimit;

						if (auxIndex < sLimit)
							allLoaded = true;

					} catch (Exception ex) {
						Utility.logException("SyncTask", ex);
						if (response == null || response.responseCode == 200) {
							response = new ResponseObject(609);
							response.error = ex;
						}
						return response;
					} finally {
						closeStream(dataBaseManager, bulkStarted, jp);
					}

				}

				// A failure while merging soft-synced sales ends the run before the stamp is
				// stored.
				if (softsync) {
					try {
						dataBaseManager.processSaleSoftSync();
					} catch (Exception e) {
						Utility.logException("SyncTask", e);
						response = new ResponseObject(609);
						response.error = e;
						return response;
					}
				}

				// Runs after every page is stored and any soft merge is done, before the sales
				// stamp is written.
				dataBaseManager.cleanLocalSaleDocuments();
				syncs.remove(SYNC_SALES);
				Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_SALES), lastSync);
			}

			// Charges page the same way as sales, with code 612. No document-type filter is used,
			// replace mode clears all charges before the first page, and cleanLocalSaleDocuments
			// runs after every page.
			if ( syncs.contains(SYNC_CHARGES)){

				int sLimit = Utility.FETCH_LIMIT_MAX;

				Boolean allLoaded = false;
				boolean tablesPrepared = false;
				int sAcumulated = 0;

				publishProgress(SYNC_CHARGES, syncs.size());

				String lastDateSync = Utility.getSharedPreference(this.context, buildKeyPreference(this.context, SYNC_CHARGES));

				if ( Utility.isEmpty(lastDateSync) || !soft ) lastDateSync = null;

				boolean softsync = false;

				if ( soft && lastDateSync != null ) softsync = true;

				while ( !allLoaded ) {
					JsonParser jp = null;
					boolean bulkStarted = false;
					try {
						Utility.eldaRexLog("d", "SYNC_CHARGES", "offset = " + String.valueOf(sAcumulated));

						response = Connection.getChargesList(this.context, "", sAcumulated, sLimit, lastDateSync, true);

						if ( response.responseCode != 200 ) {
							response.responseCode = 612;
							return response;
						}

						boolean inData = false;
						boolean inArray = false;

						JsonFactory f = new JsonFactory();
						File file = (File) response.object;
						jp = f.createParser(file);

						// start processing tokens
						JsonToken token;
						token = jp.nextToken();

						int auxIndex = 0;

						while (token != JsonToken.END_ARRAY) {
							String fieldName = jp.getCurrentName();

							if ("responseCode".equals(fieldName)) {
								token = jp.nextToken();

								int responseCode = Integer.parseInt(jp.getText());
								if ( responseCode != 200 ) {
									response.responseCode = 612;
									response.object = null;
									response.error = new Exception("Status code = " + String.valueOf(responseCode));
									return response;
								}

								inData = true;

								if ( !tablesPrepared ) {

									if ( softsync ) dataBaseManager.prepareChargesTemporalTables();
									else dataBaseManager.clearCharges();

									tablesPrepared = true;
								}

								dataBaseManager.beginBulkTransaction();
								bulkStarted = true;
							}

							if ("charges".equals(fieldName))
								inArray = true;

							if ( inData && inArray ) {
								if (token.equals(JsonToken.START_OBJECT)) {
									auxIndex++;
									if (auxIndex % 100 == 0)
										Utility.eldaRexLog("d", "SYNC CHARGES", "records " + String.valueOf(auxIndex));

									ChargesObject auxChargesObject = new ChargesObject();

									jp = auxChargesObject.loadFromParser(jp, dataBaseManager, softsync);
									jp.currentToken();
								}

							}

							token = jp.nextToken();
						}

						if ( inData && inArray ) {
							dataBaseManager.successBulkTransaction();
						}
						if (bulkStarted) {
							bulkStarted = false;
							dataBaseManager.endBulkTransaction();
						}

						file.delete();

						dataBaseManager.cleanLocalSaleDocuments();

						Utility.eldaRexLog("d", "SYNC CHARGES", "records " + String.valueOf(auxIndex));

						sAcumulated += sLimit;

						if ( auxIndex < sLimit )
							allLoaded = true;

					}catch (Exception ex){
						Utility.logException("SyncTask", ex);
						if ( response == null || response.responseCode == 200 ) {
							response = new ResponseObject(612);
							response.error = ex;
						}
						return response;
					} finally {
						closeStream(dataBaseManager, bulkStarted, jp);
					}

				}

				if ( softsync ) {
					try {
						dataBaseManager.processChargesSoftSync();
					}catch (Exception ex){
						Utility.logException("SyncTask", ex);
						response = new ResponseObject(612);
						response.error = ex;
						return response;
					}
				}

				syncs.remove(SYNC_CHARGES);
				Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_CHARGES), lastSync);

			}

			// Payments page like sales, with code 613. Replace mode deletes the synced payments of
			// the requested document types, and cleanLocalPaymentDocuments runs once after all
			// pages.
			if ( syncs.contains(SYNC_PAYMENTS)){

				int sLimit = Utility.FETCH_LIMIT_MAX;

				Boolean allLoaded = false;
				boolean tablesPrepared = false;
				int sAcumulated = 0;

				publishProgress(SYNC_PAYMENTS, syncs.size());

				String lastDateSync = Utility.getSharedPreference(this.context, buildKeyPreference(this.context, SYNC_PAYMENTS));

				if ( Utility.isEmpty(lastDateSync) || !soft ) lastDateSync = null;

				boolean softsync = false;

				if ( soft && lastDateSync != null ) softsync = true;

				while ( !allLoaded ){
					JsonParser jp = null;
					boolean bulkStarted = false;
					try {
						Utility.eldaRexLog("d", "SYNC PAYMENTS", "offset " + String.valueOf(sAcumulated));
						response = Connection.getPaymentsList(this.context, "", this.documentTypes, sAcumulated, Utility.FETCH_LIMIT_MAX, lastDateSync, true);

						if ( response.responseCode != 200 ) {
							response.responseCode = 613;
							return response;
						}

						boolean inData = false;
						boolean inArray = false;

						JsonFactory f = new JsonFactory();
						File file = (File) response.object;
						jp = f.createParser(file);

						// start processing tokens
						JsonToken token;
						token = jp.nextToken();

						int auxIndex = 0;

						while (token != JsonToken.END_ARRAY) {
							String fieldName = jp.getCurrentName();

							if ("responseCode".equals(fieldName)) {
								token = jp.nextToken();

								int responseCode = Integer.parseInt(jp.getText());
								if ( responseCode != 200 ) {
									response.responseCode = 613;
									response.object = null;
									response.error = new Exception("Status code = " + String.valueOf(responseCode));
									return response;
								}

								inData = true;

								if ( !tablesPrepared ) {

									if ( softsync ) dataBaseManager.preparePaymentsTemporalTables();
									else dataBaseManager.deletePaymentsSynced(this.documentTypes);

									tablesPrepared = true;
								}

								dataBaseManager.beginBulkTransaction();
								bulkStarted = true;
							}

							if ("payments".equals(fieldName))
								inArray = true;

							if ( inData && inArray ){
								if (token.equals(JsonToken.START_OBJECT)) {
									auxIndex++;
									if (auxIndex % 100 == 0)
										Utility.eldaRexLog("d", "SYNC PAYMENT", "records " + String.valueOf(auxIndex));

									PaymentObject auxPaymentObject = new PaymentObject();

									jp = auxPaymentObject.loadFromParser(jp, dataBaseManager, softsync);
									jp.currentToken();
								}

							}

							token = jp.nextToken();
						}

						if ( inData && inArray ) {
							dataBaseManager.successBulkTransaction();
						}
						if (bulkStarted) {
							bulkStarted = false;
							dataBaseManager.endBulkTransaction();
						}

						file.delete();

						Utility.eldaRexLog("d", "SYNC PAYMENT", "records " + String.valueOf(auxIndex));

						sAcumulated += sLimit;

						if ( auxIndex < sLimit )
							allLoaded = true;

					}catch (Exception ex){
						Utility.logException("SyncTask", ex);
						if ( response == null || response.responseCode == 200 ) {
							response = new ResponseObject(613);
							response.error = ex;
						}
						return response;
					} finally {
						closeStream(dataBaseManager, bulkStarted, jp);
					}

				}

				if ( softsync ) {
					try {
						dataBaseManager.processPaymentSoftSync();
					}catch (Exception exe){
						Utility.logException("SyncTask", exe);
						response = new ResponseObject(613);
						response.error = exe;
						return response;
					}
				}

				dataBaseManager.cleanLocalPaymentDocuments();
				syncs.remove(SYNC_PAYMENTS);
				Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_PAYMENTS), lastSync);

			}

			// Entities not in the list are skipped without contacting the server. Each requested
			// entity has either returned early or been stored by this point.
			return new ResponseObject(200);
			
		}
		
		@Override
		protected void onPostExecute(ResponseObject result) {
			
			// A task rejected as busy leaves busy set, because the running task still owns it and
			// clears it itself.
			if ( result.responseCode == Utility.RESPONSE_TASK_BUSY ) return;

			busy = false;
			
			// With no activity the run ends here: no dialog is shown and the listener is not
			// called.
			if ( activity == null ) return;
			
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
			if ( progress != null ) {
				progress.dismiss();
				progress = null;
			}

			// An available update takes priority: the update dialog replaces the success or error
			// dialog, and the listener is not called.
			if ( this.versionAvailable != null ) Utility.showUpdateDialog(activity, this.versionAvailable);
			else {

				if ( result.responseCode == Utility.RESPONSE_TASK_BUSY ) return;

				if ( result.responseCode == Utility.RESPONSE_TASK_SUCCESS ) {

					if ( versionAvailable == null )
						showDialog( R.string.sync_success );

					// syncCount stays 0 if no progress was published, for example with an empty
					// list. Only a run that started with all twelve entities stores the current
					// date under the smart-sync or full-sync monitor key, chosen by soft.
					if ( this.syncCount == SYNC_ENTITIES_COUNT ){
						Utility.setSharedPreference(activity.getApplicationContext(), (this.soft ? Utility.MONITORS_SMARTSYNC : Utility.MONITORS_FULLSYNC), Utility.getCurrentDate());
					}

					if ( eldaRexSyncListener != null ){

						// The listener always receives a new 200 response without an object.
						result = new ResponseObject(200);

						eldaRexSyncListener.OnSyncComplete(result);
					}

				}else{
					
					// Errors that are NullPointerExceptions are shown as a fixed
					// connection-problem message instead of the exception text.
					if ( result.error instanceof NullPointerException )
						result.error = new Exception("Hubo un problema en la comunicación con el servidor. Revise su conexión a internet y vuelva a intentarlo. Si el problema persiste contacte al administrador.");

					showDialogRetry(context, result, syncs);
				}

			}


		}

	}
	
	/**
	 * Sends one sale to the server and stores the server's copy locally. A new document is still
	 * created locally from the app's own data when the send fails.
	 */
	private class SyncSaleTask extends AsyncTask<Void, Integer, ResponseObject> {

		SaleObject saleObject;
		boolean isNewDocument;
		/**
		 * Records whether a local document was written. onPostExecute creates it from saleObject
		 * for a new document when this is still false.
		 */
		boolean localDocumentCreated;

		public SyncSaleTask(SaleObject saleObject, boolean isNewDocument) {

			this.saleObject = saleObject;
			this.isNewDocument = isNewDocument;

			this.localDocumentCreated = false;
		}
		
		@Override
		protected void onPreExecute() {
			
			if ( eldaRexSyncListener != null )
				eldaRexSyncListener.OnSyncStart();

		}

		/**
		 * A non-200 reply returns 610 before anything is stored locally, so a new sale is then
		 * created in onPostExecute.
		 */
		@Override
		protected ResponseObject doInBackground(Void... arg0) {

			if ( busy ) return new ResponseObject(Utility.RESPONSE_TASK_BUSY);
			busy = true;
			
			DataBaseManager dataBaseManager = Utility.getDataBaseInstance(activity.getApplicationContext());
			
			try{
				
				ResponseObject response = Connection.syncSale(activity.getApplicationContext(), saleObject);

				if ( response.responseCode != 200){
					if ( response == null ) return new ResponseObject(610);
					else {
						response.responseCode = 610;
						return response;
					}
				}

				String transactionType = dataBaseManager.getTransactionTypeFromDocument(activity.getApplicationContext(), saleObject.document);
				// After a refund with related documents, the first related billing document is
				// fetched again by identity and its local copy updated. The local reference is
				// kept when the server returns none.
				if (transactionType.equals("TRANSACTION_TYPE_SALE_REFUND") && saleObject.relatedDocuments.size() > 0){
					SaleObject billingObject = saleObject.relatedDocuments.get(0);
					ResponseObject billingResponse = Connection.getSaleList(activity.getApplicationContext(), billingObject.identity, 0, Utility.FETCH_LIMIT_MAX);
					if ( billingResponse.responseCode == 200 && billingResponse.object != null ){
						ArrayList<?> billingSales = (ArrayList<?>) billingResponse.object;
						SaleObject fetchedBillingObject = (SaleObject) billingSales.get(0);
						if (Utility.isEmpty(fetchedBillingObject.reference)) fetchedBillingObject.reference = billingObject.reference;
						SaleObject saleObjectTemp = new SaleObject(fetchedBillingObject);
						saleObjectTemp.updateDocument(activity.getApplicationContext(), "TRANSACTION_TYPE_SALE_BILLING");
					}
				}

				// statusCode is separate from responseCode. A 200 means the server's copy replaces
				// saleObject and is created or updated locally. A 506 with an object is treated as
				// a duplicate: the local copy is updated and responseCode becomes 506, so the
				// listener gets OnSyncDuplicate. Any other status stores the local data for a new
				// document only.
				if ( response.statusCode == 200 && response.object != null ) {

					SaleObject savedObject = (SaleObject) response.object;

					// The local reference is kept when the server's copy has none.
					if (Utility.isEmpty(savedObject.reference)) savedObject.reference = saleObject.reference;

					savedObject = new SaleObject(savedObject);

					saleObject = savedObject;

					if (isNewDocument) savedObject.createDocument(activity.getApplicationContext(), "TRANSACTION_TYPE_SALE_BILLING", false);
					else savedObject.updateDocument(activity.getApplicationContext(), "TRANSACTION_TYPE_SALE_BILLING", false);

					localDocumentCreated = true;

				} else if ( response.statusCode == 506 && response.object != null ) {

					SaleObject savedObject = (SaleObject) response.object;

					if (Utility.isEmpty(savedObject.reference)) savedObject.reference = saleObject.reference;

					savedObject = new SaleObject(savedObject);

					saleObject = savedObject;

					savedObject.updateDocument(activity.getApplicationContext(), "TRANSACTION_TYPE_SALE_BILLING", false);

					localDocumentCreated = true;
					response.responseCode = 506;

				}else if ( isNewDocument ) {
					saleObject.createDocument(activity.getApplicationContext(), "TRANSACTION_TYPE_SALE_BILLING");
					localDocumentCreated = true;
				}

				return response;
				
			}catch (Exception ex){
				// An exception returns 610. If no local document was written yet, onPostExecute
				// creates it for a new sale.
				Utility.logException("SyncTask", ex);
				return new ResponseObject(610);
			}
			
		}
		
		@Override
		protected void onPostExecute(ResponseObject result) {

			if ( result.responseCode == Utility.RESPONSE_TASK_BUSY ) return;

			busy = false;

			// This runs on the UI thread and covers every path where a new sale was not stored,
			// including failures and exceptions.
			if ( isNewDocument && !localDocumentCreated ) {
				saleObject.createDocument(activity.getApplicationContext(), "TRANSACTION_TYPE_SALE_BILLING");
				localDocumentCreated = true;
			}

			// Example: a 200 result with a null object goes to OnSyncFail. Only 200 or 506 with an
			// object reach OnSyncComplete or OnSyncDuplicate.
			if ( eldaRexSyncListener != null ){
				if ( result.responseCode == 200 && result.object != null )
					eldaRexSyncListener.OnSyncComplete(result);
				else if (result.responseCode == 506 && result.object != null )
					eldaRexSyncListener.OnSyncDuplicate(result);
				else eldaRexSyncListener.OnSyncFail(result);
			}

		}

	}

	/**
	 * Sends one payment, refreshes the charges of the invoices it pays, and stores the server's
	 * payment documents locally. It falls back to a local document for new payments the same way
	 * SyncSaleTask does.
	 */
	private class SyncPaymentTask extends AsyncTask<Void, Integer, ResponseObject> {

		PaymentObject paymentObject;
		String discountDocument;
		boolean isNewDocument;
		boolean localDocumentCreated;

		public SyncPaymentTask(PaymentObject paymentObject, String discountDocument, boolean isNewDocument) {
			this.paymentObject = paymentObject;
			this.discountDocument = discountDocument;
			this.isNewDocument = isNewDocument;

			this.localDocumentCreated = false;
		}

		@Override
		protected void onPreExecute() {

			if ( eldaRexSyncListener != null )
				eldaRexSyncListener.OnSyncStart();

		}

		@Override
		protected ResponseObject doInBackground(Void... arg0) {

			if ( busy ) return new ResponseObject(Utility.RESPONSE_TASK_BUSY);
			busy = true;

			DataBaseManager dataBaseManager = Utility.getDataBaseInstance(activity.getApplicationContext());

			try{

				ResponseObject response = Connection.syncPayment(activity.getApplicationContext(), paymentObject, discountDocument);

				if ( response.responseCode ==  200){

					ArrayList<DetailPaymentObject> detailPaymentObjects = paymentObject.details;

					// Joins the related invoice identities with commas. Example: details for
					// invoices 15 and 22 give "15,22".
					String invoiceIdentities = "";
					for ( int i = 0; i < detailPaymentObjects.size(); i++ ) {
						DetailPaymentObject detailPaymentObject = detailPaymentObjects.get(i);
						invoiceIdentities = invoiceIdentities.length() == 0 ? String.format("%s", detailPaymentObject.relatedDocument.identity) : String.format("%s,%s", invoiceIdentities, detailPaymentObject.relatedDocument.identity);
					}

					// Charges are fetched for just those invoices in one page with no date filter.
					// A failure returns 612 even though the payment was already accepted.
					ResponseObject chargesResponse = Connection.getChargesList(activity.getApplicationContext(), invoiceIdentities, 0, Utility.FETCH_LIMIT_MAX, null, false);

					if ( chargesResponse.responseCode == 200 ){

						ArrayList<?> charges = (ArrayList<?>) chargesResponse.object;

						//Eliminando todos los cargos anteriores para solo dejar los actualizados después del pago enviado
						for ( int i = 0; i < charges.size(); i++ ){
							// Each charge the server returned is deleted locally and then inserted
							// again in one bulk transaction, so the local rows match the server's.
							ChargesObject chargesObject = (ChargesObject) charges.get(i);
							chargesObject.deleteCharge(activity.getApplicationContext());
						}

						//Insertando los cargos actualizados después del pago enviado.
						try{
							dataBaseManager.beginBulkTransaction();

							for ( int i = 0; i < charges.size(); i++ ){
								ChargesObject chargesObject = (ChargesObject) charges.get(i);
								chargesObject.insertBulkCharges(dataBaseManager, false);
							}

							dataBaseManager.successBulkTransaction();
						}finally {
							dataBaseManager.endBulkTransaction();
							charges.clear();
						}

					}else {
						return new ResponseObject(612);
					}

				}else {
					// A non-200 payment reply becomes 613.
					if ( response == null ) return new ResponseObject(613);
					else {
						response.responseCode = 613;
						return response;
					}
				}

				if ( response.statusCode == 200 && response.object != null ) {

					// The reply holds a list of payments. The first replaces paymentObject,
					// keeping the local reference if the server's is empty, and is created or
					// updated depending on isNewDocument.
					ArrayList<?> paymentObjects = (ArrayList<?>) response.object;
					PaymentObject fetchedFirstObject = (PaymentObject) paymentObjects.get(0);
					if ( Utility.isEmpty(fetchedFirstObject.reference) ) fetchedFirstObject.reference = paymentObject.reference;
					paymentObject = new PaymentObject(fetchedFirstObject);

					if ( isNewDocument ) {
						paymentObject.createDocument(activity.getApplicationContext());
						localDocumentCreated = true;
					}
					else {
						paymentObject.updateDocument(activity.getApplicationContext());
						localDocumentCreated = true;
					}

					for ( int i = 1; i < paymentObjects.size(); i++ ){
						PaymentObject otherPaymentObject = (PaymentObject) paymentObjects.get(i);
						// The remaining payments are upserted. A non-null cursor from the identity
						// and reference lookup counts as existing and leads to an update;
						// otherwise the payment is created.
						Cursor cursor = Utility.getDataBaseInstance(activity.getApplicationContext()).getPaymentDocument(otherPaymentObject.identity, otherPaymentObject.reference);
						if ( cursor != null ){
							cursor.close();
							otherPaymentObject.updateDocument(activity.getApplicationContext());
						} else {
							otherPaymentObject.createDocument(activity.getApplicationContext());
						}
					}

				} else if ( response.statusCode == 506 && response.object != null ) {

					// For a duplicate, the first payment updates the local document, and the loop
					// then upserts every payment in the list, the first included. responseCode 506
					// routes the result to OnSyncDuplicate.
					ArrayList<?> paymentObjects = (ArrayList<?>) response.object;
					PaymentObject fetchedFirstObject = (PaymentObject) paymentObjects.get(0);
					if ( Utility.isEmpty(fetchedFirstObject.reference) ) fetchedFirstObject.reference = paymentObject.reference;
					paymentObject = new PaymentObject(fetchedFirstObject);
					paymentObject.updateDocument(activity.getApplicationContext());
					localDocumentCreated = true;
					response.responseCode = 506;

					for ( int i = 0; i < paymentObjects.size(); i++ ){
						PaymentObject otherPaymentObject = (PaymentObject) paymentObjects.get(i);
						Cursor cursor = Utility.getDataBaseInstance(activity.getApplicationContext()).getPaymentDocument(otherPaymentObject.identity, otherPaymentObject.reference);
						if ( cursor != null ){
							cursor.close();
							otherPaymentObject.updateDocument(activity.getApplicationContext());
						} else {
							otherPaymentObject.createDocument(activity.getApplicationContext());
						}
					}

				}else if ( isNewDocument ) {
					// For any other status, a new payment is stored from local data and its local
					// charges refreshed.
					paymentObject.createDocument(activity.getApplicationContext());
					paymentObject.refreshLocalCharges(activity.getApplicationContext());
					localDocumentCreated = true;
				}

				return response;

			}catch (Exception ex){
				Utility.logException("SyncTask", ex);
				return new ResponseObject(613);
			}

		}

		@Override
		protected void onPostExecute(ResponseObject result) {

			if ( result.responseCode == Utility.RESPONSE_TASK_BUSY ) return;

			busy = false;

			// A new payment not stored during doInBackground is created here and its local charges
			// refreshed.
			if ( isNewDocument && !localDocumentCreated ) {
				paymentObject.createDocument(activity.getApplicationContext());
				paymentObject.refreshLocalCharges(activity.getApplicationContext());
			}

			if ( eldaRexSyncListener != null ){
				if ( result.responseCode == 200 && result.object != null )
					eldaRexSyncListener.OnSyncComplete(result);
				else if (result.responseCode == 506 && result.object != null )
					eldaRexSyncListener.OnSyncDuplicate(result);
				else eldaRexSyncListener.OnSyncFail(result);
			}

		}

	}

	/**
	 * Refreshes the approval users and sends each locally stored approval request to the server.
	 * Requests the server reports as agreed or cancelled are removed locally.
	 */
	private class SyncApprovalsTask extends AsyncTask<Void, Integer, ResponseObject> {

		private Context context;

		public SyncApprovalsTask(Context context){
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

			if ( eldaRexSyncListener != null )
				eldaRexSyncListener.OnSyncStart();

		}

		@Override
		protected ResponseObject doInBackground(Void... arg0) {

			if ( busy ) return new ResponseObject(Utility.RESPONSE_TASK_BUSY);
			busy = true;

			DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);

			Cursor cursor = null;

			try{

				// A failed user request returns 614 before anything local changes.
				ResponseObject approvalUsersResponse = Connection.getApprovalUserList(context);

				if ( approvalUsersResponse.responseCode != 200 )
					return new ResponseObject(614);

				ArrayList<?> approvalUsers = (ArrayList<?>) approvalUsersResponse.object;

				dataBaseManager.clearApprovalUsers();
				for ( int position = 0; position < approvalUsers.size(); position++){
					ApprovalUsers approvalUser = (ApprovalUsers) approvalUsers.get(position);
					approvalUser.insertApprovalUser(context);
				}
				// This empties the same list object that approvalUsersResponse holds, so the
				// listener later receives a 200 response with an empty list.
				approvalUsers.clear();

				cursor = dataBaseManager.getApprovalRequestList();

				if ( cursor != null ){

					// One server call is made per request. A non-200 reply leaves that request
					// stored for the next run.
					while ( cursor.moveToNext() ){

						ApprovalObject approvalObject = new ApprovalObject(cursor);

						ResponseObject approvalObjectResponse = Connection.syncApprovals(context, approvalObject);

						if ( approvalObjectResponse.responseCode == 200 ){

							ApprovalObject approvalObjectResult = new ApprovalObject((ApprovalObject) approvalObjectResponse.object);
							// The local documentreference is copied onto the server's result
							// before a possible delete.
							approvalObjectResult.documentreference = approvalObject.documentreference;
							if ( approvalObjectResult.status.equals("agree") || approvalObjectResult.status.equals("cancel") )
								approvalObjectResult.deleteApproval(context);

						}
					}

					cursor.close();
				}

				// Returning the user response, which is 200 with a non-null object, sends the
				// result to OnSyncComplete.
				return approvalUsersResponse;

			}catch (Exception ex){
				Utility.logException("SyncTask", ex);
				return new ResponseObject(614);
			}finally {
				if ( cursor != null ) cursor.close();
			}

		}

		@Override
		protected void onPostExecute(ResponseObject result) {

			if ( result.responseCode == Utility.RESPONSE_TASK_BUSY ) return;

			busy = false;

			if ( eldaRexSyncListener != null ){
				if ( result.responseCode == 200 && result.object != null )
					eldaRexSyncListener.OnSyncComplete(result);
				else if (result.responseCode == 506 && result.object != null )
					eldaRexSyncListener.OnSyncDuplicate(result);
				else eldaRexSyncListener.OnSyncFail(result);
			}

		}


	}

	/**
	 * Asks the server for each entity's last-change stamp and starts a SyncTask for the entities
	 * whose stored stamp is older. Otherwise it reports completion.
	 */
	private class SyncWithServerTask extends AsyncTask<Void, Integer, ResponseObject> {

		private Context context;

		public SyncWithServerTask(Context context){
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

			// The screen stays on and the check dialog stays open. The follow-up SyncTask updates
			// that same dialog instead of creating a new one.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			updateProgressDialog(R.string.sync_title, R.string.sync_check);

		}

		@Override
		protected ResponseObject doInBackground(Void... arg0) {

			if ( busy ) return new ResponseObject(Utility.RESPONSE_TASK_BUSY);
			busy = true;

			try{

				return Connection.getSyncWithServer(this.context);

			}catch (Exception ex){
				Utility.logException("SyncWithServerTask", ex);
				// An exception becomes 615, which onPostExecute passes to OnSyncFail.
				return new ResponseObject(615);
			}

		}

		@Override
		protected void onPostExecute(ResponseObject result) {

			if ( result.responseCode == Utility.RESPONSE_TASK_BUSY ) return;

			busy = false;

			if ( result.responseCode == 200 && result.object != null ){

				ArrayList<Integer> syncs = new ArrayList<>();

				// The object maps entity ids to server stamp strings. Entries are removed from the
				// map as they are read.
				HashMap<Integer, String> lastsyncs = (HashMap<Integer, String>) result.object;
				Iterator iterator = lastsyncs.entrySet().iterator();

				while ( iterator.hasNext() ){

					Map.Entry<Integer, String> pair = (Map.Entry<Integer, String>) iterator.next();

					String serverMonitor = pair.getValue();

					long serverDate = 0;

					// An empty server stamp counts as 0, so that entity is never stale.
					if ( serverMonitor.length() > 0 )
						serverDate = Long.valueOf(serverMonitor);

					Integer key = pair.getKey();
					String appMonitor = Utility.getSharedPreference(context, SyncManager.buildKeyPreference(context, key));
					long appDate = 0;
					// A stored stamp shorter than 14 characters, including an empty one, counts as
					// 0. Example: no local stamp and a non-empty positive server stamp adds the
					// entity.
					if ( appMonitor.length() >= 14 ) appDate = Long.valueOf(appMonitor);

					if(appDate < serverDate)
						syncs.add(key);

					iterator.remove();
				}

				// Ids are sorted ascending.
				Collections.sort(syncs);

				if ( syncs.size() > 0 ){

					boolean soft = false;
					ConfigurationObject configurationObject = ConfigurationObject.getCurrent(activity.getApplicationContext());
					// Soft mode follows the configuration's softsync value. Only 1 turns it on.
					if ( configurationObject.softsync == 1 ) soft=true;

					// busy was cleared above, so this SyncTask is not rejected.
					SyncTask syncTask = new SyncTask(context, syncs, "", soft);
					syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} else {

					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					if ( progress != null ) {
						progress.dismiss();
						progress = null;
					}

					// Nothing is stale: the dialog is closed and the listener gets a 200 result
					// with no object.
					if ( eldaRexSyncListener != null ) {
						ResponseObject responseObject = new ResponseObject(200);
						eldaRexSyncListener.OnSyncComplete(responseObject);
					}

				}

			} else {

				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				if ( progress != null ) {
					progress.dismiss();
					progress = null;
				}

				// Only the response code is passed on; the original error and object are dropped.
				if ( eldaRexSyncListener != null ) {
					ResponseObject syncResponse = new ResponseObject(result.responseCode);
					eldaRexSyncListener.OnSyncFail(syncResponse);
				}

			}

		}

	}

	/**
	 * Fetches the media list changed since the last media stamp, merges it through temporary
	 * tables, deletes the files of removed media, and downloads pending files, showing a
	 * cancellable progress bar.
	 */
	private class SyncMediaTask extends AsyncTask<Void, Integer, ResponseObject> {

		/**
		 * Initialised when the task is constructed, so the manager's activity must be set by then.
		 */
		private String syncMediaDownloadString = activity.getApplicationContext().getResources().getString(R.string.sync_media_downloading);
		private Context context;
		private DataBaseManager dataBaseManager;
		/**
		 * Shared between the download loop and the remaining-time callback, which publishes them.
		 */
		private int current = 0;
		private int max = 0;

		public SyncMediaTask(Context context){
			this.context = context;
			this.dataBaseManager = Utility.getDataBaseInstance(context);
			// Clears any Stop request left over from an earlier media run.
			interrupt = false;
		}

		@Override
		protected void onPreExecute() {

			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			updateProgressDialog(R.string.sync_title, R.string.sync_check);

			startProgressMediaDialog(activity.getApplicationContext().getResources().getString(R.string.sync_media_title), activity.getApplicationContext().getResources().getString(R.string.sync_media_loading));
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			if ( activity == null) return;

			// The values are files processed, the total to download and the estimated seconds
			// left. 0 seconds leaves out the remaining-time line.
			int current = values[0];
			int max = values[1];
			int seconds = values[2];

			String syncMediaBody = syncMediaDownloadString;
			if ( seconds != 0 )
				syncMediaBody += "\n" + activity.getApplicationContext().getResources().getString(R.string.sync_media_downloading_remaining, Utility.secondsFormatter(context, seconds));

			Utility.eldaRexLog("d", "SYNC MEDIAS", "current + max " + String.valueOf(current) + " " + String.valueOf(max));

			// The first update, with current 0, switches the dialog to a horizontal bar with a
			// Stop button.
			updateProgressMediaDialog(activity.getApplicationContext().getResources().getString(R.string.sync_media_title), syncMediaBody, current, max);
		}

		@Override
		protected ResponseObject doInBackground(Void... arg0) {

			if ( busy ) return new ResponseObject(Utility.RESPONSE_TASK_BUSY);
			busy = true;

			// The company row is read before any work and handed to FTPManager for the downloads.
			CompanyObject companyObject = Utility.getDataBaseInstance(this.context).getCompany();
			String lastSync = String.valueOf(Utility.generateNumberFromDate());
			ResponseObject responseObject = null;

			try{

				String lastDateSync = Utility.getSharedPreference(this.context, buildKeyPreference(this.context, SYNC_MEDIA));

				Utility.eldaRexLog("d", "syncmedia", lastDateSync);

				// With no stored stamp, null is sent and the full media list is requested.
				if (Utility.isEmpty(lastDateSync)) lastDateSync = null;

				responseObject = Connection.getMediaList(this.context, lastDateSync);

				// A non-200 list reply becomes 701.
				if ( responseObject.responseCode != 200){
					responseObject.responseCode = 701;
					return responseObject;
				}

				boolean inData = false;
				boolean inArray = false;
				boolean tablesPrepared = false;

				JsonFactory f = new JsonFactory();
				File file = (File) responseObject.object;
				JsonParser jp = f.createParser(file);

				// start processing tokens
				JsonToken token;
				token = jp.nextToken();

				int auxIndex = 0;

				while (token != JsonToken.END_ARRAY) {
					String fieldName = jp.getCurrentName();

					if ("responseCode".equals(fieldName)) {
						token = jp.nextToken();

						int responseCode = Integer.parseInt(jp.getText());
						if (responseCode != 200) {
							responseObject.responseCode = 701;
							responseObject.object = null;
							responseObject.error = new Exception("Status code = " + String.valueOf(responseCode));
							return responseObject;
						}

						inData = true;

						// Media rows always go through the temporary tables; records are loaded
						// with the soft flag set to true.
						if (!tablesPrepared) {
							this.dataBaseManager.prepareMediaTemporalTables();
							tablesPrepared = true;
						}

						this.dataBaseManager.beginBulkTransaction();
					}

					if ("files".equals(fieldName))
						inArray = true;

					if ( inData && inArray ) {
						if (token.equals(JsonToken.START_OBJECT)) {
							auxIndex++;
							if (auxIndex % 100 == 0)
								Utility.eldaRexLog("d", "SYNC MEDIAS", "records " + String.valueOf(auxIndex));

							MediaObject mediaObject = new MediaObject();
							jp = mediaObject.loadFromParser(jp, dataBaseManager, true);
							jp.currentToken();
						}

					}

					token = jp.nextToken();
				}

				// The bulk transaction is committed and ended only when the "files" array was
				// reached after a 200 responseCode.
				if ( inData && inArray ) {
					this.dataBaseManager.successBulkTransaction();
					this.dataBaseManager.endBulkTransaction();
				}

				file.delete();
				Utility.eldaRexLog("d", "SYNC MEDIAS", "records " + String.valueOf(auxIndex));

				Utility.eldaRexLog("d", "SYNC MANAGE", Utility.getSharedPreference(this.context, Utility.PREFERENCES_DATABASE_ENTERPRISE));

				// The merged list's stamp is stored before any file is downloaded. Downloads that
				// fail are then picked up through getMediaDownloadList on later runs.
				this.dataBaseManager.processMediaSoftSync();
				Utility.setSharedPreference(this.context, buildKeyPreference(this.context, SYNC_MEDIA), lastSync);

				Cursor cursor = this.dataBaseManager.getMediaForDelete();

				if ( cursor != null ) {

					while (cursor.moveToNext()) {

						MediaObject mediaObject = new MediaObject(cursor);

						// Only rows marked deleted have their local file removed, and only when a
						// path is set. Errors while deleting a file are ignored, and
						// deleteMediaMarked then removes the marked rows.
						if ( mediaObject.deleted == 1 )
							try {
								if (mediaObject.path != null && mediaObject.path.length() > 0) {
									File documentFile = new File(mediaObject.path);
									documentFile.delete();
								}
							} catch (Exception exe) {
							}

					}

					cursor.close();

					this.dataBaseManager.deleteMediaMarked();
				}

				//Descargando los archivos pendientes
				cursor = this.dataBaseManager.getMediaDownloadList();

				if ( cursor != null ) {

					SyncMediaObject syncObject = new SyncMediaObject(this.context);

					FTPManager ftpManager = new FTPManager(companyObject, syncObject.remotesize);

					// The total is the number of pending rows. Publishing current 0 builds the
					// horizontal bar.
					max = cursor.getCount();

					publishProgress(current, max, 0);

					try {

						// Progress is published only from this callback and the initial call
						// above, so the bar moves when a new time estimate arrives.
						ftpManager.setEldaRexTimeRemainingListener(new EldaRexStimatedTimeListener() {
							@Override
							public void onRemainingSecondsChange(long seconds) {
								Utility.eldaRexLog("d", "SYNC", "onSyncManager " + String.valueOf(seconds));
								publishProgress(current, max, (int) seconds);
							}
						});

						ftpManager.startConnection();

						while (cursor.moveToNext()) {

							// A Stop request is checked before each file. It closes the cursor and
							// the connection and returns RESPONSE_TASK_CANCELLED.
							if (interrupt) {
								try {
									cursor.close();
									ftpManager.closeConnection();
									return new ResponseObject(Utility.RESPONSE_TASK_CANCELLED);
								} catch (Exception ex) {
								}
							}

							// The counter goes up before the download, so it counts attempted
							// files.
							current++;

							MediaObject mediaObject = new MediaObject(cursor);

							ResponseObject downloadResponseObject = ftpManager.downloadMedia(mediaObject.generatePath(this.context), mediaObject.source_url);

							// A failed file is skipped. Its row keeps no path and remains in the
							// download list.
							if (downloadResponseObject.responseCode == 200 && downloadResponseObject.object != null) {
								String mPath = (String) downloadResponseObject.object;
								mediaObject.path = mPath;
								mediaObject.updatePathMedia(this.context);
								Utility.eldaRexLog("d", "SYNC", "Media: " + mPath);
							}
						}

						cursor.close();

						ftpManager.closeConnection();
					}catch (Exception ex){
						// An error in the file phase closes the cursor and the connection. The
						// task still returns the list response.
						cursor.close();
						ftpManager.closeConnection();
					}

				}

				// Returns the list response, which is 200 on this path, even if some downloads
				// failed.
				return responseObject;

			}catch (Exception ex){
				Utility.logException("SyncMedias", ex);
				// An exception after the list was fetched returns that list response unchanged. A
				// 701 is built only if the fetch itself threw.
				if ( responseObject == null ) {
					responseObject = new ResponseObject(701);
					responseObject.error = ex;
				}
				return responseObject;
			}

		}

		@Override
		protected void onPostExecute(ResponseObject result) {

			// A busy result leaves the running task's state and dialog alone.
			if ( result.responseCode == Utility.RESPONSE_TASK_BUSY ) return;

			busy = false;

			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if ( progress != null ) {
				progress.dismiss();
				progress = null;
			}

			// A 200 shows the success dialog and calls OnSyncComplete.
			if (result.responseCode == 200){

				showDialog( R.string.sync_success );

				if ( eldaRexSyncListener != null )
					eldaRexSyncListener.OnSyncComplete(result);

			}else{

				// A cancelled run and other failures get different dialogs, and both call
				// OnSyncFail.
				if ( result.responseCode == Utility.RESPONSE_TASK_CANCELLED )
					showDialog(R.string.sync_cancelled);
				else
					showDialog( R.string.sync_error );

				if ( eldaRexSyncListener != null )
					eldaRexSyncListener.OnSyncFail(result);

			}

		}

	}
	
}
