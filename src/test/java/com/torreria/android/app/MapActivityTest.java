/*
 * Starts MapActivity under Robolectric against a local StubServer and checks what a user would
 * see. It covers the splash timing, the map URL built from preferences, the analytics setup,
 * location permissions and providers, the JavaScript bridge, back navigation, and reloading after
 * a settings change. Before each test a fresh stub server starts on a free port, and its base URL
 * and an API key are written into the default preferences that the activity reads at launch. The
 * activity does much of its work on other threads. So awaitMap and the analytics checks alternate
 * idling the paused main looper with short real sleeps, letting that work post its results.
 */
package com.torreria.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.torreria.android.PlayServicesShadows.Available;
import com.torreria.android.PlayServicesShadows.FusedClient;
import com.torreria.android.SendAnalyticsService;
import com.torreria.stubserver.StubServer;

import io.fabric.sdk.android.Fabric;

import androidx.lifecycle.LifecycleRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executors;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app as a user starts it, AppApplication and MapActivity against the stub web service. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * The activity requests both permissions in this order, and assertArrayEquals compares them
     * position by position, so swapping them fails the permission test.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Preferences, permissions and system services are all reached through this Robolectric
     * application, so the tests see the same state the activity does.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MapActivity> controller;

    @Before
    public void startServer() throws Exception {
        // own AsyncTask queue: a task a finished test left behind cannot hold up this test's
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        // Port 0 lets the server choose a free port, and baseUrl() reports the chosen one, so the
        // expected apiUrl is read back rather than fixed.
        server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        // commit writes synchronously, so the values are stored before launch() builds the map URL
        // from them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingsUtils.PREF_BASE_URL, server.baseUrl())
                .putString(SettingsUtils.PREF_API_KEY, "key-1")
                .commit();
    }

    @After
    public void stopServer() {
        // Each test gets its own server, so request lists and ports never carry over between
        // tests.
        server.stop();
    }

    private MapActivity launch() {
        // setup runs create, start, postCreate, resume and visible in turn. The controller is kept
        // so that page() and the lifecycle test drive the same activity.
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        return controller.get();
    }

    private WebView page() {
        // Looked up on every call instead of cached, because
        // changedApiKeyInSettingsReloadsTheMapOnReturn expects the WebView to be replaced.
        return controller.get().findViewById(com.torreria.android.R.id.map_web_view);
    }

    private static void idle() {
        // Runs only the main-looper tasks that are already due; it does not advance the paused
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the page has loaded the map URL, and returns it. */
    private String awaitMap() throws InterruptedException {
        // Up to 1500 rounds with at least 10 ms of sleep each, so a failure takes at least about
        // 15 s. The sleep gives background threads time to post to the main looper.
        for (int i = 0; i < 1500; i++) {
            idle();
            String url = shadowOf(page()).getLastLoadedUrl();
            // Anything that is not an https URL counts as not yet loaded, such as null or a
            // javascript: call.
            if (url != null && url.startsWith("https://")) {
                return url;
            }
            Thread.sleep(10);
        }
        // The message carries the last loaded URL, or null, to show how far loading got.
        throw new AssertionError("page loaded " + shadowOf(page()).getLastLoadedUrl());
    }

    /**
     * Counts entries for the tag whose message contains the text, one per entry: with messages "a
     * x", "x x" and "b" and text "x", the result is 2.
     */
    private static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * Shared by all fix calls within one test, so each fix is stamped 1000 ms after the previous
     * one.
     */
    private long fixTime;

    private Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        // The compound assignment yields the new value: starting from 0, the first fix gets time
        // 1000 ms.
        location.setTime(fixTime += 1000);
        // Milliseconds times 1,000,000 gives nanoseconds, so 1000 ms becomes 1,000,000,000 ns of
        // elapsed realtime.
        location.setElapsedRealtimeNanos(fixTime * 1000000);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // This accuracy appears as "accuracy:5.0" in the setLocation script that the page
        // receives.
        location.setAccuracy(5f);
        return location;
    }

    @Test
    public void startRegistersKitsAndShowsSplashAtLeastTwoSecondsAfterLoadStart() throws Exception {
        // Kit registration and the AppLaunch event happen in AppApplication's startup, which runs
        // before any activity. Exactly one launch event must be logged.
        assertNotNull(Fabric.getKit(Crashlytics.class));
        assertEquals(1, logged("Answers", "event: AppLaunch {devId="));
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled());

        // The lifecycle is driven step by step so the clock can be read just before postCreate,
        // where the load begins.
        controller = Robolectric.buildActivity(MapActivity.class).create().start();
        long beforeLoad = System.currentTimeMillis(); // the load starts in onPostCreate
        MapActivity activity = controller.postCreate(null).resume().visible().get();
        View logo = activity.findViewById(R.id.logo);
        View progress = activity.findViewById(R.id.progress);
        // Reports the page as fully loaded. The progress bar still shows because the splash is
        // held for two seconds from the start of the load.
        shadowOf(page()).getWebChromeClient().onProgressChanged(page(), 100);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The paused looper is idled up to 1999 ms after load start. Math.max keeps the duration
        // from going negative if setup already took longer: with 300 ms elapsed, it idles 1699 ms.
        long elapsed = System.currentTimeMillis() - beforeLoad; // wall clock, as MapActivity measures
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, 1999 - elapsed)));
        assertEquals(View.VISIBLE, logo.getVisibility());
        // Another 2000 ms goes well past the two-second mark, so both the logo and the progress
        // bar must now be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // the security-provider update was tried; without Play services on this host it fails
        for (int i = 0; i < 500 && logged("Answers", "ProviderInstaller Installed Failed") == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, logged("Answers", "ProviderInstaller Installed Failed"));
    }

    @Test
    public void mapUrlComesFromSettingsAndAnalyticsAreInitializedAndScheduled() throws Exception {
        // Both values are stored before launch so that they must appear as venueId and showSearch
        // in the map URL.
        SettingsUtils.setLastVenueId(app, "v9");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SettingsUtils.PREF_SHOW_SEARCH_ENABLED, false).commit();
        launch();

        Uri url = Uri.parse(awaitMap());
        assertEquals(server.baseUrl(), url.getQueryParameter("apiUrl"));
        assertEquals("key-1", url.getQueryParameter("apiKey"));
        assertEquals("v9", url.getQueryParameter("venueId"));
        assertEquals("false", url.getQueryParameter("showSearch"));
        // searchRouteMode is expected to be true even though this test never sets it.
        assertEquals("true", url.getQueryParameter("searchRouteMode"));

        // Uses the last recorded request, so this relies on the initialize POST arriving after
        // every request the map load made.
        StubServer.Request init = server.received().get(server.received().size() - 1);
        assertEquals("POST", init.method());
        // The API key comes first in the query, then devId. The body must name the app package as
        // appName.
        assertTrue(init.path(), init.path().startsWith("/analytics/v1.5/initialize?apiKey=key-1&devId="));
        assertTrue(init.body(), init.body().contains("\"appName\":\"com.torreria.android.app\""));

        // The earliest scheduled alarm must repeat every 1800000 ms (30 minutes) on elapsed
        // realtime and target SendAnalyticsService.
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(1800000, alarm.interval);
        assertEquals(SendAnalyticsService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void grantedLocationStartsPlatformProvidersWhoseFixesReachThePage() throws Exception {
        // Launching without granted permissions makes the activity request both location
        // permissions.
        MapActivity activity = launch();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        String map = awaitMap();
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));

        // With both denied, no GPS updates may be requested.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(request.requestCode, LOCATION, denied);
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // The shadow grant makes the activity's own permission checks agree with the granted
        // result passed in next.
        shadowOf(app).grantPermissions(LOCATION);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(request.requestCode, LOCATION, granted);
        assertFalse(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        // Granting location starts the network provider but must not reload the page.
        assertEquals(map, shadowOf(page()).getLastLoadedUrl());

        // A GPS fix, delivered once the looper idles, reaches the page as a setLocation script
        // with latitude, longitude and accuracy.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.5, 13.25));
        idle();
        assertEquals("javascript:window.setLocation({latitude:52.5,longitude:13.25,accuracy:5.0});",
                shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = {Available.class, FusedClient.class})
    public void withPlayServicesTheFusedProviderFeedsThePage() throws Exception {
        // The callback list is static, so registrations left by an earlier test are cleared first.
        FusedClient.callbacks.clear();
        shadowOf(app).grantPermissions(LOCATION);
        MapActivity activity = launch();
        // The permission is granted before launch, so no request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A fix that arrives before the map loads is put into the map URL as userLat.
        FusedClient.deliver(fix("fused", 52.5, 13.25));
        Uri url = Uri.parse(awaitMap());
        assertEquals("52.5", url.getQueryParameter("userLat"));

        // A fix after the load is pushed to the page as a script. The GPS platform provider stays
        // unused while the fused provider is available.
        FusedClient.deliver(fix("fused", 52.75, 13.5));
        assertEquals("javascript:window.setLocation({latitude:52.75,longitude:13.5,accuracy:5.0});",
                shadowOf(page()).getLastLoadedUrl());
        assertTrue(shadowOf(app.getSystemService(LocationManager.class))
                .getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** Calls the page bridge the way WebView does: on a background thread. */
    private void fromPage(String method, String... args) throws Exception {
        // "Android" is the name under which the activity registers its bridge object on the
        // WebView.
        Object bridge = shadowOf(page()).getJavascriptInterface("Android");
        // Every bridge parameter is a String, so the argument count alone picks the overload.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getDeclaredMethod(method, types);
        // Needed when the bridge class or method is not public.
        m.setAccessible(true);
        // get() blocks until the call finishes and rethrows its failure as an ExecutionException.
        // idle() then runs whatever the bridge posted to the main thread.
        Executors.newSingleThreadExecutor().submit(() -> m.invoke(bridge, (Object[]) args)).get();
        idle();
    }

    @Test
    public void pageBridgeOpensAboutStoresVenueAndOffersCompanionAppOncePerThreeDays() throws Exception {
        MapActivity activity = launch();
        awaitMap();
        // The launch-time permission request shows up as a started activity, so it is cleared to
        // isolate what the bridge starts.
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        // "share" must start nothing; "config" must open AboutActivity.
        fromPage("buttonClickv1", "share");
        assertNull(shadowOf(activity).getNextStartedActivity());
        fromPage("buttonClickv1", "config");
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Setting a venue stores its id, and an airport venue shows the companion-app snackbar.
        fromPage("venueSetv1", "v1", "airport");
        assertEquals("v1", SettingsUtils.getLastVenueId(activity));
        TextView snackbar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("Flying soon? Try our airport app.", snackbar.getText().toString());
        // A second airport venue within the three-day window logs no second popup.
        fromPage("venueSetv1", "v2", "airport");
        assertEquals(1, logged("Answers", "Mustang popup displayed"));

        // four days later
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("date-key", System.currentTimeMillis() - 4 * 86400000L).commit();
        // A non-airport venue shows nothing even after the window has passed; the next airport
        // venue does, bringing the count to 2.
        fromPage("venueSetv1", "v3", "mall");
        assertEquals(1, logged("Answers", "Mustang popup displayed"));
        fromPage("venueSetv1", "v1", "airport");
        assertEquals(2, logged("Answers", "Mustang popup displayed"));

        // The logv1 message is written to the log under the MapActivity tag.
        fromPage("logv1", "route drawn");
        assertEquals(1, logged("MapActivity", "route drawn"));
    }

    @Test
    public void backGoesThroughPageHistoryBeforeLeaving() {
        MapActivity activity = launch();
        ShadowWebView page = shadowOf(page());
        // Two history entries let the first back press go back inside the page.
        page.pushEntryToHistory("https://dynamic-maps.example/map");
        page.pushEntryToHistory("https://dynamic-maps.example/map#place");

        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no page history left, the second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedApiKeyInSettingsReloadsTheMapOnReturn() throws Exception {
        // Permission is granted first so the location manager is set up before the observer count
        // is taken.
        shadowOf(app).grantPermissions(LOCATION);
        launch();
        awaitMap();
        // Observer count after the first load, used to check that a reload does not add lifecycle
        // observers.
        int observers = ((LifecycleRegistry) controller.get().getLifecycle()).getObserverCount();
        WebView first = page();
        // A pause and resume with unchanged settings must keep the same WebView.
        controller.pause().resume(); // back from Settings with nothing changed
        idle();
        assertSame(first, page());

        // A changed key makes the resume build a new WebView, which loads key-2 against the same
        // base URL.
        SettingsUtils.setAPIKey(app, "key-2");
        controller.pause().resume();
        idle();
        assertNotSame(first, page());
        Uri url = Uri.parse(awaitMap());
        assertEquals("key-2", url.getQueryParameter("apiKey"));
        assertEquals(server.baseUrl(), url.getQueryParameter("apiUrl"));
        // the new environment's location manager takes the old one's place
        assertEquals(observers, ((LifecycleRegistry) controller.get().getLifecycle()).getObserverCount());
    }
}
