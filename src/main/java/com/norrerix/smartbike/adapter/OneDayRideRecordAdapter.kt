/*
 * Lists ride history grouped by day, each row showing a formatted date above a nested list of that
 * day's rides. Every holder creates its inner RideRecordAdapter once, and binding only hands that
 * adapter the day's records and refreshes it. The outer list is set from outside, and setting it
 * does not trigger a redraw.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.OneDayRideRecord
import com.norrerix.smartbike.utils.TimeFormatUtil

import java.util.Date

import kotlinx.android.synthetic.main.item_one_day_history.view.*

class OneDayRideRecordAdapter(val context: Context) : RecyclerView.Adapter<OneDayRideRecordAdapter.MyHolder>() {
    // Assigning a new list does not notify the adapter, so the caller must refresh it afterwards.
    var source: List<OneDayRideRecord> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        return MyHolder(inflater.inflate(R.layout.item_one_day_history, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val oneDayRecord = source[position]

        // The cast is sound because every holder installs a RideRecordAdapter in its init block.
        val rideRecordAdapter = holder.itemView.rcv_history_detail.adapter as RideRecordAdapter

        // A missing date yields null from let, which clears the heading.
        holder.itemView.text_date.text = oneDayRecord.date?.let {
            TimeFormatUtil.formatDateWeekName(Date(it))
        }

        // A null list maps to empty, so a reused row drops the rides of whatever day it showed
        // before.
        rideRecordAdapter.source = oneDayRecord.rideRecords ?: emptyList()
        rideRecordAdapter.notifyDataSetChanged()
    }


    override fun getItemCount(): Int = source.size

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.rcv_history_detail.layoutManager = LinearLayoutManager(context)
            itemView.rcv_history_detail.adapter = RideRecordAdapter(context)
        }
    }
}
