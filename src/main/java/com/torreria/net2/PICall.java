package com.torreria.net2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One web service call: {@link #execute()} runs it on the calling thread; {@link #executeAsync}
 * runs it on a background thread and answers on the main thread.
 */
public class PICall<T> {

    public interface Callback<T> {
        void onResponse(T response);

        void onFailure(Throwable t);
    }

    /** The work of a call. */
    interface Request<T> {
        T run() throws IOException, PICallFailedException;
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Request<T> request;

    PICall(Request<T> request) {
        this.request = request;
    }

    public T execute() throws IOException, PICallFailedException {
        return request.run();
    }

    public void executeAsync(Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                T response = request.run();
                main.post(() -> callback.onResponse(response));
            } catch (IOException | PICallFailedException e) {
                main.post(() -> callback.onFailure(e));
            }
        });
    }
}
