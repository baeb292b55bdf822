/*
 * Builds a chat input bar around an edit text, with a send button, a mode toggle and a paged board
 * holding an emoji page and a face page, plus @-mentions, a weighted length limit and a send
 * cooldown. Keyboard height reports from KeyboardHeightDetector resize the board while the mode
 * icon is unselected. Typed text flows through a TextWatcher that enforces the length limit,
 * recolours mentions and enables or disables send. submit() hands trimmed text and the mention
 * list to the InputCallback, clears the bar and can start a countdown that keeps send locked. All
 * this state lives in this object and is set up once in init, and the view's detach releases the
 * detector and the countdown.
 */
package com.zaldanex.allclass.lib_common.views.input

import android.app.Activity
import android.text.Editable
import android.text.Selection
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.ChatAtInfo
import com.zaldanex.allclass.lib_common.callback.KeyboardHeightDetector
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.callback.KeyboardHeightListener
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.input.emoji.EmojiFragment
import com.zaldanex.allclass.lib_common.views.input.face.FaceBrowsePopup
import com.zaldanex.allclass.lib_common.views.input.face.InputFaceFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MultiInputViewImpl(private val itemView: View) : MultiInputView {
    private var listener: MultiInputView.InputCallback? = null
    enum class EmojiType { Emoji, Collect }
    /**
     * Cooldown length set by setInputMode; submit starts a countdown only when it is above zero.
     */
    private var countdownSeconds: Int = 0
    /**
     * True while a cooldown runs; submit refuses to send and the watcher keeps send disabled.
     */
    private var sendLocked: Boolean = false
    private var countdownTask: Disposable? = null

    /**
     * Last height applied to the board layout, so resizeBoard can tell whether anything changed.
     */
    private var boardHeight = 0
    private var facePopup: FaceBrowsePopup? = null
    private lateinit var keyboardHelper: KeyboardHeightDetector
    /**
     * Limit on the weighted length used by limitInputLength, where a code point above 255 counts
     * as 2; showMode replaces it.
     */
    private var maxInputLength = 60
    /**
     * Order matters: index 0 is the emoji page and index 1 the face page, matching the EmojiType
     * ordinals the pager and tabs use.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Mentions kept in the order they appear in the text, which refreshAtSpans relies on when it
     * searches forward.
     */
    private val atInfos = mutableListOf<ChatAtInfo>()

    init {
        keyboardHelper = KeyboardHeightDetector(itemView.context as Activity)
        observeKeyboard()
        initBoard()
    }

    override fun show() {
        // Focusing and opening the keyboard is delayed 150 ms, while the board reset below runs at
        // once.
        itemView.postDelayed({
            itemView.findViewById<View>(R.id.multi_input_edit).requestFocus()

            listener?.onClose()
            KeyboardUtils.showKeyboard(itemView.findViewById(R.id.multi_input_edit))
        }, 150)

        resizeBoard(0)
        itemView.findViewById<ImageView>(R.id.multi_input_mode).isSelected = false
        itemView.findViewById<View>(R.id.multi_board_mask).setVisible(true)
        // Clicking the collect tab moves the pager to the face page, which showFacePage then
        // refreshes.
        itemView.findViewById<ImageView>(R.id.multi_board_collect).callOnClick()
        showFacePage()

    }

    /**
     * 监听键盘高度，调整面板高度
     */
    private fun observeKeyboard() {
        keyboardHelper.setListener(object: KeyboardHeightListener{

            // Remembers the last reported height so repeated reports of the same value do nothing.
            var lastHeight: Int = 0
            override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
                if(height != lastHeight) {
                    lastHeight = height

                    val temp = if(height < 0) {
                        0
                    } else {
                        height
                    }

                    // The keyboard drives the board height only while the mode icon is unselected;
                    // onPageChanged fires only when resizeBoard actually changed the height.
                    if(!isBoardOpen() && resizeBoard(temp)) {
                        listener?.onPageChanged(temp)
                    }
                }
            }
        })

        // Posting defers starting the detector until the view's queue runs it, after init has
        // returned.
        itemView.post {
            keyboardHelper.show()
        }

    }

    override fun setInputMode(seconds: Int) {
        countdownSeconds = seconds
    }

    override fun clear() {
        // Setting empty text fires the text watcher before the mentions are dropped.
        itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).setText("")
        atInfos.clear()
        facePopup?.dismiss()
        // Disposing the countdown and unlocking here also lets submit clear an old cooldown before
        // starting a new one.
        countdownTask?.dispose()
        sendLocked = false
    }

    override fun dismiss() {
        // An open board has claimed space, so the callback is told the page height is now 0.
        if (isBoardOpen()) {
            listener?.onPageChanged(0)
        }
        itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).clearFocus()
        KeyboardUtils.hideKeyboard(itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit))
        facePopup?.dismiss()
    }


    /**
     * 输入框监听
     */
    private fun bindInputListeners() {

        itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).addTextChangedListener(
            object : TextWatcher {
                // cache holds the text before a change and temp the text after it; they are equal
                // when refreshAtSpans resets the same string with spans, which stops that reset
                // from refreshing again.
                private var cache = ""
                private var temp = ""
                override fun afterTextChanged(text: Editable?) {
                    // Send is enabled only when no cooldown runs and the trimmed text is
                    // non-empty, so text of only spaces leaves it disabled.
                    itemView.findViewById<ImageView>(R.id.multi_input_send).isEnabled = !sendLocked && text != null && text.trim().isNotEmpty()
                    if(cache != temp) {
                        refreshAtSpans()
                    }
                }

                override fun beforeTextChanged(text: CharSequence?,
                                               start: Int,
                                               before: Int,
                                               count: Int) {
                    cache = text.toString()
                }

                override fun onTextChanged(text: CharSequence?,
                                           start: Int,
                                           before: Int,
                                           count: Int) {
                    temp = text.toString()
                    // Truncating here calls setText, which runs this watcher again on the shorter
                    // text.
                    limitInputLength(text.toString())
                }
            }
        )

        itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit)
            .setOnEditorActionListener(object: TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean{
                    // The action counts as handled only when it is the send action and submit
                    // returned false, for example on empty text or during a cooldown; in any other
                    // case false is returned.
                    return actionId == EditorInfo.IME_ACTION_SEND && !submit()
                }
            })

        itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    itemView.findViewById<ImageView>(R.id.multi_input_mode).isSelected = false
                    toggleBoard()
                }
            }
        )
    }

    private fun isBoardOpen(): Boolean {
        // The selected state of the mode icon doubles as the flag that the board is open.
        return itemView.findViewById<ImageView>(R.id.multi_input_mode).isSelected
    }

    private fun showFacePage() {

        // Only refreshes when the face page exists at index 1.
        if (fragments.size >= 2) {
            val fragment = fragments[1]
            if (fragment is InputFaceFragment) {
                fragment.refreshFaces(true)
            }
        }
        updateVipText()
    }

    private fun resizeBoard(height: Int): Boolean {
        // Returns true only when the height differs from the last applied one; a height of 0 also
        // hides the layout through setVisible.
        if (boardHeight != height) {
            itemView.findViewById<ConstraintLayout>(R.id.multi_board_layout).layoutParams.height =
                height
            itemView.findViewById<ConstraintLayout>(R.id.multi_board_layout).requestLayout()
            boardHeight = height
            itemView.findViewById<ConstraintLayout>(R.id.multi_board_layout)
                .setVisible(boardHeight > 0)
            return true
        }
        return false
    }

    override fun showMode(maxLength: Int) {
        maxInputLength = maxLength
    }

    override val view: View
        get() = itemView

    override fun setCallback(callback: MultiInputView.InputCallback) {
        this.listener = callback
    }

    override fun insertAtInfo(info: ChatAtInfo) {
        // A mention equal to one already listed is ignored, so the text is not changed.
        if(atInfos.contains(info)){
            return
        }
        val index =
            Math.max(0, itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).selectionStart)
        val content = "@${info.nickname} "
        // The entry is added before the text is inserted. The insert fires the text watcher, and
        // refreshAtSpans can only colour a mention that is already in atInfos. It goes after the
        // mentions that start before the cursor, so atInfos keeps the order of the text.
        atInfos.add(atInfos.count { it.start < index }, info)
        itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).editableText.insert(index, content)
    }

    private fun bindVipAction(entity: ActionEntity?) {
        updateVipText()
        itemView.findViewById<TextView>(R.id.multi_board_vip).setOnClickListener {
            // Without an action entity the click does nothing.
            if (entity != null) {
                itemView.context?.let { context ->
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, entity)
                }
            }
        }
    }

    private fun updateVipText() {

        // The label is chosen from the session's VIP flag each time, so a change is picked up on
        // the next call.
        if (AuthSession.isVip) {
            itemView.findViewById<TextView>(R.id.multi_board_vip).setText(
                itemView.context.getString(
                    R.string.action_vip_renew
                )
            )
        } else {
            itemView.findViewById<TextView>(R.id.multi_board_vip).setText(
                itemView.context.getString(
                    R.string.action_vip_order
                )
            )
        }
    }


    private fun initBoard() {
        bindInputListeners()
        itemView.findViewById<ImageView>(R.id.multi_input_send).apply {
            itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).text.toString().run {
                // Send starts enabled only if the field already holds text.
                isEnabled = this.isNotEmpty()
            }
        }
        itemView.findViewById<ImageView>(R.id.multi_input_send).setOnClickListener {
            submit()
        }
        itemView.findViewById<ImageView>(R.id.multi_input_mode).setOnClickListener {
            it.isSelected = !it.isSelected
            toggleBoard()
        }
        itemView.findViewById<ImageView>(R.id.multi_input_picture).setOnClickListener {
            listener?.onClear()
        }
        // The first callback inserts the chosen text at the cursor; the second sends a DEL key
        // down and up to the edit text, so deletion goes through its normal key handling.
        val emoji_fragment = EmojiFragment({
            val editSelection = Math.max(0, itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).selectionStart)
            itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).editableText.insert(
                editSelection,
                it
            )
        }, {
            val event: KeyEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
            itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).onKeyDown(KeyEvent.KEYCODE_DEL, event)
            val event2: KeyEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
            itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).onKeyUp(KeyEvent.KEYCODE_DEL, event2)
        })
        // Face callbacks: the first sends a face straight to the InputCallback without touching
        // the field, the second opens a preview popup anchored to the pressed view and keeps it
        // for dismissal, the third wires the VIP button to an action.
        val face_fragment = InputFaceFragment({
            listener?.onTextInput(it)
        }, { view, name ->
            facePopup = FaceBrowsePopup(itemView.context, name).also { it.showAtAnchor(view) }
        }, {
            bindVipAction(it)
        })
        fragments.apply {
            // Cleared first so the list holds exactly these two pages in ordinal order.
            clear()
            add(emoji_fragment)
            add(face_fragment)
        }
        itemView.findViewById<ViewPager>(R.id.multi_board_pager).adapter =
            object : FragmentPagerAdapter((itemView.context as FragmentActivity).supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

            }
        itemView.findViewById<ViewPager>(R.id.multi_board_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Swiping keeps the tab icons in step with the pager.
            override fun onPageSelected(position: Int) {
                if (position == EmojiType.Emoji.ordinal) {
                    selectTab(EmojiType.Emoji)
                } else if (position == EmojiType.Collect.ordinal) {
                    selectTab(EmojiType.Collect)
                }
            }
        })
        itemView.findViewById<ImageView>(R.id.multi_board_emoji).setOnClickListener {
            selectTab(EmojiType.Emoji)

            itemView.findViewById<ViewPager>(R.id.multi_board_pager).setCurrentItem(EmojiType.Emoji.ordinal)
        }
        itemView.findViewById<ImageView>(R.id.multi_board_collect).setOnClickListener {
            selectTab(EmojiType.Collect)

            itemView.findViewById<ViewPager>(R.id.multi_board_pager).setCurrentItem(EmojiType.Collect.ordinal)
        }
        // The face page is the starting tab.
        itemView.findViewById<ImageView>(R.id.multi_board_collect).callOnClick()
        itemView.findViewById<TextView>(R.id.multi_board_send).setOnClickListener {
            submit()
        }

        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Leaving the window stops the keyboard detector and any cooldown and unlocks send.
            override fun onViewDetachedFromWindow(v: View) {
                keyboardHelper.dismissAndRelease()
                countdownTask?.dispose()
                sendLocked = false
            }

            override fun onViewAttachedToWindow(v: View) {

            }
        })

        itemView.setOnClickListener {
            listener?.onShow()
        }
    }

    /**
     * 切换键盘或弹出键盘
     */
    private fun toggleBoard() {

        // Closing hides the mask and the keyboard; opening shows the mask, focuses the field and
        // shows the keyboard.
        if (isBoardOpen()) {
            itemView.findViewById<View>(R.id.multi_board_mask).setVisible(false)
            KeyboardUtils.hideKeyboard(itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit))
        } else {
            itemView.findViewById<View>(R.id.multi_board_mask).setVisible(true)
            itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).requestFocus()
            KeyboardUtils.showKeyboard(itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit))
        }
    }

    /**
     * The emoji tab shows the board's send text and hides the VIP button; the collect tab does the
     * reverse.
     */
    private fun selectTab(type: EmojiType) {
        when (type) {
            EmojiType.Emoji -> {
                itemView.findViewById<ImageView>(R.id.multi_board_emoji).isSelected = true
                itemView.findViewById<ImageView>(R.id.multi_board_collect).isSelected = false

                itemView.findViewById<TextView>(R.id.multi_board_send).setVisible(true)
                itemView.findViewById<TextView>(R.id.multi_board_vip).setVisible(false)
            }
            EmojiType.Collect -> {
                itemView.findViewById<ImageView>(R.id.multi_board_collect).isSelected = true
                itemView.findViewById<ImageView>(R.id.multi_board_emoji).isSelected = false

                itemView.findViewById<TextView>(R.id.multi_board_send).setVisible(false)
                itemView.findViewById<TextView>(R.id.multi_board_vip).setVisible(true)
            }
            else -> {
            }
        }
    }


    private fun refreshAtSpans() {
        // With no mentions the text is left alone, so plain typing never calls setText.
        if(atInfos.isEmpty()){
            return
        }
        val content = itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).text.toString()
        val html = SpannableString(content)
        val lastInfo = mutableListOf<ChatAtInfo>()
        var segIndex = 0
        // Each mention is searched case-sensitively from the end of the previous match, so
        // repeated names map in order; for "@Ann hi @Bob" with [Ann, Bob], Ann matches at 0 and
        // the search for Bob starts after Ann's match.
        atInfos.forEach {atInfo ->
            val seg = "@${atInfo.nickname}"
            val index = content.indexOf(seg, segIndex, false)
            // A mention whose text was edited away is collected and removed after the loop, not
            // during it.
            if(index < 0){
                lastInfo.add(atInfo)
                return@forEach
            }
            atInfo.start = index
            atInfo.length = seg.length

            html.setSpan(
                ForegroundColorSpan(0xFFA37EFA.toInt()),
                atInfo.start, atInfo.end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            segIndex = atInfo.end
        }
        lastInfo.forEach {
            atInfos.remove(it)
        }

        // setText moves the cursor, so its position is saved before and restored after.
        val index =
            Math.max(0, itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).selectionStart)
        itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).setText(html)
        itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).setSelection(index);
    }


    /**
     * 发送文本消息
     */
    private fun submit(): Boolean {
        // During a cooldown nothing is sent and false is returned.
        if (sendLocked) return false

        val contentStr =
            itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).text.toString()
        val content = contentStr.trim()
        if (content.isEmpty()) {
            ToastUtil.showToastRes(R.string.content_warning_empty)
            return false
        }
        // The callback gets the trimmed text; clear() runs afterwards and empties the field and
        // the mention list.
        listener?.onOutputText(content, atInfos)

        clear()
        // clear() has just unlocked send, and the countdown locks it again straight away.
        if (countdownSeconds.toLong() > 0) {
            //更新按钮状态
            this.startCountdown(countdownSeconds.toLong())
        }
        return true
    }


    private fun limitInputLength(content: String?) {
        if(null == content || content.isEmpty()){
            return
        }
        var weightedLength = 0
        val max = content.length
        for (index in 0 until max) {
            // A low surrogate is skipped so a surrogate pair is counted once, through codePointAt
            // at its high surrogate.
            if (Character.isLowSurrogate(content[index])) continue
            val codePoint = content.codePointAt(index)
            if (codePoint > 255) {
                //非数字、英文字符
                weightedLength += 2
            } else {
                weightedLength++
            }

            // With limit 60, thirty code points above 255 give 60; the 31st at index 30 gives 62,
            // so the text is cut to its first 30 chars and the cursor moved to the end.
            if (weightedLength > maxInputLength && index > 0) {
                itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).setText(content.substring(0, index))
                itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).text?.run {
                    Selection.setSelection(this, this.length);
                }
                break
            }
        }
    }

    private fun startCountdown(seconds: Long) {
        countdownTask?.dispose()
        // Emits 0 through seconds, the first at once and then one per second; for 3 that is 0, 1,
        // 2, 3 at 0 to 3 seconds, so send unlocks after 3 seconds.
        countdownTask = Flowable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS, Schedulers.io())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        // The send button stays locked for every emitted value except seconds. When
                        // seconds arrives it unlocks, but it is enabled only if the trimmed text is
                        // non-empty.
                        sendLocked = !(null != t && t == seconds)
                        itemView.findViewById<ImageView>(R.id.multi_input_send).apply {
                            if(sendLocked) {
                                this.isEnabled = false
                            } else {
                                this.isEnabled = itemView.findViewById<AppCompatEditText>(R.id.multi_input_edit).text.toString().trim().isNotEmpty()
                            }
                        }
                    }
                })
    }
}
