/*
 * Switch and hidden gift id, declared in the constructor; every parameter has a default, so Kotlin
 * also emits a no-arg constructor.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class LuckyWheelStatus(@SerializedName("status") var switch :Int = 0,// 开关：0-关闭，1-开启
                       @SerializedName("hide_gift_id") var hideGiftId :Int = 0 // 被隐藏的礼物(幸运球展示在礼物列表中则以改礼物占位展示)
)
