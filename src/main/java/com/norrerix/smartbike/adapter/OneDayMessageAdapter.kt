/*
 * Shows a list of days, each row holding a date heading and its own nested vertical list of
 * messages. Each holder sets up its inner RecyclerView, with a MessageAdapter and a divider
 * decoration, once when it is created. Binding then only swaps that inner adapter's list and
 * refreshes it, so the inner adapters are reused as rows recycle.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.MessageItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.OneDayMessage
import com.norrerix.smartbike.utils.TimeFormatUtil

import java.util.Date

import kotlinx.android.synthetic.main.item_one_day_message.view.*

class OneDayMessageAdapter(val context: Context) : RecyclerView.Adapter<OneDayMessageAdapter.MyHolder>() {

    // Callers replace the whole list, and assigning it does not refresh the view, so a notify call
    // must follow.
    var source: List<OneDayMessage> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return MyHolder(inflater.inflate(R.layout.item_one_day_message, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val oneDayMessage = source[position]
        // The cast holds because MyHolder's init installs a MessageAdapter on every inflated row.
        val messageAdapter = holder.itemView.rcv_message.adapter as MessageAdapter
        // A null date makes let return null, so the date text is cleared and no formatting runs.
        holder.itemView.text_date.text = oneDayMessage.date?.let {
            TimeFormatUtil.formatDateWeekName(Date(it))
        }
        // A null message list becomes empty so that a recycled row never keeps showing the
        // previous day's messages.
        messageAdapter.source = oneDayMessage.machineMsgs ?: emptyList()
        messageAdapter.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return source.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // This runs once per holder, so rebinding never adds a second decoration, which
            // addItemDecoration would otherwise stack.
            itemView.rcv_message.layoutManager = LinearLayoutManager(context)
            itemView.rcv_message.adapter = MessageAdapter(context)
            itemView.rcv_message.addItemDecoration(MessageItemDecoration(itemView.context))
        }
    }
}
