/*
 * Sets an account password in either a forced mode or an optional mode, chosen by a boolean intent
 * extra. Submitting sends the password and the session's temporary auth code through
 * AccountViewModel. A bindStatus of 2 then finishes a forced screen or routes onward in optional
 * mode. In optional mode a skip button routes the same way without saving, and leaving by back
 * routes with actionCode10.
 */
package com.belraren.xcy.account

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.widgets.LoadingButton
import com.belraren.xcy.R

class PasswordSettingActivity: BaseActivity() {

    lateinit var accountViewModel: AccountViewModel
    /**
     * Set once in onCreate; forced mode never calls the route parser, while every non-forced path
     * does.
     */
    private var isForced = false

    override fun backBtnClick(v: View?) {
        // The base handling runs first, then the non-forced case routes with actionCode10;
        // routeParser is force-unwrapped, so a null parser throws here.
        super.backBtnClick(v)
        if (!isForced) {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode10
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, entity)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (!isForced) {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode10
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, entity)
        }
    }

    override fun initBaseContent() {
        super.initBaseContent()
        accountViewModel = ViewModelProvider(this, AccountViewModel.Factory())[AccountViewModel::class.java]

        accountViewModel.bindStatus.observe(this, object : Observer<Int> {
            override fun onChanged(value: Int?) {
                // Status 2 is the only result this screen reacts to; other values are ignored.
                if (value != null && value == 2) {
                    if (isForced) {
                        ToastUtil.showToast("密码设置成功")
                        finish()
                    } else {
                        navigateAfterSetting()
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_setting)
        
        // 检查是否是强制设置模式
        isForced = intent?.getBooleanExtra("stringParam", false) ?: false
        
        if (!isForced) {
            // 正常模式：显示跳过按钮
            setRightBtnText("跳过")
            setRightBtnTextColor(R.color.cl_666666)
        }

        findViewById<LoadingButton>(R.id.btn_login_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 调用密码设置接口
                accountViewModel.bindAccount(
                    2,
                    findViewById<DelEditText>(R.id.edPassword).text.toString(),
                    AuthSession.authUser.tmp_auth_code
                )
            }
        })

        findViewById<DelEditText>(R.id.edPassword).setOnTextLengthListener(object : DelEditText.OnTextLengthListener {
            override fun onLengthChanged(length: Int) {
                findViewById<LoadingButton>(R.id.btn_login_next).apply {
                    // Enabled at six or more characters; a length of 5 keeps it disabled.
                    isEnabled = length >= 6
                }
            }
        })
    }

    override fun rightTitleClick(v: View?) {
        super.rightTitleClick(v)
        if (!isForced) {
            // Skipping routes exactly as a successful save does in optional mode, but nothing is
            // saved.
            navigateAfterSetting()
        }
    }
    
    private fun navigateAfterSetting() {
        // An is_new_user above 0 routes with actionCode7 and 0 or below with actionCode9; the
        // activity finishes in both cases.
        if (AuthSession.authUser.is_new_user > 0) {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode7
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, entity)
        } else {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode9
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, entity)
        }
        finish()
    }
}
