/*
 * Shows a centered alert whose texts, visibility and button behavior all come from a Builder
 * passed into the constructor and read only in onViewCreated. Builder setters chain, and build()
 * hands the same Builder object to a new dialog. Empty title, cancel or confirm texts make
 * setVisible receive false for that view. Each button click runs its callback, then routes its
 * ActionEntity through AppLifecycleTracker's routeParser if a context is attached, then dismisses.
 * Every dismissal reaches onDismiss, which runs the listener from setOnDismissListener.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

/**
 * With the default Builder all texts are empty, so title, cancel and confirm receive false for
 * visibility and the close icon is hidden too.
 */
class CommonAlertDialog(
    private val config: Builder = Builder()
) : BaseDialogFragment() {

    /**
     * Null unless setOnDismissListener was called; it runs after super.onDismiss.
     */
    private var onDismissListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here in onCreate, before the dialog is created, for the frame
        // and animation to apply.
        setStyle(STYLE_NO_FRAME, R.style.com_anim_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_common_alert, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Sizing waits for onStart, when the dialog window exists; on a 1080 px wide screen the
        // width is 0.85 × 1080 = 918 px, and the height wraps its content.
        setCenterPopupAttr((0.85 * ScreenUtils.getScreenWidth(context)).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its texts and callbacks: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        requireView().findViewById<TextView>(R.id.alert_dialog_title).text = config.title
        requireView().findViewById<TextView>(R.id.alert_dialog_content).text = config.content
        requireView().findViewById<TextView>(R.id.alert_dialog_cancel).text = config.cancelText
        requireView().findViewById<TextView>(R.id.alert_dialog_confirm).text = config.confirmText

        requireView().findViewById<ImageView>(R.id.alert_dialog_close)
            .setVisible(config.isCloseVisible)
        // For example, withTitle("") leaves title empty, so isNotEmpty() is false and the title
        // view is passed false.
        requireView().findViewById<TextView>(R.id.alert_dialog_title)
            .setVisible(config.title.isNotEmpty())
        requireView().findViewById<TextView>(R.id.alert_dialog_cancel)
            .setVisible(config.cancelText.isNotEmpty())
        requireView().findViewById<TextView>(R.id.alert_dialog_confirm)
            .setVisible(config.confirmText.isNotEmpty())
        // With NO_GRAVITY the layout's own content gravity stays; the default CENTER is always
        // applied.
        if (config.gravity != Gravity.NO_GRAVITY) {
            requireView().findViewById<TextView>(R.id.alert_dialog_content).gravity =
                config.gravity
        }
        requireView().findViewById<TextView>(R.id.alert_dialog_content)
            .setTextIsSelectable(config.isTextSelectable)

        // The callback runs before the route action, and both run when both were set; dismissal
        // comes last either way.
        requireView().findViewById<TextView>(R.id.alert_dialog_cancel).setOnClickListener {
            config.cancelCallback?.invoke()
            config.cancelAction?.let {
                // Routing is skipped when no context is attached; the !! throws if the tracker has
                // no routeParser.
                context?.let { it1 ->
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                        it1, it
                    )
                }
            }
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.alert_dialog_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.alert_dialog_confirm).setOnClickListener {
            config.confirmCallback?.invoke()
            config.confirmAction?.let {
                context?.let { it1 ->
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                        it1, it
                    )
                }
            }
            dismissAllowingStateLoss()
        }
        // When false, back press and outside taps cannot close the dialog, but the buttons and
        // close icon still dismiss it.
        isCancelable = config.isCancelable

    }

    fun setOnDismissListener(listener: (() -> Unit)?) {
        this.onDismissListener = listener
    }

    /**
     * Fields are mutable and each setter overwrites them, so the last call wins.
     */
    class Builder {
        var title: String = ""
        var content: String = ""
        var cancelText: String = ""
        var confirmText: String = ""
        var isCloseVisible: Boolean = false
        var isTextSelectable = false
        var cancelAction: ActionEntity? = null
        var confirmAction: ActionEntity? = null
        var cancelCallback: (() -> Any?)? = null
        var confirmCallback: (() -> Any?)? = null
        var isCancelable = true
        var gravity = Gravity.CENTER
        fun withTextSelectable(isSelectable: Boolean): Builder {
            isTextSelectable = isSelectable
            return this
        }

        fun withContent(content: String): Builder {
            this.content = content
            return this
        }

        fun withTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun withCloseVisible(visible: Boolean): Builder {
            this.isCloseVisible = visible
            return this
        }

        fun withCancelable(flag: Boolean): Builder {
            isCancelable = flag;
            return this
        }

        fun withCancel(text: String, action: ActionEntity?): Builder {
            this.cancelText = text
            this.cancelAction = action
            return this
        }

        fun withGravity(gravity: Int): Builder {
            this.gravity = gravity
            return this
        }

        fun withConfirm(text: String, action: ActionEntity?): Builder {
            this.confirmText = text
            this.confirmAction = action
            return this
        }

        /**
         * This shares cancelText with withCancel: a later call replaces the text, but cancelAction
         * and cancelCallback are separate fields and both stay set.
         */
        fun withCancelCallback(text: String, action: (() -> Any?)?): Builder {
            this.cancelText = text
            this.cancelCallback = action
            return this
        }

        /**
         * Like withCancelCallback, this overwrites confirmText while leaving any confirmAction in
         * place.
         */
        fun withConfirmCallback(text: String, action: (() -> Any?)?): Builder {
            this.confirmText = text
            this.confirmCallback = action
            return this
        }

        /**
         * The dialog keeps this Builder by reference, so changes made to it before onViewCreated
         * still show up.
         */
        fun build(): CommonAlertDialog {
            return CommonAlertDialog(this)
        }
    }
}
