/*
 * Holds the two asynchronous results for the live-end screen and starts the repository calls that
 * produce them. Each call subscribes to a stream from RoomRepository and adds its Disposable to
 * compositeDisposable from BaseViewModel. Results are posted to ObservableValue fields that
 * LiveEndFragment observes.
 */
package com.zaldanex.allclass.lib_voice_ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import io.reactivex.functions.Consumer

class LiveEndViewModel : BaseViewModel() {

    /**
     * Only ever posted true, after a successful follow. A failure leaves it unchanged and shows
     * the error message as a toast instead.
     */
    val followState = ObservableValue<Boolean>()

    /**
     * On failure an empty list is posted, so observers handle it exactly like an empty response.
     */
    val recommendData = ObservableValue<List<MixBlockData>>()

    companion object {
        class ViewModelFactory : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // The check passes only when modelClass is LiveEndViewModel or one of its
                // supertypes. Any other class fails require with "Unknown ViewModel class".
                require(modelClass.isAssignableFrom(LiveEndViewModel::class.java)) { "Unknown ViewModel class" }
                @Suppress("UNCHECKED_CAST")
                return LiveEndViewModel() as T
            }
        }
    }

    fun followRoom(roomId: String, userId: String) {
        val disposable =
            RoomRepository.followRoomUser(roomId, userId, 1)
                .subscribe(Consumer {
                    followState.postValue(true)
                }, Consumer<Throwable> {
                    ToastUtil.showToast(it.message)
                })
        // The safe call means the subscription is not tracked if compositeDisposable is null.
        compositeDisposable?.add(disposable)
    }

    fun loadRecommend(liveId: String) {
        val disposable = RoomRepository.getLiveEndRecommendations(liveId)
            .subscribe(Consumer {
                recommendData.postValue(it)
            }, Consumer {
                recommendData.postValue(arrayListOf())
            })
        // Like followRoom, each call adds a new subscription. Repeated calls each post their own
        // result.
        compositeDisposable?.add(disposable)
    }
}
