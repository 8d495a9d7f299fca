package com.norrerix.smartbike.custom

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

/**
 * An edit field filled by picking one of the items given to initDrops from a drop-down list.
 */
class DropEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                             defStyleAttr: Int = android.R.attr.editTextStyle)
    : AppCompatEditText(context, attrs, defStyleAttr) {

    private var drops: List<String> = emptyList()

    init {
        isFocusable = false
        setOnClickListener { showDrops() }
    }

    fun initDrops(vararg items: String) {
        drops = items.toList()
    }

    private fun showDrops() {
        if (drops.isEmpty()) return
        ListPopupWindow(context).apply {
            anchorView = this@DropEditText
            setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, drops))
            isModal = true
            setOnItemClickListener { _, _, position, _ ->
                setText(drops[position])
                dismiss()
            }
        }.show()
    }
}
