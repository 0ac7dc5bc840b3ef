/*
 * Orders KeyEntry objects by their category int, lowest first, for sorting calls that take a raw
 * Comparator.
 */
package com.dradador.xykey.tool;

import java.util.Comparator;

import com.dradador.xykey.model.KeyEntry;

/**
 * this class is to sort the entry with there category
 */
public class CategoryComparator implements Comparator {

    /**
     * Compares rather than subtracts, so category values near the int limits cannot overflow. For
     * example, 3 against 7 gives -1.
     */
    public int compareByCategory(KeyEntry e1,KeyEntry e2) {
        int c1 = e1.getCategory();
        int c2 = e2.getCategory();
        if (c1 > c2) return 1;
        else if (c1 == c2) return 0;
        else return -1;
    }

    /**
     * compare two object and get the result
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        // Throws ClassCastException for any argument that is not a KeyEntry.
        return compareByCategory((KeyEntry)lhs,(KeyEntry)rhs);
    }
}
