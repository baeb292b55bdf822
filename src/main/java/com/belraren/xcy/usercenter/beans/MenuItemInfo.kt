/*
 * Serializable, Gson-mapped menu entry holding an icon, title, ActionEntity, badge type, badge
 * version, slanted flashText and rich-text subText. type defaults to -1 when the JSON omits it,
 * which falls outside the 0 to 3 values its comment lists. badgeVer lets an unchanged number badge
 * stay hidden.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import java.io.Serializable

class MenuItemInfo : Serializable {
    companion object {
        //设置
        const val MENU_TYPE_SETTING = 6
    }

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("action")
    var action: ActionEntity? = null

    //0不显示 1 黄色NEW 2金币 3房卡
    @SerializedName("type")
    var type = -1


    @SerializedName("badgeVer")
    //表示数字红点的版本号，数字相同，不再提示
    var badgeVer = 0

    //斜着显示的花哨文字
    @SerializedName("flashText")
    var flashText: String? = null

    @SerializedName("subText")
    var subText: MutableList<RichTextUIItem>? = null
}
