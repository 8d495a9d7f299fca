/*
 * Shows service outlets in a RecyclerView, each row with the outlet's name, an address and a
 * distance formatted through string resources. Callers assign source and onItemClickListener. Each
 * holder wires a row tap to that listener and the call icon to PhoneUtil.call with the outlet's
 * phone.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.ServiceOutlet
import com.norrerix.smartbike.utils.PhoneUtil
import org.jetbrains.anko.find

class ServiceOutletListAdapter : RecyclerView.Adapter<ServiceOutletListAdapter.MyHolder>() {
  /**
   * Reassigning the list does not notify the RecyclerView, so callers must call a notify method
   * afterwards.
   */
  var source: List<ServiceOutlet> = emptyList()
  /**
   * The default does nothing, so a tap before a listener is assigned is simply dropped.
   */
  var onItemClickListener: (ServiceOutlet) -> Unit = { _ -> }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
    val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(R.layout.item_service_outlet_detail, parent, false)
    return MyHolder(view)
  }

  override fun getItemCount(): Int = source.size

  override fun onBindViewHolder(holder: MyHolder, position: Int) {
    // An index outside the list returns early, leaving whatever text the recycled row last showed.
    val data = source.getOrNull(position) ?: return
    val context = holder.itemView.context
    holder.itemView.find<TextView>(R.id.text_name).text = data.name
    holder.itemView.find<TextView>(R.id.text_address).text =
        context.getString(R.string.address_with_title, data.address)
    holder.itemView.find<TextView>(R.id.text_distance).text =
        context.getString(R.string.distance_with_unit, data.distance)
  }

  private fun onItemClick(position: Int) {
    // getOrNull turns NO_POSITION (-1) into null, so a tap on a row being removed reaches no
    // listener.
    source.getOrNull(position)?.let(onItemClickListener)
  }

  inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
      itemView.find<ImageView>(R.id.image_call_phone).setOnClickListener {
        // Nothing is dialled when the outlet has no phone, since the null chain skips
        // PhoneUtil.call.
        source.getOrNull(position)?.phone?.also {
          PhoneUtil.call(it)
        }
      }
      itemView.setOnClickListener { onItemClick(adapterPosition) }
    }
  }
}
