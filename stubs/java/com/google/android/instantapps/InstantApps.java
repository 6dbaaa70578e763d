// Stand-in for the Instant Apps library (not served here): see README, stubs/.
package com.google.android.instantapps;

import android.content.Context;

/** Answers from the platform's own package manager. */
public final class InstantApps {
    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
