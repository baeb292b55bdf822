/*
 * One serializable rich-text element: text, icon or resource id, display ratio, a style value and
 * an optional action.
 */
package com.zaldanex.allclass.lib_common.beans

import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import java.io.Serializable

class RichTextUIItem : Serializable {
    var type: Int = -1
    var text_cr: String? = null
    var text: String? = null
    var icon: String? =null
    var res_id: Int = 0
    var ratio: Float = 1f
    var guard_style: Int = 0
    var action: ActionEntity? = null
}
