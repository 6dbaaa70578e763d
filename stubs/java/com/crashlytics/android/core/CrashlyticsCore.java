// Stand-in for Crashlytics' core kit (not served here): see README, stubs/.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/** Crash reporting core; keeps whether it is disabled, reports nothing. */
public class CrashlyticsCore extends Kit {
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
