// Stand-in for the Answers analytics kit (not served here): see README, stubs/.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/** Analytics kit: events go to the log (Logcat) and nowhere else. */
public class Answers extends Kit {
    static final String TAG = "Answers";

    /** The instance registered with Fabric, or null before {@code Fabric.with}. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "event: " + event);
    }
}
