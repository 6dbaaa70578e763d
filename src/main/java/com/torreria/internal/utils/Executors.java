/*
 * Provides two executors: diskIO is a single background thread, so its tasks run one at a time in
 * submission order, and mainThread posts each task to a handler on the main looper. Each Executors
 * instance creates its own disk thread.
 */
package com.torreria.internal.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** The SDK's threads: one for disk I/O, and the main thread. */
public class Executors {
    private final Executor diskIO = java.util.concurrent.Executors.newSingleThreadExecutor();
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
