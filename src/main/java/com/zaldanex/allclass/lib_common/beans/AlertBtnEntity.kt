/*
 * Adds a button title to the jump data inherited from JumpAble.
 */
package com.zaldanex.allclass.lib_common.beans

import com.zaldanex.allclass.lib_common.route.bean.JumpAble

class AlertBtnEntity : JumpAble() {
    var title = ""
}
