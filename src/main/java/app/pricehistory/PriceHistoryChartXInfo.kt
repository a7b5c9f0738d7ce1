/*
 * Holds a point's millisecond timestamp, nullable price and count, plus legend and currency symbol
 * strings.
 */
package app.pricehistory

data class PriceHistoryChartXInfo(

    val tsMillis: Long,

    val price: Double?,

    val count: Long?,

    val priceLegend: String,

    val currencySymbol: String
)
