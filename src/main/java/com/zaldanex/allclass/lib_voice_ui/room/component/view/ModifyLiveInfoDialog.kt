/*
 * Lets the host edit a live room's cover, title and tag in a dialog. onViewCreated wires the
 * clicks, listens on RxBus for cover upload results and observes two view model streams, then
 * calls ensureRoomSetup. When setup completes, bindAnchorInfo fills the current cover and title
 * and builds one radio button per tag from the history. The fields liveCover and tagId hold the
 * working values, set both by binding and by user actions. submit checks them and calls
 * modifyLive; a successful result posts UIEventModifyLiveINfo and closes the dialog.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.misc.dpInt
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventModifyLiveINfo
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel

import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.dialog_modify_live_info.*

internal class ModifyLiveInfoDialog (moduleView: RoomHostModuleView? = null) : BaseDialogFragment() {

    // The module view supplies both the view model store and the factory
    private val viewModel by lazy {
        ViewModelProvider(moduleView!!.modelStore() as ViewModelStore, moduleView).get(RoomHostViewModel::class.java)
    }

    // Created lazily in onViewCreated and released in onDestroy, which sets it back to null so a
    // later onViewCreated creates a new one.
    private var disposables: CompositeDisposable? = null
    // Empty means no cover yet, and submit refuses to send while it stays empty.
    private var liveCover = ""
    private var tagId: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_modify_live_info, container, false)
    }

    override fun onStart() {
        super.onStart()
        setCenterPopupAttr(-1, -1)
        // Pans the window when the keyboard opens so the title field stays in view.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping outside the inputs hides the keyboard opened by the title field.
        rootView.setOnClickListener {
            KeyboardUtils.hideKeyboard(live_title)
        }

        iv_close.setOnClickListener {
            dismissAllowingStateLoss()
        }

        live_cover.setOnClickListener {
            activity?.let { AlbumUtils.showImageSourceDialog(it, UpLoadImgBean("cover")) }
        }

        btn_sure.setOnClickListener {
            submit()
        }


        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        disposables?.add(RxBus.subscribe(EventImgUpLoad::class) {
            if (!it.url.isNullOrEmpty()) {
                liveCover = it.url!!
                live_cover.setImageURI(it.url)
            }
            // Shown either way: a failure toast when the event has no URL, otherwise a success
            // toast.
            ToastUtil.showToast(resources.getString(if (it.url.isNullOrEmpty()) R.string.upload_cover_fail else R.string.upload_cover_succeed))
        })

        viewModel.getModifyCompleted().observe(this, Observer {
            // Runs on both success and failure, so the loading state started in submit always
            // ends.
            btn_sure.stopLoading()
            if (it) {
                RxBus.post(UIEventModifyLiveINfo())
                dismissAllowingStateLoss()
            }
        })

        viewModel.getSetupCompleted().observe(this, Observer {
            // Reads roomAnchorInfo only after setup signals completion, so the view binds filled
            // data.
            bindAnchorInfo(viewModel.roomAnchorInfo)
        })

        viewModel.ensureRoomSetup()
    }

    private fun bindAnchorInfo(anchorInfo: RoomAnchorInfo?) {
        anchorInfo?.roomInfo?.let {
            // A null server cover becomes "", which keeps submit's empty check working.
            liveCover = it.liveCover ?: ""
            live_cover.setImageURI(it.liveCover)
            live_title.setText(it.liveTitle ?: "")
        }

        anchorInfo?.tagHistory?.run {
            tagList?.takeIf { it.isNotEmpty() }?.let { list ->
                val count = list.size
                for (i in 0 until count) {
                    val tagName = list[i].tagName
                    val tagId = list[i].tagId
                    val tagButton = createTagButton(tagName, tagId)
                    // Inserting at index i keeps the buttons in history order.
                    torecord_topic_content.addView(tagButton, i, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }

            // The qualifier writes the dialog's field; inside run, the bare name looks at the
            // receiver's members first.
            this@ModifyLiveInfoDialog.tagId = tagId
            tagId?.takeIf { it.isNotEmpty() }?.let {
                // Works because each button's id is its tag id as an integer: history tag "7"
                // gives a button with id 7, and check(7) selects it.
                torecord_topic_content.check(Integer.parseInt(it))
            }
        }

    }

    private fun createTagButton(tagName: String?, tagId: String?): RadioButton {
        val rb = RadioButton(context)
        rb.setTextColor(context?.resources?.getColorStateList(R.color.voice_record_tag_text_selector))
        rb.setBackgroundResource(R.drawable.voice_record_selector_tag)
        rb.gravity = Gravity.CENTER
        rb.setSingleLine(true)
        rb.textSize = 12f
        rb.ellipsize = TextUtils.TruncateAt.END
        // Tags without an id get view id 0.
        rb.id = tagId?.toInt() ?: 0
        context?.let {
            rb.setButtonDrawable(ColorDrawable(ContextCompat.getColor(it, R.color.cl_0d0d0d_10)))
        }
        val paddingY = 5.dpInt
        val paddingX = 10.dpInt
        rb.setPadding(paddingX, paddingY, paddingX, paddingY)
        rb.text = tagName
        // The string id is also kept as the view tag, so the click handler can read it back
        // without turning the int view id into a string.
        rb.tag = tagId
        rb.setOnClickListener {
            if (it is RadioButton) {
                this.tagId = it.tag as String
            }
        }
        return rb
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear drops the RxBus subscription so upload events stop reaching the dialog's views.
        disposables?.clear()
        disposables?.dispose()
        disposables = null
    }

    private fun submit() {
        // Checks run in order, cover, then title, then tag; the first that fails shows its toast
        // and stops.
        if (liveCover.isEmpty()) {
            ToastUtil.showToastRes(R.string.prepare_live_cover_empty_tips)
            return
        }
        val title = live_title.text.toString().trim()
        if (title.isEmpty()) {
            ToastUtil.showToast(resources.getString(R.string.please_input_live_title))
            return
        }

        if (tagId.isNullOrEmpty()) {
            ToastUtil.showToast(resources.getString(R.string.please_select_tag_id))
            return
        }
        // Disabled again by the modify-completed observer once the request returns.
        btn_sure.startLoading()
        viewModel.modifyLive(viewModel.anchorUserId, viewModel.liveId, tagId ?: "", liveCover, title)

    }
}
