/*
 * Pairs a title with an icon string for one list entry.
 */
package com.zaldanex.allclass.lib_common.beans

class VipRightsItem {
    var title: String = ""
    var icon: String = ""
}
