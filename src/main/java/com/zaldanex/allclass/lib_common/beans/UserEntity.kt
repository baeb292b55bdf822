/*
 * Models a user profile that Gson fills from the JSON keys named in each SerializedName, mapping
 * short server names such as pfid onto readable properties. Every field has a default, so a key
 * missing from the JSON leaves its empty string, zero or null in place. The class is open for
 * subclasses and Serializable, so Java serialization of an instance fails when a non-null
 * avatarAction or iconLabels holds objects that are not themselves serializable.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import java.io.Serializable

/**
 * 用户实体类
 */
open class UserEntity : Serializable {

    /**
     * 用户Id
     */
    @SerializedName("pfid")
    var userId = ""

    /**
     * 用户昵称
     */
    @SerializedName("nickname")
    var nickname = ""

    /**
     * 头像url
     */
    @SerializedName("headimg")
    var avatarUrl = ""

    /**
     * 个人主页挂件url
     */
    @SerializedName("u_grade_frame")
    var avatarFrame = ""

    /**
     * 性别 1：男 2：女
     */
    @SerializedName("sex")
    var gender = 0

    /**
     * 手机号
     */
    @SerializedName("mobile")
    var mobileNumber: String? = ""

    /**
     * 鸦币余额
     */
    @SerializedName("gold_balance")
    var balance = 0.0

    /**
     * 收益次数
     */
    @SerializedName("income")
    var income: Long = 0

    /**
     * 账号签名（个性签名）
     */
    @SerializedName("descr")
    var userSign = ""

    /**
     * 城市ID
     */
    @SerializedName("city_id")
    var cityId = ""

    /**
     * 城市名
     */
    @SerializedName("city_name")
    var cityNme = ""

    /**
     * 生日
     */
    @SerializedName("birthday")
    var birthday = ""

    /**
     * 会员等级id
     */
    @SerializedName("u_grade_id")
    var uGradeId = 0

    /**
     * 粉丝数
     */
    @SerializedName("fans_num")
    var fansCount = 0

    /**
     * 关注数
     */
    @SerializedName("follow_num")
    var followNum = 0

    /**
     * 是否激活
     */
    @SerializedName("is_sr")
    var isSR = 0

    /**
     * 用户通行证等级图标地址
     */
    @SerializedName("u_grade_icon")
    var uGradeIcon = ""

    /**
     * 是否绑定手机号
     */
    @SerializedName("is_bind_mobile")
    var isBindMobile = 0

    /**
     * 用户等级id
     */
    @SerializedName("u_grade_lvl")
    var uGradeLvl = 0

    /**
     * 是否为VIP会员
     */
    @SerializedName("vip_state")
    var vipState = 0

    /**
     * 用户等级
     */
    @SerializedName("user_exp")
    var userExp = 0

    /**
     * 直播状态
     */
    @SerializedName("live_state")
    var liveState = 0

    /**
     * 头像单帧图
     */
    @SerializedName("avatar_icon")
    var avatarImage: String? = ""

    /**
     * 头像WEBP
     */
    @SerializedName("avatar_webp")
    var avatarWebp: String? = ""

    /**
     * 头像Y记品牌图
     */
    @SerializedName("avatar_y_brand")
    var avatarYbrand = ""

    /**
     * 猫粮数量
     */
    @SerializedName("cat_food")
    var catFood: Long = 0

    /**
     * 头像框稀有度 0：无 1：普通 2：优秀 3：史诗 4：传说
     */
    @SerializedName("avatar_rare")
    var avatarRare: Int = 0

    /**
     * 历史观众数量（总观看人数）
     */
    @SerializedName("history_num")
    var historyNum: Int = 0

    /**
     * 头像动效（si和ts两份 , 看是什么手机调什么文件. 播放一次.）
     */
    @SerializedName("avatar_action")
    var avatarAction: ActionEntity? = null

    /**
     * Defaults to 0 when friend_num is absent.
     */
    @SerializedName("friend_num")
    var friendNum: Int = 0

    /**
     * Parsed from the user_icon array, and stays null rather than an empty list when the key is
     * missing.
     */
    @SerializedName("user_icon")
    var iconLabels: List<RichTextUIItem>? = null

    /**
     * The no-arg constructor lets Gson build instances that run the field initializers, so the
     * defaults above hold for absent keys.
     */
    constructor()
    /**
     * Turns a null id into an empty string, keeping userId non-null as its declared type requires.
     */
    constructor(userId: String?) {
        this.userId = userId ?: ""
    }
}
