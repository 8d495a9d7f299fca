package com.norrerix.smartbike.chart

import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.PointValue

/**
 * A Line with its own colours for the selected point and for value labels. Unset (UNINITIALIZED)
 * colours fall back to the library's darkened point colour.
 */
class MyLine(values: List<PointValue>) : Line(values) {
    var highLightPointColor = UNINITIALIZED
    var labelColor = UNINITIALIZED

    // The renderer paints the selected point in this colour.
    override fun getDarkenColor(): Int =
            if (highLightPointColor != UNINITIALIZED) highLightPointColor else super.getDarkenColor()
}
