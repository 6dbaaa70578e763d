/*
 * A dialog fragment that shows a web page, given by URL and title through newInstance, inside a
 * platform AlertDialog with a single OK button.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

public class EULADialog extends DialogFragment {

  private static final String ARG_URL = "ARG_URL";
  private static final String ARG_TITLE = "ARG_TITLE";

  public static final String TAG = "EULADialog";

  public static EULADialog newInstance(String title, String url) {
    EULADialog dialog = new EULADialog();
    Bundle args = new Bundle();
    args.putString(ARG_URL, url);
    args.putString(ARG_TITLE, title);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    // Fails when the dialog was created without newInstance, because both the URL and the title
    // come from the arguments.
    if (args == null) {
      throw new IllegalArgumentException("EULADialog requires arguments");
    }
    WebView webView = new WebView(getActivity());
    // Keeps link taps inside the embedded view.
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(args.getString(ARG_URL));

    return new AlertDialog.Builder(getActivity())
            .setTitle(args.getString(ARG_TITLE))
            .setView(webView)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
            .create();
  }
}
