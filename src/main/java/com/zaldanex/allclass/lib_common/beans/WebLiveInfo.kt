/*
 * Plain holder of four mutable strings, all required at construction.
 */
package com.zaldanex.allclass.lib_common.beans

class WebLiveInfo(
    var pfid: String,
    var live_id: String,
    var live_key: String,
    var nickname: String
)
