/*
 * Runs a check-in for one client on a background thread. onPreExecute shows a progress dialog on
 * the activity, doInBackground sends the client to Connection with the "checkin" action, and
 * onPostExecute closes the progress dialog and shows a result dialog that cannot be cancelled.
 * Pressing accept tells the listener whether the check-in succeeded. If the activity has been
 * collected, the background step returns RESPONSE_TASK_ERROR and no dialog is shown.
 */
package com.eldarex.smartseller.utilities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.activities.ActivityBaseEldaRex;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so a finished activity can still be collected. Every get() may return
 * null and is checked each time. The listener is held strongly: nothing else holds it.
 */
public class CheckInTask extends AsyncTask<Void, Integer, ResponseObject> {
    private WeakReference<ActivityBaseEldaRex> activity = null;
    private EldaRexCheckInListener eldaRexCheckInListener = null;
    /**
     * Client being checked in; its name fills the success message, and the failure dialog's extra
     * button passes it to showClientData.
     */
    ClientObject clientObject = null;

    public CheckInTask(ActivityBaseEldaRex activity, ClientObject clientObject, EldaRexCheckInListener eldaRexCheckInListener) {
        this.activity = new WeakReference<ActivityBaseEldaRex>(activity);
        this.clientObject = clientObject;
        this.eldaRexCheckInListener = eldaRexCheckInListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity.get() != null) {
            activity.get().updateProgressDialog(R.string.checkin_title, R.string.checkin_progress);
        }

    }

    @Override
    protected ResponseObject doInBackground(Void... voids) {
        if (activity.get() != null) {
            // The application context is handed to the network call instead of the activity, so
            // the worker thread does not keep the activity itself.
            return Connection.processLocationWithClient(activity.get().getApplicationContext(), this.clientObject, "checkin");
        } else {
            return new ResponseObject(Utility.RESPONSE_TASK_ERROR);
        }
    }

    @Override
    protected void onPostExecute(final ResponseObject responseObject) {
        // A busy response skips the whole branch, so neither dialog method is called for it.
        if (responseObject.responseCode == Utility.RESPONSE_TASK_BUSY) {
            // Another request is still running; nothing to show
        } else {
            if (activity.get() != null) {
                // Takes one strong reference so the activity cannot be collected while the dialog
                // is built and while its button handlers hold it.
                final ActivityBaseEldaRex context = activity.get();
                context.closeProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle(context.getApplicationContext().getResources().getString(R.string.checkin_title));

                if (responseObject.responseCode == Utility.RESPONSE_TASK_SUCCESS) {
                    builder.setMessage(context.getApplicationContext().getResources().getString(R.string.checkin_success, clientObject.name));
                } else if (responseObject.responseCode == Utility.RESPONSE_TASK_CANCELLED) {
                    // For a cancelled result the response's object is cast straight to String and
                    // shown as the message.
                    builder.setMessage((String)responseObject.object);
                } else {
                    builder.setMessage(context.getApplicationContext().getResources().getString(R.string.checkin_error_server));
                }

                builder.setPositiveButton(R.string.word_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (eldaRexCheckInListener != null) {
                            // Reports true only for RESPONSE_TASK_SUCCESS. Cancelled, error and
                            // any other shown code report false.
                            eldaRexCheckInListener.OnCheckIn(responseObject.responseCode == Utility.RESPONSE_TASK_SUCCESS);
                        }
                    }
                });

                // Added for every shown result except success, so the user can open the client's
                // data after a failed or cancelled check-in.
                if (responseObject.responseCode != Utility.RESPONSE_TASK_SUCCESS) {
                    builder.setNeutralButton(R.string.alert_client_more, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utility.showClientData(context, clientObject);
                        }
                    });
                }

                builder.create();

                builder.show();
            }
        }
    }
}
