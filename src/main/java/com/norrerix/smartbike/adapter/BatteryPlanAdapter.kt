/*
 * Shows a single-choice list of battery plans, each row with a name and a radio button. Assigning
 * source preselects the first plan flagged isBind. Tapping a row moves the selection and refreshes
 * only the old and new rows. selectSchemeId then reports the chosen plan's schemeId.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BatteryPlanInfo

class BatteryPlanAdapter : RecyclerView.Adapter<BatteryPlanAdapter.MyHolder>() {
    private var selectPosition = -1
    var source: List<BatteryPlanInfo> = listOf()
        set(value) {
            field = value
            // indexOfFirst gives -1 when no plan is bound, so no row is checked until the user
            // taps one.
            selectPosition = value.indexOfFirst { it.isBind }
        }

    /**
     * getOrNull turns the -1 "no selection" position into null rather than throwing.
     */
    val selectSchemeId: Int?
        get() = source.getOrNull(selectPosition)?.schemeId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_select_battery_plan, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = source[position]
        holder.itemView.findViewById<TextView>(R.id.text_name).text = item.name
        holder.itemView.findViewById<RadioButton>(R.id.rb).isChecked = position == selectPosition
        // The divider is hidden only on the first row, so lines appear only between rows.
        holder.itemView.findViewById<View>(R.id.divider).visibility = if (position == 0) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // The click uses the position captured at bind time. Tapping the already selected row
            // does nothing.
            if (position != selectPosition) {
                val curSelectPosition = selectPosition
                selectPosition = position
                // The previous row is redrawn to clear its check and the tapped row to show it,
                // instead of refreshing the whole list.
                notifyItemChanged(curSelectPosition)
                notifyItemChanged(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return source.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
