package com.elbenia.crnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.elbenia.crnews.utility.image.RecyclingBitmapDrawable;
import com.elbenia.crnews.utility.image.RecyclingImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Images are decoded for real, as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverImagesTest extends AppTestCase {

    @Test
    public void rowsShowTheFullCoverImagesFromTheSite() throws Exception {
        acceptTerms();
        Files.delete(site.resolve("images/cover_thumb.png")); // only the full size is there to fetch
        HandsetActivity grid = start(HandsetActivity.class, startApp());
        ImageView image = ((GridView) grid.findViewById(R.id.news_list)).getChildAt(0).findViewById(R.id.image);
        runUntil(() -> image.getDrawable() instanceof RecyclingBitmapDrawable);
        Bitmap cover = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(grid.getScreenWidth(), cover.getWidth());
        assertEquals((int) (grid.getScreenWidth() / 0.877193f), cover.getHeight());

        ImageView other = new ImageView(context); // a cached image is set at once
        grid.getImageLoader().loadImage("https://www.elbenia.com/images/cover_full.png", other);
        assertTrue(other.getDrawable() instanceof RecyclingBitmapDrawable);

        // an image already at the row's size is kept as it is
        ImageIO.write(new BufferedImage(cover.getWidth(), cover.getHeight(), BufferedImage.TYPE_INT_RGB), "png", site.resolve("images/exact.png").toFile());
        ImageView exact = new ImageView(context);
        grid.getImageLoader().loadImage("https://www.elbenia.com/images/exact.png", exact);
        runUntil(() -> exact.getDrawable() instanceof RecyclingBitmapDrawable);
        assertFalse(((BitmapDrawable) exact.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void rowHandedAnotherUrlDoesNotGetTheOldImage() throws Exception {
        HandsetActivity grid = start(HandsetActivity.class, new Intent(context, HandsetActivity.class));
        ImageView row = new ImageView(context);
        grid.getImageLoader().loadImage("https://www.elbenia.com/images/cover_full.png", row);
        grid.getImageLoader().loadImage("", row); // as the adapter asks for an item with no image
        for (int i = 0; i < 25; i++) run(20);
        assertFalse(row.getDrawable() instanceof RecyclingBitmapDrawable);
    }

    @Test
    public void rowsKeepTheLoadingImageWhenDownloadsFailAndThePlaceholderOffline() throws Exception {
        cacheFeeds(siteFile("rss/news"), siteFile("newsrss"), 0);
        server.stop();
        HandsetActivity grid = start(HandsetActivity.class, new Intent(context, HandsetActivity.class));
        for (int i = 0; i < 50; i++) run(20);
        Bitmap loading = bitmapOfFirstRow(grid);
        assertEquals((int) (grid.getScreenWidth() / 0.877193f), loading.getHeight());

        goOffline();
        HandsetActivity offline = start(HandsetActivity.class, new Intent(context, HandsetActivity.class));
        assertEquals((int) (offline.getScreenWidth() * 200f / 228f), bitmapOfFirstRow(offline).getHeight());
    }

    @Test
    public void drawableIsRecycledOnlyWhenNeitherShownNorCached() {
        RecyclingImageView view = new RecyclingImageView(context);
        Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(context.getResources(), shown);
        drawable.setIsCached(true);
        view.setImageDrawable(drawable);
        drawable.setIsCached(false);
        assertFalse(shown.isRecycled());
        view.setImageDrawable(null);
        assertTrue(shown.isRecycled());

        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RecyclingBitmapDrawable kept = new RecyclingBitmapDrawable(context.getResources(), cached);
        kept.setIsCached(true);
        view.setImageDrawable(kept);
        view.setImageDrawable(null);
        assertFalse(cached.isRecycled());
        kept.setIsCached(false);
        assertTrue(cached.isRecycled());
    }

    private static Bitmap bitmapOfFirstRow(HandsetActivity grid) {
        ImageView image = ((GridView) grid.findViewById(R.id.news_list)).getChildAt(0).findViewById(R.id.image);
        assertFalse(image.getDrawable() instanceof RecyclingBitmapDrawable);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
