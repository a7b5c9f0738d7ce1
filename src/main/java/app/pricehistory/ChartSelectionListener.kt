/*
 * Chart listener that, when a point is selected, highlights the same x position across all given
 * line data sets and shows the marker, and hides the marker when the selection clears.
 */
package app.pricehistory

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import extensions.gone
import extensions.visible

class ChartSelectionListener(
    private val lineDataSets: List<LineDataSet>,
    private val fragment: PriceHistoryFragment
) : OnChartValueSelectedListener {

    override fun onNothingSelected() {
        fragment.binding.chartMarker.gone()
    }

    override fun onValueSelected(entry: Entry?, h: Highlight?) {
        if (entry == null) return

        // Highlight the same x position on every data set that has an entry there
        fragment.binding.chart.highlightValues(lineDataSets.mapIndexed { i, dataSet ->
            val e = dataSet.getEntryForXValue(entry.x, entry.y)
            // getEntryForXValue returns the closest entry, so only data sets with an exact x match
            // get a highlight, and i is the data set index the Highlight needs.
            if (e.x == entry.x) Highlight(entry.x, e.y, i) else null
        }.filterNotNull().toTypedArray())
        fragment.binding.chartMarker.visible()
    }
}
