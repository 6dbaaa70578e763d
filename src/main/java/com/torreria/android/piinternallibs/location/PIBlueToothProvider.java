package com.torreria.android.piinternallibs.location;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.torreria.PIContext;
import com.torreria.feeds.VenueEntity;
import com.torreria.location.BLEUtil;
import com.torreria.location.IIndoorLocationProvider;
import com.torreria.location.PICriteria;
import com.torreria.location.PILocationListener;
import com.torreria.location.PILocationManager;
import com.torreria.location.PILocationProvider;
import com.torreria.location.poi.BeaconPointOfInterest;
import com.torreria.location.poi.PIPointOfInterest;
import com.torreria.location.sensors.BLEBeacon;
import com.torreria.maps.PILocation;
import com.torreria.nav.RouteException;
import com.torreria.net.requestor.PIError;
import com.torreria.net2.PICall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * PIBlueToothProvider is a class that manages Bluetooth LE beacon detection, and provides results
 * to external implementations of the PILocationListener interface.
 * <p/>
 * The following is an example of usage:
 * <p/>
 * <pre>
 * {@code
 * PILocationProvider provider = PIBlueToothProvider.newInstance(context, piContext, name, venue, listener);
 *
 * // Link the provider to a specific venue. May be changed later, but must be set to enable the service
 * provider.setVenue(venue);
 *
 * // Link a location listener, to be notified of the best-available location
 * provider.addLocationListener(locationListener);
 * }
 * </pre>
 * <p/>
 * Upon setting a venue and adding a location listener, the provider may be initialized, which actually starts the
 * scanning procedure.
 * <p/>
 * <pre>
 * {@code
 *
 * provider.enableLocation();
 * }
 * </pre>
 */
public class PIBlueToothProvider implements IIndoorLocationProvider {

    /**
     * Holds a single listener, and addLocationListener replaces any earlier one.
     */
    private PILocationListener mLocationListener;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private BluetoothAdapter mBluetoothAdapter;
    private PIBlueToothProviderListener mPiBlueToothListener;
    private VenueEntity mVenue;
    /**
     * Default expiry of 1000 ms. See resetRSSIValues for how it is applied.
     */
    private long mExpirationTime = 1000L;
    private int mAccuracy;
    private boolean mInVenueConfirmed;
    private ScanCallback mScanCallback;
    private final BluetoothManager mBluetoothManager;
    private final String mName;
    private boolean mLocationEnabled;
    private final PIContext mPIContext;
    private List<BeaconPointOfInterest> mBeacons = new ArrayList<>();
    /**
     * Holds only known beacons that have been seen within the expiry window, keyed by minor value.
     * findCenter averages these.
     */
    private HashMap<Integer, BeaconPointOfInterest> mDetectedBeacons = new HashMap<>();
    /**
     * Every raw detection, keyed by minor value alone, including beacons not loaded for the venue.
     * A later detection with the same minor value overwrites the earlier entry.
     */
    private HashMap<Integer, BLEBeacon> mAllDetectedBeacons = new HashMap<>();
    private TreeMap<Integer, BeaconPointOfInterest> mBeaconsByKeyMap = new TreeMap<>();
    private String mCurrentZoneId;
    private String mPreviousZone;
    private final WeakReference<Context> mContext;


    public static final String NAME = "PIBlueToothProvider";

    /**
     * Static method for checking if Bluetooth is available and enabled.  Used by external classes to
     * determine availability of Bluetooth for use.
     *
     * @return returns the platform's Bluetooth availability
     */
    public static boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Static method to ensure uniformity of instantiation across multiple initialization methods
     *
     * @param name     The human-readable text name of the provider
     * @param venue    The venue for which the provider will find beacons
     * @param listener The listener to notify when valid beacon signals have been received and
     *                 beacon objects have been retrieved for a particular venue
     * @return A new instance of PIBlueToothProvider
     */
    public static PILocationProvider newInstance(Context context, PIContext piContext, String name, VenueEntity venue, PIBlueToothProviderListener listener) {
        return new PIBlueToothProvider(context, piContext, name, venue, listener);
    }

    public static PILocationProvider newInstance(Context context, PIContext piContext, String name, VenueEntity venue) {
        return new PIBlueToothProvider(context, piContext, name, venue);
    }

    /**
     * Updates all of the RSSI values if a current BeaconPointOfInterest has not been detected
     * in mExpirationTime milliseconds. Upon updating RSSI values, vacated beacons are removed from mDetectedBeacons
     *
     * @param now The current time in milliseconds
     */
    private void resetRSSIValues(long now) {

        for (BeaconPointOfInterest beacon : mBeacons) {

            // A beacon expires once its last detection is more than mExpirationTime old. With the
            // 1000 ms default, a beacon last seen at 5000 is kept at 6000 and dropped at 6001.
            if (beacon.getLastDetected() + mExpirationTime < now) {

                beacon.setRssi(0);
                mDetectedBeacons.remove(beacon.getBeaconKey());
            }
        }
    }

    /**
     * Method to report the detection of a beacon to the PIBluetoothListener attached to the
     * current instance of the PIBlueToothProvider object.
     */
    private void reportBeaconDetected(BLEBeacon beacon) {
        // The scan is unfiltered: a record that holds no beacon is passed over.
        if (beacon == null) {
            return;
        }

        // Beacons are matched to loaded points of interest by minor value only.
        Integer key = beacon.getMinorVersion();

        long now = System.currentTimeMillis();

        // Returns null until loadBeacons has answered, or after disableLocation has cleared the
        // map. In that case the detection is only recorded in mAllDetectedBeacons.
        BeaconPointOfInterest beaconPointOfInterest = this.getBeaconById(key);

        mAllDetectedBeacons.put(key, beacon);

        // Expiry runs before the current beacon is put back and stamped. This keeps
        // mDetectedBeacons non-empty for findCenter, so that call never divides by zero here.
        resetRSSIValues(now);

        if (PILocationManager.LOGV) {
            Log.v("Beacon Detected", "Minor: " + key + "\t\t major: " + beacon.getMajorVersion() + "\t\t" + beacon.getUUID());
        }

        if (beaconPointOfInterest != null) {

            mDetectedBeacons.put(key, beaconPointOfInterest);

            beaconPointOfInterest.setRssi(beacon.getRSSI());
            beaconPointOfInterest.setLastDetected(now);

            // Sorts the whole loaded list by ascending RSSI, lowest value first. Expired beacons
            // carry 0.
            Collections.sort(this.mBeacons, new BeaconComparator());

            Location best = findCenter(new ArrayList<>(mDetectedBeacons.values()));

            if (mLocationListener != null) {
                // The location listener gets the configured precision, while the Bluetooth
                // listener below always gets 4.
                mLocationListener.onLocationChanged(new PILocation(best, getPrecision()));
            }

            if (mPiBlueToothListener != null) {
                mPiBlueToothListener.onBlueToothProviderLocationUpdate(new PILocation(best, 4));
            }

            try {
                // If this throws, mCurrentZoneId keeps the zone from an earlier detection, and the
                // zone checks below use that value.
                mCurrentZoneId = beaconPointOfInterest.piLocation.getWaypoint().getZone();
            } catch (RouteException e) {
                e.printStackTrace();
            }

            /**
             * Confirmed that we have both a current record of the zone that we are currently in, and
             * that we have found it in memory
             */
            if (null != mCurrentZoneId && mPiBlueToothListener != null) {
                /**
                 * If we did not have a preceding location reading, then we simply enter the current zone
                 */
                if (null == mPreviousZone) {
                    this.mPiBlueToothListener.onZoneEntered(mCurrentZoneId);
                }
                /**
                 * If we have a preceding location reading, then we test it against the current one
                 */
                else {

                    /**
                     * If they are not the same, then we report the zone change to the listener
                     */
                    if (!mPreviousZone.equals(mCurrentZoneId)) {
                        this.mPiBlueToothListener.onZoneChanged(mCurrentZoneId);
                    }
                }

                /**
                 * Set the previous zone to the current one for testing in later beacon detection
                 */
                mPreviousZone = mCurrentZoneId;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScanning() {

        // API 18–20 uses the legacy LE scan callback and API 21+ uses BluetoothLeScanner. Below 18
        // no scan is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

                    // The legacy callback has no transmit power, so -1 is passed in its place.
                    BLEBeacon beacon = BLEUtil.processScanRecord(scanRecord, rssi, -1, System.currentTimeMillis());

                    reportBeaconDetected(beacon);
                }
            };

            mBluetoothAdapter.startLeScan(mLeScanCallback);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    ScanRecord scanRecord = result.getScanRecord();

                    long detectedAt = System.currentTimeMillis();

                    BLEBeacon beacon = BLEUtil.processScanRecord(scanRecord.getBytes(), result.getRssi(), scanRecord.getTxPowerLevel(), detectedAt);

                    reportBeaconDetected(beacon);
                }
            };

            if (null != mBluetoothAdapter) {
                mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopScanning() {
        if (mBluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Uses the same API split as startScanning, so that the callback registered there
                // is the one removed.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mBluetoothAdapter.getBluetoothLeScanner() != null) {
                // With Bluetooth switched off there is no scanner, and no scan left to stop.
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
        }
    }

    @Override
    public void addLocationListener(PILocationListener listener) {
        mLocationListener = listener;
    }

    @Override
    public void disableLocation() {

        // Clears the key map, detected beacons and raw detections, but mPreviousZone is kept. After
        // re-enabling, a different zone is reported as a change rather than an entry.
        mLocationEnabled = false;
        mInVenueConfirmed = false;

        stopScanning();

        mBeaconsByKeyMap.clear();
        mDetectedBeacons.clear();
        mAllDetectedBeacons.clear();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean enableLocation() {
        // A venue is required because loadBeacons requests beacons by venue id.
        if (mVenue != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            // Bluetooth switched off leaves no LE scanner to start, so the provider cannot be enabled.
            if (mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() == null) {
                return false;
            }
            //Initially set the venue confirmation to be false!
            mInVenueConfirmed = false;
            // The beacon request completes asynchronously after scanning starts. Detections made
            // before it answers match no known beacon.
            loadBeacons();
            startScanning();
            mLocationEnabled = true;
            return true;
        }

        Log.i(PILocationManager.class.getCanonicalName(), "Cannot enable BlueTooth Provider at this time. Venue is unknown.");
        return false;
    }

    @Override
    public int getPrecision() {
        return mAccuracy;
    }

    @Override
    public void removeAllLocationListeners() {
        mLocationListener = null;
    }

    @Override
    public void removeLocationListener(PILocationListener listener) {
        if (mLocationListener == listener) {
            mLocationListener = null;
        }
    }

    @Override
    public boolean supportsPrecision() {
        return false;
    }

    @Override
    public boolean isLocationEnabled() {
        return mLocationEnabled;
    }

    @Override
    public PILocation getLastKnownLocation() {
        return null;
    }

    @Override
    public boolean hasLocationListeners() {
        return mLocationListener != null;
    }

    @Override
    public void setPrecision(int accuracy) {
        this.mAccuracy = accuracy;
    }

    @Override
    public boolean meetsCriteria(PICriteria criteria) {
        // Matches when the requested precision is at least this provider's. With the default of 4,
        // a criteria precision of 3 fails.
        return criteria.getPrecision() >= this.mAccuracy;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isRequiredHardwareEnabled() throws PIError {

        // This never returns false. Unavailable hardware is reported by throwing instead.
        if (!isBluetoothAvailable()) {
            throw new PIError("Bluetooth is not enabled. " + PILocationManager.class.getCanonicalName() + " cannot initialize Bluetooth provider");
        } else {
            return true;
        }
    }

    @Override
    public void setVenue(VenueEntity venue) {

        mVenue = venue;
    }

    /**
     * The given list is kept as is, not copied. Existing key map entries are not removed, and a
     * later beacon with a duplicate key replaces the earlier one.
     */
    public void setBeacons(List<BeaconPointOfInterest> beacons) {
        mBeacons = beacons;
        for (BeaconPointOfInterest beacon : beacons) {
            mBeaconsByKeyMap.put(beacon.getBeaconKey(), beacon);
        }
    }

    /**
     * Sets the expiration time for beacons, in milliseconds
     *
     * @param timeoutMillis The expiration time in milliseconds
     */
    public void setExpirationTime(long timeoutMillis) {
        this.mExpirationTime = timeoutMillis;
    }


    /**
     * Orders by ascending RSSI.
     */
    class BeaconComparator implements Comparator<BeaconPointOfInterest> {

        @Override
        public int compare(BeaconPointOfInterest lhs, BeaconPointOfInterest rhs) {
            Integer right = rhs.getRssi();
            Integer left = lhs.getRssi();
            return left.compareTo(right);
        }
    }

    /**
     * Returns the plain mean of latitudes and of longitudes, summed as floats. For example, lat 10
     * and 20 give 15. An empty list yields NaN coordinates.
     */
    public Location findCenter(List<BeaconPointOfInterest> beacons) {

        float[] sums = new float[]{0, 0};

        for (BeaconPointOfInterest beacon : beacons) {
            sums[0] += beacon.piLocation.lat;
            sums[1] += beacon.piLocation.lng;
        }

        int length = beacons.size();

        Location location = new Location("BLE");
        location.setTime(System.currentTimeMillis());

        location.setLatitude(sums[0] / length);
        location.setLongitude(sums[1] / length);

        return location;
    }

    /**
     * Looks up a loaded beacon by its key
     *
     * @param beaconId the Beacon ID
     */
    public BeaconPointOfInterest getBeaconById(Integer beaconId) {
        return mBeaconsByKeyMap.get(beaconId);
    }

    /**
     * Access to the current BeaconPointOfInterest beacons
     */
    public List<BeaconPointOfInterest> getBeacons() {
        return mBeacons;
    }

    /**
     * Access to the local map of all raw detected beacons REGARDLESS if they are a valid beacon or not
     */
    public HashMap<Integer, BLEBeacon> getDetectedBeacons() {
        return mAllDetectedBeacons;
    }

    /**
     * Accessor for getting the current expiration time for per-beacon history
     *
     * @return Expiration time in milliseconds
     */
    public long getExpirationTime() {
        return mExpirationTime;
    }

    /**
     * Listener for PIBlueToothProvider, so that the provider may inform the activity
     * when beacons have become available
     */
    public interface PIBlueToothProviderListener extends BlueToothListener {

        /**
         * Method that fires when the Bluetooth PILocationProvider has encountered an error
         *
         * @param error The provider error to be returned
         */
        void onPIBlueToothProviderError(PIError error);
    }

    class PIBlueToothProviderError extends PIError {

        /**
         * Constructor for the PIBlueToothProviderError - a self-contained way of describing and handling
         * observed PIErrors
         *
         * @param detailMessage A human-readable message describing this error
         */
        public PIBlueToothProviderError(String detailMessage) {
            super(detailMessage);
        }

        /**
         * @param detailMessage A human-readable message describing this error
         * @param jsonFlags     A more specific numeric value for this error
         */
        public PIBlueToothProviderError(String detailMessage, int jsonFlags) {
            super(detailMessage, jsonFlags);
        }
    }

    private PIBlueToothProvider(Context context, PIContext piContext, String name, VenueEntity venue) {
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mVenue = venue;
        mName = name;
        mContext = new WeakReference<>(context);
        mPIContext = piContext;
                setPrecision(4);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public PIBlueToothProvider(Context context, PIContext piContext, String name, VenueEntity venue, PIBlueToothProviderListener piBlueToothProviderListener) {
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mVenue = venue;
        mPiBlueToothListener = piBlueToothProviderListener;
        mName = name;
        mContext = new WeakReference<>(context);
        mPIContext = piContext;
                setPrecision(4);
    }

    public void loadBeacons() {

        Context context = mContext.get();

        // Clears the current list at once. The list is only refilled when the asynchronous
        // response has arrived and contains beacons.
        mBeacons.clear();

        mPIContext.getWebservice(context).getPOIsInVenue().
                venueId(mVenue.id).
                type(PIPointOfInterest.POIType.Beacon.toString()).
                build(context).
                executeAsync(new PICall.Callback<List<PIPointOfInterest>>() {
                    @Override
                    public void onFailure(final Throwable t) {
                        if (PIBlueToothProvider.this.mPiBlueToothListener != null) {
                            PIBlueToothProvider.this.mPiBlueToothListener.onPIBlueToothProviderError(new PIBlueToothProviderError("Beacons could not be retrieved for Venue: " + mVenue));
                        }
                    }

                    @Override
                    public void onResponse(final List<PIPointOfInterest> piPointOfInterests) {
                        final List<BeaconPointOfInterest> beaconsToAdd = new ArrayList<>();

                        for (PIPointOfInterest poi : piPointOfInterests) {
                            // Only beacon-typed results are kept, and other point types in the
                            // response are ignored.
                            if (poi instanceof BeaconPointOfInterest) {
                                beaconsToAdd.add((BeaconPointOfInterest) poi);
                            }
                        }

                        // An empty result is reported the same way as a failed request, and the
                        // previously loaded beacons stay cleared.
                        if (beaconsToAdd.size() > 0) {
                            setBeacons(beaconsToAdd);
                            if (mPiBlueToothListener != null) {
                                mPiBlueToothListener.onBlueToothProviderReady(beaconsToAdd);
                            }
                        } else {
                            if (mPiBlueToothListener != null) {
                                mPiBlueToothListener.onPIBlueToothProviderError(new PIBlueToothProviderError("Beacons could not be retrieved for Venue: " + mVenue));
                            }
                        }
                    }
                });
    }

    public boolean isInVenueConfirmed() {
        return mInVenueConfirmed;
    }
}
