package com.belraren.xcy

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** A user's taps and typing on the app's screens; a tap's screens and dialogs are shown before the next. */
fun Activity.click(id: Int) = findViewById<View>(id).tap()

fun View.tap() {
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** The right-hand text of a settings row (MineListButtonView). */
fun Activity.rowValue(row: Int): String =
    findViewById<View>(row).findViewById<TextView>(R.id.tvRightText).text.toString()
