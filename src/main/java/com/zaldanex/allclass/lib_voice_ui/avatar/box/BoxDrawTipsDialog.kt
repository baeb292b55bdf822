/*
 * Centered popup that shows either a membership prompt built from a PendantAlert or a lottery
 * prompt built from a LotteryBean. Which secondary constructor is used decides the mode. The
 * no-arg constructor leaves both null, so the cancel button is then the only active control.
 * onViewCreated fills the views for the active mode. The confirm click either routes the alert's
 * action, runs the matching callback, or passes the lottery back, and then dismisses.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.LotteryBean
import com.zaldanex.allclass.lib_voice_ui.beans.PendantAlert
import kotlinx.android.synthetic.main.dialog_box_draw_tips.*

class BoxDrawTipsDialog() : BaseDialogFragment() {

    private var pendantAlert: PendantAlert? = null
    private var lottery: LotteryBean? = null
    private var vipCallback: (() -> Unit)? = null
    private var lotteryCallback: ((LotteryBean) -> Unit)? = null

    constructor(alert: PendantAlert, vipBlock: () -> Unit) : this() {
        pendantAlert = alert
        vipCallback = vipBlock
    }

    constructor(lottery: LotteryBean, block: (LotteryBean) -> Unit) : this() {
        this.lottery = lottery
        lotteryCallback = block
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_box_draw_tips, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Width is 80% of the screen width, so a 1080 px screen gives 864 px. Height wraps the
        // content.
        setCenterPopupAttr(
            (ScreenUtils.getScreenWidth(context) * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        if (pendantAlert != null) {
            // Only alert mode resizes the background to 166 dp before loading the membership image
            // into it.
            sd_bg.layoutParams?.height = DensityUtils.dpToPx(166)
            tv_title.text = pendantAlert!!.title
            tv_confirm.text = pendantAlert!!.actionTitle
            tv_confirm
                .setBackgroundResource(R.drawable.bg_box_vip_sure)
            tv_confirm
                .setTextColor(ContextCompat.getColor(view.context, R.color.cl_ffffff))
            tv_content.text = pendantAlert!!.content

            ImageHelper.loadResource(sd_bg, R.drawable.bg_huiyuan)

            setVisible(gp_vip, true)
        }

        // Lottery mode only replaces the content text and hides the membership group, so title and
        // confirm keep their layout text.
        if (lottery != null) {
            tv_content.text = lottery!!.alterDesc
            setVisible(gp_vip, false)

        }


        tv_confirm.setOnClickListener {

            if (pendantAlert != null) {
                // When the alert carries an action, the route parser handles it and the dialog
                // closes without calling vipCallback. The callback runs only when action is null.
                pendantAlert?.action?.let {
                    context?.let {
                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(it, pendantAlert!!.action!!)
                    }
                    dismissAllowingStateLoss()
                    return@setOnClickListener
                }

                vipCallback?.invoke()
                dismissAllowingStateLoss()
            }

            // This is reached after the alert branch too. In lottery mode the callback receives
            // the stored lottery before the dialog closes.
            lotteryCallback?.takeIf {
                lottery != null
            }?.let {
                it.invoke(lottery!!)
                dismissAllowingStateLoss()
            }

        }

    }

}
