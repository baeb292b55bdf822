package com.belraren.xcy.home

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_livechat.bean.ConversationItem
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager
import com.zaldanex.allclass.lib_livechat.handler.ConversationListener
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage
import com.zaldanex.allclass.lib_voice_ui.VoiceLifecycleCallbacks
import com.zaldanex.allclass.lib_voice_ui.avatar.box.MysteryBoxFragment
import com.zaldanex.allclass.lib_voice_ui.youth.YouthMentionDialog
import com.belraren.xcy.R
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.home.view.HomeTabView
import com.belraren.xcy.home.view.TabSelectListener
import com.belraren.xcy.home.view.enmHomeTab
import com.belraren.xcy.im.beans.UserSimpleEntity
import com.belraren.xcy.im.event.EventUpdateUnreadMsgNum

/**
 * 主页 (route 9): the bottom bar's four tabs (home, mystery box, messages, mine) over one
 * container, the main-page pop-ups (update prompt, VIP expiry, youth mode mention) and the IM
 * connection of the logged-in user. "More" in the bottom bar starts going live.
 */
class MainActivity : BaseActivity(), TabSelectListener {

    private var viewModel: MainViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun isShowTitleBar(): Boolean = false

    override fun immersiveIntoStatusBar(): Boolean = true

    override fun initBaseContent() {
        super.initBaseContent()
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        val tabView = findViewById<HomeTabView>(R.id.home_tab_view)
        tabView.clickListener = this
        viewModel?.unreadMsgNum?.observe(this, Observer {
            tabView.setRedDotVisible(enmHomeTab.enmTabMsg, (it ?: 0) > 0)
        })
        // MineFragment posts true when fans, visitors or the VIP row have something new.
        viewModel?.mineRedDotVisible?.observe(this, Observer {
            tabView.setRedDotVisible(enmHomeTab.enmTabMine, it == true)
        })
        tabView.selectTab(enmHomeTab.enmTabHome, false)

        if (AuthSession.isLoggedIn) {
            AppBootstrap.connectLiveChat(ImListener)
        }
        // Main-page pop-ups; each goes through the pop-up queue of the route parser.
        UserRepository.checkAppUpdate()
        UserRepository.checkVipExpireRemind()
        YouthMentionDialog.showIfNeeded(this)
        routePushAction()
    }

    /**
     * The push message the splash page hands on (route 9's param): its action is routed.
     */
    private fun routePushAction() {
        val message = intent.getStringExtra("intentJsonParam")?.let {
            try {
                Gson().fromJson(it, PushMessage::class.java)
            } catch (e: Exception) {
                null
            }
        }
        message?.action?.let {
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, it)
        }
    }

    /**
     * singleTask: route 9 to the running main page brings its new push param here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        routePushAction()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (AuthSession.isLoggedIn.not()) {
            AppBootstrap.closeLiveChat()
        }
    }

    override fun onTabSelected(tab: enmHomeTab, byUser: Boolean) {
        val tag = tab.name
        val manager = supportFragmentManager
        val current = manager.findFragmentByTag(tag)
        // A second tap on the shown tab refreshes it.
        if (current != null && current.isVisible && byUser) {
            (current as? BaseFragment)?.startRefresh()
            return
        }
        val transaction = manager.beginTransaction()
        manager.fragments.filter { it != current && it.tag in enmHomeTab.values().map { t -> t.name } }
            .forEach { transaction.hide(it) }
        if (current == null) {
            transaction.add(R.id.fl_main_content, createTabFragment(tab), tag)
        } else {
            transaction.show(current)
        }
        transaction.commitAllowingStateLoss()
    }

    private fun createTabFragment(tab: enmHomeTab): Fragment = when (tab) {
        enmHomeTab.enmTabHome -> HomeFragment()
        enmHomeTab.enmTabMysteryBox -> MysteryBoxFragment()
        enmHomeTab.enmTabMsg -> IMFragment()
        enmHomeTab.enmTabMine -> MineFragment()
    }

    /**
     * 开播: asks for the microphone first; onRequestPermissionsResult goes on from there.
     */
    override fun onMoreClick() {
        VoiceLifecycleCallbacks.checkAndPrepare(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        @Suppress("UNCHECKED_CAST")
        VoiceLifecycleCallbacks.onRecordPermissionResult(this, requestCode, permissions as Array<String>, grantResults)
    }

    /**
     * The IM connection's callbacks. Every change of the conversations ends in updateUnreadMsgNum
     * with the total unread count, which is posted for the message tab and its red dot.
     */
    private object ImListener : ConversationListener {
        override fun conversationLoadSuccess() {}

        override fun onReceiveChat(chat: ConversationItem<*>?) {}

        override fun updateUnreadMsgNum(chat: ConversationItem<*>?, unreadNum: Int) {
            RxBus.post(EventUpdateUnreadMsgNum(null, unreadNum))
        }

        override fun delConversation(chat: ConversationItem<*>?) {}

        /**
         * A new conversation's user is looked up on the user's home page.
         */
        override fun queryUserInfo(pfid: String?) {
            if (pfid.isNullOrEmpty()) return
            UserRepository.getHomePage(pfid).subscribe({ info ->
                val user = info?.user ?: return@subscribe
                val item = ConversationManager.getInstance().conversations.firstOrNull { it.pfid == pfid } ?: return@subscribe
                item.user_info = Gson().fromJson(Gson().toJson(user), UserSimpleEntity::class.java)
                RxBus.post(EventUpdateUnreadMsgNum(null, ConversationManager.getInstance().totalUnread))
            }, {})
        }

        override fun logout() {}

        /**
         * The account was signed in elsewhere: the session ends and the login page opens.
         */
        override fun tickOut() {
            AuthSession.logout()
            AppLifecycleTracker.routeParser!!.parserRouteAction(AppLifecycleTracker.context, ActionEntity().also {
                it.id = ActionCodes.actionCode10
            })
        }

        override fun statusCallback(event: SocketEvent.enmSocketStatus?) {}
    }
}
