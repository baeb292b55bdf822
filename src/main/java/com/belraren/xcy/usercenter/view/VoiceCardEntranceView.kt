/*
 * Shows a profile's voice-introduction card with a play button and a duration label. bind records
 * whether the viewer is the owner, along with the VoiceInfo and the FragmentManager, and the click
 * handlers read these fields, so bind should run first. For an owner, tapping the card, or tapping
 * the play button when no recording URL exists, stops playback and opens VoiceIntroductionDialog,
 * whose result replaces voiceInfo. Otherwise the play button toggles the shared recordPlayer,
 * whose callbacks update the label and the play icon.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.zaldanex.allclass.lib_common.VoiceRecordPlayer
import com.zaldanex.allclass.lib_common.beans.VoiceInfo
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.UserCenterActivity

class VoiceCardEntranceView constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs){
    /**
     * Lazy, so the player is created on first tap, dialog or resetPlayback.
     */
    private val recordPlayer by lazy {
        VoiceRecordPlayer(context).apply {
            setCallback(object : VoiceRecordPlayer.Callback {
                override fun onRecordStarted() {

                }

                override fun onAmplitude(value: Int) {

                }

                override fun onTick(isRecord: Boolean, seconds: Int) {
                    findViewById<TextView>(R.id.tv_time).let {
                        // With a positive length the label counts down the remaining seconds,
                        // floored at 0: time 15 and 4 played shows 11". Otherwise it shows the
                        // elapsed seconds.
                        voiceInfo?.takeIf { it1 -> it1.time > 0 } ?.let { voice->
                            it.text = "${(voice.time - seconds).coerceAtLeast(0)}\""
                        } ?: run {
                            it.text = "${seconds}\""
                        }
                    }
                }

                override fun onRecordFinished(path: String, timeInSec: Int) {

                }

                // The play icon is swapped while audio plays and restored in onPlayCompleted and
                // resetPlayback.
                override fun onPlayStarted() {
                    findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ic_voice_play_small)
                }

                override fun onPlayCompleted() {
                    // After playback ends the label returns to the full length, or to 0 if no
                    // voice is bound.
                    findViewById<TextView>(R.id.tv_time).text = "${voiceInfo?.time ?: 0}\""
                    findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ic_pause_small)
                }
            })
        }
    }
    private var isOwner = false
    private var voiceInfo: VoiceInfo? = null
    /**
     * Null until bind; while it is null, showVoiceIntroDialog stops playback but opens no dialog.
     */
    private var fragmentManager: FragmentManager? = null

    init {
        inflate(context, R.layout.view_voice_card_entrance, this)
        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            // Owners with no VoiceInfo or an empty URL get the dialog instead of playback.
            if (isOwner) {
                if (voiceInfo == null || voiceInfo?.url.isNullOrEmpty()) {
                    showVoiceIntroDialog()
                    return@setOnClickListener
                }
            }

            // For a non-owner without a URL the tap does nothing.
            voiceInfo?.takeIf { !it.url.isNullOrEmpty() } ?.let { voice->
                recordPlayer.run {
                    // Each tap toggles the player: a playing player stops and an idle one starts
                    // the URL. The takeIf above means url is non-null here.
                    if (isPlaying) {
                        stopPlayback()
                    } else {
                        play(voice.url!!)
                    }
                }
            }
        }
        setOnClickListener {
            if (isOwner) showVoiceIntroDialog()
        }
    }

    private fun showVoiceIntroDialog() {
        recordPlayer.stopPlayback()
        // Replaces a null voiceInfo with an empty VoiceInfo so the dialog has one to edit; this
        // happens even when no FragmentManager is bound.
        voiceInfo = (voiceInfo ?: VoiceInfo())
        fragmentManager?.let {
            VoiceIntroductionDialog(voiceInfo!!) {
                // The dialog's result becomes the card's voice and the label shows its time, while
                // tv_operate keeps the text set by the last bind.
                voiceInfo = it
                findViewById<TextView>(R.id.tv_time).run {
                    if (this != null) text = "${voiceInfo?.time ?: 0}\""
                }
            }.show(it, UserCenterActivity::class.java.name)
        }
    }

    fun bind(isOwner: Boolean, fragmentManager: FragmentManager, voiceInfo: VoiceInfo?) {
        this.isOwner = isOwner
        this.voiceInfo = voiceInfo
        this.fragmentManager = fragmentManager
        // The card hides only for a non-owner with no VoiceInfo.
        setVisible(isOwner || voiceInfo != null)
        findViewById<TextView>(R.id.tv_operate).setVisible(isOwner)
        findViewById<ImageView>(R.id.iv_volume).setVisible(!isOwner)
        val time = voiceInfo?.time ?: 0
        findViewById<TextView>(R.id.tv_time).text = "$time\""
        // Owners see edit_text when the length is above 0 and record_text otherwise; for example,
        // time 12 gives edit_text and a null voice gives record_text.
        if (isOwner) {
            findViewById<TextView>(R.id.tv_operate).text = resources.getString(
                if (time > 0) {
                    R.string.edit_text
                } else {
                    R.string.record_text
                }
            )
        }
    }


    /**
     * Stops any playback and restores the idle icon, and resets the label only when a VoiceInfo is
     * bound.
     */
    fun resetPlayback() {
        findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.mipmap.ic_pause_small)
        recordPlayer.stopPlayback()
        voiceInfo?.apply {
            findViewById<TextView>(R.id.tv_time)?.run {
                text = "${voiceInfo?.time ?: 0}\""
            }
        }
    }
}
