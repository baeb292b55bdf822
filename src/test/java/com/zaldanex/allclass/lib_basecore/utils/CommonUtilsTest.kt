/*
 * Checks how `CommonUtils.getConstellation` maps a "yyyy-MM-dd" birthday to a sign name from the
 * app's resources. May 20 and May 25 fall on either side of a sign boundary, December 31 falls in
 * the sign that spans the new year, and a date without a day is expected back unchanged.
 */
package com.zaldanex.allclass.lib_basecore.utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun constellationFollowsTheDayBoundOfTheMonth() {
        assertEquals("双子座", CommonUtils.getConstellation(context, "2000-05-25"))
        assertEquals("金牛座", CommonUtils.getConstellation(context, "2000-05-20"))
        assertEquals("摩羯座", CommonUtils.getConstellation(context, "1999-12-31"))
        // A birthday without its day is shown as given.
        assertEquals("2000-05", CommonUtils.getConstellation(context, "2000-05"))
    }
}
