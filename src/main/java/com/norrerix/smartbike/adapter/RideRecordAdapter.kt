/*
 * Shows single rides with their start and end times, addresses, distance, speed and riding time,
 * each row separated by a divider. The click listener is attached once per holder. On a click it
 * passes the holder's current adapter position to onItemClick, which looks the record up in source
 * again and opens RideRecordMapActivity with it.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.RideRecordMapActivity
import com.norrerix.smartbike.bean.RideRecord
import com.norrerix.smartbike.utils.TimeFormatUtil

import java.util.Date

import kotlinx.android.synthetic.main.item_history_detail.view.*
import org.jetbrains.anko.startActivity

class RideRecordAdapter(val context: Context) : RecyclerView.Adapter<RideRecordAdapter.MyHolder>() {
    /**
     * The parent day adapter replaces this list and calls notifyDataSetChanged on each bind.
     */
    var source: List<RideRecord> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return MyHolder(inflater.inflate(R.layout.item_history_detail, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // String resources are resolved through the row's own context.
        val context = holder.itemView.context
        // An out-of-range position gives null here, and the row is left with whatever it showed
        // before.
        val record = source.getOrNull(position)
        record?.let {
            val startTimeStr = it.startTime?.let { TimeFormatUtil.formatShortTime(Date(it)) }
            val endTimeStr = it.endTime?.let { TimeFormatUtil.formatShortTime(Date(it)) }
            // The string template prints a missing time as the word null, so a ride without an end
            // time shows null after the dash.
            holder.itemView.text_start_end_time.text = "$startTimeStr-$endTimeStr"
            holder.itemView.text_start_address.text = it.startAddress
            holder.itemView.text_end_address.text = it.endAddress
            holder.itemView.text_distance.text = context.getString(R.string.distance_with_unit, it.mile)
            holder.itemView.text_speed.text = context.getString(R.string.speed_with_unit, it.speed)
            holder.itemView.text_time.text = it.rideTime
            // Only the last row hides its divider, e.g. with three records position 2 is
            // INVISIBLE, which keeps its space in the layout, unlike GONE.
            holder.itemView.view_divider.visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun getItemCount(): Int = source.size

    /**
     * A click that arrives while the position is NO_POSITION (-1) finds no record through
     * getOrNull and is ignored.
     */
    internal fun onItemClick(position: Int) {
        source.getOrNull(position)?.run {
            // The record is sent as an intent extra under the key the receiving activity reads.
            context.startActivity<RideRecordMapActivity>(RideRecordMapActivity.EXTRA_RIDE_RECORD to this)
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The position is read when the click happens, not when the row is bound, so it still
            // matches after items shift.
            itemView.setOnClickListener {
                onItemClick(adapterPosition)
            }
        }
    }
}
