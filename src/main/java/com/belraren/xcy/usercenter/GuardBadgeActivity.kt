/*
 * Lets the user name a guard badge and pick one of five styles, then hands both to a confirmation
 * dialog. On creation the five badge views are tinted and loaded, and a tap moves a shared overlay
 * onto the chosen one. The selected view's position in the list becomes the style index. The
 * dialog writes the setting through the same activity-scoped GuardGroupViewModel. Its success
 * event closes this screen with RESULT_OK, while an error only shows a toast.
 */
package com.belraren.xcy.usercenter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.displayWidth
import com.zaldanex.allclass.lib_common.misc.truncateToWidth
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.GuardBadgeStyle
import com.belraren.xcy.R

class GuardBadgeActivity : BaseActivity() {

    /**
     * Scoped to this activity, so GuardBadgeConfirmDialog, which asks its activity's provider,
     * gets this same instance, and its result reaches the observers set up in onCreate.
     */
    private val viewModel: GuardGroupViewModel by lazy {
        ViewModelProvider(this).get(GuardGroupViewModel::class.java)
    }

    /**
     * The list order fixes each badge's style index, which feeds GuardBadgeStyle.fromType(index) here and
     * the styleIndex sent on submit, so reordering changes which style is saved.
     */
    private val badgeColorViews: ArrayList<SimpleDraweeView> by lazy {
        arrayListOf(
            findViewById(R.id.guard_badge_style_01),
            findViewById(R.id.guard_badge_style_02),
            findViewById(R.id.guard_badge_style_03),
            findViewById(R.id.guard_badge_style_04),
            findViewById(R.id.guard_badge_style_05)
        )
    }

    private fun initBadgeViews() {
        // mutate() gives each badge its own background state, so setting one badge's color does
        // not recolor other views that share the same drawable resource. The cast assumes the
        // background is a GradientDrawable.
        badgeColorViews.forEachIndexed { index, view ->
            (view.background.mutate() as GradientDrawable)
                .setColor(GuardBadgeStyle.fromType(index).alphaSolidColor(0.4F))
            ImageHelper.loadResource(view, GuardBadgeStyle.fromType(index).iconId)
            view.setOnClickListener {
                selectBadge(view)
            }
        }
        // Preselects the first style, so a submit without any tap sends style index 0.
        selectBadge(badgeColorViews[0])
    }

    private var selectedBadgeView: View? = null

    private fun selectBadge(view: View) {
        // Tapping the already selected badge does nothing.
        if (view != selectedBadgeView) {
            selectedBadgeView = view
            // Move the overlay onto the selected badge
            (findViewById<View>(R.id.guard_badge_overlay).layoutParams as? ConstraintLayout.LayoutParams)
                ?.apply {
                    // Constraining all four edges to the badge centres the overlay on it.
                    // Reassigning layoutParams below is what makes the view lay out again.
                    topToTop = view.id
                    bottomToBottom = view.id
                    startToStart = view.id
                    endToEnd = view.id
                }?.also {
                    findViewById<View>(R.id.guard_badge_overlay).layoutParams = it
                    findViewById<View>(R.id.guard_badge_overlay).setVisible(true)
                }
        }
    }

    private fun submitBadge() {
        findViewById<EditText>(R.id.guard_badge_title_edit).clearFocus()
        val name = findViewById<EditText>(R.id.guard_badge_title_edit).text.toString().trim()
        // Only whitespace counts as empty after trim, so a title of "  " shows the hint and
        // nothing is sent.
        if (name.isEmpty()) {
            ToastUtil.showToastRes(R.string.guard_badge_setup_title_hint)
            return
        }
        // indexOf yields the list position, for example 2 for the third badge. No selection, or a
        // view outside the list, gives -1, which is rejected below.
        val styleIndex = selectedBadgeView?.let { badgeColorViews.indexOf(it) } ?: -1
        if (styleIndex < 0) {
            ToastUtil.showToastRes(R.string.guard_badge_setup_style_prompt)
            return
        }
        GuardBadgeConfirmDialog(name, styleIndex).show(
            supportFragmentManager,
            GuardBadgeConfirmDialog::class.java.name
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guard_badge)
        showTitleBar(true)
        setTitle(R.string.guard_badge_setup)
        initBadgeViews()
        // The rule text uses plain newlines, which HTML would collapse, so each one becomes a <br
        // /> before parsing.
        findViewById<TextView>(R.id.guard_badge_setup_rule).text = Html.fromHtml(
            getString(R.string.guard_badge_setup_rules).replace("\n", "<br />")
        )
        findViewById<TextView>(R.id.guard_badge_setup_save).setOnClickListener {
            submitBadge()
        }
        findViewById<EditText>(R.id.guard_badge_title_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // Keep the title within a width of 6
                val width = text.displayWidth()
                // setText below fires this watcher again with the shortened text. setSelection
                // puts the cursor back at the end, because replacing the text moves it.
                if (width > 6) {
                    val newText = text.truncateToWidth(0, 6)
                    findViewById<EditText>(R.id.guard_badge_title_edit).setText(newText)
                    findViewById<EditText>(R.id.guard_badge_title_edit).setSelection(newText.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        viewModel.setGuardSuccess.observe(this, {
            ToastUtil.showToast(it)
            setResult(Activity.RESULT_OK)
            finish()
        })
        viewModel.setGuardError.observe(this, {
            ToastUtil.showToast(it)
        })
    }

}
