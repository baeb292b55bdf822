/*
 * Binds room users into rows whose buttons invite, kick out, hug or accept users for the mic, and
 * passes each choice to a UserManageCallback. updateData replaces the whole list together with a
 * mode string. Matching that string against "guard", "user" or "apply" decides which widgets each
 * row shows. For a user not on the mic, a click starts a 60-second cooldown stored on the item
 * itself as inviteClickTimestamp. Later binds turn that timestamp into an RxJava interval that
 * counts seconds on the button and resets it when done. The running subscription lives in the
 * button's tag, so the next bind of a recycled row can dispose it first.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.misc.setRichTextList
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserInfo

import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_user_manage.view.*

import java.util.concurrent.TimeUnit

class UserManageAdapter(
    private val canManage: Boolean,
    private val hugEnabled: Boolean,
    private val callback: UserManageCallback
) : RecyclerView.Adapter<UserManageAdapter.UserManageViewHolder>() {
    /**
     * Null entries are allowed and are rendered as hidden rows rather than removed.
     */
    private val users: MutableList<ManageUserInfo?> = ArrayList()

    /**
     * Compared only against the literal strings below; any other value, including the empty
     * default, gets the consumption line and the non-apply buttons.
     */
    var mode: String? = ""
    var position: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserManageViewHolder {
        return UserManageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_manage, parent, false)
        )
    }

    private val isGuardMode: Boolean
        get() = mode == "guard"

    private val isUserMode: Boolean
        get() = mode == "user"

    private val isApplyMode: Boolean
        get() = mode == "apply"

    override fun getItemCount(): Int {
        return users.size
    }

    /**
     * Clears and refills the list, then refreshes every row, so a new mode applies to all visible
     * items at once.
     */
    fun updateData(data: List<ManageUserInfo?>, mode: String?, position: Int) {
        this.mode = mode
        this.position = position
        users.clear()
        users.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserManageViewHolder, index: Int) {
        val info = users[index]
        // A null entry keeps its slot, and its index still counts toward the numbering of later
        // rows.
        if (info == null) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE
        val resources = holder.itemView.context
        holder.itemView.run {
            val showIndex = index + 1
            // Numbering is one-based and zero-padded below 10, so index 0 shows 01 and index 11
            // shows 12.
            user_order.text = String.format(if (showIndex < 10) "0%d" else "%d", showIndex)
            ImageHelper.loadUrl(user_avatar, info.avatarUrl)
            ImageHelper.loadUrl(avatar_frame, info.avatarFrame)
            user_avatar.tag = info
            user_name.text = info.nickname ?: ""
            userIcon.setRichTextList(info.iconLabels, true)
            boss_apply.setVisible(info.bossApply == 1)
            // The button look is reset first because a recycled row may still carry colors from an
            // earlier bind.
            accept_user.delegate.setStrokeColor(0xFFE5E5E5.toInt())
            accept_user.delegate.setSolidColor(Color.TRANSPARENT)
            accept_user.setTextColor(0xFF666666.toInt())
            // Stop a countdown still running from an earlier bind
            accept_user.getTag()?.let { (it as? Disposable)?.takeIf { it.isDisposed == false } }
                ?.dispose()
            if (this@UserManageAdapter.isGuardMode) {
                guard_remind_days.setVisible(true)
                guard_remind_days.text = resources.getString(R.string.room_guard_remind_days,
                    info.remindDays)
            } else {
                guard_remind_days.setVisible(false)
                llConsume.setVisible(true)
                consume.text = NumberFormatter.formatLargeCount(info.consume.toLong())
            }

            // Apply mode swaps the manage entry for a delete-application button and makes the main
            // button accept the request.
            if (this@UserManageAdapter.isApplyMode) {
                manage_user.setVisible(false)
                delete_apply.setVisible(true)
                accept_user.setText(R.string.accept_rtc)
            } else {
                manage_user.setVisible(canManage)
                delete_apply.setVisible(false)
                // Label priority is hug mode first, then kick-out for users already on the mic,
                // then either the cooldown or invite.
                if (hugEnabled) {
                    accept_user.setText(R.string.hug_mic)
                } else if(info.isInMic == 1) {
                    accept_user.setText(R.string.kickout_rtc)
                } else {
                    val now = System.currentTimeMillis()
                    // Invite still on cooldown: show the seconds left
                    if (info.inviteClickTimestamp > now) {
                        // Whole seconds left, e.g. 45500 ms ahead gives 45, so the button shows
                        // 45s after the first second and 1s last, then resets. Under one second
                        // gives 0, so take(0) completes at once and the invite label returns.
                        startCountdown(accept_user, ((info.inviteClickTimestamp - now) / 1000).toInt())
                        accept_user.delegate.setSolidColor(Color.TRANSPARENT)
                        accept_user.delegate.setStrokeColor(0xFFE5E5E5.toInt())
                        accept_user.setTextColor(0xFF666666.toInt())
                    } else {
                        accept_user.setText(R.string.invite_rtc)

                    }
                }
            }

            // The lambda captures this bind's info, so a click acts on the user shown in the row
            // at that time.
            accept_user.setOnClickListener(FunctionClickListener{
                if (this@UserManageAdapter.isApplyMode) {
                    callback.onAcceptApply(info, info.bossApply == 1)
                } else {
                    if (hugEnabled) {
                        showOptionDialog(it.context, info)
                    } else {
                        val now = System.currentTimeMillis()
                        if (info.isInMic == 0) {
                            if (info.inviteClickTimestamp > now) {
                                // Invite still on cooldown
                                return@FunctionClickListener
                            }
                            // Sets the cooldown to 60 seconds from now. The full refresh rebinds
                            // the row into the countdown branch before the callback is told, and
                            // later clicks return early until it expires.
                            info.inviteClickTimestamp = now + 60 * 1000
                            notifyDataSetChanged()
                            callback.onInviteMic(info, false)
                        } else {
                            callback.onKickoutMic(info, false)
                        }
                    }
                }
            })
            manage_user.setOnClickListener{
                callback.onManageUser(info)
            }

            delete_apply.setOnClickListener {
                // Here mode is the adapter property read at click time, not a value captured when
                // the row was bound.
                callback.onDeleteApply(info, mode)
            }

            holder.itemView.setOnClickListener {
                callback.onUserClick(info)
            }
        }
    }

    /**
     * Builds a two-item menu: one for the regular mic slot and one for the boss seat. The boolean
     * passed to the callback tells the two apart.
     */
    private fun showOptionDialog(context: Context, info: ManageUserInfo) {
        val options = arrayListOf<OptionSelectEntity>()
        options.add(OptionSelectEntity(context.getString(if(info.isInMic == 1) R.string.kickout_rtc else R.string.invite_rtc), menuBlock = {
            if (info.isInMic == 1) {
                callback.onKickoutMic(info, false)
            } else {
                callback.onInviteMic(info, false)
            }
        }))
        options.add(OptionSelectEntity(context.getString(if (info.inOnMicBoss == 1)R.string.hug_down_boss_seat else R.string.hug_up_boss_seat), menuBlock = {
            if (info.inOnMicBoss == 1) {
                callback.onKickoutMic(info, true)
            } else {
                callback.onInviteMic(info, true)
            }
        }))
        // The dialog needs a FragmentManager, so nothing is shown when the row's context is not a
        // FragmentActivity.
        if (context is FragmentActivity) {
            OptionSelectDialog.OptionSelectBuilder().withItems(options)
                .build().show(context.supportFragmentManager, OptionSelectDialog::class.java.name)
        }
    }

    private fun startCountdown(view: RoundTextView, duration: Int) {
        // Emits 0, 1, 2 and so on once a second, starting after one second. Delivery happens on
        // the main thread, and take ends the stream after duration ticks. The Disposable stays in
        // the tag so the next bind can stop it.
        view.tag = Observable.interval(1L, 1L, TimeUnit.SECONDS)
            .take(duration.toLong())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(ResetButtonAction(view))
            .subscribe(CountdownConsumer(duration, view))
    }

    /**
     * Holds nothing extra; rows reach their widgets through the synthetic accessors on itemView.
     */
    class UserManageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
