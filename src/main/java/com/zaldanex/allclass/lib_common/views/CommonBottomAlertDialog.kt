/*
 * Shows a frameless alert at the bottom of the screen, filled from a builder object that the
 * fragment keeps in its constructor argument rather than in its arguments bundle. Callers
 * configure CommonBottomAlertDialogBuilder with texts, an optional photo or nickname, button
 * callbacks and route actions, then call build() to get the fragment. onCreate sets the style,
 * onCreateView inflates the layout, onViewCreated copies every builder value into the views and
 * wires the clicks, and onStart sizes the window. Each button click runs its callback, then its
 * route action, then closes the dialog, which in turn fires the optional dismiss callback.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.AvatarViewUtilsKt.setGenderIcon
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

/**
 * The builder lives only in memory, so an instance the system recreates through the default
 * constructor gets an empty builder; onViewCreated closes in that case.
 */
class CommonBottomAlertDialog(private val builder: CommonBottomAlertDialogBuilder = CommonBottomAlertDialogBuilder()) :
    BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the no-frame style and the animation style apply before the dialog
        // window is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.com_anim_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_comm_bottom_alert, container, false)
    }

    /**
     * Holds one optional listener, set through onDismiss(callback); a later call replaces the
     * earlier one and passing null clears it.
     */
    private var dismissCallback: (() -> Unit)? = null
    fun onDismiss(callback: (() -> Unit)?) {
        this.dismissCallback = callback

    }

    /**
     * Runs however the dialog closes: a button click, back or an outside tap when cancelable, and
     * the restore path in onViewCreated.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    /**
     * Window attributes are applied in onStart because the dialog window exists by then; the base
     * class gets MATCH_PARENT width and WRAP_CONTENT height.
     */
    override fun onStart() {
        super.onStart()
        setBottomPopupAttr(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its texts and callbacks: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()

        requireView().findViewById<TextView>(R.id.dialog_title).text = builder.getTitle()
        requireView().findViewById<TextView>(R.id.dialog_message).text = builder.getMessage()
        requireView().findViewById<TextView>(R.id.nickName).text = builder.getNickname()
        // A text color of 0 means not set, and the message keeps the layout's color. Any other
        // value is resolved through ContextCompat.getColor, so it must be a color resource id, not
        // an ARGB int.
        context?.let {
            if (builder.getTextColor() != 0) {
                requireView().findViewById<TextView>(R.id.dialog_message).setTextColor(
                    ContextCompat.getColor(
                        it,
                        builder.getTextColor()
                    )
                )
            }
        }

        val photoView = requireView().findViewById<SimpleDraweeView>(R.id.user_photo)
        // Loads only when at least one source is set. With photoRes set and photoUrl empty, only
        // the resource loads; when both are set, the resource load starts first and the URL load
        // is issued after it on the same view.
        if (!(builder.getPhotoUrl().isEmpty() && builder.getPhotoRes() == 0)) {

            if (builder.getPhotoRes() != 0) {
                ImageHelper.loadResource(photoView, builder.getPhotoRes())

            }
            if (builder.getPhotoUrl().isNotEmpty()) {
                ImageHelper.loadUrlToView(photoView, builder.getPhotoUrl())

            }
        }
        // The listener is attached even when the photo is hidden, and the builder's listener is
        // read at click time, so a listener set on the builder after showing still takes effect.
        requireView().findViewById<SimpleDraweeView>(R.id.user_photo).setOnClickListener {
            builder.getPhotoClickListener()?.invoke()
        }
        // Sections are hidden when their source is empty: the title, the message, the nickname
        // group, and the photo when neither a URL nor a resource is set.
        setVisible(
            requireView().findViewById(R.id.dialog_title),
            builder.getTitle().isNotEmpty()
        )
        setVisible(
            requireView().findViewById(R.id.dialog_message),
            builder.getMessage().isNotEmpty()
        )
        setVisible(requireView().findViewById(R.id.sex_nic_gp), builder.getNickname().isNotEmpty())
        setVisible(
            requireView().findViewById(R.id.user_photo),
            builder.getPhotoUrl().isNotEmpty() || builder.getPhotoRes() != 0
        )
        // When only one button has text, that button is widened to 200 dp, converted to pixels by
        // DensityUtils. For example, positiveText "" and negativeText "Cancel" widen the negative
        // button while the positive one is hidden below. Reassigning layoutParams makes the view
        // request a new layout; changing the width field alone would not.
        if (builder.getPositiveText().isEmpty()) {
            requireView().findViewById<TextView>(R.id.negativeButton).run {
                val layoutParams = this.layoutParams
                layoutParams.width = DensityUtils.dpToPx(200)
                this.layoutParams = layoutParams
            }
        }
        if (builder.getNegativeText().isEmpty()) {
            requireView().findViewById<TextView>(R.id.positiveButton).run {
                val layoutParams = this.layoutParams
                layoutParams.width = DensityUtils.dpToPx(200)
                this.layoutParams = layoutParams
            }
        }
        // setGenderIcon always receives the value, but the icon view is shown only for values
        // above 0, so the default 0 hides it.
        setGenderIcon(requireView().findViewById(R.id.iv_sex),builder.getSexIcon())
        setVisible(requireView().findViewById<ImageView>(R.id.iv_sex), builder.getSexIcon()>0)
        requireView().findViewById<TextView>(R.id.positiveButton).text =
            builder.getPositiveText()
        setVisible(
            requireView().findViewById(R.id.positiveButton),
            builder.getPositiveText().isNotEmpty()
        )
        requireView().findViewById<TextView>(R.id.negativeButton).text =
            builder.getNegativeText()
        setVisible(
            requireView().findViewById(R.id.negativeButton),
            builder.getNegativeText().isNotEmpty()
        )
        // Each click runs the callback, then the route action through the app-wide route parser
        // (only while the fragment still has a context), then dismissAllowingStateLoss, so the
        // dismiss callback runs last. Allowing state loss keeps a click that arrives after the
        // state is saved from throwing.
        requireView().findViewById<TextView>(R.id.negativeButton)
            .setOnClickListener {
                builder.getNegativeCallback()?.invoke()
                builder.getNegativeAction()?.let {
                    context?.let { ctx ->
                        AppLifecycleTracker.instance.routeParser!!
                            .parserRouteAction(ctx, it)
                    }

                }
                this@CommonBottomAlertDialog.dismissAllowingStateLoss()
            }
        requireView().findViewById<TextView>(R.id.positiveButton)
            .setOnClickListener {
                builder.getPositiveCallback()?.invoke()
                builder.getPositiveAction()?.let {
                    context?.let { ctx ->
                        AppLifecycleTracker.instance.routeParser!!
                            .parserRouteAction(ctx, it)
                    }

                }
                this@CommonBottomAlertDialog.dismissAllowingStateLoss()
            }
        // Applied after the views are set up; when false, back presses and outside taps do not
        // close the dialog, and only the buttons do.
        this@CommonBottomAlertDialog.isCancelable = builder.isCancelable()

    }

    /**
     * Mutable holder that the dialog reads directly, with a setX for plain assignment, a getX read
     * by the dialog and, for most fields, a withX that returns this for chaining. Empty strings
     * and 0 mean not set throughout, which onViewCreated uses to hide sections. The same instance
     * goes into the fragment, so changes made after build() are seen by click handlers, which read
     * it at click time.
     */
    class CommonBottomAlertDialogBuilder {
        private var title: String = ""
        private var message: String = ""
        private var negativeText: String = ""
        private var positiveText: String = ""
        private var cancelable: Boolean = true


        fun setTitle(title: String) {
            this.title = title
        }

        fun getTitle(): String {
            return title
        }

        fun withTitle(title: String): CommonBottomAlertDialogBuilder {
            this.title = title
            return this
        }

        fun setMessage(message: String) {
            this.message = message
        }

        fun getMessage(): String {
            return message
        }

        fun withMessage(message: String): CommonBottomAlertDialogBuilder {
            this.message = message
            return this
        }


        /**
         * 0 keeps the layout's message color; otherwise the value is a color resource id.
         */
        fun setTextColor(textColor: Int) {
            this.textColor = textColor
        }

        fun getTextColor(): Int {
            return textColor
        }

        fun withTextColor(textColor: Int): CommonBottomAlertDialogBuilder {
            this.textColor = textColor
            return this
        }

        fun setNegativeCallback(callback: (() -> Any?)?) {
            this.negativeCallback = callback
        }

        fun getNegativeCallback() = negativeCallback
        /**
         * Sets the label and the callback together; an empty text hides the negative button. The
         * callback's return value is ignored.
         */
        fun withNegativeCallback(
            text: String,
            callback: (() -> Any?)?
        ): CommonBottomAlertDialogBuilder {
            this.negativeText = text
            this.negativeCallback = callback
            return this
        }

        fun setPositiveCallback(callback: (() -> Any?)?) {
            this.positiveCallback = callback
        }

        fun getPositiveCallback() = positiveCallback

        fun withPositiveCallback(
            text: String,
            callback: (() -> Any?)?
        ): CommonBottomAlertDialogBuilder {
            this.positiveText = text
            this.positiveCallback = callback
            return this
        }

        fun setNegativeAction(action: ActionEntity?) {
            this.negativeAction = action
        }

        fun getNegativeAction() = negativeAction

        /**
         * Shares negativeText with withNegativeCallback, so whichever call comes last sets the
         * label, while the callback and the action are stored separately and both run on click.
         */
        fun withNegativeAction(
            text: String,
            action: ActionEntity?
        ): CommonBottomAlertDialogBuilder {
            this.negativeText = text
            this.negativeAction = action
            return this
        }

        fun setPositiveAction(action: ActionEntity?) {
            this.positiveAction = action
        }

        fun getPositiveAction() = positiveAction

        fun withPositiveAction(
            text: String,
            action: ActionEntity?
        ): CommonBottomAlertDialogBuilder {
            this.positiveText = text
            this.positiveAction = action
            return this
        }

        /**
         * These initializers still run during construction, before any method can be called, so
         * placing them after the accessors changes nothing.
         */
        private var negativeCallback: (() -> Any?)? = null
        private var positiveCallback: (() -> Any?)? = null
        private var negativeAction: ActionEntity? = null
        private var positiveAction: ActionEntity? = null
        private var textColor: Int = 0

        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun isCancelable() = cancelable

        fun withCancelable(cancelable: Boolean): CommonBottomAlertDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        private var nickname: String = ""
        private var photoUrl: String = ""
        private var photoRes: Int = 0
        private var sexIcon: Int = 0
        private var photoClickListener: (() -> Unit)? = null
        fun setPhotoClickListener(listener: (() -> Unit)?) {
            this.photoClickListener = listener
        }

        fun getPhotoClickListener() = photoClickListener

        /**
         * Unlike setPhotoClickListener, this takes a non-null listener, so the chaining form
         * cannot clear it.
         */
        fun withPhotoClickListener(listener: () -> Unit): CommonBottomAlertDialogBuilder {
            this.photoClickListener = listener
            return this
        }

        fun getNickname() = nickname

        fun getPhotoUrl() = photoUrl

        /**
         * Resource id passed to ImageHelper.loadResource; 0 means none.
         */
        fun getPhotoRes() = photoRes

        fun getSexIcon() = sexIcon

        fun setNickname(nickname: String) {
            this.nickname = nickname
        }

        fun withNickname(nickname: String): CommonBottomAlertDialogBuilder {
            this.nickname = nickname
            return this
        }

        fun setPhotoUrl(photoUrl: String) {
            this.photoUrl = photoUrl
        }

        fun withPhotoUrl(photoUrl: String): CommonBottomAlertDialogBuilder {
            this.photoUrl = photoUrl
            return this
        }

        fun setPhotoRes(photoRes: Int) {
            this.photoRes = photoRes
        }

        fun withPhotoRes(photoRes: Int): CommonBottomAlertDialogBuilder {
            this.photoRes = photoRes
            return this
        }

        fun setSexIcon(sexIcon: Int) {
            this.sexIcon = sexIcon
        }

        fun withSexIcon(sexIcon: Int): CommonBottomAlertDialogBuilder {
            this.sexIcon = sexIcon
            return this
        }

        fun setNegativeText(text: String) {
            this.negativeText = text
        }

        fun getNegativeText() = negativeText
        fun setPositiveText(text: String) {
            this.positiveText = text
        }

        fun getPositiveText() = positiveText

        /**
         * Each call returns a new fragment that shares this builder, so two built dialogs see the
         * same settings.
         */
        fun build(): CommonBottomAlertDialog {

            return CommonBottomAlertDialog(this)
        }
    }

}
