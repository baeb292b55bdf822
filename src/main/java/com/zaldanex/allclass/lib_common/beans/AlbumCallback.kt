/*
 * Album result carrying a type, a path and a cancel value that defaults to 0.
 */
package com.zaldanex.allclass.lib_common.beans

data class AlbumCallback(
    var type: Int,
    var path: String,
    var cancel: Int = 0
)
