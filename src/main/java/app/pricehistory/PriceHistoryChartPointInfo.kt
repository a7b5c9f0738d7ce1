/*
 * Pairs one chart point's x-axis data with an integer source value, compared by value as a data
 * class.
 */
package app.pricehistory

data class PriceHistoryChartPointInfo(

    val xInfo: PriceHistoryChartXInfo,

    val source: Int

) {
    companion object
}
