/*
 * Orders items by title, ignoring case, so "apple" sorts before "Banana"; titles are compared
 * untrimmed.
 */
package com.veldavel.xwidget_pro.util;

import java.util.Comparator;

final class TitleComparator implements Comparator {

    public int compareItems(FeedItem f, FeedItem s) {
        return f.getTitle().compareToIgnoreCase(s.getTitle());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems(((FeedItem)o1), (FeedItem)o2);
    }

}
