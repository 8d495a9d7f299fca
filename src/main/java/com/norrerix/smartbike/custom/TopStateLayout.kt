/*
 * Re-places the visible children of a LinearLayout after the normal layout pass, spacing them with
 * equal gaps across the padded width while keeping the vertical bounds the superclass chose.
 */
package com.norrerix.smartbike.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import kotlin.math.max

class TopStateLayout : LinearLayout {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        val children = (0 until childCount).map { getChildAt(it) }
                .filter { it.visibility != View.GONE }

        val size = children.size

        if (size > 0) {
            // Spread the visible children evenly across the available width
            val totalSpace = width - paddingLeft - paddingRight
            val totalWidth = children.map { it.width }.sum()
            // E.g. 300 px inner width and three 60 px children give (300-180)/2 = 60 px gaps; max
            // keeps a single child from dividing by zero.
            val space = (totalSpace - totalWidth) / max(1, size - 1)

            var left = paddingLeft

            children.forEach {
                it.layout(left, it.top, left + it.width, it.bottom)
                left += it.width + space
            }
        }
    }
}
