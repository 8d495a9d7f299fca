/*
 * Shows the latest alarm message held in Glob.alarmMsg as a card with time, address, bike name,
 * text and an icon for the alarm type. onViewCreated fills the card once, and onAlarmMsgUpdate
 * fills it again each time the ALARM_MSG_UPDATE event is received. Tapping the card opens
 * AlarmActivity for the current message.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.AlarmActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.utils.TimeFormatUtil

import java.util.Date

class AlarmFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_alarm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onAlarmMsgUpdate()
        // Reads Glob.alarmMsg at tap time, so the latest message opens; with no message, the tap
        // does nothing.
        view.findViewById<ConstraintLayout>(R.id.cl_alarm).setOnClickListener {
            Glob.alarmMsg?.let {
                AlarmActivity.start(view.context, it)
            }
        }
    }

    @Receive("ALARM_MSG_UPDATE")
    fun onAlarmMsgUpdate() {
        Glob.alarmMsg?.let {
            // A null createTimeST leaves the time text empty; the inner it is the timestamp, not
            // the message.
            view!!.findViewById<TextView>(R.id.tv_location_time).text = it.createTimeST?.let {
                TimeFormatUtil.formatDateTime(Date(it))
            }
            view!!.findViewById<TextView>(R.id.tv_address).text = getString(
                    R.string.alarm_address,
                    it.address
            )
            // Shows the bound name looked up for the message's machineNo.
            view!!.findViewById<TextView>(R.id.tv_machine).text = BindInfoModel.getBindName(it.machineNo)
            view!!.findViewById<TextView>(R.id.tv_desc).text = it.message

            view!!.findViewById<ImageView>(R.id.iv_alarm).apply {
                setImageResource(getAlarmIcon(it.type))
            }
        }

    }

    @DrawableRes
    private fun getAlarmIcon(type: Int): Int {
        // Both shock types share the shock icon; any type not listed gets the wheeling icon.
        return when (type) {
            Constant.AlarmType.LOW_POWER -> R.drawable.icon_alarm_low_power
            Constant.AlarmType.SHOCK, Constant.AlarmType.SHOCK2 -> R.drawable.icon_alarm_shock
            Constant.AlarmType.MOTOR_ERROR -> R.drawable.icon_motor_error
            Constant.AlarmType.BRAKE_ERROR -> R.drawable.icon_brake_error
            Constant.AlarmType.CRUISE_ERROR -> R.drawable.icon_cruise_error
            Constant.AlarmType.CTRL_ERROR -> R.drawable.icon_ctrl_error
            Constant.AlarmType.HANDLEBAR_ERROR -> R.drawable.icon_handlebar_error
            Constant.AlarmType.POWER_OFF -> R.drawable.icon_alarm_power_off
            else -> R.drawable.icon_alarm_wheeling
        }

    }

    companion object {
        fun newInstance(): AlarmFragment {
            return AlarmFragment()
        }
    }


}
