/*
 * Runs a phone re-binding screen: it shows the signed-in user's number, sends an SMS code of type
 * 4 to that number and starts a resend countdown, then sends the entered code to AccountViewModel.
 * Three LiveData streams from the view model drive the UI: the send result, the change-bind result
 * and a status flag that clears the input. A non-empty temporary auth code is routed onward as
 * actionCode6. The countdown Disposable is shared by startCountdown and onDestroy.
 */
package com.belraren.xcy.account

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.VerificationCodeInputView
import com.zaldanex.allclass.lib_common.AppModule
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.AuthSession
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.BindPhoneIntentBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.content_code_input.*
import java.util.concurrent.TimeUnit

class ChangeBindActivity : BaseActivity(), VerificationCodeInputView.OnInputListener {
    lateinit var accountViewModel: AccountViewModel
    var disposable: Disposable? = null
    /**
     * intervalRange(1, 61) emits 1 through 61, so the label goes from 60 (61 - 1) down to 0 before
     * completing.
     */
    private val countdownSeconds = 61L
    /**
     * Falls back to an empty string when the user has no number, so the labels then read just "+".
     */
    private val mobileNumber: String
        get() = AuthSession.authUser.mobileNumber ?: ""

    override fun onInputChanged(text: String) {
    }

    override fun addListener() {
        super.addListener()
        tv_modify_bind.setOnClickListener {
            change_bind_root.setVisible(false)
            accountViewModel.sendSmsCode(4, mobileNumber)
        }
    }

    override fun backBtnClick(v: View?) {
        super.backBtnClick(v)
        finish()
    }

    override fun findViewByIds(view: View?) {
        super.findViewByIds(view)
        val loginPhone = "+$mobileNumber"
        tv_login_phone.text = loginPhone
        tv_phone.text = loginPhone
    }

    override fun initBaseContent() {
        super.initBaseContent()
        accountViewModel = ViewModelProvider(this, AccountViewModel.Factory()).get(AccountViewModel::class.java)
        vv_login_code.setOnInputListener(this)

        vv_login_time.setOnClickListener {
            // The button stays disabled until sendCodeResult arrives; a failed send re-enables it
            // in the observer below.
            vv_login_time.isEnabled = false
            accountViewModel.sendSmsCode(4, mobileNumber)
        }

        accountViewModel.sendCodeResult.observe(this, Observer { result ->
            if (result) {
                startCountdown()
            } else {
                vv_login_time.isEnabled = true
                vv_login_time.text = getString(R.string.code_resend)
            }
        })

        accountViewModel.changeBindResult.observe(this, Observer { data ->
            if (data != null && data.tmp_auth_code.isNotEmpty()) {
                val activity = this
                val actionEntity = ActionEntity()
                actionEntity.id = ActionCodes.actionCode6
                // Uses the declared no-arg constructor and forces access to it, so the bean can be
                // built even when that constructor is not public.
                val constructor = BindPhoneIntentBean::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val bean = constructor.newInstance()
                actionEntity.param = bean
                bean.authCode = data.tmp_auth_code
                // finish() runs before routing, and the captured activity reference is still
                // passed as the routing context.
                finish()
                AppModule.routeParser!!.parserRouteAction(activity, actionEntity)
            }
        })

        // A false flag wipes the entered digits so the user can type the code again.
        accountViewModel.passwordLoginStatus.observe(this, Observer { flag ->
            if (!flag) {
                //Clear the input
                vv_login_code.inputCodeClean()
            }
        })
    }

    override fun onComplete(code: String) {
        accountViewModel.fetchChangeBindData(code)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_code_input)
        showTitleBar(true)
        setTitle("手机绑定")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the timer from updating views after the activity is gone.
        disposable?.dispose()
    }

    private fun startCountdown() {
        vv_login_time.isEnabled = false
        // Stops any countdown that is still running, so two timers never write to the same label.
        disposable?.takeIf { !it.isDisposed }?.dispose()
        // An initial delay of 0 makes the first tick fire at once.
        disposable = Flowable.intervalRange(1L, countdownSeconds, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .doOnComplete { vv_login_time.text = getString(R.string.code_resend)
                vv_login_time.isEnabled = true }
            .subscribe { vv_login_time.isEnabled = false
                vv_login_time.text = getString(R.string.get_sms_code, countdownSeconds - it) }
    }
}
