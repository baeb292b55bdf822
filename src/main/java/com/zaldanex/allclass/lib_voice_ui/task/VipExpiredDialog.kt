/*
 * Shows a centered popup about VIP expiry, built from a JSON string stored in the arguments under
 * "intentJsonParam". onViewCreated first wires the close button. It then parses the JSON with Gson
 * into a VipExpiredAlertEntity, picks the title and description from its status and day, and lists
 * its rights through VipRightsAdapter. The action button routes the entity's action through the
 * route parser and dismisses. onDetach then calls showNextMainPagePopDialogAction on that parser.
 */
package com.zaldanex.allclass.lib_voice_ui.task

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.c.BaseListAdapter
import com.zaldanex.allclass.lib_basecore.c.CommonViewHolder
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.VipExpiredAlertEntity
import com.zaldanex.allclass.lib_common.beans.VipRightsItem
import com.zaldanex.allclass.lib_voice_ui.R
import kotlinx.android.synthetic.main.dialog_vipexpired.*

class VipExpiredDialog : BaseDialogFragment() {


    // Supplies the runtime Type handed to Gson.fromJson below.
    class VipExpiredEntityType : TypeToken<VipExpiredAlertEntity>()

    companion object Factory {
        fun newInstance(fillArguments: Bundle.() -> Any?): VipExpiredDialog {
            val dialog = VipExpiredDialog()
            val arguments = Bundle()
            arguments.fillArguments()
            dialog.arguments = arguments
            return dialog
        }
    }


    // Assigned only when the JSON parses, so it stays null otherwise.
    var rightsAdapter: BaseListAdapter<VipRightsItem>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_vipexpired, container, false)
    }

    // Runs whenever the fragment detaches, so both the close button and the action button lead to
    // this call.
    override fun onDetach() {
        super.onDetach()
        AppLifecycleTracker.routeParser!!.showNextMainPagePopDialogAction("javaClass")
    }

    // For example, a 1080 px screen gives 1080 * 0.85f = 918 px, and toInt drops any fraction.
    override fun onStart() {
        super.onStart()
        // 85% of the screen width, height wraps its content
        setCenterPopupAttr((ScreenUtils.getScreenWidth(context) * 0.85f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        vipExpiredClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }

        })

        var arguments = arguments
        if (arguments != null) {
            val jsonstr = arguments.getString("intentJsonParam")
            // A missing key or any Gson exception yields null, which leaves the texts and the
            // rights list as the layout defines them.
            var entity = jsonstr?.let {
                try {
                    Gson().fromJson<VipExpiredAlertEntity>(jsonstr, VipExpiredEntityType().type);
                } catch (ex: Exception) {
                    null
                }
            }
            if (entity != null) {
                vipExpiredAction.setOnClickListener(ActionClickListener(entity, this))

                // Status 1 formats day into the will-expire strings and status 2 into the expired
                // strings; any other value leaves the title and description untouched.
                if (entity.status == 1) {
                    vipExpiredTitle.setText(String.format(getString(R.string.vip_will_expired), entity.day))
                    vipExpiredDes.setText(getString(R.string.vip_will_expired_tip))

                } else if (entity.status == 2) {
                    vipExpiredTitle.setText(String.format(getString(R.string.vip_expired_outtime), entity.day))
                    vipExpiredDes.setText(getString(R.string.vip_expired_outtime_tip))

                }

                // A new adapter is bound to gg_right_list each time the view is created, and it
                // receives the entity's list as is.
                rightsAdapter = VipRightsAdapter(context, R.layout.item_vipright_layout, this);
                this.gg_right_list.setAdapter(rightsAdapter)
                rightsAdapter?.updateItems(entity.list, true)

            }
        }


    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    internal class ActionClickListener(val entity: VipExpiredAlertEntity, val dialog: VipExpiredDialog) : View.OnClickListener {


        override fun onClick(v: View?) {

            // The action comes from the entity captured at parse time. Without a context, routing
            // is skipped but the dialog still dismisses.
            var context = dialog.context
            val action = entity.action
            if (context != null) {
                AppLifecycleTracker.routeParser!!.parserRouteAction(context, action)

            }

            dialog.dismissAllowingStateLoss()
        }

    }

    internal class VipRightsAdapter(context: Context?, layoutId: Int, val dialog: VipExpiredDialog) : BaseListAdapter<VipRightsItem>(context, layoutId) {

        /**
         * For each row, loads the item's icon URL into sd_righticon and sets its title text.
         */
        override fun convert(helper: CommonViewHolder, item: VipRightsItem, position: Int) {

            ImageHelper.loadUrl(helper.getView<SimpleDraweeView>(R.id.sd_righticon), item.icon)
            helper.getView<TextView>(R.id.sd_righttitle).setText(item.title)

        }
    }

}
