/*
 * Image viewer input: URL list, start index, background transparency and tracking id.
 */
package com.zaldanex.allclass.lib_common.beans

/**
 * 展示图片的入参类
 */
class ImageShowIntent {
    var imageList: ArrayList<String>? = null   // 图片的地址
    var imagePosition: Int = 0   //从第几张图片开始
    var bgTransparent: Boolean = false   // true为透明背景，false为黑色背景
    var pfid: String? = null   // 埋点
}
