package com.zaldanex.allclass.lib_voice_ui.room.component

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.web.WebMessageHub
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomActionInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomCatDogInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAnchorBroadcast
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventPendant
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomMsgReject

/**
 * A concrete subclass keeps the RoomActionInfo type argument at runtime, so Gson can use it when
 * deserializing.
 */
class RoomActionInfoTypeToken : TypeToken<RoomActionInfo>()


private class CatDogBattleClickListener constructor(
    private val catDogInfo: RoomCatDogInfo,
    private val roomView: RoomBasicModuleView,
    private val bubbleInfo: RoomCatDogInfo?,
    private val flag: Boolean,
    private val time: Long
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The event is tracked before routing, so the click is counted even if routing fails.
        PassportSDK.eventTracker().onEvent("cat_dog_battle")
        val act = roomView.activity
        val action = catDogInfo.action
        act?.let {
            // Throws if routeParser has not been set.
            AppContext.routeParser!!.parserRouteAction(it, action)
        }
    }
}

private class AnimationTextListener(private val textView: TextView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        textView.run {
            // The animated value is turned into text with toString, so a Float animator gives text
            // such as "1234.5" before it is formatted.
            animation.animatedValue.toString().run {
                setText(NumberFormatter.formatGroupedString(this))
            }
        }
    }
}

private object ToastValueObserver : Observer<Any?> {
    /**
     * A String is shown as text and an Int as a string resource id; null and other types show
     * nothing.
     */
    override fun onChanged(t: Any?) {
        (t as? String)?.run {
            ToastUtil.showToast(this)
        }
        (t as? Int)?.run {
            ToastUtil.showToastRes(this)
        }
    }
}

private object RoomMsgRejectHandler : (IMEventRoomMsgReject) -> Unit {
    private fun showRejectMessage(body: IMEventRoomMsgReject) {
        body.msg?.run {
            // A null or empty message shows no toast.
            if (isNotEmpty()) {
                ToastUtil.showToast(this)
            }
        }
    }

    override fun invoke(body: IMEventRoomMsgReject) {
        showRejectMessage(body)
    }

}

private object AnchorStateHandler : (IMEventAnchorBroadcast) -> Unit {
    private fun handleAnchorBroadcast(body: IMEventAnchorBroadcast) {
        val content = body.content
        val anchor: String? = content?.a
        // Only the pause and back actions show a toast; any other action, or null content, is
        // ignored.
        when (anchor) {
            SocketEvent.enmStateAction.enmActionAnchorPause.acion -> {
                ToastUtil.showToastRes(R.string.room_anchor_in_background)
            }
            SocketEvent.enmStateAction.enmActionAnchorBack.acion -> {
                ToastUtil.showToastRes(R.string.room_anchor_in_foreground)
            }
        }
    }

    override fun invoke(body: IMEventAnchorBroadcast) {
        handleAnchorBroadcast(body)
    }


}

private object PendantListHandler : (IMEventPendant) -> Unit {
    private fun handlePendantList(body: IMEventPendant) {
        // Each entry goes out as its own JSON message tagged with its msgType; a null list sends
        // nothing.
        body.list?.run {
            forEach {
                Gson().run {
                    (it?.run { toJson(it) } ?: toJson(Any())).also { strValue ->
                        WebMessageHub.sendTypedMessage(strValue, it.msgType)
                    }
                }
            }
        }

    }

    override fun invoke(body: IMEventPendant) {
        handlePendantList(body)
    }
}
