/*
 * Builds the monitor screen as a RecyclerView of cards, where the layout ids in fragments decide
 * which cards appear and in what order. getFragments builds that list from the alarm state in Glob
 * and the card switches in UIModel and UserSettingsModel. updateFragments swaps in a fresh list
 * and lets DiffUtil push the changes to the adapter. Alarm, UI-setting and vehicle-state events
 * cause a rebuild. Swiping the alarm card marks the current alarm read, rebuilds the list and
 * emits READ_ALARM_MSG.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.support.v7.util.DiffUtil
import android.support.v7.widget.DisRecyclerLinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.LayoutAdapter
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.custom.BaseItemTouchHelperCallback
import com.norrerix.smartbike.mvp.model.AlarmMsgModel
import com.norrerix.smartbike.mvp.model.MachineStatusModel
import com.norrerix.smartbike.mvp.model.MessageModel
import com.norrerix.smartbike.mvp.model.UIModel
import com.norrerix.smartbike.mvp.model.UserSettingsModel
import com.norrerix.smartbike.utils.DefaultDiffCallback

import kotlinx.android.synthetic.main.fragment_monitor.*

class MonitorFragment : BaseFragment() {
    companion object {
        fun newInstance() = MonitorFragment()
    }

    // Built when the fragment is constructed, before any view exists; onViewCreated rebuilds it so
    // the adapter starts from current state.
    private var fragments = getFragments()
    // Null until onViewCreated, so updates arriving earlier only recompute the list and dispatch
    // nothing.
    private var adapter: LayoutAdapter? = null
    private val alarmLayout = R.layout.item_fragment_monitor_alarm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(MachineStatusModel)
        lifecycle.addObserver(MessageModel)
        lifecycle.addObserver(AlarmMsgModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_monitor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs while the adapter is still null, so it just refreshes the list the new adapter will
        // use.
        onAlarmMsgUpdate()
        adapter = LayoutAdapter(view.context).apply {
            source = fragments
        }
        rcv_item.layoutManager = DisRecyclerLinearLayoutManager(view.context)
        rcv_item.adapter = adapter
        val callback = getItemTouchCallback()
        ItemTouchHelper(callback).attachToRecyclerView(rcv_item)
        // Show the guide tip once
        if (Glob.readGuideVersion < 1) {
            view_stub_tip.inflate()
            // After this is set to 1, the check above fails and later views skip the tip.
            Glob.readGuideVersion = 1
        }
    }

    // Only the alarm card can be swiped away; swiping it marks the alarm as read
    private fun getItemTouchCallback(): BaseItemTouchHelperCallback {
        return BaseItemTouchHelperCallback().apply {
            swipeEnabled = BaseItemTouchHelperCallback.ENABLE
            // getOrNull yields null when the holder has no valid adapter position, so such a
            // holder cannot be swiped.
            leftMoveEnabled = { _: RecyclerView, holder: RecyclerView.ViewHolder ->
                val layout = fragments.getOrNull(holder.adapterPosition)
                layout != null && layout == alarmLayout
            }
            // Both directions share one predicate, so the alarm card can be swiped either way.
            rightMoveEnabled = leftMoveEnabled
            // Once the alarm is marked read, isShowAlarmMsg turns false, and the rebuild drops the
            // alarm card from the list.
            onSwipedListener = { _, _ -> notifyAlarmMsgRead() }
        }
    }

    private fun notifyAlarmMsgRead() {
        val alarmMsg = Glob.alarmMsg
        // With no current alarm, a swipe changes nothing and emits no event.
        alarmMsg?.let {
            it.isRead = true
            onAlarmMsgUpdate()
            // The local list is rebuilt before other listeners hear that the alarm was read.
            Apollo.emit(Constant.Event.READ_ALARM_MSG, it)
        }
    }

    @Receive("ALARM_MSG_UPDATE")
    fun onAlarmMsgUpdate() {
        updateFragments()
    }

    @Receive("UI_SETTING_UPDATE")
    fun onUISettingUpdate() {
        updateFragments()
    }

    @Receive("VEHICLE_STATE_UPDATE")
    fun onVehicleStateUpdate() {
        // Events that arrive while the vehicle state is still null are ignored.
        Glob.vehicleState ?: return
        updateFragments()
    }

    private fun updateFragments() {
        val oldFragments = fragments
        fragments = getFragments()

        adapter?.let {
            // The adapter gets the new list before the diff is dispatched, so rows bound during
            // the update read the new layouts.
            it.source = fragments
            val diffResult = DiffUtil.calculateDiff(DefaultDiffCallback(oldFragments, fragments))
            diffResult.dispatchUpdatesTo(it)
        }
    }

    // Head, control and statistics cards are always present, and the others keep this fixed order;
    // with an unread alarm, only the location card switched on and the leaderboard off, the list
    // is head, ctrl, alarm, map, statistics.
    private fun getFragments() = listOfNotNull(
            R.layout.item_fragment_monitor_head,
            R.layout.item_fragment_monitor_ctrl,
            if (isShowAlarmMsg()) R.layout.item_fragment_monitor_alarm else null,
            if (UIModel.isShowLocationCard()) R.layout.item_fragment_monitor_map else null,
            if (UIModel.isShowDashboardCard()) R.layout.item_fragment_monitor_dashboard else null,
            R.layout.item_fragment_monitor_statistics,
            if (UIModel.isShowHistoryCard()) R.layout.item_fragment_monitor_history else null,
            if (UserSettingsModel.showLeaderBoard) R.layout.item_fragment_monitor_leaderboard else null
    )

    // The alarm card shows only when an alarm exists and has not been read.
    private fun isShowAlarmMsg(): Boolean {
        val alarmMsg = Glob.alarmMsg
        return alarmMsg != null && !alarmMsg.isRead
    }
}
