/*
 * Shows a fixed set of static cards whose layout resource ids make up source. That id doubles as
 * the view type and is inflated directly, so every entry must be a valid layout resource. Rows
 * carry no data, so binding does nothing and the only behaviour is the click wiring set at
 * creation.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.LeaderBoardActivity
import com.norrerix.smartbike.activity.RideRecordListActivity
import org.jetbrains.anko.startActivity

class LayoutAdapter(val context: Context) : RecyclerView.Adapter<LayoutAdapter.MyHolder>() {

    var source: List<Int> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = (context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(viewType,
                parent, false)
        // The history and leaderboard cards are the entries of their screens.
        when (viewType) {
            R.layout.item_fragment_monitor_history -> itemView.setOnClickListener { context.startActivity<RideRecordListActivity>() }
            R.layout.item_fragment_monitor_leaderboard -> itemView.setOnClickListener { context.startActivity<LeaderBoardActivity>() }
        }
        // Layouts other than these two are inflated without a click listener.
        return MyHolder(itemView)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun getItemViewType(position: Int): Int {
        // Using the layout id as the view type keeps each card layout in its own recycle pool and
        // passes the id on to onCreateViewHolder.
        return source[position]
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
