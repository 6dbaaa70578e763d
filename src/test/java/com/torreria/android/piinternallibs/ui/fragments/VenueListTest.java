/*
 * Tests the venue selection list fragment and the venue repository with Robolectric, against a
 * stub HTTP server that is started for each test from a JSON data file. Each test builds a
 * PIContext aimed at that server. setUp clears the view model factory singleton, and tearDown
 * stops the server and closes the database singleton, so no cached rows or factory carry over from
 * one test to the next. UI tests put the fragment in a Host activity, wait until its progress view
 * is gone, and read the rows out of the laid-out RecyclerView. Repository tests observe LiveData
 * until a resource that is no longer LOADING arrives, then count the requests the server received.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.torreria.PIContext;
import com.torreria.android.piinternallibs.R;
import com.torreria.feeds.VenueEntity;
import com.torreria.internal.data.FeedRequestEntity;
import com.torreria.internal.data.FeedsDAO;
import com.torreria.internal.data.VenueDatabase;
import com.torreria.internal.repository.Resource;
import com.torreria.internal.repository.VenueRepository;
import com.torreria.internal.repository.Status;
import com.torreria.internal.utils.Executors;
import com.torreria.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The venue list and venue storage, against the stub web service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VenueListTest {

    /**
     * Stands in for the app's activity so that the fragment can report venue clicks; clicked keeps
     * the most recent venue and is null until a row is clicked.
     */
    public static class Host extends FragmentActivity implements VenueSelectionListFragment.VenueSelectionListener {
        VenueEntity clicked;

        @Override
        public void onVenueClick(VenueEntity venue) {
            clicked = venue;
        }
    }

    /**
     * Key of the feed request record for the all-venues query; a location query stores its own
     * record under this key plus "_lat,lng,radius", as the thread-order test checks.
     */
    private static final String ALL_VENUES_KEY = "venues_VenueEntity";

    /**
     * A new server for every test; its baseUrl is the only address the PIContext talks to, and
     * received() lists each request it has answered, in order.
     */
    private StubServer server;
    private PIContext piContext;

    @Before
    public void setUp() throws Exception {
        // All three venues the tests expect (Galleria, Home Goods, Airport) come from this data
        // file.
        server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        piContext = new PIContext.Builder().baseURL(server.baseUrl()).apiKey("test-key").build();
        // The view model factory keeps the first Application it saw for the whole process.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private static, so it has to be made accessible before null can be written
        // to it; a null instance lets this test's Application be picked up.
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after server.stop(), so the next test's feeds() or repository call opens a new
        // VenueDatabase rather than reusing this test's rows.
        closeDatabase();
    }

    /** VenueDatabase is a process singleton: the next getInstance opens the file anew. */
    private static void closeDatabase() throws Exception {
        // Reaches the private static singleton directly; close runs only if some call in this test
        // actually opened the database.
        Field instance = VenueDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        VenueDatabase database = (VenueDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        instance.set(null, null);
    }

    /**
     * Polls at most 200 times at 50 ms, about 10 s. Each pass idles the main looper so that posted
     * work such as LiveData deliveries runs, and the sleep gives background threads time. The last
     * check fails the test with "timed out" if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Host host() {
        // setup() takes the activity through create, start and resume, so fragments can be added
        // to it right away.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    private static VenueSelectionListFragment show(Host host, VenueSelectionListFragment fragment) {
        // commitNow, not commit, so the fragment's view exists by the time this returns and
        // callers can call getView() at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void awaitVenues(VenueSelectionListFragment fragment) throws InterruptedException {
        // The hidden progress view is the sign that a load has finished; this needs the fragment's
        // view, so show() has to come first.
        await(() -> fragment.getView().findViewById(R.id.venue_selection_progress).getVisibility() == View.GONE);
    }

    /** Each shown row as "name[ distance][ *]" (* = check mark). */
    private static List<String> rows(VenueSelectionListFragment fragment) {
        // A RecyclerView creates its row children only during layout, so the list is measured and
        // laid out by hand at 480x2000 px, tall enough for all three stub rows. A row might read
        // "Willow Creek Galleria 0.0 mi *".
        RecyclerView list = fragment.getView().findViewById(R.id.venue_selection_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows scrolled past the 2000 px height would be left
        // out of the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView distance = row.findViewById(R.id.list_item_venue_distance);
            rows.add(((TextView) row.findViewById(R.id.list_item_venue_name)).getText()
                    + (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : "")
                    + (row.findViewById(R.id.list_item_venue_checkmark).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        return rows;
    }

    /**
     * Tests read rows straight after this without awaiting, so the search filter has to take
     * effect within setText.
     */
    private static void type(VenueSelectionListFragment fragment, String text) {
        ((EditText) fragment.getView().findViewById(R.id.venue_selection_search_edit_text)).setText(text);
    }

    @Test
    public void venueListNearTheLastFixShowsMilesMarksCurrentVenueAndReportsClick() throws Exception {
        // Both location permissions are granted up front, so the fragment does not ask and goes
        // straight to the last known fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Host host = host();
        // The fix sits at the mall's stub coordinates, which is why the Galleria is listed at 0.0
        // mi.
        Location atMall = new Location(LocationManager.PASSIVE_PROVIDER);
        atMall.setLatitude(45.51);
        atMall.setLongitude(-122.68);
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, atMall);

        // "venue-mall" is passed as the current venue; its row is the one that gets the check
        // mark.
        VenueSelectionListFragment fragment = show(host, VenueSelectionListFragment.newInstance(piContext, "venue-mall"));
        awaitVenues(fragment);

        // Rows come sorted by distance, shown in miles to one decimal.
        assertEquals(asList("Willow Creek Galleria 0.0 mi *", "Pinecrest Home Goods 2.0 mi",
                "Alder Bay Regional Airport 25.1 mi"), rows(fragment));
        // get(0) is the first request; it carries the fix and a 20000 radius as query parameters.
        assertEquals("/venues?lat=45.51&lng=-122.68&radius=20000", server.received().get(0).path());
        RecyclerView list = fragment.getView().findViewById(R.id.venue_selection_recycler_view);
        // Child 1 is the second row, Pinecrest Home Goods, and the listener gets its entity with
        // id "venue-store".
        list.getChildAt(1).performClick();
        assertEquals("venue-store", host.clicked.id);
    }

    @Test
    public void nearMeWhileAllVenuesLoadKeepsTheNearList() throws Exception {
        // The near query is stored, so it answers from the database before all venues are fetched.
        load(piContext.getVenueRepository(RuntimeEnvironment.getApplication()).getVenuesByLatLng(45.51, -122.68, 20000));
        // Permissions are granted but no fix exists yet, so showing the fragment starts the
        // all-venues load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Host host = host();
        VenueSelectionListFragment fragment = show(host, VenueSelectionListFragment.newInstance(piContext)); // no fix: all venues
        // The fix is set only after the fragment is shown, so the near-me click is the only step
        // that can use it.
        Location atMall = new Location(LocationManager.PASSIVE_PROVIDER);
        atMall.setLatitude(45.51);
        atMall.setLongitude(-122.68);
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, atMall);
        fragment.getView().findViewById(R.id.venue_selection_near_me_button).performClick();
        awaitVenues(fragment);
        for (int i = 0; i < 40; i++) { // time for the all-venues answer to arrive
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // No current venue was passed, so no row has a check mark; the near list is still in place
        // after the all-venues answer has had time to arrive.
        assertEquals(asList("Willow Creek Galleria 0.0 mi", "Pinecrest Home Goods 2.0 mi",
                "Alder Bay Regional Airport 25.1 mi"), rows(fragment));
    }

    @Test
    public void typingFiltersByStoreIdNameCityStateOrZipAndTypeFilterKeepsOneType() throws Exception {
        // No location is used, so rows come without distances.
        VenueSelectionListFragment all = show(host(), VenueSelectionListFragment.newInstance(piContext, null, null, null, false));
        awaitVenues(all);
        // The test name has matching by store id, name, city, state or zip; "gal-07" and "home"
        // each leave one row.
        type(all, "gal-07");
        assertEquals(asList("Willow Creek Galleria"), rows(all));
        type(all, "home");
        assertEquals(asList("Pinecrest Home Goods"), rows(all));
        // Upper-case "FERNHILL" matches two rows, so matching ignores case.
        type(all, "FERNHILL");
        assertEquals(asList("Pinecrest Home Goods", "Willow Creek Galleria"), rows(all));
        type(all, "or");
        // "or" matches all three venues.
        assertEquals(3, rows(all).size());
        type(all, "97901");
        assertEquals(asList("Alder Bay Regional Airport"), rows(all));

        // With VenueType.STORE only the store is listed; typing "fernhill", which also matched the
        // Galleria above, still leaves one row, so the type filter and the search apply together.
        VenueSelectionListFragment stores = show(host(),
                VenueSelectionListFragment.newInstance(piContext, null, null, VenueEntity.VenueType.STORE, false));
        awaitVenues(stores);
        assertEquals(asList("Pinecrest Home Goods"), rows(stores));
        type(stores, "fernhill");
        assertEquals(asList("Pinecrest Home Goods"), rows(stores));
    }

    @Test
    public void withoutPermissionItAsksAndOnDenialLoadsAllVenuesWithoutDistance() throws Exception {
        Host host = host();
        VenueSelectionListFragment fragment = show(host, VenueSelectionListFragment.newInstance(piContext));
        // Without granted permissions, showing the fragment requests both location permissions,
        // and no request goes to the server before the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertTrue(server.received().isEmpty());

        // The denial is delivered through the host activity, as the platform would deliver it.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        awaitVenues(fragment);

        // With no location, rows are in alphabetical order, carry no distance, and come from a
        // plain "/venues" request with no query.
        assertEquals(asList("Alder Bay Regional Airport", "Pinecrest Home Goods", "Willow Creek Galleria"), rows(fragment));
        assertEquals("/venues", server.received().get(0).path());
    }

    private List<Resource<List<VenueEntity>>> loadAllVenues() throws InterruptedException {
        return load(piContext.getVenueRepository(RuntimeEnvironment.getApplication()).getAllVenues());
    }

    /**
     * Collects every Resource the LiveData emits and returns once the newest one is not LOADING.
     * observeForever needs no lifecycle owner, and the observer is never removed.
     */
    private static List<Resource<List<VenueEntity>>> load(LiveData<Resource<List<VenueEntity>>> venues)
            throws InterruptedException {
        List<Resource<List<VenueEntity>>> seen = new ArrayList<>();
        venues.observeForever(seen::add);
        await(() -> !seen.isEmpty() && seen.get(seen.size() - 1).status != Status.LOADING);
        return seen;
    }

    /**
     * Goes through the singleton, so this reuses the open database or opens a new one after
     * closeDatabase.
     */
    private FeedsDAO feeds() {
        return VenueDatabase.getInstance(RuntimeEnvironment.getApplication(), piContext).feeds();
    }

    @Test
    public void secondLoadWithinTheFetchWindowComesFromTheDatabaseAndOneAfterItFetches() throws Exception {
        // The first load fetches and writes the all-venues request record; the second, within the
        // fetch window, returns all 3 venues while the server count stays at 1.
        loadAllVenues();
        List<Resource<List<VenueEntity>>> second = loadAllVenues();
        assertEquals(3, second.get(second.size() - 1).data.size());
        assertEquals(1, server.received().size());

        // Moving lastRequestDate back two hours and inserting the record again puts it outside the
        // fetch window, so the third load fetches again and the count goes to 2.
        FeedRequestEntity record = feeds().getFeedRequestEntity(ALL_VENUES_KEY);
        record.setLastRequestDate(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)));
        feeds().insertFeedRequestEntity(record);
        loadAllVenues();
        assertEquals(2, server.received().size());
    }

    @Test
    public void serverErrorGivesAnErrorResourceAndRecordsErrorThenTheNextLoadRetries() throws Exception {
        // Only the next request fails; the resulting error message starts with "HTTP 500".
        server.failNext(1);
        List<Resource<List<VenueEntity>>> failed = loadAllVenues();
        Resource<List<VenueEntity>> last = failed.get(failed.size() - 1);
        assertEquals(Status.ERROR, last.status);
        assertTrue(last.error.getMessage(), last.error.getMessage().startsWith("HTTP 500"));
        // The ERROR record can be written after the ERROR resource is delivered, so this waits for
        // it to appear.
        await(() -> feeds().getFeedRequestEntity(ALL_VENUES_KEY) != null);
        assertEquals(FeedRequestEntity.Status.ERROR, feeds().getFeedRequestEntity(ALL_VENUES_KEY).getStatus());

        // A stored ERROR record does not block a later fetch: this load succeeds with a second
        // request.
        List<Resource<List<VenueEntity>>> retried = loadAllVenues();
        assertEquals(Status.SUCCESS, retried.get(retried.size() - 1).status);
        assertEquals(2, server.received().size());
    }

    @Test
    public void locationQueryAfterAllVenuesReachesTheServerAndKeepsItsOwnRecordWhateverTheThreadOrder() throws Exception {
        // Loads all venues first, so the location query below runs while the all-venues record
        // already exists.
        loadAllVenues();
        // The disk thread reads the request key while the resource's constructor waits for it.
        Field field = VenueRepository.class.getDeclaredField("EXECUTORS");
        field.setAccessible(true);
        Field disk = Executors.class.getDeclaredField("diskIO");
        disk.setAccessible(true);
        Object executors = field.get(null);
        Object original = disk.get(executors);
        disk.set(executors, (Executor) command -> {
            Thread thread = new Thread(command);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            load(piContext.getVenueRepository(RuntimeEnvironment.getApplication()).getVenuesByLatLng(45.51, -122.68, 20));
        } finally {
            disk.set(executors, original);
        }
        // get(1) is the request after the all-venues one; the radius of 20 is passed through
        // unchanged.
        assertEquals("/venues?lat=45.51&lng=-122.68&radius=20", server.received().get(1).path());
        assertEquals(FeedRequestEntity.Status.SUCCESS,
                feeds().getFeedRequestEntity(ALL_VENUES_KEY + "_45.51,-122.68,20").getStatus());
    }

    @Test
    public void databaseCreatesAndReopensWithTheSchemaItsImplValidates() throws Exception {
        // An unknown key reads as null. Closing and reopening checks that the database also opens
        // from an existing file, not only when it is first created.
        assertNull(feeds().getFeedRequestEntity("no-such-feed"));
        closeDatabase();
        assertNull(feeds().getFeedRequestEntity("no-such-feed"));
    }
}
