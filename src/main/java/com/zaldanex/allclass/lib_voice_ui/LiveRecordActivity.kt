/*
 * Hosts the recording flow in one fragment holder and moves through three stages: prepare, then
 * the voice room, then the end screen. Each stage's fragment gets a callback that shows the next
 * stage. Going back and finishing are both passed on to the room fragment when it is present. An
 * intent that names a float-window return or carries anchor info skips the prepare stage.
 */
package com.zaldanex.allclass.lib_voice_ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.base.SwipeBackAppCompatActivity
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo
import com.zaldanex.allclass.lib_voice_ui.record.RecordEndFragment
import com.zaldanex.allclass.lib_voice_ui.record.RecordPrepareFragment
import com.zaldanex.allclass.lib_voice_ui.room.VoiceRoomFragment
import kotlinx.android.synthetic.main.activity_live_record.*

class LiveRecordActivity : SwipeBackAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An activity recreated from saved state is closed rather than restored. The fragments it
        // holds depend on callbacks into this instance, and those callbacks are not rebuilt.
        if (savedInstanceState != null) {
            finish()
            return
        }
        setContentView(R.layout.activity_live_record)
        // Recording keeps running in the room, so the screen is kept on for as long as this
        // activity is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initStatusBarMode()
        statusBarDarkMode()
        // Either condition on its own opens the room. For example, a float-window return with no
        // anchor info still opens it, with a null anchor entry in the bundle.
        val fromFloatWindow = intent?.getBooleanExtra("key_from_float_window", false) ?: false
        val anchorInfo = intent?.getSerializableExtra("key_room_anchor_info")
        if (fromFloatWindow || anchorInfo != null) {
            // Returning to an existing room: open the room directly
            val bundle = Bundle()
            bundle.putSerializable("key_room_anchor_info", anchorInfo)
            bundle.putBoolean("key_from_float_window", fromFloatWindow)
            // Rooms opened from this activity are always marked as created by the current user.
            bundle.putBoolean("key_room_creator", true)

            // The room is shown on a later main-thread message, not during onCreate.
            record_fragment_holder.post {
                showRoomFragment(bundle)
            }
        } else {
            // The prepare info is handed to the prepare fragment as JSON
            val bundle = Bundle()
            // With no prepare-info extra, the let block is skipped and the bundle stores null
            // under this key.
            bundle.putSerializable("key_room_prepare_info", intent.getSerializableExtra("key_room_prepare_info")?.let { val gson = Gson(); gson.toJson(it as RoomPrepareInfo) ?: gson.toJson(Any()) })
            showPrepareFragment(bundle)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Only a room fragment that is added is told about focus changes. The prepare and end
        // fragments ignore them.
        super.onWindowFocusChanged(hasFocus)
        (supportFragmentManager.findFragmentById(R.id.record_fragment_holder)
            ?.takeIf { it.isAdded } as? VoiceRoomFragment)?.setAvatarEnabled(hasFocus)
    }

    private fun showPrepareFragment(bundle: Bundle?) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The prepare fragment is added into an empty holder. The later stages replace whatever is
        // in it.
        fragmentTransaction.add(
            R.id.record_fragment_holder,
            RecordPrepareFragment.newInstance(bundle) {
                showRoomFragment(it)
            },
            RecordPrepareFragment.javaClass.name
        )
        fragmentTransaction.commit()
    }

    private fun showRoomFragment(bundle: Bundle) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.record_fragment_holder,
            VoiceRoomFragment.Factory.create(bundle) {
                showEndFragment(it)
            },
            VoiceRoomFragment::class.java.name
        )
        fragmentTransaction.commit()
    }

    private fun showEndFragment(bundle: Bundle) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.record_fragment_holder,
            RecordEndFragment.newInstance(bundle),
            RecordEndFragment.javaClass.name
        )
        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.record_fragment_holder)
            ?.takeIf { it.isAdded }

        // If no room fragment is showing, the comparison is null != false, which is true, so the
        // default back action runs. A room fragment that returns false keeps the activity open.
        if ((fragment as? VoiceRoomFragment)?.onBackPressed() != false) {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // This look-up runs after super.finish(), and the fragment manager still holds the room
        // fragment at that point.
        val fragment = supportFragmentManager.findFragmentById(R.id.record_fragment_holder)
            ?.takeIf { it.isAdded }

        (fragment as? VoiceRoomFragment)?.close2()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Album and permission results are also forwarded to AlbumUtils, after the default
        // handling, so that album requests started from the fragments complete.
        AlbumUtils.handleActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AlbumUtils.handlePermissionResult(this, requestCode, grantResults)
    }
}
