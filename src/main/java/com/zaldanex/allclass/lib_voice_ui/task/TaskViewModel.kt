/*
 * Loads the daily task list and claims task awards through RoomRepository. It publishes the
 * results to LiveData that TaskFragment observes. Subscriptions go into the inherited
 * compositeDisposable, and when that is null no request is made.
 */
package com.zaldanex.allclass.lib_voice_ui.task

import androidx.lifecycle.MutableLiveData

import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskEntity
import com.zaldanex.allclass.lib_voice_ui.beans.TaskAwardEntity

class TaskViewModel : BaseViewModel() {

    val dailyTaskData = MutableLiveData<DailyTaskEntity>()

    val awardData = MutableLiveData<TaskAwardEntity?>()


    fun loadDailyTask(paramValue: String) {
        compositeDisposable?.apply {
            add(
                RoomRepository.fetchDailyTaskList(paramValue)
                    .subscribe({

                        dailyTaskData.value = it

                    }, {

                        // A list failure is reported through the shared apiErrMsg, not through
                        // dailyTaskData.
                        apiErrMsg.value = ErrorHelper.getErrorMessage(it)

                    })
            )
        }
    }


    fun loadAward(templateId: Int) {
        compositeDisposable?.apply {
            add(
                RoomRepository.getTaskAward(templateId)
                    .subscribe({

                        // The user's food total is updated before observers see the award.
                        AuthSession.updateCatFood(it.user_cat_food)

                        awardData.value = it
                    }, {

                        // Posting null tells the fragment to stop loading without showing the
                        // banner; the error itself appears as a toast.
                        awardData.value = null

                        ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                    })
            )
        }
    }



}
