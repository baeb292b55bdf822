/*
 * ViewModel base that exposes an error-message LiveData and gathers Rx subscriptions in one
 * CompositeDisposable, which onCleared disposes.
 */
package com.zaldanex.allclass.lib_common.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel : ViewModel() {

    val apiErrMsg = MutableLiveData<String>()
    var compositeDisposable: CompositeDisposable? = null


    init {
        compositeDisposable = CompositeDisposable()
    }

    fun composite(disposable: Disposable) {
        compositeDisposable?.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        //清楚rx任务
        compositeDisposable?.clear()
        // Once disposed, any disposable later passed to composite is disposed immediately.
        compositeDisposable?.dispose()
    }
}
