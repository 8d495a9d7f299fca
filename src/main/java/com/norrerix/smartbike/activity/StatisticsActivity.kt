/*
 * Shows one day's ride statistics for the current bike. A date chosen in the picker goes through
 * onDateSet, which updates the title and builds a timestamp. getRideStatistics checks for a bound
 * bike, shows the loading dialog and asks the presenter. The presenter answers through
 * onGetRideStatistics or showErrMsg, and both dismiss the dialog. The first entry fills the
 * summary texts, and the whole list is drawn as a mileage line whose x labels count back one day
 * per point from the chosen date.
 */
package com.norrerix.smartbike.activity

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.RideStatistics
import com.norrerix.smartbike.chart.MyAxesRenderer
import com.norrerix.smartbike.chart.MyLine
import com.norrerix.smartbike.chart.MyLineChartRenderer
import com.norrerix.smartbike.mvp.contract.RideStatisticsContract
import com.norrerix.smartbike.mvp.presenter.RideStatisticsPresenter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlinx.android.synthetic.main.activity_statistics.*
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import org.jetbrains.anko.toast

class StatisticsActivity : BaseActivity(), RideStatisticsContract.View {
    private val presenter = RideStatisticsPresenter(this)
    /**
     * Used only by time2Minutes to parse ride times such as "01:02:30".
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss")
    /**
     * Lazy, so the dialog is built on first access with today as its initial date.
     */
    private val dateDialog by lazy {
        Calendar.getInstance().let { calendar ->
            DatePickerDialog(
                    this,
                    R.style.DateTimePickerDialogTheme,
                    this@StatisticsActivity::onDateSet,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        chart_line.setAxesRenderer(MyAxesRenderer(this, chart_line))
        chart_line.setChartRenderer(MyLineChartRenderer(this, chart_line, chart_line))
        iv_calendar.setOnClickListener { dateDialog.show() }
        // Touching dateDialog here builds it and loads today's statistics without the user opening
        // the picker.
        dateDialog.apply {
            onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }
    }

    public fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based, so 1 is added; month and day are zero-padded, e.g.
        // month 2, day 5 gives "03" and "05".
        val monthStr = (month + 1).run {
            if (this < 10) "0$this" else toString()
        }
        val dayStr = dayOfMonth.run {
            if (this < 10) "0$this" else toString()
        }
        val dateStr = "$year-$monthStr-$dayStr"
        toolbar_title.text = dateStr
        tv_calendar.text = dayStr

        // Calendar.set keeps the current time of day, so the timestamp is the chosen day at the
        // present clock time, not midnight.
        val calendar = Calendar.getInstance()
        calendar.set(year, month, dayOfMonth)
        getRideStatistics(calendar.timeInMillis)
    }

    private fun getRideStatistics(dateStamp: Long) {
        val curMachineNo = Glob.curMachineNo
        // Without a bound bike no request is made and the loading dialog is never shown.
        if (curMachineNo == null) {
            toast(R.string.has_not_bind_bike).show()
            return
        }

        loadingDialogHelper.show(false)
        presenter.getRideStatistics(curMachineNo, dateStamp)
    }

    override fun onGetRideStatistics(dateStamp: Long, statistics: List<RideStatistics>) {
        loadingDialogHelper.dismiss()

        // Only the first entry fills the summary; an empty list leaves the previous texts
        // unchanged while the chart is still redrawn.
        statistics.firstOrNull()?.run {
            val time = time2Minutes(rideTime).toString()
            tv_distance.text = displayMile
            tv_distance2.text = displayMile
            tv_time.text = getString(R.string.time_min, time)
            tv_time2.text = getString(R.string.ride_time_with_title, time)
            tv_speed.text = displaySpeed
        }

        // After reversal the first entry sits at the last index, which generateLineData labels
        // with endDate, so the chosen day is the rightmost point.
        showChart(Date(dateStamp), statistics.reversed())
    }

    /**
     * Returns hours × 60 + minutes, plus 1 when seconds are non-zero, so partial minutes round up:
     * "01:02:30" gives 63, "00:05:00" gives 5. Null gives 0; text that is not HH:mm:ss makes parse
     * throw a ParseException.
     */
    private fun time2Minutes(time: String?): Int {
        return if (time == null) 0
        else {
            timeFormat
                    .parse(time).run {
                        hours * 60 + minutes + intArrayOf(seconds, 1).min()!!
                    }
        }
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        toast(message)
    }

    private fun showChart(endDate: Date, rideStatistics: List<RideStatistics>) {
        chart_line.lineChartData = generateLineData(endDate, rideStatistics)
        chart_line.isZoomEnabled = false
        chart_line.isValueSelectionEnabled = true
        // Pads the viewport by a tenth of the top (at least 1.01) above and below, plus 0.05 on
        // the right: top 5 gives offset 0.5, top 5.5, bottom −0.5. All-zero data gives top 1.01,
        // so the chart never collapses.
        val v = chart_line.maximumViewport.apply {
            val offset = max(1.01f, top) / 10
            set(left, max(1.01f, top + offset), right + 0.05f, bottom - offset)
        }
        // Setting both viewports to the same rectangle shows the whole padded area; with zoom
        // disabled there is nothing to scroll.
        chart_line.maximumViewport = v
        chart_line.currentViewport = v

        chart_line.visibility = View.VISIBLE
    }

    private fun generateLineData(endDate: Date, rideStatistics: List<RideStatistics>): LineChartData {
        val lines = ArrayList<Line>()
        val maxSize = rideStatistics.size
        val pointValues = ArrayList<PointValue>()
        // x is the list index and y the mileage, so points are evenly spaced whatever their dates.
        for (i in 0 until maxSize) {
            val statistics = rideStatistics[i]
            pointValues.add(PointValue(i.toFloat(), statistics.mile.toFloat()))
        }
        val line = MyLine(pointValues).apply {
            // Values show with one decimal place and only for the selected point.
            formatter = SimpleLineChartValueFormatter(1)
            color = resources.getColor(R.color.colorAccent)
            isCubic = true
            setHasLabels(false)
            setHasLines(true)
            setHasPoints(true)
            isFilled = true
            pointColor = Color.WHITE
            highLightPointColor = Color.parseColor("#FF3C9CBD")
            labelColor = resources.getColor(R.color.colorAccent)
            setHasLabelsOnlyForSelected(true)
        }
        lines.add(line)
        val data = LineChartData(lines)

        // 添加X坐标
        val axisXValues = ArrayList<AxisValue>()
        val dateFormat = SimpleDateFormat("MM-dd")
        val calendar = Calendar.getInstance()
        calendar.time = endDate
        // Index maxSize − 1 gets endDate and each lower index one day earlier, so labels match
        // only when entries are consecutive days.
        for (i in maxSize - 1 downTo 0) {
            val axisValue = AxisValue(i.toFloat())
                    .setLabel(dateFormat.format(calendar.time))
            axisXValues.add(axisValue)
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }
        val axisX = Axis(axisXValues)
                .setMaxLabelChars(5)
                .setHasSeparationLine(false)
                .setTextSize(9)
        val axisY = Axis()
                .setHasLines(false)
                .setHasSeparationLine(false)
                .setName(getString(R.string.left_label_name))
        data.axisXBottom = axisX
        data.axisYLeft = axisY
        data.baseValue = Float.NEGATIVE_INFINITY

        return data
    }
}
