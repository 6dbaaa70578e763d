/*
 * Wraps a value with a status (SUCCESS, ERROR or LOADING), an optional error and an optional extra
 * object, and is built only through the static factories. Equality and hashing use only status,
 * error message and data, which is what lets NetworkBoundVenueResource skip emitting a Resource
 * equal to the current one.
 */
package com.torreria.internal.repository;

import androidx.annotation.Nullable;

import com.torreria.internal.utils.Objects;

/**
 * A generic class that holds a value with its loading status.
 * <p>
 * Status: Describes the status of loading UI.
 * Error: Error if any.
 * Data: {@code null} if there is no data to show.
 * Extra: Optional additional information.
 */
public class Resource<T> {

    public final Status status;
    @Nullable
    public final Throwable error;
    @Nullable
    public final T data;
    @Nullable
    public final Object extra;

    /**
     * Private, so callers must use a factory. The error and loading factories always leave data
     * null.
     */
    private Resource(Status status, @Nullable T data, @Nullable Throwable error, @Nullable Object extra) {
        this.status = status;
        this.data = data;
        this.error = error;
        this.extra = extra;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null, null);
    }

    public static <T> Resource<T> success(T data, @Nullable Object extra) {
        return new Resource<>(Status.SUCCESS, data, null, extra);
    }

    public static <T> Resource<T> error(Throwable error) {
        return new Resource<>(Status.ERROR, null, error, null);
    }

    public static <T> Resource<T> error(Throwable error, @Nullable Object extra) {
        return new Resource<>(Status.ERROR, null, error, extra);
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null, null, null);
    }

    /**
     * The argument fills extra, not data, so data stays null.
     */
    public static <T> Resource<T> loading(@Nullable Object extra) {
        return new Resource<>(Status.LOADING, null, null, extra);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || Resource.class != o.getClass()) return false;

        Resource resource = (Resource) o;

        if (status != resource.status) return false;
        // Errors match when both are null or both have equal messages, so two different exception
        // types with the same message compare equal. extra is never compared.
        if (error != null ? resource.error == null
                || !Objects.equals(error.getMessage(), resource.error.getMessage()) : resource.error != null)
            return false;
        return data != null ? data.equals(resource.data) : resource.data == null;
    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        // Mirrors equals: only the error message, not the Throwable itself, contributes, and extra
        // is left out.
        result = 31 * result + (error != null && error.getMessage() != null ? error.getMessage().hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the Throwable itself under the label message, and omits extra.
        return "Resource{" +
                "status=" + status +
                ", message='" + error + '\'' +
                ", data=" + data +
                '}';
    }
}
