package com.norrerix.smartbike.chart

import android.content.Context
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import lecho.lib.hellocharts.renderer.AxesRenderer
import lecho.lib.hellocharts.view.LineChartView

/**
 * A LineChartView whose axes renderer can be replaced, as its chart renderer can.
 */
class MyLineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LineChartView(context, attrs, defStyle) {

    fun setAxesRenderer(renderer: AxesRenderer) {
        axesRenderer = renderer
        resetRendererAndTouchHandler()
        renderer.onChartDataChanged()
        ViewCompat.postInvalidateOnAnimation(this)
    }
}
