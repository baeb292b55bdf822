/*
 * Banner item on top of BaseBannerData whose user, tab, room, config and chat parts may each be
 * null.
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

import com.zaldanex.allclass.lib_common.beans.BaseBannerData
import com.zaldanex.allclass.lib_common.beans.HomeRoomInfo
import com.zaldanex.allclass.lib_common.beans.UserEntity

open class MixBlockData : BaseBannerData() {
    var user: UserEntity? = null
    var tab: MixTab? = null
    /**
     * SlideRoomViewModel and SlideVoiceManager read liveId, liveKey and rtcConf from this field to
     * enter and match rooms.
     */
    var room: HomeRoomInfo? = null
    var config: MixBlockConfig? = null

    var chat: MixChatEntity? = null
}
