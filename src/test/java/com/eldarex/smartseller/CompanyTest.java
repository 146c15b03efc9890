/*
 * Drives the company and document-type screens through Robolectric and hands each started screen's
 * result back to the activity that launched it, so the caller's own refresh runs as it would in
 * the app. A few helpers carry the common moves. `edit` runs `ActivityEnterprise` and returns the
 * saved company or null, and `editFromList` reaches it from a selector row. `transaction` and
 * `addDocument` do the same for `ActivityTransaction` under the configuration screen. Each test
 * first opens or resets the company it works in, because the helpers write into whatever company
 * database is current.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldarex.smartseller.activities.ActivityConfiguration;
import com.eldarex.smartseller.activities.ActivityEnterprise;
import com.eldarex.smartseller.activities.ActivityMain;
import com.eldarex.smartseller.activities.ActivitySelector;
import com.eldarex.smartseller.activities.ActivityTransaction;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.EnterpriseObject;
import com.eldarex.smartseller.smartobjects.NoteObject;
import com.eldarex.smartseller.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

/** J2 (choose a company), J3 (create, rename, delete a company), J8 (document types). */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /**
     * Inserts a note for client C1 into whichever company database is current, so tests can tell
     * company databases apart by that client's note count.
     */
    private static void note(String text) {
        NoteObject note = new NoteObject(new ClientObject());
        note.clientObject.identity = "C1";
        note.note = text;
        note.insertNote(context());
    }

    /**
     * Writes text into the editTextValue field of the given row of a form list; the index counts
     * from the list's top, so callers pass 1 for a name or title.
     */
    private static void type(ListView list, int row, String text) {
        ((EditText) rows(list).get(row).findViewById(R.id.editTextValue)).setText(text);
    }

    /** J2: the chosen company's database is the one ActivityMain works in; config asks for a new company. */
    @Test
    public void chooseCompanyFromMain() throws Exception {
        // Two companies are opened in turn and the note is written while the first is current, so
        // only that database holds a C1 note.
        openCompany("Alfa", "ANA");
        note("alfa note");
        openCompany("Beta", "LUIS");
        // With the session closed, the freshly set up ActivityMain is expected to start
        // ActivitySelector before anything else.
        Utility.closeSesion(context());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        Intent selectorIntent = nextStarted(main);
        ActivitySelector selector = start(ActivitySelector.class, selectorIntent);
        List<String> screen = screen(selector);
        assertTrue(screen.toString(), screen.contains("Alfa") && screen.contains("Beta"));
        ((ListView) selector.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        // Clicking the row at position 1 must finish the selector with RESULT_OK and the chosen
        // EnterpriseObject under the enterpriseObject extra.
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        EnterpriseObject chosen = shadowOf(selector).getResultIntent().getParcelableExtra("enterpriseObject");
        assertEquals("Alfa", chosen.name);
        // Feeding the selector's result to ActivityMain is what switches company: the preference
        // then holds the chosen identity, and finding the one C1 note proves the main screen
        // opened the first company's database, not the last one opened.
        shadowOf(main).receiveResult(selectorIntent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals(chosen.identity, Utility.getSharedPreference(context(), Utility.PREFERENCES_DATABASE_ENTERPRISE));
        assertEquals(1, Utility.getDataBaseInstance(context()).getNoteList("C1").getCount());
        assertTrue(latestDialog().isShowing());

        // Second round: the config button cancels the selector, and ActivityMain answers
        // RESULT_CANCELED by starting ActivityEnterprise for a brand-new company, shown by the
        // empty identity.
        Utility.closeSesion(context());
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        selectorIntent = nextStarted(again);
        selector = start(ActivitySelector.class, selectorIntent);
        selector.findViewById(R.id.buttonConfig).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
        shadowOf(again).receiveResult(selectorIntent, Activity.RESULT_CANCELED, shadowOf(selector).getResultIntent());
        Intent next = nextStarted(again);
        assertEquals(ActivityEnterprise.class.getName(), next.getComponent().getClassName());
        assertEquals("", ((EnterpriseObject) next.getParcelableExtra("enterpriseObject")).identity);
    }

    /** Runs ActivityEnterprise from the intent, types the name if given, presses the action; the company it returns. */
    private static EnterpriseObject edit(Intent intent, String name, int action, Activity caller) {
        ActivityEnterprise screen = start(ActivityEnterprise.class, intent);
        // A null name leaves the form untouched, which is how deletion is driven.
        if (name != null) {
            type(screen.findViewById(R.id.listView), 1, name);
        }
        // The menu item decides the outcome: action_done saves, action_delete removes and
        // android.R.id.home cancels; whichever is pressed, the screen must be finishing.
        shadowOf(screen).clickMenuItem(action);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // The result is handed back only when a caller is given, so that caller reloads its list
        // as it would in the app.
        if (caller != null) {
            shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), result);
        }
        // Any code other than RESULT_OK yields null, which the tests use to prove a cancelled form
        // saved nothing.
        return shadowOf(screen).getResultCode() == Activity.RESULT_OK ? result.getParcelableExtra("enterpriseObject") : null;
    }

    /**
     * Opens the form straight from an intent with no caller; a new EnterpriseObject stands for
     * creating a company.
     */
    private static EnterpriseObject edit(EnterpriseObject company, String name, int action) {
        return edit(intent(ActivityEnterprise.class).putExtra("enterpriseObject", company), name, action, null);
    }

    /** Touches the company row's action button in the company list and edits what it opens. */
    private static EnterpriseObject editFromList(ActivitySelector selector, String company, String name, int action) {
        // The row index comes from ServerJobsTest.position, and its action button must start the
        // form with REQUEST_CODE_ADMIN.
        rows(selector.findViewById(R.id.listView)).get(ServerJobsTest.position(selector, company))
                .findViewById(R.id.imageButtonAction).performClick();
        ShadowActivity.IntentForResult started = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(Utility.REQUEST_CODE_ADMIN, started.requestCode);
        // The selector is passed as caller, so its list is rebuilt after each save or delete
        // before the next row lookup.
        return edit(started.intent, name, action, selector);
    }

    /**
     * A fresh selector is started on each call so the names come from the database, not from an
     * older list.
     */
    private static List<String> companies() {
        return screen(start(ActivitySelector.class, intent(ActivitySelector.class)));
    }

    /** J3: two new companies get their own identity and database; cancel saves nothing; the main list's company list renames and deletes. */
    @Test
    public void createRenameDeleteCompanies() throws Exception {
        // Resetting first keeps companies from earlier tests out of the names checked below.
        resetApp();
        EnterpriseObject north = edit(new EnterpriseObject(), "North", R.id.action_done);
        assertEquals(context().getString(R.string.admin_enterprise_success_new), ShadowToast.getTextOfLatestToast());
        EnterpriseObject south = edit(new EnterpriseObject(), "South", R.id.action_done);
        // Each save must produce its own identity; equal identities would make both names share
        // one database.
        assertNotEquals(north.identity, south.identity);
        assertTrue(companies().containsAll(List.of("North", "South")));

        // The note written under North must not be visible after switching to South, and
        // getNoteList gives null rather than an empty cursor when the client has no notes.
        Utility.initializeEnterprise(context(), north.identity);
        note("north only");
        Utility.logoutEnterprise(context());
        Utility.initializeEnterprise(context(), south.identity);
        assertNull(Utility.getDataBaseInstance(context()).getNoteList("C1"));
        // A new company left with home returns null, and West must be missing from the final list.
        assertNull(edit(new EnterpriseObject(), "West", android.R.id.home));

        // East becomes the current company so ActivityMain can run; its companies entry starts the
        // selector used for the list edits.
        openCompany("East", "ANA");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ServerJobsTest.press(main, R.string.word_companies);
        ActivitySelector selector = start(ActivitySelector.class, nextStarted(main));
        // Renaming South but leaving with home must change nothing, which is why South is later
        // deleted under its old name.
        assertNull(editFromList(selector, "South", "South Renamed", android.R.id.home));
        assertEquals("North Renamed", editFromList(selector, "North", "North Renamed", R.id.action_done).name);
        // Deletion passes no name; the final list must keep the rename and East and drop every
        // old, cancelled or deleted name.
        editFromList(selector, "South", null, R.id.action_delete);
        List<String> names = screen(selector);
        assertTrue(names.toString(), names.containsAll(List.of("North Renamed", "East")));
        assertFalse(names.contains("North") || names.contains("South") || names.contains("West") || names.contains("South Renamed"));
    }

    /** Builds the configuration's rows and returns the first whose texts contain the text. */
    private static int rowWith(ListView list, String text) {
        // Returns -1 when no row matches; the callers pass the result straight to get, which would
        // then throw.
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (texts(rows.get(i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Runs ActivityTransaction from the configuration's intent, lets the step act, hands the result back. */
    private static ActivityTransaction transaction(ActivityConfiguration configuration, Consumer<ActivityTransaction> step) {
        // The configuration must already have started the transaction screen; its result goes back
        // to the configuration so the documents list reloads.
        Intent intent = nextStarted(configuration);
        ActivityTransaction screen = start(ActivityTransaction.class, intent);
        step.accept(screen);
        shadowOf(configuration).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static void addDocument(ActivityConfiguration configuration, String title, String code, String type, int action) {
        ListView list = configuration.findViewById(R.id.listView);
        // The action button on the documents row opens a blank ActivityTransaction for a new
        // document type.
        rows(list).get(rowWith(list, configuration.getString(R.string.word_documents))).findViewById(R.id.imageButtonAction).performClick();
        transaction(configuration, screen -> {
            ListView rows = screen.findViewById(R.id.listView);
            // Rows 1, 4 and 5 of the form take the title, code and type; the action then chooses
            // between saving with action_done and cancelling with home.
            type(rows, 1, title);
            type(rows, 4, code);
            type(rows, 5, type);
            shadowOf(screen).clickMenuItem(action);
        });
    }

    /** J8: document types are added, edited and deleted from the configuration; a cancelled one is not kept. */
    @Test
    public void defineDocumentTypes() throws Exception {
        openCompany("Docs", "ANA");
        ActivityConfiguration configuration = start(ActivityConfiguration.class, intent(ActivityConfiguration.class).putExtra("user", "ANA"));
        ListView list = configuration.findViewById(R.id.listView);
        // Before any document type exists, the list shows the empty-documents message.
        assertTrue(texts(list).contains(configuration.getString(R.string.transaction_document_empty)));

        addDocument(configuration, "Recibo", "REC", "401", R.id.action_done);
        assertEquals(configuration.getString(R.string.transaction_success_new), ShadowToast.getTextOfLatestToast());
        addDocument(configuration, "Factura", "FAC", "201", R.id.action_done);
        // Borrador is left with home, so it must be absent while the two saved types are listed.
        addDocument(configuration, "Borrador", "BOR", "101", android.R.id.home);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Recibo", "Factura")));
        assertFalse(shown.contains("Borrador"));

        // Touching a type's row opens it for editing. In the final check, List.contains compares
        // whole texts, so Recibo de cobro is not counted as Recibo.
        list.performItemClick(null, rowWith(list, "Recibo"), 0);
        transaction(configuration, screen -> {
            type(screen.findViewById(R.id.listView), 1, "Recibo de cobro");
            shadowOf(screen).clickMenuItem(R.id.action_done);
        });
        list.performItemClick(null, rowWith(list, "Factura"), 0);
        transaction(configuration, screen -> shadowOf(screen).clickMenuItem(R.id.action_delete));
        shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Recibo de cobro"));
        assertFalse(shown.contains("Recibo") || shown.contains("Factura"));
    }
}
