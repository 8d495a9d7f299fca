/*
 * Lists the user's bound bikes and highlights one chosen by machine number, with modify, manager
 * and unbind actions handed out through callbacks. The selection is held as selectMachineNo, which
 * starts from Glob.curMachineNo and is reset to it whenever source is replaced. selectPosition is
 * learned only when the matching row is bound. Tapping a row changes selectMachineNo, which fires
 * onSelectMachineNoChangeListener, and redraws the old and new rows. Row listeners are attached
 * once per holder and look up their item by adapterPosition at click time, so recycled holders act
 * on the row they currently show.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import org.jetbrains.anko.setTextColorResource

class BindBikeListAdapter(val context: Context) : RecyclerView.Adapter<BindBikeListAdapter.MyHolder>() {
    /**
     * All callbacks default to no-ops, so the list works before any are assigned.
     */
    var onModifyClickListener: (BindInfo) -> Unit = {}
    var onManagerClickListener: (BindInfo) -> Unit = {}
    var onUnbindClickListener: (BindInfo) -> Unit = {}
    var onSelectMachineNoChangeListener: (String?) -> Unit = {}
    var selectMachineNo: String? = Glob.curMachineNo
        /**
         * Only the adapter can change the selection. The listener fires only on a real change, so
         * tapping the selected bike or reloading with the same number stays silent.
         */
        private set(value) {
            if (field != value) {
                field = value
                onSelectMachineNoChangeListener(value)
            }
        }
    /**
     * Stays -1 until onBindViewHolder meets the row whose machineNo matches selectMachineNo.
     */
    private var selectPosition = -1
    var source: List<BindInfo> = listOf()
        set(value) {
            field = value
            selectPosition = -1
            // Replacing the data drops any tapped selection in favour of Glob.curMachineNo, which
            // fires the listener if the two differ.
            selectMachineNo = Glob.curMachineNo
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_bind_bike, parent, false)
        val myHolder = MyHolder(view)
        view.findViewById<TextView>(R.id.text_modify).setOnClickListener {
            // adapterPosition can be -1 (NO_POSITION) while the list is changing. getOrNull then
            // yields null and the click is ignored.
            source.getOrNull(myHolder.adapterPosition)?.let { onModifyClickListener(it) }
        }
        view.findViewById<TextView>(R.id.text_manager).setOnClickListener {
            source.getOrNull(myHolder.adapterPosition)?.let { onManagerClickListener(it) }
        }
        view.findViewById<TextView>(R.id.text_unbind).setOnClickListener {
            source.getOrNull(myHolder.adapterPosition)?.let { onUnbindClickListener(it) }
        }
        view.isLongClickable = false
        view.setOnClickListener {
            val position = myHolder.adapterPosition
            source.getOrNull(position)?.let { curInfo ->
                if (selectMachineNo != curInfo.machineNo) {
                    selectMachineNo = curInfo.machineNo
                    // selectPosition still holds the previously highlighted row, so that row is
                    // rebound and loses its highlight. Rebinding the tapped row then stores its
                    // position.
                    notifyItemChanged(selectPosition)
                    notifyItemChanged(position)
                }
            }
        }
        return myHolder
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val data = source[position]
        //昵称或设备号
        val machineNickname = when (data.nickname) {
            data.machineNo -> data.machineNo
            else -> "${data.nickname}(${data.machineNo})"
        }
        // Only the selected row gets the accent colour and the modify action.
        if (selectMachineNo == data.machineNo) {
            selectPosition = position
            holder.itemView.apply {
                findViewById<TextView>(R.id.text_machine).text = machineNickname
                findViewById<TextView>(R.id.text_machine).setTextColorResource(R.color.colorAccentText)
                findViewById<TextView>(R.id.text_modify).visibility = View.VISIBLE
            }
        } else {
            holder.itemView.apply {
                findViewById<TextView>(R.id.text_machine).text = machineNickname
                findViewById<TextView>(R.id.text_machine).setTextColorResource(R.color.colorPrimaryDarkText)
                findViewById<TextView>(R.id.text_modify).visibility = View.GONE
            }
        }
        // Master rows offer manager in place of unbind, so each row shows exactly one of the two.
        if (data.isMaster) {
            holder.itemView.apply {
                findViewById<TextView>(R.id.text_manager).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_unbind).visibility = View.GONE
            }
        } else {
            holder.itemView.apply {
                findViewById<TextView>(R.id.text_manager).visibility = View.GONE
                findViewById<TextView>(R.id.text_unbind).visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return source.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
