package com.torreria.internal.data;

/** Reads and writes the `last_feed_request` records. */
public interface FeedsDAO {
    void insertFeedRequestEntity(FeedRequestEntity entity);

    FeedRequestEntity getFeedRequestEntity(String requestKey);
}
