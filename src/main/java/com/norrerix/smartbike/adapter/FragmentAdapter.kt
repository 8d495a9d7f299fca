/*
 * Places each Fragment from source in its own RecyclerView row by committing fragment transactions
 * into that row's container view. Every holder gets a generated view id that the FragmentManager
 * can target. Each fragment's identity hash serves as its view type, so rows holding different
 * fragments are not recycled for one another.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norrerix.smartbike.R

class FragmentAdapter(
    val context: Context,
    val fm: FragmentManager,
    val source: List<Fragment>
) : RecyclerView.Adapter<FragmentAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.item_fragment,
                parent,
                false
            )
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val fragment = source[position]
        // If this container already holds the same fragment, nothing is committed.
        val fragmentBind = fm.findFragmentById(holder.itemView.id)
        if (fragmentBind == fragment) {
            return
        }
        // The fragment is detached from wherever it sits before being placed in this container.
        // Both commits allow state loss, so they still run after the host has saved its state.
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
        fm.beginTransaction().replace(holder.itemView.id, fragment).commitAllowingStateLoss()
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun getItemViewType(position: Int): Int {
        return System.identityHashCode(source[position])
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The id is assigned at construction, before any transaction in onBindViewHolder
            // refers to it.
            itemView.id = View.generateViewId()
        }
    }
}
