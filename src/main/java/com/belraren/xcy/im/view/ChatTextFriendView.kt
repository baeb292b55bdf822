/*
 * Draws a chat message row for a friend: an avatar, a text or image body, and a timestamp that
 * only some rows show. initView binds the views once. It also sets up a long-press menu (copy,
 * delete, report), a tap on the root that hides the keyboard, and a tap on the avatar that routes
 * to the sender. The delete and report entries go to the host context when it implements
 * IChatSessionAction. setView runs on every bind and reads the current data. It uses needShowTime
 * to compare this row with the row before it. onDetached closes any menu that is still showing.
 */
package com.belraren.xcy.im.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.misc.copyToClipboard
import com.zaldanex.allclass.lib_common.misc.formatShortDate
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_livechat.bean.ChatItem
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.belraren.xcy.R
import com.belraren.xcy.im.IChatSessionAction
import com.belraren.xcy.im.beans.UserSimpleEntity

@RvItem(id = -103, spanCount = 1)
class ChatTextFriendView(
    context: Context,
    fragmentManager: FragmentManager,
    group: ViewGroup
) : BaseRvItemView(context, fragmentManager, group) {

    var head: SimpleDraweeView? = null
    var tvcontent: TextView? = null
    var img: SimpleDraweeView? = null

    var tvTime: TextView? = null

    /**
     * Read from context on every access. It is null when the host does not implement
     * IChatSessionAction, and then the delete and report entries do nothing.
     */
    private val iChatSessionAction: IChatSessionAction?
        get() {
            return context as? IChatSessionAction
        }

    /**
     * Row 0 always shows the time. Other rows show it only when both timestamps are non-zero and
     * fall in different fixed 5-minute buckets. For example, 1,000,000 gives bucket 1000/300 = 3
     * and 1,300,000 gives 1300/300 = 4, so the time is shown. A zero timestamp or a missing
     * neighbour hides it.
     */
    private fun needShowTime(position: Int): Boolean {
        if (position == 0) {
            return true
        }
        if (position < 0) {
            return false
        }
        val item = data as? ChatItem<UserSimpleEntity>
        val lastItem = getItem(position - 1) as? ChatItem<UserSimpleEntity>
        if (item == null || lastItem == null) {
            return false
        }
        if (0L != lastItem.ts && 0L != item.ts) {
            if ((item.ts / 1000L) / (5 * 60) != (lastItem.ts / 1000L) / (5 * 60)) {
                return true
            }
        }

        return false
    }

    /**
     * Kept so that onDetached can dismiss it. Each long press replaces the reference with a new
     * dialog.
     */
    private var optionSelectDialog: OptionSelectDialog? = null
    internal fun popActionSheet(
        menuList: List<OptionSelectEntity>
    ) {
        // The list is cast to ArrayList, so callers must pass one. arrayListOf does, but any other
        // List would throw here.
        optionSelectDialog = OptionSelectDialog.OptionSelectBuilder().withItems(menuList as ArrayList<OptionSelectEntity>).build()
        optionSelectDialog?.show(fragmentManager, OptionSelectDialog::class.java.name)
    }

    /**
     * Uses the same spacing rule as the exception row, but with 12dp.
     */
    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        val margins = DensityUtils.dpToPx(context, 12f)
        outRect.left = margins
        outRect.right = margins
        outRect.top = margins / 2
        outRect.bottom = outRect.top
        return true
    }

    override fun initView(context: Context?, view: View?) {
        // With a null context nothing is bound and no listeners are set, so every view field stays
        // null.
        if (context == null) {
            return;
        }
        head = findViewById(R.id.msg_photo)
        tvcontent = findViewById(R.id.msg_content)
        img = findViewById(R.id.msg_img)
        tvTime = findViewById(R.id.msg_time)

        // Returning true consumes the long press. The menu is only built when the data is a
        // ChatItem.
        view?.setOnLongClickListener {
            val item = data as? ChatItem<UserSimpleEntity>
            if (item != null) {
                val entitys = arrayListOf(
                    OptionSelectEntity(
                        context.getString(R.string.action_copy)
                    ) {
                        // Copies whatever the text view currently shows, not a field of the item.
                        copyToClipboard(tvcontent?.text.toString())
                    },
                    OptionSelectEntity(
                        context.getString(R.string.action_del)
                    ) { iChatSessionAction?.onDelChat(data as? ChatItem<UserSimpleEntity>) },
                    OptionSelectEntity(
                        context.getString(R.string.action_report)
                    ) { iChatSessionAction?.onReportChat(data as? ChatItem<UserSimpleEntity>) },
                )
                popActionSheet(entitys)
            }
            true
        }

        // Tapping the row root hides the keyboard of the activity that is current at that moment.
        findViewById<View>(R.id.voice_rl_root)?.setOnClickListener { KeyboardUtils.hideKeyboard(AppLifecycleTracker.instance.currentActivity) }

        head?.setOnClickListener {
            val item = data as? ChatItem<UserSimpleEntity>
            // Taps on the stranger, admin and act system accounts are ignored.
            if (item != null && item.from != AppBootstrap.instance.globalConfig.sys_account.stranger
                &&
                item.from != AppBootstrap.instance.globalConfig.sys_account.admin
                &&
                item.from != AppBootstrap.instance.globalConfig.sys_account.act
            ) {
                val viewContext = it.context
                val actionEntity = ActionEntity()
                actionEntity.id = ActionCodes.actionCode170
                // A UserEntity is built through its declared no-arg constructor, made accessible
                // first so that a non-public constructor can be used.
                val constructor = UserEntity::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val userEntity = constructor.newInstance()
                actionEntity.param = userEntity
                userEntity.userId = item.from
                if (viewContext != null) {
                    // Throws if no routeParser has been set.
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(viewContext, actionEntity)
                }
            }
        }
    }


    override fun onDetached() {
        super.onDetached()
        // Dismisses only a visible dialog. It allows state loss so the call does not fail after
        // the host has saved its state.
        optionSelectDialog?.takeIf { it.isVisible }?.dismissAllowingStateLoss()
    }

    override fun setView() {
        // Hidden first because rows are recycled. needShowTime decides below whether it comes
        // back.
        tvTime.setVisible(false)
        val item = data as? ChatItem<UserSimpleEntity>
        if (item != null) {
            ImageHelper.loadUrl(head, item.user_info?.avatarUrl)
            // Only msgType 0 (text) and 3 (image) change visibility. Any other type keeps the text
            // and image visibility left by the previous bind.
            when (item.msgType) {
                0 -> {

                    // Uses the content of real_content when it is present, and falls back to the
                    // plain content otherwise.
                    tvcontent?.run { text = if (item.real_content == null) item.content else item.real_content!!.content }
                    tvcontent.setVisible(true)
                    img.setVisible(false)
                }
                3 -> {
                    tvcontent.setVisible(false)
                    ImageHelper.loadUrl(img, item.real_content?.imgurl)
                    img.setVisible(true)
                }
            }
            if (needShowTime(position)) {
                tvTime?.setVisible(true)
                tvTime?.text = formatShortDate(item.ts)
            }
        }
    }

    override fun attachLayoutId(): Int = R.layout.itemview_chat_text_friend
}
