/*
 * Carries a split payment's contract, the amount due now and its method id.
 */
package app.trade.state

import app.trade.contract.SplitPayContract

data class SplitPayInfo(val contract: SplitPayContract,

    val currentAmountToPay: Double,

    val splitPayMethodId: String
)
