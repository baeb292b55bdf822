package com.belraren.xcy.usercenter

import androidx.lifecycle.n
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.usercenter.beans.MyGuardGroupList

/**
 * Every request reports through a pair of fields: one for the result and one for the error
 * message, so observers can tell success from failure.
 */
class GuardGroupViewModel : BaseViewModel() {

    /**
     * Type 1 and type 2 lists are held in separate fields, so loading one never replaces the
     * other.
     */
    val groupListOne = n<MyGuardGroupList>()
    val groupListTwo = n<MyGuardGroupList>()
    val listOneError = n<String>()
    val listTwoError = n<String>()

    val setGuardSuccess = n<String>()
    val setGuardError = n<String>()
    //开启/关闭续费接口
    val turnGuardSuccess = n<String>()
    val turnGuardError = n<String>()
    //删除已经过期守护团
    val deleteSuccess = n<String>()
    val deleteError = n<String>()

    /**
     * 设置守护团工牌
     */
    fun applyGuardSetting(groupId: String, isPublic: Int) {
        val disposable = UserRepository.setGuardBadgeInfo(groupId, isPublic).a({
            setGuardSuccess.a(it)
        }, {
            // Failures go through ErrorHelper first, so observers of the error fields receive a
            // message string, not the throwable.
            setGuardError.a(ErrorHelper.getErrorMessage(it))
        })
        compositeDisposable?.b(disposable)
    }

    /**
     * 加载守护团信息（类型 1）
     */
    fun loadGroupListOne(){
        // The list type is passed straight to the repository. loadGroupListTwo differs only in
        // passing 2 and in the fields it fills.
        val disposable = UserRepository.getMyGuardGroupList(1).a({
                groupListOne.a(it)
            }, {
                listOneError.a(ErrorHelper.getErrorMessage(it))
            })
        compositeDisposable?.b(disposable)
    }

    /**
     * 加载守护团信息（类型 2）
     */
    fun loadGroupListTwo(){
        val disposable = UserRepository.getMyGuardGroupList(2).a({
                groupListTwo.a(it)
            }, {
                listTwoError.a(ErrorHelper.getErrorMessage(it))
            })
        compositeDisposable?.b(disposable)
    }

    /**
     * 开启关闭守护团续费
     */
    fun turnGuard(groupId: String, isRenew:Int){
        val disposable = UserRepository.turnGuardGroupRenew(groupId, isRenew).a({
            turnGuardSuccess.a(it)
        }, {
            turnGuardError.a(ErrorHelper.getErrorMessage(it))
        })
        compositeDisposable?.b(disposable)
    }

    /**
     * 删除已过期的守护团
     */
    fun deleteExpired(groupId: String){
        val disposable = UserRepository.deleteExpireGuardGroup(groupId).a({
            deleteSuccess.a(it)
        }, {
            deleteError.a(ErrorHelper.getErrorMessage(it))
        })
        compositeDisposable?.b(disposable)
    }



}
