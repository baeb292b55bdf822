/*
 * Shows a centered purchase-guide popup whose content comes from a JSON string stored in the
 * arguments under "intentJsonParam". The factory builds that Bundle and onStart sizes the window.
 * onViewCreated parses the JSON with Gson and fills the title, tip, image, image text and up to
 * two buttons. Each button's listener holds the parsed button list and a fixed index, passes that
 * entry's action to the route parser, then dismisses the dialog.
 */
package com.zaldanex.allclass.lib_voice_ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.AlertBtnEntity
import com.zaldanex.allclass.lib_common.beans.VipBuyGuideEntitiy
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import kotlinx.android.synthetic.main.dialog_vipbuy_guide.*

class VipBuyGuideDialog : BaseDialogFragment() {


    // Supplies the runtime Type handed to Gson.fromJson below.
    class VipBuyGuideEntityType : TypeToken<VipBuyGuideEntitiy>()

    companion object Factory {
        /**
         * The lambda runs with the new Bundle as its receiver, so callers can call putString
         * directly; its return value is discarded.
         */
        fun newInstance(fillArguments: Bundle.() -> Any?): VipBuyGuideDialog {
            val dialog = VipBuyGuideDialog()
            val arguments = Bundle()
            arguments.fillArguments()
            dialog.arguments = arguments
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_vipbuy_guide, container, false)
    }

    // Sizing runs after the base onStart; for example, a 1080 px screen gives 1080 * 0.75f = 810
    // px, and toInt drops any fraction.
    override fun onStart() {
        super.onStart()
        // 75% of the screen width, height wraps its content
        setCenterPopupAttr((ScreenUtils.getScreenWidth(context) * 0.75f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        var arguments = arguments
        if (arguments != null) {
            var intentJsonParam = arguments.getString("intentJsonParam")


            // A missing key gives null through ?.let, and any Gson exception is caught and also
            // becomes null, so nothing below is filled.
            var entitiy = intentJsonParam?.let {

                try {

                    Gson().fromJson<VipBuyGuideEntitiy?>(it, VipBuyGuideEntityType().type)

                } catch (e1: Exception) {

                    null

                }
            }
            if (entitiy != null) {
                this.vipBuyGuideTitle.setText(entitiy.title)
                this.vipBuyGuideDes.setText(entitiy.tip)
                ImageHelper.loadUrl(this.rlBuyGuideImg, entitiy.img)
                this.rlBuyGuideImgTxt.setText(entitiy.img_txt)
                var btn_list = entitiy.btn_list
                if (btn_list != null) {
                    // Buttons are matched by position: one entry shows only the left button, and
                    // two or more show both. Entries past index 1 are ignored, and an empty list
                    // makes neither button visible here.
                    if (btn_list.size > 0) {
                        vipBuyGuideLeftBtn.setVisible(true)
                        vipBuyGuideLeftBtn.setText(btn_list.get(0).title)
                        vipBuyGuideLeftBtn.setOnClickListener(LeftButtonClickListener(btn_list, this))
                    }
                    if (btn_list.size > 1) {
                        vipBuyGuideRightBtn.setVisible(true)
                        vipBuyGuideRightBtn.setText(btn_list.get(1).title)
                        vipBuyGuideRightBtn.setOnClickListener(RightButtonClickListener(btn_list, this))
                    }

                }


            }

        }
        // Wired outside the null checks, so the close button works even when parsing failed.
        vipExpiredClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }

        })


    }


    // Reads list[0] when clicked. It is attached only after the size check above. With no context,
    // routing is skipped but the dialog still closes.
    class LeftButtonClickListener(val list: ArrayList<AlertBtnEntity>, val dialog: VipBuyGuideDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            var context = dialog.context
            val action = list[0].action
            if (context != null) {
                AppLifecycleTracker.routeParser!!.parserRouteAction(context, action)

            }

            dialog.dismissAllowingStateLoss()
        }

    }

    // Same flow as the left listener, for index 1, attached only when the list has at least two
    // entries.
    class RightButtonClickListener(val list: ArrayList<AlertBtnEntity>, val dialog: VipBuyGuideDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            var context = dialog.context
            val action = list[1].action
            if (context != null) {
                AppLifecycleTracker.routeParser!!.parserRouteAction(context, action)

            }

            dialog.dismissAllowingStateLoss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
