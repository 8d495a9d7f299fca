package com.norrerix.smartbike.chart

import android.content.Context
import lecho.lib.hellocharts.renderer.AxesRenderer
import lecho.lib.hellocharts.view.Chart

/**
 * The statistics chart's axes renderer, handed to MyLineChartView.setAxesRenderer.
 */
class MyAxesRenderer(context: Context, chart: Chart) : AxesRenderer(context, chart)
