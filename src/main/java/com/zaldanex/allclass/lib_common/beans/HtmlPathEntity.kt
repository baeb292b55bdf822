/*
 * Stores relative H5 page paths and turns each into a full URL by putting the H5 domain from
 * DomainManager in front. Some paths come from configuration as var fields, while the FAQ,
 * agreement and account paths are fixed val values. Every getter goes through getEntireUrl and
 * falls back to an empty string.
 */
package com.zaldanex.allclass.lib_common.beans

import com.zaldanex.allclass.lib_common.net.DomainManager

class HtmlPathEntity {
    var home_rank_url: String? = ""  // 排行榜路径
    var hour_rank_url: String? = ""  // 小时榜地址
    var subscribe_guard_url: String? = ""  // 订阅开通守护地址
    var cat_food_record_url: String? = ""  // 猫粮记录
    var dress_up: String? = ""  // 装扮路径
    var exchange_url: String = ""  // 兑换页面地址
    val service_url: String = "/html/app/FAQ/index.html?type=service"
    val privacy_url: String = "/html/app/FAQ/index.html?type=Privacy"
    val regulations_url: String = "/html/app/FAQ/index.html?type=regulations"
    /**
     * Empty, so getAccountDelUrl returns an empty string.
     */
    val account_del_url: String = ""
    val start_agree_url: String = "/faq/index.html?type=loginagree&show_title=0"

    companion object {

        /**
         * Returns null when the domain prefix or the path is empty, so a missing domain never
         * yields a bare relative path; prefix "H" with path "/p" gives "H/p".
         */
        fun getEntireUrl(path: String?): String? {
            val prefix = DomainManager.getH5Domain()
            return if (prefix.isNotEmpty() && !path.isNullOrEmpty()) {
                prefix + path
            } else null
        }
    }

    fun getHomeRankUrl(): String {
        return getEntireUrl(home_rank_url) ?: ""
    }

    fun getHourRankUrl(): String {
        return getEntireUrl(hour_rank_url) ?: ""
    }

    fun getAvatarDressUrl(): String {
        return getEntireUrl(dress_up) ?: ""
    }

    fun getExchangeUrl(): String {
        return getEntireUrl(exchange_url) ?: ""
    }

    fun getServiceUrl(): String {
        return getEntireUrl(service_url) ?: ""
    }

    fun getPrivacyUrl(): String {
        return getEntireUrl(privacy_url) ?: ""
    }

    fun getRegulationsUrl(): String {
        return getEntireUrl(regulations_url) ?: ""
    }

    fun getAccountDelUrl(): String {
        return getEntireUrl(account_del_url) ?: ""
    }

    fun getStartAgreeUrl(): String {
        return getEntireUrl(start_agree_url) ?: ""
    }

    fun getCatFoodRecordUrl():String{
        return getEntireUrl(cat_food_record_url) ?: ""
    }
    fun getSubscribeGuardUrl():String{
        return getEntireUrl(subscribe_guard_url) ?: ""
    }

}
