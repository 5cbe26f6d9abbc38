/*
 * Shows two news feeds merged into one grid, newest first, and opens a detail screen when an item
 * is tapped or flung right to left. onCreate first takes the parsed lists held statically on
 * StartScreen. If either is missing, it parses the feed XML cached in shared preferences.
 * setAdapterToListview then tags the items, merges the lists and binds them to the grid. The
 * refresh button runs LoadNewsFromInternetTask, which downloads and parses both feeds in the
 * background, stores the raw XML and rebinds the grid at the same scroll position. Pictures go
 * through an ImageLoader that pauses while the grid scrolls and stops early while the screen is
 * paused.
 */
package com.elbenia.crnews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elbenia.crnews.legal.LegalInfoDialog;
import com.elbenia.crnews.okhttp.ApiService;
import com.elbenia.crnews.utility.image.AsyncTask;
import com.elbenia.crnews.utility.image.ImageLoader;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HandsetActivity extends Activity
{
	static final String URL_news = "https://www.news-feed.example/rss/news";
	static final String URL_newsrss = "https://www.news-feed.example/newsrss";
	/**
	 * Taken once from ApiService.Holder; the image loader uses it to download picture bytes.
	 */
	private ApiService apiService = ApiService.Holder.get();
	private ProgressBar mSpinner;

	private ImageView mRefresh;
	/**
	 * Raw feed XML last loaded, either from preferences or by a refresh; onPause writes both back
	 * only when neither is null.
	 */
	private String mNewsXml;
	private String mNewsRSSXml;
	private SharedPreferences mSettings;
	private List<NewsItem> mNewsList = null;
	private List<NewsItem> mNewsRSSList = null;
	/**
	 * The merged list behind the grid adapter; startSingleNews indexes into it, so its positions
	 * must match the grid's.
	 */
	private List<NewsItem> mList = null;

	private GridView mGridView;
	private NewsRowAdapter mAdapter;

	private ImageLoader mImageLoader;

	/**
	 * Set while a detail screen is being opened, so a second tap or fling before onResume opens
	 * nothing.
	 */
	private boolean mStart;
	private SharedPreferences.Editor mEditor;
	private ProgressDialog mDialog;
	private AsyncTask<String, Void, Void> mCurrTask;
	/**
	 * Grid state captured before a refresh and restored after the rebind, so the scroll position
	 * survives.
	 */
	private Parcelable mListSaveState;

	/**
	 * Display size in pixels, read in onCreate; it scales every picture and is passed to
	 * NewsRowAdapter.
	 */
	private int mScreenWidth = 0, mScreenHeight = 0;

	private boolean mOfflineMode;
	private GestureDetector mGestureDetector;

	private Bitmap mDefaultImage;

	// screen image ratio
	private float ratio = 0.877193f;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handset_activity);

		mSpinner = (ProgressBar) findViewById(R.id.gridview_spinner);
		// spinner show that news is being loaded in handset
		mSpinner.setVisibility(View.VISIBLE);
		mSettings = getSharedPreferences("NewsFeedFile", Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
		// On a new instance both lists are still null, so they start as StartScreen's lists; if
		// either of those is also null, the cached XML is parsed further down.
		if (mNewsList == null || mNewsRSSList == null)
		{
			mNewsList = StartScreen.mNewsList;
			mNewsRSSList = StartScreen.mNewsRSSList;
		}
		// Offline is decided once here and again in each onResume; the refresh button and the
		// adapter both read it.
		mOfflineMode = !StartScreen.isNetworkAvailable(HandsetActivity.this);
		mGestureDetector = new GestureDetector(this, new MyGestureDetector());
		if (mOfflineMode)
		{
			Toast.makeText(HandsetActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "Adelle-Regular.otf");

		Display display = getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

		// placeholder image height = display width / ratio
		mDefaultImage = Bitmap.createBitmap(mScreenWidth, (int) (mScreenWidth / ratio), Bitmap.Config.ARGB_8888);
		// downloadDataSream fetches the bytes through apiService, processDataStream decodes them
		// and scales them to the screen width, and the two remaining hooks do nothing.
		mImageLoader = new ImageLoader(this, 0.4f, 0)
		{

			@Override
			protected void beforeProcessDataStream(ImageView imageView)
			{

			}

			@Override
			protected Bitmap processDataStream(byte[] data)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPurgeable = true;
				opts.inDither = false;
				// An undecodable byte array gives null here, so null is returned and no bitmap is
				// produced.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				Bitmap dstBitmap = null;
				if (bitmap != null)
				{
					// Width 720 gives height (int)(720 / 0.877193) = 820, the same size as the
					// placeholder.
					dstBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth, (int) (mScreenWidth / ratio), false);
					// a bitmap already at that size comes back itself, and is kept
					if (dstBitmap != bitmap)
						bitmap.recycle();
				}
				return dstBitmap;
			}

			@Override
			protected void afterSetImageDrawable(ImageView imageView)
			{

			}

			@Override
			protected byte[] downloadDataSream(Object url)
			{
				String urlStr = String.valueOf(url);
				// Each listed exception is printed and null is returned, so a failed download
				// yields no bytes rather than an exception.
				try
				{
					return apiService.execute(urlStr).body().bytes();
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				return null;
			}
		};

		// The blank bitmap sized like a final image fills a cell while its picture loads.
		mImageLoader.setLoadingImage(mDefaultImage);

		findViewById(R.id.icon_info).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new LegalInfoDialog(HandsetActivity.this).show();
				}
			});

		mRefresh = (ImageView) findViewById(R.id.refresh_button);
		mRefresh.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mOfflineMode)
					{
						Toast.makeText(HandsetActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
					}
					else
					{
						refreshListView();
					}
				}
			});

		mGridView = (GridView) findViewById(R.id.news_list);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The row id serves as the index into mList.
					startSingleNews(id);
				}
			});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// Picture work pauses while the grid moves and resumes when it comes to rest.
					if (scrollState == SCROLL_STATE_IDLE)
					{
						mImageLoader.setPauseWork(false);
						Log.e("HandsetActivity", "set pause work to false");
					}
					else
					{
						mImageLoader.setPauseWork(true);
						Log.e("HandsetActivity", "set pause work to true");
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{

				}
			});
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			mGridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);

		TextView textView = (TextView) findViewById(R.id.crunchyroll_title);
		textView.setTypeface(typeFace);
		// Tapping the title scrolls the grid back to the top; before API 11 only
		// smoothScrollToPosition exists.
		textView.setOnClickListener(new View.OnClickListener()
			{
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						mGridView.smoothScrollToPositionFromTop(0, 0);
					}
					else
					{
						mGridView.smoothScrollToPosition(0);
					}
				}
			});

		// If a cached string is missing, StringReader gets null and throws NullPointerException,
		// which the catch absorbs. If the news parse already succeeded, that list is kept;
		// otherwise it stays null, and in either case setAdapterToListview binds nothing and the
		// spinner stays.
		if (mNewsList == null || mNewsRSSList == null)
		{
			mNewsRSSXml = mSettings.getString("NewsRSSFeed", null);
			mNewsXml = mSettings.getString("NewsFeed", null);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try
			{
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// One reader serves both parses, each with a fresh handler, so the items of the
				// two feeds are collected separately.
				disableExternalEntities(xr);

				XMLHandler myXMLHandler = new XMLHandler();
				xr.setContentHandler(myXMLHandler);
				xr.parse(new InputSource(new StringReader(mNewsXml)));

				mNewsList = myXMLHandler.getXMLData();

				XMLHandler myXMLHandler2 = new XMLHandler();
				xr.setContentHandler(myXMLHandler2);
				xr.parse(new InputSource(new StringReader(mNewsRSSXml)));

				mNewsRSSList = myXMLHandler2.getXMLData();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		setAdapterToListview();
	}

	// feeds come from the network, so external entities must not be resolved
	private static void disableExternalEntities(XMLReader xr)
	{
		try
		{
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// parser does not support these features
		}
	}

	/**
	 * Passes the chosen item's fields to the detail screen as extras; the float position is cast
	 * to an int index into mList.
	 */
	public void startSingleNews(float position)
	{
		if (mStart)
			return;
		mStart = true;
		Intent singleNews = new Intent(HandsetActivity.this, SingleNewsDetailActivity.class);

		singleNews.putExtra("title", mList.get((int) position).getTitle());
		singleNews.putExtra("author", mList.get((int) position).getAuthor());
		singleNews.putExtra("pubDate", mList.get((int) position).getPubDate());
		singleNews.putExtra("description", mList.get((int) position).getDespcription());
		singleNews.putExtra("content:encoded", mList.get((int) position).getContent());
		singleNews.putExtra("OfflineMode", mOfflineMode);
		startActivity(singleNews);
		overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
	}

	public void setAdapterToListview()
	{
		// Does nothing unless both lists exist. The items are tagged in place: TYPE_SITE for news,
		// TYPE_NEWS for RSS.
		if (mNewsList != null && mNewsRSSList != null)
		{
			for (int i = 0; i < mNewsList.size(); i++)
			{
				mNewsList.get(i).setNewsType(NewsItem.TYPE_SITE);
			}

			for (int i = 0; i < mNewsRSSList.size(); i++)
			{
				mNewsRSSList.get(i).setNewsType(NewsItem.TYPE_NEWS);
			}

			// merge both feeds, newest first
			mList = new ArrayList<NewsItem>();
			// With news times [9,5] and RSS times [7,5] the order is news 9, RSS 7, RSS 5, news 5,
			// since a tie goes to the RSS item. Once one list runs out, the rest of the other is
			// appended. The result is newest first only if each input list already is.
			for (int j = 0, i = 0; i < mNewsList.size() || j < mNewsRSSList.size(); )
			{
				if (i < mNewsList.size() && j < mNewsRSSList.size())
				{
					if (mNewsList.get(i).getTime() > mNewsRSSList.get(j).getTime())
					{
						mList.add(mNewsList.get(i));
						i++;
					}
					else
					{
						mList.add(mNewsRSSList.get(j));
						j++;
					}
				}
				else if (j >= mNewsRSSList.size() && i < mNewsList.size())
				{
					mList.add(mNewsList.get(i));
					i++;
				}
				else if (i >= mNewsList.size() && j < mNewsRSSList.size())
				{
					mList.add(mNewsRSSList.get(j));
					j++;
				}
			}

			// After onDestroy the grid is null, so a late call only rebuilds mList; the spinner is
			// hidden only once an adapter is set.
			if (mGridView != null)
			{
				mAdapter = new NewsRowAdapter(this, mList, mImageLoader, mScreenWidth, mScreenHeight);
				mAdapter.setOffline(mOfflineMode);
				mGridView.setAdapter(mAdapter);
				mSpinner.setVisibility(View.INVISIBLE);
			}
		}
	}

	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}

	public int getScreenWidth()
	{
		return mScreenWidth;
	}

	public int getScreenHeight()
	{
		return mScreenHeight;
	}

	private void refreshListView()
	{
		mDialog = new ProgressDialog(HandsetActivity.this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(HandsetActivity.this.getResources().getString(R.string.refreshing));
		mDialog.getWindow().setBackgroundDrawable(null);
		// Cancelling the dialog also cancels the running download task.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (mCurrTask != null)
					{
						mCurrTask.cancel(true);
						mDialog.dismiss();
					}
				}
			});
		mDialog.show();
		// The task is kept so the dialog's cancel listener and onDestroy can stop it.
		mCurrTask = new LoadNewsFromInternetTask().execute();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The network is re-checked each time the screen returns, and mStart is cleared so another
		// item can be opened.
		mOfflineMode = !StartScreen.isNetworkAvailable(HandsetActivity.this);
		mStart = false;
		if (mAdapter != null)
		{
			mAdapter.setOffline(mOfflineMode);
		}
		if (mImageLoader != null)
		{
			mImageLoader.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Keeps the last good feed XML for the next start, when parsing falls back to these
		// preferences.
		if (mNewsRSSXml != null && mNewsXml != null)
		{
			mEditor.putString("NewsRSSFeed", mNewsRSSXml);
			mEditor.putString("NewsFeed", mNewsXml);
			mEditor.commit();
		}
		if (mImageLoader != null)
		{
			// Pending picture loads stop early while the screen is not visible; onResume turns
			// this off again.
			mImageLoader.setExitTasksEarly(true);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mImageLoader != null)
			mImageLoader.clearCache();
		// a refresh under way ends with its screen
		if (mCurrTask != null)
			mCurrTask.cancel(true);
		if (mDialog != null)
			mDialog.dismiss();
		// Detaching the adapter and dropping the grid lets setAdapterToListview skip binding
		// afterwards.
		mGridView.setAdapter(null);
		mGridView = null;
	}

	// ==========================================================
	//
	// Inner Class
	//
	// ==========================================================

	public class LoadNewsFromInternetTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Captured on the UI thread before the download starts, for onPostExecute to restore.
		 */
		@Override
		protected void onPreExecute()
		{
			mListSaveState = mGridView.onSaveInstanceState();
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// If either download returns null, nothing is parsed and both lists keep their
			// previous items.
			mNewsRSSXml = StartScreen.getXmlFromUrl(HandsetActivity.this, URL_newsrss);
			mNewsXml = StartScreen.getXmlFromUrl(HandsetActivity.this, URL_news);
			Log.e("xml", "Loading done!!!");
			if (mNewsRSSXml != null && mNewsXml != null)
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try
				{
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					disableExternalEntities(xr);

					// parse the news feed first
					XMLHandler myXMLHandler = new XMLHandler();
					xr.setContentHandler(myXMLHandler);
					xr.parse(new InputSource(new StringReader(mNewsXml)));

					// If the second parse then throws, mNewsList already holds the new items while
					// mNewsRSSList keeps the old ones.
					mNewsList = myXMLHandler.getXMLData();

					// parse the news RSS feed
					XMLHandler newsXMLHandler = new XMLHandler();
					xr.setContentHandler(newsXMLHandler);
					xr.parse(new InputSource(new StringReader(mNewsRSSXml)));

					mNewsRSSList = newsXMLHandler.getXMLData();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// XML that does not parse is not stored over the cache
					mNewsRSSXml = mNewsXml = null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Only a pair that downloaded and parsed fully is stored, together with the time of
			// the update.
			if (mNewsRSSXml != null && mNewsXml != null)
			{
				Log.i("Test", "in there");
				mEditor.putLong("LastUpdate", System.currentTimeMillis());
				mEditor.putString("NewsRSSFeed", mNewsRSSXml);
				mEditor.putString("NewsFeed", mNewsXml);
				mEditor.commit();
			}

			mDialog.dismiss();
			setAdapterToListview();
			// Restores the position captured in onPreExecute after the new adapter replaces the
			// old one.
			mGridView.onRestoreInstanceState(mListSaveState);
		}
	}

	// ==========================================================
	//
	// Left Slide
	//
	// ==========================================================

	private static final int SWIPE_MIN_DISTANCE = 175;
	/**
	 * A fling that drifts vertically by more than this many pixels is not read as a sideways
	 * swipe.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 100;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Every event reaches the normal views first and then the gesture detector, whose result
		// is returned in place of the views' result.
		super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{
				// A fling from y=300 to y=450 drifts 150 px, more than 100, so it is ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				{
					return false;
				}

				// A right-to-left fling longer than 175 px opens the item under the point where it
				// started, taken from window to grid coordinates. For example, going from x=600 to
				// x=400 is 200 px.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
				{
					int[] grid = new int[2];
					mGridView.getLocationInWindow(grid);
					// Fling coordinates are relative to the window, so the grid's offset in the
					// window is subtracted before asking which cell lies under the start point.
					int position = mGridView.pointToPosition((int) e1.getX() - grid[0], (int) e1.getY() - grid[1]);
					if (position != GridView.INVALID_POSITION)
					{
						startSingleNews(position);
					}
				}
			}
			catch (Exception e)
			{
				// Any exception while reading the events or the grid is printed, and the fling
				// counts as unhandled.
				e.printStackTrace();
			}
			return false;
		}
	}
}
