package com.torreria.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The start (README): does the host's part and nothing more. It points the base-URL setting at the
 * server stand-in (STUB_URL), starts the real AppApplication and MapActivity under Robolectric,
 * plays the browser engine's part once the map URL is loaded (progress 100, page finished), and
 * prints what the screen shows and what the server received.
 * Run: STUB_URL=http://127.0.0.1:8089/ mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        String stubUrl = System.getenv().getOrDefault("STUB_URL", "http://127.0.0.1:8089/");
        // A device has an id of its own.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "launcher-device");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(SettingsUtils.PREF_BASE_URL, stubUrl).commit();

        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        WebView webView = activity.findViewById(com.torreria.android.R.id.map_web_view);
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
        String url = shadowOf(webView).getLastLoadedUrl();
        ShadowWebView page = shadowOf(webView);
        page.getWebChromeClient().onProgressChanged(webView, 100);
        page.getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        System.out.println("== map URL the WebView loaded\n" + url);
        System.out.println("== visible views");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== what the server stand-in received");
        try (InputStream in = new URL(new URL(stubUrl), "_stub/received").openStream()) {
            System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (url == null) {
            throw new AssertionError("the map page was not loaded");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
