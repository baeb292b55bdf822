/*
 * Wraps an optional app update entry that stays null when none is given.
 */
package com.zaldanex.allclass.lib_common.beans

class AppAlertDialogEntity {
    var app_update:AppUpdateEntity? = null
}
