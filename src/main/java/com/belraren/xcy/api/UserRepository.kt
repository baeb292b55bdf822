package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.checkData
import com.zaldanex.allclass.lib_common.beans.base.checkDataWithRetmsg
import com.zaldanex.allclass.lib_common.net.ApiServiceFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Every call runs the request on the io scheduler and hands results to the main thread. Because
 * observeOn comes before map, the checkData or checkDataWithRetmsg step also runs on the main
 * thread.
 */
object UserRepository {
    /**
     * Created once, when the object is first used, and shared by every method here.
     */
    private val api = ApiServiceFactory.getService(ApiService::class.java)

    fun pullBlackUser(uuId: String, isBlack: Int) = api.pullBlackUser(uuId, isBlack)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkDataWithRetmsg() }

    /**
     * The API takes reason before liveId, so the argument order differs from this signature. An
     * omitted reason is sent as an empty string.
     */
    fun kickOutUserForever(uuId: String, liveId: Int, reason: String = "") =
        api.kickOutUserForever(uuId, reason, liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { result ->
                if (!result.isSuccessful()) {
                    // A failed result becomes an ApiException carrying ret_code. A null ret_msg is
                    // replaced by an empty string.
                    throw ApiException(result.ret_code, result.ret_msg ?: "")
                }
                // On success this emits the server message, not the response data.
                result.ret_msg ?: ""
            }

    fun getMyGuardGroupList(liveId: Int) = api.getMyGuardGroupList(liveId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }

    fun deleteExpireGuardGroup(uuid: String) = api.deleteExpireGuardGroup(uuid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkDataWithRetmsg() }

    /**
     * key may be null and is forwarded as is. All the other fields are required strings or ints.
     */
    fun modifySelfInfo(type: Int, content: String, key: String?, value: String, maleStatus: Int) =
        api.modifySelfInfo(
            type, content, key, value, maleStatus
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }

    fun saveOrDeleteVoice(type: Int, voiceKey: String, voiceId: Int) =
        api.saveOrDeleteVoice(type, voiceKey, voiceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }

    fun loginByThirdparty(type: Int, openId: String, guid: String) =
        api.loginByThirdparty(
            type, openId, guid
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun bindPhoneNumber(cellphone: String, code: String, openid: String) =
        api.bindPhoneNumber(cellphone, code, openid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { result ->
                if (!result.isSuccessful()) {
                    // A failed response becomes an ApiException with the server code. A missing
                    // message becomes an empty string.
                    throw ApiException(result.ret_code, result.ret_msg ?: "")
                }
                // Without data, fall back to a fresh instance made through the no-arg constructor
                result.data ?: runCatching {
                    // Any reflection failure is caught by runCatching and gives null instead of an
                    // exception.
                    Any::class.java.getDeclaredConstructor()?.run {
                        isAccessible = true
                        newInstance()
                    }
                }.getOrNull()
            }


    fun getVerifyCode(type: Int, phoneNumber: String) = api.getVerifyCodeOfSMS(type, phoneNumber)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkDataWithRetmsg() }


    fun setPassword(
        type: Int,
        password: String,
        number: String,
        code: String
    ) = api.setPassword(
        type, password, number, code
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }

    fun phoneLoginWithSms(number: String, code: String) =
        api.phoneLoginWithSMS(number, code).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    /**
     * offset and limit are passed straight to the server without range checks. The same holds for
     * the other paged lists below.
     */
    fun getMyFriendList(guid: String, offset: Int, limit: Int) =
        api.getMyFriendList(guid, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getFriendRoom() = api.getFriendRoom()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }

    fun getMyCenterInfo() = api.getMyCenterInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getNewsManageSwitch() = api.getNewsManageSwitch()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getMyFollowList(guid: String, offset: Int, limit: Int) =
        api.getMyFollowList(guid, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getMyFansList(guid: String, offset: Int, limit: Int) =
        api.getMyFansList(guid, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getMyBlackList(offset: Int, limit: Int) = api.getMyBlackList(offset, limit)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getRechargeDetail() = api.rechargeDetailInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun rechargeWeChatGetOrder(
        productId: String,
        errorHandled: Boolean = false
    ) = api.rechargeWeChatGetOrder(
        productId
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun rechargeAlipayGetOrder(
        productId: String,
        errorHandled: Boolean = false
    ) = api.rechargeAlipayGetOrder(
        productId
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    /**
     * This is fire-and-forget. Success and error are both swallowed, and the Disposable is
     * dropped, so the request cannot be cancelled. Any type other than 1 or 2 sends nothing.
     */
    fun rechargeOrderCallback(
        type: Int,
        productId: String,
        errorHandled: Boolean = false
    ) {
        // 1: WeChat Pay, 2: Alipay
        when (type) {
            // Uses the same endpoint as rechargeWeChatGetOrder but skips checkData, so a failure
            // result is never surfaced.
            1 -> api.rechargeWeChatGetOrder(
                productId
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })
            // Uses the same endpoint as rechargeAlipayGetOrder, with the same silent handling as
            // the WeChat branch.
            2 -> api.rechargeAlipayGetOrder(
                productId
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })
        }
    }

    fun getHomePage(uuid: String) = api.getUserHomeInfo(uuid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun setPrivateLettersSwitch(params: MutableMap<String, Int>) =
        api.setPrivateLettersSwitch(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }


    fun modifyUserInfo(params: MutableMap<String, String>) = api.modifyUserInfo(params)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getHomeFollowList(offset: Int, limit: Int) =
        api.getHomeFollowList(offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun setGuardBadgeInfo(uuid: String, status: Int) =
        api.setGuardBadgeInfo(uuid, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }


    fun changeBindCheck(type: Int, smsCode: String) =
        api.changeBindCheck(type, smsCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    /**
     * An omitted type is sent as an empty string. An explicit null is passed through to the API
     * unchanged.
     */
    fun searchUser(searchMsg: String, offset: Int, limit: Int, type: String? = "") =
        api.searchUser(searchMsg, offset, limit, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getAccountSafetyInfo() = api.getAccountSafetyInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun getDynamicList() = api.dynamicList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.checkData() }


    fun turnGuardGroupRenew(guardUid: String, timeType: Int) =
        api.turnGuardGroupRenew(guardUid, timeType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }


    fun phoneLoginWithPwd(cellphone: String, pwd: String) =
        api.phoneLoginWithPwd(cellphone, pwd)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    fun getLookedMeList(num: Int, pageSize: Int) =
        api.getLookedMeList(num, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }


    /**
     * The response and any error are discarded. The subscription is not kept, so it runs to
     * completion once started.
     */
    fun subscribeUpdates() {
        api.getRemindDialog()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }

    /**
     * Same fire-and-forget handling as subscribeUpdates: nothing is emitted to the caller.
     */
    fun syncUnreadCount(autoCheck: Boolean = false) {
        api.getAlertDialog()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }

}
