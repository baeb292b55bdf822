/*
 * Title, current content and type for an edit page; type is TYPE_EDIT_NICK or TYPE_EDIT_SIGN.
 */
package com.belraren.xcy.usercenter.beans

class EditPageTypeBean {
    var title: String? = null
    var content: String? = null
    var type = 0

    companion object {
        /**
         * 昵称设置
         */
        const val TYPE_EDIT_NICK = 1

        /**
         * 签名设置
         */
        const val TYPE_EDIT_SIGN = 2
    }
}
