package com.torreria.android.piinternallibs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

public class UIUtils {
  /**
   * The cancel action finishes the given activity.
   */
  public static AlertDialog getNoConnectionAlertDialog(final Activity context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("No connection");
    builder.setMessage("Without connection, most of the app functionalities will not work properly.");
    builder.setPositiveButton("Retry", null);
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        context.finish();
      }
    });
    builder.setCancelable(false);
    return builder.create();
  }

  /**
   * Use a bundle to recreate a view's saved state. The visibility and alpha
   * stored by {@link #saveViewState(View, Bundle)} are reapplied to an
   * existing view.
   *
   * @param view   The desired recipient of said saved state.
   * @param bundle The container for view state properties.
   */
  public static void restoreViewState(View view, Bundle bundle) {
    // Must match the key built in saveViewState, e.g. id 42 gives "view_42_visibility" and
    // "view_42_alpha". Views sharing an id share one entry.
    final String key = String.format(Locale.getDefault(), "view_%d_", view.getId());
    // With no saved entry this reads 0, which is View.VISIBLE. Any value other than the three
    // cases leaves visibility unchanged.
    final int visibility = bundle.getInt(key + "visibility");
    switch (visibility) {
      case View.VISIBLE: {
        view.setVisibility(View.VISIBLE);
        break;
      }
      case View.INVISIBLE: {
        view.setVisibility(View.INVISIBLE);
        break;
      }
      case View.GONE: {
        view.setVisibility(View.GONE);
        break;
      }
    }
    // With no saved entry this reads 0.0, leaving the view fully transparent.
    view.setAlpha(bundle.getFloat(key + "alpha"));
  }

  /**
   * Use a bundle to store a view's saved state.
   *
   * @param view   The view in question.
   * @param bundle The container for view state bundles.
   */
  public static void saveViewState(View view, Bundle bundle) {
    final String key = String.format(Locale.getDefault(), "view_%d_", view.getId());
    bundle.putInt(key + "visibility", view.getVisibility());
    bundle.putFloat(key + "alpha", view.getAlpha());
  }

  /**
   * Set an activity to full screen.
   *
   * @param activity The {@link Activity} to apply the fullscreen window
   *                 flag to.
   */
  public static void setFullscreen(Activity activity) {
    Window window = activity.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // OR keeps the window's existing flags. The change only applies once written back with
    // setAttributes.
    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    window.setAttributes(params);
  }

  /**
   * Show keyboard for the given view (available for EditText fields)
   *
   * @param view The view for which to show the keyboard
   */
  public static void showKeyboard(View view) {
    final Context context = view.getContext();
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // getSystemService may return null, in which case nothing happens.
    if (imm != null) {
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * Put down the soft keyboard from wherever it may be.
   *
   * @param context The context to get the view from.
   */
  public static void takeDownKeyboard(final Activity context) {
    // Posted to the UI thread so this can be called from any thread.
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          // Uses the decor view's token, so it does not depend on which view holds focus.
          imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
        }
      }
    });
  }
}
