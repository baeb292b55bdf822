/*
 * Wraps one shared ApiService for account, social, guard-group, login and recharge requests. Most
 * methods return the service's stream, with the request subscribed on the IO scheduler and results
 * observed on the Android main thread. The response is then mapped through checkData,
 * checkDataWithRetmsg or a named mapper, so the caller gets the mapped value or an error.
 * rechargeOrderCallback, checkVipExpireRemind and checkAppUpdate subscribe themselves and hand
 * results to consumers instead of returning a stream. Apart from the service handle, no state is
 * kept.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.checkData
import com.zaldanex.allclass.lib_common.beans.base.checkDataWithRetmsg
import com.zaldanex.allclass.lib_common.net.ApiServiceFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UserRepository {
    /**
     * UserRepository is a Kotlin object, so this handle is created once, when the object is first
     * used, and then shared by every method.
     */
    private val api = ApiServiceFactory.getService(ApiService::class.java)

    /**
     * Gives Java callers a static field for the singleton alongside UserRepository.INSTANCE; both
     * refer to the same object.
     */
    @JvmField
    val instance = this

    /**
     * subscribeOn moves the request onto the IO scheduler, and observeOn makes map and everything
     * after it run on the main thread, so an error raised by checkDataWithRetmsg reaches the
     * subscriber there.
     */
    fun pullBlackUser(uuId: String, isBlack: Int) = api.setBlacklist(uuId, isBlack)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkDataWithRetmsg() }

    /**
     * action goes to the server's action field; an omitted liveId is sent as an empty string.
     */
    fun kickOutUserForever(uuId: String, action: Int, liveId: String = "") =
        api.kickUser(uuId, liveId, action)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { result ->
                if (!result.isSuccessful) {
                    // Throwing inside map turns a failed result into an error signal for the
                    // subscriber; the ApiException carries ret_code and the message, with a null
                    // message replaced by an empty string.
                    throw ApiException(result.ret_code, result.ret_msg ?: "")
                }
                // On success the emitted value is the server message (empty when absent), not the
                // response data.
                result.ret_msg ?: ""
            }

    /**
     * liveId is an Int here, while kickOutUserForever takes it as a String.
     */
    fun getMyGuardGroupList(liveId: Int) = api.getMyGuardGroup(liveId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }

    fun deleteExpireGuardGroup(anchorPfid: String) = api.deleteGuard(anchorPfid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkDataWithRetmsg() }

    /**
     * All five values go to updateUserInfo in this order; key may be null and is passed through as
     * null.
     */
    fun modifySelfInfo(type: Int, content: String, key: String?, value: String, maleStatus: Int) =
        api.updateUserInfo(
            type, content, key, value, maleStatus
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }

    fun saveOrDeleteVoice(type: Int, voiceUrl: String, duration: Int) =
        api.setVoice(type, voiceUrl, duration)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }

    /**
     * Uses the same AuthUserCacheMapper as phoneLoginWithSms and phoneLoginWithPwd, so all three
     * login paths turn the answer into a value the same way.
     */
    fun loginByThirdparty(type: Int, openId: String, guid: String) =
        api.loginThirdParty(
            type, openId, guid
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(AuthUserCacheMapper)


    fun bindPhoneNumber(cellphone: String, code: String, tmpCode: String) =
        api.bindMobile(cellphone, code, tmpCode).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { result ->
                if (!result.isSuccessful) {
                    // Same failure check as in kickOutUserForever, but success emits the response
                    // data rather than its message.
                    throw ApiException(result.ret_code, result.ret_msg ?: "")
                }
                // Without data, fall back to a fresh instance made through the no-arg constructor
                result.data ?: runCatching {
                    // runCatching wraps the reflection, so a missing or failing constructor yields
                    // null from getOrNull instead of an error signal.
                    Any::class.java.getDeclaredConstructor()?.run {
                        // Lifts access checks so that a non-public constructor can still be
                        // invoked.
                        isAccessible = true
                        newInstance()
                    }
                }.getOrNull()
            }


    fun getVerifyCode(type: Int, phoneNumber: String) = api.sendSmsCode(type, phoneNumber)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkDataWithRetmsg() }


    /**
     * cell defaults to an empty string, so callers that omit it still pass a value to setPassword.
     */
    fun setPassword(
        type: Int,
        pwd: String,
        code: String,
        cell: String = ""
    ) = api.setPassword(
        type, pwd, code, cell
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }

    fun phoneLoginWithSms(number: String, code: String) =
        api.loginBySms(number, code).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(AuthUserCacheMapper)


    /**
     * offset and limit are passed unchanged, with no checks here, the same paging pattern as
     * getMyFollowList, getMyFansList and getMyBlackList.
     */
    fun getMyFriendList(guid: String, offset: Int, limit: Int) =
        api.getFriendList(guid, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getFriendRoom() = api.getMyRoomList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }

    fun getMyCenterInfo() = api.getMyCenter()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getNewsManageSwitch() = api.getNewsManageSwitch()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getMyFollowList(guid: String, offset: Int, limit: Int) =
        api.getFollowList(guid, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getMyFansList(guid: String, offset: Int, limit: Int) =
        api.getFansList(guid, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getMyBlackList(offset: Int, limit: Int) = api.getBlacklist(offset, limit)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getRechargeDetail() = api.getProductList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    /**
     * The order answer starts the WeChat payment (WechatRechargeMapper); errorHandled is handed on
     * as the payment's from-action flag.
     */
    fun rechargeWeChatGetOrder(
        productId: String,
        errorHandled: Boolean = false
    ) = api.createWechatOrder(
        productId
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(WechatRechargeMapper(errorHandled))


    /**
     * Works like rechargeWeChatGetOrder, with errorHandled given to AlipayRechargeMapper; that
     * mapper runs on the main thread because observeOn comes before map.
     */
    fun rechargeAlipayGetOrder(
        productId: String,
        errorHandled: Boolean = false
    ) = api.createAlipayOrder(
        productId
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(AlipayRechargeMapper(errorHandled))


    /**
     * Orders the product and starts its payment (route 42). This is fire-and-forget: the
     * Disposable is dropped, so the request cannot be cancelled; a failed order reports a payment
     * error. Any type other than 1 or 2 sends nothing.
     */
    fun rechargeOrderCallback(
        type: Int,
        productId: String,
        errorHandled: Boolean = false
    ) {
        // 1: WeChat Pay, 2: Alipay
        when (type) {
            // Uses the same endpoint as rechargeWeChatGetOrder; the server's failure code goes to
            // the payment error.
            1 -> api.createWechatOrder(
                productId
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(WechatPayResultConsumer(errorHandled), PayFailureConsumer)
            // Uses the same endpoint as rechargeAlipayGetOrder, with the same handling as the
            // WeChat branch.
            2 -> api.createAlipayOrder(
                productId
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AlipayPayResultConsumer(errorHandled), PayFailureFallbackConsumer)
        }
    }

    fun getHomePage(uuid: String) = api.getHomePage(uuid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    /**
     * The whole map of Int values is sent in one call, and the answer goes through
     * checkDataWithRetmsg, whereas modifyUserInfo below uses checkData.
     */
    fun setPrivateLettersSwitch(params: Map<String, Int>) =
        api.setSysSettings(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }


    fun modifyUserInfo(params: Map<String, String>) = api.editUserInfo(params)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getHomeFollowList(offset: Int, limit: Int) =
        api.getHomeFollow(offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun setGuardBadgeInfo(badgeName: String, badgeStyle: Int) =
        api.editGuardInfo(badgeName, badgeStyle)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }


    /**
     * Maps through checkData, unlike getVerifyCode, which uses checkDataWithRetmsg.
     */
    fun changeBindCheck(type: Int, smsCode: String) =
        api.checkSmsCode(type, smsCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    /**
     * type defaults to an empty string but is nullable, so an explicit null is also passed through
     * to searchUsers.
     */
    fun searchUser(searchMsg: String, offset: Int, limit: Int, type: String? = "") =
        api.searchUsers(searchMsg, offset, limit, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getAccountSafetyInfo() = api.getAccountSafetyInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getDynamicList() = api.getFollowDynamicList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    /**
     * autoRenew is sent as an Int together with anchorPfid, the same key deleteExpireGuardGroup
     * takes.
     */
    fun turnGuardGroupRenew(anchorPfid: String, autoRenew: Int) =
        api.operateGuard(anchorPfid, autoRenew)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }


    fun phoneLoginWithPwd(cellphone: String, pwd: String) =
        api.loginByPassword(cellphone, pwd)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(AuthUserCacheMapper)


    /**
     * Paging here uses num and pageSize rather than offset and limit; both go to getVisitRecords
     * unchanged.
     */
    fun getLookedMeList(num: Int, pageSize: Int) =
        api.getVisitRecords(num, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    /**
     * A VIP expiry alert in the answer is routed (1007); errors are discarded. The subscription is
     * not kept, so it runs to completion once started.
     */
    fun checkVipExpireRemind() {
        // Because observeOn precedes subscribe, VipExpireRouteConsumer and ErrorIgnoreConsumer
        // both run on the main thread.
        api.getRemindDialog()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(VipExpireRouteConsumer, ErrorIgnoreConsumer)
    }

    /**
     * The update answer is routed to the update prompt (1006); forceShowDialog true (the user asked)
     * shows it even for a manual or ignored update. Nothing is emitted to the caller.
     */
    fun checkAppUpdate(forceShowDialog: Boolean = false) {
        // doOnSuccess runs AppUpdateConsumer before the empty success callback; unlike
        // checkVipExpireRemind, errors go to ErrorLogConsumer rather than being ignored.
        api.getAlertDialog()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(AppUpdateConsumer(forceShowDialog))
            .subscribe({ }, ErrorLogConsumer)
    }

}
