/*
 * Lets the UI submit identity details and query certification status, with results exposed as
 * LiveData. Each method subscribes to an AuthenRepository Single and posts the mapped bean, or a
 * field of it, on success. On failure it posts ErrorHelper's message to the inherited apiErrMsg.
 * Every subscription is added to the inherited compositeDisposable so it can be disposed with it;
 * if that container is null, the subscription is not tracked. The nested factory builds the view
 * model for ViewModelProvider.
 */
package com.zaldanex.allclass.lib_voice_ui.zima

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_voice_ui.zima.bean.ZhiMaBean
import io.reactivex.functions.Consumer

class AuthenticationViewModel : BaseViewModel() {

    /**
     * 获取芝麻对接结果
     */
    val zhimaResult = MutableLiveData<ZhiMaBean>()

    fun requestIdentity(name: String, num: String) {
        // If the mapper returns null, RxJava turns that into an error, so the error consumer
        // receives it instead of zhimaResult.
        val d = AuthenRepository.requestIdentity(name, num)
                .subscribe(Consumer {
                    zhimaResult.postValue(it)
                }, Consumer {
                    apiErrMsg.postValue(ErrorHelper.getErrorMessage(it))
                })
        compositeDisposable?.add(d)
    }

    /**
     * Receives only the is_certify field of the status response, not the whole bean.
     */
    val certifyStatus = MutableLiveData<Int>()
    fun loadCertifyStatus() {
        val d = AuthenRepository.zhimaNotify()
                .subscribe(Consumer {
                    certifyStatus.postValue(it.is_certify)
                }, Consumer {
                    apiErrMsg.postValue(ErrorHelper.getErrorMessage(it))
                })
        compositeDisposable?.add(d)
    }

    companion object AuthenticationViewModelFactories {
        open class AuthenticationViewModelFactory : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // isAssignableFrom is true for this class or any of its supertypes, so requests
                // for a base type also get this view model.
                if (modelClass.isAssignableFrom(AuthenticationViewModel::class.java))
                    return AuthenticationViewModel() as T

                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
