/*
 * Provides a bare screen for trying out the room screens by hand: one button opens the recording
 * flow, another opens a live room with an empty RoomAnchorInfo, and a third stacks another copy of
 * this screen. It sets the lifecycle tracker's context and starts image loading before the layout
 * is inflated. On each resume it attaches itself to RoomFloatController.
 */
package com.zaldanex.allclass.lib_voice_ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_baseimage.ImageConfig
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.room.independent.RoomFloatController

class SimpleTestActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The context is set before the image setup, so anything after this line that reads it
        // from the tracker finds it already set.
        AppLifecycleTracker.instance.context = applicationContext
        initFresco()
        setContentView(R.layout.activity_simple_test)
        findViewById<Button>(R.id.record).setOnClickListener {
            RoomLauncher.launchRecordRoom(this)
        }
        findViewById<Button>(R.id.watch).setOnClickListener {
            RoomLauncher.launchLiveRoom(this, RoomAnchorInfo())
        }
        findViewById<Button>(R.id.next).setOnClickListener {
            // Each press starts a new instance on top of this one, which gives a stack of
            // activities to test against.
            startActivity(
                Intent(
                    this,
                    SimpleTestActivity::class.java
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first, so the controller is handed this activity
        // again whenever it comes back to the front.
        RoomFloatController.attachActivity(this)
    }

    private fun initFresco() {
        ImageHelper.init(
            applicationContext,
            ImageConfig.Builder().setCacheName("/sdcard/lib_voice/fresco").build()
        )
    }
}
