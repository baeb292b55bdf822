/*
 * Starts a new live room from the values gathered before going live and exposes the created room
 * as an observable value. A failure becomes a message that is shown as a toast and also posted to
 * the base class's apiErrMsg, so a screen can react beyond the toast.
 */
package com.zaldanex.allclass.lib_voice_ui.record

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo

class RecordPrepareViewModel : BaseViewModel() {

    private val roomAnchorLiveData = ObservableValue<RoomAnchorInfo>()

    fun getRoomAnchorLiveData(): ObservableValue<RoomAnchorInfo> {
        return roomAnchorLiveData
    }

    /**
     * All arguments pass unchanged to RoomRepository.startLive; password may be null.
     */
    fun prepareRoom(
        title: String,
        coverId: Int,
        coverImg: String,
        type: String,
        password: String?,
        playType: String,
        feeType: Int
    ) {
        compositeDisposable?.add(
            RoomRepository.startLive(
                title,
                coverId,
                coverImg,
                type,
                password,
                playType,
                feeType
            ).subscribe({
                roomAnchorLiveData.postValue(it)
            }, {
                val errorMsg = ErrorHelper.getErrorMessage(it)
                // When ErrorHelper yields no message, nothing is toasted or posted.
                errorMsg?.let {
                    ToastUtil.showToast(it)
                    apiErrMsg.postValue(it)
                }
            })
        )
    }

    companion object {
        /**
         * The factory is open, so it can be subclassed; it returns a RecordPrepareViewModel for
         * that class or any supertype.
         */
        open class Factory : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(RecordPrepareViewModel::class.java)) {
                    return RecordPrepareViewModel() as T
                }
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
