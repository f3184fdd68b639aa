/*
 * Turns an XML feed of item elements into a PagedList of FeedItem objects, optionally keeping only
 * one numeric category. parseFile opens a stream for parseStream, and parseString builds its own
 * parser; both routes end in the private parse loop that builds the items. A failure during setup
 * gives null, while an error inside the loop still returns the items collected so far.
 */
package com.veldavel.xwidget_pro.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedParser {

    /**
     * Returns null if the file cannot be opened. The finally block closes the stream after
     * parseStream has finished with it.
     */
    public static PagedList parseFile(File file, int category) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return parseStream(in, category);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static PagedList parseStream(InputStream stream, int category) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, "UTF-8");
            return parse(parser, category);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param category 负数:所有分类,否则为特定分类
     */
    public static PagedList parseString(String s, int category) {
        // Null or empty text gives null, the same result as any exception below.
        if (s == null || "".equals(s)) {
            return null;
        }
        PagedList paged = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // The string is encoded to UTF-8 bytes to match the encoding passed to the parser.
            parser.setInput(new ByteArrayInputStream(s.getBytes("UTF-8")), "UTF-8");
            paged = parse(parser, category);
        } catch (Exception e) {
        }
        return paged;
    }

    private static PagedList parse(XmlPullParser parser, int category) {
        // item is non-null only between an opening and a closing item tag. Child tags are read
        // only while it is set, so tags with the same names outside an item are ignored.
        FeedItem item = null;
        PagedList paged = new PagedList();
        try {
            int eventType = parser.getEventType();

            // Continue parsing document until reach the END_DOCUMENT event.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();

                switch (eventType) {

                case XmlPullParser.START_TAG:
                    // Create a new FeedItem obect
                    if ("item".equalsIgnoreCase(tag)) {
                        item = new FeedItem();
                    }
                    // Retrieve the next tag and filed out the FeedItem object.
                    else if (item != null) {
                        if (tag.equals("title")) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() call at the bottom of the loop moves past the
                            // element without handling it again.
                            item.setTitle(parser.nextText());
                        } else if (tag.equals("link")) {
                            item.setLink(parser.nextText().trim());
                        } else if (tag.equals("img")) {
                            item.setImage(parser.nextText());
                        } else if (tag.equals("author")) {
                            item.setAuthor(parser.nextText());
                        } else if (tag.equals("description")) {
                            item.setDescription(parser.nextText());
                        } else if (tag.equals("pubDate")) {
                            item.setPubDate(parser.nextText());
                        } else if (tag.equals("category")) {
                            item.setCategory(parser.nextText());
                        }else if (tag.equals("preview")) {
                            item.setPreview(parser.nextText());
                        }else if (tag.equals("updated")) {
                            item.setUpdated(parser.nextText());
                        }else if (tag.equals("rating")) {
                            item.setRating(parser.nextText());
                        }else if (tag.equals("size")) {
                            item.setSize(parser.nextText());
                        }else if (tag.equals("downloads")) {
                            item.setDownloads(parser.nextText());
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // The FeedItem object is built backed. Now add the
                    // FeedItem to the Collection
                    if ("item".equalsIgnoreCase(tag) && item != null) {
                        // A missing or non-numeric category makes parseInt throw, which leaves -1.
                        // With category 3, an item with "3" is kept and one with "x" or no
                        // category is dropped; a negative category keeps both.
                        int itemCategory = -1;
                        try {
                            itemCategory = Integer.parseInt(item.getCategory());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (category < 0 || itemCategory == category) {
                            paged.addItem(item);
                        }
                        // Once cleared, child tags that follow the closing item tag are ignored
                        // until the next item opens.
                        item = null;
                    }
                    break;
                }

                // Advance to next XML event.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached even after a caught parse error, so the result here is never null.
        return paged;
    }
}
