/*
 * Shows a user's profile page. onCreate parses the user passed as JSON in the intent, asks the
 * view model to load that user's home data, and hides the follow/chat area and the more button
 * when the id belongs to the signed-in user. addListener wires clicks to route actions handed to
 * the app's route parser and observes the view model's LiveData. Each loaded userCenterInfo
 * replaces the held `user` and re-renders the page, while block and follow results patch that
 * entity in place and redraw the follow button. Click handlers read `user`, so before the first
 * load they see only the intent-parsed copy, and handlers guarded by `user?.let` do nothing if
 * parsing failed.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil
import com.zaldanex.allclass.lib_basecore.view.LangRefreshLayout
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.loadResource
import com.zaldanex.allclass.lib_baseimage.loadUrlWithOptions
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.beans.ImageShowIntent
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.util.PreferenceKeys
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.views.CommonReportDialog
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.belraren.xcy.R
import com.belraren.xcy.home.view.MineListButtonView
import com.belraren.xcy.home.view.MineRelationBtnView
import com.belraren.xcy.usercenter.beans.CommonListData
import com.belraren.xcy.usercenter.beans.UserCenterInfoBean
import com.belraren.xcy.usercenter.view.CenterSwitchPhotoView
import com.belraren.xcy.usercenter.view.PhotoShowOffView
import com.belraren.xcy.usercenter.view.UserCenterSignView
import com.belraren.xcy.usercenter.view.VoiceCardEntranceView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

/**
 * 个人中心
 */
class UserCenterActivity : BaseActivity() {
    /**
     * Set from the intent in onCreate and then replaced by each loaded userCenterInfo; the block
     * and follow observers mutate it in place, so later clicks see the updated status.
     */
    private var user: AuthUserEntity? = null
    /**
     * Kept so showReportDialog can dismiss the previous report dialog before showing another.
     */
    private var reportDialog: CommonReportDialog? = null
    /**
     * Created on first access and scoped to this activity through the companion factory, as usual
     * for a ViewModelProvider-held model.
     */
    private val viewModel: UserCenterViewModel by lazy {
        ViewModelProvider(
            this,
            UserCenterViewModel.Companion.ViewModelFactory()
        ).get(UserCenterViewModel::class.java)
    }

    /**
     * Each route click builds or reads an ActionEntity and passes it to the global route parser;
     * the `!!` means a missing parser throws instead of silently ignoring the click.
     */
    override fun addListener() {
        super.addListener()
        findViewById<TextView>(R.id.tvPrivateLetter).setOnClickListener {
            // Nothing happens until a user is known; the whole entity is passed as the action
            // param.
            user?.let {
                val action = ActionEntity().apply { id = ActionCodes.actionCode5 }
                action.param = it
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, action)
            }
        }

        findViewById<MineRelationBtnView>(R.id.userFans)?.setOnClickListener {
            val action = ActionEntity().apply { id = ActionCodes.actionCode16 }
            // CommonListData is created through its no-arg constructor by reflection, with
            // accessibility forced, and then filled; pfid is null if no user is held yet.
            action.param = CommonListData::class.java.getDeclaredConstructor().run {
                isAccessible = true
                newInstance().apply {
                    type = CommonListData.TYPE_FANS
                    pfid = user?.userId
                    title = getString(R.string.fans)
                }
            }
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, action)
        }
        findViewById<MineRelationBtnView>(R.id.userFollow)?.setOnClickListener {
            val action = ActionEntity().apply { id = ActionCodes.actionCode16 }
            // Same list screen as the fans click, but typed TYPE_FOLLOW with the follow title.
            action.param = CommonListData::class.java.getDeclaredConstructor().run {
                isAccessible = true
                newInstance().apply {
                    type = CommonListData.TYPE_FOLLOW
                    pfid = user?.userId
                    title = getString(R.string.follow)
                }
            }
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, action)
        }
        findViewById<PhotoShowOffView>(R.id.ps_contribute).setOnClickListener {
            // The rank's own action comes from the loaded data, so a click before loading or with
            // no rank does nothing.
            viewModel.userCenterInfo?.value?.donateRank?.action?.let { action ->
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, action)
            }
        }
        findViewById<PhotoShowOffView>(R.id.ps_guard).setOnClickListener {
            viewModel.userCenterInfo?.value?.guardList?.action?.let { action ->
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, action)
            }
        }
        findViewById<TextView>(R.id.tvFollow).setOnClickListener { followOrUnfollow() }
        // liveInfo itself is the route action; the visibility of this view is decided in the
        // userCenterInfo observer.
        findViewById<SimpleDraweeView>(R.id.iv_live_state).setOnClickListener {
            viewModel.userCenterInfo.value?.liveInfo?.let {
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, it)
            }
        }
        findViewById<SimpleDraweeView>(R.id.user_photo).setOnClickListener {
            user?.avatarUrl?.let { avatarUrl ->
                val action = ActionEntity().apply { id = ActionCodes.actionCode23 }
                // Wraps the single avatar URL in a one-item list for the image viewer.
                action.param = ImageShowIntent::class.java.getDeclaredConstructor().run {
                    isAccessible = true
                    newInstance().apply { imageList = arrayListOf(avatarUrl) }
                }
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, action)
            }
        }
        findViewById<SimpleDraweeView>(R.id.ssr_icon).setOnClickListener {
            user?.avatarAction?.let {
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, it)
            }
        }
        // User is replaced before rendering so that click handlers and the follow button work on
        // the fresh entity. The last line sets the live icon's visibility from liveInfo,
        // overriding the liveState check made inside renderUserProfile.
        viewModel.userCenterInfo.observe(this, Observer {
            user = it.user
            renderUserProfile(it.user)
            renderRankAvatars(it)
            findViewById<SimpleDraweeView>(R.id.iv_live_state).setVisible(it.liveInfo != null)
        })
        // A result of 1 means the user is now blocked, matching the 1 sent by onClickMore.
        // Blocking also resets the local follow status to 0 and redraws the button, while
        // unblocking leaves the follow status as it was.
        viewModel.pullBlackResult.observe(this, Observer {
            user?.inblacklist = it
            if (it == 1) {
                user?.followStatus = 0
                renderFollowButton(0)
            }
        })
        // A result action of 1 marks the user as followed and any other value sets 0; the button
        // is redrawn either way.
        viewModel.followResult.observe(this, Observer {
            user?.let { user ->
                user.followStatus = (if (it.action == 1) 1 else 0)
                renderFollowButton(user.followStatus)
            }
        })
        // View-model error messages are shown as toasts through the shared stateless observer.
        viewModel.apiErrMsg.observe(this, ApiErrorObserver)
    }

    override fun findViewByIds(view: View?) {
        super.findViewByIds(view)
        findViewById<LangRefreshLayout>(R.id.refresh_view).apply {
            setEnableRefresh(true)
            setEnablePureScrollMode(true)
            // Header drag progress drives the background image's aspect ratio.
            setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
                override fun onHeaderMoving(
                    header: RefreshHeader?,
                    isDragging: Boolean,
                    percent: Float,
                    offset: Int,
                    headerHeight: Int,
                    maxDragHeight: Int
                ) {
                    super.onHeaderMoving(
                        header,
                        isDragging,
                        percent,
                        offset,
                        headerHeight,
                        maxDragHeight
                    )
                    // The aspect ratio is 1 - 0.192 * percent / 0.7. At percent 0 the image stays
                    // square (1.0), and at percent 0.7 it is 0.808, so the image grows taller than
                    // it is wide as the header is pulled.
                    val ratio = percent / 0.7f
                    this@UserCenterActivity.findViewById<SimpleDraweeView>(R.id.headBg)
                        .setAspectRatio(1.0f - (ratio.times(0.192f)))//针对Fresco加载的图片调整
                }
            })

        }
    }

    /**
     * Pushes the title bar below the status bar by setting its top margin, but only when it sits
     * in a ConstraintLayout, and then opts in to immersive layout by returning true.
     */
    override fun immersiveIntoStatusBar(): Boolean {
        findViewById<RelativeLayout>(R.id.rlTitleBar)?.apply {
            val params = layoutParams
            if (params is ConstraintLayout.LayoutParams) {
                params.setMargins(0, StatusBarUtil.getStatusBarHeight(this@UserCenterActivity), 0, 0)
            }
        }
        return true
    }

    fun onClickBack(view: View) {
        finish()
    }

    /**
     * Builds the more-actions sheet with report, block or unblock (the label follows inblacklist)
     * and a permanent room kick. When the user's voice card has a URL, a voice-card report row is
     * inserted first. Nothing happens if no user is held.
     */
    fun onClickMore(view: View) {
        user?.run {
            val reportLabel = getString(R.string.action_report)
            val pullBlackLabel = getString(if (inblacklist == 0) R.string.pull_black
            else R.string.relieve_black)
            val pullBlackDes = getString(R.string.pull_black_des)
            val kickRoomLabel = getString(R.string.kick_live_room_forever)
            val options = arrayListOf(
                OptionSelectEntity(reportLabel) { showReportDialog(userId ?: "") },
                OptionSelectEntity(pullBlackLabel, pullBlackDes) {
                    // Sends 1 to block when the user is not blacklisted and 0 otherwise;
                    // inblacklist changes only when pullBlackResult arrives.
                    viewModel.pullBlackUser(userId ?: "", if (inblacklist == 0) 1 else 0)
                },
                OptionSelectEntity(kickRoomLabel) {
                    viewModel.kickOutUser(userId ?: "")
                })
            // Shadows the entity's voiceInfo with a non-null local copy only when its URL is
            // present, so the lambda below captures that checked value.
            val voiceInfo = voiceInfo?.takeUnless { it.url.isNullOrEmpty() }
            if (voiceInfo != null) {
                val reportVoiceLabel = getString(R.string.action_report_card)
                options.add(
                    0,
                    OptionSelectEntity(reportVoiceLabel) {
                        // Reports the voice card through updateProfile with the user id, a fixed
                        // code string and the voice URL; no result is observed here.
                        CommonRepository.updateProfile(
                            userId ?: "",
                            "16",
                            "",
                            voiceInfo.url ?: ""
                        )
                    })
            }
            OptionSelectDialog.OptionSelectBuilder()
                .withItems(options)
                .build()
                .show(supportFragmentManager, OptionSelectDialog::class.java.name)

        }
    }

    /**
     * The content view must be set before any findViewById call below. Any JSON parse error yields
     * a null user, which loads with an empty id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        showTitleBar(false)
        user = intent.getStringExtra("intentJsonParam")?.run {
            try {
                Gson().fromJson<AuthUserEntity>(this, object : TypeToken<AuthUserEntity>() {}.type)
            } catch (e: Exception) {
                null
            }
        }
        viewModel.loadUserHome(user?.userId ?: "")
        //如果是自己，隐藏关注区域，隐私按钮区域
        findViewById<View>(R.id.follow_chat).setVisible(!AuthSession.isCurrentUser(user?.userId))
        findViewById<ImageView>(R.id.ivMore).setVisible(!AuthSession.isCurrentUser(user?.userId))
        // 请求举报列表 (the report sheet's rows) as the room does, when none is saved
        if (VoiceSettings.getString(this, PreferenceKeys.REPORT_LIST_INFO_KEY).isEmpty()) CommonRepository.fetchReportList()
    }

    /**
     * Restarts the photo switcher's timer whenever the page returns to the foreground; onStop
     * stops its animations, so the two calls must stay paired.
     */
    override fun onResume() {
        super.onResume()
        findViewById<CenterSwitchPhotoView>(R.id.switchPhotoView).resumeSwitchTimer()
    }

    /**
     * Resets voice card playback when the page is no longer visible; the safe call tolerates the
     * view being absent from the layout.
     */
    override fun onStop() {
        super.onStop()
        findViewById<CenterSwitchPhotoView>(R.id.switchPhotoView).stopAnimations()
        findViewById<VoiceCardEntranceView>(R.id.voice_card)?.resetPlayback()
    }

    /**
     * Dismisses any earlier report dialog first, so at most one is held; allowing state loss lets
     * that dismissal run even after the state is saved.
     */
    private fun showReportDialog(userId: String) {
        reportDialog?.dismissAllowingStateLoss()
        reportDialog = CommonReportDialog(userId).apply {
            show(supportFragmentManager, CommonReportDialog::class.java.name)
        }
    }

    /**
     * For "1998-03-07" the split gives three parts, and dropping one leading zero passes "3" and
     * "7" to the month-day format. An empty value gives the placeholder string, and a value with
     * fewer than three parts is returned unchanged.
     */
    private fun formatBirthday(birthday: String?): String {
        if (birthday.isNullOrEmpty()) {
            return getString(R.string.secret_secret)
        } else {
            val splitArr = birthday.split("-")
            return if (splitArr.size > 2) {
                getString(
                    R.string.birthday_m_d,
                    if (splitArr[1].startsWith("0")) splitArr[1].substring(1) else splitArr[1],
                    if (splitArr[2].startsWith("0")) splitArr[2].substring(1) else splitArr[2])
            } else {
                return birthday
            }
        }
    }

    /**
     * Each rank row updates only when present, so a missing rank leaves the avatars already shown.
     */
    private fun renderRankAvatars(data: UserCenterInfoBean) {
        data.donateRank?.let { findViewById<PhotoShowOffView>(R.id.ps_contribute).showAvatars(it.url) }
        data.guardList?.let { findViewById<PhotoShowOffView>(R.id.ps_guard).showAvatars(it.url) }
    }

    /**
     * Fills the header and info rows from the entity, and a null user leaves the view unchanged.
     * Empty signature, city or birthday values show placeholder strings.
     */
    private fun renderUserProfile(user: AuthUserEntity?) {
        user?.run {
            findViewById<CenterSwitchPhotoView>(R.id.switchPhotoView).bindData(
                avatarUrl,
                avatarFrame, avatarImage, avatarRare
            )
            loadHeadBg(
                findViewById(R.id.headBg),
                avatarUrl ?: ""
            )
            val sign = userSign.takeIf { !it.isNullOrEmpty() } ?: getString(R.string.no_sign_show)
            findViewById<UserCenterSignView>(R.id.userCenterSign).setSignText(sign)
            findViewById<TextView>(R.id.tvUserNic).text = nickname
            findViewById<TextView>(R.id.tvUserId).text =
                resources.getString(R.string.account_num, userId)
            findViewById<TextView>(R.id.tvUserIconList).setRichTextList(iconLabels)
            findViewById<MineRelationBtnView>(R.id.userFans).setCount(fansCount)
            findViewById<MineRelationBtnView>(R.id.userFollow).setCount(followNum)//关注数量
            renderFollowButton(followStatus)
            // The living flag is loaded only for liveState 1; the observer later re-decides
            // visibility from liveInfo.
            if (liveState == 1) {
                findViewById<SimpleDraweeView>(R.id.iv_live_state)
                    .loadResource(R.drawable.living_flag)
            }
            findViewById<SimpleDraweeView>(R.id.iv_live_state).setVisible(liveState == 1)
            findViewById<MineListButtonView>(R.id.mb_location)
                .setRightText(cityNme.takeIf { !it.isNullOrEmpty() }
                    ?: this@UserCenterActivity.getString(R.string.secret_secret))//地区
            findViewById<MineListButtonView>(R.id.mb_birthday).setRightText(formatBirthday(birthday))//生日
            // The constellation is derived from the same birthday string through CommonUtils, with
            // the placeholder shown when the birthday is empty.
            findViewById<MineListButtonView>(R.id.mb_constellation).setRightText(
                if (birthday.isNullOrEmpty()) {
                    this@UserCenterActivity.getString(R.string.secret_secret)
                } else CommonUtils.getConstellation(this@UserCenterActivity, birthday)
            )//星座
            // Whether this is the signed-in user's own page is passed to the voice card along with
            // the fragment manager.
            findViewById<VoiceCardEntranceView>(R.id.voice_card).bind(
                AuthSession.isCurrentUser(userId),
                supportFragmentManager, voiceInfo
            )
        }
    }

    /**
     * When already following (status 1), a sheet opens whose first row is a grey label without an
     * action and whose second row unfollows with 2. Otherwise the user is followed with 1
     * directly, and followResult updates the status.
     */
    private fun followOrUnfollow() {
        user?.run {
            if (followStatus == 1) {
                val cancelFollowLabel = getString(R.string.sure_cancel_follow)
                val sureLabel = getString(R.string.btn_sure)
                val options = arrayListOf(OptionSelectEntity(cancelFollowLabel, R.color.cl_999999),
                    OptionSelectEntity(sureLabel) { viewModel.followRoom(userId ?: "", 2) })
                OptionSelectDialog.OptionSelectBuilder()
                    .withItems(options)
                    .build()
                    .show(supportFragmentManager, OptionSelectDialog::class.java.name)
            } else {
                viewModel.followRoom(userId ?: "", 1)
            }
        }
    }

    /**
     * Status 0 shows the add icon, with its bounds set to its minimum size, because
     * setCompoundDrawables draws nothing without bounds. Any other value clears the icon and shows
     * the followed label.
     */
    private fun renderFollowButton(followStatus: Int) {
        if (followStatus == 0) {
            val drawable = ContextCompat.getDrawable(this, R.mipmap.ic_add_center)
            drawable?.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            findViewById<TextView>(R.id.tvFollow)
                .setCompoundDrawables(drawable, null, null, null)
        } else {
            findViewById<TextView>(R.id.tvFollow)
                .setCompoundDrawables(null, null, null, null)
        }
        findViewById<TextView>(R.id.tvFollow).text =
            getString(if (followStatus == 0) R.string.follow else R.string.already_follow)
    }

    /**
     * Loads the avatar as a blurred background resized to a square the width of the screen.
     */
    private fun loadHeadBg(view: SimpleDraweeView, imgUrl: String) {
        view.loadUrlWithOptions(imgUrl, ImageOptions.Builder()
            .blurRadius(5)
            .blurIterations(2)
            .resizeWidth(DensityUtils.getScreenWidth(this))
            .resizeHeight(DensityUtils.getScreenWidth(this))
            .build())
    }

    /**
     * Stateless singleton, so one instance serves every registration.
     */
    private object ApiErrorObserver : Observer<String> {
        override fun onChanged(message: String?) {
            ToastUtil.showToast(message)
        }
    }
}
