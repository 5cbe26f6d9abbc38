package com.elbenia.crnews;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler for an RSS feed: one NewsItem for each item element. Elements outside an item, such
 * as the channel's own title and description, are skipped.
 */
public class XMLHandler extends DefaultHandler {
    private final ArrayList<NewsItem> mItems = new ArrayList<NewsItem>();
    private NewsItem mCurrentItem = null;
    // SAX may hand one element's text over in several pieces, so they are gathered here.
    private final StringBuilder mText = new StringBuilder();

    public ArrayList<NewsItem> getXMLData() {
        return mItems;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        mText.setLength(0);
        if (NewsItem.KEY_ITEM.equals(qName)) mCurrentItem = new NewsItem();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (mCurrentItem == null) return;
        String text = mText.toString().trim();
        if (NewsItem.KEY_ITEM.equals(qName)) {
            mItems.add(mCurrentItem);
            mCurrentItem = null;
        } else if (NewsItem.KEY_TITLE.equals(qName)) {
            mCurrentItem.setTitle(text);
        } else if (NewsItem.KEY_DATE.equals(qName)) {
            mCurrentItem.setPubDate(text);
        } else if (NewsItem.KEY_AUTHOR.equals(qName)) {
            mCurrentItem.setAuthor(text);
        } else if (NewsItem.KEY_DESC.equals(qName)) {
            mCurrentItem.setDescription(text);
        } else if (NewsItem.KEY_CONTENT.equals(qName)) {
            mCurrentItem.setContent(text);
        }
    }
}
