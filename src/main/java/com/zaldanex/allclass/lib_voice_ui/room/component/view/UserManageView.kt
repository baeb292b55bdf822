/*
 * One page of the user-manage dialog: ManageUserInfo rows in a RecyclerView with an empty-state
 * hint and, on the apply page, a single-choice filter bar. The constructor fixes the page type and
 * title, inflates the layout and attaches a UserManageAdapter built from the room flags and the
 * callback. The dialog pushes data in through updateList and reads applyFilterType to decide what
 * to show. setupFilters must run after construction for the bar to appear and hold a selection.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserInfo
import kotlinx.android.synthetic.main.layout_user_manage.view.*

class UserManageView(
    context: Context,
    type: String,
    isOwnerRoom: Boolean,
    isTemplateEightRoom: Boolean,
    callback: UserManageCallback,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    companion object {
        /**
         * The type keys are compared by the dialog and passed to the adapter; the title and empty
         * text depend on them.
         */
        const val TYPE_USER = "user"
        const val TYPE_APPLY = "apply"
        const val TYPE_GUARD = "guard"
    }

    private var adapter: UserManageAdapter? = null
    // Set once in init; an unknown type gets an empty string.
    var title: String? = ""
    var viewTpe: String? = ""

    init {
        viewTpe = type
        title = when (type) {
            TYPE_USER -> {
                resources.getString(R.string.text_room_user)
            }
            TYPE_APPLY -> {
                resources.getString(R.string.text_order)
            }
            TYPE_GUARD -> {
                resources.getString(R.string.room_guard_user)
            }
            else -> {
                ""
            }
        }

        // Inflating into this view must come before the list lookups below, which read children of
        // this layout.
        View.inflate(context, R.layout.layout_user_manage, this)
        manage_user_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        manage_user_list.itemAnimator = DefaultItemAnimator()
        adapter = UserManageAdapter(isOwnerRoom, isTemplateEightRoom, callback)
        manage_user_list.adapter = adapter
    }

    /**
     * 此处人员列表 增加性别筛选功能,可以选择显示
     *
     * 全部 or 全部男 or 全部女 or 全部老板
     */
    fun updateList(list: List<ManageUserInfo>) {
        // The filter index travels with the data to the adapter; on a page where setupFilters
        // never ran, no chip is selected, so it is -1.
        adapter?.updateData(list, viewTpe, applyFilterType)
        // Emptiness is judged on the list passed in.
        updateEmptyState(list.isEmpty())
    }

    /**
     * @param isEightTheme 是否是8号频道,是则显示老板筛选, 不是则不显示
     * @param onClick 筛选的点击事件,点击更新最新的列表
     */
    fun setupFilters(isEightTheme: Boolean, onClick: () -> Unit) {
        val filterAll = manage_filter_all
        val filterMale = manage_filter_male
        val filterFemale = manage_filter_female
        val filterBoss = manage_filter_boss
        manage_filter_group.setVisible(true)
        // One listener serves all four chips: it selects the tapped chip, clears the others, then
        // asks for a refresh.
        val toggleAction: (View) -> Unit = { view ->
            filterAll.isSelected = filterAll == view
            filterMale.isSelected = filterMale == view
            filterFemale.isSelected = filterFemale == view
            filterBoss.isSelected = filterBoss == view
            onClick()
        }
        filterAll.setOnClickListener(toggleAction)
        filterMale.setOnClickListener(toggleAction)
        filterFemale.setOnClickListener(toggleAction)
        filterBoss.setOnClickListener(toggleAction)
        // Outside template-eight rooms the boss chip is hidden but keeps its listener.
        filterBoss.setVisible(isEightTheme)
        // Starts with "all" selected and calls onClick once right away.
        toggleAction(filterAll)
    }

    private fun updateEmptyState(empty: Boolean) {
        empty_user_list.setVisible(empty)
        // The apply page has its own empty text; every other type shares one.
        empty_desc.setText(
            when (viewTpe) {
                TYPE_APPLY -> R.string.voice_no_apply_talker
                else -> R.string.voice_no_user_tips
            }
        )
    }

    // 0 全部, 1 男, 2 女, 3 老板, 未选中为 -1
    val applyFilterType: Int
        get() {
            val filterAll = manage_filter_all
            val filterMale = manage_filter_male
            val filterFemale = manage_filter_female
            val filterBoss = manage_filter_boss
            // Takes the first selected chip in the order all, male, female, boss. For example,
            // male selected gives 1, and no selection gives -1.
            return when (arrayOf(filterAll, filterMale, filterFemale, filterBoss).firstOrNull { it.isSelected }) {
                filterAll -> 0
                filterMale -> 1
                filterFemale -> 2
                filterBoss -> 3
                else -> -1
            }
        }
}
