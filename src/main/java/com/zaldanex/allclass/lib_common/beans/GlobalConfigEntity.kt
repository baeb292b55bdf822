/*
 * Client-wide configuration parsed from JSON, covering the splash ad, home tabs, H5 paths, system
 * account, template images, country codes, city list and chat colors. Several fields carry
 * defaults, so values the JSON leaves out keep a usable value. getHomeTabShowList turns the tab
 * list into the list the home page shows.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

/**
 * 客户端全局配置
 */
class GlobalConfigEntity {
    @SerializedName("app_opening")
    var appOpening: OpenADData? = null  // 启动页广告内容集合
    @SerializedName("home_tab")
    var homeTabList: MutableList<HomeTabEntity>? = null  // 首页分类列表
    var html: HtmlPathEntity? = null  // H5地址章节
    var sys_account: ChatSysAccountEntity = ChatSysAccountEntity()  // 系统号
    @SerializedName("home_template_ic")
    var homeTemplateIconList: MutableList<String>? = null//房间模板类型图片
    @SerializedName("home_cell_bg2")
    var home_cell_bg: MutableList<String>? = null // 客户端房间模板ver2卡片背景
    /**
     * Defaults to a single CN entry with code 86; a JSON value replaces the whole list rather than
     * adding to it.
     */
    var country_codes: MutableList<PhoneAreaEntity>? = mutableListOf<PhoneAreaEntity>().apply {
        add(PhoneAreaEntity("CN", 86))
    }
    @SerializedName("tw_city_list")
    var twCityList: MutableList<CityList>? = null
    @SerializedName("chat_content_color")
    var chatContentColor: RoomChatContentColor? = null// 房间聊天的颜色配置

    /**
     * Returns a fresh list, so callers can change it without touching homeTabList; a null or empty
     * list yields one MurMur tab marked default=1 with its list url.
     */
    fun getHomeTabShowList(): MutableList<HomeTabEntity> {
        val tabList = mutableListOf<HomeTabEntity>()
        if (!homeTabList.isNullOrEmpty()) {
            tabList.addAll(homeTabList!!)
        } else {
            tabList.add(HomeTabEntity().apply {
                title = "MurMur"
                default = 1
                url = "voiceapp/home/list"
            })
        }
        return tabList
    }
}
