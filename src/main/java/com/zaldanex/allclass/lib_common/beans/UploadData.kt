/*
 * Pairs an upload URL and a playback URL with the headers to send.
 */
package com.zaldanex.allclass.lib_common.beans

data class UploadData(
        val uploadUrl : String,
        val playUrl : String,
        val header: UploadHeader) {
}
