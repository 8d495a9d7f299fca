/*
 * Shows messages as rows, each with its content combined with the sending machine's bound name and
 * a short timestamp. Rows are inflated with the constructor's context and filled from the
 * caller-assigned list.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.Message
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.utils.TimeFormatUtil
import java.util.Date

class MessageAdapter(val context: Context) : RecyclerView.Adapter<MessageAdapter.MyHolder>() {
    var source: List<Message> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return MyHolder(inflater.inflate(R.layout.item_message, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = source.getOrNull(position) ?: return
        val context = holder.itemView.context
        // The machine's display name is looked up through BindInfoModel by machineNo at bind time,
        // not stored on the message.
        holder.itemView.findViewById<TextView>(R.id.text_name).text =
                context.getString(R.string.message_with_machine_name, item.content, (BindInfoModel.getBindName(item.machineNo)))
        // The timestamp is treated as epoch milliseconds by Date, and a null timestamp sets the
        // time text to null.
        holder.itemView.findViewById<TextView>(R.id.text_time).text =
                item.timeStamp?.let { TimeFormatUtil.formatShortTime(Date(it)) }
    }

    override fun getItemCount(): Int {
        return source.size
    }

    inner class MyHolder(v: View) : RecyclerView.ViewHolder(v)
}
