/*
 * Shows an indefinite snackbar inviting the user to the Mustang app and logs its display,
 * dismissal and link clicks as Answers events. showMustangSnackbar first asks shouldShowSnackbar,
 * which compares the last call time with three days ago and then overwrites it in the
 * package-named shared preferences. Tapping the message text opens the Mustang link when that
 * package is installed and its Play Store page otherwise.
 */
package com.torreria.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.snackbar.Snackbar;
import com.torreria.internal.utils.DevIdUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class MustangLauncherUtil {
  private static final String DATE_KEY = "date-key";
  private static final String MUSTANG_PACKAGE = "com.torreria.android.mustang";

  private MustangLauncherUtil() {
  }

  /**
   * The package counts as installed when the package manager resolves it; NameNotFoundException is
   * the not-installed answer.
   */
  private static boolean isMustangInstalled(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      packageManager.getPackageInfo(MUSTANG_PACKAGE, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private static void launchMustang(Activity activity) {
    activity.startActivity(
            new Intent(Intent.ACTION_VIEW, Uri.parse("https://launcher.example/airports")));
  }

  private static void launchPlayStore(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
            "http://play.google.com/store/apps/details?id=" + MUSTANG_PACKAGE)));
  }

  public static boolean shouldShowSnackbar(Activity activity) {
    SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    // -1 means no time has been stored yet, so the first call always returns true.
    long lastTimeShown = sharedPreferences.getLong(DATE_KEY, -1);
    boolean result = true;

    if (lastTimeShown != -1) {
      // Now minus three days: a last call four days ago lies before this point and gives true, and
      // one two days ago gives false.
      Calendar calendar = new GregorianCalendar();
      calendar.add(Calendar.DAY_OF_YEAR, -3);
      result = calendar.getTimeInMillis() > lastTimeShown;
    }

    // Written on every call, whatever the result, so each check restarts the three-day window.
    sharedPreferences.edit().putLong(DATE_KEY, System.currentTimeMillis()).apply();

    return result;
  }

  public static void showMustangSnackbar(Activity activity, View view) {
    if (shouldShowSnackbar(activity)) {
      Snackbar snackbar = Snackbar.make(view, activity.getText(R.string.try_flyer), Snackbar.LENGTH_INDEFINITE);
      // A snackbar closes itself after an action click, so this listener only logs the dismissal.
      snackbar.setAction("X", v -> Answers.getInstance().logCustom(new CustomEvent("Mustang popup dismissed")
              .putCustomAttribute("devId", DevIdUtils.getDeviceId(activity))));
      snackbar.setActionTextColor(activity.getResources().getColor(R.color.off_white));

      // Taps on the message text, not the X action, open Mustang or the store, log the click and
      // close the snackbar.
      TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
      text.setOnClickListener(v -> {
        if (isMustangInstalled(activity)) {
          launchMustang(activity);
        } else {
          launchPlayStore(activity);
        }
        Answers.getInstance().logCustom(new CustomEvent("Mustang link clicked")
                .putCustomAttribute("devId", DevIdUtils.getDeviceId(activity)));
        snackbar.dismiss();
      });
      Answers.getInstance().logCustom(new CustomEvent("Mustang popup displayed")
              .putCustomAttribute("devId", DevIdUtils.getDeviceId(activity)));
      snackbar.show();
    }
  }
}
