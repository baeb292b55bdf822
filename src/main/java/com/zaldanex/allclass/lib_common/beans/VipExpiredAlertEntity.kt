/*
 * Adds a status, a day count and an optional list of rights items to JumpAble.
 */
package com.zaldanex.allclass.lib_common.beans

import com.zaldanex.allclass.lib_common.route.bean.JumpAble

class VipExpiredAlertEntity:JumpAble() {
    var status: Int = 0
    var day: Int = 0
    var list: ArrayList<VipRightsItem>? = null
}
