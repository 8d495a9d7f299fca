/*
 * Shows a list of strings, one per RecyclerView row, from whatever list is assigned to source.
 * Each row inflates item_update_content and puts its string into text_content.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrerix.smartbike.R

class UpdateContentAdapter : RecyclerView.Adapter<UpdateContentAdapter.MyHolder>() {
    var source: List<String> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Takes the inflater from the parent's context, so rows pick up that context's theme.
        val inflater: LayoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_update_content, parent, false)

        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // A position outside source yields null, which leaves the TextView empty.
        val item = source.getOrNull(position)

        val textContent = holder.itemView.findViewById<TextView>(R.id.text_content)
        textContent.text = item
    }

    override fun getItemCount(): Int {
        return source.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
