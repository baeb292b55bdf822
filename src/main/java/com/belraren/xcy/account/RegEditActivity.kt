/*
 * Lets the session user fill in an avatar, nickname and gender and save them as a profile.
 * Starting values come from AuthSession.authUser. AlbumUtils handles picking an image, including
 * the permission and activity results forwarded from this activity. The uploaded address arrives
 * later as an RxBus EventImgUpLoad. Each input change calls updateSubmitButton, which enables
 * submit only when all three values are present. When the view model reports true on
 * sendCodeResult, the screen routes on and finishes, while leaving by back logs the session out
 * instead.
 */
package com.belraren.xcy.account

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_common.AppModule
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.belraren.xcy.R

class RegEditActivity : BaseActivity() {
    /**
     * Gender code: 0 means none chosen, 1 male, 2 female; updateSubmitButton treats 0 as missing.
     */
    private var gender: Int = 0
    /**
     * Stays null or empty until the session user has an avatar or an upload succeeds, and submit
     * stays disabled while it is.
     */
    private var avatarUrl: String? = null
    lateinit var accountViewModel: AccountViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_reg_edit)
        //点击事件
        findViewById<ConstraintLayout>(R.id.root).setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    override fun findViewByIds(view: View?) {
        findViewById<SimpleDraweeView>(R.id.reg_head).setOnClickListener {
            AlbumUtils.showImageSourceDialog(this@RegEditActivity, UpLoadImgBean(UpLoadImgBean.UPLOAD_FACE))
        }
        //性别
        findViewById<RadioGroup>(R.id.rg_sex_group).setOnCheckedChangeListener { group, checkedId ->
            findViewById<TextView>(R.id.tv_sex_tips).setVisible(true)
            // Ids other than the two buttons leave gender unchanged.
            when (checkedId) {
                R.id.rg_sex_male -> gender = 1
                R.id.rg_sex_female -> gender = 2
            }
            updateSubmitButton()
        }
        findViewById<DelEditText>(R.id.et_nickname).setCheckEmoji(true)
        findViewById<DelEditText>(R.id.et_nickname).setLimitByte(16)

        // Assigning filters replaces any filters the field already had, leaving only this
        // 16-character cap alongside the separate byte limit.
        findViewById<DelEditText>(R.id.et_nickname).filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(16)
        )
        findViewById<DelEditText>(R.id.et_nickname).setOnTextLengthListener(object :
            DelEditText.OnTextLengthListener {
            override fun onLengthChanged(length: Int) {
                updateSubmitButton()
            }
        })
    }

    override fun initBaseContent() {
        super.initBaseContent()
        accountViewModel = ViewModelProvider(
            this,
            AccountViewModel.Factory()
        )[AccountViewModel::class.java]
        // Only a true result moves on; false leaves the user on the form to retry.
        accountViewModel.sendCodeResult.observe(this) {
            if (it) {
                val actionEntity = ActionEntity()
                actionEntity.id = ActionCodes.actionCode9
                AppModule.routeParser!!.parserRouteAction(this, actionEntity)
                finish()
            }
        }
        // Only a non-empty upload url replaces avatarUrl and the preview; a failed upload keeps
        // the earlier avatar. If compositeDisposable is null, nothing
        // subscribes.
        accountViewModel.compositeDisposable?.let { disposables ->
            val imgUpLoadDisposable = RxBus.subscribe<EventImgUpLoad>({ bean ->
                val url = bean.url
                if (url != null && url.isNotEmpty()) {
                    avatarUrl = url
                    ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.reg_head), url)
                    findViewById<ImageView>(R.id.iv_add).setVisible(false)
                }
                updateSubmitButton()
                ToastUtil.showToast(
                    resources.getString(
                        if (bean.url.isNullOrEmpty()) R.string.upload_fail
                        else R.string.upload_succeed
                    )
                )
            })
            disposables.add(imgUpLoadDisposable)
            // Removing from a CompositeDisposable also disposes it, so this subscription ends with
            // the activity even though the composite belongs to the longer-lived view model.
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) disposables.remove(imgUpLoadDisposable)
            })
        }
        findViewById<Button>(R.id.btn_login_done).setOnClickListener {
            val trim = findViewById<DelEditText>(R.id.et_nickname).text.toString().trim()
            // The field list names what is sent; the nickname is trimmed, so surrounding spaces
            // are never saved.
            accountViewModel.saveProfile(1, "headimg,nickname,sex", avatarUrl, trim, gender)
        }
        val userEntity = AuthSession.authUser
        // Seeding from the session means a user who already has an avatar can submit without
        // uploading a new one.
        avatarUrl = userEntity.avatarUrl
        findViewById<DelEditText>(R.id.et_nickname).setText(userEntity.nickname ?: "")
        ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.reg_head), avatarUrl)
        gender = userEntity.gender
        // Codes other than 1 or 2 check neither button, so gender stays 0 until the user picks
        // one.
        if (gender == 1) {
            findViewById<RadioGroup>(R.id.rg_sex_group).check(R.id.rg_sex_male)
        } else if (gender == 2) {
            findViewById<RadioGroup>(R.id.rg_sex_group).check(R.id.rg_sex_female)
        }
        updateSubmitButton()
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AlbumUtils.handlePermissionResult(this, requestCode, grantResults)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 处理图片获取结果
        AlbumUtils.handleActivityResult(this, requestCode, resultCode, data)
    }


    /**
     * Example: nickname "  " trims to empty and disables submit. "Al" with gender 2 but a null
     * avatarUrl is still disabled. "Al", 2 and a non-empty URL enable it.
     */
    private fun updateSubmitButton() {
        val username = findViewById<DelEditText>(R.id.et_nickname).text?.toString()?.trim()
        val updateButton = findViewById<Button>(R.id.btn_login_done)
        when {
            username.isNullOrEmpty() -> updateButton.isEnabled = false
            gender == 0 -> updateButton.isEnabled = false
            avatarUrl.isNullOrEmpty() -> updateButton.isEnabled = false
            else -> updateButton.isEnabled = true
        }
    }
    /**
     * Leaving without saving logs out and routes with actionCode10, so the user does not keep a
     * session without a completed profile.
     */
    override fun backBtnClick(v: View?) {
        super.backBtnClick(v)
        AuthSession.logout()
        val actionEntity = ActionEntity()
        actionEntity.id = ActionCodes.actionCode10
        AppModule.routeParser!!.parserRouteAction(this, actionEntity)
    }
    //系统物理返回
    override fun onBackPressed() {
        super.onBackPressed()
        AuthSession.logout()
        val actionEntity = ActionEntity()
        actionEntity.id = ActionCodes.actionCode10
        AppModule.routeParser!!.parserRouteAction(this, actionEntity)
    }

}
