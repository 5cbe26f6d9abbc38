package com.elbenia.crnews.utility.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images into ImageViews off the main thread and keeps the decoded bitmaps in a memory
 * cache. Subclasses download and decode; this class schedules, caches and sets the images.
 */
public abstract class ImageLoader {
    private final Resources mResources;
    private final LruCache<String, RecyclingBitmapDrawable> mMemoryCache;
    // The task each view waits for. It is touched on the main thread only.
    private final Map<ImageView, BitmapLoadTask> mTasks = new HashMap<ImageView, BitmapLoadTask>();
    private Bitmap mLoadingBitmap;
    private volatile boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    /**
     * @param memCacheShare share of the app's memory that the bitmap cache may take, such as 0.4f
     * @param diskCacheSize size of a disk cache; bitmaps are kept in memory only, so 0 is the one
     *                      size this loader knows
     */
    public ImageLoader(Context context, float memCacheShare, int diskCacheSize) {
        mResources = context.getResources();
        int cacheKb = Math.round(memCacheShare * Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, RecyclingBitmapDrawable>(cacheKb) {
            @Override
            protected int sizeOf(String key, RecyclingBitmapDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, RecyclingBitmapDrawable oldValue,
                                        RecyclingBitmapDrawable newValue) {
                oldValue.setIsCached(false);
            }
        };
    }

    /** Runs off the main thread; null when the download fails. */
    protected abstract byte[] downloadDataSream(Object url);

    /** Runs off the main thread; null when the data is no image. */
    protected abstract Bitmap processDataStream(byte[] data);

    protected abstract void beforeProcessDataStream(ImageView imageView);

    protected abstract void afterSetImageDrawable(ImageView imageView);

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    /**
     * Sets a cached image at once. Otherwise the view shows the loading image while the image
     * loads, and it gets the image only if it has not been handed another URL meanwhile.
     */
    public void loadImage(String url, ImageView imageView) {
        RecyclingBitmapDrawable cached = mMemoryCache.get(url);
        BitmapLoadTask pending = mTasks.get(imageView);
        if (cached != null) {
            if (pending != null) pending.cancel(true);
            mTasks.remove(imageView);
            setImageDrawable(imageView, cached);
            return;
        }
        if (pending != null) {
            if (url.equals(pending.mUrl)) return;
            pending.cancel(true);
        }
        imageView.setImageBitmap(mLoadingBitmap);
        BitmapLoadTask task = new BitmapLoadTask(url, imageView);
        mTasks.put(imageView, task);
        task.execute();
    }

    /** While paused, loads wait before they download, as the grid does while it scrolls. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) mPauseWorkLock.notifyAll();
        }
    }

    /** Ends the loads under way without work, as when the screen is paused. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }

    private void setImageDrawable(ImageView imageView, BitmapDrawable drawable) {
        beforeProcessDataStream(imageView);
        imageView.setImageDrawable(drawable);
        afterSetImageDrawable(imageView);
    }

    private class BitmapLoadTask extends AsyncTask<Void, Void, RecyclingBitmapDrawable> {
        private final String mUrl;
        private final ImageView mImageView;

        BitmapLoadTask(String url, ImageView imageView) {
            mUrl = url;
            mImageView = imageView;
        }

        @Override
        protected RecyclingBitmapDrawable doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || mExitTasksEarly) return null;
            byte[] data = downloadDataSream(mUrl);
            Bitmap bitmap = data == null ? null : processDataStream(data);
            return bitmap == null ? null : new RecyclingBitmapDrawable(mResources, bitmap);
        }

        @Override
        protected void onPostExecute(RecyclingBitmapDrawable drawable) {
            // A task whose view was handed another URL was cancelled, so it never gets here.
            mTasks.remove(mImageView);
            if (drawable == null) return;
            drawable.setIsCached(true);
            mMemoryCache.put(mUrl, drawable);
            if (!mExitTasksEarly) setImageDrawable(mImageView, drawable);
        }
    }
}
