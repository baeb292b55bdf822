/*
 * Renders one conversation row in a recycler list and handles taps on it. initView looks up the
 * child views once and installs click and long-click handlers on the row; setView then fills those
 * views from the bound data, cast to a ConversationItem carrying a UserSimpleEntity. A tap is
 * routed through the app's route parser, and a long press builds a menu of delete and clear-unread
 * options shown as a dialog. The dialog is kept in a field so onDetached can dismiss it if it is
 * still visible.
 */
package com.belraren.xcy.home.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.misc.formatRelativeTime
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_livechat.bean.ConversationItem
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.belraren.xcy.R
import com.belraren.xcy.im.ChatControl
import com.belraren.xcy.im.beans.UserSimpleEntity

@RvItem(id = -100, spanCount = 1)
class ConversationUserView @JvmOverloads constructor(context: Context, fragmentManager: FragmentManager, parent: ViewGroup): BaseRvItemView(context, fragmentManager, parent){

    private var ivRedDot: View? = null
    private var sdHeadImg: SimpleDraweeView? = null
    private var ivOfficialFlag: View? = null
    private var tvConversationContent: TextView? = null
    private var unreadNum: TextView? = null
    private var tvTime: TextView? = null
    private var tvName: TextView? = null
    private var tvUserIcon: TextView? = null
    private var gradeFrame: SimpleDraweeView? = null

    private var optionSelectDialog: OptionSelectDialog? = null

    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        // The side margin is 12dp and the top and bottom margins are a third of it; at density 2
        // this gives 24px on each side and 8px above and below.
        val offsets = DensityUtils.dp2px(context, 12f)
        outRect.left = offsets
        outRect.right = offsets
        outRect.top = offsets / 3
        outRect.bottom = outRect.top
        return true
    }

    /**
     * The cast to ArrayList holds for the ArrayList built by the long-click handler; the built
     * dialog is stored so onDetached can close it later.
     */
    private fun popActionSheet(menuList: MutableList<OptionSelectEntity>){
        val builder = OptionSelectDialog
                .OptionSelectBuilder()
                .withItems(menuList as ArrayList<OptionSelectEntity>)
                .build()
        optionSelectDialog = builder
        builder?.show(this.fragmentManager,OptionSelectDialog::class.java.name)
    }

    override
    fun initView(ctx: Context?, parentView: View?) {
        // With no context, no view is looked up and no handler is installed, so the view fields
        // stay null and the row never reacts to taps.
        if(ctx==null){
            return
        }
        // ivOfficialFlag and ivRedDot use safe casts, so a failed lookup leaves them null; the
        // other views use plain casts.
        ivOfficialFlag = findViewById(R.id.ivOfficialFlag) as? View
        tvConversationContent = findViewById(R.id.tv_conversation_content) as TextView
        sdHeadImg = findViewById(R.id.sd_head_img) as SimpleDraweeView
        unreadNum=findViewById(R.id.tv_conversation_unreadnum) as TextView
        tvTime=findViewById(R.id.tv_conversation_time) as TextView
        tvName=findViewById(R.id.tv_user_name) as TextView
        tvUserIcon=findViewById(R.id.tv_user_icon) as TextView
        gradeFrame=findViewById(R.id.sd_grade_frame) as SimpleDraweeView
        ivRedDot = findViewById(R.id.ivRedDot) as? View
        parentView?.setOnClickListener{
            data.let { data as? ConversationItem<UserSimpleEntity> }?.let {
                // Stranger conversations route with actionCode14 and the whole conversation item
                // as the parameter; every other conversation routes with actionCode5 and only the
                // user entity. routeParser is force-unwrapped, so it must be set before the first
                // tap.
                if((it.user_info as UserSimpleEntity).isStranger()){
                    val action = ActionEntity()
                    action.id = ActionCodes.actionCode14
                    action.param = data as ConversationItem<Any>
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(ctx, action);
                }else{
                    val action = ActionEntity()
                    action.id = ActionCodes.actionCode5
                    action.param = it.user_info;
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(ctx, action);
                }
            }
        }

        parentView?.setOnLongClickListener {
            data.let { data as? ConversationItem<Any> }?.let {
                val menuList = ArrayList<OptionSelectEntity>()
                // Delete is offered only when pfid matches none of the stranger, admin and act
                // system accounts from the global config.
                val pfid = it.pfid
                // System accounts cannot be deleted
                if(pfid != AppBootstrap.instance.globalConfig.sys_account.stranger
                        && pfid != AppBootstrap.instance.globalConfig.sys_account.admin
                        && pfid != AppBootstrap.instance.globalConfig.sys_account.act){
                    menuList.add(OptionSelectEntity(AppLifecycleTracker.instance.context.getString(R.string.action_del)){
                        ConversationManager.getInstance().deleteConversation(it)
                    })
                }
                // Clear-unread is offered only when there are unread messages; for the stranger
                // account it reads all stranger messages through ChatControl, otherwise it marks
                // just this item read.
                if(it.unread>0){
                    menuList.add(OptionSelectEntity(AppLifecycleTracker.instance.context.getString(R.string.action_clearunread)){
                        if(it.pfid == AppBootstrap.instance.globalConfig.sys_account.stranger) {
                            ChatControl.readAllStrangerMsg()
                        } else {
                            ConversationManager.getInstance().markItemRead(it)
                        }
                    })
                }
                // A system account with nothing unread yields an empty menu, so no dialog opens,
                // yet the handler still returns true and consumes the long press.
                if(menuList.isNotEmpty()){
                    popActionSheet(menuList)
                }
            }
            true
        }
    }

    override fun onDetached() {
        super.onDetached()
        // Only a visible dialog is dismissed, with state loss allowed, so a row leaving the list
        // does not leave its menu open.
        optionSelectDialog?.takeIf { it.isVisible }?.dismissAllowingStateLoss()
    }

    override fun attachLayoutId(): Int {
        return R.layout.itemview_conversation_user
    }

    override fun setView() {
        data.let { data as? ConversationItem<UserSimpleEntity> }?.let {
            // Official accounts show a plain red dot when anything is unread; other accounts show
            // a count capped at 99, so 150 unread shows "99" and 0 hides the badge.
            if((it.user_info as UserSimpleEntity).isOfficialAccount()){
                ivOfficialFlag.setVisible(true)
                ivRedDot.setVisible(it.unread>0)
                unreadNum.setVisible(false)
            }else{
                ivOfficialFlag.setVisible(false)
                unreadNum?.text = Math.min(99,it.unread).toString()
                unreadNum.setVisible(it.unread>0, true)
                ivRedDot.setVisible(false)
            }
            val ts = it.ts
            // When the last message text is null or empty, the preview falls back to a default
            // string for stranger, admin or act accounts, checked in that order; for any other
            // user the empty or null text itself is shown.
            val msg = if (!it.msgContentText.isNullOrEmpty()) it.msgContentText else if ((it.user_info as UserSimpleEntity).isStranger()) getStringById(R.string.msg_default_stranger) else if ((it.user_info as UserSimpleEntity).isAdminAccount) getStringById(R.string.msg_default_admin) else if ((it.user_info as UserSimpleEntity).isActAccount) getStringById(R.string.msg_default_act) else it.msgContentText
            tvConversationContent?.text = msg
            tvTime?.text = formatRelativeTime(ts, false)
            // The time label is hidden when ts is zero or negative.
            tvTime.setVisible(ts>0)
            val uiInfo = it.user_info as? UserSimpleEntity
            uiInfo?.let {
                ImageHelper.loadUrl(sdHeadImg, uiInfo.avatarUrl)
                ImageHelper.loadUrl(gradeFrame, uiInfo.avatarFrame)
                // The frame view is hidden when the user has no avatar frame URL.
                gradeFrame.setVisible(!uiInfo.avatarFrame.isNullOrEmpty())
                tvName?.text = uiInfo.nickname
                tvUserIcon.setRichTextList(uiInfo.iconLabels)
            }
        }
    }


}
