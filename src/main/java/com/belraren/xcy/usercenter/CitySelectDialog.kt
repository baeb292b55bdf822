/*
 * Bottom-sheet picker listing the city names from the global config's twCityList in a
 * NumberPicker. On confirm it calls block with the chosen city's id, or an empty string when that
 * id is null, and closes. The picker's change listener writes selectedIndex, which confirm reads.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.view.NumberPicker
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.belraren.xcy.R

class CitySelectDialog(private var block:(String) -> Unit = {}) : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_city_select, container, false)
    }

    override fun onStart() {
        super.onStart()
        setBottomPopupAttr(-1,-2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its callback: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        // A null or empty list leaves the picker unconfigured, and confirm then does nothing.
        val list = AppBootstrap.instance.globalConfig.twCityList?.takeIf { it.isNotEmpty() }
        if(null != list){
            val lastIndex = list.size - 1
            // Three cities give maxValue 2 and three displayed names, one per index.
            val arr = Array(lastIndex + 1) {
                list[it].name
            }
            requireView().findViewById<NumberPicker>(R.id.np).maxValue = lastIndex
            requireView().findViewById<NumberPicker>(R.id.np).displayedValues = arr
        }
        requireView().findViewById<NumberPicker>(R.id.np).setOnValueChangedListener { picker, oldVal, newVal ->
            selectedIndex = newVal
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // The list is read again on confirm. If it is empty or shorter than selectedIndex,
            // nothing happens and the dialog stays open.
            val list = AppBootstrap.instance.globalConfig.twCityList?.takeIf { it.isNotEmpty() && (selectedIndex < it.size) }
            if(null != list){
                block(list[selectedIndex].id?:"")
                dismissAllowingStateLoss()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Stays 0 if the picker is never moved, so confirming right away picks the first city.
    private var selectedIndex = 0
}
