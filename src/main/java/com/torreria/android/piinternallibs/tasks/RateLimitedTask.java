package com.torreria.android.piinternallibs.tasks;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
* RateLimitedTask rate limits the execution of a generic asynchronous task.
* <p>
* Callers only need to provide a rate in {@code milliseconds} and implement
* a run method that passes in generic parameters.
* </p>
* <p/>
* <p>
* RateLimitedTask is useful when a task should run at most once per
* time frame, e.g. a delayed auto-complete.
* </p>
*/
public abstract class RateLimitedTask<T> {

    /**
     * Used to execute tasks
     */
    ScheduledExecutorService executor =
            new ScheduledThreadPoolExecutor(0);

    /**
     * Rate in milliseconds to execute task
     */
    private long rateMillis;

    /**
     * Generic type T, used to pass in list of params to consume
     */
    private T[] params;

    /**
     * Scheduled future handle
     */
    private ScheduledFuture<?> future;

    /**
     * Indicates if there are params left to consume
     */
    private boolean hasMore = false;

    /**
     * Constructor setting rate milliseconds of task
     */
    public RateLimitedTask(long rateMillis) {
        this.rateMillis = rateMillis;
    }

    /**
     * Runs the main execution of the task at a fixed rate.
     * Calls to {@link #execute} while a run is scheduled only update its params, until
     * {@link #cancel} has been called
     */
    protected abstract void run(T... params);

    /**
     * Cancels the task if it has not already been cancelled or finished.
     */
    public synchronized void cancel() {
        hasMore = false;
        if (future != null && !future.isCancelled() && !future.isDone()) {
            // false lets a run already in progress finish.
            future.cancel(false);
        }
    }

    /**
     * Kicks of the thread if needed and updates the parameter list to process.
     */
    public synchronized void execute(T... params) {
        // The latest params replace any pending ones, so earlier calls are dropped. With a 300 ms
        // rate and calls at 0, 100 and 200 ms, one run happens at 300 ms with the 200 ms params.
        hasMore = true;
        this.params = params;

        // A new schedule starts only when none is live. The first run waits a full rateMillis.
        if (future == null || future.isCancelled() || future.isDone()) {
            future = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    T[] pendingParams;
                    synchronized (RateLimitedTask.this) {
                        // A tick with nothing pending ends the schedule, and the next execute starts
                        // a new one.
                        if (!hasMore) {
                            future.cancel(false);
                            return;
                        }

                        // Taken before the run, so an execute during the run is left pending.
                        pendingParams = RateLimitedTask.this.params;
                        hasMore = false;
                    }
                    RateLimitedTask.this.run(pendingParams);
                }
            }, rateMillis, rateMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Bypasses the run limit of the class and just executes the calculation
     * immediately.
     */
    public void executeImmediate(T... params) {
        // Runs on the caller's thread and leaves any pending scheduled run in place.
        run(params);
    }
}
