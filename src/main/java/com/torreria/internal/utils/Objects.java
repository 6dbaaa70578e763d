/*
 * Compares two references, treating two nulls as equal and null against non-null as different.
 */
package com.torreria.internal.utils;

/** Null-safe object helpers. */
public final class Objects {
    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
