/*
 * Draws a logo of four circles into an offscreen bitmap shown as this view's image, and animates
 * the outermost orange circle shrinking from past the view's edges to its final size. initialize
 * must come first: it creates the bitmap, canvas and paint, scales the circle table to the view
 * width and draws the opening frame. startCustomAnimation then runs a SlideAnimation that redraws
 * the bitmap on each frame and calls the listener when it ends.
 */
package com.elbenia.crnews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class LogoImageView extends ImageView
{
	private OnAnimationEndListener mOnAnimationEndListener;
	private int mWidth = 0, mHeight = 0;
	private RectF mDisplayRegion = null;
	private Bitmap bmp = null;
	private Canvas canvas = null;
	private Paint paint = null;
	private int color_cr_orange = 0;

	// format: {X, Y, width, height}
	private float[][] cycles =
			{
					{0f, 0f, 120f, 120f},
					{14.5f, 14.5f, 105.5f, 105.5f},
					{28.0f, 28.0f, 84.5f, 84.5f},
					{77f, 32f, 38.5f, 38.5f},
			};

	/**
	 * True while no animation is running; startCustomAnimation ignores calls while it is false.
	 */
	private boolean mIsAnimationEnd = true;

	public LogoImageView(Context context)
	{
		super(context);
	}

	public LogoImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnAnimationEndListener(
			OnAnimationEndListener onAnimationEndListener)
	{
		this.mOnAnimationEndListener = onAnimationEndListener;
	}

	/**
	 * The circle table is scaled in place, so each further call multiplies it by the ratio again.
	 */
	public void initialize(int parentWidth, int parentHeight, Resources res)
	{
		mWidth = parentWidth;
		mHeight = parentHeight;
		bmp = Bitmap.createBitmap(parentWidth, parentHeight, Bitmap.Config.ARGB_8888);
		mDisplayRegion = new RectF(0, 0, mWidth, mHeight);
		canvas = new Canvas(bmp);
		paint = new Paint();
		paint.setStrokeWidth(0f);
		paint.setAntiAlias(true);// defines whether the paint uses antialiasing.
		// When antialiasing is enabled, the edges of shapes,
		// lines will be smoothed/blurred
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);// drawing shapes
		paint.setStyle(Paint.Style.FILL);// setting the paint to FILL style will fill the interior of the shape
		color_cr_orange = res.getColor(R.color.cr_orange);
		/*
		 * scale cycles[x, y, width, height] so that the outer orange circle
		 * (base width 120) becomes 60% of parentWidth
		 */
		float ratio = (int) (parentWidth * 0.6) / 120f;
		// parentWidth 1000 gives (int)600 / 120 = 5, so the outer circle becomes 600 wide and the
		// entry 14.5 becomes 72.5.
		for (int i = 0; i < cycles.length; i++)
		{
			for (int j = 0; j < cycles[i].length; j++)
			{
				cycles[i][j] = cycles[i][j] * ratio;
			}
		}
		// Frame 0 has the outer orange circle covering the whole view.
		draw(0);
		setImageBitmap(bmp);
	}

	public boolean isAnimationEnd()
	{
		return mIsAnimationEnd;
	}

	private void draw(float interpolatedTime)
	{
		paint.setColor(Color.WHITE);
		// The whole bitmap is cleared to white before each frame, because circles are painted over
		// the previous contents.
		canvas.drawRect(mDisplayRegion, paint);

		for (int i = 0; i < cycles.length; i++)
		{
			// Entries 0 and 2 are orange and 1 and 3 are white, so each later circle is painted on
			// top of the earlier ones.
			if (i % 2 == 0)
			{
				paint.setColor(color_cr_orange);// orange cycle
			}
			else
			{
				paint.setColor(Color.WHITE);// white cycle
			}

			// x stand for center of horizontal(X-axis)
			// y stand for center of vertical(Y-axis)
			float x = mWidth / 2 - cycles[0][3] / 2 + (cycles[i][0] + cycles[i][3] / 2);
			// The extra subtraction lifts the logo by half the outer circle's height: with mHeight
			// 1600 and an outer height of 600, the outer centre lands at y=500 instead of 800.
			float y = mHeight / 2 - cycles[0][3] / 2 - cycles[0][3] / 2 + (cycles[i][1] + cycles[i][3] / 2f);
			float radius = cycles[i][3] / 2f;

			if (i == 0)
			{
				// the outer orange circle shrinks from covering the whole view to its final size
				float r = (float) Math.sqrt(Math.pow(mWidth / 2, 2) + Math.pow(mHeight / 2 + cycles[0][3] / 2f, 2));
				// r is the distance from the lifted centre to a bottom corner. With width 1000,
				// height 1600 and outer height 600, r = sqrt(500² + 1100²) ≈ 1208, so the radius
				// goes from 1208 at time 0 through about 754 at 0.5 to 300 at 1.
				radius = (cycles[i][3] / 2f - r) * interpolatedTime + r;
			}
			canvas.drawCircle(x, y, radius, paint);
		}
	}

	@Override
	public void onDraw(Canvas aCanvas)
	{
		super.onDraw(aCanvas);
	}

	public void startCustomAnimation()
	{
		if (mIsAnimationEnd)
		{
			// Cleared here and set again in onAnimationEnd, so a call made while the animation
			// runs does not restart it.
			mIsAnimationEnd = false;
			SlideAnimation slide = new SlideAnimation();
			slide.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
					Log.e("startCustomAnimation", "Start Custom Animation");
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					Log.e("startCustomAnimation", "End Custom Animation");
					// The flag is reset before the listener runs, so the listener may start the
					// animation again.
					mIsAnimationEnd = true;
					if (mOnAnimationEndListener != null)
					{
						mOnAnimationEndListener.onAnimationEnd();
					}
				}
			});
			startAnimation(slide);
		}
	}

	// ==========================================================
	//
	// Interface
	//
	// ==========================================================

	public interface OnAnimationEndListener
	{
		void onAnimationEnd();
	}

	// ==========================================================
	//
	// Inner Class
	//
	// ==========================================================
	public class SlideAnimation extends Animation
	{
		public SlideAnimation()
		{
			setInterpolator(new AccelerateDecelerateInterpolator());

			setDuration(1250L);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation)
		{
			super.applyTransformation(interpolatedTime, transformation);
			// Each frame repaints the shared bitmap, and postInvalidate makes the ImageView show
			// it; the transformation itself is left unchanged.
			draw(interpolatedTime);
			postInvalidate();
		}
	}

}
