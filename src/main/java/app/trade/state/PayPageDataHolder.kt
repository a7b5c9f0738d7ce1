/*
 * Pairs the pay button with the contract that drives a pay page.
 */
package app.trade.state

import com.netease.ps.sly.candy.view.ProgressButton
import pay.internal.PayPageContract

data class PayPageData(
    val payButton: ProgressButton,
    val contract: PayPageContract
)
