/*
 * Shows a centered alert whose body is a LangWebView page, configured entirely by an
 * AlertDialogBuilder held by the fragment. The builder's fluent setters collect texts, callbacks
 * and route actions; build wraps the builder in the dialog, and onViewCreated copies its values
 * into the views and wires the buttons. Cancel and confirm run their callback and then route their
 * ActionEntity without closing. The close icon and the page's close signal do dismiss, and
 * onDismiss then invokes dismissCallback.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.web.callback2.WebStatusController
import com.zaldanex.allclass.lib_common.web.settings.WebSettings2
import com.zaldanex.allclass.lib_common.web.view.LangWebView

/**
 * The default builder gives the class a no-arg constructor, which the framework uses when it
 * re-creates the fragment; such an instance holds only empty texts.
 */
class CommonWebAlertDialog (
    private val builder:AlertDialogBuilder = AlertDialogBuilder()
) : BaseDialogFragment() {

    /**
     * Invoked after every dismissal, whatever caused it; assign it on the instance after build.
     */
    var dismissCallback: (()-> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.com_anim_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_common_web_alert,container,false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Width is 75% of the screen, truncated: a screen 1080 px wide gives 810 px.
        val screenWidth = ScreenUtils.getScreenWidth(context)
        setCenterPopupAttr(
            (screenWidth * 0.75).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its texts and callbacks: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()

        requireView().findViewById<TextView>(R.id.alert_dialog_title).apply {
            text = builder.title
        }
        requireView().findViewById<LangWebView>(R.id.alert_dialog_content)?.also {
            // onClose from the page dismisses only while the fragment is visible, so a close that
            // arrives after the dialog has gone does not dismiss again.
            val webActivityController = object : WebStatusController(null,it){
                override fun onClose() {
                    super.onClose()
                    if (isVisible){
                        dismissAllowingStateLoss()
                    }
                }

                override fun getParentWindowType(): Int {
                    return 1
                }
            }
            it.initialize(it.context,webActivityController, WebSettings2()
                .withJsEnabled(true)
                .withDomStorage(false)
                .withLoadsImagesAutomatically(true)
            )
            // The content is loaded only after initialize, so the controller and settings are in
            // place before the first load.
            it.loadPage(builder.content)
        }
        requireView().findViewById<TextView>(R.id.alert_dialog_cancel).apply {
            text = builder.cancelText
        }
        requireView().findViewById<TextView>(R.id.alert_dialog_confirm).apply {
            text = builder.confirmText
        }

        // The close icon shows only when autoDismiss is true, and each button only when its text
        // is non-empty. With the defaults none of the three is shown, so only the page's close
        // signal can end the dialog.
        requireView().findViewById<ImageView>(R.id.alert_dialog_close).setVisible(builder.autoDismiss)
        requireView().findViewById<TextView>(R.id.alert_dialog_cancel).setVisible(builder.cancelText.isNotEmpty())
        requireView().findViewById<TextView>(R.id.alert_dialog_confirm).setVisible(builder.confirmText.isNotEmpty())

        // When both a callback and an action are set, the callback runs before the route.
        requireView().findViewById<TextView>(R.id.alert_dialog_cancel).setOnClickListener {
            builder.cancelCallback?.invoke()
            builder.cancelAction?.let { action->
                context?.let { ctx->
                    AppLifecycleTracker.routeParser!!.parserRouteAction(ctx,action)
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.alert_dialog_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.alert_dialog_confirm).setOnClickListener {
            builder.confirmCallback?.invoke()
            builder.confirmAction?.let { action->
                context?.let { ctx->
                    AppLifecycleTracker.routeParser!!.parserRouteAction(ctx,action)
                }
            }
        }
        // Defaults to false, so back presses and outside touches do not close the dialog.
        isCancelable = builder.cancelable
    }

    /**
     * Mutable settings read once in onViewCreated; each with-method returns this same builder for
     * chaining.
     */
    class AlertDialogBuilder{
        var title = ""
        var content = ""
        var cancelText = ""
        var confirmText = ""

        var gravity = Gravity.CENTER
        var cancelOnOutside = false
        var cancelable = false
        var cancelCallback:(()->Any)? = null
        var confirmCallback:(()->Any)? = null
        var cancelAction:ActionEntity? = null
        var confirmAction:ActionEntity? = null
        var autoDismiss = false
        /**
         * Passes this builder itself, not a copy, so changes made before the view is created still
         * show.
         */
        fun build() = CommonWebAlertDialog (this )
        fun withTitle(title: String) = apply {
            this.title = title
        }

        fun withContent(content: String) = apply {
            this.content = content
        }

        fun withCancelButton(text: String,action: ActionEntity?) = apply {
            this.cancelText = text
            this.cancelAction = action
        }

        fun withConfirmButton(text: String,action: ActionEntity?) = apply {
            this.confirmText = text
            this.confirmAction = action
        }

        /**
         * Shares cancelText with withCancelButton, so whichever runs last sets the label, while
         * the callback and the action are stored apart and both run. The confirm pair works the
         * same way.
         */
        fun withCancelCallback(text:String,callback: (()->Any)?) = apply {
            this.cancelText = text
            this.cancelCallback = callback
        }

        fun withConfirmCallback(text:String,callback: (()->Any)?) = apply {
            this.confirmText = text
            this.confirmCallback = callback
        }

        fun withCancelable(value: Boolean) = apply {
            this.cancelable = value
        }

        fun autoDismiss(value:Boolean) = apply {
            this.autoDismiss = value
        }
    }
}
