package com.torreria.analytics;

/** What a map action is reported with: who asked for it (referrer) and the caller's own data. */
public class MapAnalyticData {
    public final String custData;
    public final String referrer;

    private MapAnalyticData(Builder builder) {
        custData = builder.custData;
        referrer = builder.referrer;
    }

    public static class Builder {
        private String custData;
        private String referrer;

        public Builder custData(String custData) {
            this.custData = custData;
            return this;
        }

        public Builder referrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public MapAnalyticData build() {
            return new MapAnalyticData(this);
        }
    }
}
