/*
 * Runs the splash screen: a logo animation plays while a background task fetches two XML feeds.
 * The task parses the feeds into static item lists and caches the raw XML, with a timestamp, in
 * shared preferences. Cached XML is reused, and is fetched again only when it is missing or more
 * than an hour old. runActivity acts as a two-caller gate, so the next screen starts only after
 * both the logo animation and the task have called it. A delayed watchdog in update turns a fetch
 * that is still running into a retry dialog. Without a network, the same dialog offers to continue
 * offline from the cache or to quit.
 */
package com.elbenia.crnews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elbenia.crnews.legal.AcceptedTosStore;
import com.elbenia.crnews.okhttp.ApiService;
import com.elbenia.crnews.utility.image.AsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StartScreen extends FragmentActivity {
    /**
     * Preference file and keys for the two cached XML strings and for the time they were saved.
     */
    static final String PREFS_NAME = "NewsFeedFile";
    static final String NEWS_FEED = "NewsFeed";
    static final String NEWS_RSS_FEED = "NewsRSSFeed";
    static final String LAST_UPDATED = "LastUpdate";
    static final String OFFLINE_MODE = "OfflineMode";
    static final String URL_news =
            "https://www.elbenia.com/rss/news";
    static final String URL_newsrss =
            "https://www.elbenia.com/newsrss";

    private static final long CHECK_UPDATE = 3600000; // 1 hr

    /**
     * Filled by the background task with the parsed entries of each feed; they are static, so they
     * outlive this activity instance.
     */
    protected static ArrayList<NewsItem> mNewsList = null;
    protected static ArrayList<NewsItem> mNewsRSSList = null;
    private Dialog mNetworkDialog;
    private TextView mText;
    private Button mButton1, mButton2;
    private LogoImageView mLogo;
    private ProgressBar mSpinner;
    private boolean mConnected;
    private TextView mDialogText;
    private TextView mDialogNote;
    private SharedPreferences mSettings;
    private SharedPreferences.Editor mEditor;
    private String mNewsXml;
    private String mNewsRSSXml;
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    /**
     * Counts presses of the retry button; each one lengthens the watchdog delay in update.
     */
    private int mRetryAttempt = 0;
    private static final int NETWORK_CONNECT_TIME = 30000;
    private static final int NETWORK_RETRY_TIME = 10000;
    private static final int MAX_RETRY = 3;
    private static ApiService apiService = ApiService.Holder.get();
    /**
     * Time of the last successful save, read from preferences; 0 when nothing has ever been saved.
     */
    private long mLastUpdate = 0;
    /**
     * Captured once in setUp, so retries compare against the launch time and the launch time is
     * also what gets saved.
     */
    private long mCurrentTime = 0;
    /**
     * Gate flag for runActivity; set by the first caller and cleared on back press.
     */
    private boolean mDone = false;
    private AsyncTask<String, Void, Void> mCurrTask;

    private boolean mOfflineMode;

    /**
     * True for large and extra-large screen layouts.
     */
    public static boolean isTablet(Context mContext) {
        return (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_screen_activity);

        setUp();
    }

    private void setUp() {
        Display display = getWindowManager().getDefaultDisplay();
        // Raw display size in pixels, used to place the logo text and to size the logo animation.
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();

        mRetryAttempt = 0;

        mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();

        mNetworkDialog = new Dialog(this);

        mLogo = (LogoImageView) findViewById(R.id.crunchyroll_logo);
        mText = (TextView) findViewById(R.id.crunchyroll_logo_text);
        mSpinner = (ProgressBar) findViewById(R.id.crunchyroll_logo_spinner);

        mNetworkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.dialog_network_connection, null);
        mNetworkDialog.setContentView(v);
        mNetworkDialog.setCancelable(false); // disables back and search key
        mNetworkDialog.setCanceledOnTouchOutside(false);

        mButton1 = (Button) mNetworkDialog.findViewById(R.id.button_one);
        mButton2 = (Button) mNetworkDialog.findViewById(R.id.button_two);

        mDialogText = (TextView) mNetworkDialog.findViewById(R.id.dialog_network_text);
        mDialogNote = (TextView) mNetworkDialog.findViewById(R.id.dialog_network_note);

        mNewsRSSXml = mSettings.getString(NEWS_RSS_FEED, null);
        mNewsXml = mSettings.getString(NEWS_FEED, null);
        mCurrentTime = System.currentTimeMillis();
        mLastUpdate = mSettings.getLong(LAST_UPDATED, 0);

        mConnected = isNetworkAvailable(this);
        // On a connected launch the fetch starts at once, so the download overlaps the animation.
        if (mConnected) update();

        // When connected, or when either cached feed is missing, the dialog is set up as a plain
        // "network unavailable" notice whose OK button closes the app. It is shown at animation
        // end only when not connected. Otherwise the user is offered to continue offline.
        if (mConnected || ((mNewsRSSXml == null || mNewsXml == null))) {
            mOfflineMode = false;
            mDialogText.setText(R.string.network_unavailable);
            mDialogNote.setVisibility(View.GONE);
            mButton1.setText(R.string.ok);
            mButton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNetworkDialog.dismiss();
                    finish();
                }
            });
        } else {
            mOfflineMode = true;
            mDialogText.setText(R.string.continue_offline);
            mDialogNote.setText(R.string.continue_offline_note);
            mDialogNote.setVisibility(View.VISIBLE);
            mButton1.setText(R.string.ok);
            mButton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNetworkDialog.dismiss();
                    // Runs the task on the cached XML. If the saved timestamp is more than an hour
                    // old, the task tries to fetch again first. Its onPostExecute makes the second
                    // gate call, the first having come from the animation end.
                    mCurrTask = new LoadNewsFromInternetTask().execute();
                }
            });
            mButton2.setText(R.string.cancel);
            mButton2.setVisibility(View.VISIBLE);
            mButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNetworkDialog.dismiss();
                    finish();
                }
            });
        }

        Typeface tface = Typeface.createFromAsset(getAssets(), "intro.ttf");
        mText.setVisibility(View.VISIBLE);
        mText.setTypeface(tface);
        ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) mText.getLayoutParams();
        // Integer division happens before the multiply: a 1280 px tall screen gives 1280/5*3 = 768
        // px.
        int margin = mScreenHeight / 5 * 3;
        mlp.topMargin = margin;

        mLogo.initialize(mScreenWidth, mScreenHeight, getResources());
        mLogo.setOnAnimationEndListener(new LogoImageView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // In offline mode this only marks the gate as passed, and the task started by the
                // offline OK button makes the second call. A connected run calls the gate here,
                // first or second depending on whether the task has finished.
                if (!mConnected) mNetworkDialog.show();
                if (mOfflineMode) mDone = true;
                else if (mConnected) {
                    mSpinner.setVisibility(View.VISIBLE);
                    runActivity();
                }
            }
        });
        mLogo.startCustomAnimation();
    }

    private void update() {
        Log.i("Test", "updating...");

        mCurrTask = new LoadNewsFromInternetTask().execute();

        final Handler handler = new Handler();
        // Fires after 30 s on the first attempt, 40 s after one retry and 60 s from the third
        // retry on. If the fetch is still running by then, it turns the dialog into a retry
        // prompt, shows it and cancels the task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mDialogText.setText(R.string.update_failed);
                    mDialogNote.setVisibility(View.GONE);
                    mButton1.setText(R.string.retry);
                    mButton1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("Test", "fail to update...");
                            mNetworkDialog.dismiss();
                            mRetryAttempt++;
                            mSpinner.setVisibility(View.VISIBLE);
                            update();
                        }
                    });
                    // Re-reads the cache from preferences, so the second button offers to continue
                    // only when both feeds are stored.
                    mNewsRSSXml = mSettings.getString(NEWS_RSS_FEED, null);
                    mNewsXml = mSettings.getString(NEWS_FEED, null);

                    if (mNewsRSSXml == null || mNewsXml == null) {
                        mButton2.setText(R.string.cancel);
                        mButton2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mNetworkDialog.dismiss();
                                finish();
                            }
                        });
                    } else {
                        mButton2.setText(R.string.continue_anyway);
                        mButton2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mNetworkDialog.dismiss();
                                // Calls the gate directly; this launches the next screen only if
                                // the animation end has already set mDone.
                                runActivity();
                            }
                        });
                    }
                    mButton2.setVisibility(View.VISIBLE);
                    mSpinner.setVisibility(View.INVISIBLE);
                    mNetworkDialog.show();

                    mCurrTask.cancel(true);
                }
            }
        }, (NETWORK_CONNECT_TIME + (NETWORK_RETRY_TIME * Math.min(mRetryAttempt, MAX_RETRY))));
    }

    private void runActivity() {
        // The first call only records that one side has finished; the second call, with a network
        // or in offline mode, dismisses the dialog and moves on.
        if (!mDone) mDone = true;
        else if (mConnected || mOfflineMode) {
            if (mNetworkDialog.isShowing()) mNetworkDialog.dismiss();
            mSpinner.setVisibility(View.INVISIBLE);

            // Users who have accepted no terms of service go to the acknowledgement screen first.
            if (!AcceptedTosStore.Companion.create(this).hasAcceptedAnyTos()) {
                startActivity(new Intent(StartScreen.this, AcknowledgeActivity.class));
            } else {
                startActivity(new Intent(StartScreen.this, HandsetActivity.class));
            }
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    public class LoadNewsFromInternetTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        @Override
        protected Void doInBackground(String... params) {
            boolean update = false;
            // For example, a launch time of 5,000,000 ms against an mLastUpdate of 1,000,000 means
            // the cache is 4,000,000 ms old, which exceeds CHECK_UPDATE, so both feeds are
            // fetched. A cache that was never saved has mLastUpdate 0 and is always fetched.
            if (mCurrentTime - CHECK_UPDATE > mLastUpdate) update = true;

            if (mNewsRSSXml == null || update) {
                mNewsRSSXml = getXmlFromUrl(StartScreen.this, URL_newsrss);
            }

            if (mNewsXml == null || update) {
                mNewsXml = getXmlFromUrl(StartScreen.this, URL_news);
            }

            Log.e("Test", "Loading done!!!");

            // Both feeds are needed: if either download returned null, nothing is parsed and
            // onPostExecute saves nothing.
            if (mNewsRSSXml != null && mNewsXml != null) {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // keep external entities out of the downloaded feeds where the parser allows it
                    try {
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                    }
                    // A fresh handler for each feed, while the same reader is reused for the
                    // second parse; news XML fills mNewsList and RSS XML fills mNewsRSSList.
                    XMLHandler xmlHandler = new XMLHandler();
                    xr.setContentHandler(xmlHandler);
                    InputSource is = new InputSource(new StringReader(mNewsXml));
                    xr.parse(is);
                    mNewsList = xmlHandler.getXMLData();

                    xmlHandler = new XMLHandler();
                    xr.setContentHandler(xmlHandler);
                    is = new InputSource(new StringReader(mNewsRSSXml));
                    xr.parse(is);
                    mNewsRSSList = xmlHandler.getXMLData();
                } catch (Exception e) {
                    e.printStackTrace();
                    // XML that does not parse is not stored over the cache
                    mNewsRSSXml = mNewsXml = null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.e("Test", "starting to save");
            // Saving only when both strings survived parsing keeps the two feeds stored together
            // under one timestamp.
            if (mNewsRSSXml != null && mNewsXml != null) {
                mEditor.putString(NEWS_RSS_FEED, mNewsRSSXml);
                mEditor.putString(NEWS_FEED, mNewsXml);
                mEditor.putLong(LAST_UPDATED, mCurrentTime);
                mEditor.commit();
            }
            Log.e("Test", "saved");
            // Called after the save attempt even when the fetch or the parse failed.
            runActivity();
        }

    }

    public static String getXmlFromUrl(Context ctx, String urlString) {
        String xml = null;

        try {
            // Returns the response body as text; an IOException or a NullPointerException from the
            // call leaves null, which the task treats as a failed download.
            xml = apiService.execute(urlString).body().string();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return xml;
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        // True as soon as any reported network is in the CONNECTED state.
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (mCurrTask != null) mCurrTask.cancel(true);
        // Clears the gate, so a later animation end and task completion both have to call
        // runActivity again.
        mDone = false;
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // onResume also runs after onCreate, so this replaces the mOfflineMode chosen in setUp
        // with !mConnected.
        mConnected = isNetworkAvailable(this);
        mOfflineMode = !mConnected;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
