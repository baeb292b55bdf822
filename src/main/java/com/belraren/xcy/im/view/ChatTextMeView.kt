/*
 * Renders one chat message in a RecyclerView row: text or image, the avatar, send-state
 * indicators, and a time label when the message starts a new five-minute window. initView runs
 * first: it looks up the child views into the nullable fields and attaches the listeners. setView
 * then rebinds those views from the current data on every bind. A long press opens an action sheet
 * with copy and delete, the retry button resends through ChatActivity, and tapping the avatar
 * routes action 170 for the sender. At most one action sheet is kept open, and it is dismissed
 * when the row detaches.
 */
package com.belraren.xcy.im.view

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.misc.copyToClipboard
import com.zaldanex.allclass.lib_common.misc.formatShortDate
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.views.ActionSheetDialog
import com.zaldanex.allclass.lib_livechat.bean.ChatItem
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.belraren.xcy.R
import com.belraren.xcy.im.ChatActivity
import com.belraren.xcy.im.ChatConst
import com.belraren.xcy.im.IChatSessionAction
import com.belraren.xcy.im.beans.UserSimpleEntity

@RvItem(id = -102, spanCount = 1)
class ChatTextMeView(context: Context, f: FragmentManager, parentView: ViewGroup) : BaseRvItemView(context, f, parentView) {
    /**
     * Gives each row 14dp of horizontal padding and half that above and below; at density 2, p is
     * 28px and top and bottom are 14px, so neighbouring rows are 28px apart.
     */
    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        val p = DensityUtils.dip2px(context, 14f)
        outRect.left = p
        outRect.right = p
        outRect.top = p / 2
        outRect.bottom = outRect.top
        return true
    }

    /**
     * Row holding the send-state indicators; setView shows it only while the item has an empty
     * index and a non-default client_state.
     */
    var rlChatState: View? = null


    var progressBarSending: View? = null

    var ivSendRetry: View? = null


    var ivSendError: View? = null

    var head: SimpleDraweeView? = null

    var tvcontent: TextView? = null

    var img: SimpleDraweeView? = null

    var tvTime: TextView? = null

    override fun initView(ctx: Context?, view: View?) {
        // With no context the method returns before any lookup, so every view field stays null and
        // no listener is attached.
        ctx ?: return
        head = findViewById(R.id.msg_photo) as SimpleDraweeView?
        tvcontent = findViewById(R.id.msg_content) as TextView?
        img = findViewById(R.id.msg_img) as SimpleDraweeView?
        tvTime = findViewById(R.id.msg_time) as TextView?
        rlChatState = findViewById(R.id.rlChatState)
        progressBarSending = findViewById(R.id.progressBarSending)
        ivSendRetry = findViewById(R.id.ivSendRetry)
        ivSendError = findViewById(R.id.ivSendError)
        // The listener returns true in every case, so the long press is consumed even when data is
        // not a ChatItem.
        view?.setOnLongClickListener {
            val item = data as? ChatItem<UserSimpleEntity>
            item?.let {
                popActionSheet(mutableListOf(
                        ActionMenuItem(ctx.getString(R.string.action_copy)) {
                            // Copies the text currently shown in the view rather than the item's
                            // stored content.
                            copyToClipboard(tvcontent?.text.toString())
                        }, ActionMenuItem(ctx.getString(R.string.action_del)) {
                    // Reads data again at click time; the delete reaches the host only if the
                    // context implements IChatSessionAction, and otherwise nothing happens.
                    iChatSessionAction?.onDelChat(data as? ChatItem<UserSimpleEntity>)
                    Unit
                }))
            }
            return@setOnLongClickListener true
        }
        ivSendRetry?.setOnClickListener {
            // A retry from any context other than ChatActivity does nothing.
            if (ctx is ChatActivity) {
                ctx.sendChatItem(data as? ChatItem<Any>)
            }
        }
        findViewById<View>(R.id.voice_rl_root)?.setOnClickListener {
            // Hides the keyboard of whichever activity is currently in the foreground, not
            // necessarily this view's context.
            KeyboardUtils.hideKeyboard(AppLifecycleTracker.instance.currentActivity)
        }
        head?.setOnClickListener { clickedView ->
            val item = data as? ChatItem<UserSimpleEntity>
            item?.let {
                val viewContext = clickedView.context
                val actionEntity = ActionEntity()
                actionEntity.id = ActionCodes.actionCode170
                // UserEntity's no-arg constructor may not be public
                val constructor = UserEntity::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val userEntity = constructor.newInstance()
                // param and userEntity are the same object, so setting userId afterwards still
                // reaches the routed action.
                actionEntity.param = userEntity
                userEntity.userId = it.from
                if (viewContext != null) {
                    // The !! throws if no route parser is set.
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(viewContext, actionEntity)
                }
            }
        }
    }


    /**
     * The first row always shows the time and negative positions never do; any other row compares
     * its window with that of the item before it.
     */
    fun needShowTime(position: Int): Boolean {
        if (position == 0) {
            return true
        } else if (position < 0) {
            return false
        }
        val curItem = data as? ChatItem<UserSimpleEntity>
        val lasItem = getItem(position - 1) as? ChatItem<UserSimpleEntity>
        if (curItem == null || lasItem == null) {
            return false
        }
        // Show the time when the two messages fall into different 5-minute windows
        if (0L != lasItem.ts && 0L != curItem.ts) {
            // Windows are fixed and counted from the epoch, not measured as a gap: 899000 ms and
            // 900000 ms give windows 2 and 3 and show the time, although they are 1s apart.
            val d = curItem.ts / 1000L / 300L
            val dl = lasItem.ts / 1000L / 300L
            return d != dl
        }
        // A zero timestamp on either message hides the time.
        return false
    }

    override fun onDetached() {
        super.onDetached()
        // Closes any sheet opened from this row, so it does not outlive the row it belongs to.
        actionSheetDialog?.dismissAllowingStateLoss()
    }

    private var actionSheetDialog: ActionSheetDialog? = null

    internal fun popActionSheet(menuList: List<ActionMenuItem>) {
        // Replaces any sheet still open instead of stacking a second one.
        actionSheetDialog?.dismissAllowingStateLoss()
        actionSheetDialog = ActionSheetDialog(menuList)
        actionSheetDialog?.show(fragmentManager, ActionSheetDialog::class.java.name)
    }

    /**
     * Non-null only when the view's context itself implements IChatSessionAction.
     */
    internal val iChatSessionAction: IChatSessionAction?
        get() = context?.let {
            if (it is IChatSessionAction) {
                context as? IChatSessionAction
            } else {
                null
            }
        }

    override fun setView() {
        // Rows are reused, so the time is hidden on every bind and shown again only when
        // needShowTime allows it.
        setVisible(tvTime, false)
        val item = data as? ChatItem<UserSimpleEntity>
        item?.let {
            ImageHelper.loadUrl(head, it.user_info?.avatarUrl)

            setVisible(rlChatState, TextUtils.isEmpty(it.index)
                    && it.client_state != ChatConst.chat_default)

            setVisible(progressBarSending, it.client_state == ChatConst.chat_sending)

            setVisible(ivSendRetry, it.client_state == ChatConst.chat_nosend)

            setVisible(ivSendError, it.client_state == ChatConst.chat_senderr)
            // Type 0 shows text and type 3 shows an image; other values change neither view.
            when (it.msgType) {
                0 -> {
                    val realContent = it.real_content
                    // Prefers real_content.content and falls back to the raw content when
                    // real_content is null.
                    tvcontent?.text = if (realContent == null) it.content else realContent.content
                    setVisible(tvcontent, true)
                    setVisible(img, false)
                }
                3 -> {
                    setVisible(tvcontent, false)
                    ImageHelper.loadUrl(img, it.real_content?.imgurl)
                    setVisible(img, true)
                }
            }

            if (needShowTime(this.position)) {
                tvTime?.let { setVisible(it, true) }
                tvTime?.text = formatShortDate(it.ts)
            }
        }
    }

    override fun attachLayoutId(): Int {
        return R.layout.itemview_chat_text_me
    }
}
