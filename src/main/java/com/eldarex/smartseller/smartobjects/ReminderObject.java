/*
 * Models a client reminder: a type, a note, a client and a date-time string in yyyy-MM-dd HH:mm:ss
 * form. It is read from a database cursor or a Parcel, and it is saved, changed and removed
 * through the local database. AlarmManager schedules it so that AlarmBroadcastReceiver gets the
 * parcelled reminder at that time. The database identity doubles as the alarm's request code, so a
 * new reminder needs insertReminder before setAlarm, and setAlarm and cancelAlarm must see the
 * same identity. getDateString, getTimeString and getReminderDate all parse reminderdatetime.
 */
package com.eldarex.smartseller.smartobjects;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.receivers.AlarmBroadcastReceiver;
import com.eldarex.smartseller.utilities.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderObject extends RootObject {
    /**
     * identity
     */
    public int identity = 0;
    /**
     * type of reminder
     */
    public BoundObject reminderType = new BoundObject("BOUND_TYPE_REMINDERTYPE");
    /**
     * message of reminder
     */
    public String note = "";
    /**
     * client of reminder
     */
    public ClientObject clientObject = new ClientObject();
    /**
     * reminder date and time, formatted as yyyy-MM-dd HH:mm:ss
     */
    public String reminderdatetime = "";

    public ReminderObject(ClientObject clientObject) {
        super();
        this.celltype = "CELLTYPE_REMINDER";
        this.clientObject = clientObject;
    }

    public ReminderObject(Context context, Cursor cursor) {
        super();
        this.celltype = "CELLTYPE_REMINDER";
        // Columns are read by position: identity, reminder type key, date-time, note, client key;
        // the query must return them in this order.
        int columnPos = 0;
        identity = cursor.getInt(columnPos++);
        reminderType = new BoundObject(context, cursor.getString(columnPos++), "BOUND_TYPE_REMINDERTYPE");
        reminderdatetime = cursor.getString(columnPos++);
        note = cursor.getString(columnPos++);
        clientObject = new ClientObject(context, cursor.getString(columnPos++));
    }

    //region Parcelable methods
    private ReminderObject(Parcel in) {
        celltype             = in.readString();
        identity             = in.readInt();
        note                 = in.readString();
        reminderdatetime     = in.readString();
        // The nested client and type are read with this class's loader, in the same order
        // writeToParcel writes them.
        clientObject         = in.readParcelable(getClass().getClassLoader());
        reminderType         = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(celltype);
        parcel.writeInt(identity);
        parcel.writeString(note);
        parcel.writeString(reminderdatetime);
        parcel.writeParcelable(clientObject, 0);
        parcel.writeParcelable(reminderType, 0);
    }

    public static final Parcelable.Creator<ReminderObject> CREATOR = new Parcelable.Creator<ReminderObject>() {
        public ReminderObject createFromParcel(Parcel in) {
            return new ReminderObject(in);
        }

        public ReminderObject[] newArray(int size) {
            return new ReminderObject[size];
        }
    };
    //endregion

    public String getDateString() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat   = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );
        SimpleDateFormat simpleDateFormat2  = new SimpleDateFormat("hh:mm a");
        Date date;
        String strDate = "";
        try {
            //region ***** get date *****
            date = simpleDateFormat.parse(reminderdatetime);
            calendar.setTime(date);
            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            // Builds text such as "Monday 5 de March" from the default locale's day and month
            // names; a parse failure leaves the result empty.
            strDate = String.format("%s %d de %s", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()), calendar.get(Calendar.DAY_OF_MONTH), month);
            //endregion
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    public String getTimeString() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat   = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );
        SimpleDateFormat simpleDateFormat2  = new SimpleDateFormat("hh:mm a");
        Date date;
        String strTime = "";
        try {
            //region ***** get time *****
            date = simpleDateFormat.parse(reminderdatetime);
            calendar.setTime(date);
            // Formats a 12-hour time with its marker, e.g. 14:30:00 gives 02:30 PM in an English
            // locale; a parse failure leaves the result empty.
            strTime = simpleDateFormat2.format(date);
            //endregion
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strTime;
    }

    /**
     * get reminder date
     * @return date
     */
    public Date getReminderDate() {
        // An empty date-time means no time has been set yet, so the method returns one minute from
        // now.
        if (reminderdatetime.length() == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 1);
            return calendar.getTime();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return simpleDateFormat.parse(reminderdatetime);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        // Reached only when the string does not parse.
        return null;
    }

    /**
     * set reminder date
     * @param date date
     */
    public void setReminderDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Stores the date in the same pattern the getters parse, so a value set here reads
            // back the same to the second.
            reminderdatetime = simpleDateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * insert reminder into local database
     * @param context
     */
    public void insertReminder(Context context) {
        // The returned row id replaces identity, and setAlarm later uses it as the request code.
        identity = Utility.getDataBaseInstance(context).insertReminder(reminderType.identity, clientObject.identity, note, reminderdatetime);
    }

    /**
     * update reminder in local database
     * @param context
     */
    public void updateReminder(Context context) {
        // Updates the type, note and date-time of the row with this identity; the client is not
        // passed.
        Utility.getDataBaseInstance(context).updateReminder(identity, reminderType.identity, note, reminderdatetime);
    }

    /**
     * delete reminder from local database
     * @param context
     */
    public void deleteReminder(Context context) {
        Utility.getDataBaseInstance(context).deleteReminder(identity);
    }

    /**
     * set an alarm to reminder cursor time
     * @param context context
     */
    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        // The reminder travels inside a Bundle under reminderBundle, so the receiver gets it by
        // opening that bundle and then reading reminderObject.
        bundle.putParcelable("reminderObject", this);
        alarmIntent.putExtra("reminderBundle", bundle);
        // Using identity as the request code gives each reminder its own pending intent.
        // FLAG_UPDATE_CURRENT replaces the extras of one that already exists, so rescheduling also
        // updates the reminder it carries.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, identity, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at the wall-clock time from getReminderDate and wakes the device if it
        // is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, getReminderDate().getTime(), pendingIntent);
    }

    /**
     * cancel an alarm to reminder cursor time
     * @param context context
     */
    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        alarmIntent.putExtra("reminderObject", this);
        // Pending intent matching ignores extras, so this finds the one setAlarm made through the
        // same receiver class and request code identity.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, identity, alarmIntent, 0);
        alarmManager.cancel(pendingIntent);
    }
}
