/*
 * Exercises AboutActivity under the app's own application. It covers the developer-mode unlock by
 * rapid taps on the version row, the feedback action with and without an app that handles mailto,
 * and the two information dialogs. start() returns a fully set-up activity with the main looper
 * idle, and tap() clicks a view a given number of times in a row.
 */
package com.torreria.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The About screen as MapActivity opens it, under the app's own AppApplication. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static AboutActivity start() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Runs work the activity posted during setup, so the views are settled before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    @Test
    public void quickTapsUnlockDeveloperModeAndConfigurationOpensSettings() throws InterruptedException {
        AboutActivity activity = start();
        TextView version = activity.findViewById(R.id.about_app_version_text);
        assertEquals("5.10.0 (1325)", version.getText().toString());
        View versionRow = activity.findViewById(R.id.about_app_version_layout);
        View configuration = activity.findViewById(R.id.configuration_layout);
        // The configuration row starts hidden while developer mode is off.
        assertEquals(View.GONE, configuration.getVisibility());

        tap(versionRow, 8); // the first tap only starts the series
        // Eight quick taps show exactly one toast, and it says three steps remain.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("You are 3 steps from becoming a developer", ShadowToast.getTextOfLatestToast());

        Thread.sleep(600); // a slow tap (wall clock) adds nothing and keeps the count
        tap(versionRow, 1);
        assertEquals("You are 3 steps from becoming a developer", ShadowToast.getTextOfLatestToast());
        // Two more quick taps bring the count from three steps to one.
        tap(versionRow, 2);
        assertEquals("You are 1 steps from becoming a developer", ShadowToast.getTextOfLatestToast());

        tap(versionRow, 1);
        // The next tap completes the unlock and reveals the configuration row.
        assertEquals("Congratulations! You are now a developer!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, configuration.getVisibility());

        configuration.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // the stored mode shows the row on the next About screen straight away
        assertEquals(View.VISIBLE, start().findViewById(R.id.configuration_layout).getVisibility());
    }

    @Test
    public void feedbackMailsTheReportOrShowsSnackbarWithoutMailApp() {
        AboutActivity activity = start();
        activity.findViewById(R.id.about_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no activity able to take the mailto intent, nothing is started and a snackbar
        // reports it instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView snackbar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("No e-mail app is installed.", snackbar.getText().toString());

        ComponentName mailApp = new ComponentName("mail.example", "mail.example.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches the feedback intent: SENDTO with the default category, which implicit
        // activity starts require, and the mailto scheme.
        filter.addDataScheme("mailto");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Registering the fake mail activity with that filter lets the same click resolve and
        // start the intent.
        shadowOf(packages).addActivityIfNotPresent(mailApp);
        shadowOf(packages).addIntentFilterForActivity(mailApp, filter);

        activity.findViewById(R.id.about_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:feedback@support.example", mail.getDataString());
        assertEquals("Android - Indoor Maps - Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Server: Production"));
        // The report names the server but carries no venue id line.
        assertFalse(body, body.contains("Venue Id"));
    }

    @Test
    public void licencesAndPrivacyShowOneDialogAtATime() {
        AboutActivity activity = start();
        activity.findViewById(R.id.about_open_source_licenses_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The licence dialog is kept so it can be checked after the privacy dialog opens.
        AlertDialog licences = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open source licences", shadowOf(licences).getTitle().toString());

        activity.findViewById(R.id.about_pp_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Privacy policy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The earlier licence dialog is no longer showing once the privacy one has opened.
        assertFalse(licences.isShowing());
    }
}
