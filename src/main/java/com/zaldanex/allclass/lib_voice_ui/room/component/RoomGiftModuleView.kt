/*
 * Wires a voice room's gift features to one view model: the gift picker dialog, a fast-send bar,
 * seat-to-seat flight animations, and two effect layers, one queued for large gifts and one
 * auto-hiding for small ones. Every view is created lazily, and the three stub-backed ones inflate
 * their ViewStub on first touch. After markLoaded, bus events drive the work: a received present
 * goes to the flight animation and one effect layer, and a balance update for the current user is
 * re-posted as a UI event that refreshes the open dialog. resetState clears all of these pieces
 * and the view model's gift data together.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventUpdateGiftPanel
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventBalanceUpdate
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPresentGift
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserBalanceUpdate
import com.zaldanex.allclass.lib_voice_ui.room.component.effect.EffectAutoHider
import com.zaldanex.allclass.lib_voice_ui.room.component.effect.GiftEffectQueue
import com.zaldanex.allclass.lib_voice_ui.room.component.view.GiftTableListDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomGiftEffectView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.GiftPathAnimView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.fastsend.FastSendGiftController
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomGiftViewModel

/**
 * Voice room gift module component.
 */
class RoomGiftModuleView(viewModelStoreHolder: ViewModelStoreHolder) : AbstractModuleView<RoomGiftViewModel>(viewModelStoreHolder) {

    /**
     * The holder is cast to ViewModelStore, and this module is passed as the factory, so the
     * holder must really be a ViewModelStore or the first access throws.
     */
    override val viewModel: RoomGiftViewModel by lazy {
        ViewModelProvider(this.viewModelStoreHolder as ViewModelStore, this).get(RoomGiftViewModel::class.java)
    }

    /**
     * The dismissal callback sets the fast-send bar back to shown, pairing with the
     * setGiftShown(false) made on each path that opens the dialog.
     */
    private val giftListDialog by lazy {
        GiftTableListDialog(this) {
            fastSendMrg.setGiftShown(true)
        }
    }

    /** 飞行动画 */
    private val giftPathAnimView by lazy {
        (rootView.findViewById<ViewStub>(R.id.room_gift_path_anim).inflate() as GiftPathAnimView)
            .also {
                // Seat speaking changes reported by the animation view are forwarded to the seat
                // module.
                it.setOnSeatCallback { userId: String, seatId: Long, isSpeaking: Boolean ->
                    getModule(RoomSeatModuleView::class)
                        .setSeatSpeaking(userId, seatId, isSpeaking)
                }
            }
    }

    private val fastSendMrg by lazy {
        FastSendGiftController(
            rootView.findViewById<View>(R.id.room_fast_send_view) as FrameLayout,
            viewModel
        )
    }

    /** 大礼物效果任务队列管理*/
    private val effectShowTask by lazy {
        (rootView.findViewById<ViewStub>(R.id.room_effect_container).inflate() as RoomGiftEffectView).let {
            // The lazy delegate keeps the stub from being inflated twice; a ViewStub can inflate
            // only once, because inflating removes it from its parent.
            GiftEffectQueue(it)
        }
    }

    /** 小礼物效果*/
    private val smallGiftEffect by lazy {
        (rootView.findViewById<ViewStub>(R.id.room_small_effect_container).inflate() as RoomGiftEffectView).let {
            EffectAutoHider(it)
        }
    }



    /**
     * Arguments are cleared so that a seat chosen by an earlier showGiftDialog call does not carry
     * over into a plain open from the bottom bar.
     */
    override fun bindViews() {
        rootView.findViewById<ImageView>(R.id.room_bottom_gift).setOnClickListener {
            giftListDialog.arguments = null
            giftListDialog.show(childFragmentManager, GiftTableListDialog::class.java.name)
            fastSendMrg.setGiftShown(false)
        }
    }

    /**
     * Touching each lazy member here forces it to be created, so a reset before any gift arrives
     * still inflates the stubs.
     */
    override fun resetState() {
        super.resetState()
        giftPathAnimView.clearGifts()
        giftListDialog.dismissAllowingStateLoss()
        effectShowTask.clear()
        smallGiftEffect.hideNow()
        viewModel.clearGiftData()
        fastSendMrg.clearViews()
    }

    override fun onResume2() {
        super.onResume2()
        viewModel.refreshAll()
    }

    /**
     * While the gift dialog is visible, this pass only dismisses it and consumes the back press; the
     * next call returns true.
     */
    override fun onBackPressed(): Boolean {
        if (giftListDialog.isVisible) {
            giftListDialog.dismissAllowingStateLoss()
            return false
        }
        return true
    }

    override fun markLoaded() {
        super.markLoaded()
        // The room's gifts and bag, once the room is entered (fetching needs the room's data).
        viewModel.refreshAll()
        // A present always reaches an effect layer when it carries opInfo; the flight animation
        // runs only in template-eight rooms. For example, animResId 12 goes to the large-effect
        // queue, while 0 or less goes to the small auto-hiding layer.
        disposables.add(RxBus.subscribe(IMEventRoomPresentGift::class) {
            if (viewModel.isTemplateEightRoom()) {
                val display = viewModel.buildGiftDisplay(it)
                giftPathAnimView.enqueueGift(display)
            }
            it.opInfo?.let {opInfo->
                if(opInfo.animResId>0){
                    effectShowTask.enqueue(viewModel.buildGiftEffects(it))
                }else{
                    smallGiftEffect.show(viewModel.buildGiftPresent(it))
                }
            }
        })
        disposables.add(RxBus.subscribe(EventUpdateGiftPanel::class) {
            viewModel.refreshAll()
        })
        // Balances for other users are ignored; for the current user, the view model is updated
        // before the UI event is posted, so listeners see the new values.
        disposables.add(RxBus.subscribe(IMEventBalanceUpdate::class) {
            if(AuthSession.isCurrentUser(it.userId)){
                it.balanceInfo?.run {
                    viewModel.updateBalance(goldBalance, catFood)
                    RxBus.post(UIEventUserBalanceUpdate())
                }
            }
        })
        // The balance refresh is skipped when the dialog is not attached and visible.
        disposables.add(RxBus.subscribe(UIEventUserBalanceUpdate::class){
            giftListDialog.run {
                if(isAdded && isVisible){
                    refreshWalletBalances()
                }
            }
        })
    }

    /**
     * Only updates seat layouts in the animation view; the queued gifts are left as they are.
     */
    fun stopGiftPathAnim() {
        giftPathAnimView.updateSeatLayouts()
    }

    /**
     * The seat is passed to the dialog as a JSON string under the key "intentJsonParam".
     */
    fun showGiftDialog(seat: SeatPosInfo) {
        val bundle = Bundle()
        val gson = Gson()
        val json = gson.toJson(seat) ?: gson.toJson(Any())
        bundle.putSerializable("intentJsonParam", json)
        giftListDialog.arguments = bundle
        giftListDialog.show(childFragmentManager, GiftTableListDialog::class.java.name)
        fastSendMrg.setGiftShown(false)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // A null seat list is treated as empty, which leaves the flight animation with no seats.
        viewModel.rtcSeatPosListEvent.observe(fragmentOwner) {
            hideGiftDialog()
            giftPathAnimView.updateSeats(it ?: emptyList())
        }
        // A send result whose gift id the view model cannot find is dropped without updating the
        // fast-send bar.
        viewModel.getSelectedGiftSendResult().observe(fragmentOwner) {
            viewModel.findGiftById(it.giftId)?.let { giftInfo ->
                fastSendMrg.onGiftSent(giftInfo, it)
            }
        }
    }

    /**
     * The seat list refreshes only outside template-four rooms and only while the dialog is
     * attached and visible.
     */
    private fun hideGiftDialog() {
        (giftListDialog.takeIf {
            !viewModel.isTemplateFourRoom() && it.isAdded && it.isVisible
        })?.refreshSeatList()
    }
}
