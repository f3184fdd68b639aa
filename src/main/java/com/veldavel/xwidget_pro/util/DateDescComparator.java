/*
 * Sorts feed items newest first by parsing each pubDate with the shared yyyy-MM-dd format from
 * PagedList.
 */
package com.veldavel.xwidget_pro.util;

import java.text.ParseException;
import java.util.Comparator;

final class DateDescComparator implements Comparator {

    public int compareItems(FeedItem first, FeedItem second) {
        try {
            // Negating reverses the ascending Date order; if either date fails to parse, control
            // falls through to 0 and the pair is treated as equal.
            return -PagedList.DATE_FORMAT.parse(first.getPubDate().trim()).compareTo(
                PagedList.DATE_FORMAT.parse(second.getPubDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems(((FeedItem)o1), (FeedItem)o2);
    }

}
