/*
 * Shows the current user's address list as a tabbed pager holding one tab, which lists the
 * accounts the user follows. The tab's fragment receives a CommonListData that asks for the follow
 * list of AuthSession.userId and marks the request as coming from the address list. The tab layout
 * then mirrors the pager's pages, and the back icon closes the screen.
 */
package com.belraren.xcy.im

import android.os.Bundle
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.c.FragmentTab
import com.zaldanex.allclass.lib_basecore.c.TabFragmentAdapter
import com.zaldanex.allclass.lib_common.AuthSession
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.MyRelationFragment
import com.belraren.xcy.usercenter.beans.CommonListData

class AddressActivity: BaseActivity() {

    override fun isOpenImmersive(): Boolean {
        return true
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_address)
        val items: ArrayList<FragmentTab> = ArrayList()

        //我的关注
        val title = getString(R.string.title_follow)
        val data = CommonListData()
        data.type = CommonListData.TYPE_FOLLOW
        data.pfid = AuthSession.userId
        data.fromAddressList = true
        items.add(FragmentTab(title,
            MyRelationFragment(data)))

        findViewById<ViewPager>(R.id.tabViewpager)
            .adapter = TabFragmentAdapter(supportFragmentManager, items)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.tabViewpager))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
    }
}
