/*
 * Failure type for Database lookups. It extends Error, so catch (Exception) blocks do not
 * intercept it.
 */
package com.torreria.android.piinternallibs.db;

public class DatabaseError extends Error {

    public DatabaseError(Throwable cause) {
        super(cause);
    }

    public DatabaseError() {
        super();
    }

    public DatabaseError(String detailMsg) {
        super(detailMsg);
    }

    public DatabaseError(String detailMsg, Throwable throwable) {
        super(detailMsg, throwable);
    }
}
