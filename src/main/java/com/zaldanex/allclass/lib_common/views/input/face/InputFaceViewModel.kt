/*
 * Loads the face bag list from CommonRepository and posts it to LiveData for observers; faceAction
 * reads the action from the latest value. Load errors are dropped, so on failure faceBag keeps its
 * old value. The nested Factory builds the ViewModel.
 */
package com.zaldanex.allclass.lib_common.views.input.face

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.beans.FaceBagBean
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import io.reactivex.functions.Consumer

class InputFaceViewModel : BaseViewModel() {

    val faceBag = MutableLiveData<FaceBagBean>()

    /**
     * Null until a load has succeeded.
     */
    val faceAction: ActionEntity?
        get() = faceBag.value?.action

    fun loadFaceBag() {
        // Because of the safe call, if compositeDisposable is null the request is never built or
        // subscribed.
        compositeDisposable?.add(
            CommonRepository
                .getFaceBagList()
                .subscribe(
                    faceBag::postValue,
                    ErrorIgnorer
                )
        )
    }

    // Load errors are ignored on purpose
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
        }
    }

    companion object {
        class Factory : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(InputFaceViewModel::class.java)) {
                    return InputFaceViewModel() as T
                }
                // Any other ViewModel class is rejected.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
