/*
 * Binds one DailyTaskItemEntity into a list row: two images, title, status text, money, tips and
 * an action button. The button's background and text colour depend on the entity's status.
 * initView looks up the child views once, and setView refills them on every bind. Button clicks go
 * through ActionClickListener to the item's callback, but only when that callback implements
 * ITaskActionCallback. getItemOffsets adds equal horizontal insets around each row.
 */
package com.zaldanex.allclass.lib_voice_ui.task.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_basecore.utils.ColorUtils
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskItemEntity

@RvItem(id = -108, spanCount = 1)
class DailyTaskSingleView(context: Context, fragmentManager: FragmentManager, group: ViewGroup) :
    BaseRvItemView(context, fragmentManager, group) {

    private var taskItemIcon: SimpleDraweeView? = null
    private var taskItemVipIcon: SimpleDraweeView? = null
    private var taskItemTitle: TextView? = null
    private var taskItemStatus: TextView? = null
    private var taskItemAction: TextView? = null
    private var taskItemMoney:TextView? = null
    private var taskIteDes:TextView? = null

    /**
     * This layout must contain every id that initView looks up; a missing id leaves that field
     * null, and the safe calls in setView then skip it.
     */
    override fun attachLayoutId() = R.layout.itemview_dailytask_item

    override fun initView(context: Context?, view: View?) {
        taskItemIcon = findViewById(R.id.taskItemIcon)
        taskItemVipIcon = findViewById(R.id.taskItemVipIcon)
        taskItemAction = findViewById(R.id.taskItemAction)
        taskItemStatus = findViewById(R.id.taskItemStatus)
        taskItemTitle = findViewById(R.id.taskItemTitle)
        taskItemMoney = findViewById(R.id.taskItemMoney)
        taskIteDes = findViewById(R.id.taskIteDes)
    }

    /**
     * Does nothing when data is not a DailyTaskItemEntity, so the row keeps the content from its
     * previous bind.
     */
    override fun setView() {
        (data as? DailyTaskItemEntity)?.let { entity ->
            ImageHelper.loadUrl(taskItemIcon, entity.taskIcon)
            ImageHelper.loadUrl(taskItemVipIcon, entity.vipIcon)
            taskItemAction?.text = entity.taskButton
            // Statuses 0, 1 and 2 each set their own background and text colour; any other value
            // keeps whatever styling the recycled view last had.
            when (entity.status) {
                0 -> {
                    taskItemAction?.setBackgroundResource(R.drawable.shape_border_fe803f)
                    taskItemAction?.setTextColor(ContextCompat.getColor(context,R.color.cl_fe803f))
                }
                1 -> {
                    taskItemAction?.setBackgroundResource(R.drawable.shape_fe7c39_ffc458)
                    taskItemAction?.setTextColor(ContextCompat.getColor(context,R.color.ffffff_100))
                }
                2 -> {
                    taskItemAction?.setBackgroundResource(R.drawable.bg_btn_disable_d3d2d1)
                    taskItemAction?.setTextColor(ContextCompat.getColor(context,R.color.cl_ffffff))
                    taskItemAction?.setOnClickListener(null)
                }
            }
            taskItemStatus?.text = entity.txt
            // The colour is parsed from txt_cr, with a fixed fallback colour when parsing fails.
            taskItemStatus?.setTextColor(ColorUtils.parseColorOrDefault(entity.txt_cr, 0xFF828282.toInt()))
            taskItemTitle?.text = entity.taskTitle
            taskItemMoney?.text = entity.money
            taskIteDes?.text = entity.tips
            // A new listener is set on every bind (none for status 2) so a recycled view reports
            // the entity it now shows.
            taskItemAction?.setOnClickListener(if (entity.status == 2) null else ActionClickListener(entity,this))
        }
    }

    /**
     * Keeps the entity from bind time, but looks up the callback at click time, so a callback
     * attached after binding is still reached; clicks are dropped unless it implements
     * ITaskActionCallback.
     */
    private class ActionClickListener(private val entity:DailyTaskItemEntity,private val singleView:DailyTaskSingleView):View.OnClickListener{
        override fun onClick(v: View?) {
            singleView.getCallBack()?.apply {
                if(this is ITaskActionCallback) {
                    onTaskAction(entity.taskId,entity)
                }
            }
        }
    }

    /**
     * Adds a 10dp inset on the left and the same amount on the right, leaving top and bottom
     * unchanged.
     */
    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        outRect.left = DensityUtils.dpToPx(context, 10f)
        outRect.right = outRect.left
        return true
    }

}
