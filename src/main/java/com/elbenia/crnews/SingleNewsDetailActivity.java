package com.elbenia.crnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbenia.crnews.utility.image.ZoomImageView;

/**
 * Shows one news item: its title, author and date, then its image and content in a web view. A
 * tapped image opens in a zoom overlay above it.
 */
public class SingleNewsDetailActivity extends Activity
{
	// ZoomImageView fits images to these.
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	private RelativeLayout mZoomLayout;
	private ZoomImageView mZoomView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_news_detail_activity);

		Display display = getWindowManager().getDefaultDisplay();
		SCREEN_WIDTH = display.getWidth();
		SCREEN_HEIGHT = display.getHeight();

		Intent intent = getIntent();
		((TextView) findViewById(R.id.news_title)).setText(intent.getStringExtra(NewsItem.KEY_TITLE));
		((TextView) findViewById(R.id.news_author)).setText(intent.getStringExtra(NewsItem.KEY_AUTHOR));
		((TextView) findViewById(R.id.news_date)).setText(intent.getStringExtra(NewsItem.KEY_DATE));

		mZoomLayout = (RelativeLayout) findViewById(R.id.zoom_layout);
		mZoomView = (ZoomImageView) findViewById(R.id.zoom_image);
		mZoomView.setOffline(intent.getBooleanExtra(StartScreen.OFFLINE_MODE, false));
		ClickWebView webView = (ClickWebView) findViewById(R.id.news_content);
		webView.setZoomLayout(mZoomLayout, (ProgressBar) findViewById(R.id.zoom_spinner), mZoomView);

		// The description's image heads the page; the content loses its own copy of it.
		String image = NewsItem.getImageURLfromDescription(intent.getStringExtra(NewsItem.KEY_DESC));
		String content = NewsItem.removeFirstImageURLfromDescription(intent.getStringExtra(NewsItem.KEY_CONTENT));
		String html = (image.isEmpty() ? "" : "<img src=\"" + image + "\" width=\"100%\"/><br/>")
				+ UrlHelper.addDomainForCrunchyrollLinks(content == null ? "" : content);
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	public void closeImageView()
	{
		mZoomLayout.setVisibility(View.GONE);
		mZoomView.setVisibility(View.INVISIBLE);
		mZoomView.resetParameters();
		mZoomView.recycleImage();
	}

	@Override
	public void onBackPressed()
	{
		if (mZoomLayout.getVisibility() == View.VISIBLE) closeImageView();
		else super.onBackPressed();
	}
}
