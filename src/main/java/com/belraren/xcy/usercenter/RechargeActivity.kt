/*
 * Shows a recharge screen: a list of gold packages, a choice of two payment channels and a pay
 * button that asks UserCenterViewModel for an order for the chosen package. Loading runs through
 * loadRechargeDetail into the rechargeDetail LiveData, whose observer fills the balance, the
 * title-bar action and the list adapter. The adapter's convert, its row click handler and
 * setItemSelected share the selection through selectedRechargeInfo and preSelItemView, and the pay
 * button reads that selection together with aliPaySelected. Two event-bus subscriptions are made
 * in onCreate, added to the view model's disposable container and removed again in onDestroy.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.c.BaseListAdapter
import com.zaldanex.allclass.lib_basecore.c.CommonViewHolder
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.beans.event.UIupdateBanlanceEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_thirdparty.beans.PassportActionResult
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.RechargeInfo
import kotlinx.android.synthetic.main.activity_recharge.*
import java.lang.reflect.Constructor

class RechargeActivity : BaseActivity() {

    /**
     * Built on first use with the view model's own factory, and ViewModelProvider hands back the
     * same instance for this activity while it lives.
     */
    private val viewModel by lazy { ViewModelProvider(this, UserCenterViewModel.Companion.ViewModelFactory()).get(UserCenterViewModel::class.java) }

    var rechargeAdapter: BaseListAdapter<RechargeInfo>? = null
    var selectedRechargeInfo: RechargeInfo? = null
    /**
     * Root view of the highlighted row; null means nothing is chosen yet, which lets convert pick
     * the first bound row as the default.
     */
    var preSelItemView: View? = null

    /**
     * True means Alipay and false means WeChat; onCreate applies the starting value to the channel
     * views.
     */
    var aliPaySelected = true

    /**
     * Set in onCreate to remove both bus subscriptions, then invoked and cleared in onDestroy.
     */
    private var releaseBusSubscriptions: (() -> Unit)? = null

    override fun addListener() {
        super.addListener()
        // Each new detail updates the title action, the shown balance, the session user's balance
        // and the package list.
        viewModel.rechargeDetail.observe(this, Observer { rechargeDetail ->
            rechargeDetail.rightTitle?.let {
                if (it.isNotEmpty()) tv_title_right.text = it
            }
            // The listener reads the LiveData value at click time rather than the captured detail,
            // so it follows later reloads and does nothing when there is no action.
            tv_title_right.setOnClickListener {
                viewModel.rechargeDetail.value?.let {
                    it.action?.let {
                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this@RechargeActivity, it)
                    }
                }
            }
            tv_balance_value.text = NumberFormatter.formatGrouped(rechargeDetail.goldBalance)
            // Keeps the session user's balance equal to the value just shown.
            AuthSession.authUser.run { balance = rechargeDetail.goldBalance }
            // A null or empty list leaves the adapter's current items in place.
            rechargeDetail.rechargeList?.let {
                if (it.isNotEmpty()) {
                    rechargeAdapter?.updateItems(rechargeDetail.rechargeList, true)
                }
            }

        })
        viewModel.apiErrMsg.observe(this, Observer { ToastUtil.showToast(it) })
        viewModel.wechatOrder.observe(this, Observer { wechatOrder ->

        })
        viewModel.alipayOrder.observe(this, Observer { alipayOrder ->

        })

    }

    override fun findViewByIds(parent: View?) {
        super.findViewByIds(parent)
        rechargeAdapter = object : BaseListAdapter<RechargeInfo>(this, R.layout.view_recharge_item) {
            override fun convert(helper: CommonViewHolder, item: RechargeInfo, position: Int) {
                val rechargeGold = helper.getView(R.id.rechargeGold) as TextView
                rechargeGold.text = if ((item.gold % item.gold.toLong()) > 0) "${item.gold}" else "${item.gold.toLong()}"

                val rechargeCash = helper.getView(R.id.rechargeCash) as TextView
                // Whole amounts drop their decimals: cash 6.0 shows as "¥6" and 6.5 as "¥6.5".
                rechargeCash.text = "¥${if ((item.cash % 1) > 0) "${item.cash}" else "${item.cash.toLong()}"}"

                val rootView: View = helper.getView(R.id.rechargeRootView)
                // selectedRechargeInfo is set before the new row is styled, so setItemSelected
                // puts this package's price on the pay button.
                rootView.setOnClickListener {
                    selectedRechargeInfo = item
                    setItemSelected(preSelItemView, false)
                    preSelItemView = rootView
                    setItemSelected(preSelItemView, true)
                }

                // The first row bound while nothing is selected becomes the default choice, so the
                // pay button has a target without any tap.
                if (preSelItemView == null) {
                    selectedRechargeInfo = item
                    preSelItemView = rootView
                    setItemSelected(preSelItemView, true)
                }
            }
        }
        layout_pay_channel_list.adapter = rechargeAdapter

        tv_exchange.setOnClickListener {
            // Routes to a web page whose address comes from the global config; that address is
            // null when the config has no html section.
            val actionEntity = ActionEntity().apply { id = ActionCodes.actionCode1 }
            // The web intent is created through its declared constructor, which may not be public
            val constructor: Constructor<WebIntent> = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val webIntent = constructor.newInstance()
            actionEntity.param = webIntent
            webIntent.url = AppBootstrap.instance.globalConfig.html?.getExchangeUrl()
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this@RechargeActivity, actionEntity)
        }

        tvPay.setOnClickListener {
            // With no package selected the tap is ignored.
            if (selectedRechargeInfo != null) {
                if (aliPaySelected) {
                    // 支付宝
                    viewModel.loadAlipayOrder(selectedRechargeInfo!!.productId)
                } else {
                    // 微信支付
                    viewModel.requestWechatRecharge(selectedRechargeInfo!!.productId)
                }
            }
        }

    }

    /**
     * Moves the title bar down by the status bar height so the bar is not covered, and returns
     * true to draw under the status bar.
     */
    override fun immersiveIntoStatusBar(): Boolean {
        (rlTitleBar?.layoutParams as? ConstraintLayout.LayoutParams)?.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        return true
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)

        viewModel.loadRechargeDetail()

        // A balance-changed event reloads the detail, which refreshes the balance and the list
        // through the observer.
        val balanceSub = RxBus.subscribe(UIupdateBanlanceEvent::class) {
            viewModel.loadRechargeDetail()
        }
        viewModel.compositeDisposable?.add(balanceSub)

        // A WeChat payment that did not go through (action 3) shows its reason.
        val passportSub = RxBus.subscribe(PassportActionResult::class) { result ->
            if (result.action == 3 && result.code != 0 && result.errorMsg.isNotEmpty()) {
                ToastUtil.showToast(result.errorMsg)
            }
        }
        viewModel.compositeDisposable?.add(passportSub)
        // The closure keeps both subscriptions so onDestroy removes exactly these;
        // CompositeDisposable.remove also disposes what it removes.
        releaseBusSubscriptions = {
            viewModel.compositeDisposable?.remove(balanceSub)
            viewModel.compositeDisposable?.remove(passportSub)
        }

        updatePayChannelSelection(aliPaySelected)

        ll_pay_wechat.setOnClickListener {
            updatePayChannelSelection(false)
        }

        ll_pay_alipay.setOnClickListener {
            updatePayChannelSelection(true)
        }

        ivback.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, and the field is nulled so the removal cannot run twice.
        releaseBusSubscriptions?.invoke()
        releaseBusSubscriptions = null
        super.onDestroy()
    }

    /**
     * Stores the channel and swaps check marks and backgrounds so only the chosen channel looks
     * selected.
     */
    private fun updatePayChannelSelection(alipay: Boolean) {
        aliPaySelected = alipay

        iv_wechat_sel.setVisible(!alipay)
        iv_alipay_sel.setVisible(alipay)

        ll_pay_alipay.setBackgroundResource(if (alipay) R.drawable.bg_recharge_alipay_sel else R.drawable.bg_recharge_alipay_nor)
        ll_pay_wechat.setBackgroundResource(if (alipay) R.drawable.bg_recharge_wechat_nor else R.drawable.bg_recharge_wechat_sel)
    }

    /**
     * A null view does nothing, as on the very first selection; when selecting, the pay button
     * shows the selected package's price, so cash 30.0 gives the pay label followed by "(30元)".
     */
    private fun setItemSelected(selectedView: View?, selected: Boolean) {
        selectedView?.let {
            it.findViewById<View>(R.id.iv_item_sel).setVisible(selected)
            it.findViewById<TextView>(R.id.rechargeGold).setTextColor(ContextCompat.getColor(this, if (selected) R.color.cl_fe7c39 else R.color.cl_666666))
            it.findViewById<TextView>(R.id.rechargeGold).setCompoundDrawablesWithIntrinsicBounds(0, 0, if (selected) R.mipmap.ic_music else R.mipmap.ic_music_nor, 0);
            it.findViewById<TextView>(R.id.rechargeCash).setTextColor(ContextCompat.getColor(this, if (selected) R.color.cl_fe7c39 else R.color.cl_999999))
            it.setBackgroundResource(if (selected) R.drawable.bg_recharge_sel else R.drawable.bg_recharge_nor)
            if (selected) {
                selectedRechargeInfo?.let {
                    tvPay.text = "${getString(R.string.my_money_pay)}(${if ((it.cash % 1) > 0) "${it.cash}" else "${it.cash.toLong()}"}元)"
                }
            }
        }
    }
}
