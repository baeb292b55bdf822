/*
 * Builds the settings screen, where each row of the layout gets a click handler that opens another
 * activity, shows a dialog or sends an ActionEntity to the shared route parser. Two RxBus
 * subscriptions keep the screen in step with outside events: it closes when youth mode opens, and
 * it refreshes the update row on app update events. Both subscriptions live in one
 * CompositeDisposable that onDestroy clears. The chat font size is stored as an int in
 * VoiceSettings and read back to label its row. The update row's dot and text come from the update
 * entity held by AppBootstrap.
 */
package com.belraren.xcy.usercenter

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem
import com.zaldanex.allclass.lib_common.beans.UIEventAppUpdate
import com.zaldanex.allclass.lib_common.beans.event.UI2UIYouthSettingEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.download.UpdateManager
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.util.PreferenceKeys
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.views.ActionSheetDialog
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_utils.CacheManager
import com.zaldanex.allclass.lib_voice_ui.youth.beans.YouthSettingIntent
import com.belraren.xcy.R
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.home.view.MineListButtonView
import com.belraren.xcy.support.SupportManager
import com.belraren.xcy.usercenter.beans.CommonListData
import io.reactivex.disposables.CompositeDisposable

class SettingActivity : BaseActivity() {

    /**
     * Collects the subscriptions made in onCreate so that onDestroy can clear them together, which
     * stops their handlers from calling finish or touching views after the activity is gone.
     */
    var disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        showTitleBar(true)
        setTitle(getString(R.string.setting))
        AppBootstrap.instance.showAppUpdateDot()

        // Shows the current cache size when the screen opens; the clear handler below overwrites
        // this text and does not recompute it.
        findViewById<MineListButtonView>(R.id.mbClearCache).setRightText(CacheManager.getCacheSize(this))

        //黑名单
        findViewById<MineListButtonView>(R.id.mbBlackList).setOnClickListener {
            openCommonListPage(CommonListData.TYPE_BLACK, getString(R.string.black_list))
        }

        // Open the youth mode settings page through the router
        findViewById<MineListButtonView>(R.id.mbYouthMgr).setOnClickListener {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode38
            // The YouthSettingIntent is built through its no-argument declared constructor, with
            // accessibility switched on first. It is then attached as the entity's param and given
            // ACTION_OPEN before being routed with action code 38.
            val constructor = YouthSettingIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val intent = constructor.newInstance()
            entity.param = intent
            intent.action = YouthSettingIntent.ACTION_OPEN
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, entity)
        }

        // Only an event whose isOpen is true closes this screen; an event with isOpen false leaves
        // it open.
        disposables?.add(RxBus.subscribe(UI2UIYouthSettingEvent::class) {
            if (it.isOpen) {
                finish()
            }
        })

        findViewById<MineListButtonView>(R.id.mbAccountSecurity).setOnClickListener {
            startActivity(Intent(this, AccountSafetyActivity::class.java))
        }

        // Fills the label from the stored value before the click handler is wired, so the row is
        // correct as soon as the screen appears.
        updateChatFontSizeLabel()
        findViewById<MineListButtonView>(R.id.mbChatFontSize).setOnClickListener {
            showFontSizeSheet()
        }

        findViewById<MineListButtonView>(R.id.mbNewsManage).setOnClickListener {
            startActivity(Intent(this, NewsManageActivity::class.java))
        }

        findViewById<MineListButtonView>(R.id.mbClearCache).setOnClickListener {
            CacheManager.clearCache(this)
            // The label is set straight to "0KB" after clearing instead of calling getCacheSize
            // again.
            findViewById<MineListButtonView>(R.id.mbClearCache).setRightText("0KB")
        }

        findViewById<MineListButtonView>(R.id.mbupdateCheck).setOnClickListener {
            UserRepository.checkAppUpdate(true)
        }

        findViewById<MineListButtonView>(R.id.mbCCS).setOnClickListener {
            // The content text is made selectable so the user can copy the address shown in the
            // dialog; the confirm callback does nothing beyond dismissing the dialog.
            CommonAlertDialog.Builder()
                .withTitle(getString(R.string.ccs_mail))
                .withContent(getString(R.string.official_email))
                .withGravity(1)
                .withTextSelectable(true)
                .withConfirmCallback(getString(R.string.i_know)) {}
                .build()
                .show(supportFragmentManager, CommonAlertDialog::class.java.name)
        }

        findViewById<MineListButtonView>(R.id.mbAboutUs).setOnClickListener {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }

        findViewById<TextView>(R.id.tvLoginOut).setOnClickListener {
            CommonAlertDialog.Builder()
                .withTitle(getString(R.string.tips))
                .withContent(getString(R.string.sure_login_out))
                .withCancelCallback(getString(R.string.btn_cancel))
                {}
                .withConfirmCallback(getString(R.string.btn_sure))
                {
                    // Steps run in this order: clear the auth session, log out of SupportManager,
                    // route action code 10, then finish so this screen does not stay on the back
                    // stack.
                    AuthSession.logout()
                    SupportManager.instance.logout()
                    val entity = ActionEntity()
                    entity.id = ActionCodes.actionCode10
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, entity)
                    finish()
                }
                .build()
                .show(supportFragmentManager, CommonAlertDialog::class.java.name)
        }

        // Re-runs updateVersionLabel on every UIEventAppUpdate, so the row's dot and text always
        // follow the latest update entity.
        disposables.add(RxBus.subscribe(UIEventAppUpdate::class) {
            updateVersionLabel()
        })
        findViewById<TextView>(R.id.buildversion).setText(com.belraren.xcy.AppConfig.fullVersion)
        // Returning true from the long-click handler consumes the long press, so the toast showing
        // the channel is the only reaction to it.
        findViewById<TextView>(R.id.buildversion)
            .setOnLongClickListener {
            ToastUtil.showToast("channel:" + AppBootstrap.appChannel)
            true
        }
        // Fills the update row once at start-up, without waiting for the first UIEventAppUpdate.
        updateVersionLabel()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the reinstall request code triggers UpdateManager.reInstallApk; every other result
        // is left to the base class.
        if(requestCode == UpdateManager.UPDATE_REINSTALL_CODE){
            UpdateManager.reInstallApk()
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        disposables?.clear()
    }

    /**
     * The four options write -1, 0, 1 and 2 under the same preference key. Each option then
     * refreshes the row label, and updateChatFontSizeLabel maps these values back to the matching
     * strings.
     */
    private fun showFontSizeSheet() {
        ActionSheetDialog(
            arrayListOf(
                ActionMenuItem(getString(R.string.chat_font_size_small)) {
                    VoiceSettings.putValue(
                        this,
                        PreferenceKeys.ROOM_CHAT_FONT_SIZE_KEY,
                        -1
                    )
                    updateChatFontSizeLabel()
                },
                ActionMenuItem(getString(R.string.chat_font_size_middle)) {
                    VoiceSettings.putValue(
                        this,
                        PreferenceKeys.ROOM_CHAT_FONT_SIZE_KEY,
                        0
                    )
                    updateChatFontSizeLabel()
                },
                ActionMenuItem(getString(R.string.chat_font_size_large)) {
                    VoiceSettings.putValue(
                        this,
                        PreferenceKeys.ROOM_CHAT_FONT_SIZE_KEY,
                        1
                    )
                    updateChatFontSizeLabel()
                },
                ActionMenuItem(getString(R.string.chat_font_size_large_e)) {
                    VoiceSettings.putValue(
                        this,
                        PreferenceKeys.ROOM_CHAT_FONT_SIZE_KEY,
                        2
                    )
                    updateChatFontSizeLabel()
                }
            )
        ).show(supportFragmentManager, ActionSheetDialog::class.java.name)
    }

    /**
     * Wraps the list type and title in a CommonListData that becomes the param of action code 16;
     * the black list row passes TYPE_BLACK together with its own title.
     */
    private fun openCommonListPage(type: Int, title: String){
        val entity = ActionEntity().apply {
            id = ActionCodes.actionCode16
            param = CommonListData().apply {
                this.type = type
                this.title = title
            }
        }
        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, entity)
    }

    private fun updateChatFontSizeLabel() {
        val font = VoiceSettings.getInt(
            this,
            PreferenceKeys.ROOM_CHAT_FONT_SIZE_KEY
        )
        // Any value other than -1, 1 or 2 falls to the middle label. That covers 0 as well as any
        // value the font options above never write.
        val labelRes = when (font) {
            -1 -> R.string.chat_font_size_small
            1 -> R.string.chat_font_size_large
            2 -> R.string.chat_font_size_large_e
            else -> R.string.chat_font_size_middle
        }
        findViewById<MineListButtonView>(R.id.mbChatFontSize).setRightText(getString(labelRes))
    }

    private fun updateVersionLabel(){
        // The dot's visibility is set from shouldShowAppUpdateDot whether or not an update entity
        // exists.
        findViewById<MineListButtonView>(R.id.mbupdateCheck).setNewsVisible(AppBootstrap.instance.shouldShowAppUpdateDot(true))

        // An entity whose type is 0 is treated the same as no entity. For example, an entity with
        // type 2 and version "1.3" sets the text to the latest_version string followed by "1.3",
        // and updateType becomes 2, which skips the local-version branch. An entity with type 0
        // becomes null, updateType stays 0, and the row shows the local version instead.
        var syncInfo = AppBootstrap.instance.appUpdateEntity
        if(syncInfo != null && syncInfo.type == 0){
            syncInfo = null
        }

        var updateType = 0
        if(syncInfo != null){
            findViewById<MineListButtonView>(R.id.mbupdateCheck).setRightText(getString(R.string.latest_version) + syncInfo.version)
            updateType = syncInfo.type
        }

        if(updateType == 0){
            findViewById<MineListButtonView>(R.id.mbupdateCheck).setRightText(getString(R.string.local_version) + AppLifecycleTracker.instance.versionName)
        }
    }
}
