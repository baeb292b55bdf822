/*
 * Shows one room member's profile card as a bottom popup and, depending on the viewer's role and
 * the target's mic state, offers management, mic and social actions. The constructor's card is
 * bound first with actions disabled. The user view model is then asked for a fresh card, and
 * LiveData observers plus an RxBus follow event rebind the card or relabel single buttons in
 * place. The view models come from the module views' own stores, so both modules must be non-null
 * before the view is created. The update helpers write the new status onto the view model's latest
 * card, falling back to the constructor card, so later toggle clicks read the changed value when
 * that card is the one bound.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_alpha_player.AlphaVideoView
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setGenderIcon
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.GuardBadgeStyle
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ManageResult
import com.zaldanex.allclass.lib_voice_ui.beans.UserCardInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserFollowUpdate
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomChatModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomRTCModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomUserModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.TouchableLayout
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomRTCViewModel
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomUserViewModel
import io.reactivex.disposables.Disposable

/**
 * A default UserCardInfo has no user id, so a dialog built without arguments dismisses itself on
 * its first bind. A null userModule makes the first use of userViewModel throw, and that first use
 * happens inside onViewCreated.
 */
class UserCardDialog(
    private val cardInfo: UserCardInfo = UserCardInfo(),
    private val userModule: RoomUserModuleView? = null,
    rtcModuleView: RoomRTCModuleView? = null
) : BaseDialogFragment() {
    // The module views act both as the owner of the view model store and as the factory
    private val userViewModel: RoomUserViewModel by lazy {
        // Resolved lazily on first access, which happens during the first bindCardInfo call
        // (isAnchorUserId). The store returned by the module is cast to ViewModelStore, and the
        // module itself serves as the factory.
        ViewModelProvider(
            userModule!!.viewModelStore() as ViewModelStore,
            userModule
        )[RoomUserViewModel::class.java]
    }

    /**
     * rtcModuleView is captured only by this lazy block, so it is first needed when
     * observeViewModels subscribes to muteResult. A null rtcModuleView fails there, not at
     * construction.
     */
    private val rtcViewModel: RoomRTCViewModel by lazy {
        ViewModelProvider(
            rtcModuleView!!.viewModelStore() as ViewModelStore,
            rtcModuleView
        )[RoomRTCViewModel::class.java]
    }

    /**
     * Held so the RxBus subscription can be disposed in onDestroyView, because the bus is not tied
     * to a lifecycle owner.
     */
    private var followUpdateSubscription: Disposable? = null

    /**
     * Shared singleton that shows each follow result message as a toast.
     */
    private object StringObserver : Observer<String> {
        override fun onChanged(value: String) {
            ToastUtil.showToast(value)
        }
    }

    /**
     * Receives manage results and leaves the body empty, so these results change nothing on the
     * card.
     */
    private object ManageResultObserver : Observer<ManageResult> {
        override fun onChanged(value: ManageResult) {
        }
    }

    /**
     * Every LiveData observer is bound to the fragment as owner, while the bus subscription has to
     * be released by hand.
     */
    private fun observeViewModels() {
        // Each loaded card for this user rebinds with actions enabled.
        userViewModel.getUserCard().observe(this, { info ->
            if (info.userInfo?.userId.isNullOrEmpty() || info.userInfo?.userId == cardInfo.userInfo?.userId) {
                bindCardInfo(info, true)
            }
        })
        userViewModel.getFollowResult().observe(this, StringObserver)
        // muteStatus 1 means muted. A null id becomes "", which never matches, because a bound
        // card always has a non-empty id.
        userViewModel.getMuteUserInfo().observe(this, { info ->
            updateUserMute(info.userId ?: "", info.muteStatus == 1)
        })
        // action 1 is treated as muted; toUserId picks which card the change applies to.
        rtcViewModel.muteResult.observe(this, { info ->
            updateRtcMute(info.toUserId ?: "", info.action == 1)
        })
        rtcViewModel.manageResult.observe(this, ManageResultObserver)
        // The callback touches the view through updateFollowState, so it must not outlive the
        // view.
        followUpdateSubscription = RxBus.EventBus.subscribe(UIEventUserFollowUpdate::class) {
            updateFollowState(it.userId, it.isFollowed)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_user_card, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed with the view so a late follow event cannot reach requireView after the view is
        // gone.
        followUpdateSubscription?.takeIf { !it.isDisposed }?.dispose()
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart on every start, so the dialog window exists. It applies full
        // width and content height.
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireView().findViewById<TextView>(R.id.user_income_diamond)).typeface = dincondBlackTypeface
        (requireView().findViewById<TextView>(R.id.user_consume_note)).typeface = dincondBlackTypeface
        (requireView().findViewById<TextView>(R.id.user_fans_num)).typeface = dincondBlackTypeface
        // The first bind runs with actions off. Touch is disabled, the gender icon and the manage
        // and mute buttons stay hidden.
        bindCardInfo(cardInfo, false)
        // If the card has no user id, the bind above has already dismissed the dialog, and this
        // asks for an empty id.
        userViewModel.loadUserCard(cardInfo.userInfo?.userId ?: "")
        // Observers are registered after the first bind. If the view model already holds this
        // user's card, LiveData delivers it here and the card rebinds immediately with actions on.
        observeViewModels()
    }

    /**
     * Example: a follow event for the shown user with isFollowed true sets followState to 1, and
     * the button then shows the un-follow text. Events for other users are ignored.
     */
    private fun updateFollowState(userId: String, isFollowed: Boolean) {
        val currentInfo = userViewModel.getUserCard().getValue() ?: cardInfo
        if (userId == currentInfo.userInfo?.userId) {
            currentInfo.followState = if (isFollowed) 1 else 0
            (requireView().findViewById<TextView>(R.id.action_follow)).apply {
                text = getString(if (isFollowed) R.string.user_un_follow else R.string.user_follow)
            }
        }
    }

    private fun updateRtcMute(userId: String, isMuted: Boolean) {
        val currentInfo = userViewModel.getUserCard().getValue() ?: cardInfo
        if (userId == currentInfo.userInfo?.userId) {
            // With no rtcInfo, the status write is skipped but the button label still changes.
            currentInfo.rtcInfo?.muteStatus = if (isMuted) 1 else 0
            (requireView().findViewById<TextView>(R.id.action_mute)).apply {
                text = getString(if (isMuted) R.string.rtc_unmute else R.string.rtc_mute)
            }
        }
    }

    /**
     * Writes onto manageInfo, which the user_mute click reads to choose the next request.
     */
    private fun updateUserMute(userId: String, isMuted: Boolean) {
        val currentInfo = userViewModel.getUserCard().getValue() ?: cardInfo
        if (userId == currentInfo.userInfo?.userId) {
            currentInfo.manageInfo?.muteStatus = if (isMuted) 1 else 0
            (requireView().findViewById<TextView>(R.id.user_mute)).apply {
                text = getString(if (isMuted) R.string.user_card_muted else R.string.user_card_mute)
            }
        }
    }

    /**
     * Usually runs twice, first with the constructor card and bindAction false, then with the
     * loaded card and true. Each run resets every view and replaces every click listener, so the
     * listeners capture the latest card.
     */
    private fun bindCardInfo(cardInfo: UserCardInfo, bindAction: Boolean) {
        if (cardInfo.userInfo?.userId.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        // The id check above already ruled out a null userInfo, so this throw is not reached.
        val userInfo = cardInfo.userInfo ?: throw NullPointerException()
        requireView().findViewById<TouchableLayout>(R.id.card_root_layout)
            .setTouchEnabled(bindAction)
        (requireView().findViewById<TextView>(R.id.user_name)).text = userInfo.nickname ?: ""
        (requireView().findViewById<ImageView>(R.id.user_gender)).setGenderIcon(userInfo.gender)
        (requireView().findViewById<ImageView>(R.id.user_gender)).setVisible(bindAction)
        (requireView().findViewById<SimpleDraweeView>(R.id.user_avatar)).loadUrl(userInfo.avatarUrl)
        (requireView().findViewById<SimpleDraweeView>(R.id.avatar_frame)).loadUrl(userInfo.avatarFrame)
        // A missing or non-numeric value parses to 0. Example: "abc" yields 0 and the static image
        // path is taken.
        val imageResId = userInfo.avatar_res_Id.toLongOrNull() ?: 0L
        if (imageResId > 0L) {
            (requireView().findViewById<SimpleDraweeView>(R.id.user_image_static)).setVisible(false)
            (requireView().findViewById<AlphaVideoView>(R.id.user_image_dynamic)).setVisible(true)
            // The callback pair carries a success flag and the resource. A finished download whose
            // resource id differs from the one requested is ignored.
            ResourceManager.downloadResource(imageResId) {
                if (it.first) {
                    if (it.second.res.id == imageResId) {
                        // The download may finish after the view is gone
                        if (isAdded && view?.findViewById<AlphaVideoView>(R.id.user_image_dynamic) != null) {
                            view?.findViewById<AlphaVideoView>(R.id.user_image_dynamic)?.setVideoPath(
                                it.second.filePath ?: "", Int.MAX_VALUE)
                        }
                    }
                }
            }
        } else {
            (requireView().findViewById<SimpleDraweeView>(R.id.user_image_static)).setVisible(true)
            (requireView().findViewById<AlphaVideoView>(R.id.user_image_dynamic)).setVisible(false, true)
            (requireView().findViewById<SimpleDraweeView>(R.id.user_image_static)).loadUrl(userInfo.avatarImage)
        }
        // Example: id "42" with city "Lyon" gives "ID: 42  |  Lyon". A null or empty city gives
        // "ID: 42".
        val locationText = userInfo.cityNme?.takeIf { it.isNotEmpty() }
        (requireView().findViewById<TextView>(R.id.pretty_id)).text =
            "ID: ${userInfo.userId}${if (locationText != null) "  |  ${userInfo.cityNme}" else ""}"
        requireView().findViewById<TextView>(R.id.user_icon_labels).setRichTextList(
            userInfo.iconLabels)
        val anchorCard = userViewModel.isAnchorUserId(userInfo.userId)
        val guardGroupInfo = cardInfo.guardInfo
        // The guard block appears for guard members and always for the anchor's card. Missing
        // guard info falls back to style 0.
        if ((guardGroupInfo?.isGuardMember == 1) || anchorCard) {
            (requireView().findViewById<ConstraintLayout>(R.id.user_card_guard)).setVisible(true)
            val guardBadgeStyle = GuardBadgeStyle.fromType(guardGroupInfo?.guardStyle ?: 0)
            (requireView().findViewById<ConstraintLayout>(R.id.user_card_guard)).apply {
                (background.mutate() as GradientDrawable).apply {
                    // The background is mutated first, so recoloring the gradient does not change
                    // other views that share the same drawable state.
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    colors = guardBadgeStyle.alphaGradientColor(1.0f)
                }
            }
            (requireView().findViewById<ImageView>(R.id.guard_badge_icon)).setImageResource(
                guardBadgeStyle.iconId)
            // An empty or missing title shows the generic room guard group string.
            val displayName = guardGroupInfo?.guardTitle ?: ""
            (requireView().findViewById<TextView>(R.id.guard_badge_name)).text =
                displayName.ifEmpty { getString(R.string.room_guard_group) }
            if (anchorCard) {
                // The count appears only on the anchor's card and only above zero. With 0 or
                // missing info the line is hidden.
                val guardCount = guardGroupInfo?.totalNumber ?: 0L
                (requireView().findViewById<TextView>(R.id.guard_group_number)).setVisible(guardCount > 0L)
                (requireView().findViewById<TextView>(R.id.guard_group_number)).text =
                    getString(R.string.room_guard_group_number,
                        NumberFormatter.formatLargeCount(guardCount))
            } else {
                (requireView().findViewById<TextView>(R.id.guard_group_number)).setVisible(false)
            }
        } else {
            (requireView().findViewById<ConstraintLayout>(R.id.user_card_guard)).setVisible(false)
        }
        (requireView().findViewById<SimpleDraweeView>(R.id.user_card_vip)).setVisible(cardInfo.vipInfo?.isVip == 1)
        (requireView().findViewById<TextView>(R.id.user_income_diamond)).text =
            NumberFormatter.formatLargeCount(cardInfo.incomeDiamondCount)
        (requireView().findViewById<TextView>(R.id.user_consume_note)).text =
            NumberFormatter.formatLargeCount(cardInfo.consumeNoteCount)
        (requireView().findViewById<TextView>(R.id.user_fans_num)).text =
            NumberFormatter.formatLargeCount(userInfo.fansCount.toLong())
        (requireView().findViewById<SimpleDraweeView>(R.id.user_avatar)).setOnClickListener {
            // Opens the profile route (action code 170) with the id and avatar, then dismisses the
            // dialog.
            val context = context
            val entity = ActionEntity().apply {
                id = ActionCodes.actionCode170
                // The profile parameter is created through its no-arg constructor
                param = UserEntity::class.java.getDeclaredConstructor().run {
                    // Makes a non-public no-arg constructor usable as well.
                    isAccessible = true
                    newInstance()
                }.apply {
                    userId = userInfo.userId
                    avatarUrl = userInfo.avatarUrl
                }
            }
            // routeParser must be set or this throws. With no context nothing is routed, but the
            // dialog is still dismissed.
            context?.let { AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, entity) }
            dismissAllowingStateLoss()
        }
        requireView().findViewById<AlphaVideoView>(R.id.user_image_dynamic).setOnClickListener {
            // Routes the avatar action only when the card has one; the dialog stays open.
            cardInfo.userInfo?.avatarAction?.let {
                context?.let { context ->
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, it)
                }
            }
        }
        // Same route as the dynamic image, so either avatar form opens it.
        requireView().findViewById<SimpleDraweeView>(R.id.user_image_static).setOnClickListener {
            cardInfo.userInfo?.avatarAction?.let {
                context?.let { localContext ->
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(localContext, it)
                }
            }
        }
        // Passes the guard action even when it is null; the route parser decides what to do with
        // that.
        requireView().findViewById<ConstraintLayout>(R.id.user_card_guard).setOnClickListener {
            context?.let { context ->
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context,
                    cardInfo.guardInfo?.action)
            }
        }
        // Passes the VIP action as-is, nullable like the guard action.
        requireView().findViewById<SimpleDraweeView>(R.id.user_card_vip).setOnClickListener {
            context?.let { context ->
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context,
                    cardInfo.vipInfo?.action)
            }
        }
        // On the viewer's own card, every action row and button is hidden.
        if (AuthSession.isCurrentUser(userInfo.userId)) {
            requireView().findViewById<LinearLayout>(R.id.card_action_layout)
                .setVisible(false)
            (requireView().findViewById<TextView>(R.id.user_manage)).setVisible(false)
            (requireView().findViewById<TextView>(R.id.user_report)).setVisible(false)
            (requireView().findViewById<TextView>(R.id.user_mute)).setVisible(false)
        } else {
            // For other users, report and letter are always shown and home is always hidden.
            requireView().findViewById<LinearLayout>(R.id.card_action_layout)
                .setVisible(true)
            (requireView().findViewById<TextView>(R.id.user_report)).setVisible(true)
            (requireView().findViewById<TextView>(R.id.action_letter)).setVisible(true)
            (requireView().findViewById<TextView>(R.id.action_home)).setVisible(false)
            val isAnchorOrManager = userViewModel.canManageRoom()
            val isCurrentAnchor = userViewModel.isRoomOwner
            // Describes the target card, while the two lines above describe the viewer.
            val isCureentManager =
                cardInfo.manageInfo?.isRoomAdmin == 1 || cardInfo.manageInfo?.isGuildAnchor == 1
            val rtcInfo = cardInfo.rtcInfo
            // Example: an owner viewing the anchor's card sees neither button. An owner viewing
            // anyone else sees manage. A non-owner manager sees nothing for an admin or
            // guild-anchor target, and sees mute, with its label synced, for other targets. With
            // bindAction false both are hidden.
            if (isAnchorOrManager && (bindAction)) {
                if (isCurrentAnchor) {
                    if (anchorCard) {
                        (requireView().findViewById<TextView>(R.id.user_manage)).setVisible(false)
                        (requireView().findViewById<TextView>(R.id.user_mute)).setVisible(false)
                    } else {
                        (requireView().findViewById<TextView>(R.id.user_manage)).setVisible(true)
                        (requireView().findViewById<TextView>(R.id.user_mute)).setVisible(false)
                    }
                } else if (isCureentManager) {
                    (requireView().findViewById<TextView>(R.id.user_manage)).setVisible(false)
                    (requireView().findViewById<TextView>(R.id.user_mute)).setVisible(false)
                } else {
                    (requireView().findViewById<TextView>(R.id.user_manage)).setVisible(false)
                    (requireView().findViewById<TextView>(R.id.user_mute)).setVisible(true)
                    // Syncs the mute label with the loaded status so the first click requests the
                    // opposite state.
                    updateUserMute(userInfo.userId ?: "",
                        cardInfo.manageInfo?.muteStatus == 1)
                }
            } else {
                (requireView().findViewById<TextView>(R.id.user_manage)).setVisible(false)
                (requireView().findViewById<TextView>(R.id.user_mute)).setVisible(false)
            }
            // The mic buttons do not depend on bindAction. A seated user (rtcStatus 1) gets kick
            // and mute, anyone else gets invite. No rtcInfo, no manage right or a special member
            // hides all three.
            val specialRoomMember = userViewModel.isSpecialRoomMember(userInfo.userId)
            if (rtcInfo != null && isAnchorOrManager && !specialRoomMember) {
                (requireView().findViewById<TextView>(R.id.action_kick)).setVisible(rtcInfo.rtcStatus == 1)
                (requireView().findViewById<TextView>(R.id.action_mute)).setVisible(rtcInfo.rtcStatus == 1)
                (requireView().findViewById<TextView>(R.id.action_invite)).setVisible(rtcInfo.rtcStatus != 1)
                // Syncs the mic mute label and the card's rtcInfo status with the loaded value.
                updateRtcMute(userInfo.userId ?: "",
                    rtcInfo.muteStatus == 1)
            } else {
                (requireView().findViewById<TextView>(R.id.action_invite)).setVisible(false)
                (requireView().findViewById<TextView>(R.id.action_mute)).setVisible(false)
                (requireView().findViewById<TextView>(R.id.action_kick)).setVisible(false)
            }
            // Syncs the follow label with the card, which also stores followState back onto it.
            updateFollowState(userInfo.userId ?: "",
                cardInfo.followState == 1)
            (requireView().findViewById<TextView>(R.id.user_report)).setOnClickListener {
                // Needs userModule; a null module throws here.
                userModule!!.showReportDialog(userInfo.userId ?: "")
            }
            (requireView().findViewById<TextView>(R.id.user_manage)).setOnClickListener {
                // Stamps the shown user's id onto manageInfo before handing it over. With no
                // manageInfo the click does nothing.
                cardInfo.manageInfo?.apply {
                    userId = userInfo.userId ?: ""
                    userModule!!.showManageSheet(this)
                }
            }
            (requireView().findViewById<TextView>(R.id.user_mute)).setOnClickListener {
                cardInfo.manageInfo?.apply {
                    userId = userInfo.userId ?: ""
                    // A status of 1 requests 2, anything else requests 1. The label changes later
                    // through the mute observer.
                    userViewModel.setUserMute(this,
                        if (muteStatus == 1) 2 else 1)
                }
            }
            (requireView().findViewById<TextView>(R.id.action_follow)).setOnClickListener {
                // Example: followState 1 sends 2, and 0 or other values send 1. The label changes
                // only after a follow event or a rebind.
                val newStatus =
                    if (cardInfo.followState == 1) 2 else 1
                userViewModel.followRoom(userInfo.userId ?: "", newStatus)
            }
            (requireView().findViewById<TextView>(R.id.action_letter)).setOnClickListener {
                val context = context
                val entity = ActionEntity().apply {
                    id = ActionCodes.actionCode5
                    // The whole user info object is passed as the route parameter for action code
                    // 5.
                    param = userInfo
                }
                context?.let { AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, entity) }
                dismissAllowingStateLoss()
            }
            (requireView().findViewById<TextView>(R.id.action_home)).setOnClickListener {
                dismissAllowingStateLoss()
            }
            (requireView().findViewById<TextView>(R.id.action_at)).setOnClickListener {
                // The dialog is dismissed first, then the mention is inserted through the chat
                // module reached from userModule.
                dismissAllowingStateLoss()
                userModule!!.getModule(RoomChatModuleView::class)
                    .insertAtUser(userInfo.userId ?: "", userInfo.nickname ?: "")
            }
            (requireView().findViewById<TextView>(R.id.action_invite)).setOnClickListener {
                // Requests the invite, then closes the dialog without waiting for a result.
                rtcViewModel.applyJoinRtc(
                    userInfo.userId ?: "")
                dismissAllowingStateLoss()
            }
            (requireView().findViewById<TextView>(R.id.action_mute)).setOnClickListener {
                val newStatus =
                    if (cardInfo.rtcInfo?.muteStatus == 1) 2 else 1
                // The 1/2 toggle reads rtcInfo.muteStatus, which updateRtcMute keeps current. The
                // dialog stays open so the label can change.
                rtcViewModel.manageRtcUser(newStatus,
                    userInfo.userId ?: "",
                    userInfo.nickname ?: "")
            }
            (requireView().findViewById<TextView>(R.id.action_kick)).setOnClickListener {
                // Sends the kick request and dismisses without waiting for a result.
                rtcViewModel.manageRtc(
                    userInfo.userId ?: "")
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        /**
         * Loaded once, from the application context, the first time the companion is used. getFont
         * may return null, in which case the three count views keep a default typeface.
         */
        private val dincondBlackTypeface =
            ResourcesCompat.getFont(AppLifecycleTracker.instance.context,
                R.font.dincond_black)
    }
}
