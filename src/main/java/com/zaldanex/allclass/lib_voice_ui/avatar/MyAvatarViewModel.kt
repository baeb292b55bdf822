/*
 * Loads the user's avatar info and switches the active avatar through RoomRepository. Results are
 * posted to two ObservableValue holders and failures to apiErrMsg as readable messages. Each
 * subscription is made inside compositeDisposable?.add, so when compositeDisposable is null the
 * request is never started.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar

import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.MyAvatarInfo
import com.zaldanex.allclass.lib_voice_ui.beans.MyAvatarItem

class MyAvatarViewModel : BaseViewModel() {
    private val avatarInfoLiveData: ObservableValue<MyAvatarInfo> = ObservableValue()

    fun useAvatar(item: MyAvatarItem) {
        compositeDisposable?.add(RoomRepository.useAvatar(item.avatar_id).subscribe({
            // Posts the item that was passed in, not data from the response, so observers receive
            // the avatar that was asked for.
            avatarItemLiveData.postValue(item)
        }, { e -> apiErrMsg.postValue(ErrorHelper.getErrorMessage(e)) }))
    }


    private val avatarItemLiveData: ObservableValue<MyAvatarItem> = ObservableValue()

    fun getAvatarInfoLiveData(): ObservableValue<MyAvatarInfo> {
        return avatarInfoLiveData
    }

    fun getAvatarItemLiveData(): ObservableValue<MyAvatarItem> {
        return avatarItemLiveData
    }

    fun loadAvatarInfo() {
        compositeDisposable?.add(RoomRepository.getMyAvatarInfo().subscribe({ info: MyAvatarInfo
            ->
            avatarInfoLiveData.postValue(info)
        }) { e: Throwable ->
            apiErrMsg.postValue(ErrorHelper.getErrorMessage(e))
        })
    }

}
