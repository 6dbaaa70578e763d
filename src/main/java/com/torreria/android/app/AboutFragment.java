/*
 * Drives the About screen and the feedback email. onCreateView inflates the layout and wires its
 * rows. The configuration row opens SettingsActivity and is shown only in developer mode, which
 * ten quick taps on the version row switch on. The feedback row opens a mail composer whose body
 * comes from generateEmailBody, and two more rows show an EULADialog with the licenses or the
 * privacy policy. generateEmailBody gathers the app version, environment name, device details and
 * a UTC timestamp.
 */
package com.torreria.android.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.snackbar.Snackbar;
import com.torreria.PIContext;
import com.torreria.android.piinternallibs.ui.fragments.EULADialog;
import com.torreria.internal.utils.DevIdUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AboutFragment extends Fragment {

    private static final String TAG = "AboutFragment";

    private View rootView;

    /**
     * Generate an email body with useful debugging information.
     * @param context A context.
     * @return An email body.
     */
    public static String generateEmailBody(Context context, String venueId, String placeId) {
        // The context is built from the stored settings only so that getFriendlyEnvName can read
        // the base URL back.
        PIContext piContext = new PIContext.Builder()
                .baseURL(SettingsUtils.getBaseUrl(context))
                .apiKey(SettingsUtils.getAPIKey(context))
                .build();
        final String nl = System.getProperty("line.separator");

        StringBuilder builder = new StringBuilder();

        builder.append("*** Android Point Inside Feedback ***")
                .append(nl).append("App Version: ").append(getFullAppVersion())
                .append(nl).append("Library Version: ").append(BuildConfig.VERSION_NAME)
                .append(nl).append("Server: ").append(getFriendlyEnvName(piContext))
                .append(nl).append("Brand: ").append(Build.BRAND)
                .append(nl).append("Model: ").append(Build.MODEL)
                .append(nl).append("OS Version: ").append(Build.VERSION.SDK_INT)
                .append(nl).append("Date: ").append(getStringFormattedDate(System.currentTimeMillis()));

        // TextUtils.isEmpty covers both null and empty strings; the feedback row passes null for
        // both ids, so these lines are left out there.
        if (!TextUtils.isEmpty(venueId)) {
            builder.append(nl).append("Venue Id: ").append(venueId);
        }
        if (!TextUtils.isEmpty(placeId)) {
            builder.append(nl).append("Place Id: ").append(placeId);
        }

        // The body ends with the feedback label and a line break, so the user's own text follows
        // on a new line.
        builder.append(nl).append("FeedBack: ").append(nl);

        return builder.toString();
    }

    private static String getFriendlyEnvName(PIContext piContext) {
        String endPoint = piContext.getBaseURL();

        // Substring checks run in order: a URL containing both words reports Staging, and any URL
        // with neither reports Production.
        if (endPoint.contains("staging")) {
            return "Staging";
        } else if (endPoint.contains("dataval")) {
            return "Dataval";
        } else {
            return "Production";
        }
    }

    public static String getStringFormattedDate(long timeInMillis) {
        // The 'Z' is a literal, correct only because the zone is set to UTC on the next line;
        // Locale.US keeps ASCII digits whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(timeInMillis));
    }

    static AboutFragment newInstance() {
        Bundle args = new Bundle();

        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // Read once per view: when enabled, the configuration row is shown and no tap counter is
        // installed.
        final boolean developerMode = SettingsUtils.getDevModeEnabled(getActivity());

        final View configurationLayout = rootView.findViewById(R.id.configuration_layout);
        if (developerMode) {
            configurationLayout.setVisibility(View.VISIBLE);
        }
        // The listener is set even while the row is hidden; a hidden view takes no clicks, so it
        // acts only once the row is visible.
        configurationLayout.setOnClickListener(v -> startActivity(new Intent(getContext(), SettingsActivity.class)));

        final View appVersionLayout = rootView.findViewById(R.id.about_app_version_layout);
        final TextView appVersionText = rootView.findViewById(R.id.about_app_version_text);
        appVersionText.setText(getFullAppVersion());

        if (!developerMode) {
            // One-element arrays let the lambda update counters it captures as effectively final;
            // they live as long as this view's listener.
            final int[] tapCount = new int[]{0};
            final long[] lastTapTime = new long[]{0L};
            appVersionLayout.setOnClickListener(v -> {
                // Once the tenth counted tap has revealed the row, further taps do nothing.
                if (configurationLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Only count taps that follow the previous one quickly
                final long currentTime = System.currentTimeMillis();
                // Only a tap within 500 ms of the previous one counts. A slower tap adds nothing
                // but never resets the total. The first tap never counts, since lastTapTime[0] starts at
                // 0.
                if (currentTime - lastTapTime[0] < 500L) {
                    tapCount[0]++;
                }
                lastTapTime[0] = currentTime;

                // Worked through: with every tap under 500 ms after the previous one, the first
                // tap counts nothing. The eighth, ninth and tenth taps bring the count to 7, 8 and
                // 9 and show 3, 2 and 1 steps. The eleventh tap reaches 10 and enables developer
                // mode.
                if (tapCount[0] > 6 && tapCount[0] < 10) {
                    Toast.makeText(getContext(), "You are " + (10 - (tapCount[0])) + " steps from becoming a developer", Toast.LENGTH_SHORT).show();
                } else if (tapCount[0] == 10) {
                    // Do dev stuff
                    SettingsUtils.setDevModeEnabled(getActivity(), true);
                    Toast.makeText(getContext(), "Congratulations! You are now a developer!", Toast.LENGTH_SHORT).show();
                    configurationLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        rootView.findViewById(R.id.about_feedback).setOnClickListener(v -> {
            // The FeedbackSelected event is logged with the device id before the composer is
            // opened, so it is recorded even when no mail app is found.
            Answers.getInstance().logCustom(new CustomEvent("FeedbackSelected")
                    .putCustomAttribute("devId", DevIdUtils.getDeviceId(getContext())));
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("*/*");
            intent.setData(Uri.parse("mailto:feedback@support.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Android - " + getString(R.string.app_name) + " - Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, generateEmailBody(getActivity(), null, null));

            // resolveActivity returns null when no installed app handles the intent; a snackbar is
            // shown then instead of starting an activity.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Snackbar.make(rootView, getString(R.string.no_email_client), Snackbar.LENGTH_SHORT).show();
            }
        });

        rootView.findViewById(R.id.about_open_source_licenses_layout)
                .setOnClickListener(v -> {
                    // Removing any dialog under the same tag, adding to the back stack and showing
                    // through this transaction keeps one EULADialog open at a time, and Back pops
                    // it.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("EULADialog");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    fragmentTransaction.addToBackStack(null);

                    EULADialog dialogFrag = EULADialog.newInstance(
                            getString(R.string.open_source_licenses),
                            getString(R.string.open_source_licenses_url));

                    dialogFrag.show(fragmentTransaction, "EULADialog");
                });

        rootView.findViewById(R.id.about_pp_layout)
                .setOnClickListener(v -> {
                    // Same pattern as the licenses row; both rows use the tag EULADialog, so
                    // opening either one replaces the other.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("EULADialog");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    fragmentTransaction.addToBackStack(null);

                    EULADialog dialogFrag = EULADialog.newInstance(
                            getString(R.string.privacy_policy),
                            getString(R.string.privacy_policy_url));

                    dialogFrag.show(fragmentTransaction, "EULADialog");
                });

        return rootView;
    }

    public static String getFullAppVersion() {
        // For example, VERSION_NAME 5.10.0 and VERSION_CODE 1325 give 5.10.0 (1325).
        return BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

}
