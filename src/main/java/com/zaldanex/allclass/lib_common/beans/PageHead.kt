/*
 * Wraps one page of list results with its paging counters.
 */
package com.zaldanex.allclass.lib_common.beans

open class PageHead<T> {
    var list:List<T>? = null
    var pindex = 0
    var pnum = 0
    var psize = 0
    var total = 0
    fun noHasMore(): Boolean {
        // For example, pindex 3 and pnum 3 give true.
        return this.pindex >= this.pnum
    }
}
