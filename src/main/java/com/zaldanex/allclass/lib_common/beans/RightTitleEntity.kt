/*
 * Extends JumpAble with right-side title text and an icon string, both empty by default.
 */
package com.zaldanex.allclass.lib_common.beans

import com.zaldanex.allclass.lib_common.route.bean.JumpAble

class RightTitleEntity:JumpAble() {
    var  right_title = ""
    var right_icon = ""
}
