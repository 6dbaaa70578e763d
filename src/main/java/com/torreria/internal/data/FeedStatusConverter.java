package com.torreria.internal.data;

/** A feed status is stored by ordinal; no status is stored as -1. */
public final class FeedStatusConverter {
    private FeedStatusConverter() {
    }

    public static int toOrdinal(FeedRequestEntity.Status status) {
        return status == null ? -1 : status.ordinal();
    }

    public static FeedRequestEntity.Status fromOrdinal(int ordinal) {
        return ordinal < 0 ? null : FeedRequestEntity.Status.values()[ordinal];
    }
}
