/*
 * Lists SIM cards with their expiry time, naming each row by the bind name BindInfoModel returns
 * for the card's machine number. Callers set source and onRenewClickListener. Tapping a row's
 * renew text passes that row's SimInfo to the listener.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.SimInfo
import com.norrerix.smartbike.mvp.model.BindInfoModel
import org.jetbrains.anko.find

class SimExpireItemAdapter(val context: Context) : RecyclerView.Adapter<SimExpireItemAdapter.MyHolder>() {
  var source: List<SimInfo> = emptyList()
  var onRenewClickListener: (SimInfo) -> Unit = { _ -> }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
    // Inflates with the constructor's context rather than the parent's.
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(R.layout.item_sim_expire_item, parent, false)
    return MyHolder(view)
  }

  override fun getItemCount(): Int = source.size

  override fun onBindViewHolder(holder: MyHolder, position: Int) {
    val simInfo = source.getOrNull(position) ?: return
    val context = holder.itemView.context
    holder.itemView.find<TextView>(R.id.text_name).text = BindInfoModel.getBindName(simInfo.machineNo)
    // A null expireTime makes the let yield null, so the TextView is cleared instead of keeping a
    // recycled row's date.
    holder.itemView.find<TextView>(R.id.text_time).text = simInfo.expireTime?.let {
      context.getString(R.string.package_deadline_with_title, it)
    }
  }

  inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
      // The listener is attached once per holder, and adapterPosition is read at tap time, so it
      // follows the row's current position.
      itemView.find<TextView>(R.id.text_renew_now).setOnClickListener { onRenewClick(adapterPosition) }
    }
  }

  private fun onRenewClick(position: Int) {
    // NO_POSITION (-1) gives null from getOrNull, so a renew tap during removal is ignored.
    source.getOrNull(position)?.also(onRenewClickListener)
  }

}
