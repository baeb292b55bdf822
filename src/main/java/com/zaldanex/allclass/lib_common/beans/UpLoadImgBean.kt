/*
 * Holds the settings for one image upload: a category string such as the companion constants, plus
 * a file path, camera and crop flags, an image ratio and a live id.
 */
package com.zaldanex.allclass.lib_common.beans

class UpLoadImgBean(type: String) {
    /**
     * The property is nullable although the constructor demands a value, so callers can clear it
     * after construction.
     */
    var type: String? = type
    var filePath: String? = ""
    var hintCamera = false
    var isNotCrop = false
    var imgRatio = 0f
    var liveId: String? = ""

    companion object {
        /**
         * 头像相关
         */
        const val UPLOAD_FACE = "face"
        /**
         * 房间封面
         */
        const val UPLOAD_COVER = "cover"
        /**
         * 聊天室图片
         */
        const val UPLOAD_CHAT_ROOM = "chatroom"
        /**
         * 用户图片
         */
        const val UPLOAD_USER = "user"
        /**
         * 表情
         */
        const val UPLOAD_STICKER = "sticker"
        /**
         * 声优卡片
         */
        const val UPLOAD_VOICE_CARD = "u_voice"
    }

    init {
        this.type = type
    }
}
