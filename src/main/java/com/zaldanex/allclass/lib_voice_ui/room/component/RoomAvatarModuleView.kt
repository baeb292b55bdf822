/*
 * Runs the avatar scene of a voice room, a mode active only when the view model reports a
 * template-four room. Each anchor-info update from observeData recomputes which layers are shown
 * and, in that mode, calls bindAnchor, which fills the anchor header, creates the CCGameRoomView,
 * starts the refresh and snore timers and may show a one-time guide. LiveData observers and the
 * RxBus socket events subscribed in markLoaded then push users, chat, gifts, voice waves and
 * backgrounds into the scene. Taps in the scene come back through a callback that toggles the
 * fading chat layers, hands stage taps to the seat module or opens a user menu. The timers stop in
 * onPause and dismissDialogs, and dismissDialogs also releases the scene.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.zaldanex.allclass.ccgame.room.CCGameRoomView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.fresco.AnimationListener
import com.zaldanex.allclass.lib_baseimage.fresco.ResizingImageListener
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.AvatarViewUtilsKt.setGenderIcon
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.views.ActionSheetDialog
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcModeSelector
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAvatarEnterRoom
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAvatarGiftClear
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAvatarUpdateInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomBackground
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPresentGift
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomSay
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.AvatarRTCAction
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCAvatarAnchorList
import com.zaldanex.allclass.lib_voice_ui.room.component.animation.VisibilityToggler
import com.zaldanex.allclass.lib_voice_ui.room.component.view.AvatarTapPrompt
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.AlphaGroupLayout
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomAvatarViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RoomAvatarModuleView(
    viewModelStoreHolder: ViewModelStoreHolder
) : AbstractModuleView<RoomAvatarViewModel>(viewModelStoreHolder) {

    /**
     * The store comes from the holder cast to ViewModelStore, with this module view passed as the
     * factory, so the model is shared through that store and is built on first use.
     */
    override val viewModel by lazy {
        ViewModelProvider(
            getStoreHolder() as ViewModelStore,
            this
        )[RoomAvatarViewModel::class.java]
    }

    /** 隐藏布局 */
    private val menuFadeAnim by lazy {
        // These three views fade together. VisibilityToggler is built on first access, so the views
        // must already be in rootView by then.
        val layout = rootView.findViewById<AlphaGroupLayout>(R.id.room_group_layout)
        // Grouping the chat background, chat window and pendant entry lets one VisibilityToggler
        // show, hide or toggle all three with a single call.
        layout.setViews(
            rootView.findViewById(R.id.room_middle_background), // 聊天窗背景
            rootView.findViewById(R.id.room_chat_layout), // 聊天窗
            rootView.findViewById(R.id.room_pendant_layout) // 玩法入口
        )
        VisibilityToggler(layout)
    }

    /** 动画主持人位置 */
    private val avatarAnchorSeat by lazy {
        // A ViewStub can only be inflated once, because it removes itself from its parent, so lazy
        // keeps the inflated seat view and every later access reuses it.
        rootView.findViewById<ViewStub>(R.id.room_avatar_seat).inflate()
    }

    /** 场景布局 */
    private var gameRoomView: CCGameRoomView? = null

    /**
     * Kept so that a new sheet or prompt can close the previous one first, and so dismissDialogs
     * can close whichever is still open.
     */
    private var actionSheet: ActionSheetDialog? = null
    private var avatarTapPrompt: AvatarTapPrompt? = null

    /**
     * Both timers are replaced, never stacked: each start method disposes the old subscription
     * before it assigns a new one.
     */
    private var refreshDisposable: Disposable? = null
    /**
     * Stays 0 until the first tick, so a non-fromStart start before any refresh sees a huge
     * elapsed time and falls back to the 2-second minimum delay.
     */
    private var lastRefreshMillis: Long = 0 // 最后刷新房间信息的时间
    private var snoreDisposable: Disposable? = null // 随机打呼噜

    /**
     * Ticks every 3 seconds on the io scheduler and is handled on the main thread;
     * onBackpressureLatest keeps only the newest tick if the main thread falls behind.
     */
    private fun startSnoreTimer() {
        if (!viewModel.isTemplateFourRoom()) {
            return
        }
        cancelSnoreTimer()
        snoreDisposable = Flowable
            .interval(3, 3, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureLatest()
            .subscribe {
                val userId = viewModel.pickRandomOfflineUserIds()
                // No offline user was picked, so this tick makes nobody snore.
                if (userId.isNullOrEmpty()) {
                    return@subscribe
                }
                gameRoomView?.onRandomSnore(userId)
            }
    }

    private fun releaseGameRoom() {
        // Nulling the field makes ensureGameRoomView build a fresh scene on the next bindAnchor.
        gameRoomView?.release()
        gameRoomView = null
    }

    private fun cancelRefreshTimer() {
        // The field is not cleared after dispose, so later calls find it disposed and do nothing.
        if (refreshDisposable?.isDisposed == false) {
            refreshDisposable?.dispose()
        }
    }

    private fun cancelSnoreTimer() {
        if (snoreDisposable?.isDisposed == false) {
            snoreDisposable?.dispose()
        }
    }

    private fun showAvatarGuide() {
        // The guide shows at most once per stored flag, and the flag is written only when the
        // prompt runs its callback.
        if (VoiceSettings.getBoolean(
                activity,
                "key_avatar_screen_guide",
                false
            )
        ) {
            return
        }
        // The one-second delay is tracked in compositeDisposable alongside the module's event
        // subscriptions.
        compositeDisposable.add(
            Completable
                .timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    AvatarTapPrompt {
                        VoiceSettings.putValue(
                            activity,
                            "key_avatar_screen_guide",
                            true
                        )
                    }.also {
                        // Stored so dismissDialogs can close the prompt if it is still showing.
                        avatarTapPrompt = it
                        it.show(childFragmentManager, "javaClass")
                    }
                }
        )
    }

    private fun updateSceneVisibility() {
        // Reading avatarAnchorSeat inflates its stub even when the result is to hide it.
        val fourTemplate = viewModel.isTemplateFourRoom()
        setVisible(avatarAnchorSeat, fourTemplate)
        setVisible(rootView.findViewById(R.id.room_top_mask), fourTemplate)
        setVisible(rootView.findViewById(R.id.room_game_layout), fourTemplate)
        setVisible(rootView.findViewById(R.id.room_middle_background), fourTemplate)
        if (fourTemplate) {
            // 默认必须是隐藏状态
            menuFadeAnim.hideImmediately()
            // The 30dp top padding is added only in template four, while the 56dp bottom padding
            // is the same in both branches.
            rootView.findViewById<View>(R.id.room_middle_layout).setPadding(
                0,
                DensityUtils.dp(30),
                0,
                DensityUtils.dp(56)
            )
        } else {
            rootView.findViewById<View>(R.id.room_middle_layout).setPadding(
                0,
                0,
                0,
                DensityUtils.dp(56)
            )
        }
    }

    private fun ensureGameRoomView() {
        // The scene is created once and reused until releaseGameRoom clears it.
        if (gameRoomView == null) {
            val callback = object : CCGameRoomView.Callback {
                override fun onTouchRoomScene() {
                    // A tap on empty scene area shows or hides the grouped chat layers.
                    menuFadeAnim.toggle()
                }

                override fun onTouchStageAvatar(userId: String?) {
                    // A stage avatar tap goes to the seat module unless the user is the anchor, as
                    // filtered in notifySeatUserChanged.
                    notifySeatUserChanged(userId)
                }

                override fun onTouchStandAvatar(userId: String?) {
                    showUserMenu(userId)
                }

            }
            gameRoomView = CCGameRoomView.Creator.create(
                activity,
                rootView.findViewById(R.id.room_game_layout)
            ).also {
                it.setCallback(callback)
            }
        }
    }

    override fun dismissDialogs() {
        // Resets the module to its plain state: timers stopped, scene released, chat layers forced
        // visible again and the anchor seat hidden.
        super.dismissDialogs()
        cancelRefreshTimer()
        cancelSnoreTimer()
        releaseGameRoom()

        // Needed because template four hides these layers, and touching menuFadeAnim here also
        // builds the toggler if it was never used.
        menuFadeAnim.showNow()

        // 重置麦位动画主持人
        setVisible(avatarAnchorSeat, false)
        actionSheet?.dismissAllowingStateLoss()
        avatarTapPrompt?.dismissAllowingStateLoss()
    }

    override fun onPause() {
        super.onPause()
        // The timers stop while paused and restart in onResume, where each start method again
        // checks the room template.
        gameRoomView?.pause()
        cancelRefreshTimer()
        cancelSnoreTimer()
    }

    override fun onResume() {
        super.onResume()
        gameRoomView?.resume()
        startRefreshTimer()
        startSnoreTimer()
    }

    override fun markLoaded() {
        super.markLoaded()
        compositeDisposable.add(
            RxBus.subscribe(IMEventRoomBackground::class, {
                if (viewModel.isTemplateFourRoom()) {
                    // A missing url is passed to the scene as an empty string.
                    setRoomBackground(it.url ?: "")
                }
            })
        )
        compositeDisposable.add(
            RxBus.subscribe(IMEventRoomSay::class, {
                if (!viewModel.isTemplateFourRoom()) {
                    return@subscribe
                }
                // Only type 0, shown as chat text, and type 2, shown as a picture, reach the
                // scene; other types are ignored.
                when (it.getMsgType()) {
                    0 -> {
                        gameRoomView?.presentChat(
                            it.getUserId(),
                            it.getContent()
                        )
                    }
                    2 -> {
                        // A locally cached copy of the picture is preferred; when there is none,
                        // the scene gets the original picture string.
                        val file = ImageHelper.getCachedFile(Uri.parse(it.getPicture()))
                        if (file == null || file.absolutePath.isNullOrEmpty()) {
                            gameRoomView?.presentPicture(
                                it.getUserId(),
                                it.getPicture()
                            )
                        } else {
                            gameRoomView?.presentPicture(
                                it.getUserId(),
                                file.absolutePath
                            )
                        }
                    }
                }
            })
        )
        compositeDisposable.add(
            RxBus.subscribe(IMEventRTCAvatarAnchorList::class, {
                // The RTC avatar list is updated whatever the template, and only then is the
                // attached action handled.
                viewModel.updateRtcAvatars(it.list ?: emptyList())
                handleRtcAction(it.action)
            })
        )
        compositeDisposable.add(
            RxBus.subscribe(IMEventRoomPresentGift::class, {
                if (viewModel.isTemplateFourRoom()) {
                    val message = viewModel.buildGiftPileJson(it.opUser?.userId, it.opInfo)
                    // A null pile JSON means nothing is presented for this gift.
                    if (message != null) {
                        gameRoomView?.presentGift(message)
                    }
                }
            })
        )
        compositeDisposable.add(
            RxBus.subscribe(IMEventAvatarEnterRoom::class, {
                viewModel.addUserAvatar(it.user)
            })
        )
        compositeDisposable.add(
            RxBus.subscribe(IMEventAvatarUpdateInfo::class, {
                // A null user leaves both the stored avatar and the scene target unchanged.
                it.user?.let { user ->
                    viewModel.updateCurrentUserAvatar(user)
                    gameRoomView?.setTargetAvatar(viewModel.userAvatarJson(user))
                }
            })
        )
        compositeDisposable.add(
            RxBus.subscribe(IMEventAvatarGiftClear::class, {
                gameRoomView?.clearGiftPool(it.type)
            })
        )
    }


    /**
     * Only has effect in template four, where the chat layers can be hidden.
     */
    fun ensureMenuVisible() {
        if (viewModel.isTemplateFourRoom()) {
            menuFadeAnim.ensureVisible()
        }
    }

    override fun observeData() {
        super.observeData()
        viewModel.roomAnchorInfoEvent.observe(fragmentOwner, {
            // Visibility is recomputed on every anchor-info update, so a room leaving template
            // four hides the scene layers.
            updateSceneVisibility()
            if (viewModel.isTemplateFourRoom()) {
                bindAnchor(it)
            }
        })
        viewModel.voiceWaveListEvent.observe(fragmentOwner, { list ->
            if (viewModel.isTemplateFourRoom() && resumed.get()) {
                // The anchor's wave animation plays once, because loopCount is 1, and its stop
                // listener hides the view again.
                if (list.contains(viewModel.anchorUserId)) {
                    setVisible(rootView.findViewById(R.id.avatar_voice_wave), true)
                    ImageHelper.loadResource(
                        rootView.findViewById<SimpleDraweeView>(R.id.avatar_voice_wave),
                        R.drawable.voice_wave_anim,
                        ImageOptions.Builder()
                            .autoPlay(true)
                            .loopCount(1)
                            .controllerListener(ResizingImageListener(object : AnimationListener {
                                override fun onAnimationStop(drawable: AnimatedDrawable2) {
                                    rootView.findViewById<View>(R.id.avatar_voice_wave).setVisible(false, true)
                                }
                            }))
                            .build()
                    )
                } else {
                    rootView.findViewById<View>(R.id.avatar_voice_wave).setVisible(false, true)
                }
                // Speaker ids are sent joined by commas, so the list ["a", "b"] becomes "a,b".
                gameRoomView?.onVoiceWave(TextUtils.join(",", list))
            }
        })
        viewModel.avatarJsonLive.observe(fragmentOwner, {
            gameRoomView?.syncStandUsers(it)
        })
        viewModel.rtcAvatarJsonLive.observe(fragmentOwner, {
            gameRoomView?.syncStageUsers(it)
        })
        viewModel.avatarPosInfoLive.observe(fragmentOwner, {
            // 确保主持人位置布局已加载
            avatarAnchorSeat
            // These header views are looked up only after the line above has inflated the seat.
            ImageHelper.loadUrl(rootView.findViewById(R.id.avatar_user_avatar), it.userInfo?.avatarUrl)
            rootView.findViewById<TextView>(R.id.avatar_user_name).text = it.userInfo?.nickname ?: ""
            setGenderIcon(rootView.findViewById(R.id.avatar_user_gender), it.userInfo?.userGender ?: 0)
            // The muted-mic icon shows only when muteStatus is exactly 1.
            setVisible(
                rootView.findViewById(R.id.avatar_mic_disable),
                it.userInfo?.muteStatus == 1
            )
        })
        viewModel.giftAvatarJsonLive.observe(fragmentOwner, {
            gameRoomView?.setupGiftHeap(it)
        })
    }

    /**
     * 创建刷新房间信息定时器
     */
    private fun startRefreshTimer(fromStart: Boolean = false) {
        // Refresh runs only in template four, and a running refresh timer is replaced rather than
        // duplicated.
        if (!viewModel.isTemplateFourRoom()) {
            return
        }
        cancelRefreshTimer()
        // The first delay keeps the 60-second rhythm: 45 seconds after the last refresh it is 60 -
        // 45 = 15 seconds, after 70 seconds it would be -10, which is raised to 2, and fromStart
        // makes it 0.
        refreshDisposable = Flowable
            .interval(
                if (fromStart) {
                    0
                } else {
                    (60 - (System.currentTimeMillis() - lastRefreshMillis) / 1000).coerceAtLeast(
                        2
                    )
                },
                60,
                TimeUnit.SECONDS,
                Schedulers.io()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureLatest()
            .doOnNext {
                // The time is recorded before observeAvatarUsers runs, so the next start measures
                // from this tick.
                lastRefreshMillis = System.currentTimeMillis()
            }
            .subscribe {
                viewModel.observeAvatarUsers()
            }
    }

    private fun setRoomBackground(url: String) {
        gameRoomView?.setBackground(url)
    }

    fun setFocusChanged(focused: Boolean) {
        gameRoomView?.focusChanged(focused)
    }

    private fun updateRoomInfo(info: RoomAnchorInfo) {
        // The scene may be built while the module is paused, so it is paused here to match the
        // module state.
        if (!resumed.get()) {
            gameRoomView?.pause()
        }
        setFocusChanged(activity.hasWindowFocus())
        // A missing theme url clears the background to an empty string.
        setRoomBackground(info.roomInfo?.themeUrl ?: "")
        // Only a viewer who is not the anchor gets the anchor's avatar set as the self avatar.
        if (!viewModel.isCurrentAnchor()) {
            gameRoomView?.setSelfAvatar(viewModel.anchorAvatarJson(info))
        }
    }

    private fun bindAnchor(info: RoomAnchorInfo) {
        // A tap on the anchor's header avatar opens the same menu as a tap on a standing avatar.
        rootView.findViewById<SimpleDraweeView>(R.id.avatar_user_avatar).setOnClickListener {
            showUserMenu(viewModel.anchorUserId)
        }
        ImageHelper.loadUrl(
            rootView.findViewById(R.id.avatar_user_avatar),
            info.anchorInfo?.avatarUrl
        )
        rootView.findViewById<TextView>(R.id.avatar_user_name).text =
            info.anchorInfo?.nickname ?: ""
        setGenderIcon(
            rootView.findViewById(R.id.avatar_user_gender),
            info.anchorInfo?.gender ?: 0
        )
        // The scene must exist before the posted updateRoomInfo and the later LiveData pushes,
        // because those calls do nothing while gameRoomView is null.
        ensureGameRoomView()
        // Posting defers the room setup to a later main-thread message instead of running it
        // during this observer call.
        rootView.post {
            updateRoomInfo(info)
        }
        viewModel.updateRtcAvatars(info.rtcInfo?.avatarPosList ?: emptyList())
        viewModel.loadRandomGiftList()
        viewModel.loadGiftAvatarJson()
        // fromStart gives a zero first delay, so avatar users are requested at once and then every
        // 60 seconds.
        startRefreshTimer(fromStart = true)
        startSnoreTimer()
        showAvatarGuide()
    }

    private fun showUserMenu(userId: String?) {
        // Null or empty ids, as the scene callbacks may pass, open no menu.
        if (userId.isNullOrEmpty()) {
            return
        }
        // The current user gets the avatar action sheet, and anyone else gets the user card from
        // RoomUserModuleView.
        if (AuthSession.isCurrentUser(userId)) {
            showAvatarActionSheet(userId)
        } else {
            getModule(RoomUserModuleView::class).showUserCardById(userId)
        }
    }


    private fun showAvatarActionSheet(userId: String) {
        // Any open sheet is closed first, so at most one sheet is tracked.
        actionSheet?.dismissAllowingStateLoss()
        actionSheet = ActionSheetDialog(
            mutableListOf(
                // 用户资料
                ActionMenuItem(activity.getString(R.string.avatar_pick_user_card)) {
                    getModule(RoomUserModuleView::class).showUserCardById(userId)
                },
                // 形象设置
                ActionMenuItem(activity.getString(R.string.avatar_pick_image_set)) {
                    // 选形象
                    val hostActivity: FragmentActivity? = activity
                    val actionId = ActionCodes.actionCode43
                    val entity = ActionEntity()
                    entity.id = actionId
                    // The route runs only when the host activity is available.
                    if (hostActivity != null) {
                        AppLifecycleTracker.routeParser!!.parserRouteAction(hostActivity, entity)
                    }
                }
            )
        )
        actionSheet?.show(childFragmentManager, ActionSheetDialog::class.java.name)
    }

    /**
     * 处理场景的重置操作
     * @param action AvatarRTCAction?
     */
    private fun handleRtcAction(action: AvatarRTCAction?) {
        // Only action type 2 is acted on; null actions and other types are ignored.
        if (action != null && action.type == 2) {
            // The current user's RTC module is switched to MODE_TWO, and for anyone else the
            // avatar list is refreshed at once through the timer.
            if (AuthSession.isCurrentUser(action.pfid)) {
                getModule(RoomRTCModuleView::class).viewModel.updateRtcStatus(RtcModeSelector.MODE_TWO)
            } else {
                startRefreshTimer(fromStart = true)
            }
        }
    }

    private fun notifySeatUserChanged(userId: String?) {
        // Taps on the anchor's own stage avatar are not passed on to the seat module.
        if (viewModel.isAnchorUserId(userId)) {
            return
        }
        getModule(RoomSeatModuleView::class).onSeatUserChanged(userId)
    }

    /**
     * The views are set up from observeData and bindAnchor instead, so nothing is done here.
     */
    override fun initView() {}
}
