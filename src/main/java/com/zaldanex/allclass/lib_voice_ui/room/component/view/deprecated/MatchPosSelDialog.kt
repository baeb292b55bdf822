/*
 * Shows a seat-selection dialog with the seats in a four-column grid. The inner adapter binds each
 * SeatPosInfo through its view holder. The flags anchorMode and userMode pick the title, whether
 * the description shows, the seat images, the tag text and what an avatar tap does. The host
 * changes the dialog through setSeats, selectUser, setSelectedUser and refreshAdapter. The adapter
 * exists only after onViewCreated, so before then setSeats just stores the list and the other
 * calls do nothing.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.deprecated

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.c.SpaceItemDecoration
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo

/**
 * When anchorMode is true it wins over userMode in every branch below, so the behaviour falls into
 * three cases: anchor, user-only, and neither.
 */
class MatchPosSelDialog(
    private var seats: List<SeatPosInfo>,
    private var anchorMode: Boolean,
    private var userMode: Boolean,
    private var selectedUserId: String,
    private var listener: MatchPosSelectListener
) : BaseDialogFragment() {
    /**
     * Stays null until onViewCreated, which is why each forwarding method below uses a safe call.
     */
    private var adapter: MatchPosAdapter? = null
    interface MatchPosSelectListener {
        fun onUserPicked(userId: String)
        /**
         * Only the anchor case calls this, passing the seat's userId as it is, which may be null.
         */
        fun onAnchorPicked(userId: String?)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_match_pos_sel, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Sizes the dialog to 80% of the screen width with its height wrapping the content, e.g. a
        // 1080 px wide screen gives 864 px.
        setCenterPopupAttr((ScreenUtils.getScreenWidth(context) * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.id_match_pos_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Picks the anchor title first, then the userMode title, and otherwise the default title.
        requireView().findViewById<TextView>(R.id.id_match_pos_title)
                .setText(resources.getString(if (anchorMode) R.string.voice_match_anchor_sel_title else if(userMode) R.string.voice_user_sel_state else  R.string.voice_match_user_sel_title))
        // The description is hidden only in the user-only case, where userMode is true and
        // anchorMode is false.
        requireView().findViewById<TextView>(R.id.id_match_pos_des).setVisible(anchorMode || !userMode )
        requireView().findViewById<TextView>(R.id.id_match_pos_des)
                .setText(if (anchorMode) R.string.voice_match_anchor_sel_des else R.string.voice_match_user_sel_des)
        // Makes a new adapter each time the view is built and fills it from the seats field, so
        // seats given to setSeats before the view existed still appear.
        adapter = MatchPosAdapter()
        requireView().findViewById<RecyclerView>(R.id.id_match_pos_list).apply {
            // Four columns, so eight seats fill two rows, with 12 dp spacing from the decoration.
            layoutManager = GridLayoutManager(this@MatchPosSelDialog.context, 4)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(SpaceItemDecoration(4, DensityUtils.dpToPx(12)))
            adapter = this@MatchPosSelDialog.adapter
        }.also { adapter?.setSeats(seats) }

    }

    fun isAnchorMode(): Boolean {
        return anchorMode
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    fun selectUser(userId: String?, pfid: String?) {
        adapter?.selectUser(userId, pfid)
    }

    /**
     * Only stores the id and does not redraw anything, so the host has to call refreshAdapter to
     * show the new selection.
     */
    fun setSelectedUser(userId: String) {
        selectedUserId = userId
    }

    fun setSeats(seatList: List<SeatPosInfo>) {
        seats = seatList
        adapter?.setSeats(seatList)
    }

    inner class MatchPosAdapter : RecyclerView.Adapter<MatchPosAdapter.MatchPosViewHolder>() {

        /**
         * Holds its own reference to the list, separate from the dialog's seats field, and is
         * filled only through setSeats.
         */
        private var seats: List<SeatPosInfo>? = null

        fun setSeats(seatList: List<SeatPosInfo>?) {
            seats = seatList
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return seats?.size ?: 0
        }

        override fun onCreateViewHolder(group: ViewGroup, i: Int): MatchPosAdapter.MatchPosViewHolder {
            return MatchPosViewHolder(LayoutInflater.from(group.context).inflate(R.layout.item_voice_match_pos, group, false))
        }

        override fun onBindViewHolder(holder: MatchPosAdapter.MatchPosViewHolder, i: Int) {
            // Skips binding when the position falls outside the current list.
            seats?.let {
                (if (i < it.size && i >= 0)  it else null)?.let { list ->
                    holder.bindSeat(list[i], i)
                }
            }
        }

        fun selectUser(userId: String?, pfid: String?) {
            seats?.let {
                // A null or empty userId makes the chain end, so no seat is marked.
                if (userId.isNullOrEmpty()) {
                   null
                }
                else{
                    it
                }
            }?.let { list ->
                list.size.let {
                    // Does not stop at the first match. Every seat whose user matches gets
                    // chooseStatus 1 and the given pfid, and is redrawn. Seats marked earlier keep
                    // their mark.
                    for (i in 0 until it) {
                       list[i]?.let { item ->
                           item.userInfo?.let {
                               (if (userId.equals(it.userId)) {
                                   it
                               } else {
                                   null
                               })?.let {
                                    it.chooseStatus = 1
                                   it.choosePfid = pfid
                                   notifyItemChanged(i)
                               }
                           }
                       }
                    }
                }
            }
        }

        /**
         * Returns the position of the first seat whose user id equals userId. Returns -1 for a
         * null list, an empty list, a null or empty userId, or no match.
         */
        private fun findSeatIndex(userId: String?): Int {
            seats?.let {
                if (it.isEmpty() || userId.isNullOrEmpty()) {
                    null
                }
                else{
                    it
                }
            }?.let { list ->
                list.size.let {
                    for (i in 0 until it) {
                        list[i]?.let { item ->
                            item.userInfo?.let {
                                (if (userId == it.userId) {
                                    it
                                } else {
                                    null
                                })?.let {
                                    return i
                                }
                            }
                        }
                    }
                }
            }
            return -1
        }

        inner class MatchPosViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var nameView: TextView = view.findViewById(R.id.id_voice_match_name)
            var indexView: TextView = view.findViewById(R.id.id_voice_match_index)
            var avatarView: SimpleDraweeView = view.findViewById(R.id.id_voice_match_head)
            var tagView: TextView = view.findViewById(R.id.id_voice_match_tag)

            fun bindSeat(info: SeatPosInfo?, i: Int) {
                // Seat numbers start at 1. Numbers 3, 4 and 7 upward use the male style and the
                // rest use the female style, e.g. i = 2 gives 3 (male) and i = 4 gives 5 (female).
                // Anchor mode shows the lock images instead.
                val index = i + 1
                if (index in 3..4 || index >= 7) {
                    nameView.setTextColor(0xFF62C8F0.toInt())
                    indexView.setBackgroundResource(R.drawable.shape_bg_circle_62c8f0)
                    avatarView.setActualImageResource(if (anchorMode) R.drawable.lock_voice_play_boy else R.drawable.seat_voice_play_boy)
                    nameView.setText(itemView.context.getString(R.string.male_position))
                } else {

                    nameView.setTextColor(0xFFFF8A9A.toInt())
                    indexView.setBackgroundResource(R.drawable.shape_bg_circle_ff668a)
                    avatarView.setActualImageResource(if (anchorMode) R.drawable.lock_voice_play_girl else R.drawable.seat_voice_play_girl)
                    nameView.setText(itemView.context.getString(R.string.female_position))

                }
                indexView.setText("$index")
                // An empty seat keeps these defaults, so no text or background is set and the tag
                // is hidden at the end.
                var tag: String? = null
                var tagRes: Int = 0

                // Clears any click handler left over from an earlier binding of this recycled
                // holder, so empty seats do nothing when tapped.
                avatarView.setOnClickListener(null)

                info?.userInfo?.let { val userInfo = it
                    ImageHelper.loadUrlToView(avatarView, it.avatarUrl)
                    var name = it.nickname ?: ""
                    // Cuts names longer than three characters, e.g. "Alexander" becomes "Ale...".
                    if(!TextUtils.isEmpty(name) && name.length>3){
                        name = "${name.substring(0,3)}..."
                    }
                    nameView.setText(name)
                    tag = ""
                    tagRes = R.drawable.shape_bg_match_pos_tag
                    // In anchor mode the tag is the user's corner mark. In userMode it shows the
                    // chosen or not-chosen text from chooseStatus. Otherwise it marks only the
                    // user equal to selectedUserId.
                    if (anchorMode) {
                        tag = it.cornerMark
                    } else if(userMode){
                        if(it.chooseStatus==1){
                            tag = getString(R.string.voice_match_user_selected)
                        }else{
                            tag = getString(R.string.voice_match_user_unselected)
                        }
                    }else {
                        tag =
                            if (selectedUserId.equals(it.userId)) itemView.context.getString(
                                R.string.voice_match_user_selected) else ""

                    }
                    // If no tag was set and the seat belongs to the logged-in user, shows the "my"
                    // label on its own background.
                    if(tag.isNullOrEmpty() && AuthSession.isCurrentUser(it.userId)){
                        tag = getString(R.string.string_my)
                        tagRes = R.drawable.shape_bg_match_pos_my
                    }

                    // In the user-only case a tap does nothing. In anchor mode it reports
                    // onAnchorPicked. Otherwise, tapping yourself shows a toast. Tapping another
                    // user sends their id, or "0" when that id already equals selectedUserId, so
                    // tapping the selected user again clears the selection.
                    avatarView.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            listener?.let {
                                ( if (userMode && !anchorMode) null else it)?.let {
                                    (if (anchorMode) {
                                        it.onAnchorPicked(userInfo.userId)
                                        null
                                    } else {
                                        if(AuthSession.isCurrentUser(userInfo.userId)){
                                            ToastUtil.showToast(getString(R.string.can_not_choose_self))
                                            null
                                        }else it
                                    })?.let {
                                        val data = userInfo.userId?:""
                                        it.onUserPicked(if(data==selectedUserId) {
                                            "0"
                                        }else data)
                                    }
                                }
                            }
                        }
                    })

                }

                tag?.let { tagView.setText(it) }
                // The background changes only for occupied seats, because tagRes stays 0 for empty
                // ones.
                if (tagRes != 0) {
                    tagView.setBackgroundResource(tagRes)
                }
                // The tag shows only when it has text and the seat has a non-empty user id.
                tagView.setVisible(!tag.isNullOrEmpty() && !info?.userInfo?.userId.isNullOrEmpty())
            }
        }
    }

    /**
     * Does no more than the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
