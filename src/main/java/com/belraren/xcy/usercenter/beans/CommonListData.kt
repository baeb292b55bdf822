/*
 * Parameters for a shared list screen: titles, a type from the TYPE_ constants (fans, follows,
 * friends, viewers, blacklist, friend rooms) and an optional pfid.
 */
package com.belraren.xcy.usercenter.beans

class CommonListData {
    var title: String? = null
    var rightTitle: String? = null
    var type = 0

    //true表示从地址列表跳转过来，false表示从别处跳转
    var fromAddressList = false

    var pfid: String? = null

    companion object {
        const val TYPE_UNKNOWN = 0//未知的
        const val TYPE_FANS = 1//粉丝
        const val TYPE_FOLLOW = 2//关注
        const val TYPE_FRIEND = 3//好友
        const val TYPE_LOOKED = 4//谁看过我
        const val TYPE_BLACK = 5//黑名单

        //好友房
        const val TYPE_FRIEND_ROOM = 6
    }

}
