/*
 * Wraps an optional VIP expiry alert that stays null when none is given.
 */
package com.zaldanex.allclass.lib_common.beans

class AppRemindDialogEntity {
    var vip_expire_alert:VipExpiredAlertEntity? = null
}
