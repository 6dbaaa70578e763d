/*
 * Checks WebMapActivity as a library caller would start it, under a plain Application. The first
 * test builds an intent, waits for the background task that composes the map URL, and reads back
 * what the WebView loaded. One test expects a missing app name to fail setup. The last test closes
 * the activity while the URL task still waits, and expects no request and no page load. AsyncTasks
 * run on a per-test executor so tests can wait on that queue.
 */
package com.torreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.torreria.stubserver.StubServer;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The web-map library as its callers use it, through WebMapActivity.IntentBuilder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a library caller's plain application
public class WebMapActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * JUnit makes a new test instance per test, so each test gets its own single thread. Its tasks
     * run one at a time in submission order, which the last test relies on.
     */
    private final ExecutorService asyncTasks = Executors.newSingleThreadExecutor();

    @Before
    public void ownAsyncTaskQueue() {
        // own AsyncTask queue: a task a finished test left behind cannot hold up this test's
        ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
    }

    private WebMapActivity.IntentBuilder builder() {
        // Common arguments; appName is left out so each test can add or omit it.
        return new WebMapActivity.IntentBuilder()
                .baseUrl("http://127.0.0.1:9/")
                .apiKey("key-1")
                .venueId("v1")
                .appVersion("2.0");
    }

    /** Waits for the background URL task and returns the URL the page WebView loaded. */
    static String loadedUrl(WebView webView) {
        // Polls for up to 15 seconds, idling the main looper every 20 ms so the task's result can
        // reach the WebView; returns null if nothing loaded in time.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        // One last idle drains whatever is still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void intentBuilderArgumentsBecomeTheMapUrl() {
        Intent intent = builder()
                .appName("Sample")
                .markers(new WebMapFragment.Marker.Builder(5, 7, "Z1").label("Gate").build())
                .waypoint(new WebMapFragment.Waypoint.Builder().searchTerm("coffee").build())
                .showSearch(false)
                .build(context);
        ActivityController<WebMapActivity> controller = Robolectric.buildActivity(WebMapActivity.class, intent).setup();
        WebView webView = controller.get().findViewById(com.torreria.android.R.id.map_web_view);

        Uri url = Uri.parse(loadedUrl(webView));
        assertEquals("dynamic-maps.example", url.getAuthority());
        assertEquals("/map", url.getPath());
        assertEquals("key-1", url.getQueryParameter("apiKey"));
        assertEquals("http://127.0.0.1:9/", url.getQueryParameter("apiUrl"));
        assertEquals("v1", url.getQueryParameter("venueId"));
        assertEquals("false", url.getQueryParameter("showSearch"));
        // The marker's x, y, zone and label become one pipe-separated parameter.
        assertEquals("x:5|y:7|zone:Z1|label:Gate", url.getQueryParameter("marker"));
        assertTrue(url.getQueryParameter("waypoint"), url.getQueryParameter("waypoint").contains("coffee"));

        // After recreation the fragment manager still holds one fragment, so the restored fragment
        // is not added a second time.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void builderWithoutAppNameIsRejected() {
        Intent intent = builder().build(context);
        assertThrows(IllegalStateException.class,
                () -> Robolectric.buildActivity(WebMapActivity.class, intent).setup());
    }

    @Test
    public void mapClosedWhileItWaitsForLocationSendsAndLoadsNothing() throws Exception {
        StubServer server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        try {
            ActivityController<WebMapActivity> controller = Robolectric.buildActivity(WebMapActivity.class,
                    builder().baseUrl(server.baseUrl()).appName("Sample").build(context)).create().start();
            WebView webView = controller.get().findViewById(com.torreria.android.R.id.map_web_view);
            Thread.sleep(300); // the URL task is now waiting for a location (no resume, no fix)
            // holds the destroy between the fragment's onDestroy and its detach until the task ends
            controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                            try {
                                // Waiting on an empty task blocks until everything queued before
                                // it, including the URL task, has finished, because the executor
                                // has one thread; after 10 seconds the test fails.
                                asyncTasks.submit(() -> { }).get(10, TimeUnit.SECONDS);
                            } catch (Exception e) {
                                throw new AssertionError(e);
                            }
                        }
                    }, false);
            // The activity is stopped and destroyed without ever being resumed, and the callback
            // above keeps destroy from finishing until the URL task is done.
            controller.stop().destroy();
            // Runs anything the finished task posted to the main thread, so a late load would show
            // up in the assertions below.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(server.received().toString(), server.received().isEmpty());
            assertNull(shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
