/*
 * Gson-mapped personal center payload holding the signed-in user and two menu lists that are read
 * from separate keys; each stays null when its key is absent.
 */
package com.belraren.xcy.usercenter.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import java.io.Serializable

class MyCenterInfoBean : Serializable {
    @SerializedName("user")
    var user: AuthUserEntity? = null

    @SerializedName("menu_list")
    var menuList: List<MenuItemInfo>? = null

    @SerializedName("menu_items")
    var menuItems : List<MenuItemInfo>? = null
}
