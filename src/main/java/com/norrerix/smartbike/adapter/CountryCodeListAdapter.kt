/*
 * Lists countries with name, dial code and a flag image loaded by Glide, and reports taps through
 * onItemClickListener. Each holder attaches its click handler once, in init. The handler looks up
 * the item by adapterPosition at tap time, so it follows rebinding without being registered again.
 * Assigning source does not notify the adapter here, so the caller has to refresh it.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.CountryCodeInfo

class CountryCodeListAdapter : RecyclerView.Adapter<CountryCodeListAdapter.MyHolder>() {
    var source: List<CountryCodeInfo> = listOf()
    var onItemClickListener: ((CountryCodeInfo) -> Unit) = { _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val context = parent.context
        val view =
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_country_code, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // getOrNull skips binding when position falls outside source, rather than throwing.
        val info = source.getOrNull(position) ?: return
        val context = holder.itemView.context
        holder.itemView.findViewById<TextView>(R.id.text_name).text =
                info.country
        holder.itemView.findViewById<TextView>(R.id.text_code).text =
                info.countryCode
        // A null url issues no Glide load for this row.
        info.url?.let {
            Glide.with(context)
                    .load(it)
                    .into(holder.itemView.findViewById<ImageView>(R.id.image_country))
        }
    }


    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                onItemClick(adapterPosition)
            }
        }
    }


    /**
     * adapterPosition is NO_POSITION (-1) while a row is removed or awaiting layout. getOrNull
     * then returns null and the tap is dropped.
     */
    private fun onItemClick(position: Int) {
        val info = source.getOrNull(position) ?: return
        onItemClickListener(info)
    }
}
