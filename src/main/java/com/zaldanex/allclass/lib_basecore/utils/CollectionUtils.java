/*
 * Copies any collection into a new ArrayList presized to its element count, keeping the
 * collection's iteration order.
 */
package com.zaldanex.allclass.lib_basecore.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public static <T> List<T> copyToList (final Collection<T> srcCollection) {
        final List<T> result = new ArrayList<>(srcCollection.size());
        for (T src : srcCollection) {
            result.add(src);
        }
        return result;
    }
}
