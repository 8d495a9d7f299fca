/*
 * Shows a bottom sheet where the user picks a date and a start and end time, then passes the three
 * values as text to a registered listener. Tapping a row opens a picker dialog that is built once,
 * on first use. Each picker's callback calls updateDate or updateTime, which format the value and
 * write it into a TextView. Those TextViews are the only place picked values are kept, and the
 * confirm button reads them back. Register the listener with setOnTimeConfirmListener before
 * confirm is pressed, or the sheet closes without reporting anything.
 */
package com.norrerix.smartbike.dialog

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.norrerix.smartbike.R
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.text.ParseException
import java.util.Calendar

@SuppressLint("PrivateResource")
class TimeDialogFragment : BottomSheetDialogFragment() {

    /**
     * Null until setOnTimeConfirmListener is called.
     */
    private var listener: onTimeConfirmListener? = null

    /**
     * Read once, when the fragment is constructed. It sets the initial date text and the date
     * picker's starting date, and picks never change it.
     */
    private val calendar = Calendar.getInstance()

    //日期对话框
    private val dateDialog by lazy {
        // Built on the first tap using the context at that moment, then reused, so later taps
        // reopen the same dialog instance.
        DatePickerDialog(context, R.style.DateTimePickerDialogTheme, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }
    //开始小时对话框
    private val startTimeDialog by lazy {
        // The start time picker opens at 00:00 in 24-hour mode.
        TimePickerDialog(context, R.style.DateTimePickerDialogTheme, startTimeListener, 0, 0, true)
    }
    //结束小时对话框
    private val endTimeDialog by lazy {
        // The end time picker opens at 23:59, so by default the range covers the whole day.
        TimePickerDialog(context, R.style.DateTimePickerDialogTheme, endTimeListener, 23, 59, true)
    }

    /**
     * The month it receives is zero-based and is passed to updateDate unchanged.
     */
    private val dateListener: DatePickerDialog.OnDateSetListener by lazy {
        object  : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(picker: DatePicker?, year: Int, month: Int, day: Int) {
                updateDate(year, month, day)
            }
        }
    }
    private val startTimeListener : TimePickerDialog.OnTimeSetListener by lazy {
        object : TimePickerDialog.OnTimeSetListener{
            override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minute: Int) {
                // Tags the result so updateTime writes it to the start field with ":00" seconds.
                updateTime(hourOfDay, minute, TYPE_ST)
            }
        }
    }
    private val endTimeListener : TimePickerDialog.OnTimeSetListener by lazy {
        object : TimePickerDialog.OnTimeSetListener{
            override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minute: Int) {
                // Tags the result so updateTime writes it to the end field with ":59" seconds.
                updateTime(hourOfDay, minute, TYPE_ET)
            }
        }
    }

    /**
     * 更新年月日信息
     * @param year  年
     * @param month 月-1
     * @param day   日
     */
    fun updateDate(year: Int, month: Int, day: Int) {
        // Adds 1 to the month and pads month and day to two digits. For example, year 2015, month
        // 7, day 8 gives "2015-08-08".
        val dateStr = year.toString() + "-" + if (month + 1 < 10) {
            "0" + (month + 1)
        } else {
            (month + 1).toString()
        } + "-" + if (day < 10) {
            "0" + day
        } else {
            day.toString()
        }
        // requireView throws IllegalStateException if the fragment has no view at this point.
        requireView().findViewById<TextView>(R.id.text_date).text = dateStr
    }
    /**
     * 更新时间信息
     * @param hour  时
     * @param minute 分
     * @param type  开始或结束时间
     */
    fun updateTime(hour: Int, minute : Int, type: Int) {
        // Pads hour and minute, then adds seconds chosen by type. Hour 9 and minute 5 give
        // "09:05:00" for TYPE_ST and "09:05:59" otherwise, so the end time covers its whole
        // minute.
        val timeStr = (if (hour < 10) {
            "0$hour"
        } else {
            hour.toString()
        }) + ":" + (if (minute < 10) {
            "0$minute"
        } else {
            minute.toString()
        }) + (if (type == TYPE_ST) {
            ":00"
        } else {
            ":59"
        })
        // Any type other than TYPE_ST or TYPE_ET builds the string but writes it nowhere.
        if (type == TYPE_ST) {
            requireView().findViewById<TextView>(R.id.text_startTime).text = timeStr
        } else if (type == TYPE_ET) {
            requireView().findViewById<TextView>(R.id.text_endTime).text = timeStr
        }
    }

    interface onTimeConfirmListener {
        /**
         * 确定年月日时分的选择
         * @param date  年月日 (2015-08-08)
         * @param startTime  开始时分 (16:00:00)
         * @param endTime 结束时分 (17:59:59)
         */
        @Throws(ParseException::class)
        fun onTimeConfirm(date: String, startTime: String, endTime: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_time_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the date is filled in at creation, with the day the fragment was built. The time
        // fields are left as the layout has them.
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) )

        requireView().findViewById<ConstraintLayout>(R.id.layout_date).onClick {
            if (!dateDialog.isShowing) {
                dateDialog.show()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.layout_startTime).onClick {
            if (!startTimeDialog.isShowing) {
                startTimeDialog.show()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.layout_endTime).onClick {
            if (!endTimeDialog.isShowing) {
                endTimeDialog.show()
            }
        }

        //确认
        requireView().findViewById<Button>(R.id.button_confirm).onClick {
            // If a time was never picked, its text is whatever the layout set.
            listener?.let {
                val date = requireView().findViewById<TextView>(R.id.text_date).text.toString()
                val startTime = requireView().findViewById<TextView>(R.id.text_startTime).text.toString()
                val endTime = requireView().findViewById<TextView>(R.id.text_endTime).text.toString()
                it.onTimeConfirm(date, startTime, endTime)
            }
            // Closes even if the fragment's state has already been saved.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<Button>(R.id.button_cancel).onClick {
            dismissAllowingStateLoss()
        }
    }

    fun setOnTimeConfirmListener(listener: onTimeConfirmListener) {
        this.listener = listener
    }

    companion object {

        const val TYPE_ST = 1
        const val TYPE_ET = 2

        /**
         * No arguments are set, so the fragment gets every value from the current calendar and its
         * pickers.
         */
        fun newInstance() = TimeDialogFragment()
    }
}
