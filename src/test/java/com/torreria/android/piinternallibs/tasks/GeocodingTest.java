/*
 * Checks two geocoding tasks end to end: a web lookup whose HTTP requests pass through a local
 * StubServer set as the JVM proxy, and a platform Geocoder lookup whose name search is answered by
 * a Robolectric shadow. Each test subclasses the task to capture what onPostExecute delivers, runs
 * it through the shared run helper, and then asserts on the captured result. For the web case it
 * also asserts on the request path the server recorded. setUp gives each test its own
 * single-thread AsyncTask executor, a new server and proxy properties pointing at it, and tearDown
 * clears the properties and stops the server.
 */
package com.torreria.android.piinternallibs.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;

import com.torreria.android.piinternallibs.data.location.GoogleAddress;
import com.torreria.android.piinternallibs.data.location.GoogleGeoCoderResponse;
import com.torreria.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import java.util.concurrent.Executors;

/** An address geocoded by the web geocoder (through the stand-in) and by the platform's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeocodingTest {

    /**
     * Created in setUp and stopped in tearDown for every test; its port() feeds the proxy settings
     * and its received() log lets tests inspect the requests the lookup made.
     */
    private StubServer server;

    /**
     * Keeps the response onPostExecute delivers so the test can read it after run returns; result
     * is null both before onPostExecute has run and when the task delivers null.
     */
    static class WebLookup extends GeocoderWebAsyncTask {
        GoogleGeoCoderResponse result;

        @Override
        protected void onPostExecute(GoogleGeoCoderResponse response) {
            result = response;
        }
    }

    /**
     * Same capture pattern for the platform task, which receives its Geocoder through the
     * constructor.
     */
    static class PlatformLookup extends GeoAsyncTask {
        Address result;

        PlatformLookup(Geocoder geocoder) {
            super(geocoder);
        }

        @Override
        protected void onPostExecute(Address address) {
            result = address;
        }
    }

    /**
     * get() waits up to ten seconds for doInBackground and throws on timeout, but onPostExecute is
     * posted to the main looper, which Robolectric only runs on idle(); without the idle the
     * result fields would still be null when the test reads them.
     */
    private static <T extends AsyncTask<String, ?, ?>> T run(T task, String address) throws Exception {
        task.execute(address).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Before
    public void setUp() throws Exception {
        // A queue of its own: tasks an earlier test left behind cannot hold this test's up.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        // The fixture path is relative, so it resolves against the working directory the tests run
        // in.
        server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        // The geocoder URL stays as written; its requests go through the stand-in as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The JDK applies these two properties only to http: URLs, and the server's port is read
        // after it has started.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM do not route HTTP through a server this
        // method is about to stop.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void webGeocoderFindsVenueAddress() throws Exception {
        // The expected query below shows how the address is encoded: spaces become + and the comma
        // becomes %2C, as in form encoding, followed by sensor=true.
        GoogleAddress address = run(new WebLookup(), "2400 Willow Creek Blvd, Fernhill").result.getAddress();

        assertEquals("2400 Willow Creek Blvd, Fernhill, OR 97225", address.formattedAddress);
        assertEquals(45.51, address.geometry.location.lat, 1e-9);
        // Index 0 is the first request this test's own server received, so requests from earlier
        // tests cannot be mistaken for it.
        String path = server.received().get(0).path();
        assertTrue(path, path.endsWith("/maps/api/geocode/json?address=2400+Willow+Creek+Blvd%2C+Fernhill&sensor=true"));
    }

    @Test
    public void webGeocoderNoMatchIsEmptyAndFailureIsNull() throws Exception {
        // A lookup with no match still delivers a response, whose getAddress() is null; after
        // failNext(1) the task delivers no response at all.
        assertNull(run(new WebLookup(), "1 Nowhere Lane").result.getAddress());

        server.failNext(1);
        assertNull(run(new WebLookup(), "2400 Willow Creek Blvd").result);
    }

    /** Answers the blocking getFromLocationName, which Robolectric's ShadowGeocoder leaves waiting. */
    @Implements(Geocoder.class)
    public static class ShadowNameGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself, so the test can only
         * hand over the answer this way; it is shared across tests, so every test using this
         * shadow must set it first.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Caps the answer at maxResults: with two addresses and maxResults 1 it returns a view
            // holding only the first, and an empty list gives subList(0, 0), which is also empty.
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    @Test
    @Config(shadows = ShadowNameGeocoder.class)
    public void platformGeocoderGivesFirstAddress() throws Exception {
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        Address first = new Address(Locale.US);
        ShadowNameGeocoder.addresses = Arrays.asList(first, new Address(Locale.US));

        // assertSame requires the very Address object at the head of the geocoder's list, not an
        // equal copy.
        assertSame(first, run(new PlatformLookup(geocoder), "118 Pinecrest Ave").result);

        ShadowNameGeocoder.addresses = Collections.emptyList();
        // With an empty list from the geocoder the task delivers null rather than an address.
        assertNull(run(new PlatformLookup(geocoder), "1 Nowhere Lane").result);
    }
}
