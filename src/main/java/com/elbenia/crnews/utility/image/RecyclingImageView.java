/*
 * An ImageView that tells each RecyclingBitmapDrawable it shows when it starts or stops being
 * displayed, including those nested inside LayerDrawable layers. It drops its drawable when
 * detached from the window, and it forces its height from its measured width at one of two fixed
 * ratios chosen by setThumbView.
 */
package com.elbenia.crnews.utility.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclingImageView extends ImageView {
    private boolean mThumb=false;

    public RecyclingImageView(Context context){ super(context);  }
    public RecyclingImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setThumbView(boolean thumb){ mThumb=thumb; }

    /**
     * Clearing goes through the overridden setImageDrawable, so the old drawable is notified as no
     * longer displayed before the view detaches.
     */
    @Override protected void onDetachedFromWindow(){
        //Clear out the ImageView's drawable when the ImageView becomes the detached one
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override protected void onMeasure(int widthMeasured, int heightMeasured){
        super.onMeasure(widthMeasured, heightMeasured);
        int measuredWidth = getMeasuredWidth();
        // The width comes from the parent's spec and only the height is replaced; for example, a
        // width of 456 gives a height of 400 when mThumb is set and 285 otherwise.
        if(mThumb)
            setMeasuredDimension(measuredWidth, (int)(measuredWidth*200f/228f));
        else
            setMeasuredDimension(measuredWidth, (int)(measuredWidth*200f/320f));
    }

    @Override public void setImageDrawable(Drawable drawable){
        //Keep track of the previous and current drawables
        Drawable prev = getDrawable();
        // The old drawable is notified before the swap and the new one after it, so setting the
        // same drawable again reports false and then true.
        notifyDrawable(prev, false);
        super.setImageDrawable(drawable);
        notifyDrawable(drawable, true);
    }

    //Notifies the drawable that it's displayed state has changed
    protected static void notifyDrawable(Drawable drawable, final boolean isDisplayed){
        if(drawable instanceof RecyclingBitmapDrawable)
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        else if(drawable instanceof LayerDrawable){
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Each layer is passed back through this method, so layers nested at any depth are
            // reached.
            for(int i=0, z=layerDrawable.getNumberOfLayers(); i<z; i++)
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
        }
    }
}
