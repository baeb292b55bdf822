/*
 * A dialog in which the user enters a count to exchange, with page details loaded through
 * BoxViewModel. onViewCreated wires the count field, the plus, minus, cancel and confirm buttons,
 * and observers on the view model's LiveData, then requests the exchange page. That page fills the
 * text views through showExchangeInfo, which can turn part of the content into a tappable link via
 * showContentWithLink. Confirm calls loadLastTickets, and when lastTickets emits, onExchange
 * receives its ticket value and the dialog closes. The constructor arguments exist only on the
 * instance, so the dialog closes itself when re-created from saved state.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ExchangePageBean
import kotlinx.android.synthetic.main.dialog_exchange_lottery.*

/**
 * desc: 兑换抽奖次数
 */
class BoxExchangeTicketDialog(var tickets: Long = 0L, var onExchange: (change: Int) -> Unit = {}) :
    BaseDialogFragment() {


    // Tapping the linked text passes the loaded page's action to the app's route parser; before
    // any page has loaded, or when its action is null, the tap does nothing.
    inner class ActionClickSpan(var context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val action = viewModel.exchangePage.value?.action ?: return
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                context,
                action
            )
        }

        /**
         * Keeps the default span drawing and forces an underline on the link text.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
        }
    }

    // Single shared observer that holds no reference to the fragment, so it can be attached to
    // each new view lifecycle.
    private object ErrorToastObserver : Observer<String> {
        override fun onChanged(t: String) {
            ToastUtil.showToast(t)
        }
    }

    // Created on first access and scoped to this fragment through ViewModelProvider(this).
    val viewModel: BoxViewModel by lazy {
        ViewModelProvider(this).get(BoxViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.dialog_exchange_lottery, container, false)
    }

    override fun onStart() {
        super.onStart()
        val screenWidth = ScreenUtils.getScreenWidth(context)
        // Centres the dialog at 90% of the screen width, e.g. 1080 px gives 972 px, with height
        // following the content.
        setCenterPopupAttr((screenWidth * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Re-created by the system after a restore, the dialog has lost its tickets and callback: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()

        // Shows zero until the exchange page supplies the real value.
        tv_food_count.text = resources.getString(R.string.last_cat_food, 0)
        tv_title.text = resources.getString(R.string.lottery_num, tickets)

        et_count.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Removes one leading zero and writes the trimmed text back. Because setText fires
            // this listener again, "007" becomes "07" and then "7", and a lone "0" becomes empty.
            // The cursor is then moved to the end.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val st = s.trim().toString()
                if (st.startsWith("0")) {
                    val replaceFirst = st.replaceFirst("0", "")
                    et_count.setText(replaceFirst)
                    et_count.setSelection(et_count.text.length)
                }
            }

        })

        // An empty field becomes 1; otherwise the value goes up by one, e.g. "5" becomes "6".
        ib_add.setOnClickListener {
            val tickets = et_count.text.trim().toString()
            if (tickets.isEmpty()) {
                et_count.setText("1")
            } else {
                et_count.setText("${tickets.toInt() + 1}")
            }
            et_count.setSelection(et_count.text.toString().length)
        }

        // Counts down but never below 1, e.g. "1" gives 0, which is raised back to 1. An empty
        // field also becomes 1.
        ib_minus.setOnClickListener {
            val tickets = et_count.text.trim().toString()
            if (tickets.isEmpty()) {
                et_count.setText("1")
            } else {
                var count = tickets.toInt() - 1
                if (count < 1) {
                    count = 1
                }
                et_count.setText("$count")
            }
            et_count.setSelection(et_count.text.toString().length)
        }

        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Only a positive count starts the exchange; an empty field shows a prompt toast instead.
        tv_confirm.setOnClickListener {
            val ticketNum = et_count.text.trim().toString()
            if (ticketNum.isNotEmpty() && ticketNum.toInt() > 0) {
                viewModel.loadLastTickets(ticketNum.toInt())
            } else {
                ToastUtil.showToast("请输入要兑换的数量")
            }
        }

        viewModel.exchangePage.observe(viewLifecycleOwner, Observer {
            showExchangeInfo(it)
        })
        viewModel.apiErrMsg.observe(viewLifecycleOwner, ErrorToastObserver)
        // Each emission hands its ticket value to the caller's callback and closes the dialog.
        viewModel.lastTickets.observe(viewLifecycleOwner, Observer {
            onExchange(it.ticket)
            ToastUtil.showToast("兑换成功")
            dismissAllowingStateLoss()
        })

        // The page request is sent only after every observer is attached.
        viewModel.loadExchangePage()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun showExchangeInfo(bean: ExchangePageBean) {
        tv_exchange_des.text = bean.exchangeDesc
        tv_food_count.text = resources.getString(R.string.last_cat_food, bean.catFood)
        tv_timeout.text = bean.expiredDesc

        // The action title is appended after the content, followed by two spaces that leave room
        // for the arrow image. For example, content "Rules: " with action "More" gives "Rules:
        // More  ".
        if (bean.actionTitle.isNotEmpty()) {
            val content = String.format("%s%s  ", bean.content, bean.actionTitle)
            showContentWithLink(content, bean.actionTitle)
        } else {
            tv_content.text = bean.content
        }
    }

    private fun showContentWithLink(content: String, action: String) {
        if (content.isEmpty()) return
        val spanStr = SpannableStringBuilder(content)
        if (action.isNotEmpty()) {
            // indexOf takes the first match, so if the action text also occurs inside the content,
            // the link lands on that earlier occurrence. In the example above, the span covers 7
            // to 11.
            val startIndex = content.indexOf(action)
            val endIndex = startIndex + action.length
            if (CommonUtils.isValidRange(spanStr.length, startIndex, endIndex)) {
                spanStr.setSpan(
                    ActionClickSpan(context!!),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spanStr.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.cl_e48b3d)),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The arrow replaces the character at endIndex + 1, which is the second trailing
                // space; in the example that is index 12.
                spanStr.setSpan(
                    ImageSpan(context!!, R.drawable.arrow, DynamicDrawableSpan.ALIGN_BASELINE),
                    endIndex + 1,
                    endIndex + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps. The block is skipped
        // when the view is null.
        tv_content?.apply {
            movementMethod = LinkMovementMethod.getInstance()
            text = spanStr
        }

    }
}
