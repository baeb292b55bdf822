/*
 * Shows the signed-in user's profile tab: the avatar, nickname, ID, relation counters, VIP and
 * task cards, and a menu of list rows. Data arrives from a MainViewModel scoped to the host
 * activity through two LiveData streams (center info and error text), and from RxBus events that
 * ask for an update badge or a reload. Pull-to-refresh and the resume after a stop both call
 * loadMyCenterInfo again. Last-seen counts and badge versions are kept in VoiceSettings under
 * per-user keys, and comparing them with fresh values decides the "new" markers and the red dot
 * posted back to the view model.
 */
package com.belraren.xcy.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.beans.ImageShowIntent
import com.zaldanex.allclass.lib_common.beans.UIEventAppUpdate
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.beans.event.UIupdateBanlanceEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.util.PreferenceKeys
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.belraren.xcy.R
import com.belraren.xcy.home.view.MineListButtonView
import com.belraren.xcy.usercenter.ModifyUserInfoActivity
import com.belraren.xcy.usercenter.beans.CommonListData
import com.belraren.xcy.usercenter.beans.MenuItemInfo
import com.belraren.xcy.usercenter.beans.MyCenterInfoBean
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_tab_mine.*
import kotlin.math.max

class MineFragment : BaseFragment() {

    /**
     * Null until onViewCreated runs; the provider is scoped to the activity, so other fragments of
     * the same activity share this instance and its mineRedDotVisible value.
     */
    private var viewModel: MainViewModel? = null

    private val viewDisposables = CompositeDisposable()
    /**
     * Set in onStop and checked in onResume, so a resume that follows a stop triggers one reload.
     */
    private var stopped = false

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_tab_mine
    }

    override fun onResume() {
        super.onResume()
        // Reload only when coming back after the fragment was stopped
        viewModel?.takeIf { stopped }?.loadMyCenterInfo()?.also {
            stopped = false
        }
        // Runs on every resume with the session's cached user, so the header shows the current
        // AuthSession values even when no reload was started.
        bindUserInfo(AuthSession.authUser)
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated already calls loadMyCenterInfo below, so clearing the flag keeps the first
        // onResume after view creation from loading a second time.
        stopped = false
        viewModel =
            activity?.run { ViewModelProvider(this).get(MainViewModel::class.java) }.apply {
                this?.loadMyCenterInfo()
            }

        viewModel?.myCenterInfo?.observe(viewLifecycleOwner, Observer { entity ->
            refresh_view.finishRefresh()
            bindCenterInfo(entity)
        })


        // These subscriptions are held by this view's disposables, so they end with the view.
        viewDisposables.add(
            RxBus.subscribe(UIEventAppUpdate::class) {
                showAppUpdateBadge()
            }
        )

        // On failure the menu is rebuilt with only a Setting row (see showSettingsMessage), so
        // settings stay reachable without center data.
        viewModel?.errorMessage?.observe(viewLifecycleOwner, Observer {
            refresh_view.finishRefresh()
            showSettingsMessage(it)
        })

        viewDisposables.add(
            RxBus.subscribe(UIupdateBanlanceEvent::class) {
                // A balance-change event reloads the whole center info instead of patching one
                // field.
                viewModel?.loadMyCenterInfo()
            }
        )

    }

    private fun bindUserInfo(entity: AuthUserEntity) {
        user_photo.loadUrl(entity.avatarUrl)
        gradeFrame.loadUrl(entity.avatarFrame)
        // The frame view is hidden when the frame URL is null or empty.
        gradeFrame.setVisible(entity.avatarFrame.isNullOrEmpty().not())

        tvUserIconList.setRichTextList(
            entity.iconLabels
        )
        friend.setCount(entity.friendNum)
        fans.setCount(entity.fansCount)
        follow.setCount(entity.followNum)
        look_me.setCount(entity.historyNum)
        tvUserNic.text = entity.nickname
        tvUserId.text = getString(R.string.account_num, entity.userId)
        // Updates the "new" markers after the counters, comparing fresh counts against the values
        // stored when the lists were last opened.
        bindRelationCounts(entity)
    }

    override fun findViews(view: View?) {
        refresh_view.setEnableRefresh(true)
        refresh_view.setEnableLoadMore(false)
        refresh_view.setEnablePureScrollMode(false)
        refresh_view.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onHeaderMoving(
                header: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {
                super.onHeaderMoving(
                    header,
                    isDragging,
                    percent,
                    offset,
                    headerHeight,
                    extendHeight
                )
                // Shrinks the header image as the pull grows: percent 0 gives ratio 1, percent
                // 0.35 gives 1 - 0.5 * 0.192 = 0.904, and percent 0.7 gives 0.808.
                zoom_view.setAspectRatio(1 - percent / 0.7f * 0.192f)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The result comes back through the myCenterInfo or errorMessage observer, which
                // also finishes the refresh.
                viewModel?.loadMyCenterInfo()
            }
        })


        fans?.setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode16
            // Reflection calls the declared no-arg constructor even when it is not public; the
            // same instance is set as param before its fields are filled, so the router sees the
            // filled values.
            val listData = CommonListData::class.java.getDeclaredConstructor()
                .apply { isAccessible = true }
                .newInstance()
            actionEntity.param = listData
            listData.apply {
                this.type = CommonListData.TYPE_FANS
                this.pfid = AuthSession.userId
                title = getString(R.string.fans)

                // Storing the current fan count as seen makes the next bindRelationCounts find no
                // increase, so the fans "add" marker and its share of the red dot go away.
                VoiceSettings.putValue(
                    context,
                    VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_FANS_NUM_KEY),
                    AuthSession.authUser.fansCount
                )

            }
            context?.run {
                // The double-bang throws if AppLifecycleTracker has no routeParser set when the
                // row is tapped.
                AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)
            }
        }

        follow?.setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode16
            val listData = CommonListData::class.java.getDeclaredConstructor()
                .apply { isAccessible = true }
                .newInstance()
            actionEntity.param = listData
            listData.apply {
                this.type = CommonListData.TYPE_FOLLOW
                this.pfid = AuthSession.userId
                title = getString(R.string.follow)
            }
            context?.run {
                AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)
            }
        }

        friend?.setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode16
            val listData = CommonListData::class.java.getDeclaredConstructor()
                .apply { isAccessible = true }
                .newInstance()
            actionEntity.param = listData
            listData.apply {
                this.type = CommonListData.TYPE_FRIEND
                this.pfid = AuthSession.userId
                title = getString(R.string.friend)
            }
            context?.run {
                AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)
            }
        }

        look_me?.setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode16
            val listData = CommonListData::class.java.getDeclaredConstructor()
                .apply { isAccessible = true }
                .newInstance()
            actionEntity.param = listData
            listData.apply {
                this.type = CommonListData.TYPE_LOOKED
                this.pfid = AuthSession.userId
                title = getString(R.string.visit_record)

                // Same pattern as the fans row: the current visitor count is marked as seen so the
                // look_me marker clears on the next bind.
                VoiceSettings.putValue(
                    context,
                    VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VISITOR_NUM_KEY),
                    AuthSession.authUser.historyNum
                )

            }
            context?.run {
                AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)
            }
        }
        tvUserNic.setOnClickListener {
            context?.run {
                startActivity(Intent(context, ModifyUserInfoActivity::class.java))
            }
        }
        tvUserId.setOnClickListener { copyUserIdToClipboard() }
        tvCopyUserId.setOnClickListener { copyUserIdToClipboard() }
        // Opens route 170 with a UserEntity that carries only the signed-in user's ID.
        mine_base_info_scope?.setOnClickListener {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode170
            val userEntity = UserEntity::class.java.getDeclaredConstructor()
                .apply { isAccessible = true }
                .newInstance()
            actionEntity.param = userEntity
            userEntity.userId = AuthSession.userId
            context?.run {
                AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)
            }
        }

        task_place.setOnClickListener {
            // Reads the last delivered center info; if none has arrived the tap does nothing, and
            // every menu entry of type 8 routes its own action.
            viewModel?.myCenterInfo?.value?.menuList?.forEach { menu ->
                if (menu.type == 8) {
                    context?.run {
                        AppLifecycleTracker.routeParser!!
                            .parserRouteAction(this, menu.action)
                    }
                }
            }
        }

        vip_place.setOnClickListener {
            // Type 7 is the VIP entry, matching the case in bindCenterInfo that draws the VIP
            // card.
            viewModel?.myCenterInfo?.value?.menuList?.forEach { menu ->
                if (menu.type == 7) {
                    context?.run {
                        AppLifecycleTracker.routeParser!!
                            .parserRouteAction(this, menu.action)
                    }
                    // Remember the seen VIP badge version so the red dot is hidden
                    VoiceSettings.putValue(
                        context,
                        VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VIP_RED_TIPS_KEY),
                        menu.badgeVer
                    )
                }
            }
        }

        user_photo.setOnClickListener {
            // Only the user from the last center info is used, not AuthSession, and nothing opens
            // when its avatar URL is null.
            viewModel?.myCenterInfo?.value?.user?.run {
                avatarUrl?.also {
                    val fragmentActivity = activity
                    val actionEntity = ActionEntity()
                    actionEntity.id = ActionCodes.actionCode23
                    val imageShowIntent = ImageShowIntent::class.java.getDeclaredConstructor()
                        .apply { isAccessible = true }
                        .newInstance()
                    actionEntity.param = imageShowIntent
                    // The image viewer receives a one-item list holding the avatar URL.
                    imageShowIntent.imageList = arrayListOf(it)
                    fragmentActivity?.run {
                        AppLifecycleTracker.routeParser!!.parserRouteAction(this, actionEntity)
                    }
                }
            }
        }


    }


    /**
     * Compares server counts with the last-seen counts in per-user preferences. Example: stored
     * fans 5 and current 8 shows the add marker; current 3 with stored 5 shows none and stores 3,
     * so a later rise above 3 counts as new. A current value of 0 is never stored, because the
     * ranges start at 1.
     */
    private fun bindRelationCounts(entity: AuthUserEntity) {
        var fansNum = VoiceSettings.getInt(
            context, VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_FANS_NUM_KEY)
        )
        fans.setAddVisible(fansNum < entity.fansCount)

        // The current count dropped below the stored one: store the current count
        if (entity.fansCount in 1 until fansNum) {
            VoiceSettings.putValue(
                this.context,
                VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_FANS_NUM_KEY),
                entity.fansCount
            )
        }
        var visitorNum = VoiceSettings.getInt(
            context, VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VISITOR_NUM_KEY)
        )
        // Saves how many visitors are new, clamped at zero: history 12 with stored 10 saves 2, and
        // history 8 with stored 10 saves 0.
        VoiceSettings.putValue(
            context,
            VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VISITOR_NEW_ADD_KEY),
            max(entity.historyNum - visitorNum, 0)
        )


        if (entity.historyNum in 1 until visitorNum) {
            VoiceSettings.putValue(
                this.context,
                VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VISITOR_NUM_KEY),
                entity.historyNum
            )
        }
        // The visitor marker also depends on vipState not being 0, and the VIP flag shows when
        // there is any visit history and vipState is not 1.
        look_me.setAddVisible(visitorNum < entity.historyNum && entity.vipState != 0)
        ivVipFlag.setVisible(entity.historyNum > 0 && entity.vipState != 1)

        // Posts to the shared view model, so observers outside this fragment learn whether fans or
        // visitors grew; this can be posted again by the VIP check in bindCenterInfo.
        viewModel?.mineRedDotVisible?.postValue(fansNum < entity.fansCount || visitorNum < entity.historyNum)

    }

    /**
     * Replaces every menu row with one locally built Setting row that uses route 18, then
     * reapplies the update badge to that row.
     */
    private fun showSettingsMessage(msg: String) {
        ToastUtil.showToast(msg)
        menuList.removeAllViews()
        val menu = MenuItemInfo().apply {
            title = getString(R.string.setting)
            type = MenuItemInfo.MENU_TYPE_SETTING
            action = ActionEntity().apply {
                id = ActionCodes.actionCode18
            }
        }
        MineListButtonView(context, menu).apply {
            // The only row has no divider below it.
            setDivideVisible(false)
            menuList.addView(this)
        }
        showAppUpdateBadge()
    }

    private fun bindCenterInfo(info: MyCenterInfoBean) {
        // A null user leaves the header as it was, so the header keeps the last bound values.
        info.user?.also {
            bindUserInfo(it)
        }
        showAppUpdateBadge()


        // Rows are rebuilt only when the list is non-empty; a null or empty list keeps the
        // previous rows.
        info.menuItems?.takeIf { it.isEmpty().not() }?.also { menus ->
            menuList.removeAllViews()
            menus.forEachIndexed { position, menu ->
                MineListButtonView(context, menu).apply {
                    // Every row except the last gets a divider: with four items, positions 0 to 2
                    // show one.
                    setDivideVisible(position != menus.size - 1)
                    setRightTextSize(14)
                    menuList.addView(this)
                }
            }
        }

        info.menuList?.takeIf { it.isEmpty().not() }?.also { menus ->
            menus.forEach { menu ->
                when (menu.type) {
                    // Fills the VIP card; subtext that is null or empty hides its view, and an
                    // empty icon URL leaves the old icon in place.
                    7 -> {
                        tv_vip_title.text = menu.title
                        tvVipState.setRichTextList(menu.subText)
                        tvVipState.setVisible(!menu.subText.isNullOrEmpty())
                        menu.icon?.takeIf { it.isNotEmpty() }?.also {
                            iv_vip_icon.loadUrl(it)
                        }
                        context.run {

                            // A badge version of 0 resets the stored seen version to 0, so any
                            // later version of 1 or more shows the dot again.
                            if (menu.badgeVer == 0) {
                                VoiceSettings.putValue(
                                    context,
                                    VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VIP_RED_TIPS_KEY),
                                    0
                                )
                            }

                            // Show the dot while the seen badge version is older than the current one
                            var dotShow =
                                VoiceSettings.getInt(
                                    context,
                                    VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VIP_RED_TIPS_KEY)
                                ) < menu.badgeVer

                            // Example: stored version 2 and badgeVer 3 shows the dot; after a tap
                            // on the VIP card stores 3, the next bind hides it.
                            dotVipState.setVisible(dotShow)

                            if (dotShow) {
                                // Only a visible dot is posted here, so this step never clears the
                                // shared red dot.
                                viewModel?.mineRedDotVisible?.postValue(dotShow)
                            }
                        }


                    }

                    // Fills the task card the same way as the VIP card, but without any badge or
                    // dot logic.
                    8 -> {
                        tv_task_title.text = menu.title
                        tvTaskState.setRichTextList(menu.subText)
                        tvTaskState.setVisible(!menu.subText.isNullOrEmpty())
                        menu.icon?.takeIf { it.isNotEmpty() }?.also {
                            iv_task_icon.loadUrl(it)
                        }

                    }
                }
            }
        }


    }

    private fun copyUserIdToClipboard() {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the session's user ID as plain text under a fixed clip label.
        val clip = ClipData.newPlainText("xiaociyuan id", AuthSession.userId)
        clipboard.setPrimaryClip(clip)

        ToastUtil.showToastRes(R.string.id_copy_success)

    }

    private fun showAppUpdateBadge() {
        // Applies to rows whose type is MENU_TYPE_SETTING, turning their dot on or off to match
        // AppBootstrap.shouldShowAppUpdateDot.
        if (AppBootstrap.shouldShowAppUpdateDot()) {
            updateMenuButtons(MenuItemInfo.MENU_TYPE_SETTING, true)
        } else {
            updateMenuButtons(MenuItemInfo.MENU_TYPE_SETTING, false)
        }
    }

    private fun updateMenuButtons(type: Int, dotVisible: Boolean) {
        // Walks the rows added to menuList; children that are not MineListButtonView are skipped
        // by the safe cast, and an empty layout is skipped entirely.
        menuList.also { layout ->
            layout.takeIf { it.childCount > 0 }?.run {
                var i = 0
                var size = childCount
                while (i <= size) {
                    getChildAt(i)?.let { it as? MineListButtonView }
                        ?.setNewsVisibleForType(
                            type,
                            dotVisible
                        )
                    i++
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the RxBus subscriptions so their callbacks stop touching views of the
        // destroyed layout, and it leaves the container usable for the next onViewCreated, which
        // dispose would not.
        viewDisposables.clear()
    }


}
