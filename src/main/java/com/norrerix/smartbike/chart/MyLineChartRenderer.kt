package com.norrerix.smartbike.chart

import android.content.Context
import android.graphics.Canvas
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.provider.LineChartDataProvider
import lecho.lib.hellocharts.renderer.LineChartRenderer
import lecho.lib.hellocharts.view.Chart

/**
 * Draws the label of the selected value on the labelColor of its MyLine.
 */
class MyLineChartRenderer(context: Context, chart: Chart, private val provider: LineChartDataProvider)
    : LineChartRenderer(context, chart, provider) {

    override fun drawLabelTextAndBackground(canvas: Canvas, labelBuffer: CharArray, startIndex: Int, numChars: Int, autoBackgroundColor: Int) {
        val line = if (isTouched) provider.lineChartData.lines.getOrNull(selectedValue.firstIndex) as? MyLine else null
        val color = line?.labelColor?.takeIf { it != Line.UNINITIALIZED } ?: autoBackgroundColor
        super.drawLabelTextAndBackground(canvas, labelBuffer, startIndex, numChars, color)
    }
}
