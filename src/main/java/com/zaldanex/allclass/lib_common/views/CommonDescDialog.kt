/*
 * Shows a centered description dialog with a title, body text and an optional close icon,
 * configured through CommonDescDialogBuilder and created by its build(). The fragment keeps the
 * builder from its constructor, fills the views in onViewCreated and sizes the window in onStart.
 * As with the bottom alert, an instance the system recreates closes itself, because its builder is
 * not saved.
 */
package com.zaldanex.allclass.lib_common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.setVisible

class CommonDescDialog(private val builder: CommonDescDialogBuilder = CommonDescDialogBuilder()) : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.com_anim_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_common_descr, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Width is the screen width from ScreenUtils times 0.85, truncated by toInt: a 1080-pixel
        // screen gives 918 pixels. Height wraps the content.
        setCenterPopupAttr(
            (ScreenUtils.getScreenWidth(context) * 0.85).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its texts and callbacks: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        requireView().findViewById<TextView>(R.id.desc_dialog_title).text = builder.getTitle()
        requireView().findViewById<TextView>(R.id.desc_dialog_content).text = builder.getContent()
        setVisible(
            requireView().findViewById<ImageView>(R.id.desc_dialog_close),
            builder.isCloseVisible()
        )
        // The close icon only dismisses and has no callback. With the icon hidden, which is the
        // builder default, closing relies on back or an outside tap while cancelable, or on the
        // caller dismissing the dialog.
        requireView().findViewById<ImageView>(R.id.desc_dialog_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        this@CommonDescDialog.isCancelable = builder.isCancelable()
    }

    /**
     * Uses the same set, get and with pattern as the bottom alert builder, with the close icon
     * hidden and the dialog cancelable by default. Empty title or content is set as empty text,
     * and nothing is hidden for empty strings.
     */
    class CommonDescDialogBuilder {
        private var title: String = ""
        private var content: String = ""
        private var closeVisible: Boolean = false
        private var cancelable: Boolean = true

        fun setContent(content: String) {
            this.content = content
        }

        fun isCancelable() = cancelable

        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun setTitle(title: String) {
            this.title = title
        }

        fun getTitle() = title

        fun withTitle(title: String): CommonDescDialogBuilder {
            this.title = title
            return this
        }

        fun setCloseVisible(closeVisible: Boolean) {
            this.closeVisible = closeVisible
        }

        fun getContent(): String {
            return content
        }

        fun isCloseVisible() = closeVisible

        fun withContent(content: String): CommonDescDialogBuilder {
            this.content = content
            return this
        }

        fun withCloseVisible(closeVisible: Boolean): CommonDescDialogBuilder {
            this.closeVisible = closeVisible
            return this
        }

        fun withCancelable(cancelable: Boolean): CommonDescDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun build(): CommonDescDialog {
            return CommonDescDialog(this)
        }
    }

}
