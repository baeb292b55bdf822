package com.belraren.xcy.usercenter.beans

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader

/**
 * The provinces and their cities of the city pickers, read once from the asset city_list.json:
 * [{id, name, cityList: [{id, name}]}]. A city's id is what the profile sends as its city.
 */
class CityListLoader private constructor() {

    // the provinces
    val proListData = ArrayList<CityInfoBean>()

    // the cities of all provinces
    private val cityListData = ArrayList<CityInfoBean>()

    @Synchronized
    fun loadCityData(context: Context) {
        if (proListData.isNotEmpty()) {
            return
        }
        val provinces: List<CityInfoBean> = context.assets.open(CITY_FILE).use { input ->
            Gson().fromJson(InputStreamReader(input, Charsets.UTF_8), object : TypeToken<List<CityInfoBean>>() {}.type)
        } ?: return
        proListData.addAll(provinces)
        provinces.forEach { province -> province.cityList?.let { cityListData.addAll(it) } }
    }

    fun getCityListData(): List<CityInfoBean> = cityListData

    /**
     * The cities of one province, null for an unknown one.
     */
    fun getProCityListData(provinceId: String?): List<CityInfoBean>? {
        return proListData.firstOrNull { it.getId() == provinceId }?.cityList
    }

    companion object {
        const val CITY_FILE = "city_list.json"
        private val instance = CityListLoader()

        fun get(): CityListLoader = instance
    }
}
