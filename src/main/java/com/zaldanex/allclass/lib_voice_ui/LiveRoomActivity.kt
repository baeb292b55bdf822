/*
 * Shows a live room that a viewer is watching, using three stacked holders: the room itself, a
 * loading overlay, and an end screen. On creation, both the loading fragment and the room fragment
 * receive the same bundle. When loading finishes, its callback hands the loaded bundle to the kept
 * room fragment through enterRoom and hides the overlay. A new intent for a different room removes
 * any end screen, calls resumeRoom on the room fragment, and shows loading again, so the single
 * room fragment is reused across rooms.
 */
package com.zaldanex.allclass.lib_voice_ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.zaldanex.allclass.lib_basecore.base.SwipeBackAppCompatActivity
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.misc.isVisible
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.live.LiveEndFragment
import com.zaldanex.allclass.lib_voice_ui.live.LiveLoadFragment
import com.zaldanex.allclass.lib_voice_ui.room.VoiceRoomFragment
import kotlinx.android.synthetic.main.activity_live_room.*

class LiveRoomActivity : SwipeBackAppCompatActivity() {

    // This is the instance created in showRoomFragment. It is kept here so that onRoomLoaded can
    // reach it without a fragment-manager look-up, even before its posted add has committed.
    private var roomFragment: VoiceRoomFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity is finished at once instead of rebuilding its callbacks. The finish
        // override then closes the restored room fragment.
        if (savedInstanceState != null) {
            finish()
            return
        }
        setContentView(R.layout.activity_live_room)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initStatusBarMode()
        statusBarDarkMode()
        val bundle = Bundle()
        val roomInfo = intent.getSerializableExtra("key_room_anchor_info")
        val fromFloatWindow =
            intent.getBooleanExtra("key_from_float_window", false)
        bundle.putSerializable("key_room_anchor_info", roomInfo)
        bundle.putBoolean("key_from_float_window", fromFloatWindow)
        // Rooms opened from this activity always start with this flag false.
        bundle.putBoolean("key_from_remote_info", false)
        // The loading fragment is committed at once, while the room fragment is added on a later
        // message.
        showLoadFragment(bundle)
        showRoomFragment(bundle)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return

        // An intent without a RoomAnchorInfo is ignored, and the current room and intent stay as
        // they are.
        val newRoomInfo =
            (intent.getSerializableExtra("key_room_anchor_info") as? RoomAnchorInfo)
                ?: return
        // The activity intent is updated for each room shown, so the new room is compared with
        // the last room shown.
        val oldLiveInfo =
            getIntent()?.getSerializableExtra("key_room_anchor_info") as? RoomAnchorInfo
        // Ignore an intent for the room that is already shown
        if (oldLiveInfo != null &&
            oldLiveInfo.anchorInfo?.userId == newRoomInfo.anchorInfo?.userId &&
            oldLiveInfo.roomInfo?.liveId == newRoomInfo.roomInfo?.liveId
        ) {
            return
        }
        // The intent is stored before the new room loads, so that the next onNewIntent compares
        // against this room.
        setIntent(intent)
        val bundle = Bundle()
        // Unlike onCreate, this bundle carries only the anchor info, without the float-window or
        // remote-info flags.
        bundle.putSerializable("key_room_anchor_info", newRoomInfo)
        removeEndFragment()
        notifyRoomFragment()
        showLoadFragment(bundle)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (supportFragmentManager.findFragmentById(R.id.room_fragment_holder)
            ?.takeIf { it.isAdded } as? VoiceRoomFragment)?.setAvatarEnabled(hasFocus)
    }


    private fun showLoadFragment(bundle: Bundle) {
        // The holder is made visible before its fragment is replaced. isLoadFragmentShown reads
        // this visibility, not the fragment state.
        load_fragment_holder.setVisible(true)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.load_fragment_holder,
            LiveLoadFragment.newInstance(bundle) {
                onRoomLoaded(it)
            },
            LiveLoadFragment::class.java.name
        )
        fragmentTransaction.commit()
    }


    private fun showRoomFragment(bundle: Bundle) {
        // The end callback fills the separate end holder, so the room fragment stays underneath
        // it.
        roomFragment = VoiceRoomFragment.Factory.create(bundle) {
            showEndFragment(it)
        }
        // roomFragment is set synchronously, but its add is committed on a later main-thread
        // message.
        room_fragment_holder.post {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(
                R.id.room_fragment_holder,
                roomFragment!!,
                VoiceRoomFragment::class.java.name
            )
            fragmentTransaction.commit()
        }
    }

    private fun showEndFragment(bundle: Bundle) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.end_fragment_holder,
            LiveEndFragment.newInstance(bundle),
            LiveEndFragment.javaClass.name
        )
        fragmentTransaction.commit()
    }

    private fun removeEndFragment() {
        // Only an added end fragment is removed. With none present, nothing is committed.
        val fragment = supportFragmentManager.findFragmentById(R.id.end_fragment_holder)
            ?.takeIf { it.isAdded }
        if (fragment != null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.remove(fragment)
            fragmentTransaction.commit()
        }
    }

    private fun notifyRoomFragment() {
        (supportFragmentManager.findFragmentById(
            R.id.room_fragment_holder
        ) as? VoiceRoomFragment)?.resumeRoom()
    }

    private fun onRoomLoaded(bundle: Bundle) {
        // If the room fragment has not been created, the overlay is still hidden but no room is
        // entered.
        roomFragment?.enterRoom(bundle)
        load_fragment_holder.setVisible(false)
    }

    private fun isEndFragmentShown(): Boolean {
        // Returns false when the end holder is empty.
        return supportFragmentManager.findFragmentById(R.id.end_fragment_holder)?.isAdded ?: false
    }

    private fun isLoadFragmentShown(): Boolean {
        return load_fragment_holder.isVisible()
    }

    override fun onBackPressed() {
        // While the end screen or the loading overlay is showing, back goes straight to the
        // default action, and the room fragment is not asked.
        if (isEndFragmentShown() || isLoadFragmentShown()) {
            super.onBackPressed()
        } else {
            // If the room fragment is missing, the comparison null != false passes and the default
            // action runs. If the fragment returns false, the room stays open.
            if ((supportFragmentManager.findFragmentById(R.id.room_fragment_holder)
                    ?.takeIf { it.isAdded } as? VoiceRoomFragment)?.onBackPressed() != false
            ) {
                super.onBackPressed()
            }
        }
    }

    override fun finish() {
        // The room is released after super.finish(); on the recreation path it is the restored room
        // fragment that is closed.
        super.finish()
        val fragment = supportFragmentManager.findFragmentById(R.id.room_fragment_holder)
            ?.takeIf { it.isAdded }

        (fragment as? VoiceRoomFragment)?.close2()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity and permission results are passed on to AlbumUtils after the default handling.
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
