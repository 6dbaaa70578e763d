/*
 * Tests how location reaches listeners under Robolectric, with a StubServer started for each test
 * from the venues JSON file. The platform-fix tests build a LifecycleAwareLocationManager through
 * feed() and drive the shared LifecycleRegistry between ON_START and ON_STOP. They inject GPS
 * fixes through the shadow LocationManager and poll with await() until venue proximity events land
 * in the shared heard list. The beacon tests enable a PIBlueToothProvider for a venue and wait
 * until its beacons load into the Listener. They then hand synthetic scan results to every
 * registered scan callback and check averaged fixes, zone events and recorded detections.
 */
package com.torreria.android.piinternallibs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.torreria.PIContext;
import com.torreria.feeds.VenueEntity;
import com.torreria.location.BLEUtil;
import com.torreria.location.PILocationListener;
import com.torreria.location.poi.BeaconPointOfInterest;
import com.torreria.maps.PILocation;
import com.torreria.net.requestor.PIError;
import com.torreria.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Platform fixes and venue proximity (library side); Bluetooth beacons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Each proximity, zone and error callback is recorded here as a short string in arrival order.
     * Several tests compare the whole list, so both the order and the count of events matter.
     */
    private final List<String> heard = new ArrayList<>();
    private StubServer server;
    private PIContext piContext;

    private final Listener listener = new Listener();

    /**
     * One recorder serves both the location manager and the Bluetooth provider. fixes collects
     * every delivered location, and beacons stays null until the provider reports its loaded venue
     * beacons. Text events go to the outer heard list, so location and Bluetooth events share one
     * ordering.
     */
    class Listener implements PILocationListener, PIBlueToothProvider.PIBlueToothProviderListener {
        final List<PILocation> fixes = new ArrayList<>();
        List<BeaconPointOfInterest> beacons;

        @Override public void onLocationChanged(PILocation location) { fixes.add(location); }
        @Override public void onPILocationManagerError(PIError error) { heard.add("error " + error.getMessage()); }
        /**
         * Beacon fixes are checked through onLocationChanged instead, because provider() registers
         * this listener with addLocationListener.
         */
        @Override public void onBlueToothProviderLocationUpdate(PILocation location) { }
        @Override public void onBlueToothProviderReady(List<BeaconPointOfInterest> loaded) { beacons = loaded; }
        @Override public void onZoneEntered(String zoneId) { heard.add("entered " + zoneId); }
        @Override public void onZoneChanged(String zoneId) { heard.add("changed " + zoneId); }
        @Override public void onPIBlueToothProviderError(PIError error) { heard.add("ble error " + error.getMessage()); }
    }

    /**
     * The lambda reads the lifecycle field only when it is called, so it can be declared before
     * the registry it returns, and the registry can take this owner.
     */
    private final LifecycleOwner owner = () -> this.lifecycle;
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(owner);

    @Before
    public void startServer() throws Exception {
        // The context's base URL is read back from the started server, so requests in each test go
        // to that test's server.
        server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        piContext = new PIContext.Builder().baseURL(server.baseUrl()).apiKey("key-1").build();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), running pending main-looper tasks after each
     * sleep so callbacks posted to the main thread are delivered. The closing assertion evaluates
     * the condition once more, so a condition with side effects runs one extra time.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Raised by 1000 on each fix() call, so fixes in one test carry strictly increasing times; the
     * first fix has time 1000.
     */
    private long fixTime;

    /** A GPS fix a second after the last one (the providers' update interval). */
    private Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(fixTime += 1000);
        // Elapsed time in nanoseconds follows the millisecond time, for example 2000 ms becomes
        // 2,000,000,000 ns.
        location.setElapsedRealtimeNanos(fixTime * 1000000);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(LocationManager.class));
    }

    /**
     * Registers GPS and network providers and writes each proximity report as "venueId STATE" into
     * heard. Adding the manager as an observer is what lets handleLifecycleEvent start and stop
     * it.
     */
    private LifecycleAwareLocationManager feed() {
        LifecycleAwareLocationManager manager = new LifecycleAwareLocationManager.Builder(app, piContext)
                .lifecycle(lifecycle)
                .locationListener(listener)
                .venueProximityListener(info -> heard.add(info.getVenueEntity().id + " " + info.getState()))
                .providers(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .build();
        lifecycle.addObserver(manager);
        return manager;
    }

    private void send(Location fix) {
        locationManager().simulateLocation(fix);
        // Idling runs any delivery the simulated fix posted to the main thread before the caller
        // checks its lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the fix until the stored venues have been loaded and the fix reports proximity. */
    private void sendUntilHeard(double lat, double lng) throws InterruptedException {
        // Each poll sends a fresh, newer fix, so the fix keeps arriving until the venues are
        // loaded and an event is added. The closing check in await() sends one more fix after the
        // event is heard, and the assertions that follow expect it to add no new event.
        int before = heard.size();
        await(() -> {
            send(fix(lat, lng));
            return heard.size() > before;
        });
    }

    @Test
    public void platformFixesReachTheListenerAndVenueProximityBetweenStartAndStop() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LifecycleAwareLocationManager manager = feed();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // ON_START alone registers no platform listeners while the manager is not enabled.
        assertTrue("nothing starts before enable()", locationManager().getLocationUpdateListeners().isEmpty());

        manager.enable();
        // Two listeners, one for each provider passed to providers().
        assertEquals(2, locationManager().getLocationUpdateListeners().size());
        sendUntilHeard(45.51, -122.68); // the mall's own point
        assertEquals(Arrays.asList("venue-mall IN_VENUE_CONFIRMED"), heard);
        PILocation last = listener.fixes.get(listener.fixes.size() - 1);
        assertEquals(45.51, last.lat, 1e-9);
        // The Android Location wrapped in the PILocation keeps the provider of the injected fix.
        assertEquals(LocationManager.GPS_PROVIDER, last.getAndroidLocation().getProvider());

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Stopping the lifecycle removes every platform listener.
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START); // enabled stays: starts again
        assertEquals(2, locationManager().getLocationUpdateListeners().size());
    }

    @Test
    public void proximityFollowsTheVenueCircleTheGeofenceAndItsExitRing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Here enable() comes before ON_START, the reverse of the previous test.
        feed().enable();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // North of the mall (geofence 400 m, exit ring 800 m); 0.0009 degrees of latitude ~ 100 m.
        sendUntilHeard(45.51 + 0.0027, -122.68); // ~300 m
        // Trace against the expected list: 300 m gave NEAR_VENUE, and 600 m adds nothing while
        // inside the exit ring. 900 m gives OUT_OF_VENUE, and 600 m again adds nothing because it
        // is outside the geofence. 300 m gives NEAR_VENUE, and 55 m gives IN_VENUE_CONFIRMED.
        for (double north : new double[]{0.0054, 0.0081, 0.0054, 0.0027, 0.0005}) { // ~600, 900, 600, 300, 55 m
            send(fix(45.51 + north, -122.68));
        }
        assertEquals(Arrays.asList("venue-mall NEAR_VENUE", "venue-mall OUT_OF_VENUE",
                "venue-mall NEAR_VENUE", "venue-mall IN_VENUE_CONFIRMED"), heard);
    }

    @Test
    public void aProviderThatCannotStartIsReportedToTheListener() {
        // No location permission is granted and the Bluetooth provider is given no venue, so
        // enabling fails once the lifecycle starts.
        LifecycleAwareLocationManager manager = new LifecycleAwareLocationManager.Builder(app, piContext)
                .lifecycle(lifecycle)
                .locationListener(listener)
                .providers(PIBlueToothProvider.newInstance(app, piContext, "ble", null, listener)) // no venue
                .build();
        lifecycle.addObserver(manager);
        manager.enable();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Exactly one error is reported, by the location listener with the "error" prefix, and
        // nothing else is heard.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("error Location provider could not be enabled: "));
    }

    /** An advertisement in the beacon format: flags, then manufacturer data 0x02 0x15 UUID, major 100, minor, power. */
    private static byte[] beaconRecord(int minor) {
        // The minor value is written as two bytes, high then low; for example 101 becomes 0 and
        // 101.
        return new byte[]{2, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, 0, 0, 0x40, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xA1, (byte) 0xB0,
                0, 100, (byte) (minor >> 8), (byte) minor, (byte) -59};
    }

    private void scan(int minor, int rssi) {
        scan(beaconRecord(minor), rssi);
    }

    /**
     * Wraps the record in a ScanResult for one fixed device address and calls every scan callback
     * currently registered on the shadow scanner directly. If nothing is scanning, the result goes
     * nowhere.
     */
    private void scan(byte[] record, int rssi) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private PIBlueToothProvider provider(String venueId) {
        VenueEntity venue = new VenueEntity();
        venue.id = venueId;
        // Bluetooth is switched on in the shadow adapter before the provider is created and
        // enabled.
        shadowOf(adapter).setEnabled(true);
        PIBlueToothProvider provider = (PIBlueToothProvider) PIBlueToothProvider.newInstance(app, piContext, "ble", venue, listener);
        // Registering the listener routes beacon-derived fixes into listener.fixes.
        provider.addLocationListener(listener);
        return provider;
    }

    /**
     * Enables the airport provider and blocks until onBlueToothProviderReady has set the
     * listener's beacon list.
     */
    private PIBlueToothProvider readyProvider() throws InterruptedException {
        PIBlueToothProvider provider = provider("venue-airport");
        assertTrue(provider.enableLocation());
        await(() -> listener.beacons != null);
        return provider;
    }

    /**
     * Searches the loaded beacons by key and throws an AssertionError, failing the test, when the
     * key is absent.
     */
    private BeaconPointOfInterest beacon(int key) {
        for (BeaconPointOfInterest beacon : listener.beacons) {
            if (beacon.getBeaconKey() == key) {
                return beacon;
            }
        }
        throw new AssertionError("no beacon " + key);
    }

    @Test
    public void venueBeaconsGiveAveragedLocationsAndZoneChanges() throws Exception {
        PIBlueToothProvider provider = readyProvider();
        assertEquals(3, listener.beacons.size());
        // The beacon list comes from the first request the stub server received, a POI query
        // filtered to the Beacon type.
        assertEquals("GET /venues/venue-airport/pois?type=Beacon", server.received().get(0).toString());

        scan(101, -60);
        // With one beacon in range, the fix is that beacon's own position.
        assertEquals(beacon(101).piLocation.lat, listener.fixes.get(0).lat, 1e-4);
        // This scan adds no fix, so fixes.get(1) below belongs to the scan of 102.
        scan(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xAA, (byte) 0xFE}, -55); // no beacon: passed over
        scan(102, -70);
        // With 101 and 102 both in range, latitude and longitude are each the plain mean of the
        // two beacons' positions.
        assertEquals((beacon(101).piLocation.lat + beacon(102).piLocation.lat) / 2, listener.fixes.get(1).lat, 1e-4);
        assertEquals((beacon(101).piLocation.lng + beacon(102).piLocation.lng) / 2, listener.fixes.get(1).lng, 1e-4);
        assertEquals(4, listener.fixes.get(1).precision);
        // Moving from 101 to 102 gives one zone entry followed by one zone change.
        assertEquals(Arrays.asList("entered zone-apt-arrivals", "changed zone-apt-departures"), heard);

        scan(999, -50); // not a beacon of the venue: only recorded
        // An unknown minor yields no fix but is still stored among detected beacons, keyed by its
        // minor value.
        assertEquals(2, listener.fixes.size());
        assertEquals(999, provider.getDetectedBeacons().get(999).getMinorVersion());

        // Waits in real time so the detection of 101 is older than 1000 ms when 102 is scanned
        // again.
        Thread.sleep(1100); // 101 expires (1000 ms), 102 is seen again
        scan(102, -65);
        // Only 102 is left to average, so the third fix sits on beacon 102.
        assertEquals(beacon(102).piLocation.lat, listener.fixes.get(2).lat, 1e-4);
    }

    @Test
    public void withBluetoothOffDisablingDoesNotCrashAndEnablingFails() throws Exception {
        PIBlueToothProvider provider = readyProvider();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        provider.disableLocation();
        assertFalse(provider.enableLocation());
        // After the failed enable, the provider reports location as disabled.
        assertFalse(provider.isLocationEnabled());
    }

    @Test
    public void beaconsOfTheEarlierVenueAreNotAveragedAfterReenabling() throws Exception {
        PIBlueToothProvider provider = readyProvider();
        scan(101, -60);
        provider.disableLocation();
        VenueEntity mall = new VenueEntity();
        mall.id = "venue-mall";
        provider.setVenue(mall);
        // Clearing the list makes the await below wait for the mall's beacons, not the airport's.
        listener.beacons = null;
        assertTrue(provider.enableLocation());
        await(() -> listener.beacons != null);
        scan(201, -60);
        // The earlier detection of 101 belongs to the airport and is not mixed in, so the fix
        // matches beacon 201 alone.
        assertEquals(beacon(201).piLocation.lat, listener.fixes.get(1).lat, 1e-4);
    }

    @Test
    public void aVenueWithoutBeaconsIsAnError() throws Exception {
        // Enabling still returns true; the missing beacons are reported later through the
        // provider's error callback.
        assertTrue(provider("venue-store").enableLocation());
        await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("ble error Beacons could not be retrieved for Venue: VenueEntity{venue-store, null, null}"), heard);
    }

    @Test
    public void removedLocationListenerGetsNoMoreLocations() throws Exception {
        PIBlueToothProvider provider = readyProvider();
        provider.removeLocationListener(listener);
        scan(101, -60);
        assertTrue(listener.fixes.isEmpty());
        // Zone callbacks still arrive after the location listener has been removed.
        assertEquals(Arrays.asList("entered zone-apt-arrivals"), heard);
    }

    @Test
    public void onlyBeaconAdvertisementsAreRead() {
        byte[] other = beaconRecord(101);
        // Changing this single byte is enough for the record to stop matching the beacon layout.
        other[8] = 0x16; // another manufacturer data layout
        assertNull(BLEUtil.processScanRecord(other, -60, -1, 0));
        assertNull(BLEUtil.processScanRecord(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xAA, (byte) 0xFE}, -60, -1, 0));
    }
}
