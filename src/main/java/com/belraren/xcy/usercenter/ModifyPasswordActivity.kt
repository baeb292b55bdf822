/*
 * A password-change screen whose three fields must each hold at least 6 trimmed characters before
 * the submit button is enabled. On submit, the two new entries are compared, and only a match is
 * passed to the account view model with mode 1. An observer on bindStatus treats status 1 as
 * success: it shows a toast and closes the screen. The title bar's right button opens
 * ForgetPasswordActivity instead. The listeners use views from activity_modify_password, so that
 * layout must be set first.
 */
package com.belraren.xcy.usercenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.widgets.LoadingButton
import com.belraren.xcy.R
import com.belraren.xcy.account.AccountViewModel
import com.belraren.xcy.account.ForgetPasswordActivity
import kotlinx.android.synthetic.main.activity_modify_password.*

class ModifyPasswordActivity : BaseActivity() {

    // The view model is created on first access, through this activity's ViewModelProvider and the
    // given Factory.
    private val accountViewModel by lazy {
        ViewModelProvider(this, AccountViewModel.Factory())
            .get(AccountViewModel::class.java)
    }


    override fun addListener() {
        super.addListener()
        // Only status 1 closes the screen, and any other value is ignored here.
        accountViewModel.bindStatus.observe(this, Observer<Int> { if (it == 1) {ToastUtil.showToast("修改成功"); finish()} })
        btn_login_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val oldPwd = oldPassword.text.toString().trim()
                // The local name shadows the view property, but the right-hand side still reads
                // the view because the local is not yet in scope.
                val newPassword = newPassword.text.toString().trim()
                val newSure = newSure.text.toString().trim()

                // Only equality is checked here, because the length rule is already enforced by
                // the button's enabled state.
                if (newPassword == newSure) {
                    // The new password is passed before the old one.
                    accountViewModel.bindAccount(1,newPassword,oldPwd );
                } else {
                    ToastUtil.showToast("两次密码输入不一致，请重新输入")
                }

            }

        })
        // Each field's listener ignores the reported length and rechecks all three fields, so
        // lengths 6, 8 and 5 keep the button disabled.
        oldPassword.setOnTextLengthListener(object : DelEditText.OnTextLengthListener {
            override fun onLengthChanged(length: Int) {
                btn_login_next.isEnabled = arePasswordLengthsValid();
            }
        })
        newPassword.setOnTextLengthListener(object : DelEditText.OnTextLengthListener {
            override fun onLengthChanged(length: Int) {
                btn_login_next.isEnabled = arePasswordLengthsValid();
            }
        })
        newSure.setOnTextLengthListener(object : DelEditText.OnTextLengthListener {
            override fun onLengthChanged(length: Int) {
                btn_login_next.isEnabled = arePasswordLengthsValid();
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        showTitleBar(true)
        setTitle(getString(R.string.modify_password))
        setRightBtnText(getString(R.string.forget_password))
        setRightBtnTextColor(R.color.cl_666666)
    }
    override fun rightTitleClick(v: View?) {
        super.rightTitleClick(v)
        startActivity(Intent(this, ForgetPasswordActivity::class.java));
        // Finishing here means Back from the forget-password screen does not return to this one.
        finish()
    }
    private fun arePasswordLengthsValid(): Boolean {
        // 获取每个EditText中的文本长度
        val oldPasswordLength = oldPassword.text.toString().trim().length
        val newPasswordLength = newPassword.text.toString().trim().length
        val newSureLength = newSure.text.toString().trim().length
        // 判断所有EditText的文本长度是否都不少于6
        return oldPasswordLength >= 6 && newPasswordLength >= 6 && newSureLength >= 6
    }
}
