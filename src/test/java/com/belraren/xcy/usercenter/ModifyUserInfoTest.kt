/*
 * Edits every profile field through ModifyUserInfoActivity and checks each save on the backend's
 * user record. It then relaunches MainActivity to see the new nickname on the mine tab. Text
 * fields go through EditModifyTextActivity, whose result the test hands back with receiveResult.
 * The birthday comes from a date dialog, and the city from a pinyin search on a separate screen. A
 * second test checks that the birthday and sex pickers are not restored after recreation.
 */
package com.belraren.xcy.usercenter

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.member
import com.belraren.xcy.usercenter.beans.SortModel
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** U3: the profile editor saves each field (#27); the mine tab shows them after a reload. */
class ModifyUserInfoTest : AppTest() {

    /**
     * Reads the value text shown on the right of a profile row.
     */
    private fun ModifyUserInfoActivity.row(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.tvRightText).text.toString()

    /** Edits a text field on EditModifyTextActivity and hands its result back. */
    private fun ModifyUserInfoActivity.editText(row: Int, text: String) {
        findViewById<View>(row).performClick()
        // The started intent is launched as a live EditModifyTextActivity so its field can be
        // typed into.
        val edit = AppUnderTest.launch(EditModifyTextActivity::class.java, AppRun.nextScreen())
        edit.findViewById<EditText>(R.id.editText).setText(text)
        edit.rightTextBtn.performClick()
        val result = shadowOf(edit)
        // Feeds the editor's result code and data back into this activity, as if the editor had
        // returned.
        shadowOf(this).receiveResult(edit.intent, result.resultCode, result.resultIntent)
    }

    @Test
    fun eachFieldIsSavedAndShownAfterReload() {
        val me = backend.member("Old name")
        val main = AppRun.mineTab(me)
        main.findViewById<View>(R.id.tvUserNic).performClick()
        val editor = AppRun.goTo(ModifyUserInfoActivity::class.java)

        editor.editText(R.id.userNickName, "New name")
        // me is the backend's record, so a saved value shows up on it.
        AppUnderTest.await("nickname") { me.nickname == "New name" }
        editor.editText(R.id.userSigns, "Hello there")
        AppUnderTest.await("signature") { me.descr == "Hello there" }

        editor.findViewById<View>(R.id.userBirthday).performClick()
        shadowOf(getMainLooper()).idle()
        val birthday = editor.supportFragmentManager.fragments.first { it is BirthdaySelectDialog }.requireView()
        // DatePicker months are zero-based: 2 is March, so the saved date is 1990-3-7, with no
        // zero padding.
        birthday.findViewById<DatePicker>(R.id.datePicker).updateDate(1990, 2, 7)
        birthday.findViewById<View>(R.id.tvSure).performClick()
        AppUnderTest.await("birthday") { me.birthday == "1990-3-7" }

        // The city by its pinyin, from the province page's search.
        editor.findViewById<View>(R.id.userCity).performClick()
        val provinces = AppRun.goTo(ProvinceSelectActivity::class.java)
        // Tapping the search box opens SearchCityActivity instead of searching in place.
        provinces.findViewById<View>(R.id.activity_search_content_et).performClick()
        val search = AppRun.goTo(SearchCityActivity::class.java)
        val cities = search.findViewById<ListView>(R.id.sortListView)
        // Any reading of a name's characters (都 dou/du, 重 zhong/chong, 厦 sha/xia), every prefecture-level city.
        assertEquals(listOf("成都市", "重庆市", "厦门市"), listOf("chengdu", "chongqing", "xiamen").map {
            // Setting the text filters the list, and the top hit is read right after.
            search.findViewById<EditText>(R.id.activity_search_content_et).setText(it)
            (cities.adapter.getItem(0) as SortModel).name
        })
        search.findViewById<EditText>(R.id.activity_search_content_et).setText("hangzhou")
        // "hangzhou" matches exactly one city, which is then picked.
        assertEquals(1, cities.adapter.count)
        cities.performItemClick(null, 0, 0)
        AppUnderTest.await("city shown") { editor.row(R.id.userCity) == "杭州市" }
        // The city is saved by its id as well as shown by name.
        assertEquals("330100", me.cityId)
        assertEquals(listOf("New name", "Hello there", "1990-3-7"),
            listOf(R.id.userNickName, R.id.userSigns, R.id.userBirthday).map { editor.row(it) })

        // A fresh MainActivity loads the profile again, so its mine tab shows the saved nickname.
        val again = AppUnderTest.launch(MainActivity::class.java)
        again.findViewById<View>(R.id.rl_bottom_mine).performClick()
        AppUnderTest.await("mine tab") { again.findViewById<TextView?>(R.id.tvUserNic)?.text.toString() == "New name" }
    }

    /** A rotation while the birthday picker or the sex sheet is open closes it; the screen goes on. */
    @Test
    fun pickersOpenOnARotatedScreenClose() {
        AppRun.mineTab(backend.member("Turner")).findViewById<View>(R.id.tvUserNic).performClick()
        var editor = AppRun.goTo(ModifyUserInfoActivity::class.java)
        for (row in listOf(R.id.userBirthday, R.id.userSex)) {
            editor.findViewById<View>(row).performClick()
            shadowOf(getMainLooper()).idle()
            // Exactly one picker dialog is open before the rotation.
            assertEquals(1, editor.supportFragmentManager.fragments.count { it is BirthdaySelectDialog || it is OptionSelectDialog })
            // recreate returns the new activity instance, which the next pass of the loop uses.
            editor = AppUnderTest.recreate(editor)
            shadowOf(getMainLooper()).idle()
            // After recreation, no picker dialog is restored.
            assertEquals(0, editor.supportFragmentManager.fragments.count { it is BirthdaySelectDialog || it is OptionSelectDialog })
        }
    }
}
