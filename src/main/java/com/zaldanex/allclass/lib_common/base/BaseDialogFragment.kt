/*
 * Base DialogFragment that adds window placement helpers and guarded show and dismiss calls. The
 * three set*PopupAttr methods differ only in gravity and animation style. They work through
 * dialog's window, so they do nothing while dialog is null. show skips when state is saved or the
 * fragment is already added, and replaces any fragment with the same tag in one transaction.
 * syncSystemUiVisibility clears the not-focusable flag that setNotFocusable sets, and it copies
 * the activity's system UI flags onto the dialog.
 */
package com.zaldanex.allclass.lib_common.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zaldanex.allclass.lib_common.R

open class BaseDialogFragment : DialogFragment() {

    /**
     * 底部弹出
     */
    open fun setBottomPopupAttr(width: Int, height: Int, maskAmount: Float = 0.5f) {
        val window = dialog?.window
        val windowParams = window?.attributes
        windowParams?.gravity = Gravity.BOTTOM //弹出位置
        windowParams?.windowAnimations = R.style.bottom_pop_anim //动画效果
        windowParams?.width = width
        windowParams?.height = height
        windowParams?.dimAmount = maskAmount //半透明背景（变暗程度）， 范围为0.0到1.0，默认0.5
        // The edited params are assigned back so the window applies them.
        window?.attributes = windowParams
        // A transparent background leaves the dialog's own layout to define its visible shape.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * 中央弹出
     */
    open fun setCenterPopupAttr(width: Int, height: Int, maskAmount: Float = 0.5f) {
        val window = dialog?.window
        val windowParams = window?.attributes
        windowParams?.gravity = Gravity.CENTER
        windowParams?.windowAnimations = R.style.com_anim_dialog
        windowParams?.width = width
        windowParams?.height = height
        windowParams?.dimAmount = maskAmount
        window?.attributes = windowParams
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * 顶部弹出
     */
    open fun setTopPopupAttr(width: Int, height: Int, maskAmount: Float = 0.5f) {
        val window = dialog?.window
        val windowParams = window?.attributes
        windowParams?.gravity = Gravity.TOP
        windowParams?.windowAnimations = R.style.com_anim_dialog
        windowParams?.width = width
        windowParams?.height = height
        windowParams?.dimAmount = maskAmount
        window?.attributes = windowParams
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * No-op hook with a default first page, for subclasses that load paged data.
     */
    open fun fetchPageData(pageNum: Int = 1) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dismiss() {
        // Dismissing a fragment that is not attached to a manager is ignored.
        if(isAdded) {
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if(isAdded) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Returns without committing if state is saved or if the fragment is already added.
        if(manager.isStateSaved || isAdded) return
        val existingFragment = manager.findFragmentByTag(tag)
        val ft = manager.beginTransaction()
        // Removing the same-tag fragment in this transaction leaves at most one under that tag.
        existingFragment?.let {
            ft.remove(it)
        }
        ft.add(this, tag)
        // The commit runs asynchronously, so the dialog exists only once the transaction executes.
        ft.commitAllowingStateLoss()
    }

    /**
     * 不能获取焦点，点击外部会穿透到页面
     */
    open fun setNotFocusable(dialog: Dialog?) {
        dialog?.apply {
            window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * 同步Activity的systemUiVisibility到弹窗
     */
    open fun syncSystemUiVisibility(fragmentManager: FragmentManager) {
        // Runs the pending show transaction so the dialog and its window exist before the flags
        // are copied.
        fragmentManager.executePendingTransactions()
        val systemUiVisibility = activity?.window?.decorView?.systemUiVisibility
        systemUiVisibility?.let {
            dialog?.window?.decorView?.systemUiVisibility = it
        }
        //恢复可获取焦点
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
