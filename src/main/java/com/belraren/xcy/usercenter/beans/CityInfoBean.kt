/*
 * Parcelable province or city node: a province holds its cities in cityList, while a city leaves
 * it null. The getters turn a null id or name into an empty string. writeToParcel writes id, name,
 * then the typed city list, and the Parcel constructor reads them back in that order, recursing
 * through CREATOR for nested cities.
 */
package com.belraren.xcy.usercenter.beans

import android.os.Parcel
import android.os.Parcelable

class CityInfoBean() : Parcelable {
    private var id: String? = null
    private var name: String? = null
    /**
     * 由于 CityInfoBean 用于存放省市信息，list 里面存放市的信息
     * 这是市的集合，如果是市的bean，这里就直接为null
     */
    var cityList: ArrayList<CityInfoBean>? = null
    fun getId(): String {
        return id ?: ""
    }

    fun setId(id: String?) {
        this.id = id
    }

    fun getName(): String {
        return name ?: ""
    }

    fun setName(name: String) {
        this.name = name
    }

    /**
     * Must read in writeToParcel's order; swapping the two reads would silently exchange id and
     * name.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        cityList = parcel.createTypedArrayList(CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the first entry whose name equals cityName exactly and case-sensitively, or null
     * when none matches.
     */
    fun findCity(list: List<CityInfoBean>, cityName: String): CityInfoBean? {
        try {
            for (i in list.indices) {
                val city = list[i]
                if (cityName == city.getName()) {
                    return city
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // A null cityList is written as a null list, so createTypedArrayList reads it back as
        // null.
        parcel.writeTypedList(cityList)
    }

    companion object CREATOR : Parcelable.Creator<CityInfoBean> {
        /**
         * Same lookup as the instance method, callable as CityInfoBean.findCity without an
         * instance.
         */
        fun findCity(list: List<CityInfoBean>, cityName: String): CityInfoBean? {
            try {
                for (i in list.indices) {
                    val city = list[i]
                    if (cityName == city.getName()) {
                        return city
                    }
                }
            } catch (e: Exception) {
            }
            return null
        }

        override fun createFromParcel(parcel: Parcel): CityInfoBean {
            return CityInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<CityInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
