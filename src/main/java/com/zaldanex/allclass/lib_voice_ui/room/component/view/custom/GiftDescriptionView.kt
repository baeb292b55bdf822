/*
 * Fills the gift name, description and upgrade progress from a RoomGiftInfo, and hides the whole
 * view when giftId is not positive.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo
import kotlinx.android.synthetic.main.view_gift_description.view.*

class GiftDescriptionView(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

	init {
		inflate(context, R.layout.view_gift_description, this)
	}

	fun bindGiftInfo(info: RoomGiftInfo) {
		setVisible(info.giftId > 0)
		// When giftId is not positive, the view is hidden and the fields keep the previous gift's
		// values.
		info.takeIf { it.giftId > 0 }?.also {
			tvGiftName.text = it.giftName
			// A null or empty description falls back to the placeholder string.
			if (it.giftDesc.isNullOrEmpty()) {
				tvDescription.text = resources.getString(R.string.this_gift_no_desc)
			} else {
				tvDescription.text = it.giftDesc
			}
			// A total of 0 or less shows the max-level text. Otherwise progress and total fill the
			// format string, and the result is parsed as HTML. Example: progress 3, total 10.
			it.upgradeProgressInfo?.also { p ->
				tvProgress.text = if (p.total <= 0) Html.fromHtml(resources.getString(R.string.upgrade_progress_max))
				else Html.fromHtml(resources.getString(R.string.upgrade_progress, p.progress, p.total))
			}
			// Hidden when there is no progress info, so the previous gift's progress text is not
			// shown.
			tvProgress.setVisible(it.upgradeProgressInfo != null)
		}
	}
}
