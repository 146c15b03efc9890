/*
 * Turns a sale or a payment into a printable document in one of two ways. The PDF path fills HTML
 * templates, saves them to a file, loads the file in an off-screen WebView, converts the page with
 * PdfPrint and offers the result to a viewer. The text path fills the same kind of template as
 * plain text and writes it over a Bluetooth RFCOMM socket to a stored, paired printer address.
 * Both paths replace %Token% placeholders through replaceAndFormatValues, with detail lines filled
 * by createItem or replaceAndFormatDetailValues. The sale, payment, definitions and isPDF are
 * instance fields set by the entry method, so the last call decides what the later callbacks
 * print.
 */
package com.eldarex.smartseller.managers;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.activities.ActivityBaseEldaRex;
import com.eldarex.smartseller.smartobjects.CompanyObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.PrintDefinitionsObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.EldaRexPrintListener;
import com.eldarex.smartseller.utilities.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PrintDocumentManager {

	/**
	 * Used only by printBillOld's canvas drawing. Only the no-argument constructor creates them,
	 * and destroy sets them back to null.
	 */
	private Paint paintCompanyName;
	private TextPaint paintCompanyData;
	private Paint paintDocumentTitle;
	private Paint paintDocumentNumber;
	private Paint paintDetailTitle;
	private TextPaint paintDetailContent;
	private Paint paintTotalTitles;
	private Paint paintSquareEmpty;
	private Paint paintSquareFilled;

	private Context context;
	/**
	 * Held weakly so a pending print callback doesn't keep a closed activity alive. Each use
	 * checks get() for null and then skips its dialog, progress update or chooser.
	 */
	private WeakReference<Activity> activity;

	/**
	 * Created by printBill or printPayment on KitKat and later. Its page-finished callback starts
	 * the PDF conversion.
	 */
	private WebView webView;
	/**
	 * Most lookups test saleObject first, so a set sale wins over a payment. paymentObject is read
	 * when saleObject is null, and %TaxTotal% alone keys on it directly.
	 */
	private SaleObject saleObject;
	private PaymentObject paymentObject;
	private TransactionObject transactionObject;
	/**
	 * Holds the header and detail template paths and the description width and page line limits
	 * that printBill reads.
	 */
	private PrintDefinitionsObject printDefinitionsObject;

	/**
	 * Added to the items HTML by printBill each time the current page's line budget is exceeded.
	 */
	private final String pageBreak = "<div class=\"page-break\">&nbsp;</div>";
	/**
	 * Only ever set to true, by printBill and printPayment. From then on this instance HTML-escapes every
	 * substituted value, formats money with the currency's own style, and stops expanding %Items%
	 * and inline format blocks.
	 */
	private boolean isPDF = false;
	/**
	 * Bound to the looper of the thread that constructs the manager. This lets showMessage post
	 * toasts there from the Bluetooth worker threads.
	 */
	Handler handler = new Handler();

	/**
	 * Builds only the drawing paints. Context, activity and transaction stay null, so an instance
	 * made this way can only run printBillOld, which receives its own Context.
	 */
	public PrintDocumentManager() {
		paintCompanyName = new Paint();
		paintCompanyName.setTextAlign(Paint.Align.LEFT);
		paintCompanyName.setTypeface(Typeface.DEFAULT_BOLD);
		paintCompanyName.setTextSize(14);

		paintDocumentNumber = new Paint();
		paintDocumentNumber.setTextAlign(Paint.Align.RIGHT);
		paintDocumentNumber.setTypeface(Typeface.DEFAULT_BOLD);
		paintDocumentNumber.setColor(Color.RED);
		paintDocumentNumber.setTextSize(18);

		paintCompanyData = new TextPaint();
		paintCompanyData.setTextAlign(Paint.Align.LEFT);
		paintCompanyData.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		paintCompanyData.setTextSize(10);

		paintSquareEmpty = new Paint();
		paintSquareEmpty.setStyle(Paint.Style.STROKE);
		paintSquareEmpty.setColor(Color.BLACK);
		paintSquareEmpty.setStrokeWidth(2);

		paintSquareFilled = new Paint();
		paintSquareFilled.setStyle(Paint.Style.FILL);
		paintSquareFilled.setColor(Color.GRAY);
		paintSquareFilled.setAlpha(200);

		paintDocumentTitle = new Paint();
		paintDocumentTitle.setTextAlign(Paint.Align.LEFT);
		paintDocumentTitle.setTypeface(Typeface.DEFAULT_BOLD);
		paintDocumentTitle.setTextSize(12);

		paintDetailTitle = new Paint();
		paintDetailTitle.setTextAlign(Paint.Align.LEFT);
		paintDetailTitle.setTypeface(Typeface.DEFAULT_BOLD);
		paintDetailTitle.setTextSize(12);

		paintDetailContent = new TextPaint();
		paintDetailContent.setTextAlign(Paint.Align.LEFT);
		paintDetailContent.setTextSize(12);
	}

	/**
	 * Keeps the application context for files, preferences and toasts, and keeps the activity only
	 * weakly. No paints are created here, so printBillOld needs the other constructor.
	 */
	public PrintDocumentManager(Activity activity, TransactionObject _transactionObject) {
		this.activity = new WeakReference<Activity>(activity);
		context = activity.getApplicationContext();
		transactionObject = _transactionObject;
		// Bluetooth permission is requested up front only when the configured printer passes
		// Utility's printer-model check, because only that printer is driven over Bluetooth.
		if (Utility.isPrinter_Zebra_320(ConfigurationObject.getCurrent(context).printer)) {
			requestBluetoothPermission();
		}
	}

	/**
	 * Releases the paints and detaches both WebView clients, so a late page-finished callback no
	 * longer starts a print job through this instance.
	 */
	public void destroy(){
		this.paintCompanyName = null;
		this.paintCompanyData = null;
		this.paintDocumentTitle = null;
		this.paintDocumentNumber = null;
		this.paintDetailTitle = null;
		this.paintDetailContent = null;
		this.paintTotalTitles = null;
		this.paintSquareEmpty = null;
		this.paintSquareFilled = null;

		if(this.webView != null) {
			this.webView.setWebChromeClient(null);
			this.webView.setWebViewClient(null);
			this.webView = null;
		}
	}

	/**
	 * Renders a sale as HTML and, once the WebView has loaded it, as a PDF. isPDF and saleObject
	 * must be set before the header is formatted, because replaceAndFormatValues reads both.
	 */
	public void printBill(SaleObject saleObject, PrintDefinitionsObject printDefinitionsObject){
		isPDF = true;
		this.saleObject = saleObject;
		this.printDefinitionsObject = printDefinitionsObject;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			webView = new WebView(context);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			settings.setSupportZoom(true);
			settings.setDisplayZoomControls(false);
			settings.setBuiltInZoomControls(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setTextZoom(100);


			webView.zoomOut();
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
				}

			});
			// The PDF is made only after loading completes: onPageFinished hands the rendered view
			// to createWebPrintJob.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView webView, String url) {
					super.onPageFinished(webView, url);
					Utility.eldaRexLog("d", "onPageFinished", "trigger");
					createWebPrintJob(webView);
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
				}
			});
		}

		// In PDF mode the header is formatted in a single pass. Values are HTML-escaped and
		// %Items% stays in place for the loop below to fill.
		String htmlHeader = Utility.getFileFromPath(context, printDefinitionsObject.header);
		htmlHeader = replaceAndFormatValues(htmlHeader);

		// Kept raw and filled once per sale line by createItem.
		String htmlDetail = Utility.getFileFromPath(context, printDefinitionsObject.detail);

		String htmlItems = "";

		// Defaults for the description wrap width and for the line budgets of the first and later
		// pages. A definition value of zero or less keeps the default.
		int maxlengthdescription = 50;
		int linesPerPage = 26;
		int linesPerExtraPage = 36;
		int line = 0;

		if(printDefinitionsObject.descriptionmaxlength > 0){
			maxlengthdescription = printDefinitionsObject.descriptionmaxlength;
		}

		if(printDefinitionsObject.linecountpage > 0){
			linesPerPage = printDefinitionsObject.linecountpage;
		}

		if(printDefinitionsObject.linecountextrapage > 0){
			linesPerExtraPage = printDefinitionsObject.linecountextrapage;
		}

		// Each item counts as one line, or as ceil(length / maxlengthdescription) lines when its
		// description is longer. With width 50, a 120-character description adds 120 / 50 = 2,
		// plus 1 for the remainder of 20, so 3 lines.
		for(int i = 0; i < saleObject.details.size(); i++){
			DetailSaleObject detailSaleObject = saleObject.details.get(i);
			int itemLines = detailSaleObject.description.length();
			if (itemLines > maxlengthdescription){
				line = line + (itemLines / maxlengthdescription) + ((itemLines % maxlengthdescription) > 0 ?  1 : 0);
			} else {
				line++;
			}

			// When the running count passes the budget, a page break goes before this item, the
			// count restarts at zero and later pages use linesPerExtraPage. With the default of 26
			// and single-line items, the 27th item is the first one after the break.
			if (line > linesPerPage) {
				line = 0;
				linesPerPage = linesPerExtraPage;
				htmlItems += pageBreak;
			}

			htmlItems += createItem(htmlDetail, detailSaleObject);
		}

		// Loading the saved file is what fires onPageFinished. If saving failed, nothing is loaded
		// and no PDF is made.
		String html = htmlHeader.replace("%Items%", htmlItems);
		String htmlFilePath = saveHtmlFile(html);
		if(htmlFilePath != null){
			webView.loadUrl(htmlFilePath);
		}
	}

	private String saveHtmlFile(String html) {
		String result = null;
		try {
			String name = UUID.randomUUID().toString() + ".html";
			File file = Utility.getFilePath(context, name);
			FileOutputStream op = new FileOutputStream(file);
			op.write(html.getBytes());
			op.close();
			result = "file://" + file.getPath();
		} catch (Exception e) {
			Utility.logException("saveHtmlFile", e);
		}
		return result;
	}

	/**
	 * Same flow as printBill for a payment, with fewer WebView settings and no page-break
	 * counting.
	 */
	public void printPayment(PaymentObject paymentObject, PrintDefinitionsObject printDefinitionsObject){
		isPDF = true;
		this.paymentObject = paymentObject;
		this.printDefinitionsObject = printDefinitionsObject;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			webView = new WebView(context);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
			settings.setAllowFileAccess(true);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
				}

			});
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView webView, String url) {
					super.onPageFinished(webView, url);
					createWebPrintJob(webView);
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
				}
			});
		}

		// The payment's lines fill %Items% from the detail template, as printBill's items do.
		String html = replaceAndFormatValues(Utility.getFileFromPath(context, printDefinitionsObject.header));
		String htmlFilePath = saveHtmlFile(html.replace("%Items%", replaceAndFormatDetailValues()));
		if(htmlFilePath != null){
			webView.loadUrl(htmlFilePath);
		}
	}

	/**
	 * Escapes HTML special characters only in PDF mode, where the values end up inside HTML. In
	 * text mode, and for null, the value is returned as given.
	 */
	private String htmlText(String value) {
		if (!isPDF || value == null) {
			return value;
		}
		return TextUtils.htmlEncode(value);
	}

	/**
	 * Fills one copy of the detail template for a sale line. %ItemReference% is replaced only when
	 * the line has an item object; otherwise the token stays in the output. %Description% becomes
	 * "[itemid] description", so itemid A1 with description Soap gives "[A1] Soap". Money goes
	 * straight to Utility.getCurrencyWithFormat with the sale currency's style.
	 */
	private String createItem(String rawHtml, DetailSaleObject detailSaleObject){
		String htmlData = new String(rawHtml);
		htmlData = htmlData.replace("%ItemCode%", htmlText(detailSaleObject.itemid));

		if(detailSaleObject.itemObject != null){
			htmlData = htmlData.replace("%ItemReference%", htmlText(detailSaleObject.itemObject.reference));
		}

		htmlData = htmlData.replace("%Quantity%", String.valueOf(detailSaleObject.quantity));
		htmlData = htmlData.replace("%Description%", htmlText(String.format("[%s] %s", detailSaleObject.itemid, detailSaleObject.description)));
		htmlData = htmlData.replace("%Price%", Utility.getCurrencyWithFormat(saleObject.currencyType.boundStyle, detailSaleObject.price));
		htmlData = htmlData.replace("%ItemTotal%", Utility.getCurrencyWithFormat(saleObject.currencyType.boundStyle, detailSaleObject.total));

		return htmlData;
	}

	/**
	 * Converts the loaded page into a US Letter, 600 dpi, colour, margin-free PDF. The file is
	 * named after the document plus Utility.generateNumberFromDate, and is opened for preview when
	 * PdfPrint reports it written.
	 */
	private void createWebPrintJob(WebView webView) {

		PrintManager printManager = (PrintManager) context
				.getSystemService(Context.PRINT_SERVICE);

		// The sale's document name is used when a sale is set; otherwise paymentObject must be
		// non-null.
		String jobName = saleObject != null ? saleObject.document : paymentObject.document;

		PrintAttributes attributes = new PrintAttributes.Builder()
				.setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
				.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
				.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
				.build();

		PdfPrint pdfPrint = new PdfPrint(context, attributes);

		boolean isSaleObject = saleObject != null;
		// The progress dialog appears only for sales and only while the activity is alive. The
		// cast requires the activity to be an ActivityBaseEldaRex.
		if(isSaleObject && (activity != null && activity.get() != null)) {
			((ActivityBaseEldaRex)activity.get()).updateProgressDialog(R.string.document_generate_dialog_title, R.string.document_generate_dialog_content);
		}

		// For example, a document "F-100" gives "F-100_<number>.pdf", where the number comes from
		// Utility.generateNumberFromDate.
		String fileName = String.format("%s_%s.pdf", jobName, Utility.generateNumberFromDate());

		PrintDocumentAdapter printDocumentAdapter = null;

		// From Lollipop on, the adapter gets a job name made of the document name with a fixed
		// prefix; earlier versions use the no-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			printDocumentAdapter = webView.createPrintDocumentAdapter("SmartPOS." + jobName);

		} else {
			printDocumentAdapter = webView.createPrintDocumentAdapter();
		}

		pdfPrint.print(printDocumentAdapter, fileName);

		// When the file is reported, the progress dialog is closed after one second, with any
		// failure there ignored, and the preview opens right away without waiting for that delay.
		pdfPrint.setEldaRexPrintListener(new EldaRexPrintListener() {
			@Override
			public void OnPrintFinished(File file) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if(activity != null && activity.get() != null)
							((ActivityBaseEldaRex)activity.get()).closeProgressDialog();
						} catch (Exception ignored) {
						}
					}
				}, 1000);

				openFilePreview(file);
			}
		});
	}

	/**
	 * Opens the PDF through a chooser of apps that handle application/pdf. NO_HISTORY keeps the
	 * viewer out of the back stack once the user leaves it.
	 */
	private void openFilePreview(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri fileUri = Utility.getUriFromFile(context, file);
		intent.setDataAndType(fileUri, "application/pdf");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// On Nougat and later, read access is set on the intent and also granted explicitly to
		// every package that resolves it, so whichever viewer is picked can read the URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}

		Intent viewPdf = Intent.createChooser(intent, context.getString(R.string.word_openfile));

		// Nothing is started when the activity is gone, and a failure to start is only logged.
		try {
			if(activity != null && activity.get() != null)
			activity.get().startActivity(viewPdf);
		} catch (Exception e) {
			Utility.logException("openFilePreview", e);
		}
	}

	/**
	 * Builds a share intent with the file attached. The document id is the identity when it is
	 * non-empty, else the reference; the subject reads "<transaction title>: <id>", and the
	 * recipient list holds one empty address.
	 */
	private void sendFileFromEmail(File file) {
		String clientName = saleObject != null ? saleObject.client.name : paymentObject.client.name;
		String documentID = saleObject != null ? Utility.isEmpty(saleObject.identity) ? saleObject.reference : saleObject.identity : Utility.isEmpty(paymentObject.identity) ? paymentObject.reference : paymentObject.identity;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s: %s", transactionObject.title, documentID));
		intent.putExtra(Intent.EXTRA_TEXT, "Adjunto se encuentra el documento solicitado.");

		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		if(activity != null && activity.get() != null)
		activity.get().startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.word_sendemail)));
	}

	/**
	 * Sends the filled header template to the stored printer address. The command text is built
	 * once here only to log it, with any failure just logged, and built again on the worker thread
	 * for sending.
	 */
	private void printBluetooth(){
		Toast.makeText(context, "Iniciando impresión del documento", Toast.LENGTH_LONG).show();

		Utility.eldaRexLog("d", "printBluetooth", "request print");

		try {
			String data = buildPrintWithFormat();
			Utility.eldaRexLog("d", "data", data);
		}
		catch (Exception ex) {
			Utility.logException("printBluetooth", ex);
		}

		boolean isSaleObject = saleObject != null;
		ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);
		BluetoothAdapter bluetoothAdapter =
				BluetoothAdapter.getDefaultAdapter();
		final String PrinterBsid = Utility.getSharedPreference(context, Utility.PREFERENCES_PRINTER_ADDRESS);

		// Only a printer that passes Utility's model check is driven. Any other configured printer
		// gets the no-printer-defined dialog instead.
		if(Utility.isPrinter_Zebra_320(configurationObject.printer))
		{
			// Socket work runs on its own thread, and results come back as toasts through
			// showMessage.
			Thread thread = new Thread(new Runnable(){
				public void run() {
					Utility.eldaRexLog("d", "printBluetooth", "Cancel discovery");
					// Discovery is cancelled before connecting and again after closing. The device
					// is looked up by the address that the device picker saved.
					bluetoothAdapter.cancelDiscovery();
					BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(PrinterBsid);
					Utility.eldaRexLog("d", "printBluetooth", "getRemoteDevice");
					OutputStream outputStream = null;
					BluetoothSocket socket = null;
					try {
						// Opens an insecure RFCOMM socket on the first service UUID the device
						// reports, then waits one second after connecting before taking the output
						// stream.
						socket = btDevice.createInsecureRfcommSocketToServiceRecord(btDevice.getUuids()[0].getUuid());
						Utility.eldaRexLog("d", "printBluetooth", "createSocket");
						if(!socket.isConnected()){
							socket.connect();
							Thread.sleep(1000);
							Utility.eldaRexLog("d", "printBluetooth", "connectSocket");
						}
						outputStream = socket.getOutputStream();
						Utility.eldaRexLog("d", "printBluetooth", "getOutputStream");
						Utility.eldaRexLog("d", "printBluetooth", String.format("connected : %s", String.valueOf(socket.isConnected())));

						String cpclData = buildPrintWithFormat();
						Utility.eldaRexLog("d", "cpclData", cpclData);

						// The command text goes out as UTF-8 bytes.
						outputStream.write(cpclData.getBytes("UTF-8"));
						outputStream.close();
						Utility.eldaRexLog("d", "printBluetooth", "end file");
						socket.close();
						bluetoothAdapter.cancelDiscovery();
						Utility.eldaRexLog("d", "printBluetooth", "close socket");
						// A print is counted in the database against the document reference only
						// after the data was written and the socket closed.
						String reference = isSaleObject ? saleObject.reference : paymentObject.reference;
						Utility.getDataBaseInstance(context).insertPrintcount(reference);
						showMessage("Documento enviado a la impresora correctamente");
					}
					catch (IOException e){
						e.printStackTrace();
						String exc = e != null && e.getMessage() != null ? e.getMessage() : "";
						showMessage("Hubo un error intentando imprimir. " + exc);
					}
					catch (InterruptedException e){
						e.printStackTrace();
						String exc = e != null && e.getMessage() != null ? e.getMessage() : "";
						showMessage("Hubo un error intentando imprimir. " + exc);
					}
					catch (Exception e) {
						e.printStackTrace();
						String exc = e != null && e.getMessage() != null ? e.getMessage() : "";
						showMessage("Hubo un error intentando imprimir. " + exc);
					}
				}
			});

			thread.start();
		}
		else{
			// With no live activity the dialog can't be shown, so the call just returns.
			Activity act = null;
			if(activity != null && activity.get() != null)
				act = activity.get();

			if(act == null){
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(R.string.alert_printer_nodefinition_title);
			builder.setMessage(R.string.alert_printer_nodefinition_text);
			builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Builds the text sent to the printer. It starts with a fixed command preamble that includes
	 * the company image data from the database, then five blank lines, then every header template
	 * line filled by replaceAndFormatValues, and it ends with two line ends.
	 */
	private String buildPrintWithFormat() throws FileNotFoundException {

		String startCMD = "! U1 setvar \"device.languages\" \"line_print\"\r\n";
		startCMD += "! U1 ENCODING UTF-8\r\n";
		startCMD += "! U1 JOURNAL\r\n";
		startCMD += "! U1 PW 520\r\n";
		// The company's imagebitmap field is inserted as stored, with no conversion here.
		startCMD += "   ! U1 PCX 20 20 !<"  + Utility.getDataBaseInstance(context).getCompany().imagebitmap + "\r\n";
		startCMD += "! U1 SETLF 18" + "\r\n";
		startCMD += "! U1 SETLP 7 0 24" + "\r\n";

		startCMD += "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n";


		// The header path is opened directly as a file here. A missing file throws
		// FileNotFoundException to the caller.
		String filePath = printDefinitionsObject.header;
		InputStream inputStream = new FileInputStream(new File(filePath));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		try {
			Utility.eldaRexLog("d", "printBluetooth", "begin Writing file");

			String line = "";
			// Lines are formatted one at a time, so a %Token%;commands; block must sit on a single
			// template line. Each line is ended with a bare carriage return.
			do {
				line = reader.readLine();
				if (line != null) {
					line = replaceAndFormatValues(line);
					startCMD = String.format("%s%s\r", startCMD, line);
				}
			} while (line != null);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		startCMD = String.format("%s\r\n\r\n", startCMD);

		return startCMD;
	}

	/**
	 * Uses the same connection steps as printBluetooth but writes only a short fixed text through
	 * convertExtendedAscii, and counts no print.
	 */
	private void configPrinter(){
		Toast.makeText(context, "Iniciando configuraciones", Toast.LENGTH_LONG).show();

		Utility.eldaRexLog("d", "printBluetooth", "config printer");
		ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);
		CompanyObject companyObject = Utility.getDataBaseInstance(context).getCompany();

		BluetoothAdapter bluetoothAdapter =
				BluetoothAdapter.getDefaultAdapter();
		final String PrinterBsid = Utility.getSharedPreference(context, Utility.PREFERENCES_PRINTER_ADDRESS);

		if(Utility.isPrinter_Zebra_320(configurationObject.printer))
		{
			Thread thread = new Thread(new Runnable(){
				public void run() {
					Utility.eldaRexLog("d", "printBluetooth", "Cancel discovery");
					bluetoothAdapter.cancelDiscovery();
					BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(PrinterBsid);
					Utility.eldaRexLog("d", "printBluetooth", "getRemoteDevice");
					OutputStream outputStream = null;
					BluetoothSocket socket = null;
					try {
						socket = btDevice.createInsecureRfcommSocketToServiceRecord(btDevice.getUuids()[0].getUuid());
						Utility.eldaRexLog("d", "printBluetooth", "createSocket");
						if(!socket.isConnected()){
							socket.connect();
							Thread.sleep(1000);
							Utility.eldaRexLog("d", "printBluetooth", "connectSocket");
						}
						outputStream = socket.getOutputStream();
						Utility.eldaRexLog("d", "printBluetooth", "getOutputStream");
						Utility.eldaRexLog("d", "printBluetooth", String.format("connected : %s", String.valueOf(socket.isConnected())));
						// The text is plain ASCII, so each char becomes the byte of the same
						// value.
						outputStream.write(convertExtendedAscii(" SMARTPOS APP "));
						outputStream.close();
						Utility.eldaRexLog("d", "printBluetooth", "end file");
						socket.close();
						bluetoothAdapter.cancelDiscovery();
						Utility.eldaRexLog("d", "printBluetooth", "close socket");
						showMessage("Configuraciones enviadas a la impresora correctamente");
					}
					catch (IOException e){
						e.printStackTrace();
						String exc = e != null && e.getMessage() != null ? e.getMessage() : "";
						showMessage("Hubo un error configurando. " + exc);
					}
					catch (InterruptedException e){
						e.printStackTrace();
						String exc = e != null && e.getMessage() != null ? e.getMessage() : "";
						showMessage("Hubo un error configurando. " + exc);
					}
					catch (Exception e) {
						e.printStackTrace();
						String exc = e != null && e.getMessage() != null ? e.getMessage() : "";
						showMessage("Hubo un error configurando. " + exc);
					}
				}
			});

			thread.start();
		}
		else{
			Activity act = null;
			if(activity != null && activity.get() != null)
				act = activity.get();

			if(act == null){
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(R.string.alert_printer_nodefinition_title);
			builder.setMessage(R.string.alert_printer_nodefinition_text);
			builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Posts the toast with a one-second delay onto the handler's thread, which makes it callable
	 * from the Bluetooth worker threads.
	 */
	private void showMessage(final String message){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}, 1000);
	}

	/**
	 * Shows the toast at once, so the caller must be on a thread with a looper.
	 */
	private void errorPrinting(String message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Turns each char into one byte. Codes below 127 are copied as they are; the others have 256
	 * subtracted before the cast, which keeps the same low eight bits. For example, 'é' (233)
	 * becomes 233 - 256 = -23, the byte 0xE9. Chars above 255 keep only their low eight bits.
	 */
	public byte[] convertExtendedAscii(String text) {
		int length = text.length();
		byte[] value = new byte[length];

		for (int index = 0; index < length; ++index) {
			int c = (int) text.charAt(index);
			if (c < 127) {
				value[index] = (byte) c;
			} else {
				c = c - 256;
				value[index] = (byte) c;
			}
		}
		return value;
	}

	/**
	 * Packs the bitmap at one bit per pixel, most significant bit first, with each row padded to a
	 * whole byte. Each byte is appended as two hex digits after the EG header string; a null
	 * bitmap gives an empty string.
	 */
	private String bitmapToExtendedGraphicString(Bitmap bmp, int x, int y) {

		String result = "";

		if (bmp == null)
			return result;

		int width = bmp.getWidth();
		// For example, a width of 10 leaves 2 over, so 6 padding columns are added and each row
		// takes (10 + 6) / 8 = 2 bytes.
		int leftOver = width % 8;
		int padding = leftOver == 0 ? 0 : 8 - leftOver;
		int byteAmount = (width + padding) / 8;
		int height = bmp.getHeight();

		result = String.format("EG {0} {1} {2} {3} ", byteAmount, height, x, y);

		int pixelValue = 255;
		int pixelGroup = 0;
		int multiplyer = 128;

		for (int locationY = 0; locationY < height; locationY++) {
			for (int locationX = 0; locationX < (width + padding); locationX++) {

				if (locationX < width) {
					int pixel = bmp.getPixel(locationX, locationY);
					// A pixel sets its bit when 255 - pixel / 3 is at least 128. Padding columns
					// are 0 and leave the bit clear.
					pixelValue = 255 - (pixel / 3);

				} else {
					pixelValue = 0;
				}

				if (pixelValue >= 128) {
					pixelGroup = pixelGroup + multiplyer;
				}

				multiplyer = multiplyer >> 1;

				// After eight columns the byte is written and the mask restarts at 128. The
				// padding makes every row end on a byte boundary.
				if (multiplyer == 0) {
					result += String.format("%02X", pixelGroup);
					pixelGroup = 0;
					multiplyer = 128;
				}
			}
		}
		result += "\r\n";
		return result;
	}

	/**
	 * Splits out the first %Token%;commands; block in text mode. It returns the text with that
	 * block replaced by <%value%>, the %Token% itself, and the commands. In PDF mode, or when
	 * there is no "%;", it returns the value twice and empty commands, meaning the whole text is
	 * substituted as one piece.
	 */
	private String[] normalizeFormat(String value){
		String normalizedString = "";
		String replace = "";
		String processFormat = "";

		if(!isPDF && value.indexOf("%;") >= 0){
			int normalizer = value.indexOf("%;");
			// Walks left from the '%' of "%;", collecting characters until it reaches the opening
			// '%'; the starting '%' itself doesn't stop the walk. In "Total: %Total%;S12,L ;" this
			// yields "%Total%".
			for (int i = normalizer; i >= 0; i--) {
				if (replace.length() == 0) {
					replace = value.substring(i, i + 1);
				} else {
					replace = String.format("%s%s", value.substring(i, i + 1), replace);
				}

				if (value.substring(i, i + 1).equals("%")) {
					if (i != normalizer) {
						break;
					}
				}
			}

			// The commands run from just after "%;" to the next ';', here "S12,L ", and the text
			// becomes "Total: <%value%>".
			normalizer += 2;
			processFormat = value.substring(normalizer, value.indexOf(";", normalizer));
			normalizedString = value.replace(String.format("%s;%s;", replace, processFormat), "<%value%>");
		}
		else{
			normalizedString = value;
			replace = value;
		}

		return new String[]{normalizedString, replace, processFormat};
	}

	/**
	 * Applies the comma-separated commands to the substituted value and puts the result where
	 * <%value%> stands. S sets the width; L and R set a pad string for leading or trailing
	 * padding; C followed by any text turns on centring; M turns on word wrapping.
	 */
	private String proccessReplacement(String normalized, String preffix, String value){
		String format = preffix;
		String result = value;

		String left = "";
		String right = "";
		String center = "";
		String multiline = "";

		String[] formats = format.split(",");

		int size = 0;

		// Commands run in order, and padding uses the width set so far. With "S12,L " the value
		// "$1,234.50" (9 chars) gets 3 leading spaces. With "L ,S12" padding first runs at width
		// 0, which leaves the value as it is, and runs again at 12.
		for(int i = 0; i < formats.length; i++){
			String formatCommand = formats[i];
			if(formatCommand.substring(0, 1).equals("S")){
				size = Integer.valueOf(formatCommand.substring(1));
			}

			if(formatCommand.substring(0, 1).equals("L")){
				left = formatCommand.substring(1);
			}

			if(formatCommand.substring(0, 1).equals("R")){
				right = formatCommand.substring(1);
			}

			if(formatCommand.substring(0, 1).equals("C")){
				center = formatCommand.substring(1);
			}

			if(formatCommand.substring(0, 1).equals("M")){
				// Stores the current value only as a switch. Wrapping stays active as long as that
				// value is non-empty.
				multiline = result;
			}

			// the active formatting is applied again after every command
			if(left.length() > 0){
				// When several are set, left padding wins over right, right over centring, and
				// centring over wrapping.
				result = leftPad(result, left, size);
			}
			else if(right.length() > 0){
				result = rightPad(result, right, size);
			}
			else if(center.length() > 0){
				result = center(result, size);
			}
			else if(multiline.length() > 0){
				result = multiline(result, size);
			}
		}

		normalized = normalized.replace("<%value%>", result);
		return normalized;
	}

	/**
	 * Text without '%' comes back unchanged. Without a format block, every token in the whole
	 * string is replaced in one pass. With a block, only its token is replaced and formatted, and
	 * the result is run through this method again for the rest of the text.
	 */
	private String replaceAndFormatValues(String value){
		if(!value.contains("%")){
			return value;
		}

		String[] normalizeResult = normalizeFormat(value);
		String normalized = normalizeResult[0];
		String format = normalizeResult[1];
		String processFormat = normalizeResult[2];

		boolean isSaleObject = saleObject != null;
		boolean isPaymentObject = paymentObject != null;

		// The company row is read from the database on every call, which in the text path means
		// once per template line and once per recursion.
		CompanyObject companyObject = Utility.getDataBaseInstance(context).getCompany();

		format = format.replace("%Transaction%", htmlText(Utility.capitalizeText(transactionObject.shortnamesingular)));

		format = format.replace("%CompanyName%", htmlText(companyObject.name.toUpperCase()));
		format = format.replace("%CompanyAddress%", htmlText(companyObject.address));
		format = format.replace("%CompanyPhone%", htmlText(companyObject.phone));
		format = format.replace("%CompanyMail%", htmlText(companyObject.mail));
		format = format.replace("%CompanyWeb%", htmlText(companyObject.web));
		format = format.replace("%CompanyRNC%", htmlText(companyObject.identity));

		format = format.replace("%DocumentId%", htmlText(isSaleObject ? saleObject.identity : paymentObject.identity));
		format = format.replace("%DocumentReference%", htmlText(isSaleObject ? saleObject.reference : paymentObject.reference));
		format = format.replace("%ClientId%", htmlText(isSaleObject ? saleObject.client.identity : paymentObject.client.identity));
		format = format.replace("%ClientName%", htmlText(isSaleObject ? saleObject.client.name : paymentObject.client.name));
		format = format.replace("%ClientPhone%", htmlText(isSaleObject ? saleObject.client.telephone : paymentObject.client.telephone));
		format = format.replace("%ClientAddress%", htmlText(isSaleObject ? saleObject.client.address : paymentObject.client.address));
		// dateTime must start with a 10-character date; %DateShort% keeps just those first 10
		// characters.
		format = format.replace("%DateShort%", htmlText(isSaleObject ? saleObject.dateTime.substring(0, 10) : paymentObject.dateTime.substring(0, 10)));
		format = format.replace("%DateLong%", htmlText(isSaleObject ? saleObject.dateTime : paymentObject.dateTime));
		// %Seller% is the seller's title for a sale but the user field for a payment.
		format = format.replace("%Seller%", htmlText(isSaleObject ? saleObject.seller.title : paymentObject.user));
		format = format.replace("%PaymentCondition%", htmlText(isSaleObject ? saleObject.paymentType.title : paymentObject.paymentType.title));
		format = format.replace("%NCF%", htmlText(isSaleObject ? saleObject.ncf : paymentObject.ncf));
		format = format.replace("%Document%", htmlText(transactionObject.shortnamesingular.toUpperCase()));
		format = format.replace("%Number%", String.valueOf(isSaleObject ? saleObject.number : paymentObject.number));

		// %ifComment% gets the same text as %Comment%, empty when there is no comment.
		// %RelatedDocument% takes the first related document's identity, or becomes empty;
		// payments leave that token as it is.
		if(isSaleObject){
			String comment = saleObject.comment != null ? htmlText(saleObject.comment) : "";
			format = format.replace("%Comment%", comment);
			format = format.replace("%ifComment%", comment);
			boolean needRelatedDocument = true;
			if (saleObject.relatedDocuments != null && saleObject.relatedDocuments.size() > 0) {
				needRelatedDocument = false;
				format = format.replace("%RelatedDocument%", htmlText(saleObject.relatedDocuments.get(0).identity));
			}
			if (needRelatedDocument) {
				format = format.replace("%RelatedDocument%", "");
			}
		}
		else{
			String comment = paymentObject.comment != null ? htmlText(paymentObject.comment) : "";
			format = format.replace("%Comment%", comment);
			format = format.replace("%ifComment%", comment);
		}

		format = format.replace("%User%", htmlText(isSaleObject ? saleObject.user : paymentObject.user));

		// A payment's subtotal is the sum of discount plus total over its lines, computed only
		// when the token is present. For example, lines of (discount 10, total 90) and (0, 50)
		// give 150. A sale uses its stored subTotal.
		if(format.indexOf("%SubTotal%") >= 0 && !isSaleObject){
			float totalPayment = 0;
			for(int i = 0; i < paymentObject.details.size(); i++){
				totalPayment += (paymentObject.details.get(i).discount + paymentObject.details.get(i).total);
			}
			format = format.replace("%SubTotal%", getCurrencyWithFormat(paymentObject.currencyType.boundStyle, totalPayment));
		}
		else if(isSaleObject){
			format = format.replace("%SubTotal%", getCurrencyWithFormat(saleObject.currencyType.boundStyle, saleObject.subTotal));
		}

		format = format.replace("%Discount%", isSaleObject ? getCurrencyWithFormat(saleObject.currencyType.boundStyle, saleObject.discountTotal) : getCurrencyWithFormat(paymentObject.currencyType.boundStyle, paymentObject.discounttotal));
		// A sale has no additional charges, so %Additional% is blanked for it.
		format = format.replace("%Additional%", isSaleObject ? "" : getCurrencyWithFormat(paymentObject.currencyType.boundStyle, paymentObject.additionaltotal.value));
		// %ITBIS% is filled only for sales and %TaxTotal% only for payments; the other kind of
		// document gets an empty string.
		format = format.replace("%ITBIS%", isSaleObject ? getCurrencyWithFormat(saleObject.currencyType.boundStyle, saleObject.taxTotal) : "");
		format = format.replace("%TaxTotal%", isPaymentObject ? getCurrencyWithFormat(paymentObject.currencyType.boundStyle, paymentObject.taxtotal) : "");
		format = format.replace("%Total%", isSaleObject ? getCurrencyWithFormat(saleObject.currencyType.boundStyle, saleObject.total) : getCurrencyWithFormat(paymentObject.currencyType.boundStyle, paymentObject.total));

		if(!isPDF){
			format = format.replace("%Items%", replaceAndFormatDetailValues());
		}

		// %DatePrintLong% is the device's current time in the pattern yyyy-MM-dd HH:mm:ss.
		Calendar c = Calendar.getInstance();

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateFormatted = dateFormatter.format(c.getTime());

		format = format.replace("%DatePrintLong%", dateFormatted);

		// After the token is formatted, the recursion handles the next block or the remaining
		// plain tokens. It stops when a call finds no block or no '%'.
		if(processFormat.length() > 0){
			format = proccessReplacement(normalized, processFormat, format);
			format = replaceAndFormatValues(format);
		}

		return format;
	}

	/**
	 * Text output always uses the pattern "$#,##0.00", whatever the currency.
	 */
	private String getCurrencyWithFormat(String preferenceFormat, Float value){
		if(isPDF){
			return Utility.getCurrencyWithFormat(preferenceFormat, value);
		}
		else{
			return Utility.getCurrencyWithFormat("$#,##0.00", value);
		}
	}

	/**
	 * Repeats the detail template once per sale or payment line and joins every resulting line
	 * with "\r\n". For example, 3 items and a 2-line template give 6 lines. The template is split
	 * on "\n", and each piece is filled separately.
	 */
	private String replaceAndFormatDetailValues(){
		String detailPath = printDefinitionsObject.detail;
		String detailData = Utility.getFileFromPath(context, detailPath);
		String splitData[] = detailData.split("\n");
		String newData = "";

		boolean isSaleObject = saleObject != null;

		for(int a = 0; a < (isSaleObject ? saleObject.details.size() : paymentObject.details.size()); a++){
			for(int i = 0; i < splitData.length; i++){
				String value = splitData[i];
				// Each pass handles the next format block. The loop ends when no '%' is left or
				// after a pass without a block, so other '%' signs stay as they are.
				boolean formatBlock = true;
				while(formatBlock && value.contains("%")){

					String[] normalizeResult = normalizeFormat(value);
					String normalized = normalizeResult[0];
					String format = normalizeResult[1];
					String processFormat = normalizeResult[2];

					// Sale values here are not passed through htmlText.
					if(isSaleObject){
						DetailSaleObject tmp = saleObject.details.get(a);
						format = format.replace("%ItemCode%", tmp.itemid);
						if(tmp.itemObject != null){
							format = format.replace("%ItemReference%", tmp.itemObject.reference);
						}
						format = format.replace("%Description%", String.format("[%s] %s", tmp.itemid, tmp.description));
						format = format.replace("%Quantity%", String.valueOf(tmp.quantity));
						format = format.replace("%Price%", getCurrencyWithFormat(saleObject.currencyType.boundStyle, tmp.price));
						format = format.replace("%ItemTotal%", getCurrencyWithFormat(saleObject.currencyType.boundStyle, tmp.total));
					}
					else{
						// For a payment line: the related document's id and date, the days since
						// that date from Utility.getDifferenceSince, full or partial wording from
						// isFullPayment, and the money fields.
						DetailPaymentObject tmp = paymentObject.details.get(a);
						format = format.replace("%Document%", tmp.relatedDocument.identity);
						format = format.replace("%DateTime%", tmp.relatedDocument.documentdateTime.substring(0, 10));

						int daysSinceIssued = Utility.getDifferenceSince(tmp.relatedDocument.documentdateTime.substring(0, 10), "yyyy-MM-dd");
						format = format.replace("%Days%", String.valueOf(daysSinceIssued));

						String paymentType = tmp.isFullPayment() ? context.getResources().getString(R.string.word_fullpayment) : context.getResources().getString(R.string.word_midpayment);
						format = format.replace("%Type%", paymentType);
						format = format.replace("%Pending%", getCurrencyWithFormat(paymentObject.currencyType.boundStyle, tmp.chargebalance));
						format = format.replace("%Discount%", getCurrencyWithFormat(paymentObject.currencyType.boundStyle, tmp.discount));
						format = format.replace("%Amount%", getCurrencyWithFormat(paymentObject.currencyType.boundStyle, tmp.total));
						// %Balance% is what remains after this payment and its discount, rounded
						// and made positive. For example, pending 1000, amount 600 and discount 50
						// give 350.
						float balance = Math.abs(Utility.roundValue((tmp.chargebalance - (tmp.total + tmp.discount))));
						format = format.replace("%Balance%", getCurrencyWithFormat(paymentObject.currencyType.boundStyle, balance));
					}

					// Without a block the filled line is final. With a block, the formatted value
					// is put back in place and the loop goes on to the next block.
					formatBlock = processFormat.length() > 0;
					if(formatBlock){
						format = proccessReplacement(normalized, processFormat, format);
					}

					value = format;
				}

				if(newData.length() == 0){
					newData = value;
				}
				else{
					newData = String.format("%s\r\n%s", newData, value);
				}
			}
		}
		return newData;
	}

	/**
	 * Prepends the pad string until the value is len long. A value of len or longer is returned
	 * unchanged.
	 */
	private String leftPad(String value, String char_to_pad, int len){

		String newData = "";

		// One copy of the pad string is added per missing character. For example, "7" with "0" and
		// len 3 gives "007".
		if(value.length() > len){
			return value;
		}

		newData = value;

		for(int i = 0; i < len - value.length(); i++){
			newData = String.format("%s%s", char_to_pad, newData);
		}

		return newData;
	}

	private String rightPad(String value, String char_to_pad, int len){

		String newData = "";

		// Mirrors leftPad but adds the copies at the end: "AB" with "." and len 5 gives "AB...". A
		// value longer than len is returned unchanged.
		if(value.length() > len){
			return value;
		}

		newData = value;

		for(int i = 0; i < len - value.length(); i++){
			newData = String.format("%s%s", newData, char_to_pad);
		}

		return newData;
	}

	/**
	 * Pads only on the left, by half the spare width rounded down; the right side is not padded.
	 * For example, "ABC" in 10 gets 3 spaces, "   ABC", which is 6 characters long.
	 */
	private String center(String s, int size ){
		int len = s.length();
		if(len > size){
			return s;
		}
		else{
			int min = (size - len) / 2;
			return leftPad(s, " ", len + min);
		}
	}

	/**
	 * Text that fits is returned as is. Otherwise a "\r" goes after a space whenever the text
	 * built so far plus the next word exceeds size. For example, "AB CD EF" with size 5: "AB "
	 * plus 2 is 5, so no break; "AB CD " plus 2 is 8, so the result is "AB CD \rEF".
	 */
	private String multiline(String s, int size ){
		int len = s.length();
		if(len <= size){
			return s;
		}
		else{
			String newString = "";
			String[] words = s.split(" ");
			for(int i = 0; i < words.length; i++){
				newString += words[i];
				if(i + 1 < words.length){
					newString += " ";
					if(newString.length() + words[i + 1].length() > size){
						newString +=  "\r";
					}
				}
			}
			return newString;
		}
	}

	/**
	 * Draws a sale onto a single 612 x 792 page with a Canvas and writes it to a PDF named after
	 * the sale's identity, or its reference when that is empty. It returns the file's absolute
	 * path, or an empty string below KitKat. The company block, fiscal number and footer texts are
	 * fixed; the number, client, date, seller, condition, lines and totals come from the sale.
	 */
	public String printBillOld(Context context, SaleObject saleObject){
		String path = "";
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			PdfDocument document = new PdfDocument();

			// create a page description
			PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(612, 792, 1).create();
			// start a page
			PdfDocument.Page page = document.startPage(pageInfo);
			int positionY = 30;
			int bottomY = 0;
			String treatment = "";

			// Money uses the device locale's currency format, not the sale's currency style.
			NumberFormat moneyFormatter = NumberFormat.getCurrencyInstance();

			Canvas canvas = page.getCanvas();

			positionY += (int) paintCompanyName.getTextSize();
			canvas.drawText("EMPRESA DEMO", 347, positionY, paintCompanyName);
			positionY += 5;

			canvas.save();
			// The company lines wrap in a 241-wide column starting at x 347, which ends at 588,
			// the right edge of the border drawn below.
			StaticLayout textMeta = new StaticLayout(
					String.format(
							"C/Calle Ejemplo #1, Sector Demo. Ciudad Ejemplo."
					),
					paintCompanyData, 241, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
			canvas.translate(347, positionY);
			textMeta.draw(canvas);
			canvas.restore();
			// Each block's StaticLayout height plus 3 sets where the next block starts.
			bottomY = positionY + (textMeta.getHeight() + 3);

			canvas.save();
			StaticLayout textMeta2 = new StaticLayout(
					String.format(
							"Tel..:000-000-0000 Email..: contacto@empresa.example"
					),
					paintCompanyData, 241, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
			canvas.translate(347, bottomY);
			textMeta2.draw(canvas);
			canvas.restore();
			bottomY = bottomY + (textMeta2.getHeight() + 3);

			canvas.save();
			StaticLayout textMeta3 = new StaticLayout(
					String.format(
							"webpage..: www.empresa.example RNC: 0-000-00000"
					),
					paintCompanyData, 241, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
			canvas.translate(347, bottomY);
			textMeta3.draw(canvas);
			canvas.restore();
			// The border's bottom follows the measured text, ending 10 below the last company
			// line.
			canvas.drawRect(24, 20, 588, textMeta3.getHeight() + bottomY + 10, paintSquareEmpty);

			bottomY = bottomY + textMeta3.getHeight() + 20 + (int) paintCompanyName.getTextSize();
			canvas.drawText("FACTURA..:", 447, bottomY, paintCompanyName);
			canvas.drawText(String.valueOf(saleObject.number), 588, bottomY, paintDocumentNumber);
			positionY = bottomY + 10;
			treatment = "Datos del Cliente";
			canvas.drawRect(24, positionY, 412, positionY + 70, paintSquareEmpty);
			canvas.drawRect(24, positionY, 412, positionY + 15, paintSquareFilled);
			canvas.drawRect(24, positionY, 412, positionY + 15, paintSquareEmpty);
			canvas.drawText(treatment, 29, 12 + positionY, paintDocumentTitle);
			bottomY = positionY + 12 + 18;
			canvas.drawText("Nombre", 29, bottomY, paintDetailTitle);
			treatment = saleObject.client.name;
			canvas.drawText(TextUtils.ellipsize(treatment, paintDetailContent, 280, TextUtils.TruncateAt.END).toString(), 74, bottomY, paintDetailContent);
			canvas.drawText("Tel.", 309, bottomY, paintDetailTitle);
			canvas.drawText(saleObject.client.telephone, 330, bottomY, paintDetailContent);
			bottomY = bottomY + 18;
			canvas.drawText("Direccion", 29, bottomY, paintDetailTitle);
			canvas.save();
			treatment = saleObject.client.address;
			textMeta = new StaticLayout(
					String.format(
							"%s",
							TextUtils.ellipsize(treatment, paintDetailContent, 574, TextUtils.TruncateAt.END).toString()
					),
					paintDetailContent, 312, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
			canvas.translate(84, bottomY - 11);
			textMeta.draw(canvas);
			canvas.restore();
			treatment = "Datos del Documento";
			// bottomY - 48 is the client box's top: the first row sits 12 + 18 below it and the
			// second row 18 further down, 48 in all, so both boxes start level.
			positionY = bottomY - 48;
			canvas.drawRect(417, positionY, 588, positionY + 70, paintSquareEmpty);
			canvas.drawRect(417, positionY, 588, positionY + 15, paintSquareFilled);
			canvas.drawRect(417, positionY, 588, positionY + 15, paintSquareEmpty);
			canvas.drawText(treatment, 422, 12 + positionY, paintDocumentTitle);
			bottomY = positionY + 12 + 18;
			canvas.drawText("Fecha", 422, bottomY, paintDetailTitle);
			treatment = saleObject.dateTime.substring(0, 10);
			canvas.drawText(treatment, 492, bottomY, paintDetailContent);
			bottomY = bottomY + 18;
			canvas.drawText("Vendedor", 422, bottomY, paintDetailTitle);
			treatment = saleObject.seller.title;
			canvas.drawText(treatment, 492, bottomY, paintDetailContent);
			bottomY = bottomY + 18;
			canvas.drawText("Condicion", 422, bottomY, paintDetailTitle);
			treatment = saleObject.paymentType.title;
			canvas.drawText(treatment, 492, bottomY, paintDetailContent);
			bottomY = bottomY + 25;
			treatment = "NCF.:A010010010100002016";
			canvas.drawText(treatment, 372, bottomY, paintCompanyName);
			bottomY = bottomY + 10;
			canvas.drawRect(24, bottomY, 111, bottomY + 15, paintSquareFilled);
			canvas.drawRect(24, bottomY, 111, bottomY + 15, paintSquareEmpty);
			treatment = "Cantidad";
			canvas.drawText(treatment, 29, 12 + bottomY, paintDocumentTitle);
			canvas.drawRect(118, bottomY, 399, bottomY + 15, paintSquareFilled);
			canvas.drawRect(118, bottomY, 399, bottomY + 15, paintSquareEmpty);
			treatment = "Descripcion";
			canvas.drawText(treatment, 123, 12 + bottomY, paintDocumentTitle);
			canvas.drawRect(406, bottomY, 493, bottomY + 15, paintSquareFilled);
			canvas.drawRect(406, bottomY, 493, bottomY + 15, paintSquareEmpty);
			treatment = "Precio Unitario";
			canvas.drawText(treatment, 411, 12 + bottomY, paintDocumentTitle);
			canvas.drawRect(500, bottomY, 587, bottomY + 15, paintSquareFilled);
			canvas.drawRect(500, bottomY, 587, bottomY + 15, paintSquareEmpty);
			canvas.drawText("Total", 505, 12 + bottomY, paintDocumentTitle);

			// Rows start 28 below the column header band.
			positionY = bottomY + 28;

			for (int n = 0; n < saleObject.details.size(); n++) {

				DetailSaleObject item = saleObject.details.get(n);

				// The shared paint's alignment is switched per column (centred for quantity, left
				// for description, right for prices), so each draw sets it first.
				paintDetailContent.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(String.valueOf(item.quantity), 67, positionY, paintDetailContent);

				paintDetailContent.setTextAlign(Paint.Align.LEFT);
				canvas.save();

				StaticLayout description = new StaticLayout(
						String.format(
								"%s",
								item.description
						),
						paintDetailContent, 281, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
				canvas.translate(123, positionY - 11);
				description.draw(canvas);
				canvas.restore();

				paintDetailContent.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(moneyFormatter.format(item.price), 493, positionY, paintDetailContent);

				paintDetailContent.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(moneyFormatter.format(item.total), 587, positionY, paintDetailContent);

				// Each row moves down by its wrapped description's height plus 5, so long
				// descriptions push later rows down.
				positionY += (description.getHeight() + 5);
			}

			paintDetailContent.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("****************Ultima Linea****************", 306, positionY, paintDetailContent);

			// The comments, observations and totals areas sit at fixed positions from y 622
			// downward, however many rows were drawn.
			canvas.drawRect(24, 622, 380, 772, paintSquareEmpty);

			paintDetailContent.setTextAlign(Paint.Align.LEFT);

			canvas.drawRect(24, 622, 380, 637, paintSquareFilled);
			canvas.drawRect(24, 622, 380, 637, paintSquareEmpty);
			canvas.drawText("Comentarios", 29, 634, paintDocumentTitle);

			canvas.save();
			textMeta = new StaticLayout(
					String.format(
							"%s",
							"LOLO LOLO COMENTARIO \nPROBANDO ESTO"
					),
					paintDetailContent, 404, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
			canvas.translate(29, 642);
			textMeta.draw(canvas);
			canvas.restore();

			canvas.drawRect(24, 722, 380, 737, paintSquareFilled);
			canvas.drawRect(24, 722, 380, 737, paintSquareEmpty);
			canvas.drawText("Observaciones", 29, 734, paintDocumentTitle);

			canvas.save();
			textMeta = new StaticLayout(
					String.format(
							"%s",
							"OBSERVACIONES DE PRUEBA \nPROBANDO ESTO"
					),
					paintDetailContent, 404, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
			canvas.translate(29, 742);
			textMeta.draw(canvas);
			canvas.restore();

			paintDocumentTitle.setTextAlign(Paint.Align.LEFT);
			paintDetailContent.setTextAlign(Paint.Align.RIGHT);

			// Totals rows are 21 apart (622, 643, 664, 685). Values are right-aligned at 583
			// inside the box that runs from 498 to 585.
			canvas.drawRect(404, 622, 491, 637, paintSquareFilled);
			canvas.drawRect(404, 622, 491, 637, paintSquareEmpty);
			canvas.drawText("Sub-Total", 409, 634, paintDocumentTitle);
			canvas.drawRect(498, 622, 585, 637, paintSquareFilled);
			canvas.drawRect(498, 622, 585, 637, paintSquareEmpty);
			canvas.drawText(moneyFormatter.format(saleObject.subTotal), 583, 634, paintDetailContent);

			canvas.drawRect(404, 643, 491, 658, paintSquareFilled);
			canvas.drawRect(404, 643, 491, 658, paintSquareEmpty);
			canvas.drawText("Descuento", 409, 655, paintDocumentTitle);
			canvas.drawRect(498, 643, 585, 658, paintSquareFilled);
			canvas.drawRect(498, 643, 585, 658, paintSquareEmpty);
			canvas.drawText(moneyFormatter.format(saleObject.discountTotal), 583, 655, paintDetailContent);

			canvas.drawRect(404, 664, 491, 679, paintSquareFilled);
			canvas.drawRect(404, 664, 491, 679, paintSquareEmpty);
			canvas.drawText("ITBIS", 409, 676, paintDocumentTitle);
			canvas.drawRect(498, 664, 585, 679, paintSquareFilled);
			canvas.drawRect(498, 664, 585, 679, paintSquareEmpty);
			canvas.drawText(moneyFormatter.format(saleObject.taxTotal), 583, 676, paintDetailContent);

			canvas.drawRect(404, 685, 491, 700, paintSquareFilled);
			canvas.drawRect(404, 685, 491, 700, paintSquareEmpty);
			canvas.drawText("Total", 409, 697, paintDocumentTitle);
			canvas.drawRect(498, 685, 585, 700, paintSquareFilled);
			canvas.drawRect(498, 685, 585, 700, paintSquareEmpty);
			canvas.drawText(moneyFormatter.format(saleObject.total), 583, 697, paintDetailContent);

			// finish the page
			document.finishPage(page);

			// The file goes to Utility.getFilePath. A write failure is only logged, and the path
			// is still returned.
			String fileName = Utility.isEmpty(saleObject.identity) ? saleObject.reference : saleObject.identity;
			File file = Utility.getFilePath(context, fileName + ".pdf");
			path = file.getAbsolutePath();
			try {
				// after creating a page, we need to write the content to a file
				FileOutputStream fos = new FileOutputStream(file);
				document.writeTo(fos);
				fos.flush();
				fos.close();
			} catch (Exception e){
				Utility.logException("printBill", e);
			}
			// close the document
			document.close();
		}
		return path;
	}

	/**
	 * Stores the sale and definitions, then prints through the device picker, which skips its list
	 * when an address is already saved. isPDF isn't set here, so the output is plain text unless
	 * this instance already made a PDF.
	 */
	public void requestBluetoothPrintBill(SaleObject saleObject, PrintDefinitionsObject printDefinitionsObject) {
		this.saleObject = saleObject;
		this.printDefinitionsObject = printDefinitionsObject;
		showAllPairedAndConnectedDevices(true);
	}

	/**
	 * Same as requestBluetoothPrintBill, for a payment.
	 */
	public void requestBluetoothPrintPayment(PaymentObject paymentObject, PrintDefinitionsObject printDefinitionsObject) {
		this.paymentObject = paymentObject;
		this.printDefinitionsObject = printDefinitionsObject;
		showAllPairedAndConnectedDevices(true);
	}

	/**
	 * Prints after a device is chosen when needPrint is set, and never configures.
	 */
	public void showAllPairedAndConnectedDevices(final boolean needPrint) {
		showAllPairedAndConnectedDevices(needPrint, false);
	}

	/**
	 * Shows the bonded Bluetooth devices for the user to pick and stores the chosen address. When
	 * printing is asked for and a saved address other than "-" exists, it prints at once and shows
	 * no list. With no live activity it does nothing.
	 */
	public void showAllPairedAndConnectedDevices(final boolean needPrint, final boolean config) {

		Utility.eldaRexLog("d","showAllPairedAndConnectedDevices","Show all devices and wait for user selection");

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		Set<BluetoothDevice> bluetoothDeviceSet = bluetoothAdapter.getBondedDevices();

		Activity act = null;
		if(activity != null && activity.get() != null)
			act = activity.get();

		if(act == null){
			return;
		}

		String address = Utility.getSharedPreference(context, Utility.PREFERENCES_PRINTER_ADDRESS);
		if(needPrint && address != null && address.length() > 0 && !address.equals("-")){
			printBluetooth();
			return;
		}

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(act);
		builder.setTitle(R.string.alert_printerdevices_title);
		builder.setCancelable(true);
		// Names and devices are added in the same order, so the clicked position indexes straight
		// into devices.
		final CustomAdapter arrayAdapter = new CustomAdapter(context);
		final List<BluetoothDevice> devices = new ArrayList<>();

		for (BluetoothDevice bluetoothDevice : bluetoothDeviceSet) {
			arrayAdapter.add(bluetoothDevice.getName());
			devices.add(bluetoothDevice);
		}

		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);
				// printBluetooth and configPrinter later connect to the saved address. When both
				// flags are true, printing and configuring both run.
				Utility.setSharedPreference(context, Utility.PREFERENCES_PRINTER_ADDRESS, devices.get(which).getAddress());
				Utility.eldaRexLog("d", "showAllPairedAndConnectedPinPads", String.format("Device selected: %s", strName));
				if(needPrint){
					printBluetooth();
				}
				if(config){
					configPrinter();
				}
			}
		});

		// Cancel only logs; nothing is stored or sent.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Utility.eldaRexLog("d", "showAllPairedAndConnectedPinPads", "Cancel button pressed. Try to find more PinPads");
			}
		});

		builder.create();
		builder.show();
	}

	/**
	 * Asks for BLUETOOTH, first showing an explanation when the platform says one is due. The
	 * activity's permission result handler must match Utility.PERMISSION_RESULT_IDENTITY_BLUETOOTH.
	 */
	private void requestBluetoothPermission() {

		Activity act = null;
		if(activity != null && activity.get() != null)
			act = activity.get();

		if(act == null){
			return;
		}

		// A separate final copy is needed because act is reassigned above and the click listener
		// captures it.
		final Activity finalActivity = act;

		if (ContextCompat.checkSelfPermission(act, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.BLUETOOTH)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle(R.string.alert_bluetooth_title);
				builder.setMessage(R.string.alert_bluetooth_text);
				builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(finalActivity, new String[]{Manifest.permission.BLUETOOTH}, Utility.PERMISSION_RESULT_IDENTITY_BLUETOOTH);
					}
				});
				builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.BLUETOOTH}, Utility.PERMISSION_RESULT_IDENTITY_BLUETOOTH);
			}
		}
	}

	/**
	 * Wraps another PrintDocumentAdapter and forwards each callback to it. It adds a named layout
	 * result outside preview and a listener call on finish.
	 */
	private class CustomPrintDocumentAdapter extends PrintDocumentAdapter {

		PrintDocumentAdapter printDocumentAdapter;
		PrintManager printManager;
		private String documentName;

		private boolean isPreview = false;

		private EldaRexPrintListener eldaRexPrintListener;

		public void setEldaRexPrintListener(EldaRexPrintListener eldaRexPrintListener) {
			this.eldaRexPrintListener = eldaRexPrintListener;
		}

		public CustomPrintDocumentAdapter(PrintManager printManager, PrintDocumentAdapter printDocumentAdapter, String documentName) {
			this.printDocumentAdapter = printDocumentAdapter;
			this.printManager = printManager;
			this.documentName = documentName;
		}

		@Override
		public void onStart() {
			printDocumentAdapter.onStart();
		}

		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

			// Preview is read from the metadata key "EXTRA_PRINT_PREVIEW". Without metadata the
			// previous value is kept, false at first.
			if (metadata != null) {
				isPreview = metadata.getBoolean("EXTRA_PRINT_PREVIEW");
			}

			// Outside preview, the callback hears that layout finished, with the document name,
			// document content type and changed set to true, before the wrapped adapter also lays
			// out.
			if (!isPreview) {
				callback.onLayoutFinished(new PrintDocumentInfo
						.Builder(documentName)
						.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
						.build(), true);
			}

			printDocumentAdapter.onLayout(
					oldAttributes, newAttributes, cancellationSignal, callback, metadata);
		}

		@Override
		public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
			printDocumentAdapter.onWrite(pageRanges, destination, cancellationSignal, callback);
		}

		@Override
		public void onFinish() {
			printDocumentAdapter.onFinish();

			// The listener gets null, since this wrapper never sees the written file.
			if (eldaRexPrintListener != null) {
				eldaRexPrintListener.OnPrintFinished(null);
			}
		}

		/**
		 * Creates the named file under Utility.getFilePath and opens it read-write; any failure
		 * returns null.
		 */
		private ParcelFileDescriptor getOutputFile(String name) {
			File file = Utility.getFilePath(context, name);

			try {
				file.createNewFile();
				ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
				return descriptor;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Device-name list for the picker dialog, using the platform's select_dialog_item layout with
	 * the text drawn in grey.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {

		public CustomAdapter(Context context) {
			super(context, android.R.layout.select_dialog_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setTextColor(Color.GRAY);
			return view;
		}
	}
}
