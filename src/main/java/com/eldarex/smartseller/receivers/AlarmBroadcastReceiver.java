/*
 * Turns a scheduled reminder alarm into a notification. It unpacks the ReminderObject from the
 * Intent's bundle. On Android O and newer it makes sure the high-importance "reminders" channel
 * exists. It then posts a notification with the reminder type and client name as the title, and
 * the date, time and note as the text.
 */
package com.eldarex.smartseller.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.smartobjects.ReminderObject;
import com.eldarex.smartseller.utilities.Utility;

/**
 * Receives the alarm that ReminderObject.setAlarm schedules and tells the user of the reminder with
 * a notification that shows its note and time.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String CHANNEL_REMINDERS = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, such as a missing bundle or reminder, is logged, and no notification is
        // posted.
        try {
            Bundle bundle = intent.getBundleExtra("reminderBundle");
            // The class loader has to be set before getParcelable; otherwise the bundle may not
            // find ReminderObject when it unparcels it inside a broadcast.
            bundle.setClassLoader(ReminderObject.class.getClassLoader());
            ReminderObject reminderObject = bundle.getParcelable("reminderObject");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists does not change its importance, so
                // running this on every alarm is harmless.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_REMINDERS, context.getString(R.string.reminder_header), NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_REMINDERS)
                    .setSmallIcon(R.drawable.smartteclogo)
                    .setContentTitle(String.format("%s: %s", reminderObject.reminderType.title, reminderObject.clientObject.name))
                    .setContentText(String.format("%s %s, %s", reminderObject.getDateString(), reminderObject.getTimeString(), reminderObject.note))
                    .setAutoCancel(true);
            // The reminder's identity is the notification id, so a second alarm for the same
            // reminder replaces its earlier notification instead of stacking.
            notificationManager.notify(reminderObject.identity, builder.build());
        } catch (Exception ex) {
            Utility.logException("AlarmBroadcastReceiver", ex);
        }
    }
}
