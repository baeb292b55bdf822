/*
 * Hosts the mystery box screen as a full-screen activity with no title bar, whose only content is
 * a MysteryBoxFragment placed in fl_container.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.os.Bundle
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.MysteryBoxParam

class MysteryBoxActivity : BaseActivity() {
    override fun immersiveIntoStatusBar(): Boolean {
        return true
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    private fun attachFragment(): BaseFragment {
        return MysteryBoxFragment().apply {
            arguments = Bundle().apply {
                val gson = Gson()
                // The fragment gets its setup as JSON under intentJsonParam, serialized from a
                // MysteryBoxParam built with true.
                putString("intentJsonParam", gson.toJson(MysteryBoxParam(true)) ?: gson.toJson(Any()))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_box)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_container, attachFragment()).commit()
        }
    }
}
