/*
 * Lets the user search a list of cities by Chinese name or pinyin and sends back the chosen city
 * over RxBus. onCreate calls initViews and then loadCities. loadCities turns the loader's cities
 * into SortModel entries and sorts them with the comparator. Each text change then filters those
 * entries into a fresh list, sorts it and hands it to the adapter. Tapping a row posts a
 * UICitySelectEvent and closes the screen; initViews must run before loadCities because it creates
 * the sortModels list that loadCities fills.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.ListView
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.CityInfoBean
import com.belraren.xcy.usercenter.beans.CityListLoader
import com.belraren.xcy.usercenter.beans.SortModel
import com.belraren.xcy.usercenter.beans.UICitySelectEvent
import com.belraren.xcy.usercenter.pinyin.CityPinyinHelper
import com.belraren.xcy.usercenter.pinyin.PinyinConverter
import com.belraren.xcy.usercenter.pinyin.SortModelComparator
import java.util.Collections

class SearchCityActivity : BaseActivity() {

    var adapter: SortListAdapter? = null
    private var pinyinHelper: CityPinyinHelper? = null
    private var sortModels: ArrayList<SortModel>? = null
    private var comparator: SortModelComparator? = null
    /**
     * Holds the raw city beans so a tapped row's name can be mapped back to its id.
     */
    private var cityInfos: List<CityInfoBean> = ArrayList()

    private fun initViews() {
        sortModels = ArrayList<SortModel>()
        // The adapter starts with an empty list, so nothing is shown until the user types a match.
        adapter = SortListAdapter(this, ArrayList<SortModel>(), false)
        findViewById<ListView>(R.id.sortListView).adapter = adapter
        pinyinHelper = CityPinyinHelper.Companion.getInstance()
        comparator = SortModelComparator()
        findViewById<ListView>(R.id.sortListView).setOnItemClickListener { _, _, position, _ ->
            adapter?.getItem(position)?.run {
                // The id comes from looking up the row's name in cityInfos; when findCity returns
                // null the event carries an empty id alongside the name.
                RxBus.post(UICitySelectEvent(CityInfoBean.findCity(cityInfos, name)?.getId() ?: "", name))
                finish()
            }
        }

        findViewById<DelEditText>(R.id.activity_search_content_et).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filterCities(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    var pinyinMapper: PinyinConverter = PinyinConverter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_search)
        initViews()
        loadCities(CityListLoader.get().getCityListData())

    }

    private fun filterCities(filterStr: String) {
         kotlin.run {
            // When sortModels is null, return@run leaves the filter without touching the adapter.
            val filterDateList = sortModels?:return@run
            val emptyList = ArrayList<SortModel>()
            // An empty query skips the loop and leaves emptyList empty, so clearing the field
            // blanks the results instead of listing every city.
            if (!TextUtils.isEmpty(filterStr)) {
                emptyList.clear()
                for (sortModel in filterDateList) {
                    val name = sortModel.name
                    // A city matches if the query appears anywhere in its name or is a prefix of
                    // its pinyin under any reading of its characters. The pinyin match is case-sensitive.
                    if (name.contains(filterStr) || pinyinMapper.startsWith(name, filterStr)) {
                        emptyList.add(sortModel)
                    }
                }
            }

            // 根据a-z进行排序
            Collections.sort(emptyList, comparator)
            // The adapter receives a new list each time rather than a filtered view of sortModels.
            adapter?.updateList(emptyList)

        }
    }

    /**
     * 为了对字符进行排序
     *
     * @param cities
     */
    private fun buildSortModels(cities: List<CityInfoBean?>): ArrayList<SortModel> {
        val sortModels = ArrayList<SortModel>()
        for (i in cities.indices) {
            val cityInfo = cities[i]
            if (cityInfo != null) {
                val sortModel = SortModel()
                val cityName = cityInfo.getName()
                if (!TextUtils.isEmpty(cityName) && cityName.isNotEmpty()) {
                    // 多音字开头的城市单独指定拼音
                    val sortString: String? = when (cityName) {
                        "重庆市" -> "chong"
                        "长沙市", "长春市" -> "chang"
                        else -> pinyinMapper.convert(cityName.substring(0, 1))
                    }
                    // Cities whose pinyin comes back empty are only logged and never enter
                    // sortModels, so a search cannot find them.
                    if (!TextUtils.isEmpty(sortString)) {
                        sortModel.name = cityName
                        // Only the first pinyin character is used; for example "长沙市" maps to
                        // "chang", which gives the section letter "C".
                        val firstLetter = sortString!!.substring(0, 1).toUpperCase()
                        sortModel.sortLetters =
                            if (Regex("[A-Z]").matches(firstLetter)) firstLetter.toUpperCase() else "#"
                        sortModels.add(sortModel)
                    } else {
                        Log.d("citypicker_log", "null,cityName:-> $cityName       pinyin:-> $sortString")
                    }
                }
            }
        }
        return sortModels
    }

    /**
     * 保存城市数据并生成排序后的列表数据
     *
     * @param cities
     */
    private fun loadCities(cities: List<CityInfoBean>) {
        cityInfos = cities
        val args = arrayOfNulls<String>(cities.size)
        for (i in args.indices) {
            args[i] = cities[i].getName()
        }
        // New entries are appended to what sortModels already holds, and the list is then
        // re-sorted in place.
        sortModels?.addAll(buildSortModels(cities))
        // 根据a-z进行排序源数据
        Collections.sort(sortModels , comparator)
    }
}
