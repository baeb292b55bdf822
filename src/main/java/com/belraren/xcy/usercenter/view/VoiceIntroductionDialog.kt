/*
 * Runs a bottom-sheet dialog that records, plays back, uploads or deletes a voice introduction,
 * driven by a six-value state machine. updateState stores the state and rearranges the controls.
 * The main button dispatches on that state in handleStateAction, and the recorder's callbacks move
 * the state on as recording and playback start and end. Confirm either uploads the recorded file
 * through the app's upload handler or asks before deleting the stored voice. The upload result
 * comes back over RxBus and is saved through the view model, whose saveOrDeleteResult then updates
 * voiceInfo and reports to block.
 */
package com.belraren.xcy.usercenter.view

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.VoiceRecordPlayer
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.beans.VoiceInfo
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_utils.PermissionUtils
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.UserCenterViewModel
import kotlinx.android.synthetic.main.dialog_voice_introduction.*
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * block gets the saved voiceInfo after a successful save and null after a delete; with the default
 * empty VoiceInfo the dialog opens in the idle state.
 */
class VoiceIntroductionDialog(private val voiceInfo: VoiceInfo = VoiceInfo(), private val block: (VoiceInfo?) -> Unit = {}) :
    BaseDialogFragment() {

    private val viewModel by lazy {
        ViewModelProvider(this, UserCenterViewModel.Companion.ViewModelFactory()).get(UserCenterViewModel::class.java)
    }

    // Formats milliseconds as minutes and seconds; the UTC zone keeps any local offset out of the
    // result, so 75000 ms shows as "01:15".
    private val sf by lazy { SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") } }

    // Holds one of the STATE_ constants; only updateState writes it.
    private var state: Int = STATE_IDLE

    // Either the local path of a fresh recording or the stored url when editing; it is set to
    // empty after a delete.
    private var voiceUrl: String? = null

    // Length in seconds, as reported by the recorder or stored in voiceInfo; it is multiplied by
    // 1000 before formatting.
    private var duration: Int = 0

    private val recordPlayer by lazy {
        val player = VoiceRecordPlayer(context)
        player.listener = object : VoiceRecordPlayer.Callback {
            override fun onRecordFinished(path: String, time: Int) {
                voiceUrl = path
                duration = time
                // READY turns confirm into an upload button and shows the re-record button.
                updateState(STATE_READY)
                db_group.setVisible(false)
            }

            override fun onPlayCompleted() {
                updateState(STATE_FINISHED)
                // Playback ticks overwrite the time text, so the full length is shown again when
                // playback ends.
                tv_voice_time.text = sf.format(duration * 1000)
            }

            override fun onRecordStarted() {
                updateState(STATE_RECORDING)
                // The progress timer runs for 60 seconds, and its finish listener stops recording,
                // which caps a recording at one minute.
                timer.duration = 60 * 1000
                tv_voice_time.text = "00:00"
                db_group.setVisible(true)
            }

            override fun onAmplitude(amplitude: Int) {
                left_db.setVoiceDb(amplitude, true)
                right_db.setVoiceDb(amplitude, false)
            }

            // seconds is turned into milliseconds for the formatter: 7 becomes 7000 ms and shows
            // as "00:07".
            override fun onTick(isRecord: Boolean, seconds: Int) {
                // The title switches to the end-of-recording text only on a recording tick whose
                // value is exactly 5.
                if (isRecord && seconds == 5) {
                    tv_title.text = context?.getString(R.string.end_record) ?: ""
                }
                tv_voice_time.text = sf.format(seconds * 1000)
            }

            override fun onPlayStarted() {
                tv_voice_time.text = "00:00"
                // PAUSED is the state while audio is playing: it shows the pause icon, and tapping
                // in it stops playback.
                updateState(STATE_PAUSED)
            }
        }
        player
    }

    override fun onStart() {
        super.onStart()
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_voice_introduction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its voice and callback: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        // Hides the loading overlay.
        showUploadStatus(false)
        // A voice that already has a url opens in EDITING, where confirm means delete.
        if (!voiceInfo.url.isNullOrEmpty()) {
            voiceUrl = voiceInfo.url
            duration = voiceInfo.time
            updateState(STATE_EDITING)
        } else {
            updateState(STATE_IDLE)
        }

        // Value 1 reports a finished save and 2 a finished delete, matching the first argument of
        // saveOrDeleteVoice; other values are ignored.
        viewModel.saveOrDeleteResult.observe(viewLifecycleOwner, Observer<Int> {
            when (it) {
                1 -> {
                    showUploadStatus(false)
                    // voiceInfo is the caller's object and is changed in place only after the save
                    // succeeds.
                    voiceInfo.url = voiceUrl
                    voiceInfo.time = duration
                    block.invoke(voiceInfo)
                    updateState(STATE_EDITING)
                }
                2 -> {
                    duration = 0
                    voiceUrl = ""
                    updateState(STATE_IDLE)
                    // After a delete, the recorder is released and the caller is told there is no
                    // voice.
                    recordPlayer.release()
                    block.invoke(null)
                }
            }
        })
        // The subscription is added only when compositeDisposable is non-null.
        viewModel.compositeDisposable?.add(RxBus.subscribe(EventImgUpLoad::class) {
            // only voice card uploads
            if (it.type != UpLoadImgBean.UPLOAD_VOICE_CARD) return@subscribe
            // A non-empty url is saved with the current duration, and the loading overlay stays up
            // until saveOrDeleteResult reports 1; a null or empty url shows the failure toast and
            // hides the overlay.
            it.url?.takeIf { url -> url.isNotEmpty() }?.let { url ->
                viewModel.saveOrDeleteVoice(1, url, duration)
            }
            if (it.url.isNullOrEmpty()) {
                ToastUtil.showToastRes(R.string.file_upload_fail)
                showUploadStatus(false)
            }
        })

        ic_sate.setOnClickListener {
            handleStateAction()
        }
        // Re-record stops any playback and goes back to IDLE; voiceUrl and duration stay until a
        // new recording replaces them.
        ic_record.setOnClickListener {
            recordPlayer.stopPlayback()
            updateState(STATE_IDLE)
        }
        ic_sure.setOnClickListener {
            handleSureClick()
        }
        // When the 60-second timer runs out, recording stops and onRecordFinished moves the dialog
        // to READY.
        timer.setOnFinishListener(object : TimerProgressBar.OnFinishListener {
            override fun onFinish() {
                recordPlayer.stopRecording()
            }
        })
    }

    // For request code 2, recording starts only if the results are non-empty and every one is
    // granted; the first denial shows a toast and returns.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2) {
            if (grantResults.isEmpty()) return
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToastRes(R.string.torecord_err_no_accessright)
                    return
                }
            }
            recordPlayer.startRecording()
        }
    }

    // ic_sure.tag is set by updateState: true in READY uploads, false in EDITING asks before
    // deleting, and a missing or non-Boolean tag does nothing.
    private fun handleSureClick() {
        ((ic_sure.tag as? Boolean)?.let {
            if (it) {
                uploadVoice()
            } else {
                fragmentManager?.let {
                    CommonAlertDialog.Builder()
                        .withTitle(getString(R.string.sure_delete))
                        .withContent(getString(R.string.sure_delete_voice_tips))
                        .withCancelCallback(
                            getString(R.string.btn_cancel),
                            {
                            })
                        .withConfirmCallback(getString(R.string.btn_sure), {
                            // Delete request; its result comes back through saveOrDeleteResult as
                            // 2.
                            viewModel.saveOrDeleteVoice(2)
                        }).build().show(it, CommonAlertDialog::class.java.name)
                }
            }
        })
    }

    // The same button starts, stops or plays depending on the current state.
    private fun handleStateAction() {
        when (state) {
            STATE_IDLE -> {
                PermissionUtils.requestAvPermissions(this@VoiceIntroductionDialog)
            }

            STATE_RECORDING -> {
                // A tap cannot end a recording shorter than 5 seconds; only the toast appears.
                if (recordPlayer.recordSeconds < 5) {
                    ToastUtil.showToastRes(R.string.record_time_short_tips)
                    return
                }
                recordPlayer.stopRecording()
            }
            STATE_PAUSED -> {
                updateState(STATE_FINISHED)
                recordPlayer.stopPlayback()
            }
            // A null url is played as an empty string.
            STATE_EDITING, STATE_READY, STATE_FINISHED -> {
                recordPlayer.play(voiceUrl ?: "")
            }
        }
    }

    // Does nothing without a path. Otherwise it shows the overlay, and the result arrives later as
    // an EventImgUpLoad on RxBus.
    private fun uploadVoice() {
        if (!voiceUrl.isNullOrEmpty()) {
            showUploadStatus(true)
            AppLifecycleTracker.uploadHandle?.uploadImage(voiceUrl!!, UpLoadImgBean(UpLoadImgBean.UPLOAD_VOICE_CARD))
        }
    }

    private fun updateState(state: Int) {
        this.state = state
        // The progress timer is visible only while recording.
        timer.setVisible(this.state == STATE_RECORDING, true)
        when (state) {
            STATE_IDLE -> {
                ic_sate.setImageResource(R.mipmap.voice_voice)
                tv_title.text = context?.getString(R.string.voice_record_title) ?: ""
                tv_voice_time.setVisible(false, true)
                ic_record.setVisible(false)
                ic_sure.setVisible(false)
            }

            STATE_RECORDING -> {
                ic_sate.setImageResource(R.mipmap.voice_recording)
                tv_title.text = context?.getString(R.string.voice_recording) ?: ""
                tv_voice_time.text = "00:00"
                tv_voice_time.setVisible(true)
                ic_record.setVisible(false)
                ic_sure.setVisible(false)
            }

            // PAUSED and FINISHED change only the icon and leave the other views as the previous
            // state left them.
            STATE_PAUSED -> {
                ic_sate.setImageResource(R.mipmap.voice_pause)
            }

            STATE_READY -> {
                tv_title.text = context?.getString(R.string.voice_click_to_listen) ?: ""
                // The tag tells handleSureClick whether confirm uploads or deletes.
                ic_sure.tag = true
                ic_sate.setImageResource(R.mipmap.voice_end)
                ic_sure.setImageResource(R.mipmap.voice_sure)
                tv_voice_time.setVisible(true)
                ic_record.setVisible(true)
                ic_sure.setVisible(true)
            }

            STATE_FINISHED -> {
                ic_sate.setImageResource(R.mipmap.voice_end)
            }

            STATE_EDITING -> {
                tv_title.text = context?.getString(R.string.voice_edit_voice) ?: ""
                ic_sure.tag = false
                ic_sate.setImageResource(R.mipmap.voice_end)
                ic_sure.setImageResource(R.mipmap.voice_delete)
                tv_voice_time.text = sf.format(duration * 1000)
                tv_voice_time.setVisible(true)
                ic_record.setVisible(true)
                ic_sure.setVisible(true)
            }
        }
    }

    // Releases the recorder and stops the timer; the timer is accessed with ?. because the
    // synthetic view may be null.
    override fun onDestroy() {
        super.onDestroy()
        recordPlayer.release()
        timer?.stop()
    }

    // Shows or hides the upload overlay, showing the spinner with the upload message.
    private fun showUploadStatus(show: Boolean) {
        if (show) {
            statuesView.showLoading(context?.getString(R.string.file_upload))
        } else {
            statuesView.stopLoading()
        }
        statue_root.setVisible(show)
    }

    // State values kept in state and used by updateState and handleStateAction.
    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_EDITING = 1
        private const val STATE_RECORDING = 2
        private const val STATE_READY = 3
        private const val STATE_PAUSED = 4
        private const val STATE_FINISHED = 5
    }
}
