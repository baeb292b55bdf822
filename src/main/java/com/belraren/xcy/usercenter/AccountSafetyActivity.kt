/*
 * Shows and edits account security state: identity verification, password, bound phone, and
 * account deletion. fetchPageData asks the view model to load account safety info, and the
 * observer registered in addListener repaints the rows from it. Clicks either start other
 * activities or route ActionEntity objects through the shared route parser. Before leaving for a
 * flow that can change the account, a click sets needRefresh. onResume then reloads once on return
 * and clears the flag. The phone row is first drawn from AuthSession in onCreate and later
 * overwritten by the loaded info.
 */
package com.belraren.xcy.usercenter

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.beans.AuthenticateIntentBean
import com.belraren.xcy.R
import com.belraren.xcy.account.ChangeBindActivity
import com.belraren.xcy.account.PasswordSettingActivity
import com.belraren.xcy.home.view.MineListButtonView

class AccountSafetyActivity : BaseActivity() {
    /**
     * The view model is created lazily through its factory on first access, scoped to this
     * activity by ViewModelProvider.
     */
    private val viewModel: UserCenterViewModel by lazy {
        ViewModelProvider(this, UserCenterViewModel.Companion.ViewModelFactory()).get(
            UserCenterViewModel::class.java
        )
    }

    override fun addListener() {
        super.addListener()
        viewModel.accountSafetyInfo.observe(this, Observer {
            // The success text and icon are set only when a non-empty ID card number is present.
            // Otherwise the row keeps the "not verified" text set in onCreate.
            if (it.userInfoExt != null && it.userInfoExt!!.idCardNo.isNotEmpty()) {
                findViewById<MineListButtonView>(R.id.mbVerified).setDrawableLeft(R.drawable.ic_complete)
                findViewById<MineListButtonView>(R.id.mbVerified).setRightText("认证成功")
            }
            // The password label depends only on isSecure == 1; any other value, including 0,
            // shows the set-password label.
            if(it.isSecure==1){
                findViewById<MineListButtonView>(R.id.mbPassword).setLeftText(getString(R.string.modify_password))
            }else{
                findViewById<MineListButtonView>(R.id.mbPassword).setLeftText(getString(R.string.setting_password))
            }
            // With an empty mobile the drawable is left untouched, so an icon set earlier stays
            // visible.
            if (it.mobile.isNullOrEmpty()) {
                findViewById<MineListButtonView>(R.id.mbBindPhone).setRightText("未绑定")
            } else {
                findViewById<MineListButtonView>(R.id.mbBindPhone).setRightText("已绑定")
                findViewById<MineListButtonView>(R.id.mbBindPhone).setDrawableLeft(R.drawable.ic_complete)
            }
        })
    }


    /**
     * This is also called from onResume whenever needRefresh was set by a click.
     */
    override fun fetchPageData() {
        super.fetchPageData()
        viewModel.loadAccountSafety()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_saty)
        showTitleBar(true)
        setTitle(getString(R.string.account_security))
        findViewById<MineListButtonView>(R.id.mbPassword).setOnClickListener {
            // Until the first load has delivered a value, taps on the password row do nothing.
            val info = viewModel.accountSafetyInfo.value ?: return@setOnClickListener
            // A bound mobile number is required before either password screen opens; otherwise a
            // toast is shown.
            if(info.mobile.isNullOrEmpty()){
                ToastUtil.showToast("请先绑定手机号")
                return@setOnClickListener
            }
            if(info.isSecure==1){
                startActivity(Intent(this, ModifyPasswordActivity::class.java))
            }else{
                // Setting a password can change isSecure, so the page reloads on return.
                needRefresh = true
                startActivity(Intent(this, PasswordSettingActivity::class.java).putExtra("stringParam",true))
            }
        }
        // This initial state comes from the session user, not the loaded info. The observer
        // overwrites it once data arrives.
        if (AuthSession.authUser.mobileNumber.isNullOrEmpty()) {
            findViewById<MineListButtonView>(R.id.mbBindPhone).setRightText("未绑定")
        } else {
            findViewById<MineListButtonView>(R.id.mbBindPhone).setRightText("已绑定")
            findViewById<MineListButtonView>(R.id.mbBindPhone).setDrawableLeft(R.drawable.ic_complete)
        }
        findViewById<MineListButtonView>(R.id.mbBindPhone).setOnClickListener {
            // The click branch is chosen from AuthSession, so it can disagree with the text the
            // observer last drew from loaded info.
            if (AuthSession.authUser.mobileNumber.isNullOrEmpty()) {
                needRefresh = true
                val actionEntity = ActionEntity()
                actionEntity.id = ActionCodes.actionCode6
                AppLifecycleTracker.routeParser!!.parserRouteAction(
                    this,
                    actionEntity
                )
            } else {
                startActivity(Intent(this, ChangeBindActivity::class.java))
            }
        }
        // The password row gets the complete icon whatever isSecure is.
        findViewById<MineListButtonView>(R.id.mbPassword).setDrawableLeft(R.drawable.ic_complete)
        findViewById<MineListButtonView>(R.id.mbVerified).setRightText("未认证")
        findViewById<MineListButtonView>(R.id.mbVerified).setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode41
            // The intent bean is built through its declared constructor, which may not be public
            val constructor = AuthenticateIntentBean::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val bean = constructor.newInstance()
            actionEntity.param = bean
            // If nothing is loaded yet, the bean keeps its default name and id, and needRefresh is
            // not touched. A refresh is requested when userInfoExt is null or its idCardNo is
            // empty. For example, a userInfoExt with idCardNo "" sets needRefresh to true.
            viewModel.accountSafetyInfo.value?.let {
                bean.name = it.userInfoExt?.realName ?:""
                bean.id = it.userInfoExt?.idCardNo?:""
                if(it.userInfoExt!=null){
                    if(it.userInfoExt?.idCardNo.isNullOrEmpty()){
                        needRefresh = true
                    }
                }else{
                    needRefresh = true
                }
            }
            bean.is_half_screen = 0
            AppLifecycleTracker.routeParser!!.parserRouteAction(
                this, actionEntity
            )
        }
        // Account deletion opens a web page from getAccountDelUrl and does not set needRefresh.
        findViewById<MineListButtonView>(R.id.mbDelAccount).setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode1
            val constructor = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val webIntent = constructor.newInstance()
            actionEntity.param = webIntent
            webIntent.url = AppBootstrap.globalConfig.html?.getAccountDelUrl()
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)
        }
    }

    /**
     * This flag is set by clicks that leave for flows able to change account state, and read and
     * reset in onResume.
     */
    private var needRefresh = false

    override fun onResume() {
        super.onResume()
        // The first resume after onCreate sees false, so there is no extra fetch. Returning from
        // the bind-phone flow sees true, reloads once, and the next line clears the flag.
        if (needRefresh) {
            fetchPageData()
        }
        needRefresh = false
    }
}
