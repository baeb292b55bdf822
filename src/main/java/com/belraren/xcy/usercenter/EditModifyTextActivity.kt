/*
 * Edits one text field of the signed-in user's profile, either the signature or the nickname, on
 * one shared screen. onCreate parses an EditPageTypeBean from the JSON extra. It then sets the
 * input box, hint, length filter and counter by the bean's type, prefilling from the bean content
 * or the stored session value. A text-length listener updates whichever counter is visible while
 * the user types. Tapping the title bar's right button returns the trimmed text with the bean's
 * type as the result code and closes the screen.
 */
package com.belraren.xcy.usercenter

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.isVisible
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.EditPageTypeBean
import kotlinx.android.synthetic.main.activity_edit_user_text.*

class EditModifyTextActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_text)
        showTitleBar(true)
        // A missing extra or malformed JSON both leave bean null, because Gson exceptions are
        // caught. The page still opens, but with no title, confirm button or limits.
        val jsonStr = intent.getStringExtra("intentJsonParam")
        val bean = try {
            if (jsonStr != null) Gson().fromJson<EditPageTypeBean>(
                jsonStr, object : TypeToken<EditPageTypeBean>() {}.type
            ) else null
        } catch (e: Exception) {
            null
        }

        if (bean != null) {
            setTitle(bean.title ?: "")
            setRightBtnText(getString(R.string.btn_sure))
            setRightBtnTextColor(R.color.cl_fe7c39)
            rightTextBtn.setOnClickListener(ConfirmClickListener(bean, this))
            // Only the signature counter's visibility is set here. The nickname counter keeps its
            // layout visibility, which the length listener below checks through isVisible.
            tvSignLimit.setVisible(bean.type == EditPageTypeBean.TYPE_EDIT_SIGN)

            editText.setShowDelBtn(false)

            // type 2: edit the signature
            if (bean.type == EditPageTypeBean.TYPE_EDIT_SIGN) {
                editText.setMinHeight(DensityUtils.dpToPx(250))
                editText.setMaxLines(10)
                editText.setHint(getString(R.string.hit_modify_sign))
                editText.setCheckEmoji(false)
                // An empty or null bean content falls back to the session's stored signature, so
                // the box opens with the current value instead of blank.
                editText.setText(
                    if (bean.content.isNullOrEmpty()) AuthSession.authUser.userSign else bean.content
                )
                editText.setFilters(
                    arrayOf<InputFilter>(
                        InputFilter.LengthFilter(500)
                    )
                )
                // The counter starts from the prefilled text, so a 12-character signature shows 12
                // against the limit of 500.
                tvSignLimit.setText(
                    getString(
                        R.string.text_limit,
                        editText.text?.length,
                        500
                    )
                )
            }

            // type 1: edit the nickname
            if (bean.type == EditPageTypeBean.TYPE_EDIT_NICK) {
                editText.setMaxLines(1)
                editText.setSingleLine(true)
                editText.setHint(getString(R.string.hit_modify_nick))
                editText.setCheckEmoji(true)
                editText.setText(if (bean.content.isNullOrEmpty()) AuthSession.nickname else bean.content)
                // The filter caps raw input at 16 characters, while the counter below uses
                // getTextLength and shows a limit of 8.
                editText.setFilters(
                    arrayOf<InputFilter>(
                        InputFilter.LengthFilter(16)
                    )
                )
                tvNickLimit.setText(
                    getString(
                        R.string.text_limit,
                        editText.getTextLength("${editText?.text}"),
                        8
                    )
                )
            }
            editText.requestFocus()


            // Each visible counter is redrawn with the len reported by DelEditText: the signature
            // out of 500, the nickname out of 8. The isVisible check leaves a hidden counter
            // untouched.
            editText.setOnTextLengthListener(object : DelEditText.OnTextLengthListener{
                override fun onLengthChanged(len: Int) {
                    tvSignLimit?.takeIf { it.isVisible() }?.apply {
                        setText(
                            getString(
                                R.string.text_limit,
                                len,
                                500
                            )
                        )
                    }

                    tvNickLimit?.takeIf { it.isVisible() }?.apply {
                        setText(
                            getString(
                                R.string.text_limit,
                                len,
                                8
                            )
                        )
                    }
                }

            })
        }
    }

    // Keeps the bean so its type becomes the result code. The caller can then tell a signature
    // result from a nickname result by resultCode alone.
    private class ConfirmClickListener(
        private val bean: EditPageTypeBean,
        private val activity: EditModifyTextActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent()
            val content = activity.editText.text.toString()
            // Leading and trailing spaces are removed only here, so "  abc " typed in the box
            // comes back as "abc".
            intent.putExtra("modifyText", content.trim())
            activity.setResult(bean.type, intent)
            activity.finish()
        }
    }

}
