package com.elbenia.crnews.utility.image;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on a pool thread between onPreExecute, on the calling thread, and
 * onPostExecute, back on the main thread. A cancelled task never reaches onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled = false;
    private Future<?> mFuture;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (mStatus != Status.PENDING) throw new IllegalStateException("A task runs only once");
        mStatus = Status.RUNNING;
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mFuture = EXECUTOR.submit(() -> {
            final Result result = doInBackground(params);
            mainHandler.post(() -> {
                if (!mCancelled) onPostExecute(result);
                mStatus = Status.FINISHED;
            });
        });
        return this;
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }
}
