/*
 * Shows a bottom date picker for choosing a birthday. Its range runs from January 1 of the year
 * sixty years before the current one up to the present moment. Confirming sends the picked date to
 * the callback as "year-month-day" and closes the dialog; cancelling just closes it.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.belraren.xcy.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The default callback does nothing. A dialog built without one still closes on confirm but
 * reports nothing.
 */
class BirthdaySelectDialog(private var callback:(birthDay:String)->Unit = {}) : BaseDialogFragment() {


    private fun setMinBirthday() {
        val calendar = Calendar.getInstance()
        val age = 60
        // If the current calendar year is N, the minimum is January 1 of N - 60.
        val year = calendar[Calendar.YEAR] - age
        val final_date = "${year}-01-01"
        // Parsing uses the default time zone, so the minimum is midnight local time. If parsing
        // fails, the picker keeps its own minimum.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        try {
            val final_day = formatter.parse(final_date)
            // requireView needs the view to exist, so this may only run from onViewCreated or
            // later.
            requireView().findViewById<DatePicker>(R.id.datePicker)
                .setMinDate(final_day.time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_birthday_select, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, pinning the dialog to the bottom at full width and content
        // height.
        setBottomPopupAttr(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its callback: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        // The maximum is the current instant, so future dates cannot be picked.
        requireView().findViewById<DatePicker>(R.id.datePicker).maxDate=Date().time
        setMinBirthday()
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvSure).setOnClickListener {
            val year = requireView().findViewById<DatePicker>(R.id.datePicker).year
            // DatePicker months are zero-based, so March comes back as 2 and is sent as 3.
            val month = requireView().findViewById<DatePicker>(R.id.datePicker).month+1
            val day = requireView().findViewById<DatePicker>(R.id.datePicker).dayOfMonth
            // Month and day are not zero-padded. For example, the fifth of March in year N is sent
            // as "N-3-5".
            callback("$year-$month-$day")
            dismissAllowingStateLoss()
        }
    }
}
