package com.elbenia.crnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.elbenia.crnews.legal.AcceptedTosStore;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Runs the app against the feed site's stand-in, which serves a fresh copy of stubs/site for
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected Path site;
    protected FeedServer server;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startSite() throws Exception {
        site = temp.getRoot().toPath();
        try (Stream<Path> files = Files.walk(Paths.get("stubs/site"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = site.resolve(Paths.get("stubs/site").relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else Files.copy(file, copy);
            }
        }
        server = new FeedServer(site).start();
        StartScreen.mNewsList = null;
        StartScreen.mNewsRSSList = null;
    }

    @After
    public void stopSite() {
        server.stop();
    }

    /** Runs the main looper, its clock in step with real time, until done holds. */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) run(20);
        assertTrue(done.getAsBoolean());
    }

    protected static void run(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }

    /** No network on the device, so the site can't be reached either. */
    protected void goOffline() {
        server.stop();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    protected void acceptTerms() {
        AcceptedTosStore.Companion.create(context).acceptTos();
    }

    protected void cacheFeeds(String news, String newsRss, long lastUpdate) {
        context.getSharedPreferences(StartScreen.PREFS_NAME, 0).edit()
                .putString(StartScreen.NEWS_FEED, news)
                .putString(StartScreen.NEWS_RSS_FEED, newsRss)
                .putLong(StartScreen.LAST_UPDATED, lastUpdate).commit();
    }

    protected String siteFile(String path) throws Exception {
        return new String(Files.readAllBytes(site.resolve(path)), "UTF-8");
    }

    /** Starts the splash and returns the screen it hands over to, or null when it hands over to none. */
    protected Intent startApp() throws InterruptedException {
        StartScreen splash = Robolectric.buildActivity(StartScreen.class).setup().get();
        runUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
