/*
 * Exercises the news app under Robolectric against the HTTPS server in `server`, which serves the
 * feed files under `site`. The splash screen (StartScreen) fetches two feeds, caches their raw
 * text and the fetch time in shared preferences, and hands both parsed lists to the grid in
 * HandsetActivity through the static lists on StartScreen. Offline cases come from goOffline. Slow
 * cases come from a socket on port 443 that accepts connections and never answers. Several tests
 * assign the static lists directly and then start the grid with no splash, so the grid shows
 * whatever those lists hold when it starts.
 */
package com.elbenia.crnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import feedserver.FeedServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

/**
 * Inherits context, server, site and the start, run, cache and network helpers used throughout.
 */
public class FeedsTest extends AppTestCase {

    @Test
    public void onlineStartFetchesParsesAndCachesBothFeeds() throws Exception {
        // Accepting the terms first makes the splash hand over to the grid rather than to the
        // terms screen.
        acceptTerms();
        // Taken before the fetch starts, so a LAST_UPDATED stamped during the fetch must be at
        // least this value.
        long before = System.currentTimeMillis();
        Intent next = startApp();
        // Each list's first title comes from a different feed file, which shows each list was
        // filled from its own feed.
        assertEquals("Winter season line-up announced", StartScreen.mNewsList.get(0).getTitle());
        assertEquals("Festival dates set for spring", StartScreen.mNewsRSSList.get(0).getTitle());
        SharedPreferences cache = context.getSharedPreferences(StartScreen.PREFS_NAME, 0);
        // The cache keeps each feed's text exactly as served: the news feed under NEWS_FEED and
        // the other feed under NEWS_RSS_FEED.
        assertEquals(siteFile("rss/news"), cache.getString(StartScreen.NEWS_FEED, null));
        assertEquals(siteFile("newsrss"), cache.getString(StartScreen.NEWS_RSS_FEED, null));
        assertTrue(cache.getLong(StartScreen.LAST_UPDATED, 0) >= before);

        server.stop(); // the grid takes both lists from the splash
        HandsetActivity grid = start(HandsetActivity.class, next);
        // 4 is the item count of both feeds together; with the server already stopped, every row
        // must come from the lists handed over.
        assertEquals(4, ((GridView) grid.findViewById(R.id.news_list)).getAdapter().getCount());
    }

    @Test
    public void cacheIsFetchedAgainOnlyAfterAnHour() throws Exception {
        // The cached copy differs from the served feed only in its first title, so the title read
        // back tells whether the list came from the cache or from the network.
        String cached = siteFile("rss/news").replace("Winter season line-up announced", "Cached headline");
        // 59 minutes old is still fresh, so the cached headline is shown and nothing is fetched.
        cacheFeeds(cached, siteFile("newsrss"), System.currentTimeMillis() - 59 * 60_000);
        startApp();
        assertEquals("Cached headline", StartScreen.mNewsList.get(0).getTitle());

        // 61 minutes old is stale, so the splash fetches again and the served title replaces the
        // cached one; the one-hour limit lies between the two cases.
        cacheFeeds(cached, siteFile("newsrss"), System.currentTimeMillis() - 61 * 60_000);
        startApp();
        assertEquals("Winter season line-up announced", StartScreen.mNewsList.get(0).getTitle());
    }

    @Test
    public void offlineStartWithCacheOffersToContinueOffline() throws Exception {
        acceptTerms();
        // A fetch time of 0 makes the cache stale, yet it can still be offered when the network is
        // down.
        cacheFeeds(siteFile("rss/news"), siteFile("newsrss"), 0);
        goOffline();
        StartScreen splash = Robolectric.buildActivity(StartScreen.class).setup().get();
        // Waits until the count of dialogs shown reaches 1, then takes that dialog.
        Dialog dialog = awaitDialog(1);
        assertEquals(context.getString(R.string.continue_offline), text(dialog, R.id.dialog_network_text));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_network_note).getVisibility());
        // The first button continues offline: the splash finishes and hands over to the grid,
        // which shows all four cached items.
        dialog.findViewById(R.id.button_one).performClick();
        runUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        HandsetActivity grid = start(HandsetActivity.class, next);
        assertEquals(4, ((GridView) grid.findViewById(R.id.news_list)).getAdapter().getCount());

        // A second splash shows a second dialog, hence the count of 2; its second button closes
        // the app without starting another screen.
        StartScreen again = Robolectric.buildActivity(StartScreen.class).setup().get();
        awaitDialog(2).findViewById(R.id.button_two).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void offlineStartWithoutCacheOnlyCloses() throws Exception {
        goOffline();
        StartScreen splash = Robolectric.buildActivity(StartScreen.class).setup().get();
        Dialog dialog = awaitDialog(1);
        assertEquals(context.getString(R.string.network_unavailable), text(dialog, R.id.dialog_network_text));
        // With nothing cached the second button is hidden, so the only choice left is to close.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_two).getVisibility());
        dialog.findViewById(R.id.button_one).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void slowUpdateOffersRetryWithALongerDeadline() throws Exception {
        acceptTerms();
        // Stops the server and holds port 443 so every fetch hangs.
        ServerSocket silent = silence();
        StartScreen splash = Robolectric.buildActivity(StartScreen.class).setup().get();
        // After 30 seconds on the main looper's clock the update has been given up and the failure
        // dialog is showing.
        idleFor(30);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.update_failed), text(dialog, R.id.dialog_network_text));
        assertEquals(context.getString(R.string.retry), text(dialog, R.id.button_one));
        assertEquals(context.getString(R.string.cancel), text(dialog, R.id.button_two));

        // Retry hides the dialog and waits again. It is still hidden 35 seconds later and shown
        // again by 40, so the second deadline is longer than 35 seconds and at most 40.
        dialog.findViewById(R.id.button_one).performClick();
        idleFor(35);
        assertFalse(dialog.isShowing());
        idleFor(5);
        assertTrue(dialog.isShowing());

        // Closing the silent socket frees port 443 for a new server, so the next retry succeeds
        // and the splash hands over to the grid.
        silent.close();
        server = new FeedServer(site).start();
        dialog.findViewById(R.id.button_one).performClick();
        runUntil(splash::isFinishing);
        assertEquals(HandsetActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slowUpdateWithCacheCanContinueAnyway() throws Exception {
        acceptTerms();
        cacheFeeds(siteFile("rss/news"), siteFile("newsrss"), 0);
        // try-with-resources closes the socket even if an assertion fails.
        try (ServerSocket silent = silence()) {
            StartScreen splash = Robolectric.buildActivity(StartScreen.class).setup().get();
            idleFor(30);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // With a cache, the second button offers to continue, and pressing it starts the grid
            // from the cached lists instead of just closing.
            assertEquals(context.getString(R.string.continue_anyway), text(dialog, R.id.button_two));
            dialog.findViewById(R.id.button_two).performClick();
            assertTrue(splash.isFinishing());
            assertEquals(HandsetActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void gridShowsBothFeedsNewestFirstWithCaptionAndAge() throws Exception {
        acceptTerms();
        HandsetActivity grid = start(HandsetActivity.class, startApp());
        GridView list = grid.findViewById(R.id.news_list);
        // The grid interleaves both feeds by publication time, newest first.
        assertEquals(Arrays.asList("Winter season line-up announced", "Festival dates set for spring",
                "Video: behind the scenes of the studio", "Archive opens its doors"), titles(list));
        // With a null convertView the adapter inflates a fresh row; the "Video: " prefix moves
        // from the title to the caption.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("behind the scenes of the studio", text(row, R.id.tv_title));
        assertEquals("Video", text(row, R.id.tvcaption));
        // The age text depends on the current time, so it is checked against the item's own
        // computation.
        assertEquals(((NewsItem) list.getAdapter().getItem(2)).getTimeDifference(), text(row, R.id.tv_pubdate));
    }

    @Test
    public void refreshFetchesBothFeedsAgainAndKeepsThePlace() throws Exception {
        acceptTerms();
        ActivityController<HandsetActivity> controller = Robolectric.buildActivity(HandsetActivity.class, startApp()).setup();
        GridView list = controller.get().findViewById(R.id.news_list);
        // a refresh that outlasts its screen, as on rotation, ends quietly
        ActivityController<HandsetActivity> gone = Robolectric.buildActivity(HandsetActivity.class, new Intent(context, HandsetActivity.class)).setup();
        // The refresh on the screen that is then destroyed keeps its progress dialog; after the
        // fetch has had time to finish, that dialog must be gone and nothing must fail.
        gone.get().findViewById(R.id.refresh_button).performClick();
        ProgressDialog dropped = (ProgressDialog) ShadowDialog.getLatestDialog();
        gone.pause().stop().destroy();
        for (int i = 0; i < 25; i++) run(20);
        assertFalse(dropped.isShowing());

        // Scrolls to position 1 so that the test can check the refresh keeps that place.
        list.setSelection(1);
        runUntil(() -> list.getFirstVisiblePosition() == 1);
        // Edits the served file in place; after the refresh the new title must sit at index 1,
        // where the old one was.
        Files.write(site.resolve("newsrss"), siteFile("newsrss").replace("Festival dates set for spring", "Festival moved to May").getBytes("UTF-8"));

        controller.get().findViewById(R.id.refresh_button).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        runUntil(() -> !progress.isShowing());
        assertEquals("Festival moved to May", titles(list).get(1));
        runUntil(() -> list.getFirstVisiblePosition() == 1);

        // Offline, a refresh only shows a toast: the latest dialog is still the earlier progress
        // dialog, so no new one opened.
        goOffline();
        controller.pause().resume();
        controller.get().findViewById(R.id.refresh_button).performClick();
        run(20);
        assertEquals(context.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedParsesIntoOneItemPerItemElement() throws Exception {
        // Two items: the first fills every field and carries an escaped ampersand and CDATA
        // bodies; the second has only a title. The channel's own title and description must not
        // turn into an item.
        String feed = "<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Channel</title>"
                + "<description>About</description><item><title>Cats &amp; dogs</title><author>Ann</author>"
                + "<pubDate>Tue, 15 Dec 2026 12:00:00 GMT</pubDate><description><![CDATA[<b>Short</b>]]></description>"
                + "<link>https://www.elbenia.com/1</link><content:encoded><![CDATA[<p>Long</p>]]></content:encoded>"
                + "</item><item><title>Second</title></item></channel></rss>";
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        XMLHandler handler = new XMLHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(feed)));
        List<NewsItem> items = handler.getXMLData();
        assertEquals(2, items.size());
        assertEquals("Cats & dogs", items.get(0).getTitle());
        assertEquals("Ann", items.get(0).getAuthor());
        assertEquals("Tue, 15 Dec 2026 12:00:00 GMT", items.get(0).getPubDate());
        // Markup inside CDATA comes back as plain text, unparsed.
        assertEquals("<b>Short</b>", items.get(0).getDespcription());
        assertEquals("<p>Long</p>", items.get(0).getContent());
        assertEquals("Second", items.get(1).getTitle());
        // A field missing from an item stays null.
        assertNull(items.get(1).getDespcription());
    }

    @Test
    public void mergeTakesTheNewerItemFirstAndTheRestInOrder() throws Exception {
        // Minutes stand for publication times: news at 50, 30, 10 and 5, the other feed at 40 and
        // 30.
        StartScreen.mNewsList = new ArrayList<>(Arrays.asList(dated("n50", 50), dated("n30", 30), dated("n10", 10), dated("n5", 5)));
        StartScreen.mNewsRSSList = new ArrayList<>(Arrays.asList(dated("r40", 40), dated("r30", 30)));
        // Started without the splash, the grid reads the two lists just assigned.
        HandsetActivity grid = start(HandsetActivity.class, new Intent(context, HandsetActivity.class));
        // Merging compares the heads of both lists: 50 beats 40, 40 beats 30, and r30 then ties
        // n30 and goes first. With the second list used up, the rest of the news list follows in
        // order.
        GridView list = grid.findViewById(R.id.news_list);
        // equal times put the RSS item first
        assertEquals(Arrays.asList("n50", "r40", "r30", "n30", "n10", "n5"), titles(list));
    }

    @Test
    public void ageTextGrowsFromSecondsToADate() {
        // A date one minute in the future still reads "1 sec ago".
        assertEquals("1 sec ago", item("", -60).getTimeDifference());
        // 31 is accepted because a second may pass between building the item and reading its age.
        assertTrue(item("", 30).getTimeDifference().matches("3[01] secs ago"));
        // Ages round down to whole units: 90 s gives 1 min, 3500 s gives 58 mins (58.3), and 7200
        // s gives 2 hrs.
        assertEquals("1 min ago", item("", 90).getTimeDifference());
        assertEquals("58 mins ago", item("", 3500).getTimeDifference());
        assertEquals("2 hrs ago", item("", 7200).getTimeDifference());
        assertEquals("1 day ago", item("", 86400).getTimeDifference());
        // Just under 8 days still counts in days; at 8 days the text becomes a month-and-day date
        // in the default locale, built from getTime in seconds.
        assertEquals("7 days ago", item("", 8 * 86400 - 100).getTimeDifference());
        NewsItem old = item("", 8 * 86400);
        assertEquals(new SimpleDateFormat("MMM dd").format(new Date(old.getTime() * 1000)), old.getTimeDifference());

        // an item with no date, or a date that does not parse, has no age
        NewsItem undated = new NewsItem();
        // With no pubDate, getTime is 0 and the age text is empty; an unparseable date gives the
        // same result.
        assertEquals(0, undated.getTime());
        assertEquals("", undated.getTimeDifference());
        undated.setPubDate("yesterday");
        assertEquals(0, undated.getTime());
        assertEquals("", undated.getTimeDifference());
    }

    @Test
    public void captionTellsVideoSiteAndNewsApart() throws Exception {
        StartScreen.mNewsList = new ArrayList<>(Arrays.asList(item("VIDEO: Trailer", 10), item("Site story", 30)));
        StartScreen.mNewsRSSList = new ArrayList<>(Arrays.asList(item("News story", 20), item("Last", 40)));
        HandsetActivity grid = start(HandsetActivity.class, new Intent(context, HandsetActivity.class));
        GridView list = grid.findViewById(R.id.news_list);
        View video = list.getAdapter().getView(0, null, list);
        assertEquals("Video", text(video, R.id.tvcaption));
        assertEquals("Trailer", text(video, R.id.tv_title));
        assertEquals("News", text(list.getAdapter().getView(1, null, list), R.id.tvcaption));
        assertEquals("Site", text(list.getAdapter().getView(2, null, list), R.id.tvcaption));
    }

    /** An item published the given number of seconds ago. */
    static NewsItem item(String title, long age) {
        // Writes dates in the feeds' RFC 822 style, in US English and GMT, so the app can parse
        // them back whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat("E',' dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        NewsItem item = new NewsItem();
        item.setTitle(title);
        // age is in seconds and is multiplied by 1000 before being subtracted from the current
        // time in milliseconds.
        item.setPubDate(format.format(new Date(System.currentTimeMillis() - age * 1000)));
        return item;
    }

    /** An item published at the given minute of one hour. */
    private static NewsItem dated(String title, int minute) {
        NewsItem item = new NewsItem();
        item.setTitle(title);
        // Every item shares one fixed day and hour, so only the minute orders them; %02d pads the
        // minute, so 5 becomes 05.
        item.setPubDate(String.format("Tue, 15 Dec 2026 12:%02d:00 GMT", minute));
        return item;
    }

    static List<String> titles(GridView list) {
        List<String> titles = new ArrayList<>();
        // Reads titles in adapter order, which is the order the grid shows them in.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((NewsItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    static String text(Object parent, int id) {
        // A Dialog is not a View, so the lookup goes through whichever one was passed; an unknown
        // id fails with a NullPointerException on getText.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs the tasks that fall due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Dialog awaitDialog(int shown) throws InterruptedException {
        // The count includes dialogs already dismissed, so the argument counts every dialog shown
        // so far in the test.
        runUntil(() -> ShadowDialog.getShownDialogs().size() == shown);
        return ShadowDialog.getLatestDialog();
    }

    /** The site takes connections and never answers. */
    private ServerSocket silence() throws Exception {
        // The server must stop before the plain socket can bind loopback port 443. The system then
        // accepts connections into the backlog of 50, and nothing ever reads from them or answers.
        server.stop();
        return new ServerSocket(443, 50, InetAddress.getLoopbackAddress());
    }
}
