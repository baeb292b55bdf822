/*
 * Gives the playback URL of an upload along with an integer sequence.
 */
package com.zaldanex.allclass.lib_common.beans

data class UploadResult(val playUrl : String,val sequence: Int)
