package com.elbenia.crnews.utility.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the views showing it and the caches holding it. Its bitmap is
 * recycled as soon as both counts are back to zero.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int mDisplayRefCount = 0;
    private int mCacheRefCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            mDisplayRefCount += isDisplayed ? 1 : -1;
        }
        checkState();
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            mCacheRefCount += isCached ? 1 : -1;
        }
        checkState();
    }

    private synchronized void checkState() {
        Bitmap bitmap = getBitmap();
        if (mDisplayRefCount <= 0 && mCacheRefCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
