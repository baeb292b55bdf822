/*
 * An immutable pair of start and end Points with data-class equality and copy.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path

import android.graphics.Point

data class PathPoint(val startPoint: Point, val endPoint: Point)
