/*
 * A chat list row that shows a message with an image, a title and text, and opens the message's
 * link when tapped. initView binds the child views once and installs the click handler, and
 * setView refills them from the bound ChatItem's real_content on each bind. needShowTime compares
 * the message with the item before it to decide whether the time label appears.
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
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.misc.formatShortDate
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_livechat.bean.ChatItem
import com.zaldanex.allclass.lib_livechat.bean.ConversationContent
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.belraren.xcy.R
import com.belraren.xcy.im.beans.UserSimpleEntity

@RvItem(id = -104, spanCount = 1)
public class ChatTextImgLinkView (context: Context, supportFragmentManager: FragmentManager, parent: ViewGroup)
    : BaseRvItemView(context, supportFragmentManager, parent) {
  var cover: SimpleDraweeView? = null
  var tvTitle: TextView? = null
  var tvContent: TextView? = null
  var tvTime: TextView? = null

  override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
    // Top and bottom each get half of 14dp, so two stacked rows together leave a full 14dp gap
    // between them.
    val space = DensityUtils.dip2px(context, 14f)
    outRect.left = space
    outRect.right = space
    outRect.top = space / 2
    outRect.bottom = outRect.top
    return true
  }

  override fun initView(context: Context?, itemView: View?) {
    cover = findViewById(R.id.msg_photo)
    tvTitle = findViewById(R.id.msg_title)
    tvContent = findViewById(R.id.msg_content)
    tvTime = findViewById(R.id.msg_time)
    itemView?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // The data is read at click time, so a recycled row opens the link of whatever message it
        // currently shows.
        val message = data as? ChatItem<UserSimpleEntity>
        message?.real_content?.let {
          val viewContext = this@ChatTextImgLinkView.context
          val entity = ActionEntity().apply {
            id = ActionCodes.actionCode1
            // create the WebIntent through its declared no-arg constructor
            val clz = WebIntent::class.java
            val constructor = clz.getDeclaredConstructor()
            // Making the constructor accessible lets newInstance call it even when it is not
            // public.
            constructor.isAccessible = true
            val webIntent = constructor.newInstance()
            // param holds the same object, so the url set on the next line still reaches the route
            // action.
            param = webIntent
            webIntent.url = it.liveurl
          }
          // With no context the tap does nothing; routeParser must already be set or the call
          // throws.
          if (viewContext != null) {
            AppLifecycleTracker.routeParser!!.parserRouteAction(viewContext, entity)
          }
        }
      }
    })
  }

  // the time is shown when the message falls into another 5-minute slot than the previous one
  fun needShowTime(position: Int): Boolean {
    if (position == 0) {
      return true
    }
    if (position < 0) {
      return false
    }

    val message = data as? ChatItem<UserSimpleEntity>
    val preMessage = getItem(position - 1) as? ChatItem<UserSimpleEntity>
    if (message == null || preMessage == null) {
      return false
    }

    // Timestamps are milliseconds cut into 300-second slots: 600000 and 899000 both fall in slot
    // 2, so dt is 0 and the time stays hidden, while 900000 is slot 3 and shows it. A zero
    // timestamp on either side hides the time.
    val dt: Long = if (0L == preMessage.ts || 0L == message.ts) 0 else message.ts / 1000 / 300 - preMessage.ts / 1000 / 300
    return dt != 0L
  }

  override fun setView() {
    val message = data as? ChatItem<UserSimpleEntity>
    message?.real_content?.let {
      ImageHelper.loadUrl(cover, it.imgurl)
      cover.setVisible(!it.imgurl.isNullOrEmpty())
      tvTitle.setVisible(!it.title.isNullOrEmpty())
      tvContent.setVisible(!it.content.isNullOrEmpty())
      // A null title becomes an empty string, so a reused row never keeps a previous message's
      // text.
      tvTitle?.text = it.title?.trim() ?: ""
      tvContent?.text = it.content?.trim() ?: ""
    }
    message?.let {
      val showTime = needShowTime(position)
      tvTime?.setVisible(showTime)
      tvTime?.text = formatShortDate(it.ts)
    }
  }

  override fun attachLayoutId() = R.layout.itemview_chat_textimg_link
}
