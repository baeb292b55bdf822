/*
 * Avatar entry kept as Java-serializable data. Gson reads each JSON key under the field's own
 * name, except image_index, which comes from op_show.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MyAvatarItem : Serializable {
    var pfid: String? = null

    //头像id
    var avatar_id = 0

    //头像图片地址
    var image: String? = null

    //头像图片地址
    @SerializedName("op_show")
    var image_index: String? = null

    //头像描述
    var des: String? = null

    /**
     * rare keeps 0 when the JSON leaves it out.
     */
    var rare = 0

    //1:正常未装备、2：装备中，3，专属未获得，4.专属已获得
    var state = 0

    //，如果专属的状态，代表解锁的方式
    var mark: String? = null
}
