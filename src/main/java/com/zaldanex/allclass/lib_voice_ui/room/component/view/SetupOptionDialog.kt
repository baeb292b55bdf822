/*
 * Shows a bottom-popup dialog with the room's live time, gift income and income share above a
 * four-column grid of setup options. The grid's content and the income-share labels depend on the
 * room template reported by a `RoomHostViewModel`, which is shared with `moduleView` through its
 * view-model store. Tapping a grid cell passes its `SetupOption` to `optionBlock` through
 * `SetupOptionAdapter`. Income data arrives as LiveData, which is observed first and then
 * refreshed by `loadRoomIncome`.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.views.CommonDescDialog
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel
import kotlinx.android.synthetic.main.dialog_setup_option.*
import kotlinx.android.synthetic.main.item_setup_option.view.*

class SetupOptionDialog(private val moduleView: RoomHostModuleView? = null, private val optionBlock: (SetupOption) -> Unit = {}) : BaseDialogFragment() {
    companion object {
        /**
         * The font is loaded once, from the application context, when the companion is first used,
         * and every instance of the dialog shares it.
         */
        private val typeface = ResourcesCompat.getFont(AppLifecycleTracker.instance.context, R.font.dincond_black)
    }
    private val viewModel: RoomHostViewModel by lazy {
        // `moduleView` must be non-null by the time this is first read in `onViewCreated`. It is
        // both the store owner and the factory, so the dialog gets the same `RoomHostViewModel`
        // instance as the host view.
        ViewModelProvider(moduleView!!.viewModelStore() as ViewModelStore, moduleView).get(RoomHostViewModel::class.java)
    }
    private val setupOptionAdapter: SetupOptionAdapter by lazy {
        SetupOptionAdapter(requireContext(), optionBlock)
    }
    private var infoDialog: CommonDescDialog? = null

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // Any open info dialog is closed together with this dialog.
        infoDialog?.dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_setup_option, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs in `onStart` because the dialog window exists by then; the window is sized to
        // full width and content height.
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setup_live_time.typeface = typeface
        setup_gift_income.typeface = typeface
        setup_income_share.typeface = typeface
        setup_option_list.layoutManager = GridLayoutManager(context, 4)
        // Removing the item animator keeps the full refresh in `setOptions` from playing change
        // animations on the cells.
        setup_option_list.itemAnimator = null
        setup_option_list.adapter = setupOptionAdapter
        // Eight-seat template rooms get every option and four-seat template rooms get the default
        // set. Any other room gets an empty grid.
        setupOptionAdapter.setOptions(
            if (viewModel.isTemplateEightRoom()) SetupOption.getAllOptions() else if (viewModel.isTemplateFourRoom()) SetupOption.getDefaultOptions() else emptyList()
        )
        setup_income_share.setVisible(viewModel.isTemplateEightRoom())
        setup_share_label.setVisible(viewModel.isTemplateEightRoom())
        viewModel.getIncomeInfo().observe(this) {
            setup_gift_income.text = it.giftIncome.orEmpty()
            setup_income_share.text = it.incomeShare.orEmpty()
            // `liveDuration` is in seconds, so moving the base back makes the chronometer count up
            // from the elapsed time. For example, 90 gives a base of now minus 90000 ms, so it
            // shows 01:30.
            setup_live_time.base = SystemClock.elapsedRealtime() - it.liveDuration * 1000L
            setup_live_time.start()
        }
        // The load is triggered after the observer is registered, so its result reaches the views.
        viewModel.loadRoomIncome()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class SetupOptionAdapter(private val context: Context, private val onOptionSelected: (SetupOption) -> Unit) :
        RecyclerView.Adapter<SetupOptionAdapter.SetupOptionViewHolder>() {
        private val options = ArrayList<SetupOption>()

        override fun getItemCount(): Int = options.size

        /**
         * The list is replaced wholesale, duplicates are kept, and the whole grid is rebound.
         */
        fun setOptions(list: List<SetupOption>) {
            options.clear()
            options.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SetupOptionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_setup_option, parent, false)
            return SetupOptionViewHolder(view)
        }

        override fun onBindViewHolder(holder: SetupOptionViewHolder, position: Int) {
            val option = options[position]
            ImageHelper.loadResource(holder.itemView.setup_option_icon, option.iconResId)
            holder.itemView.setup_option_name.text = context.getString(option.nameResId)
            // Each bind replaces the click listener, so recycled cells report the option at their
            // current position.
            holder.itemView.setOnClickListener {
                onOptionSelected.invoke(option)
            }
        }

        class SetupOptionViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
