/*
 * Drives the preference fragment of SettingsActivity the way its dialogs and switches do: ask the
 * change listener first, and store the value only if the listener accepts it. start builds the
 * activity, idles the looper so the fragment is attached, and finds it in the content container;
 * every other helper uses that fragment, so start must run first. The tests check that picking an
 * environment writes a matching base URL and API key pair, that editing either half relabels the
 * environment, and that the search switch is the stored show-search option.
 */
package com.torreria.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Settings screen as AboutFragment opens it, driven as its preference dialogs do. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by start; each test calls start before touching it.
     */
    private SettingsActivity activity;
    private PreferenceFragment fragment;

    private void start() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings fragment is placed in the android.R.id.content container, so it is found
        // there.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Preference.callChangeListener (protected), which the dialogs and switches ask first. */
    private static boolean callChangeListener(Preference pref, Object value) {
        Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
        // As Preference does, a missing listener counts as accepting the change.
        return listener == null || listener.onPreferenceChange(pref, value);
    }

    /** What a ListPreference / EditTextPreference dialog does on OK. */
    private void choose(String key, String value) {
        Preference pref = fragment.findPreference(key);
        // A rejected value is never stored, which matches a dialog whose listener vetoes OK.
        if (callChangeListener(pref, value)) {
            // Any preference that is not a ListPreference is cast to EditTextPreference, so
            // passing some other type throws ClassCastException.
            if (pref instanceof ListPreference) {
                ((ListPreference) pref).setValue(value);
            } else {
                ((EditTextPreference) pref).setText(value);
            }
        }
        // Lets work the listener posted to the main thread finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into "null" rather than throwing.
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    @Test
    public void choosingStagingWritesTheStagingPair() {
        start();
        // On first start the environment is prod, with the production base URL as the summary.
        assertEquals("prod", summary(SettingsUtils.PREF_ENVIRONMENT));
        assertEquals("https://maps.torreria.example/", summary(SettingsUtils.PREF_BASE_URL));

        // Choosing staging writes both halves of the pair and refreshes the key's summary and its
        // dialog text.
        choose(SettingsUtils.PREF_ENVIRONMENT, "staging");
        assertEquals("https://maps-staging.torreria.example/", SettingsUtils.getBaseUrl(activity));
        assertEquals("staging-api-key-placeholder", SettingsUtils.getAPIKey(activity));
        assertEquals("staging-api-key-placeholder", summary(SettingsUtils.PREF_API_KEY));
        // what the key's edit dialog shows, and writes back on OK
        assertEquals("staging-api-key-placeholder", ((EditTextPreference) fragment.findPreference(SettingsUtils.PREF_API_KEY)).getText());

        // Checks the up-arrow flag bit; tapping home must then finish the activity.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingThePairRelabelsTheEnvironment() {
        start();
        // Starts from the staging pair so that editing one half can be seen to relabel it.
        choose(SettingsUtils.PREF_ENVIRONMENT, "staging");

        // Editing only the base URL makes the environment custom and leaves the key unchanged.
        choose(SettingsUtils.PREF_BASE_URL, "http://127.0.0.1:8080/");
        assertEquals("custom", SettingsUtils.getEnvPref(activity));
        assertEquals("custom", summary(SettingsUtils.PREF_ENVIRONMENT));
        assertEquals("http://127.0.0.1:8080/", summary(SettingsUtils.PREF_BASE_URL));
        assertEquals("staging-api-key-placeholder", SettingsUtils.getAPIKey(activity));

        // half of the production pair is still custom; both make it prod
        choose(SettingsUtils.PREF_BASE_URL, "https://maps.torreria.example/");
        // Only the base URL matches production, so the label stays custom until the key matches
        // too.
        assertEquals("custom", SettingsUtils.getEnvPref(activity));
        choose(SettingsUtils.PREF_API_KEY, "prod-api-key-placeholder");
        assertEquals("prod", SettingsUtils.getEnvPref(activity));
    }

    @Test
    public void searchSwitchesAreTheSearchOptions() {
        start();
        // Search is shown by default.
        assertTrue(SettingsUtils.getShowSearchEnabled(activity));
        TwoStatePreference showSearch = (TwoStatePreference) fragment.findPreference(SettingsUtils.PREF_SHOW_SEARCH_ENABLED);
        // Goes through the same listener-then-store order as choose, for a switch.
        if (callChangeListener(showSearch, false)) {
            showSearch.setChecked(false);
        }
        assertFalse(SettingsUtils.getShowSearchEnabled(activity));
    }
}
