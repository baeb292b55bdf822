/*
 * Shows the chosen badge name and style for confirmation and, on confirm, sends them to the
 * activity's GuardGroupViewModel through applyGuardSetting. Cancel only closes the dialog.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.views.GuardBadgeView
import com.belraren.xcy.R

/**
 * The default values give the no-argument constructor the fragment manager needs to re-create the
 * dialog. In that case the name is empty and the style is 0.
 */
class GuardBadgeConfirmDialog(
    private val badgeName: String = "",
    private val badgeStyle: Int = 0
) : BaseDialogFragment() {

    private val viewModel: GuardGroupViewModel by lazy {
        ViewModelProvider(requireActivity()).get(GuardGroupViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.com_anim_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_guard_badge_confirm, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Fixes the width at 280 dp converted to pixels, with the height following the content.
        setCenterPopupAttr(DensityUtils.dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its badge: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        requireView().findViewById<GuardBadgeView>(R.id.guard_badge_layout)
            .bindBadge(badgeName, badgeStyle, 0.56F)
        requireView().findViewById<TextView>(R.id.badge_dialog_content)
            .text = Html.fromHtml(getString(R.string.guard_badge_setup_confirm_content))
        requireView().findViewById<TextView>(R.id.badge_dialog_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.badge_dialog_confirm).setOnClickListener {
            // The request goes through the activity-scoped ViewModel, so GuardBadgeActivity still
            // observes its outcome after this dialog is gone.
            dismissAllowingStateLoss()
            viewModel.applyGuardSetting(badgeName, badgeStyle)
        }
    }
}
