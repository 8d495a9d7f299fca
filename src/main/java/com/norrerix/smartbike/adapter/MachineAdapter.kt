/*
 * Lists bound machines as radio-button rows and reports taps to a caller-supplied callback. A row
 * is checked when its machineNo equals selectMachineNo. The adapter never changes that field
 * itself, so after a tap the caller must update it and refresh the list.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo

class MachineAdapter : RecyclerView.Adapter<MachineAdapter.Holder>() {
    var selectMachineNo: String? = null
    var sources: List<BindInfo> = listOf()
    /**
     * Defaults to a no-op, so taps before a listener is set are ignored.
     */
    private var onItemClickListener: (BindInfo) -> Unit = {}

    fun setOnItemClickListener(listener: (BindInfo) -> Unit) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return sources.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = sources.getOrNull(position) ?: return
        holder.itemView.findViewById<RadioButton>(R.id.radio_button)
                .text = item.bindName
        // Only rows whose machineNo matches are checked, and a null selection matches only a null
        // machineNo.
        holder.itemView.findViewById<RadioButton>(R.id.radio_button).isChecked = selectMachineNo == item.machineNo
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_machine, parent, false)
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The position is read at tap time rather than at creation, so a recycled holder
                // reports its current row.
                onItemClick(adapterPosition)
            }
        }
    }

    private fun onItemClick(position: Int) {
        // A tap while the holder has no adapter position (-1) finds no item and is dropped.
        val item = sources.getOrNull(position) ?: return
        onItemClickListener.invoke(item)
    }
}
