/*
 * One user row for lists, read by Gson. Its ints default to 0 and most strings to empty, but
 * headimg starts out null.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem

class UserItemInfoBean {
    @SerializedName("follow_status")
    var followStatus = 0
    //是否在黑名单中
    @SerializedName("inblacklist")
    var inblacklist = 0
    @SerializedName("u_state")
    var uState = 0
    @SerializedName("headimg")
    var headimg: String? = null
    @SerializedName("nickname")
    var nickname: String? = ""
    @SerializedName("text_content")
    var textContent: String? = ""
    @SerializedName("descr")
    var sign: String? = ""
    /**
     * This field is not annotated, so Gson fills it only from a key named viewType. Otherwise it
     * stays 0 until code sets it.
     */
    var viewType = 0

    /**
     * The JSON key "new" is a Kotlin keyword, so the property takes another name.
     */
    @SerializedName("new")
    var newAdd = false

    @SerializedName("user_icon")
    var iconLabels: List<RichTextUIItem>? = null

    @SerializedName("pfid")
    var pfid = ""

    /**
     * This field is unannotated and defaults to false, so it is set only by a matching key or by
     * code.
     */
    var fromAddressList = false

    @SerializedName("u_grade_frame")
    var uGradeFrame : String = ""
}
