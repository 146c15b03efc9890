/*
 * Follows the app from its first launch. With no company the selector cancels, a company is
 * created, the first login goes through the login dialog, and the server settings are tested and
 * saved before the main list shows. Each screen that main launches is started from the intent main
 * fired, and its result is handed back with receiveResult in the order main asks for them. login
 * fills the newest dialog's first two text fields, found by walking its view tree. Each test
 * starts from resetApp.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldarex.smartseller.activities.ActivityConfiguration;
import com.eldarex.smartseller.activities.ActivityEnterprise;
import com.eldarex.smartseller.activities.ActivityMain;
import com.eldarex.smartseller.activities.ActivitySelector;
import com.eldarex.smartseller.activities.ActivitySync;
import com.eldarex.smartseller.server.StubServer;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.RootObject;
import com.eldarex.smartseller.utilities.FieldsAdapter;
import com.eldarex.smartseller.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J1 (start) and J4 (local login), from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    /** Types into the latest login dialog and accepts it. */
    static void login(String user, String password) {
        // Takes the newest dialog as the login dialog, with user then password as its first two
        // text fields in tree order.
        AlertDialog dialog = (AlertDialog) latestDialog();
        List<EditText> fields = new ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the login outcome run before the caller checks toasts or the session.
        idle();
    }

    /**
     * Depth-first, so fields come in layout order; views that are neither text fields nor groups
     * add nothing.
     */
    private static void collectEditTexts(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectEditTexts(((android.view.ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** J1: a fresh install creates its company, logs in, corrects a wrong secret, shows the main list, and comes home. */
    @Test
    public void freshInstallCreatesCompanyLogsInAndComesHome() throws Exception {
        StubServer server = server();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();

        // No company: the selector has nothing to offer and gives up.
        Intent selectorIntent = nextStarted(main);
        // With no company the main screen first opens the selector, which cancels at once.
        assertEquals(ActivitySelector.class.getName(), selectorIntent.getComponent().getClassName());
        ActivitySelector selector = start(ActivitySelector.class, selectorIntent);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
        shadowOf(main).receiveResult(selectorIntent, Activity.RESULT_CANCELED, null);

        // A new company is named and saved.
        Intent enterpriseIntent = nextStarted(main);
        ActivityEnterprise enterprise = start(ActivityEnterprise.class, enterpriseIntent);
        ListView list = enterprise.findViewById(R.id.listView);
        ((EditText) rows(list).get(1).findViewById(R.id.editTextValue)).setText("North Sales");
        shadowOf(enterprise).clickMenuItem(R.id.action_done);
        // The enterprise screen's own result and intent are passed back, so main sees the company
        // it saved.
        shadowOf(main).receiveResult(enterpriseIntent, shadowOf(enterprise).getResultCode(), shadowOf(enterprise).getResultIntent());

        // The first user logs in, then the company's server settings are entered and tested.
        login("ANA", "1234");
        // After the login, main opens the settings for the user who just logged in.
        Intent configurationIntent = nextStarted(main);
        assertEquals("ANA", configurationIntent.getStringExtra("user"));
        ActivityConfiguration configuration = start(ActivityConfiguration.class, configurationIntent);
        List<View> settings = rows((ListView) configuration.findViewById(R.id.listView));
        ((EditText) settings.get(2).findViewById(R.id.editTextValue)).setText(server.clientId());
        ((EditText) settings.get(3).findViewById(R.id.editTextValue)).setText("wrong-secret");
        shadowOf(configuration).clickMenuItem(R.id.action_done);
        // The wrong secret is refused on this screen, which stays open for a correction.
        assertEquals(main.getString(R.string.config_error_connection), ServerJobsTest.message(ServerJobsTest.alert(null)));
        // Corrected on the same screen, the right secret is the one used and kept, in one row.
        ((EditText) settings.get(3).findViewById(R.id.editTextValue)).setText(server.clientSecret());
        shadowOf(configuration).clickMenuItem(R.id.action_done);
        waitFor(configuration::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
        assertEquals(main.getString(R.string.config_success_new), ShadowToast.getTextOfLatestToast());
        // The enterprise row for the saved company id must exist exactly once after the corrected
        // save.
        Cursor stored = Utility.getDataBaseInstance(context()).getEnterpriseadminWithId(Utility.getSharedPreference(context(), Utility.PREFERENCES_DATABASE_ENTERPRISE));
        assertEquals(1, stored.getCount());
        stored.close();
        assertEquals(server.clientSecret(), ConfigurationObject.getCurrent(context()).clientsecret);
        shadowOf(main).receiveResult(configurationIntent, Activity.RESULT_OK, shadowOf(configuration).getResultIntent());
        // Pausing and resuming makes main redraw its list with the new company and user.
        controller.pause().resume();

        List<String> screen = screen(main);
        assertTrue(screen.toString(), screen.contains(main.getString(R.string.sync_button)));
        assertTrue(screen.contains(main.getString(R.string.config_title)));
        assertTrue(screen.contains("North Sales"));
        assertTrue(screen.contains("ANA"));
        // The list's adapter gives a selector row a view even when none is recycled.
        assertNotNull(new FieldsAdapter<>(main, new ArrayList<>(Collections.singletonList(new RootObject(RootObject.CELLTYPE_SELECTOR)))).getView(0, null, list));

        // The footer's home icon of another screen brings the same main screen back.
        ActivitySync sync = start(ActivitySync.class, intent(ActivitySync.class));
        // The footer's home icon must start main with the BACKHOME extra set to
        // Utility.BOOLEAN_TRUE.
        sync.findViewById(R.id.footerImageViewControl).performClick();
        Intent home = nextStarted(sync);
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
        assertEquals(Utility.BOOLEAN_TRUE, home.getStringExtra(Utility.INTENT_BACKHOME));
        // The home intent goes to the existing main screen, which still shows the company.
        controller.newIntent(home);
        assertTrue(screen(main).contains("North Sales"));
    }

    /** J4: the first user is created at login; a wrong password is told and asked again. */
    @Test
    public void loginCreatesFirstUserAndRefusesWrongPassword() throws Exception {
        openCompany("South", "LUIS");
        // Closing the session makes main ask for a login after the company is chosen.
        Utility.closeSesion(context());
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        Intent selectorIntent = nextStarted(main);
        ActivitySelector selector = start(ActivitySelector.class, selectorIntent);
        ListView list = selector.findViewById(R.id.listView);
        // Row 1 is clicked to choose the company opened above.
        list.performItemClick(null, 1, 0);
        shadowOf(main).receiveResult(selectorIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // Kept to prove that a new login dialog replaces it after the refusal.
        AlertDialog first = (AlertDialog) latestDialog();
        // The existing user with a wrong password gets login_wrong and no session.
        login("LUIS", "9999");
        assertEquals(main.getString(R.string.login_wrong), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, latestDialog());
        assertEquals(null, Utility.getUserLogged(context()));

        // A name not yet stored logs in and becomes the logged user.
        login("maria", "secret");
        assertEquals("maria", Utility.getUserLogged(context()).userName);
        controller.pause().resume();
        assertTrue(screen(main).contains("maria"));
        // The user name is matched in any case, the password only as it was typed.
        assertNotNull(Utility.getDataBaseEnterpriseInstance(context()).requestLocalLogin("MARIA", "secret"));
        assertNull(Utility.getDataBaseEnterpriseInstance(context()).requestLocalLogin("maria", "SECRET"));
    }
}
