/*
 * Shows a centered alert, 85% of the screen wide, with a title, HTML content and up to two
 * buttons, all taken from a ShutDownAlertBuilder. Each button runs its callback, then its route
 * through AppContext.routeParser, then dismisses the dialog. A callback set by
 * setOnDismissCallback runs on every dismissal, whether from a button or from back or outside taps
 * when cancelable.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

class ShutDownAlertDialog(private val builder: ShutDownAlertBuilder = ShutDownAlertBuilder()) : BaseDialogFragment() {
    private var onDismissCallback: (() -> Unit)?=null
    class ShutDownAlertBuilder {
        /**
         * Texts default to empty; an empty cancelText or confirmText hides that button.
         */
        var title: String = ""
        var content: String = ""
        var cancelText: String = ""
        var confirmText: String=""
        var cancelable = true
        /**
         * The values the callbacks return are ignored.
         */
        var cancelCallback: (() -> Any?)?=null
        var confirmCallback: (() -> Any?)?=null
        var cancelRoute: ActionEntity? = null
        var confirmRoute: ActionEntity? = null
        /**
         * Applied to the content text only; Gravity.NO_GRAVITY keeps the layout's gravity.
         */
        var gravity = Gravity.CENTER
        fun withContent(content: String): ShutDownAlertBuilder {
            this.content = content
            return this
        }

        fun withTitle(title: String): ShutDownAlertBuilder {
            this.title = title
            return this
        }
        /**
         * The route and callback setters share the button text, so the last call sets the text; if
         * a route and a callback are both set, both run on a tap.
         */
        fun withCancelRoute(text:String,route:ActionEntity?): ShutDownAlertBuilder {
            this.cancelText=text
            this.cancelRoute=route
            return this
        }
        fun withConfirmRoute(text:String,route:ActionEntity?): ShutDownAlertBuilder {
            this.confirmText=text
            this.confirmRoute=route
            return this
        }
        fun withCancelCallback(text:String,callback:(() -> Any?)?): ShutDownAlertBuilder {
            this.cancelText=text
            this.cancelCallback=callback
            return this
        }
        fun withConfirmCallback(text:String,callback:(() -> Any?)?): ShutDownAlertBuilder {
            this.confirmText=text
            this.confirmCallback=callback
            return this
        }
        fun withCancelable(cancelable: Boolean): ShutDownAlertBuilder {
            this.cancelable=cancelable
            return this
        }
        fun withGravity(gravity: Int): ShutDownAlertBuilder {
            this.gravity=gravity
            return this
        }

        fun build(): ShutDownAlertDialog {
            return ShutDownAlertDialog(this)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_FRAME,
            R.style.com_anim_dialog
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_shutdown_alert,container,false)
    }

    /**
     * Called after the base class handles dismissal, so the callback fires once the dialog is
     * closing for any reason.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }


    override fun onStart() {
        super.onStart()
        // Width is 85% of the screen, e.g. 1080 px wide gives 918 px; height follows the content.
        setCenterPopupAttr((ScreenUtils.getScreenWidth(context)*0.85).toInt(),ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its texts and callbacks: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        val mContentView = requireView()
        mContentView.findViewById<TextView>(R.id.alert_dialog_title).text=builder.title
        // Content is parsed as HTML, so markup such as <b> formats the text.
        mContentView.findViewById<TextView>(R.id.alert_dialog_content).text=Html.fromHtml(builder.content)
        mContentView.findViewById<TextView>(R.id.alert_dialog_cancel).text=builder.cancelText
        mContentView.findViewById<TextView>(R.id.alert_dialog_confirm).text=builder.confirmText
        mContentView.findViewById<TextView>(R.id.alert_dialog_cancel).setVisible(builder.cancelText.isNotEmpty())
        mContentView.findViewById<TextView>(R.id.alert_dialog_confirm).setVisible(builder.confirmText.isNotEmpty())
        if(builder.gravity!= Gravity.NO_GRAVITY){
            mContentView.findViewById<TextView>(R.id.alert_dialog_content).gravity=builder.gravity
        }
        mContentView.findViewById<TextView>(R.id.alert_dialog_cancel).setOnClickListener {
            // Order on tap: callback first, then the route only while the fragment still has a
            // context, then dismissal.
            builder.cancelCallback?.invoke()
            builder.cancelRoute?.let {
                context?.let { context->
                    AppContext.routeParser!!.parserRouteAction(context,it)
                }
            }
            dismissAllowingStateLoss()
        }
        mContentView.findViewById<TextView>(R.id.alert_dialog_confirm).setOnClickListener {
            builder.confirmCallback?.invoke()
            builder.confirmRoute?.let {
                context?.let { context->
                    AppContext.routeParser!!.parserRouteAction(context,it)
                }
            }
            dismissAllowingStateLoss()
        }
        // Decides whether back presses and outside taps may close the dialog.
        setCancelable(builder.cancelable)
    }

    /**
     * Passing null clears the callback.
     */
    fun setOnDismissCallback(callback: (() -> Unit)?){
        onDismissCallback=callback
    }
}
