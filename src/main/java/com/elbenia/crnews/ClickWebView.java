/*
 * Fades in a zoom overlay when a touch lifts over an image in the page: it shows the spinner and
 * hands the image URL to the zoom view. setZoomLayout must run before any such tap, since the
 * three overlay fields start null. Touch-down nudges the scroll position, and every event still
 * reaches the WebView.
 */
package com.elbenia.crnews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elbenia.crnews.utility.image.ZoomImageView;

public class ClickWebView extends WebView {

    /**
     * Replaced on each image tap and kept only as the latest fade.
     */
    private Animation mAnimation;
    private RelativeLayout mZoomLayout;
    private ProgressBar mZoomImageSpinner;
    private ZoomImageView mZoomView;

    public ClickWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomLayout(RelativeLayout layout, ProgressBar spinner, ZoomImageView view) {
        mZoomLayout = layout;
        mZoomImageSpinner = spinner;
        mZoomView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            HitTestResult hr = getHitTestResult();
            if (hr != null && hr.getType() == HitTestResult.IMAGE_TYPE) {

                // Fade from transparent to opaque over 100 ms.
                mAnimation = new AlphaAnimation(0.0f, 1.0f);
                mAnimation.setDuration(100);
                mZoomLayout.startAnimation(mAnimation);
                mZoomLayout.setVisibility(VISIBLE);
                mZoomImageSpinner.setVisibility(VISIBLE);
                // For an image hit, getExtra holds the image URL; the spinner is passed along so
                // the zoom view can use it.
                String image_url = hr.getExtra();
                mZoomView.setImageUrl(image_url, mZoomImageSpinner);
            }
        }
        // nudge the scroll position by one pixel and back on touch down
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // The position is saved first so the second scrollTo returns to it exactly.
            int y = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), y);
        }

        // always let the webview handle the event as well
        return super.onTouchEvent(event);
    }
}
