/*
 * Shows a bottom-sheet dialog where a voice-room user picks recipients from the seat list and then
 * sends a shop gift or uses a bag item. loadTabs builds one page and one GiftAdapter per tab from
 * the view model, and the selected gift lives in static fields on GiftAdapter (selectedGift,
 * shopGift, bagGift, pendingGift) that all adapters share. The send button reads that selection
 * and the seat adapter's checked positions, then calls the view model. LiveData observers rebuild
 * the pages and apply send or bag-use results. onViewCreated must set up the seat list first, then
 * the tabs, then the listeners and observers.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomBagUseResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftSendResult
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserFollowUpdate
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomGiftModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomUserModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.x.OnlineMemberAdapter
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomGiftViewModel
import kotlinx.android.synthetic.main.dialog_gift_table_list.*

/**
 * 麦位选择、送礼操作弹窗
 */
class GiftTableListDialog(
    private val moduleView: RoomGiftModuleView? = null,
    private val dismissBlock: () -> Unit = {},
) : BaseDialogFragment() {

    // Stays null when setupSeatList returns early for a template-four room or has no context.
    // Every seat-based action then does nothing, and sends fall back to the anchor seat key.
    private var seatAdapter: OnlineMemberAdapter? = null
    // Holds one adapter per tab page, in page order. loadTabs rebuilds it, and updateSelectedGift
    // walks it so only one gift is highlighted across all pages.
    private var giftListAdapters = ArrayList<GiftAdapter>()
    // Set only by loadUpgradeList and cleared when the upgrade panel closes or the dialog is
    // dismissed. A non-null value means the upgrade panel is the one on screen.
    private var upgradeListAdapter: GiftAdapter? = null
    private var pagerAdapter: TabPagerAdapter? = null

    // Set true by a long press on a giftType 3 gift. The touch listener uses it so the held count
    // is sent on ACTION_UP, not through a normal click.
    private var longPressing: Boolean = false
    // Set by a seat tap just before it unchecks the all-mic box, so the checked-change listener
    // changes only the label and leaves seat checks alone. The listener clears the flag again each
    // time it runs.
    private var selectionLocked: Boolean = false
    // Either TAB_GIFT or TAB_BAG; decides which data loadTabs shows and whether the send button
    // sends or uses a bag item.
    private var tabType: Int = TAB_GIFT
    private var hitStagePopup: GiftNumPopup? = null

    // Built from the module view's own ViewModelStore, so the dialog shares the module's
    // RoomGiftViewModel instance. The `!!` means any access throws if the dialog was built with
    // the default null moduleView.
    private val viewModel by lazy {
        ViewModelProvider(moduleView!!.obtainViewModelStore() as ViewModelStore, moduleView).get(RoomGiftViewModel::class.java)
    }

    // True when the arguments carried a SeatPosInfo with userInfo. It hides the all-mic box and
    // stops refreshSeatList from replacing the chosen user.
    private var singleUserMode: Boolean = false

    // Removes the follow-update subscription from the view model's composite. That composite
    // belongs to the shared view model and so outlives this view.
    private var releaseFollowSubscription: (() -> Unit)? = null

    override fun onDestroyView() {
        // The subscription callback touches views of this layout, so it is removed together with
        // the view.
        releaseFollowSubscription?.invoke()
        releaseFollowSubscription = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_gift_table_list, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // GiftAdapter's static selection and pendingGift are not reset here. The next dialog
        // therefore reopens with the same selection and, through onViewCreated, the same upgrade
        // list.
        dismissBlock()
        giftListAdapters.clear()
        upgradeListAdapter = null
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        // Balances are read again each time the dialog returns to the front, for example after the
        // wallet or cat-food page opened from here.
        refreshWalletBalances()
        if (singleUserMode && cbAllAnchor.isChecked) {
            cbAllAnchor.isChecked = false
        }
    }

    override fun onStart() {
        super.onStart()
        // The sheet takes the full width and 90% of the screen height, e.g. 1800 px on a 2000 px
        // screen.
        setBottomPopupAttr(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight(context) * 0.9f).toInt(), 0f
        )
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        setNotFocusable(dialog)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //设置默认送礼数量与展示
        tv_send_num.text = resources.getString(R.string.gift_send_unit, 1)
        // Must run before loadTabs: loadTabs ends in updateSendButtonState, which reads
        // singleUserMode and seat_list visibility as set here.
        setupSeatList()
        loadTabs(tabType)
        //升级列表恢复：礼物页加载后才能找到待恢复的礼物
        if (GiftAdapter.pendingGift != null && !giftListAdapters.isNullOrEmpty()) {
            loadUpgradeList(GiftAdapter.pendingGift)
        }
        bindClickListeners()
        // Registered after the first loadTabs. An observed LiveData that already holds a value
        // delivers it once the dialog is started, which calls loadTabs again with the same tab.
        observeViewModel()
    }


    private fun bindClickListeners() {
        giftlistSwitchView.setOnCheckedChangeListener { _, checkedId ->
            loadTabs(if (checkedId == R.id.giftTabButton) TAB_GIFT else TAB_BAG)
        }

        giftContainerBottomOperator.setOnClickListener {
            // A giftId of 0 or below means nothing is selected, as in a fresh RoomGiftInfo.
            val info = GiftAdapter.selectedGift
            if (info.giftId <= 0L) {
                ToastUtil.showToastRes(R.string.none_gift_send)
                return@setOnClickListener
            }
            // Returns the checked seats as a position string. With a null adapter this is empty,
            // so the anchor fallback below is taken.
            var target = seatAdapter?.collectSelectedPositions(viewModel.fastSendAnchor).orEmpty()
            // Red packages, and sends with no seat selected, go to the anchor seat key. With no
            // seats selected, a normal gift also records the anchor avatar. When setupSeatList
            // skips the seat list, seatAdapter is null and every send takes this path.
            if (info.isRedPackage() || target.isEmpty()) {
                target = viewModel.getAnchorSeatKey()
                if (!info.isRedPackage()) {
                    viewModel.fastSendAnchor.anchorHeadimg = viewModel.roomAnchorInfo?.anchorInfo?.avatarUrl
                }
            }
            // The gift tab sends the quantity from the count label and closes at once, except for
            // red packages. The bag tab goes through the optional confirmation.
            when (tabType) {
                TAB_GIFT -> {
                    viewModel.fastSendAnchor.sendPositions = target
                    viewModel.fastSendAnchor.isAllMic = cbAllAnchor.isChecked
                    viewModel.sendGift(info.giftId.toString(), parseSendNumber(), info.giftType, 0, 0, true, target)
                    if (!info.isRedPackage()) {
                        dismissAllowingStateLoss()
                    }
                }

                TAB_BAG -> sendGiftWithConfirm(info, target)
            }
        }
        giftContainerBottomOperator.setOnLongClickListener {
            // Only giftType 3 gifts react. Returning true consumes the press, so releasing it does
            // not also fire the normal click.
            GiftAdapter.selectedGift?.takeIf { it.giftType == 3 }?.let { info ->
                longPressing = true
                giftViewGroup.setVisible(false, true)
                redPackageRandomSend.setVisible(true)
                redPackageRandomSend.bindGift(info)
                return@setOnLongClickListener true
            }
            false
        }
        // Always returns false so that click and long-click detection still get the events. The
        // send happens on the ACTION_UP that ends a long press.
        giftContainerBottomOperator.setOnTouchListener { _, event ->
            if (longPressing) {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        longPressing = false
                        giftViewGroup.setVisible(true)
                        redPackageRandomSend.setVisible(false)
                        requestGiftWithCount(redPackageRandomSend.getCurrentNum())
                    }
                }
            }
            false
        }
        lvl_close_gift.setOnClickListener {
            giftLvlLayout.setVisible(false)
            giftlistLayout.setVisible(true)
            // Clearing pendingGift keeps onViewCreated from reopening this upgrade list the next
            // time the dialog is shown.
            GiftAdapter.pendingGift = null
            upgradeListAdapter = null
        }
        giftDisCountView.setOnClickListener {
            // Uses the server's discount description when gift list data exists, otherwise a fixed
            // reminder string.
            val discount =
                viewModel.getGiftListData().getValue()?.discountDes ?: getString(R.string.gift_discount_tip)
            CommonAlertDialog.Builder()
                .withTitle(getString(R.string.general_soft_reminder_title))
                .withContent(discount)
                .withGravity(Gravity.LEFT)
                .withCloseVisible(true)
                .build()
                .show(childFragmentManager, CommonAlertDialog::class.java.name)
        }
        //刷新
        giftlistStatusView.setOnClickListener {
            // The empty-state text doubles as a retry button for whichever tab is showing.
            if (tabType == TAB_GIFT) {
                viewModel.fetchGiftList()
            } else {
                viewModel.fetchBagTabs()
            }
        }
        tvWalletMoney.setOnClickListener {
            val context = context
            val entity = ActionEntity().apply {
                id = ActionCodes.actionCode19
            }
            if (context != null) {
                // The `!!` throws if the tracker has no route parser set.
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, entity)
            }
        }
        tvCatFoods.setOnClickListener {
            val context = context
            val entity = ActionEntity().apply {
                id = ActionCodes.actionCode1001
            }
            // WebIntent is built through its declared no-arg constructor, made accessible by
            // reflection, and filled in after it is attached to the entity. The page opens at half
            // height with the cat-food record URL.
            val constructor = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val webIntent = constructor.newInstance()
            entity.param = webIntent
            webIntent.url = AppBootstrap.instance.globalConfig.html?.getCatFoodRecordUrl()
            webIntent.heightRatio = 0.5f
            if (context != null) {
                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, entity)
            }
            // The dialog closes even when there was no context to route with.
            dismissAllowingStateLoss()
        }
        gift_root_layout.setOnClickListener { dismissAllowingStateLoss() }
        follow.setOnClickListener {
            //关注
            seatAdapter?.getSeats()?.takeIf { it.isNotEmpty() }?.let { list ->
                val userInfo = list[0].userInfo ?: return@let
                // Passes the user's id and current followState to the user module's
                // updateMuteStatus.
                moduleView!!.getModule(RoomUserModuleView::class).updateMuteStatus(
                    userInfo.userId,
                    userInfo.followState
                )
            }
        }
        userInfo.setOnClickListener {
            //打开个人资料卡片
            seatAdapter?.getSeats()?.takeIf { it.isNotEmpty() }?.let { list ->
                val userInfo = list[0].userInfo ?: return@let
                moduleView!!.getModule(RoomUserModuleView::class).showUserCardById(userInfo.userId)
            }
        }
        bagRefresh.setOnClickListener {

            // Throttles bag refreshes to one per 5000 ms. Example: a tap 3 s after the last fetch
            // is ignored, and a tap after 6 s fetches again.
            if (lastBagRefreshTime == 0L || (System.currentTimeMillis() - lastBagRefreshTime) > 5000) {
                lastBagRefreshTime = System.currentTimeMillis()
                viewModel.fetchBagTabs()
            }
        }
        tv_send_num.setOnClickListener { btn ->
            showHitStagePopup(btn)
        }
    }

    // Drops the label's last character and parses the rest. Example: a label "12X" gives 12. An
    // empty label, a null view or an unparsable number gives 1, and the inner `return` leaves the
    // whole function.
    private fun parseSendNumber(): Int {
        return tv_send_num?.text?.takeIf { it.isNotEmpty() }?.let { text ->
            return try {
                text.toString().substring(0, text.length - 1).toInt()
            } catch (ignore: Exception) {
                1
            }
        } ?: 1
    }

    private fun setupSeatList() {
        // This early return also skips registering the all-mic listener below, so in a
        // template-four room the checkbox has no handler.
        if (viewModel.isTemplateFourRoom()) return
        context?.let { context ->
            val info: SeatPosInfo? = arguments?.getString("intentJsonParam")?.let {
                try {
                    Gson().fromJson<SeatPosInfo>(it, object : TypeToken<SeatPosInfo>() {}.type)
                } catch (e: Exception) {
                    null
                }
            }
            seat_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // A seat tap is cached in the view model. If all-mic was on, it is turned off with
            // selectionLocked set, so the seats the user just picked are kept.
            seatAdapter = OnlineMemberAdapter {
                viewModel.cacheSeatUser(it)
                if (cbAllAnchor.isChecked) {
                    selectionLocked = true
                    cbAllAnchor.isChecked = false
                }
            }
            seat_list.adapter = seatAdapter

            if (info?.userInfo != null) {
                //单一用户模式切换
                singleUserMode = true
                tv_send_name.text = resources.getString(R.string.gift_send_who, info.userInfo?.nickname)
                // The view model builds the seat list for this one user.
                setSeatList(viewModel.selectSeat(info))
                rl_single_user_root.setVisible(true)
                // A missing user id is sent as an empty string.
                viewModel.fetchFollowStatus(info.userInfo?.userId ?: "")
            } else {
                singleUserMode = false
                //设置所有麦位
                setSeatList(viewModel.buildSeatPosList(cbAllAnchor.isChecked))
                rl_single_user_root.setVisible(false)
            }
        }

        cbAllAnchor.setOnCheckedChangeListener { _, checked ->
            seatAdapter?.takeIf { it.itemCount > 0 && !selectionLocked && !singleUserMode }?.let { adapter ->
                adapter.setAllChecked(checked)
                if (checked) {
                    viewModel.getSeatUserIdMap().clear()
                }
            }
            cbAllAnchor.text = if (checked) getString(R.string.cancel) else getString(R.string.all_mic)
            selectionLocked = false
        }
    }

    private var lastBagRefreshTime = 0L
    // True once the current time, less one second, reaches discountEndTime. formatDiscountText
    // then shows the no-discount text.
    private fun isRefreshCooldownOver(): Boolean {
        return System.currentTimeMillis() - 1000 >= viewModel.discountEndTime
    }

    private fun observeViewModel() {
        viewModel.getGiftListData().observe(
            this,
            Observer {
                // Data for the hidden tab is ignored here and picked up by the next loadTabs when
                // the user switches tabs.
                if (tabType == TAB_GIFT) {
                    loadTabs(tabType)
                }
            })
        viewModel.getTabListData().observe(
            this,
            Observer {
                if (tabType == TAB_BAG) {
                    loadTabs(tabType)
                }
            })
        // Balances are refreshed before the upgrade handling, on every send result.
        viewModel.getGiftSendResult().observe(this, Observer { result ->
            refreshWalletBalances()
            handleSendResult(result)
        })
        viewModel.getBagUseResult().observe(this, Observer { result -> handleBagUseResult(result) })
        viewModel.getFollowStatus().observe(this, Observer {
            // A follow status of 0 shows the follow button; any other value hides it.
            follow.setVisible(it == 0)
        })

        val followSubscription =
            RxBus.subscribe(UIEventUserFollowUpdate::class) { event ->
                seatAdapter?.getSeats()?.takeIf { it.isNotEmpty() }?.let { list ->
                    val userInfo = list[0].userInfo
                    if (userInfo != null && userInfo.userId == event.userId) {
                        follow.setVisible(false)
                    }
                }
            }
        viewModel.compositeDisposable.add(followSubscription)
        releaseFollowSubscription = { viewModel.compositeDisposable.remove(followSubscription) }
    }

    fun refreshWalletBalances() {
        // The balance is shown as a whole number; toLong drops any fraction.
        tvWalletMoney.text = AuthSession.balance.toLong().toString()
        tvCatFoods.text = AuthSession.catFood.toString()
    }

    // Rebuilds every tab page and the tab strip from scratch, so it is called on each tab switch
    // and each list update for the current tab.
    private fun loadTabs(type: Int = TAB_GIFT) {
        tabType = type
        giftlistTabView.removeAllTabs()
        tv_send_num.setVisible(tabType == TAB_GIFT)
        bagRefresh.setVisible(tabType == TAB_BAG)
        var hasDiscount = false
        // The discount label shows whenever gift list data exists, even on the bag tab.
        viewModel.getGiftListData().getValue()?.let {
            giftDisCountView.text = formatDiscountText(it.discountMsg, viewModel.discountEndTime)
            hasDiscount = true
        }
        giftDisCountView.setVisible(hasDiscount)
        // All-mic is never left on in the bag tab, where updateSendButtonState also hides the
        // checkbox.
        if (tabType == TAB_BAG && cbAllAnchor.isChecked) {
            cbAllAnchor.isChecked = false
        }
        giftContainerBottomOperator.setBackgroundResource(if (type == TAB_GIFT) R.drawable.bg_send_gift_btn else R.drawable.bg_gradient_positive_btn)
        val pages = ArrayList<View>()
        val titles = ArrayList<String>()
        val tabs = viewModel.getTabsByType(type)
        if (tabs.isEmpty()) {
            giftlistViewpager.setVisible(false)
            giftlistStatusView.setVisible(true)
            giftlistStatusView.text = getText(if (type == TAB_GIFT) R.string.gift_alllist_empty else R.string.bag_empty_tips)
            giftContainerBottomOperator.isEnabled = false
        } else {
            giftlistViewpager.setVisible(true)
            giftlistStatusView.setVisible(false)
            giftListAdapters.clear()
            tabs.forEach { tab ->
                tab.giftList?.takeIf { it.isNotEmpty() }?.let {
                    // shopGift and bagGift get the first gift of the first non-empty tab only
                    // while they are still unset (id of 0 or below). selectedGift itself is not
                    // changed here.
                    if (type == TAB_GIFT && GiftAdapter.shopGift.giftId <= 0L) {
                        GiftAdapter.shopGift = it[0]
                    }
                    if (type == TAB_BAG && GiftAdapter.bagGift.giftId <= 0L) {
                        GiftAdapter.bagGift = it[0]
                    }
                }
                // Inflated without a parent; the pager adapter adds the page itself.
                val pageView = LayoutInflater.from(context).inflate(R.layout.layout_gift_tabpage_item, null)
                val giftListView: RecyclerView = pageView.findViewById(R.id.giftTabpageRvList)
                val statusView = pageView.findViewById<View>(R.id.giftlistStatusView)
                val adapter = createGiftListAdapter(giftListView, tab.giftList, tab.tabId)
                statusView.setVisible(adapter.gifts.isEmpty())
                giftListAdapters.add(adapter)
                // The tab id as tag lets handleBagUseResult find this page again through
                // findViewByTag.
                pageView.tag = tab.tabId
                pages.add(pageView)
                titles.add(tab.tabName ?: "")
            }
            pagerAdapter = TabPagerAdapter(pages, titles).also { giftlistViewpager.adapter = it }
            giftlistTabView.setupWithViewPager(giftlistViewpager)

            // Sending stays disabled until some gift is selected.
            giftContainerBottomOperator.isEnabled =
                GiftAdapter.selectedGift.giftId > 0L
        }
        // Runs in both the empty and non-empty branch, so the detail area and button text always
        // match the current selection.
        updateGiftDetail(GiftAdapter.selectedGift)
    }

    // Builds a 4-column vertical grid. Tab pages pass a callback that opens the upgrade list.
    // Upgrade-list adapters get none, so an upgrade list never opens another one.
    private fun createGiftListAdapter(recyclerView: RecyclerView, gifts: ArrayList<RoomGiftInfo>?, tabId: Int = 0, isUpgradeList: Boolean = false): GiftAdapter {
        val layoutManager = StaggeredGridLayoutManager(4, RecyclerView.VERTICAL)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        val adapter = if (isUpgradeList) {
            GiftAdapter(recyclerView, tabId, isUpgradeList, tabType == TAB_BAG)
        } else {
            GiftAdapter(recyclerView, tabId, isUpgradeList, tabType == TAB_BAG) { tempGift -> loadUpgradeList(tempGift) }
        }
        gifts?.takeIf { it.isNotEmpty() }?.let {
            adapter.setGifts(it)
        }
        // Every selection goes through updateSelectedGift, keeping all adapters and the detail
        // area in step.
        adapter.selectionListener = { gift, giftId, isUpgrade -> updateSelectedGift(gift, giftId, isUpgrade) }
        recyclerView.adapter = adapter
        recyclerView.setVisible(!gifts.isNullOrEmpty())
        return adapter
    }

    private fun updateSelectedGift(gift: RoomGiftInfo, giftId: Long, isUpGradeList: Boolean) {
        // Each adapter highlights the gift if it has that id and clears others, so the upgrade
        // list and every page agree.
        giftListAdapters.forEach { it.selectGiftById(giftId) }
        upgradeListAdapter?.selectGiftById(giftId)
        if (isUpGradeList) {
            lvl_gift_title.text = gift.giftName ?: ""
        }
        updateGiftDetail(gift)
    }

    private fun requestGiftWithCount(count: Int) {
        // Does nothing unless the selected gift is giftType 3 with a non-zero id.
        GiftAdapter.selectedGift.takeIf { it.giftType == 3 && it.giftId != 0L }?.let {
            // The held count goes in its own argument while the quantity stays 1. The target is
            // always the anchor seat key, not the selected seats.
            viewModel.sendGift(it.giftId.toString(), 1, it.giftType, 0, count, false, viewModel.getAnchorSeatKey())
        }
    }

    // Lets the room refresh the seats while the dialog is open. In single-user mode the one chosen
    // user is kept.
    fun refreshSeatList() {
        if (singleUserMode) {
            return
        }
        setSeatList(viewModel.buildSeatPosList(cbAllAnchor.isChecked))
    }

    private fun updateGiftDetail(gift: RoomGiftInfo) {
        giftContainerBottomOperator.isEnabled = gift.giftId > 0L
        giftDescriptionView.bindGiftInfo(gift)
        if (gift.giftType == 3) {
            giftContainerBottomOperator.text = getText(R.string.press_and_hold)
        } else {
            giftContainerBottomOperator.text =
                getText(if (tabType == TAB_GIFT) R.string.action_send else R.string.gift_use)
        }
        updateSendButtonState(gift)

        // The count label can open the picker only for gifts with hit stages.
        tv_send_num.isEnabled = gift.hitStage?.isNotEmpty() == true//是否支持连送
        // Changing the selected gift resets the quantity to 1.
        tv_send_num.text = resources.getString(R.string.gift_send_unit, 1)
    }

    // 红包礼物不选麦位；背包页与单人模式不显示全麦
    private fun updateSendButtonState(gift: RoomGiftInfo?) {
        // showSeats is false only for a red package on the gift tab. Example: a red package on the
        // bag tab still shows seats.
        val showSeats = !(tabType != TAB_BAG && gift != null && gift.isRedPackage())
        seat_list.setVisible(!viewModel.isTemplateFourRoom() && showSeats)
        cbAllAnchor.setVisible(!(viewModel.isTemplateFourRoom() || singleUserMode || !showSeats || tabType == TAB_BAG))
    }

    // With a non-empty alertDesc the bag item is used only after confirmation, and the count is
    // read when Confirm is pressed. Without one it is used at once.
    private fun sendGiftWithConfirm(gift: RoomGiftInfo, targetPositions: String) {
        if (gift.alertDesc?.isNotEmpty() == true) {
            val builder = CommonAlertDialog.Builder()
            builder.withTitle(gift.alertDesc ?: "")
                .withCancelCallback(getString(R.string.btn_cancel)) { }
                .withConfirmCallback(getString(R.string.btn_sure)) {
                    viewModel.useBagGift(gift.giftId.toString(), gift.bagProdId, parseSendNumber(), targetPositions)
                }
            // If there is no fragment manager, no dialog appears and nothing is used.
            fragmentManager?.let { builder.build().show(it, CommonAlertDialog::class.java.name) }
        } else {
            viewModel.useBagGift(gift.giftId.toString(), gift.bagProdId, parseSendNumber(), targetPositions)
        }
    }

    private fun setSeatList(seats: ArrayList<SeatPosInfo>) {
        seatAdapter?.updateSeats(seats)
    }

    private fun showHitStagePopup(anchor: View) {
        // Any popup already showing is closed first, so only one is open at a time.
        hitStagePopup?.takeIf { it.isShowing }?.dismiss()
        if (context == null) return
        val gift = GiftAdapter.selectedGift
        val stage = gift.hitStage
        // Gifts without hit stages open no popup.
        if (stage == null || stage.isEmpty()) return
        val currentNum = parseSendNumber()
        hitStagePopup = GiftNumPopup(requireContext(), stage, currentNum) { selectedNum ->
            tv_send_num.text = resources.getString(R.string.gift_send_unit, selectedNum)
        }.also { it.showAtAnchor(anchor, Gravity.TOP) }
    }

    // Does nothing without upgrade info. If the upgraded id differs from the sent id, the gift has
    // changed level, and the selection, upgrade list and affected tab pages are reloaded. If the
    // ids match, only the detail area is rebound.
    private fun handleSendResult(result: RoomGiftSendResult) {
        val upgrade = result.upgradeGiftInfo ?: return
        if (upgrade.giftId != result.giftId) {
            if (result.giftId == GiftAdapter.selectedGift.giftId) {
                // Moves the selection to the new gift only when that gift has its own upgrade
                // list; otherwise the sent gift is looked up again.
                val targetGiftId = if (!upgrade.upgradeList.isNullOrEmpty()) upgrade.giftId else result.giftId
                viewModel.findGiftById(targetGiftId)?.let { gift ->
                    GiftAdapter.selectedGift = gift
                    giftDescriptionView.bindGiftInfo(gift)
                }
            }
            // Rebuilds the open upgrade panel from the upgraded gift only when the panel contains
            // the sent gift.
            if (upgradeListAdapter?.hasGift(result.giftId) == true) {
                upgradeListAdapter?.run {
                    loadUpgradeList(viewModel.findGiftById(upgrade.giftId))
                    notifyDataSetChanged()
                }
            }
            giftListAdapters.forEach { adapter ->
                if (adapter.hasGift(result.giftId) && adapter.tabId > 0) {
                    adapter.setGifts(viewModel.getGiftListByTabId(adapter.tabId))
                    adapter.notifyDataSetChanged()
                }
            }
        } else if (result.giftId == GiftAdapter.selectedGift.giftId) {
            viewModel.findGiftById(upgrade.giftId)?.let { gift ->
                giftDescriptionView.bindGiftInfo(gift)
            }
        }
    }

    private fun loadUpgradeList(gift: RoomGiftInfo?) {
        // Returns quietly when the gift is null or has no upgrade entries.
        val upgradeList = gift?.upgradeList?.takeIf { it.isNotEmpty() } ?: return
        ArrayList<RoomGiftInfo>().apply {
            // Each entry is matched to a full gift by id and gets the entry's status. Entries the
            // view model cannot find are left out.
            upgradeList.forEach { entity ->
                viewModel.findGiftById(entity.id)?.let {
                    it.status = entity.status
                    add(it)
                }
            }
            // Replaces any earlier upgrade adapter and swaps the tab list panel for the upgrade
            // panel.
            upgradeListAdapter =
                createGiftListAdapter(lvl_giftlist_list, this, 0, true)
            giftLvlLayout.setVisible(true)
            giftlistLayout.setVisible(false)
        }
    }

    // Fills the placeholder with the remaining time in the largest whole unit. Example: 90000 s
    // left gives 90000 / 86400 = 1 day. 5000 s gives 1 hour. Under 60 s still shows 1 minute.
    private fun formatDiscountText(msg: String?, endTime: Long): String? {
        return when {
            // An end time of 0 means no countdown, so the message is used as is, with a fallback
            // text when it is empty.
            endTime == 0L -> if (msg.isNullOrEmpty()) getString(R.string.gift_discount_no_msg) else msg
            isRefreshCooldownOver() -> getString(R.string.gift_discount_no_msg)
            msg.isNullOrEmpty() -> msg
            msg.indexOf(TIME_PLACEHOLDER) >= 0 -> {
                val diff = (endTime - System.currentTimeMillis()) / 1000
                when {
                    diff >= 86400 -> msg.replace(TIME_PLACEHOLDER, "${diff / 86400}天")
                    diff >= 3600 -> msg.replace(TIME_PLACEHOLDER, "${diff / 3600}小时")
                    diff >= 60 -> msg.replace(TIME_PLACEHOLDER, "${diff / 60}分钟")
                    else -> msg.replace(TIME_PLACEHOLDER, "1分钟")
                }
            }
            else -> msg
        }
    }

    private fun handleBagUseResult(result: RoomBagUseResult) {
        // Results that arrive while the gift tab is showing are ignored.
        if (tabType == TAB_BAG) {
            result.bagGift?.takeIf { it.isNotEmpty() }?.forEach { tab ->
                for (adapter in giftListAdapters) {
                    if (tab.tabId == adapter.tabId) {
                        // Each returned tab is matched to the page with the same tabId and
                        // reloaded from the view model's current list.
                        val newGifts = viewModel.getGiftsByTabId(tab.tabId)
                        if (result.selectGiftChange) {
                            val current = GiftAdapter.selectedGift
                            // Keeps the same bag product selected if it is still there, otherwise
                            // the first item. An empty tab leaves an empty RoomGiftInfo, which
                            // disables sending.
                            val matched = newGifts.takeIf { it.isNotEmpty() }?.let { gifts ->
                                gifts.find { it.bagProdId == current?.bagProdId } ?: gifts[0]
                            }
                            GiftAdapter.selectedGift = matched ?: RoomGiftInfo()
                            updateGiftDetail(GiftAdapter.selectedGift)
                        }
                        if (newGifts.isEmpty()) {
                            // Finds the page by the tabId tag set in loadTabs and shows its empty
                            // hint.
                            pagerAdapter?.findViewByTag(adapter.tabId)?.run {
                                findViewById<View>(R.id.giftlistStatusView)?.setVisible(true)
                            }
                        }
                        adapter.setGifts(newGifts)
                        // Tab ids are matched one adapter at a time, so the search stops at the
                        // first match.
                        break
                    }
                }
            }
        }
    }

    companion object {
        const val TAB_GIFT = 1
        const val TAB_BAG = 2
        /**
         * Marker in the discount message that formatDiscountText replaces with the remaining time.
         */
        const val TIME_PLACEHOLDER = "@xx"
    }
}
