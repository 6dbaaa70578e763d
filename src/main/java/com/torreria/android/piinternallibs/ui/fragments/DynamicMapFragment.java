/*
 * Shows a hosted map page in a WebView. newInstance stores a base URL, an API key and a venue id
 * as arguments. onCreate checks that all three are present and builds an https URI that carries
 * them as query parameters, and onCreateView then loads that URI. Load progress moves a progress
 * bar, which is hidden once the page reports it has finished.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.torreria.android.piinternallibs.R;

/**
 * Use this fragment as a shortcut to show maps quickly. Use this with caution in
 * your app because it might not be sufficient for all of your needs. This is
 * most useful as a placeholder when creating maps from scratch is not an immediate
 * priority.
 */
public class DynamicMapFragment extends Fragment {

  private static final String ARG_BASE_URL = "base_url";
  private static final String ARG_API_KEY = "api_key";
  private static final String ARG_VENUE_ID = "venue_id";
  private static final String DYNAMIC_MAPS_URL = "https://dynamic-maps.mapvendor.example/map" +
          "?apiKey=YOUR_API_KEY&apiUrl=https%3A%2F%2Fapi-demo" +
          ".mapvendor.example&venueId=4ceeb6fcf1ee3a11ae2aa80070be9caf&markers=zone%3A" +
          "0e23f1cb88d13f4db2627f85f40b3606";

  /**
   * Set in onCreate and read in onCreateView; the fragment lifecycle calls onCreate first, so the
   * URI is built before it is loaded.
   */
  private Uri uri;

  public static DynamicMapFragment newInstance(String baseUrl, String apiKey, String
          venueId) {
    final Bundle args = new Bundle();
    args.putString(ARG_BASE_URL, baseUrl);
    args.putString(ARG_API_KEY, apiKey);
    args.putString(ARG_VENUE_ID, venueId);
    final DynamicMapFragment fragment = new DynamicMapFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    final Bundle args = getArguments();
    final String baseUrl = args.getString(ARG_BASE_URL);
    final String apiKey = args.getString(ARG_API_KEY);
    final String venueId = args.getString(ARG_VENUE_ID);
    // A missing value for any one of the three keys stops creation here and not later inside the
    // page.
    if (baseUrl == null || apiKey == null || venueId == null) {
      throw new AssertionError("Missing fragment arguments.");
    }
    uri = new Uri.Builder()
            .scheme("https")
            .authority("dynamic-maps.mapvendor.example")
            .appendPath("map")
            .appendQueryParameter("apiKey", apiKey)
            .appendQueryParameter("apiUrl", baseUrl)
            .appendQueryParameter("venueId", venueId)
            .appendQueryParameter("markers", "")
            .build();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_dynamic_map, container, false);
    final ProgressBar progressBar = view.findViewById(R.id.dynamic_map_progress_bar);
    final WebView mapsWebView = view.findViewById(R.id.dynamic_map_web_view);

    // WebChromeClient reports progress from 0 to 100, so a maximum of 100 lets the value be used
    // directly.
    progressBar.setMax(100);
    mapsWebView.setWebChromeClient(new WebChromeClient(){
      @Override
      public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // Only exactly 100 hides the bar; any other value shows it again, so a later load of a new
        // page brings it back.
        if (progress == 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
          progressBar.setProgress(progress);
        }
      }
    });

    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
    // another app.
    mapsWebView.setWebViewClient(new WebViewClient());
    // The page runs with JavaScript and DOM storage turned on; the SuppressLint annotation above
    // silences the lint warning about enabling JavaScript.
    mapsWebView.getSettings().setJavaScriptEnabled(true);
    mapsWebView.getSettings().setDomStorageEnabled(true);
    mapsWebView.loadUrl(uri.toString());
    return view;
  }
}
