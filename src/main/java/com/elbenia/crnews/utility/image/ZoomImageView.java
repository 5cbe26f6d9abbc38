/*
 * Downloads an image from a URL on a background task, scales it to the screen size, and shows it
 * centred using a matrix that the user can drag, pinch-zoom between MIN_SCALE and MAX_SCALE, or
 * double-tap to toggle full zoom. A touch outside the image arms closing, which then calls the
 * hosting SingleNewsDetailActivity on finger up. The touch listener, both gesture detectors and
 * fixMatrix share mMatrix, mScale, mMode and mZoomLast. The touch handler reads mMatrix, which is
 * first created by setImageDrawable with a non-null drawable.
 */
package com.elbenia.crnews.utility.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elbenia.crnews.SingleNewsDetailActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZoomImageView extends ImageView {

    //Common Touch constants
    private static final int NONE=0, DRAG=1, ZOOM=2;

    //initially it won't be touching anything
    private int mActivePointerId=INVALID_POINTER_ID, mMode=NONE, mPointerIndex;
    /**
     * Marks that no pointer is being tracked; it is set again on ACTION_UP and in resetParameters.
     */
    private static final int INVALID_POINTER_ID=-1;

    //Define a max scale and min scale for the view
    private float MAX_SCALE=2f;
    /**
     * A scale of 1 is the size that resizeDrawable produced; pinch and double-tap never go below
     * it.
     */
    private static final float MIN_SCALE=1f;

    //Image transformation
    private float mImageWidth, mImageHeight, mViewWidth, mViewHeight;
    /**
     * Holds the nine matrix entries: index 0 and 4 are the x and y scale, and index 2 and 5 are
     * the x and y translation.
     */
    private float[] mValues;
    private Drawable mImage;
    /**
     * mZoomLast is the pivot that a double-tap zoom-out uses. Drags and fixMatrix shift it
     * opposite to the image movement.
     */
    private PointF mStart, mLast, mZoomLast;

    //Scale and zoom
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private Matrix mMatrix;
    /**
     * mScale is tracked beside the matrix rather than read from it, so onScale and onDoubleTap
     * must update it whenever they scale the matrix.
     */
    private float mScale=1f;

    //Animation
    private Animation mAnimation;
    private int mShortAnimationDuration;

    //Close
    private boolean mClose=false, mOfflineMode=false;
    private ProgressBar mSpinner;
    private Context mContext;
    /**
     * Static, so only the most recent download from any instance is held, and cancel() can stop
     * only that one.
     */
    private static AsyncTask<Void, Void, Drawable> currTask;

    private void setUp(Context context){
        mContext=context; mStart=new PointF(); mLast=new PointF();
        mZoomLast=new PointF(); mValues=new float[9];
        mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
        mGestureDetector = new GestureDetector(mContext, new GestureListener());
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Both detectors see every event first, so a pinch switches mMode to ZOOM through
                // onScaleBegin and a double-tap is handled before the switch below runs.
                mScaleDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                PointF current = new PointF(event.getX(), event.getY());
                int action=event.getAction();

                // These values give the image's on-screen rectangle from the current translation
                // and scale.
                mMatrix.getValues(mValues);
                float left = mValues[2], top = mValues[5];
                float width = mValues[0] * mImageWidth;
                float height = mValues[4] * mImageHeight;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch inside the image starts a drag; a touch outside arms closing
                        // only if no fade or zoom animation is still running.
                        if(!(current.x < left || current.x > left + width || current.y < top || current.y > top + height)){
                            mLast.set(current);
                            mStart.set(mLast);
                            mMode = DRAG;
                            mActivePointerId = event.getPointerId(0);
                        }else if(mAnimation == null || mAnimation.hasEnded()) mClose = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Drags are ignored in ZOOM mode and during a pinch, so the pinch alone
                        // moves the image.
                        if(mMode==DRAG && !mScaleDetector.isInProgress()){
                            mClose = false;
                            float deltaX = current.x - mLast.x, deltaY = current.y - mLast.y;
                            // The clamps stop any edge from moving into the view. Example: view
                            // 1080, image width 2160, left -1000, deltaX -200; -1200 is below
                            // -1080, so deltaX becomes -80 and left ends at -1080.
                            if (deltaX < 0 && left + deltaX<mViewWidth-width) deltaX = mViewWidth-width - left;
                            if (deltaX > 0 && left + deltaX>0) deltaX = -left;
                            if (deltaY < 0 && top + deltaY<mViewHeight-height) deltaY = mViewHeight-height - top;
                            if (deltaY > 0 && top + deltaY>0) deltaY = -top;
                            // An image narrower than the view is not moved sideways. Only when it
                            // is at least as wide is vertical movement blocked for an image
                            // shorter than the view.
                            if (width < mViewWidth) deltaX = 0;
                            else if (height < mViewHeight) deltaY = 0;
                            mMatrix.postTranslate(deltaX, deltaY);
                            // The pivot moves opposite to the drag, in image units, so a later
                            // zoom-out stays anchored to the same image point.
                            mZoomLast.x-=deltaX/mScale; mZoomLast.y-=deltaY/mScale;
                            mLast.set(current);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        if(mClose) ((SingleNewsDetailActivity) mContext).closeImageView();
                        else {
                            mMode = NONE;
                            // This is the index of the pointer being lifted. If it was the tracked
                            // pointer, tracking moves to the remaining one, assumed to be index 1
                            // or 0.
                            mPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            final int newPointerId = event.getPointerId(mPointerIndex);
                            if(newPointerId == mActivePointerId) {
                                int newPointerIndex = mPointerIndex==0?1:0;
                                mLast.set(event.getX(newPointerIndex), event.getY(newPointerIndex));
                                mActivePointerId = event.getPointerId(newPointerIndex);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The close request is sent only when the last finger lifts or a second
                        // pointer lifts (above) while closing is armed.
                        if(mClose) ((SingleNewsDetailActivity) mContext).closeImageView();
                        else {
                            mMode = NONE;
                            mActivePointerId = INVALID_POINTER_ID;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger outside the image also arms closing, and ZOOM mode
                        // blocks drags. The check takes the finger that went down.
                        mPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        current.set(event.getX(mPointerIndex), event.getY(mPointerIndex));
                        if(current.x < left || current.x > left + width || current.y < top || current.y > top + height) {
                            if(mAnimation == null || mAnimation.hasEnded()) mClose = true;
                        }
                        mMode = ZOOM;
                        break;
                }
                // The matrix is reapplied after every event, whether or not it changed.
                setImageMatrix(mMatrix);
                invalidate();
                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            }
        });
    }
    /**
     * Only the XML constructor exists, and it runs setUp for all touch handling.
     */
    public ZoomImageView(Context context, AttributeSet attrs){
        super(context, attrs); setUp(context);
    }
    private class DownloadImageTask extends AsyncTask<Void, Void, Drawable>{
        private String mUrl;
        public DownloadImageTask(String url){ mUrl=url; }

        /**
         * Returns null when the connection fails with an IOException or when the bytes cannot be
         * decoded as a bitmap.
         */
        @Override protected Drawable doInBackground(Void... n){
            Bitmap bitmap=null;
            try{
                URL url=new URL(mUrl);
                HttpURLConnection connection=(HttpURLConnection) url.openConnection();
                byte[] imageBuffer=ImageWorker.getByteStream(connection.getInputStream());
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inPurgeable=true; options.inDither=false;
                bitmap=BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length, options);
                return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
            } catch(IOException e){ e.printStackTrace(); return null; }
        }
        /**
         * On success the old bitmap is recycled before the resized image is shown. The spinner is
         * hidden in both branches.
         */
        @Override protected void onPostExecute(Drawable drawable){
            if(drawable!=null) {
                mSpinner.setVisibility(View.INVISIBLE);
                recycleImage();
                setImageDrawable(resizeDrawable(drawable));
                setVisibility(View.VISIBLE);
            } else mSpinner.setVisibility(View.INVISIBLE);
        }
    }
    @Override public void setImageDrawable(Drawable drawable){
        // A null drawable clears the view and returns early, leaving the matrix, sizes and scale
        // as they were.
        super.setImageDrawable(drawable); if(drawable==null) return;
        // The view size is captured once, from the first non-null drawable, so the view must
        // already be measured by then.
        if(mViewWidth==0f || mViewHeight==0f){
            mViewWidth=getMeasuredWidth(); mViewHeight=getMeasuredHeight();
            setScaleType(ScaleType.MATRIX);
        }
        mImage=drawable; mImageWidth=mImage.getIntrinsicWidth(); mImageHeight=mImage.getIntrinsicHeight();
        // The limit is raised, never lowered, when the image exactly fills one dimension. Example:
        // a 1080x1920 view and a 400x1920 image give max(2, 2.7) = 2.7.
        if(mViewHeight==mImageHeight) MAX_SCALE=Math.max(MAX_SCALE, mViewWidth/mImageWidth);
        else if(mViewWidth==mImageWidth) MAX_SCALE=Math.max(MAX_SCALE, mViewHeight/mImageHeight);
        // This fade also counts as a running animation, which blocks touches outside the image
        // from arming close until it ends.
        mAnimation=new AlphaAnimation(0f, 1f);
        mAnimation.setDuration(mShortAnimationDuration); startAnimation(mAnimation);
        // A fresh matrix centres the image. Example: a 1080x1920 view and a 1080x810 image
        // translate by (0, 555). mScale is not reset here.
        mMatrix=new Matrix(); mMatrix.postTranslate((mViewWidth-mImageWidth)/2f, (mViewHeight-mImageHeight)/2f);
        setImageMatrix(mMatrix);
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mMode=ZOOM; return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor=detector.getScaleFactor(), origScale=mScale;
            mScale*=factor;
            // The factor is cut so the result lands exactly on the limit. Example: mScale 1.8 with
            // factor 1.25 gives 2.25, so the factor becomes 2/1.8 and mScale becomes 2. When the
            // scale is already at max, nothing changes.
            if(mScale<MIN_SCALE){ mScale=MIN_SCALE; factor=MIN_SCALE/origScale; }
            else if(mScale>MAX_SCALE){
                if(origScale==MAX_SCALE){ mScale=origScale; return true; }
                else{ mScale=MAX_SCALE; factor=MAX_SCALE/origScale; mZoomLast.set(mViewWidth/2f, mViewHeight/2f); }
            } mMatrix.postScale(factor, factor, mViewWidth/2f, mViewHeight/2f);
            fixMatrix();
            return true;
        }
    }
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event){
            mMatrix.getValues(mValues);
            float x=event.getX(), y=event.getY(), left=mValues[2], top=mValues[5];
            float width=mScale*mImageWidth, height=mScale*mImageHeight;
            // Only a double-tap inside the image toggles zoom; the width and height here come from
            // mScale, not from the matrix.
            if(x>left && x<left+width && y>top && y<top+height) {
                if(mScale!=MAX_SCALE){
                    // The animation starts at mScale/MAX_SCALE of the new drawn size, so for
                    // mScale 1 and a MAX_SCALE of 2 it grows from half size about the tap point.
                    mAnimation=new ScaleAnimation(
                            mScale/MAX_SCALE, 1f, mScale/MAX_SCALE, 1f,
                            x, y
                    );
                    mAnimation.setDuration(mShortAnimationDuration); startAnimation(mAnimation);
                    mMatrix.postScale(MAX_SCALE/mScale, MAX_SCALE/mScale, x, y); mScale=MAX_SCALE;
                    fixMatrix(); mZoomLast.set(x, y);
                }else {
                    mAnimation=new ScaleAnimation(
                            mScale/MIN_SCALE, 1f, mScale/MIN_SCALE, 1f,
                            mZoomLast.x, mZoomLast.y
                    );
                    mAnimation.setDuration(mShortAnimationDuration); startAnimation(mAnimation);
                    mMatrix.postScale(MIN_SCALE/mScale, MIN_SCALE/mScale, mZoomLast.x, mZoomLast.y);
                    // setTranslate replaces the whole matrix, so the image returns to its initial
                    // centred placement at scale 1 whatever the postScale pivot was.
                    mMatrix.setTranslate((mViewWidth-mImageWidth)/2f, (mViewHeight-mImageHeight)/2f);
                    setImageMatrix(mMatrix); mScale=MIN_SCALE;
                }
            }
            return true;
        }
    }

    public void setOffline(boolean offline){ mOfflineMode=offline; }
    /**
     * Pulls the image back so that it covers the view or stays inside it on each axis, and shifts
     * mZoomLast by the same correction.
     */
    private void fixMatrix(){
        mMatrix.getValues(mValues);
        float x=mValues[2], y=mValues[5];
        float fixedX=fixZoom(x, mViewWidth, mScale*mImageWidth);
        float fixedY=fixZoom(y, mViewHeight, mScale*mImageHeight);
        if(!(fixedX==0 && fixedY==0)){
            mZoomLast.x-=fixedX; mZoomLast.y-=fixedY;
            mMatrix.postTranslate(fixedX, fixedY);
        }
    }
    /**
     * In offline mode the spinner is hidden and nothing is loaded. Otherwise the spinner is kept
     * for onPostExecute, and the task replaces currTask.
     */
    public void setImageUrl(String url, ProgressBar progressBar){
        if(mOfflineMode){
            progressBar.setVisibility(View.INVISIBLE);
        } else{
            mSpinner=progressBar;
            ZoomImageView.currTask = new DownloadImageTask(url).execute();
        }
    }
    /**
     * Fits the bitmap to screen width, or to screen height if taller, using integer math. Example:
     * screen 1080x1920 and bitmap 600x1200 give a height of 2160, which is capped to 1920, with a
     * width of 960. The drawable must be a BitmapDrawable.
     */
    private Drawable resizeDrawable(Drawable drawable){
        Bitmap bitmap=((BitmapDrawable) drawable).getBitmap(); int bmWidth = bitmap.getWidth(), bmHeight = bitmap.getHeight();
        int newHeight=SingleNewsDetailActivity.SCREEN_WIDTH*bmHeight/bmWidth, newWidth; //width is equal to screen width
        if(newHeight>SingleNewsDetailActivity.SCREEN_HEIGHT){
            newHeight=SingleNewsDetailActivity.SCREEN_HEIGHT;
            newWidth=newHeight*bmWidth/bmHeight;
        } else newWidth=SingleNewsDetailActivity.SCREEN_WIDTH;
        Bitmap scaled=Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return new BitmapDrawable(mContext.getResources(), scaled);
    }
    /**
     * Resets touch and zoom state and cancels the download; the matrix and drawable are left in
     * place.
     */
    public void resetParameters(){
        mLast.set(0,0); mStart.set(0,0);
        mScale=1f; mClose=false; mMode=NONE; mActivePointerId=INVALID_POINTER_ID; cancel();
    }
    private void cancel(){
    	if(ZoomImageView.currTask != null){
            ZoomImageView.currTask.cancel(true);
            ZoomImageView.currTask = null;
        }
    }
    public void recycleImage(){
        // The drawable is detached before its bitmap is recycled. RecyclingBitmapDrawable is
        // skipped, and any other drawable is cast to BitmapDrawable.
        Drawable drawable = getDrawable(); setImageDrawable(null);
        if(drawable!=null && !(drawable instanceof RecyclingBitmapDrawable)){
            Bitmap bitmap=((BitmapDrawable) drawable).getBitmap();
            if(bitmap!=null && !bitmap.isRecycled()) {
                Log.e("View", "Zoom Image recycling!"); bitmap.recycle();
            }
        }
    }
    /**
     * Returns the shift that brings val into the allowed range. Example: view 1080 and content
     * 1600 allow [-520, 0], so val 100 returns -100.
     */
    private float fixZoom(float val, float viewSize, float contentSize){
        float min, max;
        if(contentSize<=viewSize){ min=0f; max=viewSize-contentSize; }
        else{ min=viewSize-contentSize; max=0f; }
        if(val<min) return -val+min; else if(val>max) return -val+max; else return 0f;
    }
}
