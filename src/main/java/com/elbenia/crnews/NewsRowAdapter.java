/*
 * Binds a list of feed items to list rows, drawing the last position as a footer and every earlier
 * one as a news row. For news rows it sets fonts and title line limits, and picks a caption from a
 * video title prefix or from the item type. It then shows the item's relative age and hands the
 * description's first image URL to the image loader. In offline mode it shows a shared blank
 * bitmap instead, and the screen size passed in is used only to size that bitmap.
 */
package com.elbenia.crnews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elbenia.crnews.utility.image.ImageLoader;
import com.elbenia.crnews.utility.image.RecyclingImageView;

import java.util.List;

public class NewsRowAdapter extends ArrayAdapter<NewsItem> {

    private LayoutInflater mInflater = null;
    private Activity mActivity = null;
    private List<NewsItem> items;
    private ImageLoader mImageLoader;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Set through setOffline; while true, fillNewsView makes no image requests.
     */
    private boolean mOfflineMode;

    /**
     * Created on the first offline bind and then reused for every later row.
     */
    private Bitmap mDefaultImage;

    public NewsRowAdapter(Activity context, List<NewsItem> items, ImageLoader imageLoader, int screenWidth, int screenHeight) {
        super(context, R.layout.news_row, items);
        this.mActivity = context;
        this.items = items;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = imageLoader;
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
    }

    public void setOffline(boolean offline) {
        mOfflineMode = offline;
    }

    private static final int SWIPE_MIN_DISTANCE = 150;
    private static final int SWIPE_MAX_OFF_PATH = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 250;

    /**
     * Accepts only near-horizontal flings: vertical drift over 100 px rejects the fling, and a
     * right-to-left move of more than 150 px at more than 250 px/s is logged. Each path returns
     * false, so the fling is never consumed.
     */
    class MyGestureDetector extends SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.i("Test", "swipe left");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private void fillNewsView(View view, NewsItem currentData) {
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView pubdate = (TextView) view.findViewById(R.id.tv_pubdate);
        TextView tv_caption = (TextView) view.findViewById(R.id.tvcaption);
        // Both typefaces are loaded from assets again on every bind.
        title.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "Adelle-Regular.otf"));
        Typeface t = Typeface.createFromAsset(mActivity.getAssets(), "ProximaNova-Regular.otf");
        tv_caption.setTypeface(t);
        pubdate.setTypeface(t);

        Resources res = mActivity.getResources();
        int num_lines = res.getInteger(R.integer.num_lines);
        // Large and larger screen layouts reserve exactly num_lines lines for the title; smaller
        // screens cap the title at that many lines.
        if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            title.setLines(num_lines);
        else title.setMaxLines(num_lines);

        String ts = currentData.getTitle();
        int type = currentData.getNewsType();
        // A title starting with "video:" in any case is captioned Video and shown from its eighth
        // character on. The length check keeps substring(7) in range, and a 7-character title
        // shows as empty.
        if (ts.length() > 6 && ts.toLowerCase().startsWith("VIDEO:".toLowerCase())) {
            // For "Video: Trailer" this gives "Trailer".
            String video_ts = ts.substring(7);
            title.setText(video_ts);
            tv_caption.setText("Video");
        } else {
            title.setText(ts);
            if (type == NewsItem.TYPE_SITE) {
                tv_caption.setText("Site");
            } else if (type == NewsItem.TYPE_NEWS) tv_caption.setText("News");
        }
        pubdate.setText(currentData.getTimeDifference());
        RecyclingImageView icon = (RecyclingImageView) view.findViewById(R.id.image);
        String cover_url = currentData.getImageURLfromDescription();
        // Every "thumb" in the URL becomes "full", so a thumbnail path asks for the full-size
        // image.
        cover_url = cover_url.replace("thumb", "full");
        icon.setThumbView(true);
        if (mOfflineMode) {
            if (mDefaultImage == null) {
                // The height keeps a 228:200 width-to-height ratio; a 456 px screen width gives a
                // 456 by 400 blank bitmap.
                mDefaultImage = Bitmap.createBitmap(mScreenWidth, (int) (mScreenWidth * 200f / 228f), Bitmap.Config.ARGB_8888);
            }
            icon.setImageBitmap(mDefaultImage);
        } else {
            if (cover_url != null) mImageLoader.loadImage(cover_url, icon);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With five items, positions 0 to 3 report 1 (news) and position 4 reports 0 (footer); a
        // one-item list shows only the footer.
        return position < items.size() - 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled view is reused as it is unless it is a TextView, which forces a fresh inflate
        // chosen by view type; with getViewTypeCount at 2, the list recycles footer and news rows
        // separately.
        if (rowView == null || rowView instanceof TextView) {
            if (getItemViewType(position) == 0) {
                rowView = mInflater.inflate(R.layout.footer_row, parent, false);
            } else {
                rowView = mInflater.inflate(R.layout.news_row, parent, false);
            }
        }

        // Footer rows are returned without binding any item data.
        if (getItemViewType(position) == 1) fillNewsView(rowView, items != null ? items.get(position) : null);

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
