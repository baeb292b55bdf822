/*
 * Generic page of results with a main list and a recommend list; noHasMore is true once pindex
 * reaches pnum (pindex 3, pnum 3 gives true).
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

class HomeFollowEntity<T> {
    var psize: Int = 0
    var list: List<T>? = null
    var pindex: Int = 0
    var total: Int = 0
    var pnum: Int = 0
    var recommend: List<T>? = null
    fun noHasMore(): Boolean = pindex >= pnum
}
