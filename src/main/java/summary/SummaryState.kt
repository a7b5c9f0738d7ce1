package summary

/**
 * The totals of one side of a listing (sell or rent): whether any item takes that side
 * ([enabled]), the [value] of its items, what is left of it after the fees ([profit]) and the
 * [count] of items.
 */
class SummaryData(val enabled: Boolean, val value: Double, val profit: Double, val count: Int)

/**
 * One line of the listing summary: its [total], the [count] of items and the mean per item
 * ([summaryValue]).
 */
class SummaryLine(private val total: Double, private val count: Int) {
    fun total(): Double = total

    fun count(): Int = count

    fun summaryValue(): Double = if (count == 0) 0.0 else total / count
}

/** The totals of the listing screen: the [sell] side and the [rent] side. */
class SummaryState(val sell: SummaryData, val rent: SummaryData) {

    /** The value of all items listed, both sides together; null when neither side has items. */
    fun valueSummary(): SummaryLine? =
        if (!sell.enabled && !rent.enabled) null else SummaryLine(sell.value + rent.value, sell.count + rent.count)

    /** What the items bring in after the fees, both sides together; null when neither side has items. */
    fun profitSummary(): SummaryLine? =
        if (!sell.enabled && !rent.enabled) null else SummaryLine(sell.profit + rent.profit, sell.count + rent.count)
}
