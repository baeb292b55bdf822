/*
 * Exposes guard-group operations to a screen as LiveData. Each public method subscribes to one
 * UserRepository call and sends the outcome to a matching pair of fields: the result goes to a
 * success LiveData, and a failure goes through ErrorHelper to an error-message LiveData. The two
 * group lists are fetched with types 1 and 2 and kept in separate pairs, so both can be observed
 * independently. Every subscription is added to the base class's compositeDisposable so it can be
 * disposed along with the view model.
 */
package com.belraren.xcy.usercenter

import androidx.lifecycle.MutableLiveData
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.usercenter.beans.MyGuardGroupList

class GuardGroupViewModel : BaseViewModel() {

    /**
     * Hold the results of getMyGuardGroupList(1) and getMyGuardGroupList(2); failures of those
     * calls go to listOneError and listTwoError.
     */
    val groupListOne = MutableLiveData<MyGuardGroupList>()
    val groupListTwo = MutableLiveData<MyGuardGroupList>()
    val listOneError = MutableLiveData<String>()
    val listTwoError = MutableLiveData<String>()

    val setGuardSuccess = MutableLiveData<String>()
    val setGuardError = MutableLiveData<String>()
    //开启/关闭续费接口
    val turnGuardSuccess = MutableLiveData<String>()
    val turnGuardError = MutableLiveData<String>()
    //删除已经过期守护团
    val deleteSuccess = MutableLiveData<String>()
    val deleteError = MutableLiveData<String>()

    /**
     * 设置守护团工牌
     */
    fun applyGuardSetting(badgeName: String, badgeStyle: Int) {
        // The success and error callbacks assign value directly, and LiveData.setValue only works
        // on the main thread, so these callbacks must run there.
        val disposable = UserRepository.setGuardBadgeInfo(badgeName, badgeStyle).subscribe({
            setGuardSuccess.value = it
        }, {
            setGuardError.value = ErrorHelper.getErrorMessage(it)
        })
        // Tracking the disposable lets the view model's composite cancel the request if it is
        // still running when it is cleared.
        compositeDisposable?.add(disposable)
    }

    /**
     * 加载守护团信息（类型 1）
     */
    fun loadGroupListOne(){
        val disposable = UserRepository.getMyGuardGroupList(1).subscribe({
                groupListOne.value = it
            }, {
                listOneError.value = ErrorHelper.getErrorMessage(it)
            })
        compositeDisposable?.add(disposable)
    }

    /**
     * 加载守护团信息（类型 2）
     */
    fun loadGroupListTwo(){
        val disposable = UserRepository.getMyGuardGroupList(2).subscribe({
                groupListTwo.value = it
            }, {
                listTwoError.value = ErrorHelper.getErrorMessage(it)
            })
        compositeDisposable?.add(disposable)
    }

    /**
     * 开启关闭守护团续费
     */
    fun turnGuard(anchorPfid: String, autoRenew:Int){
        val disposable = UserRepository.turnGuardGroupRenew(anchorPfid, autoRenew).subscribe({
            turnGuardSuccess.value = it
        }, {
            turnGuardError.value = ErrorHelper.getErrorMessage(it)
        })
        compositeDisposable?.add(disposable)
    }

    /**
     * 删除已过期的守护团
     */
    fun deleteExpired(anchorPfid: String){
        val disposable = UserRepository.deleteExpireGuardGroup(anchorPfid).subscribe({
            deleteSuccess.value = it
        }, {
            deleteError.value = ErrorHelper.getErrorMessage(it)
        })
        compositeDisposable?.add(disposable)
    }



}
