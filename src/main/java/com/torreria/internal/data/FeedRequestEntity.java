/*
 * Mutable record identified by its request key, which is fixed at construction; the last request
 * date and the status start null until a fetch sets them.
 */
package com.torreria.internal.data;

import java.util.Date;

/** When a feed (a web service request) was last fetched, and how that went: `last_feed_request`. */
public class FeedRequestEntity {

    /**
     * FeedStatusConverter stores this by ordinal, so reordering or inserting constants changes the
     * meaning of rows already stored.
     */
    public enum Status {
        SUCCESS,
        ERROR
    }

    private final String requestKey;
    private Date lastRequestDate;
    private Status status;

    public FeedRequestEntity(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public Date getLastRequestDate() {
        return lastRequestDate;
    }

    public void setLastRequestDate(Date lastRequestDate) {
        this.lastRequestDate = lastRequestDate;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
