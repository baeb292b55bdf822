/*
 * Binds one user row: avatar, grade frame, nickname, signature, icon labels, and a toggle button
 * whose text and colours come from follow or blacklist state. initView looks up the child views
 * and installs the click listeners. setView stores the bound bean in entity, and those listeners
 * read entity when tapped, so they act on the most recent bind. The button passes a code to the
 * FollowListener returned by getCallBack. Taps on the row, and on mid_container for address-list
 * items, go through the app's route parser.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_ui.R
import com.belraren.xcy.usercenter.beans.CommonListData
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import com.belraren.xcy.usercenter.view.listener.FollowListener

@RvItem(id = 2000, spanCount = 1)
class FansFollowFriendItemView(context: Context, fragmentManager: FragmentManager, root: ViewGroup) :
    BaseRvItemView(context, fragmentManager, root) {

    /**
     * Latest bound bean, written by setView and read at click time. While it is null (before any
     * bind, or when the data is not a UserItemInfoBean), both listeners do nothing.
     */
    var entity: com.belraren.xcy.usercenter.beans.UserItemInfoBean? = null
    var userPhoto: SimpleDraweeView? = null
    var tvUserName: TextView? = null
    var tvContent: TextView? = null
    var tvFollow: TextView? = null
    var gradeFrame: SimpleDraweeView? = null

    var tvUserIcon: TextView? = null

    override fun initView(context: Context?, itemView: View?) {
        userPhoto = findViewById(R.id.user_photo)
        tvUserName = findViewById(com.belraren.xcy.R.id.tv_user_name)
        tvContent = findViewById(com.belraren.xcy.R.id.tv_des)
        tvFollow = findViewById(com.belraren.xcy.R.id.tv_follow)

        tvUserIcon = findViewById(com.belraren.xcy.R.id.tvUserIcon)
        gradeFrame = findViewById(R.id.gradeFrame)

        tvFollow?.setOnClickListener {
            entity?.let { data ->
                val listener = getCallBack() as? FollowListener ?: return@let
                // Blacklist rows send 1 when inblacklist is 0 and 0 otherwise. Other rows send 1
                // for followStatus 0 and 2 for any other status, so followStatus 2 sends 2.
                // Nothing is sent when the callback is missing or is not a FollowListener.
                if (data.viewType == CommonListData.TYPE_BLACK) {
                    // 拉黑
                    val type = if (data.inblacklist == 0) 1 else 0
                    listener.follow(data.pfid, type)
                } else {
                    val status = if (data.followStatus == 0) 1 else 2
                    listener.follow(data.pfid, status)
                }
            }
        }
        itemView?.setOnClickListener {
            val pfid = entity?.pfid ?: return@setOnClickListener
            // A row tap opens route actionCode170 with a UserEntity carrying only pfid.
            // routeParser must be set, because the !! throws when it is null.
            ActionEntity().apply {
                id = ActionCodes.actionCode170
                // The user param is built through its declared no-arg constructor
                val constructor = UserEntity::class.java.getDeclaredConstructor()
                // Making the constructor accessible lets newInstance succeed even when that
                // constructor is not public.
                constructor.isAccessible = true
                val userEntity = constructor.newInstance()
                param = userEntity
                userEntity.userId = pfid
            }.also { action ->
                context?.let {
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action)
                }
            }
        }
    }

    override fun setView() {
        val data = getData() as? com.belraren.xcy.usercenter.beans.UserItemInfoBean
        entity = data
        data?.also {
            userPhoto?.loadUrl(data.headimg)
            gradeFrame?.loadUrl(data.uGradeFrame)
            // The frame view is hidden when uGradeFrame is null or empty, even though loadUrl has
            // already been called with it.
            gradeFrame.setVisible(!it.uGradeFrame.isNullOrEmpty())
            tvUserName?.text = data.nickname
            tvContent?.text = data.sign
            // Text is assigned before the visibility check, so an empty signature leaves a hidden,
            // empty view.
            tvContent.setVisible(!data.sign.isNullOrEmpty(), false)
            tvFollow?.apply {
                // On blacklist rows, inblacklist 1 shows remove_black and any other value shows
                // pull_black. Elsewhere, followStatus 0, 1 and 2 map to their own strings, and any
                // other value falls back to the follow string.
                val followTxt = when {
                    it.viewType == CommonListData.TYPE_BLACK -> {
                        if (it.inblacklist == 1) context.resources.getString(com.belraren.xcy.R.string.remove_black)
                        else context.resources.getString(com.belraren.xcy.R.string.pull_black)
                    }
                    else -> {
                        when (it.followStatus) {
                            0 -> context.resources.getString(com.belraren.xcy.R.string.follow)
                            1 -> context.resources.getString(com.belraren.xcy.R.string.already_follow)
                            2 -> context.resources.getString(com.belraren.xcy.R.string.two_way_follow)
                            else -> context.resources.getString(com.belraren.xcy.R.string.follow)
                        }
                    }
                }
                text = followTxt

                // Normal styling applies when inblacklist is 0 on viewType 5 rows, or followStatus
                // is 0 elsewhere. For example, followStatus 1 gives the follow-state drawable with
                // cl_999999 text, and followStatus 0 gives the normal drawable with cl_ffffff.
                val isFollowNormal = when {
                    it.viewType == 5 -> it.inblacklist == 0  // 黑名单
                    else -> {
                        val followStatus = it.followStatus
                        followStatus == 0
                    }
                }
                setBackgroundResource(
                    if (isFollowNormal) com.belraren.xcy.R.drawable.bg_list_follow_state_normal
                    else com.belraren.xcy.R.drawable.bg_list_follow_state_follow
                )
                setTextColor(
                    androidx.core.content.ContextCompat.getColor(
                        context, if (isFollowNormal) com.belraren.xcy.R.color.cl_ffffff else com.belraren.xcy.R.color.cl_999999
                    )
                )
            }
            // Icon labels are rendered as rich text into tvUserIcon, passing true as the second
            // argument.
            tvUserIcon?.also { textView ->
                textView.setRichTextList(data.iconLabels, true)
            }

            // Address-list rows get a second tap target on mid_container that opens route
            // actionCode5. Its UserEntity is built once per bind from pfid, nickname and headimg,
            // with a null nickname or headimg stored as an empty string.
            if (data.fromAddressList) {
                UserEntity().apply {
                    userId = data.pfid
                    nickname = data.nickname ?: ""
                    avatarUrl = data.headimg ?: ""
                }.also { userEntity ->
                    findViewById<View>(com.belraren.xcy.R.id.mid_container)?.setOnClickListener {
                        val itemContext = context
                        ActionEntity().apply {
                            id = ActionCodes.actionCode5
                            param = userEntity
                        }.also { action ->
                            itemContext?.let {
                                AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, action)
                            }
                        }
                    }
                }
            } else {
                // A null listener does not undo the clickable flag that setOnClickListener turned
                // on. isClickable is therefore cleared explicitly, so mid_container stops taking
                // taps left from an earlier address-list bind of this view.
                findViewById<View>(com.belraren.xcy.R.id.mid_container)?.apply {
                    setOnClickListener(null)
                    isClickable = false
                }
            }

        }
    }



    /**
     * Layout inflated for this row; initView's lookups expect the ids it defines.
     */
    override fun attachLayoutId() = com.belraren.xcy.R.layout.itemview_fans_follow_friend
}
