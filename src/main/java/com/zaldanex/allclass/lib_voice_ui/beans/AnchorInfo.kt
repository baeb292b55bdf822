package com.zaldanex.allclass.lib_voice_ui.beans

import com.zaldanex.allclass.lib_common.beans.UserEntity

/**
 * 房间主播信息
 */
class AnchorInfo : UserEntity()
