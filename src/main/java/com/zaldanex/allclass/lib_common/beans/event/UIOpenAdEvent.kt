package com.zaldanex.allclass.lib_common.beans.event

import com.zaldanex.allclass.lib_common.beans.OpenADData

/**
 * @description: 开屏展示事件
 *
 */
data class UIOpenAdEvent(val openADData: OpenADData)
