// Stand-in for Fabric's entry point (the Fabric SDK is not served here): see README, stubs/.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Keeps the kits an application registers; nothing is sent anywhere. */
public final class Fabric {
    private static final List<Kit> KITS = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            KITS.add(kit);
            Log.i("Fabric", "kit registered: " + kit.getClass().getSimpleName());
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : KITS) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
