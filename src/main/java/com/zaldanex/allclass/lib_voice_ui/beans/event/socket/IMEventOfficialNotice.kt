package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.OfficialNoticeInfo

/**
 *    desc : 官方公告内容
 */

class IMEventOfficialNotice : OfficialNoticeInfo()
