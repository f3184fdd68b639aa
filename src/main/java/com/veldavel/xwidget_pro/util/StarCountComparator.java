/*
 * Orders items ascending by the last index of character code 9733 in the rating string; if the
 * character is absent the index is -1, so that item sorts first.
 */
package com.veldavel.xwidget_pro.util;

import java.util.Comparator;

final class StarCountComparator implements Comparator {

    public int compareItems(FeedItem first, FeedItem second) {
        return (first.getRating().lastIndexOf(9733) - second
            .getRating().lastIndexOf(9733));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems(((FeedItem)o1), (FeedItem)o2);
    }

}
