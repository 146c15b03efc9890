/*
 * Scans barcodes with the camera and turns a decoded code into an app object that is returned to
 * the calling activity. The launching activity passes a RootObject under the "object" extra, and
 * its celltype picks the action bar subtitle, how a code is looked up and which extra type goes
 * back. onCreate reads that extra before initialize, because initialize casts it with no null
 * check. The camera starts only after a permission check, and the scanning and stoppedOnPause
 * flags let onPause and onResume stop and restart it only once scanning has begun. A matched code
 * finishes with RESULT_OK; otherwise a toast appears and the preview resumes.
 */
package com.eldarex.smartseller.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ActivityCodesReader extends ActivityBaseEldaRex implements ZXingScannerView.ResultHandler {

    /**
     * Bound in initializeControls and set to null by onDestroy after the camera is stopped.
     */
    private ZXingScannerView scannerView;
    /**
     * Object sent by the launching activity; its RootObject.celltype steers the subtitle, the
     * lookup and how the result is packaged.
     */
    private Object lastObject;
    private String lastToken;
    /**
     * Checked by handleResult to skip the lookup; initializeControls sets it to false.
     */
    private boolean busy;
    /**
     * Becomes true only in showReader, that is, once the camera has been started with the
     * permission granted.
     */
    private boolean scanning;
    /**
     * Set by onPause when it stopped a running camera, so onResume restarts only a camera it knows
     * was stopped.
     */
    private boolean stoppedOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_codesreader);
        setBackToHome(false);

        // Must run before initialize, which casts lastObject to RootObject; a missing extra leaves
        // it null, and initialize then fails on celltype.
        loadFromIntent(getIntent());

        initialize();

        initializeControls();

    }

    private void loadFromIntent(Intent intent){
        try {
            // getExtras returns null when the intent has no extras; the resulting exception is
            // caught and logged, and lastObject stays null.
            if(intent.getExtras().containsKey("object")){
                lastObject = intent.getExtras().getParcelable("object");
            }
        } catch (Exception e) {
            Utility.logException("loadFromIntent", e);
        }

    }

    private void initialize(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setLogo(null);
        getSupportActionBar().setTitle("Escaner de códigos");
        String subTitle = "";

        // Each celltype maps to one string resource; an unlisted celltype, or a bound type outside
        // the four listed, leaves the subtitle empty.
        if(((RootObject)lastObject).celltype.equals("CELLTYPE_BOUND")){
            BoundObject boundObject = (BoundObject) lastObject;
            if(boundObject.boundType.equals("BOUND_TYPE_SELLER")) {
                subTitle = getApplicationContext().getResources().getString(R.string.document_seller);
            }else if(boundObject.boundType.equals("BOUND_TYPE_WHEREHOUSE")) {
                subTitle = getApplicationContext().getResources().getString(R.string.document_wherehouse);
            }else if(boundObject.boundType.equals("BOUND_TYPE_CURRENCY")) {
                subTitle = getApplicationContext().getResources().getString(R.string.document_currencytype);
            }else if(boundObject.boundType.equals("BOUND_TYPE_REMINDERTYPE")) {
                subTitle = getApplicationContext().getResources().getString(R.string.reminder_header);
            }
        } else if(((RootObject)lastObject).celltype.equals("CELLTYPE_CLIENT")){
            subTitle = getApplicationContext().getResources().getString(R.string.document_clientName);
        } else if(((RootObject)lastObject).celltype.equals("CELLTYPE_PAYMENTTYPE")){
            subTitle = getApplicationContext().getResources().getString(R.string.document_paymenttype);
        } else if(((RootObject)lastObject).celltype.equals("CELLTYPE_ITEM")){
            subTitle = getApplicationContext().getResources().getString(R.string.document_items);
        } else if(((RootObject)lastObject).celltype.equals("CELLTYPE_DOCUMENT_SALE")){
            subTitle = getApplicationContext().getResources().getString(R.string.word_documents);
        } else if(((RootObject)lastObject).celltype.equals("CELLTYPE_DETAIL_PAYMENT")){
            subTitle = getApplicationContext().getResources().getString(R.string.payment_charges);
        }
        getSupportActionBar().setSubtitle(subTitle);
    }

    private void initializeControls() {

        // Resets the scanning state each time the controls are built, so a fresh activity never
        // starts out treating the camera as running.
        lastToken = "";
        busy = false;
        scanning = false;

        scannerView = ((ZXingScannerView) findViewById(R.id.scannerView));


        // Restricts decoding to these sixteen formats; a code in any other symbology is never
        // reported to handleResult.
        List<BarcodeFormat> barcodeFormatList = new ArrayList<>();
        barcodeFormatList.add(BarcodeFormat.QR_CODE);
        barcodeFormatList.add(BarcodeFormat.UPC_E);
        barcodeFormatList.add(BarcodeFormat.AZTEC);
        barcodeFormatList.add(BarcodeFormat.CODABAR);
        barcodeFormatList.add(BarcodeFormat.CODE_93);
        barcodeFormatList.add(BarcodeFormat.CODE_128);
        barcodeFormatList.add(BarcodeFormat.DATA_MATRIX);
        barcodeFormatList.add(BarcodeFormat.EAN_8);
        barcodeFormatList.add(BarcodeFormat.EAN_13);
        barcodeFormatList.add(BarcodeFormat.ITF);
        barcodeFormatList.add(BarcodeFormat.MAXICODE);
        barcodeFormatList.add(BarcodeFormat.PDF_417);
        barcodeFormatList.add(BarcodeFormat.RSS_14);
        barcodeFormatList.add(BarcodeFormat.RSS_EXPANDED);
        barcodeFormatList.add(BarcodeFormat.UPC_A);
        barcodeFormatList.add(BarcodeFormat.UPC_EAN_EXTENSION);
        scannerView.setFormats(barcodeFormatList);

        // Starting the camera is the last step, after the view and its formats are ready.
        requestShowReader();
    }



    /**
     * Registers this activity as the receiver before starting the camera, so the first decoded
     * frame already has a handler.
     */
    private void showReader() {
        scanning = true;
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    private void requestShowReader() {
        // Three paths: if the permission is already held, the reader starts now; after an earlier
        // denial, an explanation dialog comes first; otherwise the system prompt opens directly.
        // In the last two cases the reader starts later, from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(ActivityCodesReader.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityCodesReader.this,
                    Manifest.permission.CAMERA)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_camerapermision_title);
                builder.setMessage(R.string.alert_camerapermision_scanner_text);
                builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request code must match the case in onRequestPermissionsResult, or
                        // the grant is never acted on.
                        ActivityCompat.requestPermissions(ActivityCodesReader.this,
                                new String[]{Manifest.permission.CAMERA},
                                Utility.PERMISSION_RESULT_IDENTITY_CAMERA);
                    }
                });
                // Cancel only closes the dialog; scanning stays false and the camera is not
                // started.
                builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                builder.create();
                builder.show();

            } else {

                ActivityCompat.requestPermissions(ActivityCodesReader.this,
                        new String[]{Manifest.permission.CAMERA},
                        Utility.PERMISSION_RESULT_IDENTITY_CAMERA);

            }
        }else {
            showReader();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Utility.PERMISSION_RESULT_IDENTITY_CAMERA:{
                // An interrupted request delivers empty arrays, so the length is checked before
                // index 0; a denial leaves the screen with no running camera.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    showReader();
                }
                return;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // The up arrow returns RESULT_CANCELED with no extra.
                closeWithoutObjects();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is restarted on resume only after onPause stopped it, which it does only
        // while scanning is set.
        if(scanning && stoppedOnPause) {
            // Cleared before restarting, so a later resume with no stop in between does not start
            // the camera again.
            stoppedOnPause = false;
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // While the system permission prompt pauses the activity, scanning is still false, so
        // nothing is stopped here and onResume does not start a second camera after
        // onRequestPermissionsResult has started one.
        if(scanning){
            scannerView.stopCamera();
            stoppedOnPause = true;
        }
    }

    @Override
    protected void onDestroy(){
        // Releases the camera and drops the view reference; any exception during teardown is
        // ignored so that super.onDestroy still runs.
        try {
            scannerView.stopCamera();
            scannerView.stopCameraPreview();
            scannerView = null;
        }catch (Exception ex){}
        super.onDestroy();
    }

    @Override
    public void handleResult(Result result){

        // Logs the decoded text and format before any lookup, including codes that are later
        // rejected.
        Utility.eldaRexLog("d", "handleResult", result.getText());
        Utility.eldaRexLog("d", "handleResult", result.getBarcodeFormat().toString());

        boolean okObject = false;

        // When busy is set, the code is ignored silently: no lookup and no toast, only the preview
        // resumes below.
        if(!busy) {

            try {

                String code = result.getText();
                Object object = this.getSearchObject(code);

                Utility.eldaRexLog("d", "SCAN CODE", code);

                // A null from getSearchObject means no match for this celltype; exceptions during
                // the lookup or while closing are logged and end the same way, with the toast.
                if(object != null){

                    okObject = true;

                    // Finishing here means the preview is never resumed for a matched code.
                    closeWithObjects(object);
                }

            } catch (Exception e) {
                Utility.logException("handleResult", e);
            }

            if(!okObject){
                Toast.makeText(getApplicationContext(), R.string.alert_qrwrong, Toast.LENGTH_SHORT).show();
            }
        }

        // The scanner delivers one result and then waits; resumeCameraPreview sets this handler up
        // again for the next frame after a code was rejected or ignored.
        if(!okObject){
            scannerView.resumeCameraPreview(this);
        }
    }


    /**
     * Only the CELLTYPE_ITEM case looks anything up; every other celltype returns null, so its
     * scans always end in the wrong-code toast.
     */
    private Object getSearchObject(String code){

        if(((RootObject)lastObject).celltype.equals("CELLTYPE_ITEM")) {
            ItemObject item = new ItemObject();
            // An item counts as found when initializeWithBarcode leaves a non-empty identity; for
            // example, an unknown code leaves the identity empty and the result is null.
            item.initializeWithBarcode(getApplicationContext(), code);
            if(!Utility.isEmpty(item.identity)){
                return item;
            }else{
                return null;
            }
        }

        return null;
    }


    /**
     * Same teardown sequence as onDestroy, with errors ignored.
     */
    private void stopCamera(){
        try {
            scannerView.stopCamera();
            scannerView.stopCameraPreview();
            scannerView = null;
        }catch (Exception ex){}
    }
    private void closeWithoutObjects(){
        setResult(RESULT_CANCELED);
        finish();
    }

    private void closeWithObjects(Object object){

        Intent intent = new Intent();

        // Casts by the celltype of the launching object; for any celltype other than client or
        // item, the result is RESULT_OK with no "object" extra.
        if(((RootObject)lastObject).celltype.equals("CELLTYPE_CLIENT")) {
            intent.putExtra("object", (ClientObject) object);
        } else if(((RootObject)lastObject).celltype.equals("CELLTYPE_ITEM")){
            intent.putExtra("object", (ItemObject) object);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
