/*
 * Exercises device-side features in a company opened through TestSupport. They cover barcode
 * lookup in `ActivityCodesReader`, item thumbnails and the image viewer, reminder alarms and their
 * notification, client notes and expenses, and the app's log file. The helpers insert items and
 * reminders straight into the current database. The tests then read that database back through
 * cursors or inspect the Robolectric shadows of `AlarmManager`, `NotificationManager`, `WebView`
 * and toasts. Each test opens or resets its own company first, since the helpers write into
 * whatever database is current.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.eldarex.smartseller.activities.ActivityCodesReader;
import com.eldarex.smartseller.activities.ActivityEnterprise;
import com.eldarex.smartseller.activities.ActivityViewer;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.managers.ItemsThumbnailManager;
import com.eldarex.smartseller.managers.SyncManager;
import com.eldarex.smartseller.receivers.AlarmBroadcastReceiver;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.ExpenseObject;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.smartobjects.NoteObject;
import com.eldarex.smartseller.smartobjects.ReminderObject;
import com.eldarex.smartseller.utilities.Log;
import com.eldarex.smartseller.utilities.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J19 (scan), J21 (item image), J22 (reminders), J24 (notes, expenses), J25 (log file). */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Stores the item in the current company database through insertBulkItem and returns it so
     * tests can pass it on to screens.
     */
    private static ItemObject item(String id, String description, String barcode) {
        ItemObject item = new ItemObject();
        item.identity = id;
        item.description = description;
        item.barcode = barcode;
        item.insertBulkItem(Utility.getDataBaseInstance(context()), false);
        return item;
    }

    /** J19: a known barcode returns its item; an unknown one is told and the scanner stays open. */
    @Test
    public void scanBarcodeFindsItem() throws Exception {
        openCompany("Scan", "ANA");
        item("1001", "Arroz", "7460001001001");
        item("1002", "Aceite", "7460001001002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The reader gets an empty ItemObject under the object key and returns the item it found
        // under the same key.
        ActivityCodesReader reader = start(ActivityCodesReader.class, intent(ActivityCodesReader.class).putExtra("object", new ItemObject()));

        // handleResult is fed a decoded Result directly, so no camera frames are involved; an
        // unknown code must toast alert_qrwrong and leave the reader open for another scan.
        reader.handleResult(new Result("7469999999999", null, null, BarcodeFormat.EAN_13));
        assertEquals(reader.getString(R.string.alert_qrwrong), ShadowToast.getTextOfLatestToast());
        assertFalse(reader.isFinishing());

        // A code that matches a stored barcode finishes the reader with RESULT_OK and the full
        // item read from the database, description included.
        reader.handleResult(new Result("7460001001002", null, null, BarcodeFormat.EAN_13));
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        ItemObject found = shadowOf(reader).getResultIntent().getParcelableExtra("object");
        assertEquals("1002", found.identity);
        assertEquals("Aceite", found.description);
    }

    /** J21: the item's downloaded images show in the grid; a click opens the viewer on that image. */
    @Test
    public void viewItemImage() throws Exception {
        openCompany("Images", "ANA");
        // The image source setting is changed and saved in the current configuration before any
        // thumbnails are loaded.
        ConfigurationObject configuration = ConfigurationObject.getCurrent(context());
        configuration.imagewebsource = 1;
        configuration.save(context());
        ItemObject item = item("1001", "Arroz selecto", "7460001001001");
        DataBaseManager db = Utility.getDataBaseInstance(context());
        String items = String.valueOf(SyncManager.SYNC_ITEMS);
        // Three media rows for item 1001, two with a local path and one with an empty path; the
        // grid must show only the two that have a path.
        db.insertMedia("m1", items, "1001", "image", "a.svg", "1", "", "", "", "/media/a.svg", 0);
        db.insertMedia("m2", items, "1001", "image", "b.svg", "1", "", "", "", "/media/b.svg", 0);
        db.insertMedia("m3", items, "1001", "image", "c.svg", "1", "", "", "", "", 0);

        // A bare Activity hosts the GridView, giving the manager a context and a place from which
        // the started intent can be read.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(host);
        new ItemsThumbnailManager(host, grid).loadThumbsFromItem(item);
        assertEquals(2, grid.getAdapter().getCount());
        // Cell 1 is b.svg; an ACTION_UP touch on its WebView must start ActivityViewer.
        WebView cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.webViewControl);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        Intent intent = nextStarted(host);
        assertEquals(ActivityViewer.class.getName(), intent.getComponent().getClassName());
        ActivityViewer viewer = start(ActivityViewer.class, intent);
        WebView webView = viewer.findViewById(R.id.webViewControl);
        assertEquals("file:///media/b.svg", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Arroz selecto", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Inserts and schedules a reminder for the client; with hours above 0 the date is set that
     * many hours ahead, otherwise the date ReminderObject starts with is kept.
     */
    private static ReminderObject reminder(ClientObject client, String type, String note, int hours) {
        ReminderObject reminder = new ReminderObject(client);
        reminder.reminderType = new BoundObject(context(), type, BoundObject.BOUND_TYPE_REMINDERTYPE);
        reminder.note = note;
        if (hours > 0) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.HOUR, hours);
            reminder.setReminderDate(at.getTime());
        }
        reminder.insertReminder(context());
        reminder.setAlarm(context());
        return reminder;
    }

    /**
     * A null cursor from getReminderList yields an empty list instead of an error.
     */
    private static List<String> reminderNotes(String client) {
        List<String> notes = new ArrayList<>();
        Cursor cursor = Utility.getDataBaseInstance(context()).getReminderList(client);
        while (cursor != null && cursor.moveToNext()) {
            notes.add(new ReminderObject(context(), cursor).note);
        }
        return notes;
    }

    /** J22: reminders are kept and scheduled; the alarm's broadcast notifies the note and client. */
    @Test
    public void remindersScheduleAndNotify() throws Exception {
        openCompany("Reminders", "ANA");
        ClientObject client = new ClientObject();
        client.identity = "C1";
        client.name = "Colmado Central";
        // One reminder is set two hours ahead and one keeps its default date, so two alarms are
        // expected.
        ReminderObject call = reminder(client, "2", "Llamar por pedido", 2);
        ReminderObject meeting = reminder(client, "3", "Visita", 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        long now = System.currentTimeMillis();
        // The earliest alarm must fire within 60000 ms of now, which here can only be the reminder
        // without a set date.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() - now <= 60000);

        // The edited reminder's alarm is set again, and the deleted one's alarm is cancelled,
        // leaving exactly one scheduled.
        call.note = "Llamar por el pedido 55";
        call.updateReminder(context());
        call.setAlarm(context());
        meeting.deleteReminder(context());
        meeting.cancelAlarm(context());
        assertEquals(List.of("Llamar por el pedido 55"), reminderNotes("C1"));
        assertEquals(1, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The remaining alarm is the two-hour one, more than 3600000 ms away; its saved broadcast
        // intent is handed to AlarmBroadcastReceiver directly instead of waiting for that time.
        assertTrue(alarm.getTriggerAtMs() - now > 3600000);
        new AlarmBroadcastReceiver().onReceive(context(), shadowOf(alarm.operation).getSavedIntent());
        List<Notification> shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's title must carry the client name and its text the updated note.
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TITLE).contains("Colmado Central"));
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Llamar por el pedido 55"));
    }

    /** J24: client notes and expenses are inserted, updated, deleted and listed. */
    @Test
    public void notesAndExpenses() throws Exception {
        openCompany("Notes", "ANA");
        ClientObject client = new ClientObject();
        client.identity = "C1";
        for (String text : new String[]{"Prefiere entrega temprano", "Cerrado los lunes"}) {
            NoteObject note = new NoteObject(client);
            note.note = text;
            note.insertNote(context());
        }
        DataBaseManager db = Utility.getDataBaseInstance(context());
        // A client with no notes gives null rather than an empty cursor.
        assertNull(db.getNoteList("C2"));
        List<NoteObject> notes = new ArrayList<>();
        Cursor cursor = db.getNoteList("C1");
        while (cursor.moveToNext()) {
            notes.add(new NoteObject(context(), cursor));
        }
        assertEquals(2, notes.size());
        // Rows are read back into objects so update and delete act on stored records: the first is
        // changed, the second removed, leaving one row with the new text.
        notes.get(0).note = "Abre a las 8";
        notes.get(0).updateNote(context());
        notes.get(1).deleteNote(context());
        cursor = db.getNoteList("C1");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Abre a las 8", new NoteObject(context(), cursor).note);

        for (String concept : new String[]{"Combustible", "Peaje"}) {
            ExpenseObject expense = new ExpenseObject();
            expense.suppliername = "Estacion Norte";
            expense.note = concept;
            expense.amount = 150;
            expense.insertExpense(context());
        }
        List<ExpenseObject> expenses = new ArrayList<>();
        cursor = db.getExpensesList();
        while (cursor.moveToNext()) {
            expenses.add(new ExpenseObject(context(), cursor));
        }
        assertEquals(2, expenses.size());
        // Same cycle for expenses: the first amount goes from 150 to 275.5 and the second expense
        // is deleted; the float is compared within 0.001.
        expenses.get(0).amount = 275.5f;
        expenses.get(0).updateExpense(context());
        expenses.get(1).deleteExpense(context());
        cursor = db.getExpensesList();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        ExpenseObject kept = new ExpenseObject(context(), cursor);
        assertEquals(expenses.get(0).note, kept.note);
        assertEquals(275.5f, kept.amount, 0.001);
    }

    /** J25: what a screen does is appended as lines to the app's day log file. */
    @Test
    public void logFileRecordsScreens() throws Exception {
        resetApp();
        // The log file is a private static field read by reflection; its name must be log-
        // followed by one or more letters of any script, then .log.
        Field field = Log.class.getDeclaredField("mLogFile");
        field.setAccessible(true);
        File file = (File) field.get(null);
        assertTrue(file.getName(), file.getName().matches("log-\\p{L}+\\.log"));
        // The folder is created and the existing line count kept, so only lines written by this
        // screen start are examined.
        file.getParentFile().mkdirs();
        // ISO_8859_1 maps every byte to a character, so reading never fails on bytes that are not
        // valid UTF-8.
        int before = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1).size() : 0;
        start(ActivityEnterprise.class, intent(ActivityEnterprise.class).putExtra("enterpriseObject", new EnterpriseObject()));
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        lines = lines.subList(before, lines.size());
        // The screen must log onCreate and later initialize, in that order, each as an exact line.
        int created = lines.indexOf("ActivityEnterprise : onCreate");
        assertTrue(lines.toString(), created >= 0);
        assertTrue(lines.indexOf("ActivityEnterprise : initialize") > created);
    }
}
