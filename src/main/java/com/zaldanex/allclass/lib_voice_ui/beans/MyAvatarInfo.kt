/*
 * JumpAble subclass with a default item, item list, ActionEntity and URL; with no annotations,
 * JSON keys must match these property names.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.bean.JumpAble

class MyAvatarInfo : JumpAble() {
    var default: MyAvatarItem? = null
    var faq_action: ActionEntity? = null
    var list: List<MyAvatarItem>? = null
    var achievement_url: String? = null
}
