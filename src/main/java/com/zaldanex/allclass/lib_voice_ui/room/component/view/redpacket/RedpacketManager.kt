/*
 * Drives the red packet UI for a room by lazily inflating RedpacketCountView from the ViewStub,
 * registering itself as its listener, and feeding it the preview count and the openable list.
 * Dialogs are shown one at a time. A packet arriving while a different packet's dialog is open is
 * queued in waitingList, and each dialog's close callback shows the next queued packet. The
 * companion keeps the ids of packets shown automatically, so showRoomRedpackets does not pop them
 * again; packets opened by a tap are not recorded.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import android.view.ViewStub
import androidx.fragment.app.FragmentManager
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RoomRedpacketEntity
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomBasicModuleView
import java.util.LinkedList

/*************
 * 红包数据下发控制
 * 红包弹窗展示和倒计时控制
 *************/
class RedpacketManager(
    //Fragment管理器
    var fragmentManager: FragmentManager,

    //小红包的countView
    var viewStub: ViewStub,

    //用于 redpacketDialog中的领取事件
    var roomModuleView: RoomBasicModuleView) :
    RedpacketClickListener {
    //已经弹出的红包dialog
    private var redpacketDialog: RedpacketDialog? = null

    //红包倒计时view
    private var redpacketCountView: RedpacketCountView? = null

    /**
     * Packets waiting for the current dialog to close, shown in arrival order.
     */
    private val waitingList = LinkedList<RedpacketEntity>()

    //已弹出的红包id列表，用于去重
    companion object RedpacketIdStore {
        // Companion state, so the ids are shared by every manager instance and outlive any single
        // room.
        private var shownRedpacketIds: ArrayList<String> = ArrayList()
        fun getIds() = shownRedpacketIds
        fun setIds(list: ArrayList<String>) {
            shownRedpacketIds = list
        }

        fun containsId(id: String): Boolean {
            // Linear search by string equality over every stored id.
            return getIds().indexOf(id) >= 0
        }

        fun addId(id: String) {
            getIds()?.add(id)
        }
    }

    //到期的红包自动弹出
    override fun onRedpacketExpired(redpacketEntity: RedpacketEntity) {
        // A packet whose countdown ended opens on its own and is recorded as shown.
        showRedpacket(redpacketEntity, false)
    }


    /********
     *开领等待的红包列表，弹框展示
     * 预告红包计时器 小红包展示
     ********/
    fun showRoomRedpackets(redpacket: RoomRedpacketEntity) {

        // Only packets whose id is not yet in the store pop up; an empty or null createlist pops
        // nothing.
        redpacket.createlist?.ifEmpty { null }?.forEach {
            //未弹出过的红包才弹出
            if (!RedpacketIdStore.containsId(it.id)) {
                showRedpacket(it, false)
            }
        }

        if (redpacketCountView == null) {
            // A ViewStub can be inflated only once, so the resulting view is kept and reused.
            redpacketCountView = viewStub.inflate() as RedpacketCountView
        }
        redpacketCountView?.apply {
            redpacketClickListener = this@RedpacketManager
        }
        // A null delaylist clears the preview countdown.
        redpacketCountView?.setRedpacketCount(redpacket.delaylist)
    }


    /*********
     *预告红包配置
     *********/
    fun updateLotteryLookTime(redpacket: List<RedpacketEntity>?) {
        redpacket ?: return
        if (redpacket!!.isNullOrEmpty()) {
            return
        }
        if (redpacketCountView == null) {
            redpacketCountView = viewStub.inflate() as RedpacketCountView
        }
        redpacketCountView?.apply {
            redpacketClickListener = this@RedpacketManager
        }

        redpacketCountView?.setRedpacketList(redpacket)
    }

    /***清除所有数据***/
    fun clearAll() {
        // The shown-id store is kept, so packets already popped stay suppressed after clearing.
        redpacketCountView?.clean()
        waitingList.clear()
        redpacketDialog?.takeIf { it.isVisible }?.dismissAllowingStateLoss()
    }

    /***点击红包弹出
     * **/
    override fun onRedpacketClick(redpacketEntity: RedpacketEntity) {
        showRedpacket(redpacketEntity, true)
    }

    private fun showRedpacket(redpacketEntity: RedpacketEntity, isClick: Boolean) {
        if (!isClick) {
            // Only automatic pops are recorded; a tap can reopen a packet at any time.
            RedpacketIdStore.addId(redpacketEntity.id)
        }

        //已有其他红包弹窗显示时，加入等待队列
        if (redpacketDialog?.redpacketEntity?.takeIf { it.id != redpacketEntity.id } != null) {
            waitingList.add(redpacketEntity)
            return
        }
        val dialog = RedpacketDialog(roomModuleView, redpacketEntity)
        // Runs when the dialog reports closing: it drops the reference only if it still points to
        // this dialog, then shows the head of the queue.
        dialog.listener = {
            if (redpacketDialog === dialog) redpacketDialog = null
            if (waitingList.size > 0) {
                val poll = waitingList.removeAt(0)
                showRedpacket(poll, false)
            }
        }
        dialog.show(fragmentManager, RedpacketDialog::class.java.name)
        // show() adds nothing once state is saved; such a dialog never calls back.
        redpacketDialog = dialog.takeIf { !fragmentManager.isStateSaved }
    }
}
