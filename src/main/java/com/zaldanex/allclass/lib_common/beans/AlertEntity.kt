/*
 * Alert content with close and cancel flags that default to 1, plus an optional button list.
 */
package com.zaldanex.allclass.lib_common.beans

import java.util.ArrayList

class AlertEntity {
    var title = ""

    var content = ""

    var show_close = 1

    var cancelable = 1

    var btn_list: ArrayList<AlertBtnEntity>? = null
}
