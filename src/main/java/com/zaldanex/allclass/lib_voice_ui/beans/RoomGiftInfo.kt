/*
 * Gson-mapped description of one room gift, which is also nested in gift tabs, bag results and
 * send results. Two instances are equal when their giftId matches, so lists and sets match gifts
 * by id rather than by object. The type field marks red packets through the two companion codes.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 房间礼物信息
 */
class RoomGiftInfo:Serializable {

    companion object {
        const val RAND_RED_PACKAGE = 3   //随机红包
        const val COMM_RED_PACKAGE = 2   //普通红包
    }

    constructor()

    /**
     * Builds an instance holding only an id. Because equals compares ids, such an instance can be
     * passed to indexOf or contains to find the full gift in a list.
     */
    constructor(giftId: Long) {
        this.giftId = giftId
    }

    // ID
    @SerializedName("id")
    var giftId:Long = 0

    // 名称
    @SerializedName("name")
    var giftName:String? = ""

    // 封面
    @SerializedName("cover")
    var giftIcon:String? = ""

    // 描述
    @SerializedName("desc")
    var giftDesc:String? = null

    // 礼物标签
    var label:String = ""

    @SerializedName("tag")
    var tag:String = ""

    // 礼物的类型
    @SerializedName("type")
    var giftType:Int = 0

    // 礼物价格
    @SerializedName("price")
    var giftPrice:Int = 0

    //货币
    @SerializedName("currency")
    var currency:Int = 0

    // 折扣
    @SerializedName("discount")
    var giftDiscount:Int = 0

    //礼物信息
    @SerializedName("info")
    var info:String=""

    @SerializedName("is_valid")
    var isValid:Boolean=true

    var status:Int = 0

    @SerializedName("alert_desc")
    var alertDesc:String?=null

    @SerializedName("y_location")
    var yLocation:Int = 50

    @SerializedName("is_universal")
    var isUniversal:Int=0

    @SerializedName("bag_prod_id")
    var bagProdId:Long = 0

    /**
     * Any other RoomGiftInfo with the same giftId is equal whatever its other fields hold, e.g.
     * gift 7 priced 10 equals gift 7 priced 20.
     */
    override fun equals(other: Any?): Boolean {
        if (null != other && other is RoomGiftInfo) {
            return other.giftId == this.giftId
        }

        return super.equals(other)
    }

    /**
     * Hashes giftId alone, so hash-based collections agree with equals.
     */
    override fun hashCode(): Int {
        return giftId.hashCode()
    }

    /**
     * 判断是否是红包
     */
    fun isRedPackage():Boolean{
        // True only for type 2 or 3. Any other type, including the default 0, is not a red packet.
        return this.giftType == COMM_RED_PACKAGE || this.giftType == RAND_RED_PACKAGE
    }

    fun isFastSendGift():Boolean{
        return true
    }

    @SerializedName("tab_id")
    var tabId:Int = 0

    @SerializedName("upgrade_progress")
    var upgradeProgressInfo: UpgradeProgress?=null

    @SerializedName("red_rand")
    var redRand: RandomRedInfo?=null

    @SerializedName("upgrade_list")
    var upgradeList:List<UpgradeGiftEntity>?=null

    @SerializedName("hit_stage")
    var hitStage:IntArray?=null
}
