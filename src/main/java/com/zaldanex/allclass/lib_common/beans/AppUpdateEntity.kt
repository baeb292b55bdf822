/*
 * Update info whose type defaults to 0, which equals NO_UPDATE; the constants run from 0 for no
 * update to 3 for a forced update.
 */
package com.zaldanex.allclass.lib_common.beans

class AppUpdateEntity {
    companion object {
        const val NO_UPDATE = 0
        const val NO_TIP_UPDATE = 1
        const val REC_UPDATE = 2
        const val FORCE_UPDATE = 3
    }
    var id = 0

    var type = 0

    var app_down = 1

    var url = ""

    var content = ""

    var version = ""
    var forceShowDialog = false
}
