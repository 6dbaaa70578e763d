package com.torreria.net.requestor;

/** An error the SDK reports, with an optional numeric code (the service's JSON flags). */
public class PIError extends Exception {
    private final int jsonFlags;

    public PIError(String message) {
        this(message, 0);
    }

    public PIError(String message, int jsonFlags) {
        super(message);
        this.jsonFlags = jsonFlags;
    }
}
