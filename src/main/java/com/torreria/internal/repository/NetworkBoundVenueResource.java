/*
 * Drives one load of a resource that is read from the database and may be refreshed from the
 * network, publishing each stage as a Resource through a MediatorLiveData. The constructor loads
 * the feed request record for getRequestKey on the disk executor, then switches to the main thread
 * to emit loading and observe loadFromDb. shouldFetch decides on the first database value: either
 * database values are forwarded as success, or fetchFromNetwork starts. A successful reply is
 * saved on the disk executor, a fresh query is observed, and the feed request status is stored as
 * SUCCESS or ERROR.
 */
package com.torreria.internal.repository;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.torreria.internal.data.FeedRequestEntity;
import com.torreria.internal.data.FeedsDAO;
import com.torreria.internal.utils.Executors;
import com.torreria.internal.utils.Objects;

import java.util.Date;

/**
 * A generic class that can provide a resource backed by both the sqlite database and the network.
 *
 * @param <ResultType>  Type for the Resource data.
 * @param <RequestType> Type for the API response.
 */
public abstract class NetworkBoundVenueResource<ResultType, RequestType> {
    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();
    protected final Executors executors;
    private final FeedsDAO feedsDAO;
    /**
     * Filled by init on the disk thread, so it is non-null by the time onInit, and with it
     * shouldFetch, runs.
     */
    private FeedRequestEntity feedRequestEntity;

    @MainThread
    NetworkBoundVenueResource(Executors executors, FeedsDAO feedsDAO) {
        this.executors = executors;
        this.feedsDAO = feedsDAO;
        // onInit is queued only after init returns. It runs on the main thread because
        // MediatorLiveData.setValue and addSource must be called there.
        executors.diskIO().execute(() -> {
            init();
            executors.mainThread().execute(this::onInit);
        });
    }

    private void onInit() {
        result.setValue(Resource.loading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, data -> {
            // The first value is only used to decide. The source is removed because adding the
            // same LiveData again with a different observer would throw.
            result.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                result.addSource(dbSource, newData -> setValue(Resource.success(newData)));
            }
        });
    }

    private void init() {
        // A missing row gets a new entity for the key, which is written only when a fetch records
        // its status.
        feedRequestEntity = feedsDAO.getFeedRequestEntity(getRequestKey());
        if (feedRequestEntity == null) {
            feedRequestEntity = new FeedRequestEntity(getRequestKey());
        }
    }

    private void onSaveCallResultError() {
        feedRequestEntity.setStatus(FeedRequestEntity.Status.ERROR);
        feedsDAO.insertFeedRequestEntity(feedRequestEntity);
    }

    private void onSaveCallResultSuccess() {
        feedRequestEntity.setStatus(FeedRequestEntity.Status.SUCCESS);
        feedsDAO.insertFeedRequestEntity(feedRequestEntity);
    }

    @SuppressWarnings("unused")
    protected RequestType processResponse(Resource<RequestType> response) {
        return response.data;
    }

    @SuppressWarnings("unused")
    @WorkerThread
    protected abstract boolean saveCallResult(RequestType item);

    @SuppressWarnings("SameReturnValue")
    @MainThread
    protected abstract boolean shouldFetch(ResultType data);

    @MainThread
    protected abstract LiveData<ResultType> loadFromDb();

    @MainThread
    protected abstract LiveData<Resource<RequestType>> createCall();

    protected void onFetchFailed() {
    }

    protected abstract String getRequestKey();

    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }

    /**
     * Check if a network connection is available.
     */
    final boolean hasNetwork(Context context) {
        NetworkInfo networkInfo =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    protected FeedRequestEntity getFeedRequestEntity() {
        return feedRequestEntity;
    }

    /**
     * makeKey("venues", Place.class, "7") gives venues_Place_7, while a null or empty qualifier
     * gives venues_Place.
     */
    protected String makeKey(String root, Class cls, String qualifier) {
        boolean qualified = qualifier != null && !qualifier.isEmpty();
        return root + "_" + cls.getSimpleName() + (qualified ? "_" + qualifier : "");
    }

    // feed request

    protected final Date getLastRequestDate() {
        return feedRequestEntity.getLastRequestDate();
    }

    protected final void setLastRequestDate(Date date) {
        feedRequestEntity.setLastRequestDate(date);
    }

    protected FeedRequestEntity.Status getLastRequestStatus() {
        return feedRequestEntity.getStatus();
    }

    // helpers

    protected void setValue(Resource<ResultType> value) {
        // Skips dispatch when the new Resource equals the current one under Resource.equals, so a
        // repeated success with equal data does not notify observers again.
        if (!Objects.equals(result.getValue(), value)) {
            result.setValue(value);
        }
    }

    protected void postValue(Resource<ResultType> value) {
        // getValue does not yet reflect a value still pending from an earlier postValue, so the
        // comparison is made against the last value that was actually set.
        if (!Objects.equals(result.getValue(), value)) {
            result.postValue(value);
        }
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        final LiveData<Resource<RequestType>> apiResponse = createCall();
        // we re-attach dbSource as a new source,
        // it will dispatch its latest value quickly
        result.addSource(dbSource, newData -> setValue(Resource.loading(newData)));
        result.addSource(apiResponse, response -> {
            // Both sources are dropped on the first reply, so later emissions from the call or the
            // old query no longer reach result.
            result.removeSource(apiResponse);
            result.removeSource(dbSource);
            if (response.status == Status.SUCCESS) {
                executors.diskIO().execute(() -> {
                    // Runs on the disk executor. Only a true result leads to a new query and a
                    // SUCCESS status.
                    if (saveCallResult(processResponse(response))) {
                        executors.mainThread().execute(() ->
                                // we specially request a new live data,
                                // otherwise we will get immediately last cached value,
                                // which may not be updated with latest results received from network.
                                result.addSource(loadFromDb(),
                                        newData -> setValue(Resource.success(newData)))
                        );
                        // Runs on the disk thread right after the main-thread work is queued, so
                        // the status write does not wait for the new query.
                        onSaveCallResultSuccess();

                    } else {
                        executors.diskIO().execute(this::onSaveCallResultError);
                    }
                });
            } else {
                // The status write goes to the disk executor, while onFetchFailed and the re-added
                // source stay on the main thread.
                executors.diskIO().execute(this::onSaveCallResultError);
                onFetchFailed();
                result.addSource(dbSource,
                        newData -> {
                            // Each database emission from here on becomes an error Resource
                            // without the database data, using response.error, or a generic
                            // exception when that is null.
                            Throwable error = response.error != null ? response.error :
                                    new Exception("Error fetching from network");
                            setValue(Resource.error(error));
                        });
            }
        });
    }
}
