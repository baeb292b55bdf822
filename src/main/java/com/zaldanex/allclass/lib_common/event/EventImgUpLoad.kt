package com.zaldanex.allclass.lib_common.event

/**
 * imgRatio stays 0f when the caller supplies no width-to-height ratio. type is the upload type
 * (UpLoadImgBean.type), so each screen takes only its own uploads.
 */
data class EventImgUpLoad(
    val url: String?,
    val isChat: Boolean = false,
    val imgRatio: Float = 0f,//图片宽高比
    val type: String? = null
)
