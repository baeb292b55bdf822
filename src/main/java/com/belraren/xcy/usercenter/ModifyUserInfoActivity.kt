/*
 * Shows the signed-in user's profile fields and lets the user change them. Nickname and signature
 * are edited in a separate activity started for result, gender in an option dialog, birthday in a
 * dialog, city on a province-selection screen and the avatar through the album helper. Each change
 * ends in `viewModel.modifyUserInfo` with a field key. When `editSuccess` fires, every row is
 * redrawn from `AuthSession.authUser`. Avatar-upload and city results arrive as RxBus events, and
 * their subscriptions are held in the view model's composite disposable until this activity is
 * destroyed.
 */
package com.belraren.xcy.usercenter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.belraren.xcy.R
import com.belraren.xcy.home.view.MineListButtonView
import com.belraren.xcy.usercenter.beans.CityListLoader
import com.belraren.xcy.usercenter.beans.EditPageTypeBean
import com.belraren.xcy.usercenter.beans.UICitySelectEvent

/**
 * @Description:编辑昵称，个性化签名等用户详情界面
 */
class ModifyUserInfoActivity : BaseActivity() {

    /**
     * The view model is created lazily on first use through the module's factory and is scoped to
     * this activity, so it is the same instance across every listener below.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, UserCenterViewModel.Companion.ViewModelFactory())
            .get(UserCenterViewModel::class.java)
    }

    //出生日期选择框
    private val bdDialog: BirthdaySelectDialog by lazy {
        // The picked birthday value is passed unchanged to the view model under the key
        // "birthday"; the dialog is built only on the first tap of the birthday row.
        BirthdaySelectDialog {
            viewModel.modifyUserInfo("birthday", it)
        }
    }

    private val cityDialog: CitySelectDialog by lazy {
        CitySelectDialog {
            viewModel.modifyUserInfo("city", it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_user_info)
        showTitleBar(true)
        setTitle(getString(R.string.edit_user_info))
    }

    override fun addListener() {
        super.addListener()
        // The upload is tagged `UPLOAD_FACE`, and the `EventImgUpLoad` subscriber below accepts
        // only events with that type.
        findViewById<MineListButtonView>(R.id.userAvatar).setOnClickListener {
            AlbumUtils.showImageSourceDialog(
                this@ModifyUserInfoActivity,
                UpLoadImgBean(UpLoadImgBean.UPLOAD_FACE)
            )
        }
        findViewById<MineListButtonView>(R.id.userNickName).setOnClickListener {
            // The row's tag is blank on first open and afterwards holds the last nickname returned
            // by the edit screen, which is used to prefill the editor.
            openEditPage(
                EditPageTypeBean.TYPE_EDIT_NICK,
                getString(R.string.modify_nick),
                findViewById<MineListButtonView>(R.id.userNickName).tag?.toString()
                    ?: ""
            )
        }
        findViewById<MineListButtonView>(R.id.userPfid).setOnClickListener {
            copyUserId()
        }

        findViewById<MineListButtonView>(R.id.userSex).setOnClickListener {
            showGenderDialog()
        }

        findViewById<MineListButtonView>(R.id.userSigns).setOnClickListener {
            openEditPage(
                EditPageTypeBean.TYPE_EDIT_SIGN,
                getString(R.string.personalized_signature),
                findViewById<MineListButtonView>(R.id.userSigns).tag?.toString() ?: ""
            )
        }
        findViewById<MineListButtonView>(R.id.userPhone).setOnClickListener {
            openPhoneRoute()
        }

        findViewById<MineListButtonView>(R.id.userBirthday).setOnClickListener {
            bdDialog.show(supportFragmentManager, BirthdaySelectDialog::class.java.name)
        }

        findViewById<MineListButtonView>(R.id.userCity).setOnClickListener {
            startActivity(
                Intent(
                    this@ModifyUserInfoActivity,
                    ProvinceSelectActivity::class.java
                )
            )
        }

        // With a safe call, RxBus.subscribe is not called when compositeDisposable is null, so no
        // subscription is made. Otherwise the subscription is held by the view model's disposable
        // until this activity is destroyed.
        val imgUpLoadSub = viewModel.compositeDisposable?.let { disposables ->
            RxBus.subscribe(EventImgUpLoad::class) {
            // only this screen's avatar uploads
            if (it.type != UpLoadImgBean.UPLOAD_FACE) return@subscribe
            // A non-empty URL is saved as "headimg"; a null or empty URL saves nothing, and the
            // following toast then reports failure.
            it.url?.let { url ->
                if (url.isNotEmpty()) {
                    viewModel.modifyUserInfo("headimg", url)
                }
            }
            ToastUtil.showToast(
                resources.getString(
                    if (it.url.isNullOrEmpty()) R.string.upload_fail
                    else R.string.upload_succeed
                )
            )
            }.also { disposables.add(it) }
        }
        val citySelectSub = viewModel.compositeDisposable?.let { disposables ->
            RxBus.subscribe(UICitySelectEvent::class) {
            // `ProvinceSelectActivity` does not return a result; the chosen city comes back only
            // through this bus event, carrying both the id and the display name.
            viewModel.modifyUserInfo("city", it.cityId, it.city)
            }.also { disposables.add(it) }
        }

        // Each API error string is shown as a toast by the shared observer.
        viewModel.apiErrMsg.observe(this, ToastChangeObserver.instance)
        viewModel.editSuccess.observe(this, Observer {
            //编辑成功
            refreshUserInfo()
            ToastUtil.showToast(getString(R.string.modify_success))
        })
        // `CompositeDisposable.remove` also disposes each subscription. Without this, the two bus
        // handlers would keep referring to a destroyed activity for as long as the view model is
        // alive.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                imgUpLoadSub?.let { viewModel.compositeDisposable?.remove(it) }
                citySelectSub?.let { viewModel.compositeDisposable?.remove(it) }
            }
        })

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reads everything from the session user rather than from the view model, so it shows whatever
     * the session holds at the moment of the call.
     */
    private fun refreshUserInfo() {
        val userInfo = AuthSession.authUser
        ImageHelper.loadUrl(
            findViewById<SimpleDraweeView>(R.id.userPhoto),
            userInfo.avatarUrl
        )
        findViewById<MineListButtonView>(R.id.userNickName)
            .setRightText(userInfo.nickname)
        findViewById<MineListButtonView>(R.id.userPfid).setRightText(userInfo.userId)
        // Only gender 1 is shown as male; every other value, including 0, is shown as female.
        findViewById<MineListButtonView>(R.id.userSex).setRightText(
            if (userInfo.gender == 1)
                getString(R.string.male) else getString(R.string.female)
        )
        findViewById<MineListButtonView>(R.id.userSigns)
            .setRightText(
                if (userInfo.userSign.isNullOrEmpty()) getString(R.string.sign_empty)
                else userInfo.userSign
            )
        findViewById<MineListButtonView>(R.id.userBirthday)
            .setRightText(
                if (userInfo.birthday.isNullOrEmpty()) getString(R.string.birthday_empty)
                else userInfo.birthday
            )

        findViewById<MineListButtonView>(R.id.userCity)
            .setRightText(
                if (userInfo.cityNme.isNullOrEmpty()) getString(R.string.city_empty)
                else userInfo.cityNme
            )

        // The gender row stays tappable only while gender is 0 or below.
        if (userInfo.gender <= 0)
            findViewById<MineListButtonView>(R.id.userSex).isEnabled = true
        else findViewById<MineListButtonView>(R.id.userSex).isEnabled = false

        findViewById<MineListButtonView>(R.id.userPfid).isEnabled = false
        updatePhoneDisplay(userInfo.mobileNumber)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results requested by the album helper are passed back to it so the image pick
        // can continue.
        AlbumUtils.handlePermissionResult(this, requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The switch is on the result code, not the request code. A result equal to an edit type
        // is read as text from "modifyText"; any other code is passed to the album helper.
        when (resultCode) {
            EditPageTypeBean.TYPE_EDIT_NICK -> {
                data?.getStringExtra("modifyText")?.let {
                    // The row's tag stores the new text so that the next `openEditPage` call
                    // prefills it.
                    findViewById<MineListButtonView>(R.id.userNickName).tag = it
                    viewModel.modifyUserInfo("nickname", it)
                }
            }
            EditPageTypeBean.TYPE_EDIT_SIGN -> {
                data?.getStringExtra("modifyText")?.let {
                    findViewById<MineListButtonView>(R.id.userSigns).tag = it
                    // The signature is sent under the key "descr".
                    viewModel.modifyUserInfo("descr", it)
                }
            }
            else -> {
                AlbumUtils.handleActivityResult(this, requestCode, resultCode, data)
            }
        }
    }

    public override fun findViewByIds(rootView: View?) {
        super.findViewByIds(rootView)
        // Fills the rows from the session before any edit happens, then starts loading the city
        // list data used by the city screens.
        refreshUserInfo()
        CityListLoader.get().loadCityData(this)
    }

    private fun copyUserId() {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Puts `AuthSession.userId` on the clipboard as plain text.
        val clipData = ClipData.newPlainText("xiaociyuan id", AuthSession.userId)
        cm.setPrimaryClip(clipData)
        ToastUtil.showToastRes(R.string.id_copy_success)
    }

    // 未绑定手机号时跳转到绑定页面
    private fun openPhoneRoute() {
        // The route runs only when the session user exists and has no phone number. `routeParser`
        // must already be set, otherwise `!!` throws.
        AuthSession.authUser?.takeIf { it.mobileNumber.isNullOrEmpty() }?.let {
            val actionEntity = ActionEntity().apply {
                id = ActionCodes.actionCode6
            }
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                this@ModifyUserInfoActivity,
                actionEntity
            )
        }
    }

    private fun updatePhoneDisplay(phone: String?) {
        // With no phone number the row invites binding and stays tappable; with a number it shows
        // a masked form and is disabled.
        if (phone.isNullOrEmpty()) {
            findViewById<MineListButtonView>(R.id.userPhone)
                .setRightText(getString(R.string.bind_phone_sure))
            findViewById<MineListButtonView>(R.id.userPhone).isEnabled = true
        } else {
            try {
                // Masks the three characters just before the last three. For an 11-character
                // number, end is 8 and start is 5, so characters 5–7 become "***". For a
                // 2-character number, start and end are both 0, so "***" is inserted in front of
                // it.
                val end = (phone.length - 3).coerceAtLeast(0)
                val start = (end - 3).coerceAtLeast(0)
                findViewById<MineListButtonView>(R.id.userPhone)
                    .setRightText(StringBuilder(phone).replace(start, end, "***").toString())
                findViewById<MineListButtonView>(R.id.userPhone).isEnabled = false
            } catch (e: Exception) {
                findViewById<MineListButtonView>(R.id.userPhone)
                    .setRightText("******")
            }
        }
    }

    private fun openEditPage(type: Int, title: String, content: String) {
        val editPageTypeBean = EditPageTypeBean().apply {
            this.type = type
            this.title = title
            this.content = content
        }
        val intent = Intent(this@ModifyUserInfoActivity, EditModifyTextActivity::class.java)
        intent.putExtra(
            "intentJsonParam",
            Gson().toJson(editPageTypeBean) ?: Gson().toJson(Any())
        )
        // The edit type doubles as the request code.
        startActivityForResult(intent, type)
    }

    private fun showGenderDialog() {
        // The dialog opens only when the session gender is 0 or above; otherwise a toast reports
        // that the gender was already changed.
        if (AuthSession.gender >= 0) {
            arrayListOf(
                OptionSelectEntity(getString(R.string.male)) {
                    // Male is saved as sex "1" and female as sex "2", matching the value 1 that
                    // `refreshUserInfo` shows as male.
                    viewModel.modifyUserInfo(
                        "sex",
                        1.toString()
                    )
                },
                OptionSelectEntity(getString(R.string.female)) {
                    viewModel.modifyUserInfo(
                        "sex",
                        2.toString()
                    )
                }
            ).let { list ->
                val builder: OptionSelectDialog.OptionSelectBuilder =
                    OptionSelectDialog.OptionSelectBuilder()
                        .withItems(list)
                val dialog = builder.build()
                dialog.show(
                    supportFragmentManager,
                    OptionSelectDialog::class.java.name
                )

            }
        } else {
            ToastUtil.showToastRes(R.string.sex_already_change)
        }
    }
}
