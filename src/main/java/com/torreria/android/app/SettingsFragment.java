/*
 * Settings screen that keeps the environment choice, base URL and API key preferences consistent.
 * Choosing prod or staging writes that environment's key and URL from string resources. Editing
 * the URL or key relabels the environment as prod, staging or custom, depending on which resource
 * pair the stored values now match. Changes arrive through onSharedPreferenceChanged, which is
 * registered only between onResume and onPause, and each handler refreshes the summaries shown.
 */
package com.torreria.android.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * The edit fields are kept so their text and summary can be rewritten when the values change
     * from code.
     */
    private EditTextPreference mBaseURLPref;
    private EditTextPreference mAPIKeyPref;
    private Preference mEnvironmentPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        setHasOptionsMenu(true);

        // Initialize the environment pref summary;
        mEnvironmentPref = findPreference(SettingsUtils.PREF_ENVIRONMENT);
        // Shows the stored environment, or the prod label when none is stored.
        mEnvironmentPref.setSummary(SettingsUtils.getEnvPref(getActivity()));

        // Initialize the baseURL and APIKey pref summaries;
        mBaseURLPref = (EditTextPreference) findPreference(SettingsUtils.PREF_BASE_URL);
        mAPIKeyPref = (EditTextPreference) findPreference(SettingsUtils.PREF_API_KEY);

        mBaseURLPref.setSummary(SettingsUtils.getBaseUrl(getActivity()));
        mAPIKeyPref.setSummary(SettingsUtils.getAPIKey(getActivity()));

        mBaseURLPref.setPersistent(true);
        mAPIKeyPref.setPersistent(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the hosting activity instead of navigating up.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Summaries are set again only by onCreate and by this listener, so changes made while
        // paused are not shown until the screen is rebuilt.
        SettingsUtils.unregisterOnSharedPreferenceChangeListener(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsUtils.registerOnSharedPreferenceChangeListener(getActivity(), this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Writes made here call back into this method: choosing prod stores the prod key and URL,
        // and the branch below then finds that pair matches prod and stores prod again, in line
        // with the choice already made.
        if (key.equals(SettingsUtils.PREF_ENVIRONMENT)) {
            onEnvPrefChange(sharedPreferences);
        } else if (key.equals(SettingsUtils.PREF_BASE_URL)
                || key.equals(SettingsUtils.PREF_API_KEY)) {

            // Key and URL must both match one pair; any other mix, such as the prod key with the
            // staging URL, is labelled custom.
            if (isProd()) {
                SettingsUtils.setEnvPref(getActivity(), getString(R.string.env_prod));
            } else if (isStaging()) {
                SettingsUtils.setEnvPref(getActivity(), getString(R.string.env_staging));
            } else {
                SettingsUtils.setEnvPref(getActivity(), getString(R.string.env_custom));
            }

            mBaseURLPref.setSummary(SettingsUtils.getBaseUrl(getActivity()));
            // Text is refreshed along with the summary, so the edit dialog opens with the value
            // now stored, even when it was written from code.
            mBaseURLPref.setText(SettingsUtils.getBaseUrl(getActivity()));
            mBaseURLPref.setPersistent(true);
            mAPIKeyPref.setSummary(SettingsUtils.getAPIKey(getActivity()));
            mAPIKeyPref.setText(SettingsUtils.getAPIKey(getActivity()));
            mAPIKeyPref.setPersistent(true);
        }
    }

    private boolean isProd() {
        return SettingsUtils.getAPIKey(getActivity()).equals(getString(R.string.pointinside_api_key)) &&
                SettingsUtils.getBaseUrl(getActivity()).equals(getString(R.string.pointinside_base_url));
    }

    private boolean isStaging() {
        return SettingsUtils.getAPIKey(getActivity()).equals(getString(R.string.pointinside_staging_api_key)) &&
                SettingsUtils.getBaseUrl(getActivity()).equals(getString(R.string.pointinside_staging_base_url));
    }

    private void onEnvPrefChange(SharedPreferences sharedPreferences) {
        String envProd = getString(R.string.env_prod);
        String envStaging = getString(R.string.env_staging);

        // A missing environment value reads as prod. A custom choice matches neither branch and
        // leaves the URL and key unchanged.
        if (sharedPreferences.getString(SettingsUtils.PREF_ENVIRONMENT, envProd).equals(envProd)) {

            // Writing only on a mismatch leaves a pair that already matches untouched.
            if (!isProd()) {
                SettingsUtils.setAPIKeyAndBaseUrl(getActivity(),
                        getString(R.string.pointinside_api_key),
                        getString(R.string.pointinside_base_url));
            }

        } else if (sharedPreferences.getString(SettingsUtils.PREF_ENVIRONMENT, envProd).equals(envStaging)) {

            if (!isStaging()) {
                SettingsUtils.setAPIKeyAndBaseUrl(getActivity(),
                        getString(R.string.pointinside_staging_api_key),
                        getString(R.string.pointinside_staging_base_url));
            }

        }

        mEnvironmentPref.setSummary(SettingsUtils.getEnvPref(getActivity()));
    }
}
