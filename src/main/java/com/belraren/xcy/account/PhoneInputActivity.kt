/*
 * Runs a phone-number login screen where one credential field serves for either an SMS code or a
 * password, depending on which mode is showing. findViewByIds wires the mode switches, the
 * send-code label, the login button and two text watchers. initBaseContent gets the
 * AccountViewModel, restores the saved area code, builds the clickable protocol text and observes
 * the send result, the logged-in user and the password-login status. The visibility of
 * tv_password_login records the current mode, and isCodeLoginMode, updateLoginButton and
 * submitLogin all read it. The sending flag and the countdown subscription together keep the send
 * label from firing twice.
 */
package com.belraren.xcy.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils.isValidPhoneNumber
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils.isValidRange
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.beans.PhoneAreaEntity
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.widgets.LoadingButton
import com.belraren.xcy.R

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class PhoneInputActivity : BaseActivity() {
    /**
     * Holds the countdown subscription. runCountdown replaces it and onDestroy disposes it.
     */
    var disposable: Disposable? = null
    /**
     * Sets the number of countdown ticks. Ticks run from 1 to 61 and the label shows 61 minus the
     * tick, so it reads 60 down to 0.
     */
    private val countdownSeconds = 61L
    /**
     * Is true from a send-code tap until a failed send result or the end of the countdown. It
     * blocks repeat sends and keeps the send label disabled in the phone watcher.
     */
    private var sending = false
    lateinit var accountViewModel: AccountViewModel
    /**
     * Is assigned only by applyPhoneArea with a non-null area. The login key and phone validation
     * both read it.
     */
    lateinit var curSelPhoneArea: PhoneAreaEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_phone_input)
        // Tapping any blank part of the root layout closes the soft keyboard.
        findViewById<ConstraintLayout>(R.id.root)
            .setOnClickListener {
                KeyboardUtils.hideKeyboard(this@PhoneInputActivity)
            }
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks no longer write to views after the activity is
        // gone.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // After the default back handling, routes action code 10 through the shared route parser.
        super.onBackPressed()
        val entity = ActionEntity()
        entity.id = ActionCodes.actionCode10
        AppContext.routeParser!!.parserRouteAction(this, entity)
    }

    override fun findViewByIds(root: View?) {
        super.findViewByIds(root)
        // Switches to password mode. Hiding this view is what makes isCodeLoginMode return false,
        // and the credential field is cleared and turned into a masked text field.
        findViewById<TextView>(R.id.tv_password_login).setOnClickListener { view ->
            view.setVisible(false)
            findViewById<TextView>(R.id.tv_code_send).setVisible(false)
            findViewById<LinearLayout>(R.id.ll_password_login).setVisible(true)
            // Clearing the text fires the credential watcher, which re-runs updateLoginButton with
            // an empty credential and so disables the login button.
            findViewById<DelEditText>(R.id.ed_verify_code).setText("")
            findViewById<DelEditText>(R.id.ed_verify_code).setHint(R.string.please_input_password)
            findViewById<DelEditText>(R.id.ed_verify_code).inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        findViewById<TextView>(R.id.tv_code_login).setOnClickListener {
            // Switches back to code mode. The field is cleared before tv_password_login is shown
            // again, so that watcher pass still uses the password threshold, and empty text
            // disables the button either way.
            findViewById<DelEditText>(R.id.ed_verify_code).setText("")
            findViewById<DelEditText>(R.id.ed_verify_code).setHint(R.string.please_input_code)
            findViewById<DelEditText>(R.id.ed_verify_code).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<LinearLayout>(R.id.ll_password_login).setVisible(false)
            findViewById<TextView>(R.id.tv_code_send).setVisible(true)
            findViewById<TextView>(R.id.tv_password_login).setVisible(true)
        }
        findViewById<LoadingButton>(R.id.btn_login_next).setOnClickListener {
            submitLogin()
        }
        findViewById<TextView>(R.id.tvForgetPassword)
            .setOnClickListener {
                startActivity(
                    Intent(this@PhoneInputActivity, ForgetPasswordActivity::class.java)
                )
            }
        findViewById<TextView>(R.id.tv_code_send)
            .setOnClickListener {
                // Only emptiness is checked here, because the phone watcher already keeps the
                // label disabled for an invalid number. The send uses type 1 and a key built from
                // the area code and the untrimmed text.
                if (findViewById<DelEditText>(R.id.ed_phone_code).text.toString().isEmpty()) {
                    ToastUtil.showToastRes(R.string.reg_phone_isinvalid)
                } else if (!sending) {
                    // Set before the request so further taps are ignored until sendCodeResult
                    // reports back.
                    sending = true
                    accountViewModel.sendSmsCode(
                        1,
                        accountViewModel.buildKey(
                            curSelPhoneArea.code,
                            findViewById<DelEditText>(R.id.ed_phone_code).text.toString()
                        )
                    )
                }
            }
        findViewById<DelEditText>(R.id.ed_phone_code)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The send label is enabled only when the number is valid for the current area
                    // and no send or countdown is in progress.
                    findViewById<TextView>(R.id.tv_code_send).isEnabled = updateLoginButton() && !sending
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        findViewById<DelEditText>(R.id.ed_verify_code)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Only the button state matters here; the returned phone validity is ignored.
                    updateLoginButton()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
    }

    private fun submitLogin() {
        // Both values are trimmed. The same key format is used for either login call, and the mode
        // alone picks which one runs.
        val mobile = findViewById<DelEditText>(R.id.ed_phone_code)
            .text?.toString()?.trim().orEmpty()
        val credential = findViewById<EditText>(R.id.ed_verify_code).text.toString().trim()
        if (isCodeLoginMode()) {
            accountViewModel.loginWithSmsCode(
                accountViewModel.buildKey(curSelPhoneArea.code, mobile),
                credential
            )
        } else {
            accountViewModel.loginWithPassword(
                accountViewModel.buildKey(curSelPhoneArea.code, mobile),
                credential
            )
        }
    }

    // The switch to password login shows only while the code login is in use.
    private fun isCodeLoginMode(): Boolean {
        val passwordLoginSwitch = findViewById<TextView>(R.id.tv_password_login)
        return passwordLoginSwitch.visibility == View.VISIBLE
    }

    override fun initBaseContent() {
        super.initBaseContent()
        // Gets the activity-scoped AccountViewModel through its own Factory.
        accountViewModel =
            ViewModelProvider(this@PhoneInputActivity, AccountViewModel.Factory())[
                AccountViewModel::class.java
            ]
        // Restores the stored area. If it is null, curSelPhoneArea stays unassigned.
        applyPhoneArea(accountViewModel.selectedPhoneArea)
        setupProtocolText()
        // A successful send starts the countdown. A failure clears sending and re-enables the
        // label with the resend text.
        accountViewModel.sendCodeResult.observe(
            this,
            { success ->
                if (success) {
                    runCountdown()
                } else {
                    sending = false
                    findViewById<TextView>(R.id.tv_code_send).isEnabled = true
                    findViewById<TextView>(R.id.tv_code_send).text = getString(R.string.code_resend)
                }
            }
        )
        // Null results are ignored. need_pwd == 1 opens PasswordSettingActivity; otherwise
        // is_new_user > 0 routes action 7 and anything else routes action 9. Every non-null result
        // finishes this screen.
        accountViewModel.userInfo
            .observe(
                this@PhoneInputActivity,
                { entity ->
                    if (entity != null) {
                        if (entity.need_pwd == 1) {
                            startActivity(
                                Intent(this@PhoneInputActivity, PasswordSettingActivity::class.java)
                            )
                        } else {
                            if (entity.is_new_user > 0) {
                                val action = ActionEntity()
                                action.id = ActionCodes.actionCode7
                                AppContext.routeParser!!.parserRouteAction(this@PhoneInputActivity, action)
                            } else {
                                val action = ActionEntity()
                                action.id = ActionCodes.actionCode9
                                AppContext.routeParser!!.parserRouteAction(this@PhoneInputActivity, action)
                            }
                        }
                        finish()
                    }
                }
            )
        accountViewModel.passwordLoginStatus.observe(
            this,
            { isPasswordStatus ->
                if (!isPasswordStatus) {
                    // A false status clears the credential, and that clearing also disables the
                    // login button through the watcher.
                    findViewById<DelEditText>(R.id.ed_verify_code).setText("")
                }
            }
        )
    }

    private fun setupProtocolText() {
        // Each term is found by its first occurrence in the full string. For "Agree to User Terms"
        // with the term "User Terms", start is 9 and end is 19. A missing term gives start -1, so
        // its spans are set only if isValidRange accepts that range.
        val loginProtocolText = resources.getString(R.string.login_phone_right)
        val userTerm = resources.getString(R.string.protocol_user)
        val privacyTerm = resources.getString(R.string.protocol_privacy)
        (if (loginProtocolText.isNotEmpty()) loginProtocolText else null)?.let { text ->
            SpannableStringBuilder(text).apply {
                (if (userTerm.isNotEmpty()) userTerm else null)?.let { term ->
                    val start = text.indexOf(term)
                    val end = start + term.length
                    if (isValidRange(this.length, start, end)) {
                        setSpan(ProtocolSpan(this@PhoneInputActivity, "terms"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(ForegroundColorSpan(resources.getColor(R.color.cl_fe7c39)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                (if (privacyTerm.isNotEmpty()) privacyTerm else null)?.let { term ->
                    val start = text.indexOf(term)
                    val end = start + term.length
                    if (isValidRange(this.length, start, end)) {
                        setSpan(ProtocolSpan(this@PhoneInputActivity, "privacy"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(ForegroundColorSpan(resources.getColor(R.color.cl_fe7c39)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }.let { spannable ->
                with(findViewById<TextView>(R.id.tv_login_right)) {
                    // LinkMovementMethod is needed for the ClickableSpan instances to receive
                    // taps.
                    movementMethod = LinkMovementMethod.getInstance()
                    // Sets the base color for the plain text; the term ranges keep their
                    // ForegroundColorSpan color.
                    setTextColor(ContextCompat.getColor(context, R.color.cr_000000_50))
                    this.text = spannable
                }
            }
        }
    }

    /**
     * Returns phone validity only. The button also needs a credential of at least 4 characters in
     * code mode or 6 in password mode. A valid number with "123" in code mode leaves it disabled,
     * and "1234" enables it.
     */
    private fun updateLoginButton(): Boolean {
        val phone = findViewById<DelEditText>(R.id.ed_phone_code)
            .text?.toString()?.trim()
        val credential = findViewById<EditText>(R.id.ed_verify_code).text.toString().trim()
        val isValid = isValidPhoneNumber(curSelPhoneArea.code, phone)
        findViewById<LoadingButton>(R.id.btn_login_next).isEnabled =
            isValid && credential.length >= if (isCodeLoginMode()) 4 else 6
        return isValid
    }

    private fun applyPhoneArea(selected: PhoneAreaEntity?) {
        if (selected != null) {
            curSelPhoneArea = selected
            // An area code of 86 is shown as "+86". The choice is saved through the view model
            // before the button state is recomputed.
            findViewById<TextView>(R.id.tv_area_info).text = "+" + selected.code
            accountViewModel.saveSelectedRegion(selected)
            findViewById<LoadingButton>(R.id.btn_login_next).isEnabled = updateLoginButton()
        }
    }

    private fun runCountdown() {
        // Any running countdown is disposed first so that two timers cannot both write the label.
        findViewById<TextView>(R.id.tv_code_send).isEnabled = false
        disposable?.let {
            if (it.isDisposed.not()) it.dispose()
        }
        // Ticks from 1 up to countdownSeconds once per second; the label shows the seconds left
        disposable = Flowable.intervalRange(1L, countdownSeconds, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .doOnComplete {
                with(findViewById<TextView>(R.id.tv_code_send)) {
                    text = getString(R.string.code_resend)
                }
                findViewById<TextView>(R.id.tv_code_send)
                    .setTextColor(ContextCompat.getColor(this@PhoneInputActivity, R.color.cl_fe7c39))
                findViewById<TextView>(R.id.tv_code_send).isEnabled = true
                sending = false
            }
            .subscribe {
                // Only the first tick greys the label. Every tick keeps it disabled and formats
                // the remaining seconds, so tick 1 shows 60 and tick 61 shows 0.
                if (it.toInt() == 1) {
                    findViewById<TextView>(R.id.tv_code_send)
                        .setTextColor(ContextCompat.getColor(this@PhoneInputActivity, R.color.cl_666666))
                }
                findViewById<TextView>(R.id.tv_code_send).isEnabled = false
                findViewById<TextView>(R.id.tv_code_send)
                    .text = Html.fromHtml(
                    String.format(
                        getString(R.string.login_phone_time),
                        this@PhoneInputActivity.countdownSeconds - it
                    )
                )
            }
    }

    /**
     * A link span for one protocol term, where type picks the URL from the global config. An
     * unknown type or a missing html config makes a tap do nothing.
     */
    inner class ProtocolSpan(var context: Context, var type: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            val url = when (type) {
                "terms" -> AppBootstrap.globalConfig.html?.getServiceUrl()
                "privacy" -> AppBootstrap.globalConfig.html?.getPrivacyUrl()
                else -> null
            }
            url?.let {
                val entity = ActionEntity()
                entity.id = ActionCodes.actionCode1
                // Builds a WebIntent through its accessible no-argument constructor, sets the URL
                // and routes action code 1 with it as the parameter.
                val constructor = WebIntent::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val webIntent = constructor.newInstance()
                entity.param = webIntent
                webIntent.url = it
                AppContext.routeParser!!.parserRouteAction(context, entity)
            }
        }

        override fun updateDrawState(p: TextPaint) {
            super.updateDrawState(p)
            // Removes the default link underline; the color comes from the separate
            // ForegroundColorSpan.
            p.isUnderlineText = false
        }
    }
}
