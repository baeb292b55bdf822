@file:JvmName("ViewExt")

package com.zaldanex.allclass.lib_common.misc

import android.content.Context
import android.view.View
import android.widget.ImageView

/**
 * Kotlin extension forms of ViewUtilsKt / AvatarViewUtilsKt / ActivityUtilsKt (the bodies stay there).
 */
fun View?.setVisible(isVisible: Boolean, invisible: Boolean = false) = ViewUtilsKt.setVisible(this, isVisible, invisible)

fun View?.isVisible(): Boolean = ViewUtilsKt.isVisible(this)

fun View?.visible(isVisible: Boolean) = setVisible(isVisible)

fun ImageView?.setGenderIcon(gender: Int) = AvatarViewUtilsKt.setGenderIcon(this, gender)

fun ImageView?.setAvatarRank(rank: Int) = AvatarViewUtilsKt.setAvatarRank(this, rank)

fun Context?.isActivityAlive(): Boolean = ActivityUtilsKt.isActivityAlive(this)

// JVM name apart from the extension form above, whose signature the default parameter would repeat
@JvmName("setViewVisible")
fun setVisible(view: View?, isVisible: Boolean, invisible: Boolean = false) = ViewUtilsKt.setVisible(view, isVisible, invisible)
