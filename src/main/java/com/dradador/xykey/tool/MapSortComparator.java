/*
 * Orders maps by the String stored under "sort", ascending by String.compareTo, and places entries
 * whose sort value is "#" after all others.
 */
package com.dradador.xykey.tool;

import java.util.Comparator;
import java.util.Map;

public class MapSortComparator implements Comparator {

    /**
     * Each map must hold a non-null String under "sort", or a NullPointerException or
     * ClassCastException follows. For example, "a" against "#" gives -1. Comparison is
     * case-sensitive, so "B" sorts before "a".
     */
    public int compareBySort(Map<String,Object> m1, Map<String,Object> m2) {
        String s1 = (String) m1.get("sort");
        String s2 = (String) m2.get("sort");

        // entries sorted under "#" go last
        if ("#".equals(s1) && "#".equals(s2)) {
            return 0;
        } else if (s2.equals("#")) {
            return -1;
        } else if (s1.equals("#")) {
            return 1;
        } else {
            return s1.compareTo(s2);
        }
    }

    /**
     * compare two object and get the result
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBySort((Map<String,Object>) lhs,(Map<String,Object>) rhs);
    }
}
