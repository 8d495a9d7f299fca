/*
 * Presents the user's bound bikes as a single-choice list of names with radio buttons, starting
 * from the globally current machine number. The choice is kept as a machine number, and callers
 * read it back through selectMachineNo. A row click updates that number and refreshes both the
 * previously checked row and the new one, so the radio buttons follow it.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo

class SelectBikeAdapter(val context: Context, val source: List<BindInfo>) : RecyclerView.Adapter<SelectBikeAdapter.MyHolder>() {
    /**
     * Only row clicks change it, and if no bike in source matches, no radio button is checked.
     */
    var selectMachineNo: String? = Glob.curMachineNo
        private set
    /**
     * Stays -1 until a bound row matches selectMachineNo, so it only knows rows that have been
     * bound.
     */
    private var selectPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        return MyHolder(inflater.inflate(R.layout.item_select_bike, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val bindInfo = source[position]
        holder.text_machine.text = bindInfo.bindName
        holder.rb.isChecked = bindInfo.machineNo == selectMachineNo
        if (holder.rb.isChecked) {
            selectPosition = position
        }
        // A new listener is set on every bind and captures this bind's position and bindInfo.
        holder.itemView.setOnClickListener {
            // Tapping the bike that is already selected changes nothing.
            if (selectMachineNo != bindInfo.machineNo) {
                selectMachineNo = bindInfo.machineNo
                // Rebinding the old row unchecks it because it no longer matches, and rebinding
                // the clicked row records its position as the new selectPosition.
                notifyItemChanged(selectPosition)
                notifyItemChanged(position)
            }
        }
    }

    override fun getItemCount(): Int = source.size

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text_machine: TextView = itemView.findViewById(R.id.text_machine)
        val rb: RadioButton = itemView.findViewById(R.id.rb)
    }
}
