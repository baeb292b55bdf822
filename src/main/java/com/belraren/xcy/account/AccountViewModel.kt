/*
 * Backs the login and account flows. Each action sends one UserRepository request, subscribes to
 * it and adds the subscription to the inherited compositeDisposable. It then reports the outcome
 * by setting a LiveData field, often with a toast. Successful logins publish the user to userInfo
 * and pass the user id to PassportSDK. Profile, phone-binding and password results also write into
 * AuthSession. The country list is built once in init from the global config. selectedPhoneArea
 * recomputes the current area from that list and the saved or device region on every read.
 */
package com.belraren.xcy.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.beans.PhoneAreaEntity
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.usercenter.beans.ChangeBindData
import io.reactivex.functions.Consumer

// 登录viewmodel
class AccountViewModel : BaseViewModel() {
    //登录状态
    var loginStatus : MutableLiveData<Boolean> = MutableLiveData(false)
    //登录状态
    var passwordLoginStatus : MutableLiveData<Boolean> = MutableLiveData(false)
    //用户信息
    var userInfo : MutableLiveData<AuthUserEntity> = MutableLiveData()
    //是否发送验证码成功
    var sendCodeResult : MutableLiveData<Boolean> = MutableLiveData()
    //成功信息
    var successMessage : MutableLiveData<String> = MutableLiveData()
    //绑定类型
    var bindStatus : MutableLiveData<Int> = MutableLiveData()
    //换绑数据
    var changeBindResult : MutableLiveData<ChangeBindData> = MutableLiveData()

    //国家选择列表
    var countryOptions : ArrayList<OptionSelectEntity> = ArrayList()
    //选中国家
    val selectedPhoneArea : PhoneAreaEntity
        get() {
            // A region saved under "key_sel_regin" wins; when none is stored, the country of the
            // device locale is used instead.
            val value = VoiceSettings.getString(AppLifecycleTracker.instance.context, "key_sel_regin", "")
            var result = if (value.isNullOrEmpty()) AppLifecycleTracker.instance.context.resources.configuration.locale.country else value
            if (result.isNotEmpty()) {
                for (option in countryOptions) {
                    val entity = option.data
                    // Matching ignores case, so a stored "cn" matches an entry whose region is
                    // "CN". Options whose data is not a PhoneAreaEntity are skipped.
                    if (entity is PhoneAreaEntity && result.toLowerCase() == entity.region!!.toLowerCase()) {
                        return entity
                    }
                }
            }
            // With no match, the first option is used if it holds a PhoneAreaEntity. Only an empty
            // list, or a first option of another type, falls through to the fixed CN/86 area.
            if (countryOptions.isNotEmpty()) {
                val entity = countryOptions[0].data
                if (entity is PhoneAreaEntity) {
                    return entity
                }
            }
            return PhoneAreaEntity("CN", 86)
        }

    init {
        // Each configured country code is wrapped in an OptionSelectEntity with 10001. If
        // country_codes is null the list stays empty, and selectedPhoneArea then returns the CN/86
        // default.
        AppBootstrap.globalConfig.country_codes?.let {
            for (countryCode in it) {
                val select = OptionSelectEntity(10001, countryCode)
                countryOptions.add(select)
            }
        }
    }

    //记录选中国家
    fun saveSelectedRegion(entity: PhoneAreaEntity) {
        // Written under the same key that selectedPhoneArea reads, so later reads return this area
        // as long as its region is in the list.
        VoiceSettings.putValue(AppLifecycleTracker.instance.context, "key_sel_regin", entity.region)
    }

    //发送登录请求
    fun loginByType(loginType: Int, openid: String, accessToken: String) {
        // Because of the safe call, the request is neither built nor subscribed when
        // compositeDisposable is null. On success the login type is passed along with the user id,
        // which becomes an empty string for a null user. Only failure touches loginStatus.
        compositeDisposable?.add(
                UserRepository
                        .loginByThirdparty(loginType, openid, accessToken)
                        .subscribe(Consumer {
                            userInfo.setValue(it); PassportSDK.getInstance().userlogin(it?.userId ?: "",loginType )
                        }, Consumer {
                            loginStatus.setValue(false)
                            ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                        }))

    }

    /**
     * Joins the two parts with no separator; for example, 3 and "abc" give "3abc".
     */
    fun buildKey(prefix: Int, suffix: String): String {
        return "$prefix$suffix"
    }

    /**
     * On success, the response value itself is shown as the toast text; on failure, the mapped
     * error message is shown instead.
     */
    fun sendSmsCode(type: Int, phone: String) {
        compositeDisposable?.add(UserRepository
                .getVerifyCode(type,phone)
                .subscribe(Consumer {
                    sendCodeResult.setValue(true); ToastUtil.showToast(it)
                }, Consumer {
                    sendCodeResult.setValue(false); ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                }))
    }

    /**
     * Ignores modelClass and returns a new AccountViewModel on every call.
     */
    class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AccountViewModel() as T
        }
    }

    //手机验证码登录
    fun loginWithSmsCode(phone: String, code: String) {
        // Unlike loginByType, the passport call gets only the user id, and failure resets
        // passwordLoginStatus rather than loginStatus.
        compositeDisposable?.add(
                UserRepository
                        .phoneLoginWithSms(phone, code)
                        .subscribe(Consumer { userInfo.setValue(it); PassportSDK.getInstance().userlogin(it?.userId ?: "")}, Consumer {
                            passwordLoginStatus.setValue(false); ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                        }))
    }

  
    //手机密码登录
    fun loginWithPassword(phone: String, pwd: String) {
        // Failure only shows the error toast; no status LiveData changes.
        compositeDisposable?.add(
                UserRepository
                        .phoneLoginWithPwd(phone, pwd)
                        .subscribe(Consumer { userInfo.setValue(it);PassportSDK.getInstance().userlogin(it?.userId ?: "")}, ErrorReporter))
    }

    //保存注册资料 (头像, 昵称, 性别); 成功后会话不再是新用户
    fun saveProfile(type: Int, fields: String, headimg: String?, nickname: String, sex: Int) {
        // Session fields change only after the server accepts the edit. headimg is written only
        // when non-null, while nickname and sex (as text, so 1 becomes "1") are always written.
        // sendCodeResult serves as the success signal here, and a null or empty message shows no
        // toast.
        compositeDisposable?.add(UserRepository
                .modifySelfInfo(type, fields, headimg, nickname, sex)
                .subscribe(Consumer {
                    // updateProfile stores the whole session user, so the cleared flag is saved too.
                    AuthSession.authUser.is_new_user = 0
                    headimg?.let { url -> AuthSession.updateProfile("headimg", url, type) }
                    AuthSession.updateProfile("nickname", nickname, type)
                    AuthSession.updateProfile("sex", sex.toString(), type)
                    sendCodeResult.setValue(true); if (!it.isNullOrEmpty()) ToastUtil.showToast(it)
                }, ErrorLogger))
    }

    //绑定手机接口
    fun registerAccount(phone: String, code: String, tmpCode: String = "") {
        // Success records the phone in AuthSession and echoes the number through successMessage.
        // Failure sends the same error text to both apiErrMsg and a toast.
        compositeDisposable?.add(UserRepository
                .bindPhoneNumber(phone, code, tmpCode)
                .subscribe(Consumer { AuthSession.bindMobile(phone);successMessage.setValue(phone) }, Consumer {
                    apiErrMsg.setValue(ErrorHelper.getErrorMessage(it)); ToastUtil.showToast(ErrorHelper.getErrorMessage(it)); }))
    }

    //绑定账号
    //设置密码: type 1 code = 旧密码, 2 code = 登录的 tmp_auth_code, 3 code = 短信验证码且 cell = 手机号
    fun bindAccount(type: Int, pwd: String, code: String, cell: String = "") {
        // bindStatus carries the requested type on success and 0 on failure, so an observer can
        // tell which flow completed or that it failed.
        compositeDisposable?.add(
                UserRepository
                        .setPassword(type, pwd, code, cell)
                        .subscribe(Consumer { bindStatus.setValue(type) }, Consumer {
                            bindStatus.setValue(0)
                            apiErrMsg.setValue(ErrorHelper.getErrorMessage(it))
                            ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                        }))
    }

    //更换绑定状态
    fun fetchChangeBindData(smsCode: String) {
        // The check always uses type 4. On failure changeBindResult is set to null and
        // passwordLoginStatus to false.
        compositeDisposable?.add(
                UserRepository
                        .changeBindCheck(4, smsCode)
                        .subscribe(Consumer { changeBindResult.setValue(it); }, Consumer{
                            changeBindResult.setValue(null); passwordLoginStatus.setValue(false); ToastUtil.showToast(ErrorHelper.getErrorMessage(it)); }))
    }

    /**
     * Failure handler for saveProfile; it shows the mapped error as a toast and changes no
     * LiveData.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showToast(ErrorHelper.getErrorMessage(t))
        }
    }

    /**
     * Failure handler for loginWithPassword; like ErrorLogger, it only shows the mapped error as a
     * toast.
     */
    private object ErrorReporter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showToast(ErrorHelper.getErrorMessage(t))
        }
    }
}
