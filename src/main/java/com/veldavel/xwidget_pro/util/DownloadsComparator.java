/*
 * Sorts feed items by their downloads value, highest first.
 */
package com.veldavel.xwidget_pro.util;

import java.util.Comparator;

final class DownloadsComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareItems(((FeedItem)o1), (FeedItem)o2);
    }
    public int compareItems(FeedItem f, FeedItem s) {
        // If the parsed counts are 5 and 12, the result is -5 + 12 = 7, so the second item sorts
        // first.
        return -StyleUtils.parseIntOrZero(f.getDownloads()) + StyleUtils.parseIntOrZero(s.getDownloads());

    }
}
