/*
 * Fetches the end-of-live summary for a live id and holds the latest result for the end screen to
 * observe. Failures are not stored; ErrorConsumer shows them as toasts.
 */
package com.zaldanex.allclass.lib_voice_ui.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.RecordEndInfo

class RecordEndViewModel : BaseViewModel() {

    private val recordEndInfoLiveData = MutableLiveData<RecordEndInfo>()

    /**
     * postValue lets the repository answer on any thread. The subscription is kept only if the
     * base class supplies a disposable container.
     */
    fun loadRecordEnd(liveId: String?) {
        compositeDisposable?.add(
            RoomRepository.endRecord(liveId).subscribe({
                recordEndInfoLiveData.postValue(it)
            }, ErrorConsumer)
        )
    }

    fun getRecordEndInfoLiveData(): MutableLiveData<RecordEndInfo> {
        return recordEndInfoLiveData
    }

    companion object {
        class Factory : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(RecordEndViewModel::class.java)) {
                    return RecordEndViewModel() as T
                }
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
