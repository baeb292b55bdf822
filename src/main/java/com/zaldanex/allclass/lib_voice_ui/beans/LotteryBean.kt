/*
 * Gson-mapped reward entry; its type uses the 0/1 codes noted on the field.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class LotteryBean {
    @SerializedName("title")
    var title: String = ""

    /**
     * Has no annotation, so Gson fills it from the JSON key "id" by field name.
     */
    var id: Int = 0

    @SerializedName("count")
    var count: Int = 0

    //奖励类型 0-装饰品、1-破音符
    @SerializedName("type")
    var type: Int = 0

    @SerializedName("alter_desc")
    var alterDesc: String = ""
}
