/*
 * Resets an account password through a phone-number and SMS-code form backed by AccountViewModel.
 * Click listeners send the code request and the final submit, and text-length listeners enable the
 * send and submit buttons only for plausible input. When sendCodeResult reports true, a 61-tick
 * RxJava countdown runs on the send button, and a bindStatus of 3 closes the screen. The
 * codeSending flag is shared by the send click, the phone listener and both ways out of a request,
 * so a second code cannot be requested until a failure or the end of the countdown clears it.
 */
package com.belraren.xcy.account

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.widgets.LoadingButton
import com.belraren.xcy.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

class ForgetPasswordActivity: BaseActivity() {

    /**
     * Resolved on first access and cached, and ViewModelProvider hands back the same instance for
     * this activity's scope.
     */
    private val accountViewModel: AccountViewModel by lazy {
        ViewModelProvider(this,AccountViewModel.Factory())[AccountViewModel::class.java]
    }
    /**
     * Count of ticks the countdown emits; the label shows this minus the tick, so it reads 60 down
     * to 0.
     */
    private val countdownSeconds = 61L

    override fun findViewByIds(view: View?) {
        super.findViewByIds(view)

        findViewById<TextView>(R.id.tv_code_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty field only shows a toast; full validity is handled by the phone
                // listener, which keeps this view disabled until validateInputs passes.
                if (findViewById<DelEditText>(R.id.ed_phone_code).text.toString().isEmpty()) {
                    ToastUtil.showToastRes(R.string.reg_phone_isinvalid)
                    return
                }
                // Ignores repeated taps while a request or countdown is running; only a failed
                // result or the end of the countdown clears the flag.
                if (codeSending) {
                    return
                }
                codeSending = true

                // The same 86 passed to the phone check in validateInputs builds the key, so the
                // number sent is the one that was validated.
                accountViewModel.sendSmsCode(3, accountViewModel.buildKey(86, findViewById<DelEditText>(R.id.ed_phone_code).text.toString()))
            }
        })

        findViewById<LoadingButton>(R.id.btn_login_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val code = findViewById<DelEditText>(R.id.ed_verify_code).text.toString().trim()
                val password = findViewById<DelEditText>(R.id.ed_password).text.toString().trim()
                // The key is rebuilt from the current phone field, so editing the phone after
                // requesting a code submits the new number.
                accountViewModel.bindAccount(3, password, code, accountViewModel.buildKey(86, findViewById<DelEditText>(R.id.ed_phone_code).text.toString()))
            }
        })

        findViewById<DelEditText>(R.id.ed_phone_code).setOnTextLengthListener(object : DelEditText.OnTextLengthListener {
            override fun onLengthChanged(length: Int) {
                findViewById<TextView>(R.id.tv_code_send).apply {
                    // Re-evaluated on each phone edit; validateInputs also refreshes the submit
                    // button as a side effect.
                    isEnabled = validateInputs() && !codeSending
                }
            }
        })

        findViewById<DelEditText>(R.id.ed_verify_code).setOnTextLengthListener(object : DelEditText.OnTextLengthListener {
            override fun onLengthChanged(length: Int) {
                // The return value is ignored; the call only refreshes the submit button's enabled
                // state.
                validateInputs()
            }
        })

        findViewById<DelEditText>(R.id.ed_password).setOnTextLengthListener(object : DelEditText.OnTextLengthListener {
            override fun onLengthChanged(length: Int) {
                validateInputs()
            }
        })
    }

    override fun initBaseContent() {
        super.initBaseContent()
        accountViewModel.sendCodeResult.observe(this, object : Observer<Boolean>{
            override fun onChanged(value: Boolean) {
                // True starts the countdown; false re-enables the send button at once with resend
                // text and clears codeSending so the user can retry.
                if (value) {
                    runCountdown()
                } else {
                    findViewById<TextView>(R.id.tv_code_send).apply {
                        isEnabled = true
                        text = getString(R.string.code_resend)
                        codeSending = false
                    }
                }
            }
        })

        accountViewModel.bindStatus.observe(this, object : Observer<Int>{
            override fun onChanged(value: Int?) {
                // Only status 3 is handled here; any other value leaves the screen open.
                if (value != null && value == 3) {
                    ToastUtil.showToastRes(R.string.setting_success)
                    finish()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks do not touch the views of a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

    // Enables the submit button when all inputs are valid; returns whether the phone number is valid
    private fun validateInputs(): Boolean {
        val phone = findViewById<DelEditText>(R.id.ed_phone_code).text?.toString()?.trim()
        val verifyCode = findViewById<DelEditText>(R.id.ed_verify_code).text.toString().trim()
        val password = findViewById<DelEditText>(R.id.ed_password).text.toString().trim()
        val isPhoneValid = CommonUtils.isValidPhoneNumber(86, phone)
        
        findViewById<LoadingButton>(R.id.btn_login_next).apply {
            // Example: a valid phone, a 4-digit code and a 6-character password enable submit; a
            // 3-digit code keeps it disabled whatever the other fields hold.
            isEnabled = isPhoneValid && verifyCode.length >= 4 && password.length >= 6
        }
        
        return isPhoneValid
    }

    var disposable:Disposable?=null
    private var codeSending = false


    private fun runCountdown() {
        findViewById<TextView>(R.id.tv_code_send).apply {
            isEnabled = false
        }

        // A running earlier timer is disposed before the reference is replaced, so two timers
        // never write the button text at the same time.
        if (disposable?.let { if(it.isDisposed) null else it }!=null){
            disposable?.dispose()
        }
        // Emits 1 through 61, the first value at once and then one per second, delivered on the
        // main thread.
        disposable = Flowable.intervalRange(1L, countdownSeconds, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).onBackpressureDrop()
            .doOnComplete(object : Action {
                // Runs after the 61st tick (label 0), restoring the cl_fe7c39 colour and the
                // resend text, and clearing codeSending.
                override fun run() {
                    findViewById<TextView>(R.id.tv_code_send).apply {
                        text = getString(R.string.code_resend)
                        setTextColor(ContextCompat.getColor(
                            this@ForgetPasswordActivity,R.color.cl_fe7c39))
                        isEnabled = true
                        codeSending = false
                    }
                }
            })
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long) {
                    // Only the first tick changes the colour, instead of setting it on every tick.
                    if (aLong.toInt() == 1) {
                        findViewById<TextView>(R.id.tv_code_send).apply {
                            setTextColor(ContextCompat.getColor(
                                this@ForgetPasswordActivity,R.color.cl_666666))
                        }
                    }
                    findViewById<TextView>(R.id.tv_code_send).apply {
                        isEnabled = false
                        // For tick 1 the argument is 61 - 1 = 60, and the formatted string is
                        // parsed as HTML so any markup in login_phone_time is rendered.
                        text = Html.fromHtml(
                            String.format(
                                getString(R.string.login_phone_time),
                                countdownSeconds-aLong)
                        )
                    }
                }
            })
    }

}
