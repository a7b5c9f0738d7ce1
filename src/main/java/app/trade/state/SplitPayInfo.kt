package app.trade.state

import ui.split.SplitPayOrderAdapter.PayContract

/**
 * The amount is a Double, so sums and comparisons can carry rounding error.
 */
data class SplitPayInfo(val contract: PayContract,

    val currentAmountToPay: Double,

    val splitPayMethodId: String
)
