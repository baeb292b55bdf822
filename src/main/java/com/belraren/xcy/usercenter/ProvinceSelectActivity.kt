/*
 * Shows a province list sorted by the first pinyin letter of each name. The user can jump to a
 * letter, open the city list for a tapped province, or pick the located city. onCreate starts
 * location, builds the views, then fills sortModels from the loader's province data. sortAdapter
 * is built over that same list, so sorting it in place and notifying the adapter refreshes the
 * screen. Tapping the location text posts a UICitySelectEvent, and this screen's own subscription
 * to that event finishes it; the subscription is disposed in onDestroy.
 */
package com.belraren.xcy.usercenter

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.util.LocationUtils
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.CityInfoBean
import com.belraren.xcy.usercenter.beans.CityListLoader
import com.belraren.xcy.usercenter.beans.SortModel
import com.belraren.xcy.usercenter.beans.UICitySelectEvent
import com.belraren.xcy.usercenter.pinyin.CityPinyinHelper
import com.belraren.xcy.usercenter.pinyin.PinyinConverter
import com.belraren.xcy.usercenter.pinyin.SortModelComparator
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_province_select.*
import java.util.ArrayList
import java.util.Collections

class ProvinceSelectActivity: BaseActivity() {


    /**
     * Built in initViews over sortModels, so it must exist before setCityData notifies it.
     */
    var sortAdapter: SortListAdapter? = null
    private var pinyinUtil: CityPinyinHelper? = null
    private val sortModels = ArrayList<SortModel>()
    private lateinit var sortComparator: SortModelComparator
    /**
     * Written only by the location success callback, and it may become null there; the location
     * click handler ignores both null and empty.
     */
    var currentCity: String? = ""

    var disposables = CompositeDisposable()

    /**
     * Holds the province beans behind sortModels, so a tapped name can be mapped back to its id.
     */
    private var cityList: List<CityInfoBean> = ArrayList()

    var pinyinConverter = PinyinConverter()

    private fun initViews() {
        sortModels.clear()
        sortAdapter = SortListAdapter(this, sortModels)
        sortListView.adapter = sortAdapter
        pinyinUtil = CityPinyinHelper.getInstance()
        sortComparator = SortModelComparator()

        sidrbar.setTextView(dialog)

        // s[0].code is the touched letter's char code; -1 means no entry uses that letter, so the
        // list is not scrolled.
        sidrbar.setOnTouchingLetterChangedListener { s ->
            //该字母首次出现的位置
            val position = sortAdapter!!.getPositionForSection(s[0].code)
            if (position != -1) {
                sortListView.setSelection(position)
            }
        }

        //listview条目点击事件
        sortListView.setOnItemClickListener { _, _, position, _ ->
            val item = sortAdapter?.getItem(position) ?: return@setOnItemClickListener
            val city_bean =
                CityInfoBean.findCity(cityList, item.name)
            val intent = Intent(this@ProvinceSelectActivity, CitySelectActivity::class.java)
            intent.putExtra("province_id",city_bean?.getId())
            startActivity(intent)
        }
        activity_search_content_et.setOnClickListener {
            val intent =
                Intent(this@ProvinceSelectActivity, SearchCityActivity::class.java)
            startActivity(intent)
        }
    }

    private fun startLocation(){
        LocationUtils.getInstance().let { locationUtils ->
            if (locationUtils.requestLocationPermission(this)) {
                // Both callbacks go through runOnUiThread, so the field and the view are updated
                // on the main thread.
                locationUtils.requestAddress(object : LocationUtils.LocationCallback {
                    override fun onSuccess(addressInfo: String?) {
                        runOnUiThread {
                            currentCity = addressInfo
                            tv_location.text = addressInfo
                        }
                    }

                    override fun onError(errorMessage: String?) {
                        runOnUiThread {
                            tv_location.text = "无法定位当前城市"
                        }
                    }
                })
            }
        }
    }

    override fun addListener() {
        super.addListener()
        tv_location.setOnClickListener {
            if (currentCity==null||currentCity!!.isEmpty()){
                return@setOnClickListener
            }
            // Searches the full city list rather than the province list, so a located city name
            // resolves to its own id; if nothing matches, nothing is posted.
            CityInfoBean.findCity(CityListLoader.get().getCityListData(), currentCity!!)?.also {
                RxBus.post(UICitySelectEvent(it.getId(), currentCity!!))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_province_select)
        setTitle("省市选择")
        startLocation()
        initViews()
        setCityData(CityListLoader.get().proListData)
        // Any UICitySelectEvent posted to RxBus closes this activity, including the one posted by
        // the location click.
        disposables.add(
            RxBus.subscribe(UICitySelectEvent::class) {
                finish()
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        LocationUtils.getInstance().stopLocationUpdates()
        disposables.dispose()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 200 is handled. An empty grant array, which Android delivers when the
        // request is interrupted, is treated as denied.
        if (requestCode == 200) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation()
            } else {
                tv_location.text = "无法定位当前城市"
            }
        }
    }

   private fun filterCities(filterStr: String) {
        // With an empty filter, sortModels itself is sorted in place and handed to the adapter.
        // Otherwise a name is kept if it contains the filter or its pinyin starts with it.
        var filterDateList = sortModels
        val filterList = ArrayList<SortModel>()
        if (!TextUtils.isEmpty(filterStr)) {
            filterList.clear()
            for (sortModel in filterDateList) {
                val name = sortModel.name
                if (name.contains(filterStr) || pinyinUtil!!.getPinyin(name).startsWith(filterStr)) {
                    filterList.add(sortModel)
                }
            }
            filterDateList = filterList
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, sortComparator)
        sortAdapter?.updateList(filterDateList)
    }

    private fun setCityData(data: List<CityInfoBean>) {
        // Appends to sortModels rather than replacing it, so each call adds another full set of
        // entries; here it runs once, from onCreate.
        cityList = data
        val currentCitys = arrayOfNulls<String>(data.size)
        for (i in currentCitys.indices) {
            currentCitys[i] = data[i].getName()
        }
        sortModels.addAll(toSortModels(data))
        // 根据a-z进行排序源数据
        Collections.sort(sortModels, sortComparator)
        sortAdapter?.notifyDataSetChanged()
    }

    private fun toSortModels(data: List<CityInfoBean>): ArrayList<SortModel> {
        val sortModels = ArrayList<SortModel>()
        val size = data.size
        for (i in 0 until size) {
            // Null beans and empty names are skipped and never reach the list.
            val cityBean = data[i] ?: continue
            val sortModel = SortModel()
            val cityName = cityBean.getName()
            if (TextUtils.isEmpty(cityName) || cityName.isEmpty()) {
                continue
            }

            // 多音字开头的城市单独指定拼音
            var pinyin: String? = null
            // Names that start with a polyphonic character get a fixed pinyin; for all others only
            // the first character is converted. For example, "重庆市" gets "chong", so it is filed
            // under C.
            when (cityName) {
                "重庆市" -> pinyin = "chong"
                "长沙市" -> pinyin = "chang"
                "长春市" -> pinyin = "chang"
                else -> {
                    val firstCharStr = cityName.substring(0, 1)
                    pinyin = pinyinConverter.convert(firstCharStr)
                }
            }

            // If conversion gives no pinyin, the name is logged and left out of the list entirely.
            if (TextUtils.isEmpty(pinyin)) {
                Log.d("citypicker_log", "null,cityName:-> $cityName       pinyin:-> $pinyin")
                continue
            }
            sortModel.name = cityName
            val firstChar = pinyin!!.substring(0, 1)
            val upperLetter = firstChar.toUpperCase()
            // If the first letter is not A to Z, for example a digit, the entry is grouped under
            // "#".
            if (upperLetter.matches(Regex("[A-Z]"))) {
                sortModel.sortLetters = upperLetter.toUpperCase()
            } else {
                sortModel.sortLetters = "#"
            }
            sortModels.add(sortModel)
        }
        return sortModels
    }
    }
