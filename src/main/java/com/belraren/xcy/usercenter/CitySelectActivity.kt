/*
 * Shows the cities of the province whose id arrives in the "province_id" extra, sorted by the
 * first letter of each name's pinyin, and reports the tapped city through RxBus. onCreate runs
 * initView before loading, because showCities fills the sortModels list that initView creates and
 * hands to the adapter. showCities turns the loaded cities into SortModel entries through
 * toSortModels, sorts them in place and refreshes the adapter. The side bar jumps to the first
 * entry for a touched letter. A tap looks the name up again in the kept city list to post its id
 * and name, then closes the screen.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.views.SideBar
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.CityInfoBean
import com.belraren.xcy.usercenter.beans.CityListLoader
import com.belraren.xcy.usercenter.beans.SortModel
import com.belraren.xcy.usercenter.beans.UICitySelectEvent
import com.belraren.xcy.usercenter.pinyin.CityPinyinHelper
import com.belraren.xcy.usercenter.pinyin.PinyinConverter
import com.belraren.xcy.usercenter.pinyin.SortModelComparator
import java.util.Collections
import java.util.Locale

/**
 * 城市选择器
 *
 */
class CitySelectActivity : BaseActivity() {

    /**
     * Its sections are looked up from the touched side bar letter's character code.
     */
    var adapter: SortListAdapter? = null
    private var pinyinManager: CityPinyinHelper? = null
    private var sortModels: ArrayList<SortModel>? = null//adapter 的data
    private var comparator: SortModelComparator? = null
    /**
     * Keeps the loaded cities so that a click, which only knows the display name, can recover the
     * city id.
     */
    private var cities: List<CityInfoBean> = arrayListOf()


    var pinyinConverter = PinyinConverter()

    private fun initView() {
        sortModels = ArrayList()
        adapter = SortListAdapter(this, sortModels)
        findViewById<ListView>(R.id.sortListView).adapter = adapter
        pinyinManager = CityPinyinHelper.getInstance()

        comparator = SortModelComparator()
        findViewById<SideBar>(R.id.sidrbar).setTextView(findViewById<TextView>(R.id.dialog))

        //设置右侧触摸监听
        findViewById<SideBar>(R.id.sidrbar).setOnTouchingLetterChangedListener { s ->
            //该字母首次出现的位置
            val position = adapter!!.getPositionForSection(s[0].code)
            // -1 means no entry has that letter, so the list stays where it is.
            if (position != -1) {
                findViewById<ListView>(R.id.sortListView).setSelection(position)
            }
        }

        findViewById<ListView>(R.id.sortListView).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val item = adapter?.getItem(position)
                    if (item == null) return
                    // The lookup is by name, so if two cities share a name, findCity decides which
                    // one is used; when none is found the event carries an empty id.
                    val cityInfoBean = CityInfoBean.findCity(cities, item.name)
                    RxBus.post(UICitySelectEvent(cityInfoBean?.getId()?:"", item.name))
                    finish()
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_select)
        setTitle("城市选择")
        val proviceId = intent.getStringExtra("province_id")
        initView()
        // A null result from the loader leaves the list empty but still shown.
        CityListLoader.get().getProCityListData(proviceId)
            ?.let { showCities(it) }
    }

    /**
     * 展示城市列表
     *
     * @param data city列表
     */
    private fun showCities(data: List<CityInfoBean>) {
        data.let {
            cities = data
            val cityNames = arrayOfNulls<String>(data.size)
            for (i in 0 until data.size) {
                cityNames[i] = data[i].getName()
            }
            // New entries are appended, so calling this twice would list each city twice.
            sortModels?.addAll(toSortModels(data))
            // 根据a-z进行排序源数据
            Collections.sort(sortModels, comparator)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns one entry per city with a usable first letter: an empty name is skipped, and an
     * empty pinyin result is logged and dropped. Only the name's first character is converted.
     */
    private fun toSortModels(cityNames: List<CityInfoBean>): ArrayList<SortModel> {
        val filterDateList = ArrayList<SortModel>()
        val size = cityNames.size
        for (i in 0 until size) {
            val cityInfo = cityNames[i]
            val sortModel = SortModel()
            var pinyin: String?
            val cityName = cityInfo.getName()
            if (TextUtils.isEmpty(cityName)) continue
            if (cityName.isNotEmpty()) {
                // These three names get a fixed pinyin instead of the converter's result, so "长沙市"
                // gives "chang" and is filed under "C".
                when (cityName) {
                    "重庆市" -> pinyin = "chong"
                    "长沙市" -> pinyin = "chang"
                    "长春市" -> pinyin = "chang"
                    else -> pinyin = pinyinConverter.convert(cityName.substring(0, 1))
                }
                if (!TextUtils.isEmpty(pinyin)) {
                    sortModel.name = cityName
                    // For example, a conversion "bei" gives "B"; a first character that is not A–Z
                    // after uppercasing files the city under "#".
                    val firstWordPY = pinyin!!.substring(0, 1).uppercase(Locale.getDefault())
                    if (firstWordPY.matches("[A-Z]".toRegex())) {
                        sortModel.sortLetters = firstWordPY.uppercase(Locale.getDefault())
                    } else {
                        sortModel.sortLetters = "#"
                    }

                    filterDateList.add(sortModel)
                } else {
                    Log.d("citypicker_log", "null,cityName:-> $cityName       pinyin:-> $pinyin")
                }
            }
        }

        return filterDateList
    }
}
