/*
 * Drives SendAnalyticsService through onHandleIntent against a local stub server, with a fixed
 * location fix supplied through the FusedClient shadow. Setup starts a fresh server and intent for
 * each test. The tests then check what the service posts, that it stays silent and cancels its
 * repeating alarm once a stored deadline has passed, and that an intent missing any of its three
 * extras is rejected.
 */
package com.torreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.torreria.android.PlayServicesShadows.FusedClient;
import com.torreria.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The periodic analytics service as its alarm delivers it, with the fused location of Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FusedClient.class)
public class SendAnalyticsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Intent intent;

    @Before
    public void startServer() throws Exception {
        // A new stub server per test keeps received() down to this test's requests; the intent
        // points the service at its base URL.
        server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        intent = SendAnalyticsService.newIntent(app, server.baseUrl(), "key-1", "dev-1");
        Location fix = new Location("fused");
        fix.setLatitude(52.5);
        fix.setLongitude(13.25);
        fix.setAccuracy(5f);
        fix.setTime(1577836800000L);
        // FusedClient.last is static shadow state, so each test resets it here before the service
        // reads it.
        FusedClient.last = fix;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Handles the intent on a worker thread, as IntentService does, while the main looper runs. */
    private void handle(Intent intent) throws Exception {
        SendAnalyticsService service = Robolectric.buildService(SendAnalyticsService.class, intent).create().get();
        // The worker thread stands in for the service's background thread. Meanwhile the loop
        // below keeps idling the main looper, so work the service posts to the main thread runs
        // instead of waiting forever.
        Future<?> done = Executors.newSingleThreadExecutor().submit(() -> service.onHandleIntent(intent));
        while (!done.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // get() rethrows any exception from the worker, so a failure inside the service fails the
        // test instead of being lost.
        done.get();
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void postsTheFixAsGeneralAnalytics() throws Exception {
        grantLocation();
        handle(intent);

        assertEquals(1, server.received().size());
        StubServer.Request sent = server.received().get(0);
        assertEquals("POST", sent.method());
        // The fix's values come back as query parameters: the 5f accuracy prints as 5.0, and the
        // colons of the fix time are percent-encoded as %3A.
        assertEquals("/analytics/v1.5/general?apiKey=key-1&devId=dev-1&lat=52.5&lng=13.25&accuracy=5.0"
                + "&userLocTime=2020-01-01T00%3A00%3A00.000Z", sent.path());
        assertTrue(sent.body(), sent.body().matches("\\{\"data\":\\[\\{\"datetime\":\"\\d{4}-\\d\\d-\\d\\dT[\\d:.]+Z\"}]}"));
    }

    @Test
    public void sendsNothingWithoutLocationAndStopsTheAlarmAfterTheDeadline() throws Exception {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 1800000, 1800000,
                PendingIntent.getService(app, SendAnalyticsService.REQUEST_CODE, intent, 0));
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);

        handle(intent); // no location permission
        assertEquals(1, shadowAlarms.getScheduledAlarms().size());

        grantLocation();
        // A stored deadline one millisecond in the past makes the next run count as late, even
        // though location is now granted.
        app.getSharedPreferences(SendAnalyticsService.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(SendAnalyticsService.PREF_TIMEOUT, System.currentTimeMillis() - 1).commit();
        handle(intent);
        assertTrue(shadowAlarms.getScheduledAlarms().isEmpty());
        // This is checked after both runs, so neither the run without permission nor the late run
        // posted anything.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void intentWithoutItsExtrasIsRejected() {
        SendAnalyticsService service = Robolectric.buildService(SendAnalyticsService.class).create().get();
        // Each extra is left null in turn, and the exception comes straight out of onHandleIntent
        // on the test thread.
        assertThrows(IllegalStateException.class, () -> service.onHandleIntent(SendAnalyticsService.newIntent(app, null, "k", "d")));
        assertThrows(IllegalStateException.class, () -> service.onHandleIntent(SendAnalyticsService.newIntent(app, "u", null, "d")));
        assertThrows(IllegalStateException.class, () -> service.onHandleIntent(SendAnalyticsService.newIntent(app, "u", "k", null)));
    }
}
