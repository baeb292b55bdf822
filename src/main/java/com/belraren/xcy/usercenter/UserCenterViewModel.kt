/*
 * Connects the user-center screens to UserRepository and RoomRepository, exposing each result as
 * an observable field that the UI watches. Each public method starts one request and adds its
 * subscription to the compositeDisposable inherited from BaseViewModel. On success, the method
 * writes to its own field. On failure, it writes ErrorHelper's text to apiErrMsg, and some success
 * paths also put the server's reply string there. The toggle calls (message switches, follow)
 * still publish a state on failure, so the UI can restore its control. Only searchUsers cancels an
 * earlier request, so repeated calls to the other methods may finish in any order.
 */
package com.belraren.xcy.usercenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_thirdparty.beans.WechatPayOrder
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.usercenter.beans.AccountSafetyInfo
import com.belraren.xcy.usercenter.beans.FollowResult
import com.belraren.xcy.usercenter.beans.NewsManageParams
import com.belraren.xcy.usercenter.beans.NewsManageSwitchBean
import com.belraren.xcy.usercenter.beans.NewsManageSwitchResult
import com.belraren.xcy.usercenter.beans.RechargeDetailInfo
import com.belraren.xcy.usercenter.beans.RechargeLangOrder
import com.belraren.xcy.usercenter.beans.UserCenterInfoBean
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class UserCenterViewModel:BaseViewModel() {
    /**
     * Set to true after any successful modifyUserInfo call, including field types that have no
     * local cache update.
     */
    val editSuccess=MutableLiveData<Boolean>()
    val rechargeDetail=MutableLiveData<RechargeDetailInfo>()
    val userCenterInfo = MutableLiveData<UserCenterInfoBean>()
    val newsManageResult = MutableLiveData<NewsManageSwitchResult>()
    val newsManageSwitch = MutableLiveData<NewsManageSwitchBean>()
    /**
     * Holds the pull value the caller sent, not a value from the server, and is written only on
     * success.
     */
    val pullBlackResult = MutableLiveData<Int>()
    /**
     * Written with postValue rather than value, unlike the other fields. Failures write the
     * reverted status here instead of leaving it unset.
     */
    val followResult = ObservableValue<FollowResult>()
    /**
     * Holds the type argument of the saveOrDeleteVoice call that succeeded, so one observer can
     * tell a save from a delete.
     */
    val saveOrDeleteResult = MutableLiveData<Int>()
    val userItemPage = MutableLiveData<PageHead<UserItemInfoBean>>()
    val wechatOrder = MutableLiveData<RechargeLangOrder<WechatPayOrder>>()
    val alipayOrder = MutableLiveData<RechargeLangOrder<String>>()
    val accountSafetyInfo = MutableLiveData<AccountSafetyInfo>()

    fun loadNewsManageSwitch(){
        compositeDisposable?.add(UserRepository.getNewsManageSwitch().subscribe(object :Consumer<NewsManageSwitchBean?>{
            override fun accept(t: NewsManageSwitchBean?) {
                newsManageSwitch.value=t
            }
        },object :Consumer<Throwable>{
            override fun accept(t: Throwable) {
                apiErrMsg.value=ErrorHelper.getErrorMessage(t)
            }
        }))
    }

    /**
     * Sends two entries: "field" names which attribute changes, and the same key carries the new
     * value. For example, ("nickname", "Bob") sends {field=nickname, nickname=Bob}.
     */
    fun modifyUserInfo(type:String,params:String,extra:String=""){
        val hashMap= hashMapOf<String,String>()
        hashMap["field"]=type
        hashMap[type]=params
        compositeDisposable?.add(UserRepository.modifyUserInfo(hashMap).subscribe(object :Consumer<Any?>{
            override fun accept(t: Any?) {
                // Mirrors the accepted change into the cached AuthSession user so other screens
                // see it without reloading. Types not listed below change nothing locally.
                val authUser=AuthSession.authUser
                when (type) {
                    "headimg" -> {
                        authUser.avatarUrl = params
                    }
                    "nickname" -> {
                        authUser.nickname = params
                    }
                    "sex" -> {
                        // The server takes the gender as a string, but the cached user holds it as
                        // an Int.
                        authUser.gender = params.toInt()
                    }
                    "birthday" -> {
                        authUser.birthday = params
                    }
                    "city" -> {
                        // City is the only type that uses extra; it becomes the cached city name
                        // alongside the id in params.
                        authUser.cityId = params
                        authUser.cityNme = extra
                    }
                    "descr" -> {
                        authUser.userSign = params
                    }
                }
                editSuccess.value=true
            }
        },object :Consumer<Throwable>{
            override fun accept(t: Throwable) {
                apiErrMsg.value=ErrorHelper.getErrorMessage(t)
            }
        }))
    }

    fun loadUserHome(userId:String){
        compositeDisposable?.add(UserRepository.getHomePage(userId)
            .subscribe(object : Consumer<UserCenterInfoBean?>{
                override fun accept(t: UserCenterInfoBean?) {
                    userCenterInfo.value=t
                }
            }
                ,object : Consumer<Throwable>{
                    override fun accept(t: Throwable) {
                        apiErrMsg.value=ErrorHelper.getErrorMessage(t)
                    }
                }))
    }

    /**
     * The published order carries a WechatPayOrder for the caller to pass on to the payment step;
     * this method only fetches it.
     */
    fun requestWechatRecharge(langSkuId:String){
        compositeDisposable?.add(UserRepository
            .rechargeWeChatGetOrder(langSkuId).subscribe(object :Consumer<RechargeLangOrder<WechatPayOrder>?>{
                override fun accept(t: RechargeLangOrder<WechatPayOrder>?) {
                    wechatOrder.value=t
                }
            },object : Consumer<Throwable>{
                override fun accept(t: Throwable) {
                    apiErrMsg.value=ErrorHelper.getErrorMessage(t)
                }
            }))
    }
    // The search in flight, cancelled when a new one starts so that its page can't arrive last.
    private var searchDisposable: Disposable? = null
    fun searchUsers(keyword: String, page: Int) {
        // CompositeDisposable.remove both detaches and disposes the previous search, so a slow
        // earlier page can no longer overwrite userItemPage.
        searchDisposable?.let { compositeDisposable?.remove(it) }
        // Every search asks for pages of 20 items within the "friend" scope. Each page replaces
        // the previous value in userItemPage rather than being appended here.
        compositeDisposable?.add(UserRepository.searchUser(
            keyword,
            page,
            20,
            "friend"
        ).subscribe(object : Consumer<PageHead<UserItemInfoBean>?> {
            override fun accept(t: PageHead<UserItemInfoBean>?) {
                userItemPage.value = t
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                apiErrMsg.value = ErrorHelper.getErrorMessage(t)
            }
        }).also { searchDisposable = it })
    }
    fun loadRechargeDetail(){
        compositeDisposable?.add(UserRepository.getRechargeDetail()
            .subscribe(object : Consumer<RechargeDetailInfo?>{
                override fun accept(t: RechargeDetailInfo?) {
                    rechargeDetail.value=t
                }
            }
                ,object : Consumer<Throwable>{
                    override fun accept(t: Throwable) {
                        apiErrMsg.value=ErrorHelper.getErrorMessage(t)
                    }
                }))
    }

    /**
     * expire defaults to 1 and is passed unchanged to the repository.
     */
    fun kickOutUser(userId: String, expire:Int=1) {
        compositeDisposable?.add(
            UserRepository.kickOutUserForever(userId, expire)
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String) {
                        // The server's success message goes through apiErrMsg, the same channel
                        // used for errors, so it is shown to the user.
                        apiErrMsg.value = t
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        apiErrMsg.value = ErrorHelper.getErrorMessage(t)
                    }
                })
        )
    }

    fun pullBlackUser(
        userId: String,
        pull: Int
    ) {
        compositeDisposable?.add(
            UserRepository.pullBlackUser(userId, pull)
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String) {
                        // Published only once the server accepts, so observers can update a
                        // block/unblock state from the value they requested.
                        pullBlackResult.value = pull
                        apiErrMsg.value = t
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        apiErrMsg.value = ErrorHelper.getErrorMessage(t)
                    }
                })
        )
    }

    /**
     * Unlike the WeChat order, the Alipay order payload is a plain String.
     */
    fun loadAlipayOrder(langSkuId:String){
        compositeDisposable?.add(UserRepository.rechargeAlipayGetOrder(langSkuId)
            .subscribe(object : Consumer<RechargeLangOrder<String>?>{
                override fun accept(t: RechargeLangOrder<String>?) {
                    alipayOrder.value=t
                }
            },object : Consumer<Throwable>{
                override fun accept(t: Throwable) {
                    apiErrMsg.value=ErrorHelper.getErrorMessage(t)
                }
            }))
    }
    fun loadAccountSafety(){
        compositeDisposable?.add(UserRepository.getAccountSafetyInfo().subscribe(object :Consumer<AccountSafetyInfo?>{
            override fun accept(t: AccountSafetyInfo?) {
                accountSafetyInfo.value=t
            }
        },object :Consumer<Throwable>{
            override fun accept(t: Throwable) {
                apiErrMsg.value=ErrorHelper.getErrorMessage(t)
            }
        }))
    }

    /**
     * Sends a one-entry map keyed by the switch's param name. On success it publishes the
     * requested status. On failure it publishes a guessed previous state: 1 reverts to 0, and any
     * other value reverts to 1 (so 0→1 and 2→1).
     */
    fun setNewsManageSwitch(param: NewsManageParams, status: Int) {
        compositeDisposable?.add(UserRepository.setPrivateLettersSwitch(
            mutableMapOf(
                param.param to status
            )
        ).subscribe(object : Consumer<String> {
            override fun accept(t: String) {
                newsManageResult.value = NewsManageSwitchResult(param, status)
                apiErrMsg.value = t
            }

        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                val rollbackStatus = if (status == 1) 0 else 1
                newsManageResult.value = NewsManageSwitchResult(param, rollbackStatus)
                apiErrMsg.value = ErrorHelper.getErrorMessage(t)
            }
        }))
    }

    /**
     * Same request as setNewsManageSwitch, but the caller names the state to publish on failure.
     * Use this when the switch values are not just 0 and 1.
     */
    fun setNewsManageSwitchWithRollback(param: NewsManageParams, status: Int, rollbackStatus: Int) {
        compositeDisposable?.add(UserRepository.setPrivateLettersSwitch(
            mutableMapOf(
                param.param to status
            )
        ).subscribe(object : Consumer<String> {
            override fun accept(t: String) {
                newsManageResult.value = NewsManageSwitchResult(param, status)
                // The server reply is surfaced to the user as a message, as in
                // setNewsManageSwitch.
                apiErrMsg.value = t
            }

        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                newsManageResult.value = NewsManageSwitchResult(param, rollbackStatus)
                apiErrMsg.value = ErrorHelper.getErrorMessage(t)
            }
        }))
    }

    /**
     * followStatus is sent to followRoomUser as the type. The same value, paired with userId, is
     * what observers receive on success.
     */
    fun followRoom(userId: String, followStatus: Int) {
        compositeDisposable?.add(
            RoomRepository.followRoomUser(
                toUid = userId, type = followStatus
            )
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String) {
                        followResult.postValue(FollowResult(userId, followStatus))
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // 请求失败时回传相反的关注状态
                        val newStatus = if (followStatus == 1) 2 else 1
                        followResult.postValue(FollowResult(userId, newStatus))
                        apiErrMsg.value = ErrorHelper.getErrorMessage(t)
                    }
                })
        )
    }

    /**
     * voiceUrl and duration default to empty and 0, presumably for calls that need no upload data.
     */
    fun saveOrDeleteVoice(type: Int, voiceUrl: String = "", duration: Int = 0) {
        compositeDisposable?.add(
            UserRepository.saveOrDeleteVoice(type, voiceUrl, duration)
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String) {
                        saveOrDeleteResult.value = type
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        apiErrMsg.value = ErrorHelper.getErrorMessage(t)
                    }
                })
        )
    }

    companion object {
        /**
         * Lets ViewModelProvider build UserCenterViewModel, which takes no constructor arguments.
         */
        class ViewModelFactory:ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // Accepts UserCenterViewModel or any type it can be assigned to. The cast to T is
                // unchecked, and any other requested class throws IllegalArgumentException.
                if (modelClass.isAssignableFrom(UserCenterViewModel::class.java)) {
                    return UserCenterViewModel() as T
                } else {
                    throw IllegalArgumentException("Unknown ViewModel class")
                }
            }

        }
    }
}
