/*
 * Contract for uploading the image at a path, with optional upload data.
 */
package com.zaldanex.allclass.lib_common.callback2

import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean

interface ImageUploader {
    fun uploadImage(path: String?, uploadBean: UpLoadImgBean?=null)
}
