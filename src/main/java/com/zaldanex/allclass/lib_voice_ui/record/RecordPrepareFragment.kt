/*
 * Sets up a room before recording starts: the screen lets the user pick a cover, a title, a topic,
 * a room template and a share target, then asks the view model to prepare the room. Setup data
 * arrives as JSON in the arguments and is parsed into prepareInfo. bindRoomInfo draws the screen
 * from that data. Topic buttons and the template dialog write the user's choices back into
 * prepareInfo or into the template view's tag, and startRecord reads them from there. When the
 * view model reports the created room, the result is passed to the onRoomCreated callback.
 */
package com.zaldanex.allclass.lib_voice_ui.record

import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.beans.EveryoneTalkingBean
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.view.ShareNoticeView

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Random
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_record_prepare.*

class RecordPrepareFragment(private val onRoomCreated: (Bundle) -> Unit = {}) :
    Fragment(R.layout.fragment_record_prepare) {
    // SHARE_NONE matches the starting value of shareType, so the screen begins with no share
    // target chosen.
    companion object Factory {
        const val SHARE_NONE = 0
        const val SHARE_WECHAT = 1
        const val SHARE_FRIEND = 2

        /**
         * The callback goes through the constructor. The params become the arguments and should
         * carry the setup JSON under "key_room_prepare_info".
         */
        fun newInstance(params: Bundle?, onRoomCreated: (Bundle) -> Unit): RecordPrepareFragment {
            return RecordPrepareFragment(onRoomCreated).apply {
                arguments = params
            }
        }
    }
    private var shareNotice: ShareNoticeView? = null
    // Holds one of the SHARE_ constants and is changed only through selectShare.
    private var shareType: Int = 0
    // Created on first use and scoped to this fragment through the given Factory.
    val viewModel: RecordPrepareViewModel by lazy {
        ViewModelProvider(this, RecordPrepareViewModel.Companion.Factory()).get(RecordPrepareViewModel::class.java)
    }
    private var prepareInfo: RoomPrepareInfo? = null
    // Pending auto-hide of the share notice. It is kept so that a newer notice or a manual hide
    // can cancel the older countdown.
    private var hideTimer: Disposable? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is missing or the JSON is malformed, prepareInfo stays null. Every later
        // prepareInfo?. step then does nothing, including binding, random titles and the start
        // checks.
        prepareInfo = arguments?.getString("key_room_prepare_info")?.let {
            try {
                Gson().fromJson<RoomPrepareInfo>(it, RoomPrepareInfoType().type)
            } catch (e: java.lang.Exception) {
                null
            }
        }
        // A tap on the empty area of the screen closes the keyboard opened for the title field.
        torecord_rootview.setOnClickListener {
            KeyboardUtils.hideKeyboard(torecord_title)
        }
        torecord_start.setOnClickListener {
            startRecord()
        }
        torecord_close_btn.setOnClickListener {
            activity?.finish()
        }
        talking_list.setOnItemClickListener { item ->
            if (item is TextView) {
                val text = item.text.toString()
                torecord_title.setText(text)
                // Titles longer than 20 characters are set without moving the selection.
                if (text.length <= 20) {
                    torecord_title.setSelection(text.length)
                }
            }
        }
        iv_title_random.setOnClickListener {
            prepareInfo?.let { info ->
                pickRandomTitle(info.titlePool)
            }
        }
        torecord_cover.setOnClickListener {
            activity?.let { act ->
                AlbumUtils.showImageSourceDialog(act, UpLoadImgBean("cover"))
            }
        }
        social_friend.setOnClickListener {
            selectShare(SHARE_FRIEND)
        }
        social_wechat.setOnClickListener {
            selectShare(SHARE_WECHAT)
        }
        // Binding must run before the share setup so that the topic buttons and the title exist
        // when the screen appears.
        bindRoomInfo()
        refreshShareEnabled()
        // The notice container starts fully transparent, so the fade-in in showShareNotice is what
        // makes it visible.
        shareNotice = context?.let {
            ShareNoticeView(it, 1)
        }.also {
            torecord_share_notice.removeAllViews()
            torecord_share_notice.addView(it)
            torecord_share_notice.alpha = 0f
        }
        refreshShareEnabled()
        // shareType starts at SHARE_NONE, so this first call selects the SHARE_WECHAT target
        // instead of toggling it off.
        selectWechat()
        observeViewModel()
    }

    private fun refreshShareEnabled() {
        // Both share targets depend on the same installed package, so they are enabled or disabled
        // together.
        var weixinAvailable = CommonUtils.isAppInstalled(context, CommonUtils.weChatPackageName)
        social_wechat.isEnabled = weixinAvailable
        social_friend.isEnabled = weixinAvailable
    }

    private fun hideShareNotice() {
        // Fades from the current alpha to 0 over one second. It also cancels any pending timer so
        // an earlier countdown cannot fire later.
        ObjectAnimator.ofFloat(torecord_share_notice, "alpha", 0f).apply {
            duration = 1000
            start()
        }
        hideTimer?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun showShareNotice() {
        // The fade always restarts from alpha 0, even if the notice is already showing.
        ObjectAnimator.ofFloat(torecord_share_notice, "alpha", 0f, 1f).apply {
            duration = 1000
            start()
        }
    }

    private fun selectWechat() {
        selectShare(SHARE_WECHAT)
    }

    private fun observeViewModel() {
        // The subscription is added to the view model's compositeDisposable, so it is disposed
        // along with the view model's other subscriptions.
        RxBus.subscribe(EventImgUpLoad::class) {
            // Only a non-empty url replaces the cover. The toast below still reports failure when
            // the url is null or empty.
            it.url?.takeIf { url -> url.isNotEmpty() }?.run {
                prepareInfo?.liveCover = this
                torecord_cover.setImageURI(this)
                change_cover_tips.setVisible(!this.isNullOrEmpty())
            }
            ToastUtil.showToast(resources.getString(if (it.url.isNullOrEmpty()) R.string.upload_cover_fail else R.string.upload_cover_succeed))
        }.let {
            viewModel.compositeDisposable?.add(it)
        }
        // On success the spinner stops. The room info is then given the tag list and tag id from
        // prepareInfo, wrapped in a Bundle and marked as created by this user before it goes to
        // the callback.
        viewModel.getRoomAnchorLiveData().observe(viewLifecycleOwner, Observer { info ->
            torecord_start.stopLoading()
            onRoomCreated.invoke(Bundle().apply {
                info.tagHistory.tagList = prepareInfo?.roomTagList?.toMutableList()
                info.tagHistory.tagId = prepareInfo?.tagId
                putSerializable("key_room_anchor_info", info)
                putBoolean("key_room_creator", true)
            })

        })
        // On an API error only the spinner is stopped, so the user can press start again.
        viewModel.apiErrMsg.observe(viewLifecycleOwner, Observer {
            torecord_start.stopLoading()
        })
    }

    private fun startRecord() {
        // If prepareInfo is null, this cover check is skipped entirely.
        prepareInfo?.takeIf { it.liveCover.isNullOrEmpty() }?.let {
            ToastUtil.showToastRes(R.string.prepare_live_cover_empty_tips)
            return
        }
        val title = torecord_title.text.toString().trim()
        if (title.isBlank()) {
            ToastUtil.showToastRes(R.string.prepare_add_title)
            return
        }
        // The tag is set by bindRoomInfo or by TemplateClickListener. If it is not an Int, for
        // example before any template was bound, template 1 is used.
        var templateId = tv_select_room_style.tag as? Int ?: 1
        // Only a tag id that is present but empty stops here. A null tagId passes this check.
        prepareInfo?.tagId?.takeIf { it.isEmpty() }?.let {
            ToastUtil.showToastRes(R.string.prepare_select_topic)
            return
        }
        torecord_start.startLoading()
        viewModel.prepareRoom(
            prepareInfo?.tagId ?: "",
            0,
            title,
            prepareInfo?.liveCover ?: "",
            "",
            "",
            templateId
        )
    }

    // The button id is the tag id parsed as an integer. This lets bindRoomInfo call
    // check(tagId.toInt()) to select the matching button.
    private fun createTopicButton(name: String?, rawId: String?): RadioButton {
        return (RadioButton(context)).also { button ->
            button.setTextColor(context?.resources?.getColorStateList(R.color.voice_record_tag_text_selector))
            button.setBackgroundResource(R.drawable.voice_record_selector_tag)
            button.gravity = Gravity.CENTER
            button.setSingleLine(true)
            button.textSize = 12f
            button.ellipsize = TextUtils.TruncateAt.END
            button.id = rawId?.toInt() ?: 0
            context?.let { button.buttonDrawable = ColorDrawable(ContextCompat.getColor(it, R.color.cl_0d0d0d_10)) }
            DensityUtils.run {
                dip2px(5).also {
                    val paddingH = dip2px(10)
                    button.setPadding(paddingH, it, paddingH, it)
                }
            }
            button.text = name
            button.tag = rawId
            // A tap copies the button's text and tag id into prepareInfo, and startRecord later
            // reads them from there.
            button.setOnClickListener { btn ->
                prepareInfo?.also {
                    if (btn is RadioButton) {
                        it.topicName = btn.text.toString()
                        it.tagId = btn.tag as String
                    }
                }
            }
        }
    }

    private fun bindRoomInfo() {
        prepareInfo?.apply {
            ImageHelper.loadUrlDefaultSize(
                torecord_cover,
                liveCover
            )
            // Buttons are inserted at index i, so they keep the order of roomTagList.
            roomTagList?.run {
                if (this.isNotEmpty()) {
                    val count = this.size
                    for (i in 0 until count) {
                        torecord_topic_content.addView(
                            createTopicButton(
                                this[i].tagName,
                                this[i].tagId
                            ), i, ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                    }
                }
            }
            // A stored tag id preselects the topic button whose id equals that number.
            tagId?.run {
                if (this.isNotEmpty()) {
                    torecord_topic_content.check(this.toInt())
                }
            }
            torecord_topic_content.setVisible(!roomTagList.isNullOrEmpty())
            change_cover_tips.setVisible(!liveCover.isNullOrEmpty())
            // By default the first owned template is used. Its id goes into the view's tag, and
            // startRecord reads it from there.
            if (!roomTemplateOwn.isNullOrEmpty()) {
                tv_select_room_style.apply {
                    text = roomTemplateOwn?.get(0)?.name
                    tag = roomTemplateOwn?.get(0)?.id
                }
            }
            tv_select_room_style.setOnClickListener(
                TemplateClickListener(this, this@RecordPrepareFragment)
            )
            // A random title fills the field first. The same pool then feeds the scrolling
            // suggestion list, and tapping a suggestion copies its text into the title field.
            pickRandomTitle(titlePool)
            if (!titlePool.isNullOrEmpty()) {
                talking_list.setmListMsg(titlePool!!)
                talking_list.fillSlots()
            }

            pushText?.apply {
                torecord_description.setText(this)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The suggestion list is stopped and the auto-hide timer is cancelled so neither of them
        // touches views after they are gone.
        talking_list.stopAll()
        hideTimer?.dispose()
    }

    override fun onPause() {
        super.onPause()
        // The suggestion list is reset on pause and resumed in onResume.
        talking_list.reset()
    }


    override fun onResume() {
        super.onResume()
        talking_list.resume()
    }

    private fun pickRandomTitle(titlePool: List<EveryoneTalkingBean>?) {
        if (!titlePool.isNullOrEmpty()) {
            val size = titlePool.size
            // nextInt(size) returns an index from 0 to size-1; for a pool of 3 it returns 0, 1 or
            // 2. An entry with a null title leaves the field as it is.
            val rndIndex = Random().nextInt(size)
            titlePool[rndIndex].title?.also {
                torecord_title.setText(it)
                if (it.length <= 20) {
                    torecord_title.setSelection(it.length)
                }
            }
        }
    }

    // Choosing the already selected share type again clears the selection.
    private fun selectShare(shareType: Int) {
        // Example: with shareType at SHARE_WECHAT (1), selectShare(1) turns the selection off
        // (SHARE_NONE), while selectShare(2) switches it to SHARE_FRIEND.
        val likeType = if (this.shareType == shareType) SHARE_NONE else shareType
        this.shareType = likeType
        when (likeType) {
            SHARE_WECHAT -> {
                social_wechat.isSelected = true
                social_friend.isSelected = false
                showNoticeAt(social_wechat, this.shareType)
                // The choice is saved under a per-user key, so each user keeps their own setting.
                VoiceSettings.putValue(
                    context,
                    VoiceSettings.appendUserSuffix("prepare_live_share"),
                    "wechat")
            }
            SHARE_FRIEND -> {
                social_wechat.isSelected = false
                social_friend.isSelected = true
                showNoticeAt(social_friend, this.shareType)

                VoiceSettings.putValue(context,
                    VoiceSettings.appendUserSuffix("prepare_live_share"),
                    "we-monents")
            }
            else -> {
                social_wechat.isSelected = false
                social_friend.isSelected = false
                hideShareNotice()
                VoiceSettings.putValue(context,
                    VoiceSettings.appendUserSuffix("prepare_live_share"),
                    "")
            }
        }
    }

    // Shows the share notice under the anchor and hides it again after three seconds.
    private fun showNoticeAt(anchor: View, shareType: Int) {
        // Posting waits until the anchor is laid out, so getLocationOnScreen returns real
        // coordinates. Only the x coordinate is used.
        anchor.post {
            val pos = IntArray(2)
            anchor.getLocationOnScreen(pos)
            val x = pos[0]
            shareNotice?.showAt(x, shareType)
            showShareNotice()
            // Any earlier countdown is cancelled, so picking a target again restarts the three
            // seconds.
            hideTimer?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            // The timer runs on the io scheduler, but the hide runs on the main thread because it
            // animates a view.
            hideTimer = Completable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    hideShareNotice()
                }

        }
    }
}
