/*
 * Collects a name and an 18-character ID number, checks the number's format and the holder's age
 * on the device, and then asks the view model for an identity request whose returned URL is opened
 * in Alipay, or offers to install it. onCreate reads the intent JSON first, because it decides
 * between half-screen and full-screen mode before the layout is set; initView, addListener and
 * observeViewModel then wire the views. When an AuthenticationResult arrives on RxBus, the status
 * is reloaded. The certifyStatus observer then either sends message type "104" and closes
 * (half-screen) or shows the done panel (full-screen).
 */
package com.zaldanex.allclass.lib_voice_ui.zima

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.NumberKeyListener
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.beans.HtmlPathEntity
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.web.WebMessageHub
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.AuthenticateIntentBean
import com.zaldanex.allclass.lib_voice_ui.zima.bean.AuthenCallBackBean
import com.zaldanex.allclass.lib_voice_ui.zima.bean.AuthenticationResult
import com.zaldanex.allclass.lib_voice_ui.zima.bean.ZhiMaBean

import kotlinx.android.synthetic.main.activity_authenticate.*

import java.lang.reflect.Constructor
import java.net.URLEncoder
import java.util.Calendar

class AuthenticateActivity : AppCompatActivity() {
    /**
     * Result codes from validateIdCard; isIdCardValid shows a tip dialog for invalid and underage,
     * and only validCode lets submit continue.
     */
    private val invalidIdCode = 1
    private val underageCode = 2
    private val validCode = 0
    /**
     * Set once in onCreate before setContentView; it picks the theme, which views are visible, the
     * window size, the exit animation and whether the agreement checkbox is required.
     */
    var isHalfScreen = false

    /**
     * Lazy, so the RxBus subscription is first created when observeViewModel adds it to the view
     * model's disposable; onDestroy removes that same instance.
     */
    private val authResultSubscription by lazy {
        RxBus.subscribe(AuthenticationResult::class) {
            loadStatusIfActive()
        }
    }

    /**
     * Obtained through ViewModelProvider with its factory, so it is scoped to this activity and
     * kept across configuration changes.
     */
    val viewModel: AuthenticationViewModel by lazy {
        ViewModelProvider(
            this, AuthenticationViewModel.AuthenticationViewModelFactories.AuthenticationViewModelFactory()
        ).get(AuthenticationViewModel::class.java)
    }

    private fun isAlipayInstalled(): Boolean {
        val packageManager = packageManager
        if (packageManager != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("alipays://")
            val resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.GET_RESOLVED_FILTER
            )
            return resolveInfo != null && resolveInfo.isNotEmpty()
        }
        return false
    }

    /**
     * 申请
     */
    private fun submit() {
        // Invalid or underage input shows a dialog and returns before the loading state starts, so
        // no request is sent.
        if (!isIdCardValid()) return
        btn_login_next.startLoading()
        // The loading state is cleared by either the zhimaResult or the apiErrMsg observer.
        viewModel.requestIdentity(name.text.toString(), number.text.toString())
    }

    /**
     * 隐私协议
     */
    private fun setupPrivacyText() {
        // An empty agreement string returns early and leaves the rule view's layout text as it is.
        val privacyText = resources.getString(R.string.private_rule).takeIf {
            it.isNotEmpty()
        } ?: return
        val privacyStr = SpannableStringBuilder(privacyText)

        val protocolName = resources.getString(R.string.app_protocol_privacy)
            .takeIf { it.isNotEmpty() }
        if (protocolName != null) {
            // indexOf gives -1 when the protocol name is absent, and setSpan throws on
            // out-of-range bounds, so the spans are set only after the range check passes; a name
            // of 6 characters found at index 10 is styled over 10 to 16.
            val startIndex = privacyText.indexOf(protocolName)
            val endIndex = startIndex + protocolName.length
            if (CommonUtils.isValidRange(privacyStr.length, startIndex, endIndex)) {
                privacyStr.setSpan(
                    PrivacyClickableSpan(), startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                privacyStr.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.cl_fe7c39)),
                    startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        rule?.run {
            movementMethod = LinkMovementMethod.getInstance()
            setTextColor(ContextCompat.getColor(context, R.color.cr_000000_50))
            text = privacyStr
        }
    }

    fun addListener() {
        id_base_com_iv_back.setOnClickListener {
            finish()
        }
        // Any change to either field or to the checkbox re-evaluates whether the button is
        // enabled.
        name.setOnTextLengthListener { updateButtonState() }
        number.setOnTextLengthListener { updateButtonState() }
        cb.setOnCheckedChangeListener { _, _ ->
            updateButtonState()
        }

        btn_login_next.setOnClickListener {
            this.submit()
        }
        number.apply {
            // The 18-character limit matches the length that updateButtonState and validateIdCard
            // require; this assignment replaces any earlier filters on the field.
            filters = (arrayOf<InputFilter>(InputFilter.LengthFilter(18)))
            // 身份证号只允许数字和X
            keyListener = object : NumberKeyListener() {
                // A text input type lets the keyboard offer the letter X instead of a digits-only
                // pad.
                override fun getInputType(): Int = InputType.TYPE_CLASS_TEXT

                override fun getAcceptedChars(): CharArray = "0123456789Xx".toCharArray()
            }
        }
    }

    /**
     * Only full-screen mode gets this slide transition; half-screen mode uses the window animation
     * set in onStart.
     */
    override fun finish() {
        super.finish()
        if (!isHalfScreen) {
            overridePendingTransition(
                R.anim.slide_in_front_global,
                R.anim.slide_out_right_global
            )
        }
    }

    fun initView() {
        // Half-screen mode hides the full-screen header group and the back button, shows the
        // divider and rounds the top of the background.
        setVisible(gp_full, !isHalfScreen)
        setVisible(divide_line, isHalfScreen)
        setVisible(id_base_com_iv_back, !isHalfScreen)

        if(isHalfScreen){
            rootView.setBackgroundResource(R.drawable.dialog_top_round_bg_white)
        }
        setupPrivacyText()
        name.applyNameFilter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A parse failure is swallowed and leaves data null, which falls back to full-screen mode.
        val intentParams =intent.getStringExtra("intentJsonParam")
        var data : AuthenticateIntentBean? = null
        if (intentParams != null) {
            try {
                data = Gson().fromJson<AuthenticateIntentBean>(
                    intentParams,
                    object : TypeToken<AuthenticateIntentBean>() {}.type
                )
            } catch (e: Exception) {}
        }
        isHalfScreen = (data?.is_half_screen ?: 0) == 1
        // The theme has to be set before setContentView to affect the inflated views.
        if (!isHalfScreen) setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_authenticate)
        initView()
        addListener()
        // Besides the LiveData observers, this also registers the RxBus subscription.
        observeViewModel()
        if (!isHalfScreen){
            initStatusBarMode()
        }
        data?.let {
            // When the intent carries both a name and an id, the done panel is inflated at once
            // and filled with them.
            if (it.name.isNotEmpty() && it.id.isNotEmpty()) {
                setVisible(findViewById<ViewStub>(R.id.authentication_done), true)
                // The done panel's views exist once the stub above is inflated.
                findViewById<TextView>(R.id.authen_id).text = it.id
                findViewById<TextView>(R.id.authen_name).text = it.name
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Half-screen mode anchors the window to the bottom, wraps its height and dims what is
        // behind to half; both modes fill the width.
        val attributes = window.attributes
        if (isHalfScreen) {
            attributes.gravity = Gravity.BOTTOM
            attributes.windowAnimations = R.style.bottom_pop_anim
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.dimAmount = 0.5f
        } else {
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        }
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawableResource(
            if (isHalfScreen) R.drawable.transparent else R.drawable.bg_base_theme
        )
    }

    override fun onDestroy() {
        // Removes the subscription registered in observeViewModel.
        viewModel.compositeDisposable?.remove(authResultSubscription)
        super.onDestroy()
    }

    private fun observeViewModel() {
        viewModel.zhimaResult.observe(this, Observer<ZhiMaBean> {
            btn_login_next.stopLoading()
            // The URL from the identity request is handed on to Alipay.
            openAlipayAuth(it.url)
        })
        viewModel.apiErrMsg.observe(this, Observer<String> {
            ToastUtil.showToast(it)
            btn_login_next.stopLoading()
        })
        viewModel.certifyStatus.observe(this, Observer<Int> {
            // Only status 1 counts as success; every other value shows the failure toast.
            if (it == 1) {
                ToastUtil.showToast("验证成功")
                if (isHalfScreen) {
                    val bean = AuthenCallBackBean(it, "104")
                    val mGson = Gson()
                    // The callback bean is serialized for the web message bridge; if toJson
                    // returns null, an empty object's JSON is sent instead.
                    var bridgeJson: String? = mGson.toJson(bean)
                    if (bridgeJson == null) {
                        bridgeJson = mGson.toJson(Any())
                    }
                    WebMessageHub.sendTypedMessage(bridgeJson!!, "104")
                    finish()
                } else {
                    // Full-screen mode shows the done panel here without filling in the name and
                    // id fields.
                    setVisible(findViewById<ViewStub>(R.id.authentication_done), true)
                }
            } else {
                ToastUtil.showToast("验证失败")
            }
        })
        // The subscription is held in the view model's disposable and removed when this activity is
        // destroyed. Each result reloads the status unless the page is closing.
        viewModel.compositeDisposable?.add(authResultSubscription)
    }

    private fun loadStatusIfActive() {
        // Skips reloading once the activity is closing.
        if (!isFinishing) {
            viewModel.loadCertifyStatus()
        }
    }

    private fun initStatusBarMode() {
        StatusBarUtil.initStatusBar(this)
        // The transparent status bar is applied only on API 21 and later; the top padding equals
        // the status bar height so the content starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setTransparentStatusBar(this)
        }
        rootView?.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
    }

    private fun updateButtonState() {
        // Half-screen mode ignores the checkbox; otherwise it must be checked. The trimmed name
        // needs at least 2 characters and the ID exactly 18, so a 17-character ID keeps the button
        // disabled.
        btn_login_next.isEnabled = (cb.isChecked || isHalfScreen)
                && name.text.toString().trim().length > 1
                && number.text.toString().trim().length == 18
    }

    private fun openAlipayAuth(url: String) {
        if (isAlipayInstalled()) {
            // The target URL is URL-encoded and passed as the url parameter of the alipays
            // startapp URI.
            val uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=${
                URLEncoder.encode(url)
            }")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } else {
            // Without Alipay, confirming opens the Alipay mobile site in a browser, and cancelling
            // does nothing.
            val dialog = CommonAlertDialog.Builder()
                .withContent("是否下载并安装支付宝完成认证?")
                .withConfirmCallback("好的") {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://m.alipay.com")))
                }
                .withCancelCallback("算了") {}
                .build()
            dialog.show(supportFragmentManager, CommonAlertDialog::class.java.name)
        }
    }

    private fun EditText.applyNameFilter() {
        // Strips spaces from any inserted text; returning null accepts the input unchanged. This
        // replaces any filters the name field already had.
        this.filters = arrayOf(
            InputFilter { source, _, _, _, _, _ ->
                if (source.contains(" ")) source.toString().replace(" ", "") else null
            }
        )
    }

    /**
     * 校验身份证号码
     */
    private fun validateIdCard(): Int {
        val idcard = number.text.toString()
        // Characters 7 to 10 are read as the birth year, 11 to 12 as the month and 13 to 14 as the
        // day.
        if (idcard.length < 18) {
            return invalidIdCode
        }
        val year = idcard.substring(6, 10)
        // A non-numeric year parses to 0, which then fails the 100-year range check.
        val birthYear = parseIntOrDefault(year)
        val date = Calendar.getInstance()
        val currentYear = date[Calendar.YEAR]
        // With current year Y, only birth years from Y-99 to Y+99 pass; a future year gives a
        // negative age and is reported as underage.
        if (birthYear >= currentYear + 100 || birthYear <= currentYear - 100) {
            return invalidIdCode
        }
        // Age is a plain difference of years; an age above 18 returns valid without checking the
        // month or day, and only exactly 18 looks further.
        val age = currentYear - birthYear
        if (age < 18) { //未满18岁
            return underageCode
        }
        //如果满18岁，判断年月日
        if (age == 18) {
            val month = idcard.substring(10, 12)
            val birthMonth = parseIntOrDefault(month)
            if (birthMonth < 1 || birthMonth > 12) {
                return invalidIdCode
            } else {
                //如果未到该生日月
                if (birthMonth > date[Calendar.MONTH] + 1) {
                    return underageCode
                } else if (birthMonth == date[Calendar.MONTH] + 1) { //如果是当月，继续判断日
                    val day = idcard.substring(12, 14)
                    val birthDay = parseIntOrDefault(day)
                    if (birthDay < 1 || birthDay > 31) {
                        return invalidIdCode
                    } else {
                        // A birthday on today's date counts as already 18.
                        if (birthDay > date[Calendar.DATE]) {
                            return underageCode
                        }
                    }
                }
            }
        }
        return validCode
    }
    /**
     * Returns defaultVal for null or empty input and for non-numeric text, printing the stack
     * trace in the latter case.
     */
    private fun parseIntOrDefault(str: String?, defaultVal: Int = 0): Int {
        var result = defaultVal
        if (TextUtils.isEmpty(str)) return result
        try {
            result = str!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
    private fun showTipDialog(tip: String) {
        val dialog = CommonAlertDialog.Builder()
            .withTitle(getString(R.string.tips))
            .withContent(tip)
            .withGravity(Gravity.CENTER_HORIZONTAL)
            .withTextSelectable(true)
            .withConfirmCallback(getString(R.string.i_know)) {}
            .build()
        dialog.show(supportFragmentManager, CommonAlertDialog::class.java.name)
    }

    private fun isIdCardValid(): Boolean {
        val validate = validateIdCard()
        when (validate) {
            invalidIdCode -> showTipDialog("该身份证号码不合法！")
            underageCode -> showTipDialog("需要满18周岁才能继续实名认证哦")
        }
        return validate == validCode
    }


    /**
     * Makes the privacy-policy words in the agreement text open the privacy URL through the app's
     * route parser.
     */
    inner class PrivacyClickableSpan : ClickableSpan() {
        override fun onClick(view: View) {
            val activity = this@AuthenticateActivity
            //隐私政策
            val privacyPolice = ActionEntity()
            privacyPolice.id = ActionCodes.actionCode1
            // WebIntent is created through its declared no-argument constructor by reflection,
            // with access forced on.
            val constructor: Constructor<WebIntent> = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val webIntent: WebIntent = constructor.newInstance()
            privacyPolice.param = webIntent
            val html: HtmlPathEntity? = AppBootstrap.globalConfig.html
            // The URL stays null when the global config has no html entry.
            webIntent.url = html?.getPrivacyUrl()
            // Throws a NullPointerException if routeParser has not been set.
            AppContext.routeParser!!.parserRouteAction(activity, privacyPolice)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Removes the default link underline, leaving the orange colour from the
            // ForegroundColorSpan.
            ds.isUnderlineText = false
        }
    }

}
