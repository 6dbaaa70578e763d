/*
 * Posts one location-tagged analytics record per intent. newIntent packs a base URL, API key and
 * device id into extras. onHandleIntent runs on the IntentService worker thread and checks those
 * extras. It then reads a deadline from shared preferences; once that deadline has passed, it
 * cancels the matching alarm instead of sending. Otherwise it blocks up to five seconds in
 * getLocation for the last known location, builds the query string from that fix and POSTs a small
 * JSON body with the current UTC time.
 */
package com.torreria.android;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAnalyticsService extends IntentService {

    /**
     * Extra keys written by newIntent and read by onHandleIntent, which throws
     * IllegalStateException if any of the three is missing.
     */
    private static final String EXTRA_BASE_URL = "com.torreria.android.base_url";
    private static final String EXTRA_API_KEY = "com.torreria.android.api_key";
    private static final String EXTRA_DEV_ID = "com.torreria.android.dev_id";

    /**
     * AlarmManager.cancel only removes an alarm whose PendingIntent has this request code and an
     * equivalent intent.
     */
    static final int REQUEST_CODE = 3331;
    static final String PREFS_NAME = "PIAnalyticsServicePrefs";
    /**
     * Holds epoch milliseconds, compared against System.currentTimeMillis in onHandleIntent.
     */
    static final String PREF_TIMEOUT = "timeout";

    private static final String TAG = "SendAnalyticsIntent";

    /**
     * Shared between getLocation and its completion listener, since a lambda cannot assign a local
     * variable.
     */
    private Location location;

    public SendAnalyticsService() {
        super("SendAnalyticsIntent");
    }

    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // Reset so that a fix left over from an earlier intent is not returned when the listener
        // never runs.
        location = null;
        final CountDownLatch onCompleteLatch = new CountDownLatch(1);
        if (Utils.hasLocationPermissions(this)) {

            LocationServices
                .getFusedLocationProviderClient(this)
                .getLastLocation()
                .addOnCompleteListener(task -> {
                    // getResult can be null when no location is cached; onHandleIntent then sends
                    // nothing.
                    location = task.getResult();
                    onCompleteLatch.countDown();
                });

            try {
                // The boolean result is ignored, so after a timeout the method returns whatever
                // the listener has stored, or null if it has not run. Blocking here works because
                // onHandleIntent runs off the main thread, which is where the listener is
                // delivered.
                onCompleteLatch.await(5L, TimeUnit.SECONDS);
            } catch (InterruptedException ignore) {
            }

            return location;
        } else {
            return null;
        }
    }

    static Intent newIntent(Context context, String baseUrl, String apiKey, String devId) {
        Intent newIntent = new Intent(context, SendAnalyticsService.class);
        newIntent.putExtra(EXTRA_BASE_URL, baseUrl);
        newIntent.putExtra(EXTRA_API_KEY, apiKey);
        newIntent.putExtra(EXTRA_DEV_ID, devId);
        return newIntent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String baseUrl = intent.getStringExtra(EXTRA_BASE_URL);
        if (baseUrl == null) {
            throw new IllegalStateException("Must supply a base URL to the intent.");
        }

        final String apiKey = intent.getStringExtra(EXTRA_API_KEY);
        if (apiKey == null) {
            throw new IllegalStateException("Must supply an API key to the intent.");
        }

        final String devId = intent.getStringExtra(EXTRA_DEV_ID);
        if (devId == null) {
            throw new IllegalStateException("Must supply a devId to the intent");
        }

        final SharedPreferences storedValues = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored deadline the check is skipped and the record is sent. For example, a
        // deadline of 1000 and a current time of 2000 gives 1000 < 2000, so the alarm is cancelled
        // and nothing is posted.
        if (storedValues.contains(PREF_TIMEOUT)) {
            final long deadline = storedValues.getLong(PREF_TIMEOUT, 0L);
            if (deadline < System.currentTimeMillis()) {
                PendingIntent pendingIntent = PendingIntent.getService(this, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
                return;
            }
        }

        Location location = getLocation();
        if (location == null) {
            // No location available
            return;
        }

        final SimpleDateFormat dateFormat = new SimpleDateFormat(WebMapFragment.DATE_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The whole base URL is set as an already-encoded path and the endpoint path is appended,
        // with a slash inserted if the base lacks one. As a result, toString yields the base URL
        // followed by the endpoint and the query.
        Uri.Builder requestCall = new Uri.Builder().encodedPath(baseUrl).appendEncodedPath("analytics/v1.5/general");

        requestCall.appendQueryParameter("apiKey", apiKey);
        requestCall.appendQueryParameter("devId", devId);

        requestCall.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
        requestCall.appendQueryParameter("lng", String.valueOf(location.getLongitude()));
        requestCall.appendQueryParameter("accuracy", String.valueOf(location.getAccuracy()));
        // userLocTime is the time of the fix, while datetime in the body is the time of sending;
        // both use the same UTC formatter.
        requestCall.appendQueryParameter("userLocTime", dateFormat.format(new Date(location.getTime())));

        HttpURLConnection urlConnection = null;
        try {

            JSONObject request = new JSONObject();
            JSONArray data = new JSONArray();
            JSONObject datum = new JSONObject();

            datum.put("datetime", dateFormat.format(new Date()));
            data.put(datum);

            request.put("data", data);

            URL url = new URL(requestCall.build().toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");

            // The stream is closed before getResponseCode, which completes the request and reads
            // the status.
            try (OutputStream jsonData = urlConnection.getOutputStream()) {
                jsonData.write(request.toString().getBytes("UTF-8"));
            }

            // Should be 204
            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                // Any status other than 204, including other 2xx codes, is only logged; nothing is
                // retried.
                Log.e(TAG, "Failed to send general analytics.");
            }

        } catch (IOException | JSONException e) {
            // IO and JSON failures are printed and swallowed, so onHandleIntent returns normally.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
