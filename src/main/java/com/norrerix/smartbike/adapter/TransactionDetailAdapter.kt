/*
 * Shows a list of transaction log entries as RecyclerView rows. The caller assigns source; the
 * item count follows its size, and onBindViewHolder fills one row from one entry. A row gets the
 * time, the remark, a recharge or consumption label, a signed amount and extra text. The amount
 * and its unit are coloured green for recharges and red otherwise.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.TransactionLog
import com.norrerix.smartbike.config.Constant

class TransactionDetailAdapter(val context: Context) : RecyclerView.Adapter<TransactionDetailAdapter.ViewHolder>() {
    var source: List<TransactionLog> = listOf()

    /**
     * Created on first use from the adapter's context and then reused for every row it inflates.
     */
    private val layoutInflater by lazy {
        LayoutInflater.from(context)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_transaction, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: TransactionDetailAdapter.ViewHolder, position: Int) {
        // A position outside source leaves the recycled row untouched instead of throwing.
        val log = source.getOrNull(position) ?: return

        val tvTime = holder.itemView.findViewById<TextView>(R.id.text_time)
        tvTime.text = log.operaTime

        val tvRemark = holder.itemView.findViewById<TextView>(R.id.text_remark)
        tvRemark.text = log.remark

        // Any type other than RECHARGE is shown as consumption.
        if (log.type == Constant.TransactionType.RECHARGE) {   // 1 表示充值
            val tvTypeTip = holder.itemView.findViewById<TextView>(R.id.text_type_tip)
            tvTypeTip.text = context.getString(R.string.recharge)

            val tvFee = holder.itemView.findViewById<TextView>(R.id.text_fee)
            // Two decimals in the default locale, so money 12.5 shows as "+12.50".
            tvFee.text = "+" + String.format("%.2f", log.money)

            // Colours are set on every bind because a recycled row keeps whatever colour its
            // previous entry gave it.
            holder.itemView.findViewById<TextView>(R.id.text_fee).setTextColor(context.resources.getColor(R.color.light_green))
            holder.itemView.findViewById<TextView>(R.id.text_money_unit).setTextColor(context.resources.getColor(R.color.light_green))
        } else {
            val tvTypeTip = holder.itemView.findViewById<TextView>(R.id.text_type_tip)
            tvTypeTip.text = context.getString(R.string.consumption)

            val tvFee = holder.itemView.findViewById<TextView>(R.id.text_fee)
            // Consumption uses the same format with a minus sign, so money 3 shows as "-3.00".
            tvFee.text = "-" + String.format("%.2f", log.money)

            holder.itemView.findViewById<TextView>(R.id.text_fee).setTextColor(context.resources.getColor(R.color.light_red))
            holder.itemView.findViewById<TextView>(R.id.text_money_unit).setTextColor(context.resources.getColor(R.color.light_red))
        }

        val extraInfo = holder.itemView.findViewById<TextView>(R.id.text_extra_info)
        extraInfo.text = log.extraInfo
    }
}
