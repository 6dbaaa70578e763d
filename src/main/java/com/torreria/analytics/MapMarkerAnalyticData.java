/*
 * An immutable record built step by step through Builder: build copies the builder's four fields
 * once, so later setter calls on the builder do not change an instance already built. Any field
 * left unset is null.
 */
package com.torreria.analytics;

/** What a marker added to a map is reported with: the item it shows, the referrer, the caller's data. */
public class MapMarkerAnalyticData {

    /**
     * OTHER is the only item type so far.
     */
    public enum ItemType {
        OTHER
    }

    public final ItemType itemType;
    public final String itemId;
    public final String referrer;
    public final String custData;

    private MapMarkerAnalyticData(Builder builder) {
        itemType = builder.itemType;
        itemId = builder.itemId;
        referrer = builder.referrer;
        custData = builder.custData;
    }

    public static class Builder {
        private ItemType itemType;
        private String itemId;
        private String referrer;
        private String custData;

        public Builder itemType(ItemType itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder itemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder referrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public Builder custData(String custData) {
            this.custData = custData;
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can produce several records.
         */
        public MapMarkerAnalyticData build() {
            return new MapMarkerAnalyticData(this);
        }
    }
}
