/*
 * A bottom dialog for picking the red packet mode. Its options come from RoomHostViewModel and it
 * renders one selectable row per option. Calling loadRedPack starts the request, and getRedLimit
 * rebuilds the rows on each emission. A tap calls setRedPack with the row's type, and any value on
 * the red pack message stream closes the dialog.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RedLimitBean
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel

class RedSettingDialog(moduleView: RoomHostModuleView? = null) : BaseDialogFragment() {

    /**
     * Resolved on first use of viewModel. It requires a non-null moduleView whose viewStore is a
     * ViewModelStore, and moduleView itself is passed as the provider's factory.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider((moduleView!!.viewStore as ViewModelStore),
                moduleView).get(RoomHostViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_red_setting, container, false)
    }

    override fun onStart() {
        super.onStart()
        setBottomPopupAttr(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The load is started before the observers attach; both observers use this fragment as
        // lifecycle owner.
        viewModel.loadRedPack()
        // Dismisses on any emitted message, whatever its content.
        viewModel.getRedPackMessage()?.observe(this, Observer<String> {
            dismissAllowingStateLoss()
        })

        requireView().findViewById<ImageView>(R.id.redQuestion).setOnClickListener {
            fragmentManager?.let {
                RedSettingDirectionsDialog().show(it, RedSettingDirectionsDialog::class.java.name)
            }
        }

        // The container is emptied first so a repeated emission replaces the rows instead of
        // adding duplicates.
        viewModel.getRedLimit()?.observe(this, Observer<RedLimitBean> { redLimit ->

            requireView().findViewById<LinearLayout>(R.id.ll_item_root).removeAllViews()
            redLimit?.list?.forEach { item ->
                val button = TextView(requireContext())
                button.text = item.name
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                button.setTextColor(resources.getColorStateList(R.color.red_setting_color_selector))
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(50))
                        .apply {
                            gravity = Gravity.CENTER
                            topMargin = DensityUtils.dp2px(10)
                        }
                button.layoutParams = lp
                button.gravity = Gravity.CENTER
                button.setBackgroundResource(R.drawable.bg_red_setting_item_selector)
                // Each row sends only its own type; the dialog stays open until the message stream
                // emits.
                button.setOnClickListener {
                    viewModel.setRedPack(item.type)
                }

                // The row for the current type is disabled so it cannot be picked again; how that
                // looks is left to the state selectors.
                if(redLimit.type == item.type) {
                    button.isEnabled = false
                }

                requireView().findViewById<LinearLayout>(R.id.ll_item_root).addView(button)
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Delegates to the lazy lookup, so reading it before moduleView is usable throws.
     */
    private val viewModel: RoomHostViewModel
        get() = viewModelLazy.value
}
