/*
 * Runs a screen that binds a phone number to the account: the user picks an area code, requests an
 * SMS code and submits it with the code they received. Input listeners call isSubmitValid, which
 * turns the done button on or off as the fields change, and a 60-second Rx countdown holds back
 * the send button. Results come back through AccountViewModel LiveData observers, which stop the
 * button's loading state and, during sign-up, route to the next screen. Parsed launch extras
 * decide whether skip and back actions also fire route actions.
 */
package com.belraren.xcy.account

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.PhoneAreaEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.widgets.LoadingButton
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.BindPhoneIntentBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

class PhoneBindActivity : BaseActivity() {
    /**
     * Holds the parsed launch parameters. It stays null when the extra is missing or its JSON
     * fails to parse, and every sign-up check then treats the screen as a plain bind.
     */
    var bindIntent: BindPhoneIntentBean? = null
    lateinit var accountViewModel: AccountViewModel
    /**
     * Must be set by updateArea before any listener calls isSubmitValid or a send or submit runs,
     * because those read its code and a lateinit read before that throws.
     */
    lateinit var curSelPhoneArea: PhoneAreaEntity
    /**
     * Holds the running resend countdown. A null or disposed value means no countdown is active,
     * so the send button may be enabled.
     */
    var timerDisposable: Disposable? = null
    private val countdownSeconds = 60L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_phone_bind)
        // Any Gson parse exception is caught and yields null rather than crashing the screen.
        val json = intent.getStringExtra("intentJsonParam")
        bindIntent = json?.let {
            try {
                val gson = Gson()
                val type = object : TypeToken<BindPhoneIntentBean>() {}.type
                gson.fromJson<BindPhoneIntentBean>(it, type)
            } catch (ex: Exception) {
                null
            }
        }
        // Only a sign-up flow shows the right title button, which rightTitleClick handles as a
        // skip.
        if (bindIntent?.isSignUpBind == true){
            setRightBtnText("跳过")
            setRightBtnTextColor(R.color.cl_666666)
        }
    }


    override fun initBaseContent() {
        super.initBaseContent()
        accountViewModel =
            ViewModelProvider(this, AccountViewModel.Factory()).get(AccountViewModel::class.java)
        // This call must come after the view model is created, since updateArea hands the region
        // to accountViewModel.
        updateArea(PhoneAreaEntity("CN", 86))

        val doneBtn = findViewById<LoadingButton>(R.id.btn_verify_done)
        doneBtn.isEnabled = false
        val codeEdit = findViewById<DelEditText>(R.id.ed_phone_code)
        codeEdit.setOnTextLengthListener(object :DelEditText.OnTextLengthListener{
            override fun onLengthChanged(length: Int) {
                val sendBtn = findViewById<TextView>(R.id.tv_code_send)
                // Enables sending only for a valid number with no countdown running, so typing
                // cannot re-enable the button mid-countdown.
                sendBtn.isEnabled = isSubmitValid() && (timerDisposable?.isDisposed ?: true)
            }
        })
        val verifyCodeEdit = findViewById<DelEditText>(R.id.ed_verify_code)
        verifyCodeEdit.setOnTextLengthListener(object :DelEditText.OnTextLengthListener{
            override fun onLengthChanged(length: Int) {
                // Called only for its side effect of enabling the done button; the phone-validity
                // result is ignored.
                isSubmitValid()
            }
        })
        val sendCodeBtn = findViewById<TextView>(R.id.tv_code_send)
        sendCodeBtn.setOnClickListener { requestCode(it) }

        val verifyDoneBtn = findViewById<LoadingButton>(R.id.btn_verify_done)
        verifyDoneBtn.setOnClickListener { submitVerify() }

        // On success the loading button is stopped and the screen always finishes. In sign-up, a
        // user with is_new_user above zero is routed with actionCode7 and any other user with
        // actionCode9. routeParser is force-unwrapped and throws if it is unset.
        accountViewModel.successMessage.observe(this, Observer {
            val btn = findViewById<LoadingButton>(R.id.btn_verify_done)
            btn?.stopLoading()
            ToastUtil.showToastRes(R.string.bind_phone_success)
            if (bindIntent?.isSignUpBind == true){
                if (AuthSession.authUser.is_new_user > 0){
                    ActionEntity().apply {
                        id = ActionCodes.actionCode7
                    }.also { action->
                        AppLifecycleTracker.routeParser!!.parserRouteAction(this, action)
                    }
                }else{
                    ActionEntity().apply {
                        id = ActionCodes.actionCode9
                    }.also { action->
                        AppLifecycleTracker.routeParser!!.parserRouteAction(this, action)
                    }
                }

            }
            finish()
        })

        accountViewModel.sendCodeResult.observe(this, Observer<Boolean> { })
        // On an API error the loading state is cleared so the user can submit again.
        accountViewModel.apiErrMsg.observe(this, Observer {
            val btn = findViewById<LoadingButton>(R.id.btn_verify_done)
            btn?.stopLoading()
        })
    }

    private fun updateArea(area: PhoneAreaEntity?) {
        if (area == null) return
        curSelPhoneArea = area
        findViewById<TextView>(R.id.tv_area_info).text = "+${area.code}"
        accountViewModel.saveSelectedRegion(area)
    }

    private fun requestCode(view: View) {
        // Cancels any running countdown first so two timers never update the button at once.
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
        if (view.isEnabled) {
            val phone = findViewById<DelEditText>(R.id.ed_phone_code).text?.trim().toString()
            if (phone.isEmpty()) {
                ToastUtil.showToastRes(R.string.reg_phone_isinvalid)
                return
            } else {
                // The number is sent with its area code in front, so area 86 and phone 13800000000
                // become 8613800000000. The leading 2 is passed through to sendSmsCode as given.
                accountViewModel.sendSmsCode(2, "${curSelPhoneArea.code}${phone}")
            }
        }

        // Countdown before the code can be requested again
        timerDisposable = Flowable.intervalRange(0L, countdownSeconds, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .doOnComplete(object :Action {
                // Runs once after the last tick. It restores the resend label and colour selector
                // and re-enables sending only if the phone is still valid.
                override fun run() {
                    findViewById<TextView>(R.id.tv_code_send).text = getString(R.string.code_resend)
                    findViewById<TextView>(R.id.tv_code_send).setTextColor(ContextCompat.getColorStateList(this@PhoneBindActivity,
                        R.color.selector_resend_sms_code_text
                    )
                    )
                    findViewById<TextView>(R.id.tv_code_send).isEnabled = isSubmitValid()
                }
            }).subscribe (object:Consumer<Long>{
                // intervalRange emits t from 0 to 59 one second apart, so countdownSeconds - t
                // shows 60 down to 1. The colour switch happens only on the first tick.
                override fun accept(t: Long) {
                    if (t.toInt() == 0){
                        findViewById<TextView>(R.id.tv_code_send).setTextColor(ContextCompat.getColor(this@PhoneBindActivity,
                            R.color.cl_000000
                        )
                        )
                    }
                    findViewById<TextView>(R.id.tv_code_send).isEnabled = false
                    findViewById<TextView>(R.id.tv_code_send).text =  Html.fromHtml(
                        String.format(getString(R.string.login_phone_time), countdownSeconds - t)
                    )
                }
            })
    }


    private fun submitVerify() {
        // Checks for an empty phone and an empty code, in that order, and shows a toast for the
        // first one missing, before the loading state starts.
        val phone = findViewById<DelEditText>(R.id.ed_phone_code).text?.trim().toString()
        if (phone.isEmpty()) {
            ToastUtil.showToastRes(R.string.reg_phone_isinvalid)
            return
        }
        val code = findViewById<DelEditText>(R.id.ed_verify_code).text?.trim().toString()

        if (code.isEmpty()) {
            ToastUtil.showToastRes(R.string.reg_code_isinvalid)
            return
        }
        findViewById<LoadingButton>(R.id.btn_verify_done)?.startLoading()

        val phoneWithCode = "${curSelPhoneArea.code}$phone"
        // The same area-code-plus-number string as the SMS request is sent, so the code is checked
        // against that number.
        accountViewModel.registerAccount(phoneWithCode, code,bindIntent?.authCode?:"")
    }

    /**
     * Enables the done button only for a valid phone and a code of at least 4 characters, but
     * returns only the phone check, which callers use to decide the send button.
     */
    private fun isSubmitValid(): Boolean {
        val phone = findViewById<DelEditText>(R.id.ed_phone_code).text?.toString()?.trim()
        val code = findViewById<DelEditText>(R.id.ed_verify_code).text?.trim().toString()
        val isValidPhone = CommonUtils.isValidPhoneNumber(curSelPhoneArea.code, phone)
        findViewById<LoadingButton>(R.id.btn_verify_done).isEnabled =
            isValidPhone && code.length >= 4
        return isValidPhone
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops countdown callbacks from touching views after the activity is
        // destroyed.
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    override fun rightTitleClick(view: View?) {
        super.rightTitleClick(view)
        // Outside sign-up, only the base handling runs. In sign-up, the skip routes with
        // actionCode7, the same target as a successful new user, and then closes the screen.
        if (bindIntent?.isSignUpBind == true){
            ActionEntity().apply {
                id = ActionCodes.actionCode7
            }.also { action->
                AppLifecycleTracker.routeParser!!.parserRouteAction(this, action)
            }
            finish()
        }
    }

    override fun backBtnClick(view: View?) {
        super.backBtnClick(view)
        // In sign-up, leaving by the title back button sends actionCode10 after the base handling.
        // onBackPressed below does the same for the system back key.
        if (bindIntent?.isSignUpBind == true){
            ActionEntity().apply {
                id = ActionCodes.actionCode10
            }.also { action->
                AppLifecycleTracker.routeParser!!.parserRouteAction(this, action)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (bindIntent?.isSignUpBind == true){
            ActionEntity().apply {
                id = ActionCodes.actionCode10
            }.also { action->
                AppLifecycleTracker.routeParser!!.parserRouteAction(this, action)
            }
        }
    }

}
