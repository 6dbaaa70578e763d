/*
 * Hosts the web map screen: it builds a PIContext from the stored base URL and API key, puts a
 * WebMapFragment into the content area and passes location fixes from a lifecycle-bound location
 * manager into that fragment. onCreate reads the settings and builds the context. onPostCreate
 * then loads the fragment and starts location. onPostResume compares the stored settings with
 * those in use and rebuilds context, fragment and location manager when they differ. Fragment
 * callbacks drive the splash logo and progress view, save the chosen venue and open the about
 * screen, and back presses first move through the web map's own history.
 */
package com.torreria.android.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.torreria.PIContext;
import com.torreria.android.WebMapFragment;
import com.torreria.android.piinternallibs.location.LifecycleAwareLocationManager;
import com.torreria.android.piinternallibs.location.providers.GFusedLocationProvider;
import com.torreria.android.piinternallibs.util.AndroidUtils;
import com.torreria.internal.utils.LogUtils;
import com.torreria.location.PILocationListener;
import com.torreria.location.geofence.VenueProximityInfo;
import com.torreria.location.geofence.VenueProximityListener;
import com.torreria.maps.PILocation;
import com.torreria.net.requestor.PIError;

public class MapActivity extends AppCompatActivity implements PILocationListener, VenueProximityListener, WebMapFragment.ProgressCallback, WebMapFragment.WebAppCallback {

    /**
     * Request code checked in onRequestPermissionsResult; only results carrying it can start
     * location updates.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;
    private static final String TAG = MapActivity.class.getSimpleName();

    private String baseUrl;
    private String apiKey;

    private PIContext piContext;
    private WebMapFragment webMapFragment;

    /**
     * Set once any load reaches 100; after that onProgress ignores every report, including those
     * from loads started by reloadIfEnvChanged.
     */
    private boolean progressShown;
    private LifecycleAwareLocationManager locationManager;
    private View progressView;
    private View logoView;
    /**
     * Time of the latest loadWebFragment call, from which onProgress measures the two-second
     * minimum.
     */
    private long startWebViewLoadTime;

    @Override
    public void log(String message) {
        LogUtils.logD(TAG, message);
    }

    @Override
    public void onVenueProximityStateChanged(VenueProximityInfo venueProximityInfo) {

    }

    @Override
    public void onButtonClick(String action) {
        // Only "config", in any letter case, is handled; other actions do nothing.
        if ("config".equalsIgnoreCase(action)) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    @Override
    public void onVenueSet(String venueId, String venueType) {
        // The saved id is read back by loadWebFragment, so the next load opens this venue.
        SettingsUtils.setLastVenueId(this, venueId);
        // Airport venues also offer the Mustang snackbar, which decides for itself whether to
        // appear.
        if ("airport".equalsIgnoreCase(venueType)) {
            MustangLauncherUtil.showMustangSnackbar(this, findViewById(android.R.id.content));
        }
    }

    @Override
    public void onBackPressed() {
        // loadWebFragment places the fragment directly in android.R.id.content, so it is looked up
        // there.
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f instanceof WebMapFragment) {
            // Back walks the web map's history first; the activity handles it only when that
            // history is empty or the fragment is absent.
            if (((WebMapFragment) f).canGoBack()) {
                ((WebMapFragment) f).goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Get the progress and logo views
        logoView = findViewById(R.id.logo);
        progressView = findViewById(R.id.progress);
        // Only a fresh start resets the progress flag and shows the splash logo.
        if (savedInstanceState == null) {
            progressShown = false;
            logoView.setVisibility(View.VISIBLE);
        }

        // piContext has to exist before onPostCreate, because initLocationManager passes it to the
        // location manager builder.
        baseUrl = SettingsUtils.getBaseUrl(this);
        apiKey = SettingsUtils.getAPIKey(this);


        // Initialize the PIContext
        piContext = new PIContext.Builder()
                .baseURL(baseUrl)
                .apiKey(apiKey)
                .build();
    }

    @Override
    public void onLocationChanged(PILocation piLocation) {
        // Fixes are dropped while no fragment exists yet or the fragment is not visible.
        if (webMapFragment != null && webMapFragment.isVisible()) {
            webMapFragment.sendLocation(piLocation.getAndroidLocation());
        }
    }

    @Override
    public void onPILocationManagerError(PIError error) {
        Log.e(TAG, "Location error", error);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        // Passing true lets initLocationManager ask for permission when neither fine nor coarse
        // location is granted.
        loadWebFragment();

        // Initialize the location provider
        initLocationManager(true);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reload the web fragment if the base url or api key preferences were updated.
        reloadIfEnvChanged();
    }

    @Override
    public void onProgress(int progress) {
        // Until one load completes, each report keeps the progress view up. At 100 the hide is
        // scheduled so the logo lasts at least 2000 ms from startWebViewLoadTime: a load done
        // after 500 ms waits 1500 ms more, and one taking 3000 ms gives -1000, which Math.max
        // turns into 0.
        if (!progressShown) {
            progressView.setVisibility(View.VISIBLE);
            if (progress == 100) {
                progressShown = true;
                // Minimum show time is 2000 ms
                long timeDifference = System.currentTimeMillis() - startWebViewLoadTime;
                long delay = Math.max(2000 - timeDifference, 0L);
                // A plain Handler posts to the looper of the thread that delivered the progress.
                new Handler().postDelayed(() -> {
                    logoView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }, delay);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Either result slot counts, because fine and coarse are requested together and either one
        // satisfies isLocationEnabled; the length checks guard against a short or empty array.
        if (requestCode == REQUEST_LOCATION_PERMISSION && (
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            // False keeps this path from asking for permission again.
            initLocationManager(false);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * With fine or coarse permission granted, builds, registers and enables a new manager.
     * Otherwise, when allowed, it requests both permissions, and a grant returns through
     * onRequestPermissionsResult, which calls this again with false.
     */
    private void initLocationManager(boolean shouldRequestPermission) {
        if (isLocationEnabled()) {

            // The Play services check selects the fused provider; without those services the
            // platform GPS and network providers are used.
            boolean useGMS = AndroidUtils.hasPlayServices(getApplicationContext());

            LifecycleAwareLocationManager.Builder builder = new LifecycleAwareLocationManager.Builder(getApplicationContext(), piContext)
                    .lifecycle(getLifecycle())
                    .locationListener(this)
                    .venueProximityListener(this);

            if (useGMS) {
                builder.providers(new GFusedLocationProvider(getApplicationContext()));
            } else {
                builder.providers(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
            }

            // A manager made for an earlier environment stops following this activity.
            if (locationManager != null) {
                getLifecycle().removeObserver(locationManager);
            }
            locationManager = builder.build();

            getLifecycle().addObserver(locationManager);

            locationManager.enable();

        } else if (shouldRequestPermission) {
            // Runtime permission requests exist only from API 23; on older versions nothing is
            // requested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request location permissions if not already granted
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        }
    }

    private boolean isLocationEnabled() {
        // Only app permissions are checked, not whether location is switched on in device
        // settings.
        return (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Loads the map web view into a fragment.
     */
    private void loadWebFragment() {
        // Stamped before the fragment is built, so the minimum logo time counts from the start of
        // this load.
        startWebViewLoadTime = System.currentTimeMillis();
        WebMapFragment.Builder builder = new WebMapFragment.Builder();
        builder.baseUrl(baseUrl)
                .apiKey(apiKey)
                .embedType("mobile")
                .appName(BuildConfig.APPLICATION_ID)
                .appVersion(BuildConfig.VERSION_NAME)
                .placeHitDetection(true)
                .showPDP(true)
                .showBlueDot(true)
                .overrideGeoLocation(true)
                .showSearch(SettingsUtils.getShowSearchEnabled(this))
                .searchRouteMode(SettingsUtils.getSearchRouteModeEnabled(this))
                .showProgressBar(false);

        // A null or empty saved id is not passed to the builder.
        String venueId = SettingsUtils.getLastVenueId(this);
        if (!TextUtils.isEmpty(venueId)) {
            builder.venueId(venueId);
        }
        // Build the webViewFragment
        webMapFragment =  builder.build();

        // Replace the contents of the container with the new fragment
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, webMapFragment).commit();
    }

    /**
     * Reloads the web fragment if the base url or api key have been changed.
     */
    private void reloadIfEnvChanged() {

        // Check if BASE_URL or API_KEY preferences value has changed.
        // If there is a difference, reload.
        boolean envChanged = !baseUrl.equals(SettingsUtils.getBaseUrl(this)) ||
                !apiKey.equals(SettingsUtils.getAPIKey(this));

        // The context is rebuilt before loadWebFragment and initLocationManager, because both read
        // baseUrl, apiKey and piContext.
        if (envChanged) {
            baseUrl = SettingsUtils.getBaseUrl(this);
            apiKey = SettingsUtils.getAPIKey(this);
            piContext = new PIContext.Builder()
                    .baseURL(baseUrl)
                    .apiKey(apiKey)
                    .build();
            loadWebFragment();
            // False means an environment change never prompts; without a grant the previous
            // manager, if any, is kept.
            initLocationManager(false);
        }
    }
}
