/*
 * Hosts TaskFragment full screen and passes it the anchor id decoded from the JSON intent extra.
 * initBaseContent parses the extra, then reuses a fragment already registered under the
 * "javaClass" tag or creates and adds one. It wires the fragment's back action to finish the
 * activity and commits. immersiveIntoStatusBar moves the container down by the status bar height
 * so content sits below it.
 */
package com.zaldanex.allclass.lib_voice_ui.task

import android.os.Bundle
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.TaskAttachAnchorEntity

// 每日任务 - Activity 容器
// Fragment 不嵌在 Activity 的 XML 里，而是 Activity 主动构造并 add
class DailyTaskActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dailytask)
    }

    override fun initBaseContent() {
        super.initBaseContent()
        val json = intent.getStringExtra("intentJsonParam")
        // Missing or malformed JSON yields null, and the fragment then receives an empty anchor
        // id.
        val taskAttachData = try{
        if (json != null) Gson().fromJson<TaskAttachAnchorEntity>(json, TaskAttachAnchorTypeToken().type)
            else null
        }catch (e: Exception){
            null}

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // Looking up the tag first means a fragment restored by the fragment manager after
        // recreation is reused rather than duplicated.
        var fragment = fm.findFragmentByTag("javaClass") as BaseFragment?
        if (fragment == null) {
            // Built through its no-arg constructor with access forced, so a non-public constructor
            // still works.
            fragment = TaskFragment::class.java.getDeclaredConstructor()
                    .apply { isAccessible = true }
                    .newInstance() as BaseFragment
            fragment?.arguments = Bundle().apply {
                putString("stringParam", taskAttachData?.anchor_pfid ?: "")
            }
            ft.add(
                R.id.taskContainer,
                fragment,
                "javaClass",
            )
        }
        (fragment as? TaskFragment)?.onBackClick = {
            finish()
        }
        fragment?.let { ft.show(it) }
        // commitAllowingStateLoss runs even after state was saved, but the transaction may then be
        // lost on restore.
        ft.commitAllowingStateLoss()
    }

    override fun immersiveIntoStatusBar(): Boolean {
        // The top margin is applied only when the container's params are ConstraintLayout params;
        // otherwise nothing changes.
        findViewById<FrameLayout?>(R.id.taskContainer)?.let { container ->
            (container.layoutParams)?.let { lp ->
                (lp as? ConstraintLayout.LayoutParams)?.setMargins(
                    0,
                    StatusBarUtil.getStatusBarHeight(this),
                    0,
                    0
                )
            }
        }
        return true
    }

    /**
     * The TypeToken subclass gives Gson the concrete target type.
     */
    private class TaskAttachAnchorTypeToken : TypeToken<TaskAttachAnchorEntity>()
    override fun isShowTitleBar():Boolean = false
}
