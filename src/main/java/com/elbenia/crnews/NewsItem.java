/*
 * Holds one feed entry as plain strings set by the parser, plus a numeric type, and derives
 * display values from them when asked. The date methods parse the stored pubDate text with an
 * English RFC 822 style pattern on every call. An item with no date, or one that does not parse,
 * yields 0 seconds or an empty age. The image helpers use a case-insensitive regex to pull the
 * first quoted img src out of HTML. The static pair work on any string, so a description can be
 * scanned and then stripped of its leading image.
 */
package com.elbenia.crnews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsItem {
    private String mTitle = null;
    private String mAuthor = null;
    private String mDescription = null;
    private String mContent = null;
    private String mPubDate = null;

    /**
     * Compared against TYPE_SITE and TYPE_NEWS by the row adapter; when never set it stays 0,
     * which equals TYPE_SITE.
     */
    private int mType;

    public static final int TYPE_SITE = 0;
    public static final int TYPE_NEWS = 1;

    /**
     * Element names of RSS item fields; KEY_CONTENT is the namespaced element that carries the
     * full body.
     */
    public static final String KEY_ITEM = "item";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE = "pubDate";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_LINK = "link";
    public static final String KEY_DESC = "description";
    public static final String KEY_GUID = "guid";
    public static final String KEY_CONTENT = "content:encoded";


    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getAuthor() {
        return this.mAuthor;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDespcription() {
        return this.mDescription;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getContent() {
        return this.mContent;
    }

    public void setPubDate(String pubdate) {
        this.mPubDate = pubdate;
    }

    public String getPubDate() {
        return this.mPubDate;
    }

    public void setNewsType(int type) {
        this.mType = type;
    }

    public int getNewsType() {
        return this.mType;
    }

    /*
     * get time in epoch
     * */
    public long getTime() {
        // A new formatter is made per call because SimpleDateFormat keeps parse state; Locale.US
        // makes day and month names parse as English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("E',' dd MMM yyyy HH:mm:ss z", Locale.US);

        Date date = null;
        try {
            if (mPubDate != null) date = sdf.parse(mPubDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        if (date == null) return 0;
        // Milliseconds are divided down to whole epoch seconds, truncating any fraction.
        return date.getTime() / 1000;
    }

    /*
     *  return string representing time difference between current and pubDate
     */
    public String getTimeDifference() {
        SimpleDateFormat sdf = new SimpleDateFormat("E',' dd MMM yyyy HH:mm:ss z", Locale.US);

        Date date = null;
        try {
            if (mPubDate != null) date = sdf.parse(mPubDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // an item with no date, or one that does not parse, shows no age
        if (date == null) return "";

        Date d = new Date();
        // Elapsed whole seconds; a pubDate in the future gives a negative value, which lands in
        // the first branch as "1 sec ago".
        long difference = (d.getTime() - date.getTime()) / 1000;
        date.toLocaleString();
        date.toGMTString();

        String ret;
        // Buckets end at 60 s, 1 hr, 1 day and 8 days. For example 5400 s is past 3600, so hr =
        // 5400/3600 = 1 and the text is "1 hr ago"; anything from eight days on falls through to a
        // short month-day date.
        if (difference < 60) {
            if (difference < 2) ret = "1 sec ago";
            else ret = difference + " secs ago";
        } else if (difference < 60 * 60) {
            int min = (int) (difference / 60);
            if (min < 2) ret = "1 min ago";
            else ret = min + " mins ago";
        } else if (difference < 60 * 60 * 24) {
            int hr = (int) (difference / 60 / 60);
            if (hr < 2) ret = "1 hr ago";
            else ret = hr + " hrs ago";
        } else if (difference < 60 * 60 * 24 * 8) {
            int day = (int) (difference / 60 / 60 / 24);
            if (day < 2) ret = "1 day ago";
            else ret = day + " days ago";
        } else {
            // No locale is given, so the month abbreviation follows the device's default locale.
            SimpleDateFormat ft = new SimpleDateFormat("MMM dd");
            ret = ft.format(date);
        }

        return ret;
    }

    public String getImageURLfromDescription() {
        if (mDescription != null) {
            // Group 1 captures the src value between quote characters, so an unquoted src does not
            // match and the method returns the empty string.
            String pattern = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

            Pattern p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(mDescription);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "";
    }

    public static String getImageURLfromDescription(String str) {
        if (str != null) {
            String pattern = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

            Pattern p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(str);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "";
    }

    public static String removeFirstImageURLfromDescription(String str) {
        if (str != null) {
            // Only the first image tag that is followed directly by two br tags is removed, so a
            // leading image with other spacing stays in place; null input returns null.
            String pattern = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*><br/><br/>";
            Pattern p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(str);
            return m.replaceFirst("");
        }
        return null;
    }

    @Override
    public String toString() {
        return "Item [title=" + mTitle + "\n author=" + mAuthor
                + "\n description=" + mDescription
                + "\n content=" + mContent
                + "\n pubDate=" + mPubDate + "]";
    }
}
