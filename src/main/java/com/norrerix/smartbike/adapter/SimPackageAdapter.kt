/*
 * Presents SIM packages as a single-choice list with a radio button per row and exposes the choice
 * through selected. selectedIndex starts at 0, so the first package is preselected. A row tap
 * moves the index and rebinds the old and new rows, so one radio shows as checked. The last row
 * has its own view type, and its holder is built with an extra bottom margin.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.SimPackage
import org.jetbrains.anko.dip
import org.jetbrains.anko.find

class SimPackageAdapter(val context: Context) : RecyclerView.Adapter<SimPackageAdapter.ViewHolder>() {
  companion object {
    private const val TYPE_NORMAL = 0
    private const val TYPE_LAST = 1
  }

  private val layoutInflater by lazy { LayoutInflater.from(context) }

  var source: List<SimPackage> = emptyList()

  /**
   * selectedIndex is not reset when source is replaced, so selected becomes null if the new list
   * is shorter than the index.
   */
  private var selectedIndex: Int = 0

  /**
   * For example, an empty source yields null.
   */
  val selected: SimPackage? get() = source.getOrNull(selectedIndex)

  override fun getItemCount(): Int = source.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = layoutInflater.inflate(R.layout.item_sim_package, parent, false)
    // The last item gets an extra bottom margin
    if (viewType == TYPE_LAST) {
      // The margin is set once at creation. This holds because holders are only reused for rows of
      // the same view type. Anko's dip converts 16 dp to pixels.
      val lp = view.layoutParams as ViewGroup.MarginLayoutParams
      lp.bottomMargin = context.dip(16)
    }
    val viewHolder = ViewHolder(view)
    setItemClickListener(viewHolder)
    return viewHolder
  }

  private fun setItemClickListener(viewHolder: ViewHolder) {
    viewHolder.itemView.setOnClickListener {
      viewHolder.adapterPosition.let {
        // adapterPosition is -1 while the holder's position is unknown, and such taps are ignored.
        if (it >= 0) {
          val lastIndex = selectedIndex
          selectedIndex = it
          // Both rows must rebind. With 0 selected and row 2 tapped, row 0 unchecks and row 2
          // checks. Tapping the selected row notifies it twice.
          notifyItemChanged(lastIndex)
          notifyItemChanged(selectedIndex)
        }
      }
    }
  }

  override fun getItemViewType(position: Int): Int {
    // With three packages, position 2 is TYPE_LAST. With one package, position 0 is.
    return if (position == source.size - 1) TYPE_LAST else TYPE_NORMAL
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val data = source.getOrNull(position) ?: return
    holder.itemView.find<TextView>(R.id.text_name).text = data.name
    // Two decimals in the default locale, so 30.5 shows as 30.50.
    holder.itemView.find<TextView>(R.id.text_value).text = "%.2f".format(data.money)
    // This is set on every bind because a recycled radio would otherwise keep its old checked
    // state.
    holder.itemView.find<RadioButton>(R.id.radio_btn).isChecked = position == selectedIndex
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
