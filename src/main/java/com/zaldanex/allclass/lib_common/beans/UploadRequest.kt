/*
 * Names the file and the type string that go into an upload request.
 */
package com.zaldanex.allclass.lib_common.beans

data class UploadRequest(val filename : String,val type : String)
