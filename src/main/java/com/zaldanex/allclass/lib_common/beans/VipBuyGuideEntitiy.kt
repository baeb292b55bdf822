/*
 * Holds a title, a tip, an image with its caption text and an optional button list.
 */
package com.zaldanex.allclass.lib_common.beans

class VipBuyGuideEntitiy {
    var title: String = ""
    var tip: String = ""
    var img: String = ""
    var img_txt: String = ""
    var btn_list: ArrayList<AlertBtnEntity>? = null
}
