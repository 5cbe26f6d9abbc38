package com.elbenia.crnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.elbenia.crnews.utility.image.ZoomImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class ArticleTest extends AppTestCase {

    @Test
    public void tapAndFlingOnARowOpenItsArticle() throws Exception {
        acceptTerms();
        ActivityController<HandsetActivity> controller = Robolectric.buildActivity(HandsetActivity.class, startApp()).setup();
        HandsetActivity grid = controller.get();
        GridView list = grid.findViewById(R.id.news_list);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent tapped = shadowOf(grid).getNextStartedActivity();
        assertEquals(SingleNewsDetailActivity.class.getName(), tapped.getComponent().getClassName());
        NewsItem item = (NewsItem) list.getItemAtPosition(1);
        assertEquals(item.getTitle(), tapped.getStringExtra("title"));
        assertEquals(item.getAuthor(), tapped.getStringExtra("author"));
        assertEquals(item.getPubDate(), tapped.getStringExtra("pubDate"));
        assertEquals(item.getDespcription(), tapped.getStringExtra("description"));
        assertEquals(item.getContent(), tapped.getStringExtra("content:encoded"));
        assertFalse(tapped.getBooleanExtra("OfflineMode", true));

        int[] at = new int[2];
        list.getChildAt(0).getLocationInWindow(at);
        Intent flung = null;
        for (float y : new float[] {at[1] + 20, at[1] + list.getChildAt(0).getHeight() - 10}) { // near the row's top and bottom
            controller.pause().resume(); // back on the grid
            long down = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 290, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 180, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 60, y, 0));
            flung = shadowOf(grid).getNextStartedActivity();
            assertEquals("Winter season line-up announced", flung.getStringExtra("title"));
        }

        SingleNewsDetailActivity article = start(SingleNewsDetailActivity.class, flung);
        assertEquals("Winter season line-up announced", FeedsTest.text(article.getWindow().getDecorView(), R.id.news_title));
        assertEquals("Mara Quill", FeedsTest.text(article.getWindow().getDecorView(), R.id.news_author));
        String html = shadowOf((WebView) article.findViewById(R.id.news_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<a href=\"https://www.elbenia.com/lineup/winter\">"));
        assertEquals(1, html.split("cover_thumb.png", -1).length - 1);
    }

    @Test
    public void tappedImageOpensFittedUntilATouchOutsideOrBack() throws Exception {
        ActivityController<SingleNewsDetailActivity> controller = article(false);
        SingleNewsDetailActivity article = controller.get();
        View overlay = article.findViewById(R.id.zoom_layout);
        ZoomImageView zoom = article.findViewById(R.id.zoom_image);
        Drawable image = tapImage(article, "cover_full.png");
        assertEquals(SingleNewsDetailActivity.SCREEN_WIDTH, image.getIntrinsicWidth());
        assertEquals(SingleNewsDetailActivity.SCREEN_WIDTH * 400 / 456, image.getIntrinsicHeight());
        assertEquals(View.INVISIBLE, article.findViewById(R.id.zoom_spinner).getVisibility());

        long down = SystemClock.uptimeMillis();
        zoom.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 2, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 5, 2, 0));
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(zoom.getDrawable());

        // Back closes the overlay first, and the download under way shows nothing after it
        tapWebImage(article, "cover_full.png");
        article.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(article.isFinishing());
        for (int i = 0; i < 25; i++) run(20);
        assertNull(zoom.getDrawable());
        article.onBackPressed();
        assertTrue(article.isFinishing());
    }

    @Test
    public void offlineZoomDownloadsNothing() throws Exception {
        SingleNewsDetailActivity article = article(true).get();
        tapWebImage(article, "cover_full.png");
        assertEquals(View.VISIBLE, article.findViewById(R.id.zoom_layout).getVisibility());
        assertEquals(View.INVISIBLE, article.findViewById(R.id.zoom_spinner).getVisibility());
        for (int i = 0; i < 25; i++) run(20);
        assertNull(((ZoomImageView) article.findViewById(R.id.zoom_image)).getDrawable());
    }

    @Test
    public void zoomFitsWideImagesToTheWidthAndTallOnesToTheHeight() throws Exception {
        ImageIO.write(new BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB), "png", new File(site.toFile(), "images/wide.png"));
        ImageIO.write(new BufferedImage(200, 2000, BufferedImage.TYPE_INT_RGB), "png", new File(site.toFile(), "images/tall.png"));
        SingleNewsDetailActivity article = article(false).get();
        int width = SingleNewsDetailActivity.SCREEN_WIDTH, height = SingleNewsDetailActivity.SCREEN_HEIGHT;

        Drawable wide = tapImage(article, "wide.png");
        assertEquals(width, wide.getIntrinsicWidth());
        assertEquals(width * 200 / 640, wide.getIntrinsicHeight());
        article.closeImageView();

        Drawable tall = tapImage(article, "tall.png");
        assertEquals(height * 200 / 2000, tall.getIntrinsicWidth());
        assertEquals(height, tall.getIntrinsicHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded as on a device, where bytes that are no image give none
    public void zoomOnAFileThatIsNoImageShowsNone() throws Exception {
        Files.write(site.resolve("images/broken.png"), "no image".getBytes("UTF-8"));
        SingleNewsDetailActivity article = article(false).get();
        tapWebImage(article, "broken.png");
        for (int i = 0; i < 25; i++) run(20);
        assertNull(((ZoomImageView) article.findViewById(R.id.zoom_image)).getDrawable());
    }

    /** The first item of the site's news feed, opened as the grid opens it. */
    private ActivityController<SingleNewsDetailActivity> article(boolean offline) throws Exception {
        String feed = siteFile("rss/news");
        Intent intent = new Intent(context, SingleNewsDetailActivity.class)
                .putExtra("title", "Winter season line-up announced")
                .putExtra("description", feed.substring(feed.indexOf("<![CDATA[") + 9, feed.indexOf("]]>")))
                .putExtra("OfflineMode", offline);
        return Robolectric.buildActivity(SingleNewsDetailActivity.class, intent).setup();
    }

    private static void tapWebImage(SingleNewsDetailActivity article, String image) {
        WebView web = article.findViewById(R.id.news_content);
        ShadowWebView shadow = shadowOf(web);
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://www.elbenia.com/images/" + image));
        long down = SystemClock.uptimeMillis();
        web.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Taps the image in the article and waits for the zoom view to show it. */
    private static Drawable tapImage(SingleNewsDetailActivity article, String image) throws Exception {
        tapWebImage(article, image);
        ZoomImageView zoom = article.findViewById(R.id.zoom_image);
        runUntil(() -> zoom.getVisibility() == View.VISIBLE);
        return zoom.getDrawable();
    }
}
