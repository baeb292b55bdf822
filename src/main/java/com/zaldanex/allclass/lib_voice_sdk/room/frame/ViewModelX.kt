package com.zaldanex.allclass.lib_voice_sdk.room.frame

import androidx.lifecycle.ViewModel

/**
 * jetPack中ViewModel的扩展
 */
abstract class ViewModelX(val bundle: RoomFrame) : ViewModel()
