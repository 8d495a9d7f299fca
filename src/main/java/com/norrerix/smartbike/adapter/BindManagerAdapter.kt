/*
 * Shows the bound accounts, one row each, with the account name and transfer and unbind actions.
 * The host sets the two click lambdas, which do nothing by default. userIsMaster is read only when
 * a row binds, so set it before binding or refresh the rows after changing it.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo

class BindManagerAdapter(val context: Context,val source:List<BindInfo>) :RecyclerView.Adapter<BindManagerAdapter.MyHolder>() {

    var onTransferClickCallback:(BindInfo)->Unit={ _ -> }
    var onUnbindClickListener:(BindInfo)->Unit={ _ -> }
    var userIsMaster=false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view=(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)as LayoutInflater).inflate(R.layout.item_bind_manager,parent,false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val bindInfo = source[position]
        holder.text_account.text = bindInfo.account
        // The listener is set again on every bind, so a recycled row always reports its current
        // BindInfo.
        holder.text_transfer.setOnClickListener {
            this.onTransferClickCallback(bindInfo)
        }
        holder.text_unbind.setOnClickListener {
            this.onUnbindClickListener(bindInfo)
        }

        // Transfer shows only when the viewer is master and this row is not. For example,
        // userIsMaster=true with isMaster=false gives VISIBLE, and every other combination gives
        // GONE.
        holder.text_transfer.visibility = if (bindInfo.isMaster||!userIsMaster) View.GONE else View.VISIBLE
        // Unbind is hidden only on the master's row while other accounts remain. With a single
        // entry (size 1), unbind stays visible even on the master row.
        holder.text_unbind.visibility = if (bindInfo.isMaster && source.size > 1) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int {
        return source.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text_account=itemView.findViewById<TextView>(R.id.text_account)
        val text_transfer=itemView.findViewById<TextView>(R.id.text_transfer)
        val text_unbind = itemView.findViewById<TextView>(R.id.text_unbind)
    }
}
