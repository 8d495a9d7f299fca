/*
 * Fills in distance, ride time and speed from Glob.rideStatistics each time a
 * RIDE_STATISTICS_UPDATE broadcast arrives. Tapping cl_alarm opens StatisticsActivity. Ride time
 * arrives as an HH:mm:ss string and is shown as whole minutes.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.StatisticsActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.mvp.model.RideStatisticsModel

import java.text.ParseException
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.fragment_monitor_statistics.*

import org.jetbrains.anko.support.v4.startActivity

class MonitorStatisticsFragment : BaseFragment() {

    /**
     * The pattern has no date part, so only the hour, minute and second fields of the parsed Date
     * are used.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_monitor_statistics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(RideStatisticsModel)

        cl_alarm.setOnClickListener {
            startActivity<StatisticsActivity>()
        }

    }

    @Receive("RIDE_STATISTICS_UPDATE")
    @Throws(ParseException::class)
    fun onRideStatisticsUpdate() {
        val rideStatistics = Glob.rideStatistics
        // When there are no statistics, distance and speed show the null_value string, while
        // tv_time gets a null text.
        tv_distance.text = rideStatistics?.displayMile ?: getString(R.string.null_value)
        tv_time.text =
                rideStatistics?.run { getDisplayRideTime(rideTime) }
        tv_speed.text = rideStatistics?.displaySpeed ?: getString(R.string.null_value)
    }

    //以分钟显示骑行时长，不足一分钟的秒数按一分钟计
    @Throws(ParseException::class)
    private fun getDisplayRideTime(rideTime: String?): String {
        return time2Minutes(rideTime).toString()
    }


    @Throws(ParseException::class)
    private fun time2Minutes(time: String?): Int {
        if (time == null) {
            return 0
        }
        // A string that does not match HH:mm:ss throws ParseException, which this function and its
        // callers declare.
        val date = timeFormat.parse(time)
        // For example, "01:05:30" gives 60 + 5 + 1 = 66 and "00:02:00" gives 2. Any nonzero
        // seconds add exactly one minute.
        return date.hours * 60 + date.minutes + Math.min(date.seconds, 1)
    }

}
