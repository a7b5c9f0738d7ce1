package chart

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * The y-axis renderer the app's line charts use when a chart brings none of its own
 * ([app.ui2.LineChartHelper.styleLeftAxis]): labels beside the content area, grid lines across it.
 */
open class CustomYAxisRenderer(viewPortHandler: ViewPortHandler, yAxis: YAxis, trans: Transformer) :
    YAxisRenderer(viewPortHandler, yAxis, trans)
