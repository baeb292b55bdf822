/*
 * Runs the login screen. Phone login hands off to a route, while WeChat login goes through
 * PassportSDK, whose result comes back as a PassportActionResult on RxBus and is passed to
 * accountViewModel.loginByType. The userInfo LiveData then decides where to route the signed-in
 * user before the activity finishes. onCreate builds the clickable terms/privacy text and shows
 * the consent dialog when consent is missing. passportDisposable is subscribed in initBaseContent
 * and released in onDestroy, and a long press on the title opens a dialog for switching server
 * environments.
 */
package com.belraren.xcy.account

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppConfig
import com.zaldanex.allclass.lib_common.AppServices
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.views.CommonWebAlertDialog
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_thirdparty.PushControl
import com.zaldanex.allclass.lib_thirdparty.beans.PassportActionResult
import com.belraren.xcy.R
import com.belraren.xcy.im.event.LoginFinishEvent
import com.belraren.xcy.usercenter.beans.BindPhoneIntentBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.lang.reflect.Constructor
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {

    /**
     * Assigned in initBaseContent; being lateinit, any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accountViewModel: AccountViewModel

    /**
     * Set only when consent is still missing. Both confirm callbacks dismiss through it, so
     * confirming the exit dialog also closes the consent dialog behind it.
     */
    private var webAlertDialog: CommonWebAlertDialog? = null

    /**
     * Cleared in onDestroy so RxBus stops delivering login results to a destroyed activity.
     */
    private var passportDisposable: Disposable? = null

    /**
     * Shown after the consent dialog is declined. Cancel opens the home screen and finishes, while
     * confirm repeats the consent dialog's confirm: it starts push via PushControl.initUmeng and
     * dismisses the web dialog.
     */
    private fun showPrivacyExitDialog() {
        val content = getString(R.string.app_start_agree_tip)
        val cancelBtn = getString(R.string.disagree_exit)
        val confirmBtn = getString(R.string.agreeandgoon)
        val dialog = CommonAlertDialog.Builder()
            .withContent(content)
            .withGravity(3)
            .withCancelCallback(cancelBtn) {
                // Starting the launcher before finish() sends the user out of the app instead of
                // back to any activity below this one.
                val home = Intent(Intent.ACTION_MAIN)
                home.addCategory(Intent.CATEGORY_HOME)
                startActivity(home)
                finish()
            }
            .withConfirmCallback(confirmBtn) {
                PushControl.initUmeng(this,"xcy_as")
                webAlertDialog?.dismissAllowingStateLoss()
                Unit
            }
            .build()
        dialog.show(supportFragmentManager, CommonAlertDialog::class.java.name)
    }

    /**
     * Keeps the last environment dialog built; it is only assigned here.
     */
    private var environmentDialog: OptionSelectDialog? = null

    /**
     * Choosing the mode already in use does nothing. Otherwise the mode is stored and the app
     * relaunches itself after 3 seconds on the main thread.
     */
    private fun switchEnvironment(mode: Int) {
        if (mode == DomainManager.env) {
            return
        }
        DomainManager.switchEnv(mode)
        ToastUtil.showToast("restart app...")
        // Relaunch the app after a short delay so the new environment takes effect
        Observable.just(1).delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.CUPCAKE) {
                        // Without a launch intent the subscriber returns, so the new mode is
                        // stored but no restart happens.
                        var intent: Intent = packageManager.getLaunchIntentForPackage(packageName)
                                ?: return@subscribe
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        // Exiting the process right after starting the launch intent makes the app
                        // come back as a fresh process under the new environment.
                        Runtime.getRuntime().exit(0)
                    }
                }
    }

    /**
     * Each option's label gains a marker when it matches DomainManager.env, and tapping an option
     * passes that option's mode to switchEnvironment.
     */
    private fun showEnvironmentDialog() {
        // Not offered when running in the production mode
        if (AppConfig.currentMode == AppConfig.initialMode) {
            return
        }
        val env = DomainManager.env
        val items = arrayListOf(
                OptionSelectEntity(if (env == AppConfig.secondaryMode) "测试环境【当前正在使用】" else "测试环境") {
                    switchEnvironment(AppConfig.secondaryMode)
                },
                OptionSelectEntity(if (env == AppConfig.defaultMode) "开发环境【当前正在使用】" else "开发环境") {
                    switchEnvironment(AppConfig.defaultMode)
                },
                OptionSelectEntity(if (env == AppConfig.fallbackMode) "预发布环境【当前正在使用】" else "预发布环境") {
                    switchEnvironment(AppConfig.fallbackMode)
                },
                OptionSelectEntity(if (env == AppConfig.initialMode) "生产环境【当前正在使用】" else "生产环境") {
                    switchEnvironment(AppConfig.initialMode)
                }
        )
        environmentDialog = OptionSelectDialog.OptionSelectBuilder()
                .withItems(items)
                .build().apply {
                    this?.show(supportFragmentManager, OptionSelectDialog::class.java.name)
                }
    }

    override fun initBaseContent() {
        super.initBaseContent()
        // Created first because the RxBus callback and the observers below all use it.
        accountViewModel = ViewModelProvider(this, AccountViewModel.Factory()).get(AccountViewModel::class.java)
        // Only events whose action is 2 are handled. Code 0 starts loginByType with the event's
        // channel, id and token, and any other code shows errorMsg when it is not empty.
        passportDisposable = RxBus.subscribe(PassportActionResult::class) {
            if (it.action == 2) {
                if (it.code == 0) {
                    accountViewModel.loginByType(it.channel, it.id, it.token)
                } else {
                    val msg = it.errorMsg
                    if (!msg.isNullOrEmpty()) {
                        ToastUtil.showToast(msg)
                    }
                }
            }
        }
        // A null value is ignored and the activity stays open. For any non-null value the branches
        // are checked in order, so need_mobile 1 with is_new_user 1 goes to the bind-phone route.
        // Only the last branch posts LoginFinishEvent(true), and every branch finishes the
        // activity.
        accountViewModel.userInfo.observe(this@LoginActivity,object :Observer<AuthUserEntity>{
            override fun onChanged(authUserEntity: AuthUserEntity?) {
                if (authUserEntity != null) {
                    when {
                        authUserEntity.need_mobile > 0 -> {
                            val entity = ActionEntity()
                            entity.id = ActionCodes.actionCode6
                            // The no-arg constructor is made accessible so the bean can be built
                            // even when that constructor is not public. isSignUpBind is set on the
                            // same object already attached to entity.
                            val constructor: Constructor<BindPhoneIntentBean> =
                                    BindPhoneIntentBean::class.java.getDeclaredConstructor()
                            constructor.isAccessible = true
                            val param = constructor.newInstance()
                            entity.param = param
                            param.isSignUpBind = true
                            AppServices.routeParser!!.parserRouteAction(this@LoginActivity, entity)
                        }
                        authUserEntity.is_new_user > 0 -> {
                            val entity = ActionEntity()
                            entity.id = ActionCodes.actionCode7
                            AppServices.routeParser!!.parserRouteAction(this@LoginActivity, entity)
                        }
                        else -> {
                            val entity = ActionEntity()
                            entity.id = ActionCodes.actionCode9
                            AppServices.routeParser!!.parserRouteAction(this@LoginActivity, entity)
                            RxBus.post(LoginFinishEvent(true))
                        }
                    }
                    finish()
                }
            }
        })
        // loginStatus is observed with an observer that ignores every value.
        accountViewModel.loginStatus.observe(this, NoOpBooleanObserver)
        showView(mBaseComBackIv, false)
        findViewById<Button>(R.id.btn_login_phone).setOnClickListener{
            openPhoneLoginRoute()
        }
        findViewById<ImageView>(R.id.btn_login_wechat).setOnClickListener{
            PassportSDK.instance.wechatLogin(this)
        }
        // Returning true consumes the long press.
        findViewById<SimpleDraweeView>(R.id.tv_login_title).setOnLongClickListener {
            showEnvironmentDialog()
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before setupRuleLinks because that method looks up tv_rule.
        setContentView(R.layout.content_login)
        setupRuleLinks()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no login result arrives during teardown.
        passportDisposable?.dispose()
        passportDisposable = null
        super.onDestroy()
    }

    /**
     * Each link is placed at the first occurrence of its phrase in the full text. For example,
     * with "Agree to Terms and Privacy" and the phrase "Terms", start is 9 and end is 14.
     */
    private fun setupRuleLinks() {
        val fullText = resources.getString(R.string.login_rule_link)
        val termsText = resources.getString(R.string.login_rule_link_user).takeIf { it.isNotEmpty() }
        val privacyText = resources.getString(R.string.login_rule_link_privacy).takeIf { it.isNotEmpty() }
        // Empty full text skips all span work and leaves tv_rule unchanged, but the consent check
        // below still runs.
        val text = fullText.takeIf { it.isNotEmpty() }
        if (text != null) {
            val spannable = SpannableStringBuilder(text)
            if (termsText != null) {
                // A missing phrase gives start -1 and end length-1, so the span is set only if
                // CommonUtils.isValidRange accepts that range.
                val start = text.indexOf(termsText)
                val end = start + termsText.length
                if (CommonUtils.isValidRange(spannable.length, start, end)) {
                    spannable.setSpan(LinkSpan(this, "terms"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.cl_ffffff)), start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            if (privacyText != null) {
                val start = text.indexOf(privacyText)
                val end = start + privacyText.length
                if (CommonUtils.isValidRange(spannable.length, start, end)) {
                    spannable.setSpan(LinkSpan(this, "privacy"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.cl_ffffff)), start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            findViewById<TextView>(R.id.tv_rule)?.let {
                // Without LinkMovementMethod the ClickableSpans would not receive taps.
                it.movementMethod = LinkMovementMethod.getInstance()
                it.setTextColor(ContextCompat.getColor(it.context, R.color.cl_FFFFFF_60))
                it.text = spannable
            }
        }
        if(!PushControl.isAgreed()){
            // Falls back to "" when the global html config or its URL is absent.
            val msgString = AppBootstrap.globalConfig.html?.getStartAgreeUrl()?:""
            val title = getString(R.string.app_start_agree)
            val cancelBtn = getString(R.string.disagree)
            val confirmBtn = getString(R.string.agreeandgoon)
            webAlertDialog = CommonWebAlertDialog.AlertDialogBuilder()
                .withTitle(title)
                .withContent(msgString)
                .withCancelCallback(cancelBtn){
                    // Declining does not close the consent dialog; it stays until the exit dialog
                    // is confirmed.
                    showPrivacyExitDialog()
                }
                .withConfirmCallback(confirmBtn){
                    PushControl.initUmeng(this,"xcy_as")
                    webAlertDialog?.dismissAllowingStateLoss()
                    Unit
                }
                .build()
            webAlertDialog?.show(supportFragmentManager, CommonWebAlertDialog::class.java.name)
        }
    }

    /**
     * Finishes after routing so the login screen does not stay in the back stack.
     */
    private fun openPhoneLoginRoute() {
        val entity = ActionEntity()
        entity.id = ActionCodes.actionCode17
        AppServices.routeParser!!.parserRouteAction(this, entity)
        finish()
    }

    /**
     * type picks the URL. An unknown type, missing html config or null URL makes a tap do nothing.
     * Otherwise the tap builds a WebIntent holding the URL and routes it with actionCode1 through
     * the stored context.
     */
    inner class LinkSpan(var context: Context, var type: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            val url :String? = when(type){
                "terms" -> AppBootstrap.globalConfig.html?.getServiceUrl()
                "privacy" -> AppBootstrap.globalConfig.html?.getPrivacyUrl()
                else -> null
            }
            if (url!=null) {
                val action = ActionEntity()
                action.id = ActionCodes.actionCode1
                val constructor: Constructor<WebIntent> = WebIntent::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val param = constructor.newInstance()
                action.param = param
                param.url = url
                AppServices.routeParser!!.parserRouteAction(context, action)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Removes the default link underline; the link colour comes from the separate
            // ForegroundColorSpan.
            ds.isUnderlineText = false
        }
    }

    /**
     * A single shared observer that ignores every Boolean it receives.
     */
    private object NoOpBooleanObserver:Observer<Boolean>{
        override fun onChanged(t: Boolean?) {}
    }

    override fun immersiveIntoStatusBar(): Boolean {
        // Content is laid out under the status bar.
        return true
    }

    override fun isShowTitleBar(): Boolean {
        // The base title bar is hidden; only the layout's own views are shown.
        return false
    }
}
