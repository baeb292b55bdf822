/*
 * Shows TaskFragment inside a bottom dialog 78% of the screen tall. The arguments carry an
 * "intentJsonParam" JSON string, and its anchor_pfid is handed to the child fragment. The
 * fragment's back and action callbacks both dismiss the dialog, and so does a UIEventExitRoom
 * posted on RxBus. That subscription lives in disposables: onDestroyView clears the container, and
 * dismiss clears and disposes it.
 */
package com.zaldanex.allclass.lib_voice_ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.TaskAttachAnchorEntity
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventExitRoom
import io.reactivex.disposables.CompositeDisposable

// 每日任务 - Dialog 包装器
// 承载 TaskFragment
class DailyTaskDialog : BaseDialogFragment() {

    var disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        // The block fills the arguments Bundle, e.g. putString("intentJsonParam", json) supplies
        // the key that onViewCreated reads.
        fun newInstance(block: Bundle.() -> Any) =
            DailyTaskDialog().apply { arguments = Bundle().also { it.block() } }

    }

    /**
     * Once disposed, the container immediately disposes anything added later, so a later RxBus
     * subscription from this instance would not stay active.
     */
    override fun dismiss() {
        super.dismiss()
        disposables?.let {
            it.clear()
        }
        disposables?.let {
            it.dispose()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_dailytask, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Height example: a 2000 px screen gives 1560 px.
        setBottomPopupAttr(
            -1,
            (ScreenUtils.getScreenHeight(context) * 0.78f).toInt()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing key or bad JSON leaves taskAttachData null, so the fragment gets an empty
        // anchor id.
        val intentJsonParam = arguments?.getString("intentJsonParam")
        val taskAttachData = try {
        if (intentJsonParam != null) Gson().fromJson<TaskAttachAnchorEntity>(
            intentJsonParam,
            DialogAnchorTypeToken().type,
        ) else null}catch (e: Exception){
            null
        }

        val childFm = childFragmentManager
        val ft = childFm.beginTransaction()
        // Reusing a tagged child fragment keeps a restored dialog from stacking a second
        // TaskFragment.
        var fragment = childFm.findFragmentByTag("javaClass") as BaseFragment?
        if (fragment == null) {
            fragment = TaskFragment::class.java.getDeclaredConstructor()
                .apply { isAccessible = true }
                .newInstance() as BaseFragment
            fragment.arguments = Bundle().apply {
                putString("stringParam", taskAttachData?.anchor_pfid ?: "")
            }
            ft.add(
                R.id.taskContainer,
                fragment,
                "javaClass",
            )
        }
        val taskFragment = fragment as TaskFragment
        // Callbacks are set again on every view creation because lambdas held in fields are not
        // restored with a recreated fragment.
        taskFragment.onActionClick = { dismissAllowingStateLoss() }
        taskFragment.onBackClick = {
            dismissAllowingStateLoss()
        }
        fragment?.let {
            ft.show(it)
        }
        ft.commitAllowingStateLoss()
        // Leaving the room closes the dialog. The subscription ends when the view is destroyed.
        disposables.apply {
            add(
                RxBus.subscribe(UIEventExitRoom::class) { eventExitRoom-> dismissAllowingStateLoss() }
            )
        }
    }

    override fun onDestroyView() {
        // clear, unlike dispose, ends the exit-room listener but leaves the container usable for
        // the next onViewCreated.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * The TypeToken subclass gives Gson the concrete target type.
     */
    private class DialogAnchorTypeToken : TypeToken<TaskAttachAnchorEntity>()
}
