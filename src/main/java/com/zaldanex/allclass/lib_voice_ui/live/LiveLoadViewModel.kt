/*
 * Loads a room's detail for entry and exposes the room and any failure as two separate observable
 * values. enterRoom first reports the entry source to PassportSDK, then requests the detail. It
 * tags the room with that source through ActionFromConsumer before subscribers see it, then posts
 * either the room or the error. updateOfficialNotice later patches the loaded room in place.
 */
package com.zaldanex.allclass.lib_voice_ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo

class LiveLoadViewModel : BaseViewModel() {

    private val roomAnchorLiveData = ObservableValue<RoomAnchorInfo>()
    private val errorLiveData = ObservableValue<Throwable>()

    fun getRoomAnchorLiveData(): ObservableValue<RoomAnchorInfo> {
        return roomAnchorLiveData
    }

    fun getErrorLiveData(): ObservableValue<Throwable> {
        return errorLiveData
    }

    /**
     * Success and failure go to different holders, so an error never replaces the last posted
     * room.
     */
    fun enterRoom(libId: String, id: String, actionFrom: String) {
        PassportSDK.getInstance().enterRoomFrom(actionFrom)
        // The request is subscribed even when there is no disposable container to hold it
        val disposable = RoomRepository.getRoomDetail(libId, id, actionFrom)
            .doOnSuccess(ActionFromConsumer(actionFrom)).subscribe({
                roomAnchorLiveData.postValue(it)
            }, {
                errorLiveData.postValue(it)
            })
        compositeDisposable?.add(disposable)
    }

    // Copies the official notice of a fresh room info onto the one already loaded
    fun updateOfficialNotice(roomAnchorInfo: RoomAnchorInfo?) {
        roomAnchorInfo?.let {
            // Nothing changes when the incoming info, the held room or the new notice is null, and
            // no new value is posted.
            roomAnchorLiveData.value?.let { it2 ->
                it.officialNotice?.let {
                    it2.officialNotice = it
                }
            }
        }

    }

    companion object {
        class Factory : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // isAssignableFrom also matches supertypes such as ViewModel, so those requests
                // also get a LiveLoadViewModel.
                if (modelClass.isAssignableFrom(LiveLoadViewModel::class.java)) {
                    return LiveLoadViewModel() as T
                }
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
