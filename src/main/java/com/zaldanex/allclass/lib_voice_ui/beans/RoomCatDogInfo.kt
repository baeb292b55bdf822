/*
 * Data holder extending JumpAble, with a url, grade limits, an open flag and bubble text.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.zaldanex.allclass.lib_common.route.bean.JumpAble

class RoomCatDogInfo:JumpAble() {
    var url:String=""
    var limit_grade_id:Int=0
    var limit_grade_lvl:Int=0
    var open:Int=0
    var bubble:String=""
}
