/*
 * Orders cache rows (Object arrays) by one column: strings ascending ignoring case, numbers
 * descending.
 */
package com.veldavel.xwidget_pro.app;

import java.util.Comparator;

/**
 * used by sortBy()
 *
 */
class ColumnComparator implements Comparator {
    final int col;

    ColumnComparator(int sorting_column)
    {
        col = sorting_column;
    }

    public int compareRows(Object[] res, Object[] img) {
        Object v1;
        Object v2;
        v1 = res[col];
        v2 = img[col];
        if (v1 instanceof String) {
            return v1.toString().compareToIgnoreCase(v2.toString());
        } else if (v1 instanceof Number) {
            // Arguments are swapped so larger values come first, e.g. times 5 and 9 put 9 first.
            return ((Long) v2).compareTo((Long) v1);
        }
        // Any other type, including null, compares equal.
        return 0;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareRows((Object[]) arg0, (Object[]) arg1);
    }
}
