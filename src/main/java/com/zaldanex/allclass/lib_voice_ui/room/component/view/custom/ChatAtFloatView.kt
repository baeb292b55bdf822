/*
 * Adds chat bubbles, built from a RoomChatEntity, as wrap-content children of this FrameLayout, so
 * they overlap at the default position. Each bubble is removed by a 30-second Rx timer, or on tap
 * after the caller's callback runs. Every timer goes into compositeDisposable. clearAll, which
 * also runs on detach from the window, disposes the timers and removes all bubbles.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import com.zaldanex.allclass.lib_common.misc.dp
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomChatEntity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ChatAtFloatView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	/**
	 * Holds each bubble's timer. clear() disposes them but still lets later appends add new ones.
	 */
	val compositeDisposable = CompositeDisposable()
	fun appendChatMessage(entity: RoomChatEntity, function: () -> Unit) {

		val view = AppCompatTextView(context).apply {
			val verPadding = 8.dp()
			val horPadding = 12.dp()
			setPadding(horPadding, verPadding, horPadding, verPadding)
			setLineSpacing(2f.dp(), 1f)
			setBackgroundResource(R.drawable.bg_chat_content)
		}

		val richTextUIItems = mutableListOf<RichTextUIItem>()
		val nicknameItems = mutableListOf<RichTextUIItem>()
		val gradeItems = mutableListOf<RichTextUIItem>()
		// type 3 items are dropped, type 1 items go after the rest
		entity.title.orEmpty()
			.filter { it.type != 3 }
			.forEach { if (it.type == 1) nicknameItems.add(it) else gradeItems.add(it) }

		// Final order: grade items, nickname items, a ": " item, then the content. Example: title
		// [type 1 "Ann", type 2 "Lv5", type 3 X] gives "Lv5", "Ann", ": ", content.
		richTextUIItems += gradeItems
		richTextUIItems += nicknameItems
		richTextUIItems += RichTextUIItem().also { it.type = 1; it.text = ": " }
		richTextUIItems += entity.content.orEmpty()

		view.setRichTextList(richTextUIItems)
		(view.background.mutate() as GradientDrawable).apply {
			setStroke(1.dp(), 0xFFB3B9FF.toInt())
			setColor(0xF358466B.toInt())
			cornerRadius = 12f.dp()
		}
		addView(view, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

		// The timer runs on the io scheduler, and its result is observed on the main thread, so
		// removeView runs on the UI thread.
		val disposable = Completable.timer(30, TimeUnit.SECONDS)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe {
				removeView(view)
			}
		// A tap runs the callback, removes the bubble and disposes its timer, so the timer never
		// fires for a bubble that is already gone.
		view.setOnClickListener {
			function()
			removeView(view)
			disposable.takeIf { !it.isDisposed }?.dispose()
		}
		compositeDisposable.add(disposable)
	}

	fun clearAll() {
		compositeDisposable.clear()
		removeAllViews()
	}

	/**
	 * Disposes any pending timers, so none of them fires after the view has left the window.
	 */
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		clearAll()
	}
}
