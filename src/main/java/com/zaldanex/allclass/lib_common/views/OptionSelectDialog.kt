/*
 * Shows a bottom-anchored option list built from an OptionSelectBuilder, one OptionSelectItemView
 * per entry, each wired to an OptionClickListener. The selected flag starts true on each view
 * creation; a row click sets it false before its callback runs. When the view is torn down outside
 * a configuration change, dismissCallback receives that flag, so true means the dialog closed
 * without a pick. The builder's itemClickCallback and cancelCallback become the dialog's
 * itemClickListener and dismissCallback through build.
 */
package com.zaldanex.allclass.lib_common.views

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity

class OptionSelectDialog(
    private val builder: OptionSelectBuilder = OptionSelectBuilder(),
    val itemClickListener: ((OptionSelectDialog,OptionSelectEntity) -> Unit)?=null,
    val dismissCallback: ((Boolean) -> Unit)?=null
) :
    BaseDialogFragment() {
    // Stays true until an item is clicked; handed to dismissCallback when the view is destroyed
    private var selected = true
    /**
     * Settings are chained through the with methods; itemClickCallback can only be given in the
     * constructor.
     */
    class OptionSelectBuilder(
        val itemClickCallback: ((OptionSelectDialog,OptionSelectEntity) -> Unit)?=null
    ) {
        var title: String? = null
        var items: ArrayList<OptionSelectEntity>? = null
        var cancelCallback: ((Boolean) -> Unit)?=null
        /**
         * Default dim level; withDimAmount overrides it.
         */
        var dimAmount:Float=0.45F

        fun withDimAmount(dimAmount:Float):OptionSelectBuilder{
            this.dimAmount=dimAmount
            return this
        }

        fun withTitle(title: String): OptionSelectBuilder {
            this.title = title
            return this
        }

        fun withItems(items: ArrayList<OptionSelectEntity>): OptionSelectBuilder {
            this.items = items
            return this
        }

        fun withCancelCallback(cancelCallback: (Boolean) -> Unit): OptionSelectBuilder {
            this.cancelCallback=cancelCallback
            return this
        }

        fun build(): OptionSelectDialog {
            return OptionSelectDialog(this, itemClickCallback,cancelCallback)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is created, to take effect;
        // STYLE_NO_FRAME leaves all framing to the layout and theme.
        setStyle(
            STYLE_NO_FRAME,
            R.style.bottom_pop_dialog
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
       return inflater.inflate(R.layout.dialog_optionselect,container,false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on teardown of the view other than a configuration change, after any row click has
        // already cleared selected.
        if (activity?.isChangingConfigurations != true) {
            dismissCallback?.invoke(selected)
        }
    }


    override fun onStart() {
        super.onStart()
        // The window exists by onStart; it gets a transparent background, full width, content
        // height and is pinned to the bottom edge.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity( Gravity.BOTTOM)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its items and callbacks:
        // it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        // Resets the flag for each newly created view, so an earlier pick does not carry over.
        selected = true
        val mContentView = requireView()
        val llContent = mContentView.findViewById<LinearLayout>(R.id.ll_content)
        // Rows are rebuilt only when ll_content exists and items is non-null and non-empty;
        // otherwise the layout's own children stay.
        llContent?.let { v ->
            builder.items?.let { items ->
                if(items.isNotEmpty()){
                    // Drops the layout's placeholder children, then adds rows in list order.
                    v.removeAllViews()
                    items.forEach {
                        val optionSelectItemView= OptionSelectItemView(v.context,it)
                        optionSelectItemView.setOnClickListener(OptionClickListener(it,this))
                        v.addView(optionSelectItemView)
                    }
                }
            }
        }
        // Closing here leaves selected true, so dismissCallback reports no pick.
        requireView().findViewById<TextView>(R.id.id_dialog_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * OptionClickListener calls this with false before running the item's callback.
     */
    fun setSelected(isSelected:Boolean){
        this.selected=isSelected
    }
    fun isSelected()=selected
}
