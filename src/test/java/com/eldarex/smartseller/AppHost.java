/*
 * Walks a first run of the app end to end under Robolectric and prints each screen's texts instead
 * of asserting. ActivityMain is started fresh after resetApp. Each screen main launches is picked
 * up with nextStarted, started from that Intent and driven. Its result is then handed back with
 * receiveResult, because Robolectric does not deliver results between activities on its own. The
 * order is fixed: the company list is cancelled, a company is created, the user logs in, the
 * StubServer credentials are saved in settings, a full sync runs, and main is shown again.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.eldarex.smartseller.activities.ActivityConfiguration;
import com.eldarex.smartseller.activities.ActivityEnterprise;
import com.eldarex.smartseller.activities.ActivityMain;
import com.eldarex.smartseller.activities.ActivitySelector;
import com.eldarex.smartseller.activities.ActivitySync;
import com.eldarex.smartseller.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The README's start command: runs ActivityMain on Robolectric, its host, against the server
 * stand-in, takes a first run through company creation, login, settings and a sync, and prints
 * what each screen shows. Not part of the test run (its name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Prints a heading, then each text indented on its own line.
     */
    private static void show(String title, List<String> texts) {
        System.out.println("=== " + title + " ===");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    @Test
    public void run() throws Exception {
        resetApp();
        StubServer server = server();
        // setup() drives ActivityMain through create, start and resume, so it has already launched
        // its first screen.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();

        Intent selectorIntent = nextStarted(main);
        ActivitySelector selector = start(ActivitySelector.class, selectorIntent);
        show("Companies", screen(selector));
        // Cancelling the company list makes main start the company form, which is the next Intent
        // read below.
        shadowOf(main).receiveResult(selectorIntent, Activity.RESULT_CANCELED, null);

        Intent enterpriseIntent = nextStarted(main);
        ActivityEnterprise enterprise = start(ActivityEnterprise.class, enterpriseIntent);
        ((EditText) rows((ListView) enterprise.findViewById(R.id.listView)).get(1).findViewById(R.id.editTextValue)).setText("Demo Company");
        show("New company", screen(enterprise));
        shadowOf(enterprise).clickMenuItem(R.id.action_done);
        shadowOf(main).receiveResult(enterpriseIntent, shadowOf(enterprise).getResultCode(), shadowOf(enterprise).getResultIntent());

        // After the company is created, main shows the login dialog.
        show("Log in", texts(latestDialog().getWindow().getDecorView()));
        StartTest.login("DEMO", "1234");

        Intent configurationIntent = nextStarted(main);
        ActivityConfiguration configuration = start(ActivityConfiguration.class, configurationIntent);
        // Rows 2 and 3 of the settings list receive the server's client id and secret.
        ListView settings = configuration.findViewById(R.id.listView);
        ((EditText) rows(settings).get(2).findViewById(R.id.editTextValue)).setText(server.clientId());
        ((EditText) rows(settings).get(3).findViewById(R.id.editTextValue)).setText(server.clientSecret());
        show("Settings", screen(configuration));
        shadowOf(configuration).clickMenuItem(R.id.action_done);
        // The done click does not finish the screen at once, so the result is read only once
        // isFinishing turns true.
        waitFor(configuration::isFinishing);
        shadowOf(main).receiveResult(configurationIntent, shadowOf(configuration).getResultCode(), shadowOf(configuration).getResultIntent());

        ActivitySync sync = start(ActivitySync.class, intent(ActivitySync.class));
        System.out.println("=== Sync: " + syncAll(sync).responseCode + " ===");
        sync.finish();
        // A pause and resume cycle gives main the chance to refresh before its screen is printed
        // after the sync.
        controller.pause().resume();
        show("Main", screen(main));
    }
}
